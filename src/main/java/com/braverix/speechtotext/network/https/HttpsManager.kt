/*
 * Builds and sends the app's API calls. Most public methods put their string parameters in a map,
 * turn that map into one encrypted "info" field through encryPublic, and post it to a fixed
 * endpoint from HttpConstants. The version, start-statistics and QQ calls post empty RequestParams
 * instead. Every call hands the caller's listener to DisponseDataHandle, paired with the model
 * class expected for that endpoint. encryPublic makes a fresh AES key per call, encrypts the JSON
 * with that key, seals the key with the RSA public key from the assets, and Base64-encodes the
 * joined bytes.
 */
package com.braverix.speechtotext.network.https

import com.google.gson.Gson
import com.braverix.speechtotext.network.CommonOkHttpClient
import com.braverix.speechtotext.network.listener.DisponseDataHandle
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.network.request.CommonRequest
import com.braverix.speechtotext.network.request.RequestParams
import com.braverix.speechtotext.network.rsa.AESUtils
import com.braverix.speechtotext.network.rsa.Base64Utils
import com.braverix.speechtotext.network.rsa.RSAUtils
import com.braverix.speechtotext.ui.MyApplication
import com.braverix.speechtotext.ui.model.AdModel
import com.braverix.speechtotext.ui.model.AppStatesModel
import com.braverix.speechtotext.ui.model.CheckTimeModel
import com.braverix.speechtotext.ui.model.CommonModel
import com.braverix.speechtotext.ui.model.ConvResultModel
import com.braverix.speechtotext.ui.model.KefuQQModel
import com.braverix.speechtotext.ui.model.LoginModel
import com.braverix.speechtotext.ui.model.SendsmsModel
import com.braverix.speechtotext.ui.model.UploadFileModel
import com.braverix.speechtotext.ui.model.UserBean
import com.braverix.speechtotext.ui.model.VersionModel
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import com.braverix.speechtotext.utils.Tools
import java.io.File
import javax.crypto.spec.SecretKeySpec

/**
 * Singleton with no fields of its own, so its methods share no state and need no call order.
 */
object HttpsManager {
    /**
     * 登录
     */
    fun login(
        username: String,
        code: String,
        loginType: Int,
        nickName: String,
        listener: IDisponseDataListener
    ) {
        // loginType 1 sends username, code and loginType. Any other value sends the nickname and
        // leaves out code; for example, loginType 2 sends username, "2" and nickname.
        val paramsMap: MutableMap<String, String> = if (loginType == 1) {
            mutableMapOf(
                Pair("username", username),
                Pair("code", code),
                Pair("loginType", loginType.toString())
            )
        } else {
            mutableMapOf(
                Pair("username", username),
                Pair("loginType", loginType.toString()),
                Pair("nickname", nickName)
            )
        }
        val requestParams = encryPublic(paramsMap)
        postRequest(
            HttpConstants.LOGIN_URL, requestParams, listener,
            LoginModel::class.java
        )
    }

    /**
     * 发送验证码
     */
    fun sendSms(phone: String, listener: IDisponseDataListener) {
        // The phone number is the only field, and it is encrypted like every other map.
        val requestParams = encryPublic(mutableMapOf(Pair("phone", phone)))
        postRequest(HttpConstants.SEND_SMS_URL, requestParams, listener, SendsmsModel::class.java)
    }

    fun getAd(adId: Int, listener: IDisponseDataListener) {
        // The ad id is turned into a string because encryPublic accepts only string values.
        val requestParams = encryPublic(mutableMapOf(Pair("ad_space_id", adId.toString())))
        postRequest(HttpConstants.GET_AD_URL, requestParams, listener, AdModel::class.java)
    }

    /**
     * 获取版本
     */
    fun getVersion(listener: IDisponseDataListener) {
        // Empty RequestParams means no "info" field is sent and no encryption runs.
        postRequest(HttpConstants.GET_VERSION_URL, RequestParams(), listener, VersionModel::class.java)
    }

    /**
     * APP启动统计
     */
    fun appStartStates(listener: IDisponseDataListener) {
        postRequest(
            HttpConstants.APP_START_STATES_URL, RequestParams(), listener,
            CommonModel::class.java
        )
    }

    /**
     * APP统计
     */
    @JvmStatic
    fun appStates(funType: Int, statType: Int, listener: IDisponseDataListener) {
        // With no saved user, no request is made and only a toast is shown, so the listener is
        // never called.
        val userBean: UserBean? = SharedPreferencesUtils.userBean
        if (userBean != null) {
            // Only statType 4 attaches user_id and token. For example, funType 2 with statType 4
            // sends four fields, while statType 1 sends just function_type and stats_type.
            val paramsMap = if (statType == 4) {
                mutableMapOf(
                    Pair("function_type", funType.toString()),
                    Pair("stats_type", statType.toString()),
                    Pair("user_id", userBean.id.toString()),
                    Pair("token", userBean.token)
                )
            } else {
                mutableMapOf(
                    Pair("function_type", funType.toString()),
                    Pair("stats_type", statType.toString())
                )
            }
            val requestParams = encryPublic(paramsMap)
            postRequest(HttpConstants.APP_STATES_URL, requestParams, listener, AppStatesModel::class.java)
        } else {
            Tools.showToast("未登录")
        }
    }

