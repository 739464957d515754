// Stand-in for the app's account server (what RegisterLogin calls under /ytkapplicaton/account/):
// a plain in-memory sign-in service. It issues its own verification codes and prints them to stdout
// in place of the SMS; registers phone numbers, logs in by phone and password, changes passwords
// with a code, checks/registers/logs in third-party accounts by openid and type, writes accounts off,
// and turns a WeChat authorisation code into an openid (derived from the code). It answers the user
// JSON that LoginBean reads. It makes nobody VIP.
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicLong

object AccountServer {
    private const val BASE = "/ytkapplicaton/account"

    internal class User(
        val id: Long,
        val mobile: String?,
        var password: String?,
        val openid: String?,
        val type: Int,
        val addtime: String
    ) {
        var vip = 0
        var vipexpiretime: String? = null
        var lasttime: String? = null
        var logincount = 0
    }

    internal val lock = Any()
    internal val users = LinkedHashMap<Long, User>()
    private val codes = HashMap<String, String>()
    private val nextId = AtomicLong(10001)
    private val random = SecureRandom()
    private val gson = Gson()

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun register(server: HttpServer) {
        route(server, "sendCode") { p -> sendCode(p["phone"].orEmpty()) }
        route(server, "register") { p -> registerPhone(p["phone"].orEmpty(), p["password"].orEmpty(), p["code"].orEmpty()) }
        route(server, "login") { p -> login(p["phone"].orEmpty(), p["password"].orEmpty()) }
        route(server, "modifyPassword") { p -> modifyPassword(p["phone"].orEmpty(), p["password"].orEmpty(), p["code"].orEmpty()) }
        route(server, "checkRegister") { p -> checkRegister(p["openid"].orEmpty(), p["type"].orEmpty()) }
        route(server, "thirdRegister") { p -> thirdRegister(p["openid"].orEmpty(), p["type"].orEmpty()) }
        route(server, "thirdLogin") { p -> thirdLogin(p["openid"].orEmpty(), p["type"].orEmpty()) }
        route(server, "writeOff") { p -> writeOff(p["id"]?.toLongOrNull()) }
        route(server, "wechatToken") { p -> wechatToken(p["code"].orEmpty()) }
    }

    /** The code issued to [phone] and not used yet, for tests (the stand-in for reading the SMS). */
    fun lastCode(phone: String): String? = synchronized(lock) { codes[phone] }

