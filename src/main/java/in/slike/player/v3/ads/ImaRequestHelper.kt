/*
 * Rewrites an ad tag URL before it is requested. The query after '?' is split into a key map,
 * cust_params receives an encoded body of page and stream values, description_url, vid_d and vid_t
 * are filled in, and the map is joined back into a URL. getVastURL is the entry point and is also
 * what sets title, descURL and dur.
 */
package `in`.slike.player.v3.ads

import android.text.TextUtils
import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.Stream
import `in`.slike.player.v3core.configs.ConfigResolver
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.configs.PageConfig
import `in`.slike.player.v3core.utils.CoreUtilsBase
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

open class ImaRequestHelper constructor(val config: MediaConfig){

    var title: String = ""
        get() = if (TextUtils.isEmpty(field)) "" else field
        private set
    var descURL: String = ""
        get() = if (TextUtils.isEmpty(field)) "" else field
        private set
    /**
     * Stream duration in whole seconds, truncated (90500 ms gives 90). It is set only when the
     * stream reports a positive duration and otherwise stays 0.
     */
    var dur: Int = 0
        private set

    /**
     * Builds the unencoded cust_params body as key=value pairs joined by '&'. Any exception yields
     * an empty string, which getVastURL still encodes and stores.
     */
    private fun buildCustomParam(pageConfig: PageConfig): String {
        try {
            // This default is replaced by the stream's vendor when that is non-empty, so a vendor
            // pair is always appended.
            var vendor = "prefetch"
            val cParam = StringBuilder()
            if (config != null) {
                val stream: Stream? = ConfigLoader.get().getStream(config.id)
                if (stream != null && !TextUtils.isEmpty(stream.vendor)) {
                    vendor = stream.vendor
                }
            }
            val section: String? = pageConfig.section
            val sg: String = pageConfig.sgParams
            val packName: String = CoreUtilsBase.getAppPackageName()
            val descurl: String = pageConfig.descriptionURL
            cParam.append("pid").append("=").append(pageConfig.pid)
                .append("&").append("section").append("=")
            // An empty section, for example from null or ".", is sent as "_" so the key never has
            // an empty value.
            if (getCustomSection(section).length == 0) {
                cParam.append("_")
            } else {
                cParam.append(getCustomSection(section))
            }
            if (vendor.isNotEmpty()) cParam.append("&vendor=").append(vendor)
            if (sg.isNotEmpty()) cParam.append("&sg=").append(sg)
            if (packName.isNotEmpty()) cParam.append("&url=").append(packName)
            if (descurl.isNotEmpty()) cParam.append("&description_url=").append(descurl)
            cParam.append("&").append("correlator").append("=")
                .append(System.currentTimeMillis())
            return cParam.toString()
        } catch (ex: Exception) {
            // falls back to an empty custom param
        }
        return ""
    }

    /**
     * Characters that should not be part of the value have to be encoded
     */
    private fun doEncodingConversion(customParamBuilder: String?): String? {
        var customParamBuilder: String? = customParamBuilder
        // Encodes the built params to fit as one query value, e.g. "pid=1&section=_" becomes
        // "pid%3D1%26section%3D_".
        if ((customParamBuilder ?: "").contains("=")) {
            customParamBuilder = customParamBuilder?.let {
                it.replace("=", "%3D")
            }
        }
        // '%' itself is not encoded, so sequences already present, such as "%2C" from
        // getCustomSection, pass through unchanged. A null input comes back as null.
        if ((customParamBuilder ?: "").contains("&")) {
            customParamBuilder = customParamBuilder?.let {
                it.replace("&", "%26")
            }
        }
        if ((customParamBuilder ?: "").contains(",")) {
            customParamBuilder = customParamBuilder?.let {
                it.replace(",", "%2C")
            }
        }
        return customParamBuilder
    }

