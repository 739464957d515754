// Starts every stand-in server of stubs/server on one port of 127.0.0.1 and points the app's server
// settings (app_server, translate_host, pay_host, image_host) at it. Used by the tests and the start.
package stubs.server

import com.renlalio.baselibrary.utils.SPUtil
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors

object StandInServers {
    private var server: HttpServer? = null

    /** Starts the servers once per JVM and returns their address, e.g. http://127.0.0.1:40123. */
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            AdConfigServer.register(this)
            AccountServer.register(this)
            TranslateApiServer.register(this)
            ImageServer.register(this)
            PayServer.register(this)
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            start()
        }
        server = running
        return "http://127.0.0.1:${running.address.port}"
    }

    /** Starts the servers and stores their address under every server setting of the app. */
    fun pointSettings(): String {
        val address = start()
        SPUtil.getInstance().putString("app_server", address).putString("translate_host", address)
            .putString("pay_host", address).putString("image_host", address)
        return address
    }
}
