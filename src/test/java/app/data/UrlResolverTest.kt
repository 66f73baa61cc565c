/*
 * Checks that UrlResolver.resolveUrl returns the response body from a local JDK HttpServer. It
 * also checks that a stopped server, a null URL and a string that is not a URL each give an empty
 * string.
 */
package app.data

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class UrlResolverTest {

    @Test
    fun givesTheBodyOrEmptyForNoUrlAndFailures() {
        // Port 0 lets the system pick a free port, which is read back below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/page") { exchange ->
            val body = "hello".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val port = server.address.port
        try {
            assertEquals("hello", UrlResolver.resolveUrl("http://127.0.0.1:$port/page"))
        } finally {
            // Stopped in finally, so afterwards the same URL has nothing listening and must give
            // "".
            server.stop(0)
        }
        assertEquals("", UrlResolver.resolveUrl("http://127.0.0.1:$port/page"))
        assertEquals("", UrlResolver.resolveUrl(null))
        assertEquals("", UrlResolver.resolveUrl("not a url"))
    }
}