    /**
     * Keeps at most the first two dot-separated tokens and lists their cumulative joins, so
     * "sports.cricket.ipl" gives "sports%2Csports_cricket". Null, empty or all-dot input gives "",
     * and leading empty tokens are kept.
     */
    fun getCustomSection(section: String?): String {
        if (section == null) return ""
        if (section.isEmpty()) return ""

        // split on . and drop trailing empty tokens
        val newData = section.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // joins the first one or two tokens cumulatively, e.g. "a.b" -> "a%2Ca_b"
        val prevSection = StringBuilder()
        val strSection = StringBuilder()
        var size = newData.size
        if (size > 0) {
            if (size > 2) size = 2
            for (j in 0 until size) {
                // Clears the buffer so that each pass rebuilds the join of tokens 0..j from
                // scratch.
                if (prevSection.isNotEmpty()) prevSection.setLength(0)
                for (k in 0..j) {
                    prevSection.append(newData[k])
                    if (k < j) prevSection.append("_")
                }
                strSection.append(prevSection)
                if (j < size - 1) strSection.append("%2C")
            }
        }
        val finalSection: String = strSection.toString()
        return finalSection
    }

    /**
     * Returns strVast unchanged when it has no '?' or when a null or encoding exception occurs.
     * Fields assigned before such a failure keep their new values.
     */
    fun getVastURL(strVast: String): String {
        val mpageConfig: PageConfig = ConfigLoader.get().pageConfig
        var newAdTag = strVast
        try {
            // The query after '?' is rebuilt key by key.
            val querySep = strVast.indexOf('?')
            // With no '?', indexOf gives -1, so substring(0, -1) throws
            // StringIndexOutOfBoundsException, which is caught below.
            val staticVal = strVast.substring(0, querySep)
            val queryVal = strVast.substring(querySep + 1)
            val loadAds = IMAEventsHandler.splitQuery(queryVal)
            val vastDescURL = loadAds["description_url"]


            /**
             * **description_url**
             * provide description_url only if its value is not blank
             */
            descURL = mpageConfig.descriptionURL

            // Replaces any description_url already in the tag; when the page config has none, the
            // tag's own value is kept.
            if (descURL.isNotEmpty()) loadAds["description_url"] = URLEncoder.encode(descURL, "UTF-8")
            setIU(loadAds["iu"])
            // Holds the tag's original cust_params value, which also decides below whether vid_t
            // is added.
            var cParam = loadAds["cust_params"]


            /**
             * **cust_params**
             * appended to the value already present in vast url
             */
            if (TextUtils.isEmpty(cParam)) loadAds["cust_params"] = doEncodingConversion(buildCustomParam(mpageConfig)) else loadAds["cust_params"] = cParam + "%26" + doEncodingConversion(buildCustomParam(mpageConfig))
            // After this, a correlator is sent only inside the encoded cust_params body.
            loadAds.remove("correlator")

            if (config != null) {
                val stream: Stream? = ConfigLoader.get().getStream(config.id)
                if (stream != null && stream.duration > 0) {
                    dur = (stream.duration / 1000f).toInt()
                    loadAds["vid_d"] = dur.toString()
                }
                // seotitle is used when it is non-empty; otherwise the title comes from
                // ConfigResolver.
                title = if (!TextUtils.isEmpty(config.seotitle)) config.seotitle else ConfigResolver.get().getMediaTitle(config)
                // vid_t is added only when the original tag already had cust_params.
                if (!TextUtils.isEmpty(cParam)) {
                    loadAds["vid_t"] = URLEncoder.encode(title, "UTF-8")
                }
            }

            newAdTag = StringBuilder().let {
                it.append(staticVal).append('?')
                for (entry in loadAds.entries) {
                    it.append(entry.key).append('=').append(entry.value).append('&')
                }
                // Drops the trailing '&' after the last pair. The map is never empty here because
                // cust_params was just set.
                it.deleteCharAt(it.length - 1)
                newAdTag = it.toString()
                newAdTag
            }
        } catch (npe: NullPointerException) {
            // ignore
        } catch (exe: UnsupportedEncodingException) {
            //ignore
        } catch (noQuery: StringIndexOutOfBoundsException) {
            // a tag without '?' is used as it is
        }
        return newAdTag
    }

    /**
     * Passes the tag's iu value, which may be null, straight to the player config.
     */
    fun setIU(iuPath: String?) {
        ConfigLoader.get().getPlayerConfig().setAdIu(iuPath)
    }
}
