/*
 * Builds ReadWriteProperty delegates over SharedPreferencesUtils.preferences, keyed by the
 * property's name. string and boolean fall back to a default when the key is missing. serialize
 * keeps an object as Base64 text of its Java serialization. Every get and set reads the
 * preferences field afresh, so replacing it redirects every delegated property. Setters use apply:
 * the in-memory value changes at once, and the write reaches disk asynchronously.
 */
package com.braverix.speechtotext.utils

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegates over SharedPreferencesUtils.preferences; each value is stored under the
 * property's name (so SharedPreferencesUtils.userBean lives under "userBean").
 */
object SharedPreferenceDelegates {

    fun string(default: String = "") = object : ReadWriteProperty<Any?, String> {
        // getString's return type is nullable, so the Elvis operator makes default the result in
        // that case too.
        override fun getValue(thisRef: Any?, property: KProperty<*>): String =
            SharedPreferencesUtils.preferences.getString(property.name, default) ?: default

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
            SharedPreferencesUtils.preferences.edit().putString(property.name, value).apply()
        }
    }

    fun boolean(default: Boolean = false) = object : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean =
            SharedPreferencesUtils.preferences.getBoolean(property.name, default)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
            SharedPreferencesUtils.preferences.edit().putBoolean(property.name, value).apply()
        }
    }

    /**
     * A Serializable object kept as Base64 of its Java serialization. Gives null when nothing is
     * stored, whatever the property's declared type.
     */
    fun <T> serialize() = object : ReadWriteProperty<Any?, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // A missing key returns before any decoding takes place.
            val stored = SharedPreferencesUtils.preferences.getString(property.name, null) ?: return null as T
            // Decoding uses the same Base64.DEFAULT flags as setValue; stored text that isn't such
            // a stream makes decode or readObject throw.
            ObjectInputStream(ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT))).use {
                return it.readObject() as T
            }
        }

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            val bytes = ByteArrayOutputStream()
            // use closes the ObjectOutputStream before toByteArray, which flushes its buffered
            // bytes into the array; value must be Serializable or writeObject throws.
            ObjectOutputStream(bytes).use { it.writeObject(value) }
            SharedPreferencesUtils.preferences.edit()
                .putString(property.name, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply()
        }
    }
}
