/*
 * Forwards ad and media events, polling data and configuration keys from Java callers to the
 * Communicate object. Each event method launches a coroutine on one shared main-dispatcher scope
 * and calls Communicate inside it. Any Throwable from that call is swallowed, so the caller
 * returns at once and never sees a failure. The setters for adt, component keys, ss and setup keys
 * instead call Communicate directly on the caller's thread with no catching, so their exceptions
 * propagate and they take effect before the method returns.
 */
package `in`.slike.player.v3core

import `in`.slike.player.v3core.commoncore.Communicate
import `in`.slike.player.v3core.commoncore.ERROR
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class KMMCommunication {
    companion object {
        private val TAG = "KMMCommunication"

        /**
         * Created once for the companion and never cancelled here. It has a plain Job, so a
         * failing child would cancel it and block later launches; each launched block catches
         * every Throwable so that no child fails.
         */
        private val mainScope = CoroutineScope(Dispatchers.Main)

        @JvmStatic
        fun sendAdError(jCode: Int, hashMap: HashMap<String, String>) {
            // The outer catch handles only ExceptionInInitializerError raised while launching. Any
            // other exception from launch reaches the caller, and the event is then not sent.
            try {
                mainScope.launch {
                    try {
                        Communicate.sendAdError(jCode, hashMap)
                    } catch (e: Throwable) {
                    }
                }
            }catch (e : ExceptionInInitializerError){

            }
        }

        @JvmStatic
        fun sendAdError(jCode: Int) {
            try {
                mainScope.launch {
                    try {
                        Communicate.sendAdError(jCode)
                    } catch (e: Throwable) {
                    }
                }
            }catch (e : ExceptionInInitializerError){

            }
        }

        @JvmStatic
        fun sendAdStatus(jCode: Int, hashMap: HashMap<String, String>) {
            try {
                mainScope.launch {
                    try {
                        Communicate.sendAdStatus(jCode, hashMap)
                    } catch (e: Throwable) {
                    }
                }
            }catch (e : ExceptionInInitializerError){

            }
        }

        @JvmStatic
        fun sendAdStatus(jCode: Int) {
            try {
                mainScope.launch {
                    try {
                        Communicate.sendAdStatus(jCode)
                    } catch (e: Throwable) {
                    }
                }
            }catch (e : ExceptionInInitializerError){

            }
        }

        @JvmStatic
        fun sendMediaError(jCode: Int, error: ERROR) {
            try {
                mainScope.launch {
                    try {
                        Communicate.sendMediaError(jCode, error)
                    } catch (e: Throwable) {
                    }
                }
            }catch (e : ExceptionInInitializerError){

            }
        }

        @JvmStatic
        fun sendMediaStatus(jCode: Int, hashMap: HashMap<String, String>) {
            try {
                mainScope.launch {
                    try {
                        Communicate.sendMediaStatus(jCode, hashMap)
                    } catch (e: Throwable) {
                    }
                }
            }catch (e : ExceptionInInitializerError){

            }
        }

        /**
         * JvmOverloads gives Java a second overload taking only jCode, which passes the default
         * staticData.
         */
        @JvmStatic
        @JvmOverloads
        fun sendMediaStatus(jCode: Int, staticData: String = "") {
            try {
                mainScope.launch {
                    try {
                        Communicate.sendMediaStatus(jCode, staticData)
                    } catch (e: Throwable) {
                    }
                }
            }catch (e : ExceptionInInitializerError){

            }
        }

        /**
         * Runs synchronously on the caller's thread, unlike the event methods, so an exception
         * from Communicate propagates.
         */
        @JvmStatic
        fun setAdt(adt: String) {
            Communicate.setAdt(adt)
        }

        @JvmStatic
        fun setComponentKeys(cpss: String, ctype: String, cid: String) {
            Communicate.setComponentKeys(cpss, ctype, cid)
        }

        /**
         * Despite the setter name, this sends the map asynchronously through
         * Communicate.sendPolling, guarded the same way as the event methods.
         */
        @JvmStatic
        fun setHashmapData(hashMap: HashMap<String, String>) {
            try {
                mainScope.launch {
                    try {
                        Communicate.sendPolling(hashMap)
                    } catch (e: Throwable) {
                    }
                }
            }catch (e : ExceptionInInitializerError){

            }
        }

        @JvmStatic
        fun setSS(ss: String) {
            Communicate.setSS(ss)
        }

        @JvmStatic
        fun setUpKeys(baseUrl: String, lts: String, apiKey: String, enableLogs: Boolean) {
            Communicate.setUpKeys(baseUrl, lts, apiKey, enableLogs)
        }

        /**
         * This overload takes mediaId in place of baseUrl and apiKey, and it is also called
         * synchronously.
         */
        @JvmStatic
        fun setUpKeys(lts: String, mediaId: String, enableLogs: Boolean) {
            Communicate.setUpKeys(lts, mediaId, enableLogs)
        }
    }
}
