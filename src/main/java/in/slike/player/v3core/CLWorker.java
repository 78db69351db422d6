/*
 * A WorkManager worker that fetches the player configuration JSON for an api key, merges it into
 * the shared Config from ConfigLoader, saves it to a file and hands it back. startWork throttles
 * repeat loads through static fields, then calls loadSettingConfig, which builds the URL and
 * issues an asynchronous GET. The response body goes to processSettingConfig, which applies the
 * "settings", "media" and "ads" sections and reports through IConfigListener. The listener's
 * callback is what finally resolves the worker's future with success or failure.
 */
package in.slike.player.v3core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.dravenix.netkit.exception.HttpException;

import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import com.dravenix.netkit.request.HttpRequest;
import com.dravenix.netkit.method.HttpMethod;
import com.dravenix.netkit.response.HttpResponse;
import com.dravenix.netkit.response.ResponseCallback;
import com.dravenix.netkit.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CLWorker extends ListenableWorker {
    String TAG = this.getClass().getSimpleName();
    /**
     * The three placeholders are the app base URL, the literal "beta" and the api key, giving
     * "<base>feed/playerconfig/beta/r001/<apikey>.json". The base must therefore end with a slash.
     */
    private final String STREAM_BASE_S = "%sfeed/playerconfig/%s/r001/%s.json";

    /**
     * These two fields are static, so every worker instance in the process shares them for the
     * one-hour throttle in startWork.
     */
    public static String lastApikey;
    static long lastJob;
    /**
     * lConfLoadStart is set just before the request is sent, and lConfLoadTime is computed once
     * parsing succeeds.
     */
    private long lConfLoadTime, lConfLoadStart;
    private String apikey = "";
    /**
     * This flag only ever turns true. It is set when any ad section is present, and it is copied
     * to the config at the end of parsing.
     */
    private boolean isAdFromApiKey=false;

    public CLWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /**
     * The comparison ignores case and accepts the app's own package name or one of a fixed set of
     * names. The caller negates the result, so an empty or unknown name turns package blocking on.
     */
    private boolean checkValidPackage(String name) {
        return name.equalsIgnoreCase(getApplicationContext().getPackageName()) || name.equalsIgnoreCase("com.ixvevel.slikeplayer") || name.equalsIgnoreCase("com.ixvevel.primeapp") || name.equalsIgnoreCase("test")|| name.equalsIgnoreCase("testing");
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        ResolvableFuture<Result> res = ResolvableFuture.create();

        // getString gives null when the key is missing. A null key never matches the throttle, and
        // it fails with code 401 in loadSettingConfig.
        apikey = getInputData().getString("apikey");
        // The same api key is not reloaded within an hour.
        if ((lastApikey != null) && lastApikey.equalsIgnoreCase(apikey) && System.currentTimeMillis() - lastJob < 60 * 60 * 1000) {
            res.set(Result.success());
            return res;
        }

        // Both values are recorded before the asynchronous load starts, so a load that later fails
        // still starts the one-hour window for that key.
        lastJob = System.currentTimeMillis();
        lastApikey = apikey;
        // The future is resolved only from inside this callback, so the worker finishes when the
        // network and parse path reports back.
        loadSettingConfig(getApplicationContext(), (conf, err) -> {
            if (err != null || conf == null) {
                res.set(Result.failure());
            } else {
                ConfigLoader.get().setConfig(conf);
                // This duration runs from the request start to this callback, so it includes
                // parsing and the file write. It is sent as a string under the key "pfc" right
                // after the 400 media status.
                conf.lConfLoadTime = System.currentTimeMillis() - lConfLoadStart;
                HashMap<String, String> loadTime = new HashMap<>();
                loadTime.put("pfc", String.valueOf(conf.lConfLoadTime));
                KMMCommunication.sendMediaStatus(400);
                KMMCommunication.setHashmapData(loadTime);
                res.set(Result.success());
            }
        });
        return res;
    }


    private void loadSettingConfig(final Context context, IConfigListener listener) {
        // A null or empty key is rejected with code 401 before any network request is made.
        if (TextUtils.isEmpty(apikey)) {
            if (listener != null)
                listener.onConfigLoaded(null, new SAException("Api key is missing.", 401));
            return;
        }
        lConfLoadStart = System.currentTimeMillis();
        String url = String.format(STREAM_BASE_S, CoreUtilsBase.getAppBaseURL(), "beta", apikey);

        HttpRequest request = new HttpRequest(url, HttpMethod.GET);
        // The request's id is registered with the shared NetworkManager before execute is called.
        NetworkManager.Companion.getInstance().register(request.getId(), 1);
        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess( HttpResponse response) {
                if (response != null) {
                    processSettingConfig(response.getBody(), context, listener);
                }
            }

            @Override
            public void onError(HttpException e) {
                Log.e("settingConfig=","error");
                // A network failure is reported as code 402 and leaves the existing config
                // untouched.
                if (listener != null)
                    listener.onConfigLoaded(null, new SAException("Config not loaded.", 402));
            }
        });
    }

    private void  processSettingConfig(String  response,Context context,IConfigListener listener) {
        Config conf = null;

        // Parsing starts from the config ConfigLoader already holds, so a field whose key is
        // missing from the response keeps its previous value. A new Config is created only when
        // none exists yet.
        conf = ConfigLoader.get().getConfig();
        if (conf == null) {
            conf = new Config();
        }

        // The api key is filled in only when the config has none, so a key already stored in a
        // reused config is kept.
        if (TextUtils.isEmpty(conf.apikey) && !TextUtils.isEmpty(apikey))
            conf.apikey = apikey;

        if (response == null || response.isEmpty()) {
            if (listener != null)
                listener.onConfigLoaded(null, new SAException("Config not parsable.", 208));
        } else {
            try {
                JSONObject config = new JSONObject(response);
                // These two locals hold the global deferred settings, which the ads loop reads
                // later. Zero means "not set globally", which lets each ad entry supply its own
                // value.
                int updDefferedMode=0;
                long defferedTime=0;
                JSONObject settings = config.optJSONObject("settings");
                if (settings != null) {

                    String url = settings.optString("analyticsUrl", CoreUtilsBase.getAnalyticsBaseURL());
                    conf.analyticsUrl = url;
                    if (!url.isEmpty()) {
                        if (url.startsWith("http")) {
                            CoreUtilsBase.setAnalyticsBaseURL(url);
                        } else {
                            CoreUtilsBase.setAnalyticsBaseURL("https:" + url);
                        }
                    }

                    // Fields read under has() keep their old values when the key is absent. Fields
                    // read without it, such as adInterval, adtimeout and maxadreq, fall back to
                    // their defaults on every load.
                    if (settings.has("channel"))
                        conf.channel = settings.optString("channel", "");

                    if (settings.has("product"))
                        conf.product = settings.optString("product", "");

                    if (settings.has("fallbackplaylist"))
                        conf.fallbackplaylist = settings.optString("fallbackplaylist", "");

                    if (settings.has("platform"))
                        conf.platform = settings.optString("platform", "");

                    if (settings.has("business"))
                        conf.business = settings.optString("business", "");

                    if (settings.has("retry"))
                        conf.retry = settings.optInt("retry", 30000);

                    if (settings.has("multistat"))
                        conf.multiStat = settings.optBoolean("multistat", false);

                    conf.adInterval = settings.optInt("adInterval", 5000);

                    // Changing the app base URL here also changes the URL that the next config
                    // load builds in loadSettingConfig.
                    if (settings.has("apibase")) {
                        String apibaseUrl = settings.optString("apibase", "");
                        if (!TextUtils.isEmpty(apibaseUrl)) {
                            if (apibaseUrl.startsWith("http")) {
                                CoreUtilsBase.setAppBaseURL(apibaseUrl);
                            } else {
                                CoreUtilsBase.setAppBaseURL("https:" + apibaseUrl);
                            }
                        }
                    }

                    // When "packageName" is missing, the empty string fails the check, so
                    // packageBlocking becomes true.
                    conf.packageBlocking = !checkValidPackage(settings.optString("packageName", ""));

                    if (settings.has("interval"))
                        conf.interval = settings.optInt("interval", 10000);

                    if (settings.has("gifInterval"))
                        conf.gifInterval = settings.optInt("gifInterval", CoreUtilsBase.gifInterval);

                    // Empty strings are dropped. conf.tsu is replaced, and the time syncs updated,
                    // only when at least one non-empty entry remains, so an array that is empty or
                    // all blank keeps the previous list.
                    if (settings.has("tsu")) {
                        JSONArray array = settings.optJSONArray("tsu");
                        if (array != null && array.length()>0) {
                            int len = array.length();
                            ArrayList<String> tsus = new ArrayList<>();
                            for (int i = 0; i < len; i++) {
                                String tsuElement = array.optString(i, "");
                                if (tsuElement.length()!= 0) {
                                    tsus.add(tsuElement);
                                }
                            }
                            if (!tsus.isEmpty()) {
                                conf.tsu = tsus.toArray(new String[0]);
                                SA.get().updateTimeSyncs();
                            }
                        }
                    }

                    // The server's gaId applies only while the config has none, so a value that is
                    // already set is never overwritten here.
                    if (settings.has("gaId")) {
                        if (TextUtils.isEmpty(conf.getGaID())) {
                            conf.setGaID(settings.optString("gaId", conf.getGaID()), (byte) 1);
                        }
                    }

                    if (TextUtils.isEmpty(conf.channel))
                        conf.channel = settings.optString("channel", "");

                    if (TextUtils.isEmpty(conf.business))
                        conf.business = settings.optString("business", "");

                    if (settings.has("feedbackBaseUrl")) {
                        CoreUtilsBase.setFeedbackUrl(settings.optString("feedbackBaseUrl", ""));
                    }

                    // This is written to the player config rather than to conf. It is set to false
                    // whenever "reco" is absent.
                    ConfigLoader.get().getPlayerConfig().setRecommendationOn(settings.optBoolean("reco", false));

                    // Both counters keep their current values when their keys are absent.
                    conf.adPlayed = settings.optInt("adPlayed", conf.adPlayed);
                    conf.videoPlayed = settings.optInt("videoPlayed", conf.videoPlayed);

                    if (TextUtils.isEmpty(conf.meta))
                        conf.meta = settings.optString("meta", "");

                    // When absent, these keys reset to 6000 and 100 on each load rather than
                    // keeping earlier values.
                    conf.adTimeout = settings.optInt("adtimeout", 6000);
                    conf.maxAdRequests = settings.optInt("maxadreq", 100);
                    conf.setThumbPreviewUrl(settings.optString("imgBaseUrl", "https://img-cdn.example/"));

                    conf.deferredPreroll = settings.optInt("deferredPreroll", 0);
                    conf.deferredMidroll = settings.optInt("deferredMidroll", 0);
                    conf.simuLiveSyncTimeDiff = settings.optInt("simuLiveSyncTimeDiff", 8000);
                    updDefferedMode = settings.optInt("deferredMode", 0);
                    defferedTime = settings.optLong("deferredTimeMS", 0);
                    conf.midOverlayDisplayTime = settings.optInt("midOverlayDisplayTime", 10000);
                    conf.midOverlayInterval = settings.optInt("midOverlayInterval", 20000);
                    conf.isMute = settings.optBoolean("isMute", false);

                    try{
                        if (settings.has("hintervals")){
                            JSONArray array = settings.optJSONArray("hintervals");
                            if (array != null && array.length()>0) {
                                int len = array.length();
                                // The first four values are stored in order. A shorter array
                                // leaves the missing slots at 0, so [a, b] becomes [a, b, 0, 0],
                                // and any values past the fourth are ignored. An absent or empty
                                // array keeps the previous intervals.
                                int[] tsus = new int[4];
                                for (int i = 0; i < len; i++) {
                                    tsus[0] = array.optInt(0);
                                    tsus[1] = array.optInt(1);
                                    tsus[2] = array.optInt(2);
                                    tsus[3] = array.optInt(3);
                                }
                                conf.sethIntervArray(tsus);
                            }
                        }
                    }catch (Exception exception){
                        // Heartbeat intervals are optional.
                    }

                }


                // Each media key maps to an object whose "url" is stored, with "https:" added to
                // protocol-relative values and empty urls skipped. Entries are added or
                // overwritten here and none are removed.
                JSONObject media = config.optJSONObject("media");
                if (media != null) {
                    final Iterator keys= media.keys();
                    while (keys.hasNext()) {
                        final String key = (String) keys.next();
                        // A value that is not a JSON object throws ClassCastException. That is
                        // caught below, and the whole config is then reported as not parsable.
                        String value = ((JSONObject)media.get(key)).optString("url", "");
                        if(!value.isEmpty() && !value.startsWith("http")){
                            value = "https:" +  value;
                        }

                        if(!value.isEmpty()){
                            conf.mediaMap.put(key,value);
                        }
                    }
                }

                // Each ads key gets a fresh Ads that replaces any earlier one with the same key.
                JSONObject ads = config.optJSONObject("ads");
                if (ads != null) {
                    final Iterator keys = ads.keys();
                    while (keys.hasNext()) {
                        final String key = (String) keys.next();
                        JSONObject adObject = (JSONObject) ads.get(key);
                        Ads adsObj = new Ads(key);
                        int DefferedMode=0;
                        long DefferedTime=0;
                        // A non-zero global setting takes precedence. For example, a settings
                        // deferredMode of 2 with an entry value of 1 gives 2, while a setting of 0
                        // with an entry value of 1 gives 1. The deferred time follows the same
                        // rule.
                        if(updDefferedMode==0  && adObject.has("deferredMode")){
                            DefferedMode=adObject.optInt("deferredMode", 0);
                        }else
                            DefferedMode=updDefferedMode;

                        if(defferedTime==0  &&adObject.has("deferredTimeMS")){
                            DefferedTime=adObject.optLong("deferredTimeMS", 0);
                        }else
                            DefferedTime=defferedTime;

                        // The slot type codes passed on are 1 for pre, 2 for mid, 3 for post, 4
                        // for midOverlay and 5 for deferred. The flag is set whenever the key is
                        // present, even if its array is empty or not an array.
                        if (adObject.has("pre")) {
                            jsonArrayToStringArray(adsObj,1, adObject.optJSONArray("pre"),DefferedMode,DefferedTime);
                            isAdFromApiKey=true;
                        }
                        if (adObject.has("post")) {
                            jsonArrayToStringArray(adsObj,3, adObject.optJSONArray("post"),DefferedMode,DefferedTime);
                            isAdFromApiKey=true;
                        }
                        if (adObject.has("mid")) {
                            jsonArrayToStringArray(adsObj, 2,adObject.optJSONArray("mid"),DefferedMode,DefferedTime);
                            isAdFromApiKey=true;
                        }
                        if (adObject.has("midOverlay")) {
                            jsonArrayToStringArray(adsObj, 4, adObject.optJSONArray("midOverlay"),DefferedMode,DefferedTime);
                            isAdFromApiKey=true;
                        }
                        if (adObject.has("deferred")) {
                            jsonArrayToStringArray(adsObj, 5, adObject.optJSONArray("deferred"),DefferedMode,DefferedTime);
                            isAdFromApiKey=true;
                        }

                        conf.adsMap.put(key, adsObj);
                    }
                }

                conf.isAdFromApiKey = isAdFromApiKey;

                conf.lastUpdated = System.currentTimeMillis();

                // This instance duration stops before the file write, unlike the one startWork
                // computes after the callback.
                lConfLoadTime = System.currentTimeMillis() - lConfLoadStart;
                if (TextUtils.isEmpty(conf.apikey) && !TextUtils.isEmpty(apikey))
                    conf.apikey = apikey;

                // The file is named after the api key and written before the listener runs, so the
                // saved copy matches the config handed back.
                CoreUtilsBase.writeObjectToFile(context, apikey + ".ser", conf);
                if (listener != null)
                    listener.onConfigLoaded(conf, null);

            } catch (JSONException | ClassCastException e) {
                if (listener != null) {
                    listener.onConfigLoaded(null, new SAException("Config not parsable.", 208));
                }
            }
        }
    }

    // The array holds pairs of values; an entry is added for each pair whose first value is not empty.
    private void jsonArrayToStringArray(Ads result,int type, JSONArray adTypeArr,int deferredMode,long deferredTimeMS) {
        // A null array, such as a section key whose value is not an array, adds nothing.
        if (adTypeArr == null)
            return;
        int len = adTypeArr.length();
        // Entries are read two at a time, and a missing second value becomes an empty string. For
        // example, ["a", "b", "c"] adds ("a", "b") and ("c", ""), while a pair whose first value
        // is empty is skipped.
        for (int i = 0; i < len; i += 2) {
            if(!adTypeArr.optString(i, "").equals(""))
            result.add(
                    type,
                    new AdObject(
                            adTypeArr.optString(i, "") ,
                            adTypeArr.optString(i + 1, ""),
                            type,
                            deferredMode,
                            deferredTimeMS
                    ));
        }
    }

}