    /**
     * Fire-and-forget overload whose listener ignores both success and failure; a missing login
     * still shows the toast.
     */
    fun appStates(funType: Int, statType: Int) {
        appStates(funType, statType, object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {}
            override fun onFailure(reasonObj: Any?) {}
        })
    }

    fun getKefuQQ(listener: IDisponseDataListener) {
        postRequest(HttpConstants.GET_KEFUQQ_URL, RequestParams(), listener, KefuQQModel::class.java)
    }

    fun checkLogin(userId: Int, token: String, listener: IDisponseDataListener) {
        // The user id and token identify the session being checked; the same pair is sent to
        // cancel the account.
        val requestParams = encryPublic(mutableMapOf(Pair("user_id", userId.toString()), Pair("token", token)))
        postRequest(HttpConstants.CHECK_LOGIN_URL, requestParams, listener, LoginModel::class.java)
    }

    fun cancelAccount(userId: Int, token: String, listener: IDisponseDataListener) {
        val requestParams = encryPublic(mutableMapOf(Pair("user_id", userId.toString()), Pair("token", token)))
        postRequest(HttpConstants.CANCEL_ACCOUNT_URL, requestParams, listener, CommonModel::class.java)
    }

    /**
     * time is sent as the decimal string of the Long, along with the session fields.
     */
    fun checkTime(userId: Int, token: String, time: Long, listener: IDisponseDataListener) {
        val requestParams = encryPublic(
            mutableMapOf(
                Pair("user_id", userId.toString()), Pair("token", token),
                Pair("time", time.toString())
            )
        )
        postRequest(HttpConstants.CHECK_TIME_URL, requestParams, listener, CheckTimeModel::class.java)
    }

    /**
     * The task id is sent as given, with the user id and time, and the reply is parsed as
     * ConvResultModel.
     */
    fun getConvResult(taskId: String, userId: Int, time: Long, listener: IDisponseDataListener) {
        val requestParams = encryPublic(
            mutableMapOf(
                Pair("task_id", taskId),
                Pair("user_id", userId.toString()),
                Pair("time", time.toString())
            )
        )
        postRequest(HttpConstants.GET_CONV_RESULT_URL, requestParams, listener, ConvResultModel::class.java)
    }

    fun voiceFileToWord(userId: Int, file: File, listener: IDisponseDataListener) {
        val paramsMap = mutableMapOf(Pair("user_id", userId.toString()))
        val requestParams = encryPublic(paramsMap)
        // The file is added after encryption, so it travels as its own multipart part beside the
        // encrypted info field. That is why this call uses postMultiRequest.
        requestParams.put("file", file)
        postMultiRequest(HttpConstants.VIOCE_FILE_TO_WORD_URL, requestParams, listener, UploadFileModel::class.java)
    }

    /**
     * 参数JSON经AES加密，AES密钥经RSA公钥加密，两段拼接后Base64编码放入info
     */
    private fun encryPublic(map: Map<String, String>): RequestParams {
        // Gson turns the map into a JSON object, e.g. {"phone":"..."}, which is the plaintext that
        // gets encrypted.
        val json = Gson().toJson(map)
        // A new AES key is made on every call, so identical parameters give a different info value
        // each time.
        val secretKey: SecretKeySpec = AESUtils.generateKey()
        val aesKey = secretKey.encoded
        // The PEM asset is opened and parsed again on every request.
        val inputStream = MyApplication.instance().assets.open("rsa_public_key.pem")
        val publicKey = RSAUtils.loadPublicKey(inputStream)
        // RSA encrypts only the short AES key; the longer JSON goes through AES.
        val rsaByte = RSAUtils.encryptByPublicKey(aesKey, publicKey)
        val aesByte = AESUtils.encrypt(json, aesKey)
        // The RSA block comes first and the AES ciphertext follows. For example, 256 RSA bytes
        // plus 48 AES bytes make 304 bytes, with the AES part starting at offset 256, so the
        // receiver has to know the RSA block length to split them.
        val count = rsaByte.size + aesByte.size
        val totalBytes = ByteArray(count)
        System.arraycopy(rsaByte, 0, totalBytes, 0, rsaByte.size)
        System.arraycopy(aesByte, 0, totalBytes, rsaByte.size, aesByte.size)
        // Base64 makes the binary result safe to send as a text form value.
        val info = Base64Utils.encode(totalBytes)
        val params = RequestParams()
        params.put("info", info)
        return params
    }

    @Throws(Exception::class)
    private fun encryFilePublic(map: Map<String, Any>): RequestParams {
        val json = Gson().toJson(map)
        val secretKey: SecretKeySpec = AESUtils.generateKey()
        val aesKey = secretKey.encoded
        val inputStream = MyApplication.instance().assets.open("rsa_public_key.pem")
        val publicKey = RSAUtils.loadPublicKey(inputStream)
        val rsaByte = RSAUtils.encryptByPublicKey(aesKey, publicKey)
        val aesByte = AESUtils.encrypt(json, aesKey)
        val count = rsaByte.size + aesByte.size
        val totalBytes = ByteArray(count)
        System.arraycopy(rsaByte, 0, totalBytes, 0, rsaByte.size)
        System.arraycopy(aesByte, 0, totalBytes, rsaByte.size, aesByte.size)
        val info = Base64Utils.encode(totalBytes)
        val params = RequestParams()
        params.put("info", info)
        return params
    }

    /**
     * POST请求
     */
    private fun postRequest(url: String?, params: RequestParams?, listener: IDisponseDataListener, clazz: Class<*>) {
        // The !! on url and params throws NullPointerException before any request is built.
        // DisponseDataHandle receives the listener together with the model class for the reply.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url!!, params!!), DisponseDataHandle(listener, clazz))
    }

    private fun postMultiRequest(
        url: String?,
        params: RequestParams?,
        listener: IDisponseDataListener,
        clazz: Class<*>
    ) {
        // Same as postRequest, but it builds a multipart request so that File parameters can be
        // uploaded.
        CommonOkHttpClient.post(CommonRequest.createMultiPostRequest(url!!, params!!), DisponseDataHandle(listener, clazz))
    }

    /**
     * The API endpoints sit under ROOT_URL, and each one repeats the same appid, version_id and qd
     * query string, so changing those values means editing every constant. The recharge and
     * agreement pages sit under WEB_ROOT_URL and are not requested by this object; the two
     * agreement pages carry no query string.
     */
    object HttpConstants {
        /**
         * web根域名
         */
        private const val WEB_ROOT_URL = "https://m.service.example"

        /**
         * 根域名
         */
        private const val ROOT_URL = "https://api.service.example"

        /**
         * 获取验证码
         */
        const val SEND_SMS_URL: String = "$ROOT_URL/api/sendsms?appid=3&version_id=100&qd=xiaopi"

        /**
         * 获取用户信息
         */
        const val CHECK_LOGIN_URL: String = "$ROOT_URL/api/checkLogin?appid=3&version_id=100&qd=xiaopi"

        /**
         * 获取广告
         */
        const val GET_AD_URL: String = "$ROOT_URL/api/getAd?appid=3&version_id=100&qd=xiaopi"

        /**
         * 登录
         */
        const val LOGIN_URL: String = "$ROOT_URL/api/login?appid=3&version_id=100&qd=xiaopi"

        /**
         * 获取版本
         */
        const val GET_VERSION_URL: String = "$ROOT_URL/api/getVersion?appid=3&version_id=100&qd=xiaopi"

        /**
         * APP统计
         */
        const val APP_STATES_URL: String = "$ROOT_URL/api/video/appStats?appid=3&version_id=100&qd=xiaopi"

        /**
         * App启动统计
         */
        const val APP_START_STATES_URL: String = "$ROOT_URL/api/appStartStats?appid=3&version_id=100&qd=xiaopi"

        /**
         * 客服QQ号
         */
        const val GET_KEFUQQ_URL: String = "$ROOT_URL/api/getKefuQQ?appid=3&version_id=100&qd=xiaopi"

        /**
         * 注销账号
         */
        const val CANCEL_ACCOUNT_URL: String = "$ROOT_URL/api/cancelAccount?appid=3&version_id=100&qd=xiaopi"

        /**
         * 检查软件使用时间
         */
        const val CHECK_TIME_URL: String = "$ROOT_URL/api/word/checkTime?appid=3&version_id=100&qd=xiaopi"

        /**
         * 获取转换结果
         */
        const val GET_CONV_RESULT_URL: String = "$ROOT_URL/api/word/getConvResult?appid=3&version_id=100&qd=xiaopi"

        /**
         * 充值
         */
        const val RECHARGE_URL: String = "$WEB_ROOT_URL/word/purchase?appid=3&version_id=100&qd=xiaopi"

        /**
         * 用户协议URL
         */
        const val USER_AGREEMENT_URL = "$WEB_ROOT_URL/mobile/word/xieyi.html"

        /**
         * 隐私协议URL
         */
        const val PRIVACY_AGREEMENT_URL = "$WEB_ROOT_URL/mobile/word/yinsi.html"

        /**
         * 语音转文字
         */
        const val VIOCE_FILE_TO_WORD_URL = "$ROOT_URL/api/word/voiceFileToWord?appid=3&version_id=100&qd=xiaopi"
    }
}
