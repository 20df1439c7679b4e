// Stand-in for the ad server (the real one is not rebuilt here): answers the app's ads request with
// the ad for the asked position from stubs/ads.properties, {} for an unknown one, and serves
// stubs/banner.png. The app reaches it through http.proxyHost/http.proxyPort (127.0.0.1:8089).
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Properties

object AdServer {
    const val PORT = 8089

    @Volatile
    var adsAnswered = 0
    private var server: HttpServer? = null

    fun start() {
        if (server != null) return
        val ads = Properties().apply { File("stubs/ads.properties").reader().use { load(it) } }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            createContext("/") { exchange ->
                val uri = exchange.requestURI
                val body = if (uri.path.endsWith("/banner.png")) {
                    File("stubs/banner.png").readBytes()
                } else {
                    val query = uri.rawQuery.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
                    val ad = ads.getProperty(query["position"].orEmpty())?.split(" ")
                    adsAnswered++
                    (if (ad == null) "{}" else """{"image":"${ad[0]}","link":"${ad[1]}"}""").toByteArray()
                }
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }
}