    private fun route(server: HttpServer, name: String, handler: (Map<String, String>) -> Map<String, Any?>) {
        server.createContext("$BASE/$name") { exchange ->
            val answer = try {
                val p = params(exchange)
                synchronized(lock) { handler(p) }
            } catch (e: Exception) {
                result(500, "服务器错误")
            }
            val body = gson.toJson(answer).toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    /** Query string and form body parameters. */
    private fun params(exchange: HttpExchange): Map<String, String> {
        val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val query = exchange.requestURI.rawQuery.orEmpty()
        return (query.split('&') + body.split('&')).filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            val value = it.substringAfter('=', "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

    private fun result(ret: Int, msg: String, data: Any? = null): Map<String, Any?> =
        if (data == null) mapOf("ret" to ret, "msg" to msg) else mapOf("ret" to ret, "msg" to msg, "data" to data)

    private fun userJson(user: User): Map<String, Any?> = mapOf(
        "id" to user.id,
        "mobile" to user.mobile,
        "password" to user.password,
        "openid" to user.openid,
        "type" to user.type,
        "nickname" to (user.mobile ?: "用户${user.id}"),
        "vip" to user.vip,
        "vipexpiretime" to user.vipexpiretime,
        "addtime" to user.addtime,
        "lasttime" to user.lasttime,
        "logincount" to user.logincount,
        "now" to now()
    )

    private fun byPhone(phone: String): User? = users.values.firstOrNull { it.mobile == phone }

    private fun byOpenid(openid: String, type: Int): User? =
        users.values.firstOrNull { it.mobile == null && it.openid == openid && it.type == type }

    private fun validPhone(phone: String) = phone.length == 11 && phone.all { it.isDigit() }

    /** Issues a code to any valid number (also a registered one, for password changes); 700 says it is registered. */
    private fun sendCode(phone: String): Map<String, Any?> {
        if (!validPhone(phone)) return result(400, "手机号格式错误")
        val length = 4 + random.nextInt(3)
        val code = (1..length).joinToString("") { random.nextInt(10).toString() }
        codes[phone] = code
        println("[AccountServer] SMS to $phone: verification code $code")
        return if (byPhone(phone) != null) result(700, "号码已被注册") else result(200, "发送成功")
    }

    /** Checks and uses up the code issued to [phone]. */
    private fun takeCode(phone: String, code: String): Boolean {
        if (code.isEmpty() || codes[phone] != code) return false
        codes.remove(phone)
        return true
    }

    private fun registerPhone(phone: String, password: String, code: String): Map<String, Any?> {
        if (!validPhone(phone)) return result(400, "手机号格式错误")
        if (password.isEmpty()) return result(400, "密码不能为空")
        if (byPhone(phone) != null) return result(700, "号码已被注册")
        if (!takeCode(phone, code)) return result(401, "验证码错误")
        val user = User(nextId.getAndIncrement(), phone, password, null, 0, now())
        users[user.id] = user
        return result(200, "注册成功")
    }

    private fun loggedIn(user: User): Map<String, Any?> {
        user.lasttime = now()
        user.logincount++
        return result(200, "登录成功", userJson(user))
    }

    private fun login(phone: String, password: String): Map<String, Any?> {
        val user = byPhone(phone) ?: return result(701, "账号未注册")
        if (user.password != password) return result(702, "密码错误")
        return loggedIn(user)
    }

    private fun modifyPassword(phone: String, password: String, code: String): Map<String, Any?> {
        if (password.isEmpty()) return result(400, "密码不能为空")
        val user = byPhone(phone) ?: return result(701, "账号未注册")
        if (!takeCode(phone, code)) return result(401, "验证码错误")
        user.password = password
        return result(200, "修改成功")
    }

    private fun checkRegister(openid: String, type: String): Map<String, Any?> {
        val t = type.toIntOrNull()
        if (openid.isEmpty() || t == null) return result(400, "参数错误")
        return result(200, "查询成功", if (byOpenid(openid, t) != null) "1" else "0")
    }

    private fun thirdRegister(openid: String, type: String): Map<String, Any?> {
        val t = type.toIntOrNull()
        if (openid.isEmpty() || t == null) return result(400, "参数错误")
        if (byOpenid(openid, t) != null) return result(700, "已注册")
        val user = User(nextId.getAndIncrement(), null, null, openid, t, now())
        users[user.id] = user
        return result(200, "注册成功")
    }

    private fun thirdLogin(openid: String, type: String): Map<String, Any?> {
        val t = type.toIntOrNull() ?: return result(400, "参数错误")
        val user = byOpenid(openid, t) ?: return result(701, "账号未注册")
        return loggedIn(user)
    }

    private fun writeOff(id: Long?): Map<String, Any?> {
        val user = users.remove(id ?: return result(400, "参数错误")) ?: return result(701, "账号不存在")
        user.mobile?.let { codes.remove(it) }
        return result(200, "注销成功")
    }

    /** WeChat authorisation code to token and openid; the openid is derived from the code. */
    private fun wechatToken(code: String): Map<String, Any?> {
        // Only an empty code is refused here, with WeChat's invalid-code error 40029. WeChat
        // itself also refuses codes it did not issue, codes that have expired and codes already
        // used, and this stub checks none of these.
        if (code.isEmpty()) return mapOf("errcode" to 40029, "errmsg" to "invalid code")
        // The openid is a hash of the code, so two codes for the same WeChat user give two
        // different openids, and byOpenid matches them to different users. WeChat gives one user
        // the same openid for an app every time. Here only the same code yields the same openid
        // again.
        val digest = MessageDigest.getInstance("SHA-256").digest("wechat:$code".toByteArray())
        val hex = digest.joinToString("") { "%02x".format(it) }
        return mapOf(
            "access_token" to hex.substring(32),
            "expires_in" to 7200,
            "openid" to "o" + hex.substring(0, 27),
            "scope" to "snsapi_userinfo"
        )
    }
}
