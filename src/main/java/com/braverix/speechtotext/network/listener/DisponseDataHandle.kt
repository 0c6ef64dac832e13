/*
 * Pairs a result listener with an optional target class or source string; whichever lateinit field
 * the chosen constructor leaves unset throws if read.
 */
package com.braverix.speechtotext.network.listener

class DisponseDataHandle {
    var mListener: IDisponseDataListener

    lateinit var mClass: Class<*>

    lateinit var mSource : String

    constructor(listener: IDisponseDataListener) {
        mListener = listener
    }

    constructor(listener: IDisponseDataListener, clazz: Class<*>) {
        mListener = listener
        mClass = clazz
    }
    constructor(listener: IDisponseDataListener,source: String){
        mListener = listener
        mSource = source
    }
}
