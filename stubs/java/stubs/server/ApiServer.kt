// Stands for the app's server (api.service.example, m.service.example): a JDK HttpServer on 127.0.0.1 that the app
// reaches as its HTTP proxy, and the same handler over TLS behind a CONNECT tunnel that the app reaches as its HTTPS
// proxy (a certificate for those hosts, made with keytool at start, is the JVM's trust store). It speaks the app's
// RSA+AES envelope and keeps users, SMS codes, time and tasks in memory.
package stubs.server

import com.braverix.speechtotext.network.rsa.AESUtils
import com.braverix.speechtotext.network.rsa.Base64Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsExchange
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.nio.file.Files
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

class ApiServer private constructor(private val http: HttpServer, private val pool: ExecutorService) {
    /** A user as the app's UserBean reads it; tests may change the VIP fields directly. */
    class User(@JvmField var id: Int, @JvmField var username: String, @JvmField var loginType: Int, @JvmField var name: String?) {
        @JvmField var token = ""
        @JvmField var expiry_time = 0L
        @JvmField var vip_remaining_time = 0L
        @JvmField var vip_end_time = 0L
        @JvmField var free_times = 0
        @JvmField var vip_times = 0L
        @JvmField var iconurl: String? = null
    }

    class Ad { @JvmField var ad_subtitle = ""; @JvmField var ad_link = ""; @JvmField var ad_img = "" }
    class AdSpace { @JvmField var show_type = 1; @JvmField var ad_data = ArrayList<Ad>() }
    class Version { @JvmField var version_id = 0; @JvmField var update_content = ""; @JvmField var down_url = "" }

    /** The contents of data.json. */
    class Data {
        @JvmField var free_seconds = 0L
        @JvmField var kefu_qq = 0L
        @JvmField var version = Version()
        @JvmField var ads = LinkedHashMap<String, AdSpace>()
    }

    class Task(@JvmField val id: String, @JvmField val userId: Int) {
        @Volatile @JvmField var status = 2
        @Volatile @JvmField var result = ""
        @Volatile @JvmField var error: String? = null
    }

