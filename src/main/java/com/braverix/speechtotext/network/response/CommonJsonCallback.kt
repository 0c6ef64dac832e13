package com.braverix.speechtotext.network.response

import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.braverix.speechtotext.network.exception.OkHttpException
import com.braverix.speechtotext.network.listener.DisponseDataHandle
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.network.rsa.AESUtils
import com.braverix.speechtotext.network.rsa.Base64Utils
import com.braverix.speechtotext.network.rsa.RSAUtils
import com.braverix.speechtotext.ui.MyApplication
import com.braverix.speechtotext.ui.model.CommonModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class CommonJsonCallback(handle: DisponseDataHandle) : Callback {
    private val EMPTY_MSG = ""
    private val NETWORK_ERROR = -1
    private val JSON_ERROR = -2
    private val OTHER_ERROR = -3
    private var mListener: IDisponseDataListener? = null
    private var mClass: Class<*>? = null


    private var mDeliveryHandler: Handler? = null

    init {
        mListener = handle.mListener
        mClass = handle.mClass
        // Posting through a main-looper handler makes every listener callback run on the UI
        // thread.
        mDeliveryHandler = Handler(Looper.getMainLooper())
    }

    override fun onFailure(call: Call?, e: IOException?) {
        mDeliveryHandler!!.post {
            mListener!!.onFailure(OkHttpException(NETWORK_ERROR, e))
        }
    }

    override fun onResponse(call: Call?, response: Response?) {
        // The body is read here, on OkHttp's thread; only the result is handed to the main thread.
        val body = try {
            response!!.body().string()
        } catch (e: IOException) {
            onFailure(call, e)
            return
        }
        mDeliveryHandler!!.post{
            handleResponse(body)
        }
    }

    private fun handleResponse(responseObj: String?) {
        // A null or whitespace-only body reports NETWORK_ERROR with an empty message instead of
        // being parsed.
        if (responseObj == null || responseObj.trim { it <= ' ' } == EMPTY_MSG) {
            mListener!!.onFailure(OkHttpException(NETWORK_ERROR, EMPTY_MSG))
            return
        }
        var response: String? = null
        val commonObj: Any?
        try {
            val obj = JSONObject(responseObj)
            val info = obj.getString("info")
            val inputStream = MyApplication.instance().assets.open("rsa_public_key.pem")
            val key = RSAUtils.loadPublicKey(inputStream)
            // The RSA-decrypted value taken from info becomes the AES key for the payload, which is
            // also carried in info.
            val base64AESKey = RSAUtils.decryptByPublicKey(Base64Utils.base64DecRSA(info), key)
            response = AESUtils.decrypt(Base64Utils.base64DecAES(info), base64AESKey)  //解密之后的数据
            commonObj = Gson().fromJson(response, mClass)
            // A null parse result calls neither listener method.
            if (commonObj != null) {
                mListener!!.onSuccess(commonObj)
            }
        } catch (e1: JsonSyntaxException) {
            // When the body does not match mClass, it is read again as CommonModel so its msg
            // reaches the listener as JSON_ERROR; malformed JSON reports the parse error instead.
            val commonModel = try { Gson().fromJson(response, CommonModel::class.java) } catch (e: JsonSyntaxException) { null }
            mListener!!.onFailure(OkHttpException(JSON_ERROR, commonModel?.msg ?: e1.message))
            e1.printStackTrace()
        }catch (e2 : Exception){
            // Any other failure inside this block (a body that is not JSON, no info field, data
            // that fails to decrypt) is reported as OTHER_ERROR with the exception message.
            mListener!!.onFailure(OkHttpException(OTHER_ERROR,e2.message))
            e2.printStackTrace()
        }
    }
}
