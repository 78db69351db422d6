/*
 * Reads an OpenRTB bid response on an IO coroutine and passes the first bid's image URL (iurl) and
 * markup (adm) to onResponse as a pair. Fields absent from the bid become empty strings through
 * optString. onResponse runs on a background IO thread, not the caller's thread.
 */
package com.melnoto.andbeyondmedia.banners

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class OpenRtbCallback(private val onResponse: (Pair<String, String>) -> Unit): Callback {
    override fun onFailure(call: Call, e: IOException) { }

    override fun onResponse(call: Call, response: Response) {
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            runCatching {
                // Any failure here, such as a missing body or malformed JSON, is swallowed by
                // runCatching, and onResponse is then not called.
                JSONObject(response.body!!.string())
                        .optJSONArray("seatbid")
                        .let {
                            (if (it?.isNull(0) == false) it.get(0) as? JSONObject else null)
                                    ?.optJSONArray("bid")
                                    ?.takeIf { bids -> !bids.isNull(0) }?.get(0)
                                    ?.let {json ->
                                        json as JSONObject
                                        val imageUrl = json.optString("iurl")
                                        val htmlAd = json.optString("adm")
                                        onResponse(Pair(imageUrl, htmlAd))
                                    }
                        }
            }
        }
    }
}