    private val gson = Gson()
    private val random = SecureRandom()
    private val data: Data = gson.fromJson(resource("data.json")!!.toString(Charsets.UTF_8), Data::class.java)
    private val privateKey: PrivateKey = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(
        Base64.getDecoder().decode(resource("rsa_private_key.pem")!!.toString(Charsets.US_ASCII)
            .lines().filter { !it.startsWith("-----") }.joinToString(""))))
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val smsExpiry = ConcurrentHashMap<String, Long>()
    private val users = ConcurrentHashMap<Int, User>()
    private val tasks = ConcurrentHashMap<String, Task>()
    private val stats = ConcurrentHashMap<String, AtomicInteger>()
    private val nextId = AtomicInteger(10001)
    private val uploads: File = Files.createTempDirectory("api-server").toFile()
    private val keystore = File(uploads, "tls.p12")
    private var https: HttpsServer? = null
    private lateinit var tunnel: ServerSocket

    fun port(): Int = http.address.port
    fun smsCodes(): MutableMap<String, String> = smsCodes
    fun users(): MutableMap<Int, User> = users
    fun tasks(): Map<String, Task> = tasks
    fun stats(): Map<String, AtomicInteger> = stats
    fun data(): Data = data

    /** Points the JVM's HTTP and HTTPS proxies (used by OkHttp and HttpURLConnection) at this server, and its trust
     *  store at this server's certificate. */
    fun useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port().toString())
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", tunnel.localPort.toString())
        System.setProperty("javax.net.ssl.trustStore", keystore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", KEY_PASS)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    fun stop() {
        http.stop(0)
        https?.stop(0)
        tunnel.close()
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = form(ex.requestURI.rawQuery ?: "")
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val parts = if (type.startsWith("multipart/")) multipart(body, type.substringAfter("boundary=")) else emptyMap()
        val p = open(parts["info"]?.second?.toString(Charsets.UTF_8) ?: form(body.toString(Charsets.UTF_8))["info"])
        println("[server] ${ex.requestMethod} $path")
        count(if (ex is HttpsExchange) "https" else "http")
        val model: Map<String, Any?> = when (path) {
            "/api/sendsms" -> sendSms(p["phone"].orEmpty())
            "/api/login" -> login(p)
            "/api/checkLogin" -> user(p)?.let { reply(200, "success", it) } ?: reply(500, denied(p))
            "/api/cancelAccount" -> user(p)?.let { users.remove(it.id); reply(200, "注销成功") } ?: reply(500, denied(p))
            "/api/getAd" -> data.ads[p["ad_space_id"]]?.let { reply(200, "success", it) } ?: reply(500, "没有该广告位")
            "/api/getVersion" -> version(query["version_id"]?.toIntOrNull() ?: 0)
            "/api/appStartStats" -> { count("appStart"); reply(200, "success") }
            "/api/video/appStats" -> {
                count("fun${p["function_type"]}_stat${p["stats_type"]}")
                reply(200, "success", mapOf("status" to 1, "free_time" to user(p)?.vip_times))
            }
            "/api/getKefuQQ" -> reply(200, "success", mapOf("qq" to data.kefu_qq))
            "/api/word/checkTime" -> user(p)?.let { checkTime(it, p["time"]?.toLongOrNull() ?: 0L) }
                ?: reply(500, denied(p), mapOf("time" to 0))
            "/api/word/voiceFileToWord" -> upload(byId(p), parts["file"])
            "/api/word/getConvResult" -> convResult(tasks[p["task_id"]])
            else -> return page(ex, path)
        }
        send(ex, 200, "application/json; charset=utf-8", seal(model).toByteArray())
    }

    /** Files and web pages the server serves itself. */
    private fun page(ex: HttpExchange, path: String) {
        val html = { title: String, text: String ->
            "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h3>$title</h3><p>$text</p></body></html>".toByteArray()
        }
        when {
            path.startsWith("/files/") -> resource(path.removePrefix("/files/"))
                ?.let { send(ex, 200, "image/png", it) } ?: send(ex, 404, "text/plain", "not found".toByteArray())
            path.startsWith("/download/") -> send(ex, 200, "application/vnd.android.package-archive", updateFile())
            // A fixed page only: nothing is sold here and no user's VIP fields change.
            path == "/word/purchase" -> send(ex, 200, "text/html; charset=utf-8",
                html("开通会员", "在线购买暂不可用，账户未做任何更改。"))
            path == "/mobile/word/xieyi.html" -> send(ex, 200, "text/html; charset=utf-8",
                html("用户协议", "使用本应用即表示您同意按本协议使用语音转文字服务。"))
            path == "/mobile/word/yinsi.html" -> send(ex, 200, "text/html; charset=utf-8",
                html("隐私政策", "上传的音频仅用于转写，手机号仅用于登录。"))
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun sendSms(phone: String): Map<String, Any?> {
        if (phone.isEmpty()) return reply(500, "请输入手机号")
        val code = String.format("%06d", random.nextInt(1000000))
        smsCodes[phone] = code
        smsExpiry[phone] = System.currentTimeMillis() + 5 * 60 * 1000
        // No text message is sent, unlike a real SMS service, which delivers the code to the
        // phone; the code reaches only standard output, so a run reads it there and types it into
        // the app.
        println("[sms] $phone code $code")
        return reply(200, "验证码已发送", mapOf("code" to 200))
    }

    private fun login(p: Map<String, String>): Map<String, Any?> {
        val username = p["username"].orEmpty()
        val loginType = p["loginType"]?.toIntOrNull() ?: 0
        if (username.isEmpty() || loginType !in 1..3) return reply(500, "登录参数错误")
        if (loginType == 1) {
            if (smsCodes[username] == null || smsCodes[username] != p["code"] || smsExpiry[username]!! < System.currentTimeMillis()) {
                return reply(500, "验证码错误或已过期")
            }
            smsCodes.remove(username)
        }
        val user = users.values.firstOrNull { it.username == username && it.loginType == loginType }
            ?: User(nextId.getAndIncrement(), username, loginType, p["nickname"]).also {
                it.vip_times = data.free_seconds
                it.free_times = data.free_seconds.toInt()
                users[it.id] = it
            }
        user.token = UUID.randomUUID().toString().replace("-", "")
        return reply(200, "登录成功", user)
    }

    private fun version(callerVersion: Int): Map<String, Any?> {
        val v = data.version
        return reply(200, "success", mapOf("version_id" to v.version_id, "update_content" to v.update_content,
            "down_url" to (if (v.version_id > callerVersion) v.down_url else null)))
    }

    private fun updateFile(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use {
            it.putNextEntry(ZipEntry("version.txt"))
            // The body is a zip holding only version.txt and no AndroidManifest.xml, so Android's
            // package installer cannot install it, although it is served with the package-archive
            // type.
            it.write("version_id=${data.version.version_id}\n${data.version.update_content}\n".toByteArray())
        }
        return out.toByteArray()
    }

    private fun checkTime(user: User, seconds: Long): Map<String, Any?> {
        val enough = user.vip_remaining_time > 0 || user.vip_times >= seconds
        return reply(200, if (enough) "可用时长充足" else "可用时长不足", mapOf("time" to if (enough) 1 else 0))
    }

    private fun upload(user: User?, file: Pair<String?, ByteArray>?): Map<String, Any?> {
        if (user == null) return reply(500, "用户不存在")
        if (file == null) return reply(500, "没有收到文件")
        val task = Task(UUID.randomUUID().toString().replace("-", ""), user.id)
        val input = File(uploads, task.id + "-" + File(file.first ?: "audio").name)
        input.writeBytes(file.second)
        tasks[task.id] = task
        thread(isDaemon = true, name = "transcribe-${task.id}") {
            try {
                val wav = File(uploads, task.id + ".wav")
                exec("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-i", input.path, "-ar", "16000", "-ac", "1", wav.path)
                val m = "/usr/share/pocketsphinx/model/en-us"
                val text = exec("pocketsphinx_continuous", "-infile", wav.path, "-hmm", "$m/en-us", "-lm", "$m/en-us.lm.bin",
                    "-dict", "$m/cmudict-en-us.dict", "-logfn", "/dev/null")
                val seconds = (wav.length() - 44) / 32000 // 16 kHz, 16-bit mono
                users[task.userId]?.let { if (it.vip_remaining_time <= 0) it.vip_times = maxOf(0L, it.vip_times - seconds) }
                task.result = text.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
                task.status = 1
            } catch (e: Exception) {
                task.error = "转换失败：" + e.message
            }
        }
        return reply(200, "上传成功", mapOf("task_id" to task.id))
    }

    private fun convResult(task: Task?): Map<String, Any?> = when {
        task == null -> reply(500, "任务不存在")
        task.error != null -> reply(500, task.error!!)
        else -> reply(200, if (task.status == 1) "转换完成" else "转换中",
            mapOf("status" to task.status, "result" to task.result, "task_id" to task.id))
    }

    private fun byId(p: Map<String, String>): User? = p["user_id"]?.toIntOrNull()?.let { users[it] }

    private fun user(p: Map<String, String>): User? = byId(p)?.takeIf { it.token == p["token"] }

    private fun denied(p: Map<String, String>) =
        if (byId(p) == null) "账号不存在或已注销" else "登录已失效，请重新登录"

    private fun count(key: String) = stats.getOrPut(key) { AtomicInteger() }.incrementAndGet()

    private fun reply(code: Int, msg: String, info: Any? = null): Map<String, Any?> = mapOf("code" to code, "msg" to msg, "info" to info)

    /** info = Base64(RSA-public(AES key) + AES(JSON params)) -> the params. */
    private fun open(info: String?): Map<String, String> {
        if (info == null) return emptyMap()
        val key = rsa(Cipher.DECRYPT_MODE, Base64Utils.base64DecRSA(info))
        return gson.fromJson(AESUtils.decrypt(Base64Utils.base64DecAES(info), key), object : TypeToken<Map<String, String>>() {}.type)
    }

    /** The reply {"info": Base64(RSA-private(AES key) + AES(JSON model))}. */
    private fun seal(model: Any): String {
        val key = AESUtils.generateKey().encoded
        return gson.toJson(mapOf("info" to Base64Utils.encode(rsa(Cipher.ENCRYPT_MODE, key) + AESUtils.encrypt(gson.toJson(model), key))))
    }

    private fun rsa(mode: Int, bytes: ByteArray): ByteArray =
        Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(mode, privateKey) }.doFinal(bytes)

    private fun form(text: String): Map<String, String> = text.split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /** Multipart parts by name: (file name or null, content). */
    private fun multipart(body: ByteArray, boundary: String): Map<String, Pair<String?, ByteArray>> {
        val text = body.toString(Charsets.ISO_8859_1)
        val sep = "--" + boundary.trim('"')
        val parts = HashMap<String, Pair<String?, ByteArray>>()
        var at = text.indexOf(sep)
        while (at >= 0) {
            val next = text.indexOf(sep, at + sep.length)
            if (next < 0) break
            val part = text.substring(at + sep.length + 2, next - 2)
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("; name=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (name != null) {
                val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                parts[name] = fileName to part.substringAfter("\r\n\r\n").toByteArray(Charsets.ISO_8859_1)
            }
            at = next
        }
        return parts
    }

    private fun exec(vararg cmd: String): String {
        val process = ProcessBuilder(*cmd).redirectError(File("/dev/null")).start()
        val out = process.inputStream.bufferedReader().readText()
        if (process.waitFor() != 0) throw IOException("${cmd[0]} exited with ${process.exitValue()}")
        return out
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** Makes the certificate (for both hosts, once per start) and the CONNECT tunnel that leads to the TLS side. */
    private fun startTls() {
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val p = ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "3650", "-dname", "CN=api.service.example", "-ext", "SAN=dns:api.service.example,dns:m.service.example",
            "-storetype", "PKCS12", "-keystore", keystore.path, "-storepass", KEY_PASS).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        if (p.waitFor() != 0) throw IOException("keytool: $out")
        tunnel = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true, name = "api-tunnel") {
            while (!tunnel.isClosed) {
                val client = try { tunnel.accept() } catch (e: IOException) { break }
                pool.execute { connect(client) }
            }
        }
    }

    /** The TLS side, started at the first CONNECT with the security provider the JVM puts first by then (under
     *  Robolectric that is Conscrypt, beside which the JDK's own TLS can't start). */
    @Synchronized
    private fun tlsPort(): Int {
        val server = https ?: HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            val keys = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { s -> load(s, KEY_PASS.toCharArray()) } }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, KEY_PASS.toCharArray()) }
            it.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
            serve(it)
            it.start()
            https = it
        }
        return server.address.port
    }

    /** A proxy's CONNECT: reads the request head, answers 200 and pipes the bytes both ways to the TLS side. */
    private fun connect(client: Socket) {
        client.use {
            val input = client.getInputStream()
            val head = StringBuilder()
            while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return)
            if (!head.startsWith("CONNECT ")) return
            Socket(InetAddress.getLoopbackAddress(), tlsPort()).use { server ->
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                val up = thread(isDaemon = true) { runCatching { input.copyTo(server.getOutputStream()) }; runCatching { server.shutdownOutput() } }
                runCatching { server.getInputStream().copyTo(client.getOutputStream()) }
                up.join()
            }
        }
    }

    /** Every path goes to [handle]; an exception there answers 500. */
    private fun serve(http: HttpServer) {
        http.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                send(ex, 500, "text/plain", e.toString().toByteArray())
            } finally {
                ex.close()
            }
        }
        http.executor = pool
    }

    companion object {
        private const val KEY_PASS = "stand-in"

        private fun resource(name: String): ByteArray? = ApiServer::class.java.getResourceAsStream("/stubs/server/$name")?.use { it.readBytes() }

        /** Binds a free port on 127.0.0.1 and starts serving. */
        @JvmStatic
        fun start(): ApiServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            val server = ApiServer(http, pool)
            server.serve(http)
            http.start()
            server.startTls()
            return server
        }
    }
}
