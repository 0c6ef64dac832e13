/*
 * Keeps cookies in memory for OkHttp. Every cookie from every response is appended to one list.
 * Each request gets the stored cookies whose domain, path and secure rules match its URL.
 */
package com.braverix.speechtotext.network.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class SimpleCookieJar : CookieJar {
    private val allCookies: MutableList<Cookie>

    init {
        allCookies = ArrayList()
    }

    override fun saveFromResponse(url: HttpUrl?, cookies: List<Cookie>?) {
        // cookies!! throws if OkHttp ever passes null. Nothing here replaces or removes cookies,
        // so repeated Set-Cookie headers add more entries.
        allCookies.addAll(cookies!!)
    }

    override fun loadForRequest(url: HttpUrl?): List<Cookie> {
        val list: MutableList<Cookie> = ArrayList()
        for (cookie in allCookies) {
            if (cookie.matches(url)) {
                list.add(cookie)
            }
        }
        return list
    }
}
