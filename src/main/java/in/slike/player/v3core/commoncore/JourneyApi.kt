/*
 * Builds GET query URLs from journey data and a base URL and hands each one to the network client
 * on the IO dispatcher. sendJourneyCode puts jType=jCode first, then mstime, the initialData
 * pairs, staticData and the optional hashMap pairs. sendStaticData starts with mstime and leaves
 * out the journey code. Both public methods return exception messages as strings instead of
 * throwing them.
 */
package `in`.slike.player.v3core.commoncore

import android.text.TextUtils
import com.dravenix.netkit.exception.HttpException
import `in`.slike.player.v3core.utils.CoreUtilsBase
import com.dravenix.netkit.request.HttpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.dravenix.netkit.method.HttpMethod
import com.dravenix.netkit.response.HttpResponse
import com.dravenix.netkit.response.ResponseCallback
import com.dravenix.netkit.network.NetworkManager

class JourneyApi {
    private val TAG = "JourneyApi"
    private suspend fun getData(url: String) : String {
        return withContext(Dispatchers.IO) {
            val request = HttpRequest(url, HttpMethod.GET);
            val client = NetworkManager.getInstance();
            client.execute(request.build(), 2)
            request.enqueue(object : ResponseCallback {
                override fun onError(e: HttpException) {
                    // Failures are ignored
                }

                override fun onSuccess(response: HttpResponse) {
                    val body = response.body()
                }
            })
            ""
        }
    }

    /**
     * Appends each entry as "&key=value" without encoding, in HashMap iteration order; for example
     * {a=1} gives "&a=1", and an empty map gives an empty builder.
     */
    private fun getStringfromHashMap(hashMap: HashMap<String, String>) : StringBuilder {
        val e = StringBuilder()
        for ((key, value) in hashMap) {
            e.append("&$key=$value")
        }
        return e;
    }

    @Throws(Exception::class)
    suspend fun sendJourneyCode(jData: JourneyData, jType: String, staticData: String,
            baseUrl: String): String {
        try {
            var url = baseUrl;
            // An empty baseUrl falls back to CoreUtilsBase.journeyBaseURL; if that is empty too,
            // "Url empty" is returned and no request is made.
            if (TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(CoreUtilsBase.journeyBaseURL)) {
                    return "Url empty"
                } else {
                    url = CoreUtilsBase.journeyBaseURL;
                }
            }

            // Extra pairs are appended only when hashMap is non-null and non-empty; for example
            // url "u", jType "t" and jCode 5 give "u?t=5&mstime=<millis>" before the map and
            // static parts.
            val arrayURL = if (!jData.hashMap.isNullOrEmpty()) {
                val poststring = jData.hashMap?.let { getStringfromHashMap(it) };

                "$url?${jType}=${jData.jCode}&mstime=${System.currentTimeMillis()}${
                getStringfromHashMap(jData.initialData)}${staticData}$poststring";
            } else {
                "${url}?${jType}=${jData.jCode}&mstime=${System.currentTimeMillis()}${
                    getStringfromHashMap(jData.initialData)
                }${staticData}"
            }
            return getData(arrayURL);
        } catch ( x: Exception) {
            // A caught exception becomes its message text, and a null message yields the string
            // "null".
            return x.message.toString()
        }
    }

    suspend fun sendStaticData(jData: JourneyData, baseUrl: String) : String {
        try {
            // A null hashMap appends nothing because of the ?: "" below.
            val poststring = jData.hashMap?.let { getStringfromHashMap(it) };
            val url = "${baseUrl}?mstime=${System.currentTimeMillis()}${
                getStringfromHashMap(jData.initialData)}${poststring ?: ""}";
            return getData(url);
        } catch ( x: Exception) {
            return x.message.toString()
        }
    }
}
