/*
 * Downloads the body of a URL into memory over HTTPS on the IO dispatcher. get returns the whole
 * body as bytes only for a 200 response. Any other status, a URL whose connection is not HTTPS, a
 * timeout or any other exception yields null, and the connection is disconnected in every case.
 */
package `in`.slike.player.v3core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class NetworkUtility {
    suspend fun get(url:String):ByteArray?{
        val result = withContext(Dispatchers.IO){
                var result:ByteArray? = null
                var conn: HttpsURLConnection? = null
                try {
                    conn = URL(url).openConnection() as HttpsURLConnection
                    conn.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.4896.60 Safari/537.36");
                    // Connecting and reading each time out after 10 seconds.
                    conn.connectTimeout = 10000
                    conn.readTimeout = 10000
                    conn.connect()
                    // Other success codes such as 204 or 206 also yield null.
                    if(conn.responseCode == 200){
                        conn.getInputStream().use { input ->
                        val output = ByteArrayOutputStream()
                        val buf = ByteArray(1024)
                        var n = 0
                        // read returns -1 at the end of the stream, and the loop also stops on a
                        // zero-byte read.
                        while (input.read(buf) .also { n = it } > 0) {
                            output.write(buf, 0, n)
                        }
                        result = output.toByteArray()
                        }
                    }
                }catch (e:Exception){ } finally { conn?.disconnect() }
                result
            }
        return result
    }
}
