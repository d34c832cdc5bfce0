// Stand-in for the app's server, which can't be had here: a plain JDK HTTP server over the
// in-memory data of stubs/data.json (staff by site and id, each user's visits, cancelling and
// reviewing them) and the pictures in stubs/pictures. A visit's startHours counts from the
// server's start.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class StubServer(port: Int = 8089, private val dir: File = File("stubs")) {
    private class Response(val status: Int, val body: ByteArray, val type: String)

    val data = JSONObject(File(dir, "data.json").readText())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        val now = System.currentTimeMillis()
        val users = data.getJSONObject("visits")
        users.keys().forEach { user ->
            users.getJSONArray(user).objects().forEach {
                it.put("start", now + (it.getDouble("startHours") * 3_600_000).toLong())
                it.put("end", it.getLong("start") + it.getLong("minutes") * 60_000)
            }
        }
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val response = try {
            route(exchange.requestMethod, exchange.requestURI.path.trim('/').split('/'), exchange)
        } catch (e: Exception) {
            text(400, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", response.type)
        exchange.sendResponseHeaders(response.status, response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }

    private fun route(method: String, path: List<String>, exchange: HttpExchange): Response = when {
        method == "GET" && path.size == 4 && path[0] == "sites" && path[2] == "staff" -> {
            val staff = data.getJSONArray("staff").objects()
                .find { it.getString("siteId") == path[1] && it.getLong("id") == path[3].toLong() }
            if (staff == null) text(404, "No staff member ${path[3]} at site ${path[1]}")
            else json(JSONObject(staff.toString()).put("imageUrl", staff.optString("picture").ifEmpty { null }
                ?.let { "http://${exchange.requestHeaders.getFirst("Host")}/pictures/$it" }))
        }
        method == "GET" && path.size == 2 && path[0] == "pictures" ->
            File(dir, "pictures/${File(path[1]).name}").takeIf { it.isFile }
                ?.let { Response(200, it.readBytes(), "image/png") } ?: text(404, "No picture ${path[1]}")
        path.size >= 3 && path[0] == "users" && path[2] == "visits" -> {
            val visits = data.getJSONObject("visits").optJSONArray(path[1]) ?: JSONArray()
            val index = visits.objects().indexOfFirst { it.getLong("id") == path.getOrNull(3)?.toLong() }
            when {
                method == "GET" && path.size == 3 -> json(visits)
                method != "POST" || path.size != 5 -> text(404, "Not found")
                index < 0 -> text(404, "No visit ${path[3]}")
                path[4] == "cancel" && visits.getJSONObject(index).getString("cancel") == "NotCancellable" ->
                    text(409, "This visit can't be cancelled")
                path[4] == "cancel" -> json(visits.remove(index) as JSONObject)
                path[4] == "review" -> json(visits.getJSONObject(index)
                    .put("review", JSONObject(exchange.requestBody.readBytes().decodeToString())))
                else -> text(404, "Not found")
            }
        }
        else -> text(404, "Not found")
    }

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private fun json(value: Any) = Response(200, value.toString().toByteArray(), "application/json; charset=utf-8")

    private fun text(status: Int, message: String) = Response(status, message.toByteArray(), "text/plain; charset=utf-8")
}
