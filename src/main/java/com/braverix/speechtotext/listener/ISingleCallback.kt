/*
 * Generic one-method callback that delivers two values, of types T and V, together.
 */
package com.braverix.speechtotext.listener

interface ISingleCallback<T, V> {
    fun onSingleCallback(t: T, v: V)
}
