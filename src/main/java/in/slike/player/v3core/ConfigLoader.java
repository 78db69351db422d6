/*
 * Loads and caches player configuration and per-media stream metadata for one process-wide
 * instance reached through get(). init stores the API key, reads a serialized Config from a file
 * on a background thread and schedules a periodic background sync. The getStream overloads first
 * look in an in-memory stream cache; on a miss they go through loadStreamData and loadStream,
 * which fetch media JSON over HTTP, parse it into a Stream, cache it and report through
 * IStreamListener. For encrypted media, getEncMediaData picks a token source, a passcode prompt or
 * an auth POST before fetchKeyIV fetches the key and IV. The mapStatus map and the loadedCount and
 * completedCount fields live on the shared instance, so every caller reads and writes the same
 * values.
 */
package in.slike.player.v3core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.dravenix.netkit.exception.HttpException;

import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PageConfig;
import in.slike.player.v3core.configs.PlayerConfig;
import in.slike.player.v3core.configs.ShortsConfig;
import in.slike.player.v3core.configs.UserConfig;
import in.slike.player.v3core.ui.PromptDialog;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.SharedPrefsUtils;
import in.slike.player.v3core.utils.StreamCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.dravenix.netkit.request.HttpRequest;

import com.dravenix.netkit.method.HttpMethod;

import com.dravenix.netkit.response.HttpResponse;
import com.dravenix.netkit.response.ResponseCallback;

import com.dravenix.netkit.network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final, with a private constructor, so get() is the only way to obtain an instance and all state
 * below is shared across the process.
 */
public final class ConfigLoader {
    /**
     * Volatile so that the double-checked locking in get() never hands out a reference to an
     * object whose constructor has not finished.
     */
    private static volatile ConfigLoader instance;
    private final String TAG = ConfigLoader.class.getName();
    private final String APIKEYNAME = "apikey";
    /**
     * Static switch set by init; when true, the loading paths record timing splits through
     * TimeLogger.
     */
    public static boolean showLogs = false;
    /**
     * Stored as text; the int overload of setUar converts with String.valueOf.
     */
    String uar;
    PolicyEnforceConfig policyEnforceConfig;
    private boolean isCastConnected;
    /**
     * Starts non-null; loadConfFile may replace it with the object read from file, and several
     * methods recreate a default Config if it is ever null.
     */
    private Config config = new Config();
    private PlayerConfig playerConfig = null;
    private PageConfig pageConfig = null;
    private UserConfig userConfig = null;
    private ShortsConfig shortsConfig = null;
    /**
     * In-memory stream cache keyed by media id; in this class only cacheStream writes to it and
     * getStream(String) reads it.
     */
    private StreamCache tempcache = null;
    private final boolean disableCache = false;
    /**
     * A key present here means a stream request for that media id is in flight; the value is
     * always 1. resetMediaStatus clears it on failure, and cacheStream clears it on success.
     */
    private HashMap<String, Integer> mapStatus = new HashMap<>();
    /**
     * Counts finished items of the batch started by getStream(MediaConfig[], ...); that method
     * resets it to 0 before the loop.
     */
    private int loadedCount;
    /**
     * Start timestamp. loadconfig sets it before the config file read, loadStream resets it before
     * every network request, and processStreamData passes it to Stream.parseStream.
     */
    private long lConfLoadStart;
    private String apikey = "";
    private boolean isNewAdPlayer;
    public long mediaConfReqTime = 0;
    public long startupTime = 0;
    public long videostartupTime = 0;

    /**
     * Last stream returned from the cache by getStream(String); it is checked first, so repeated
     * lookups of the same id skip the cache.
     */
    private Stream lastStream = null;
    /**
     * Format with five %s slots: base URL, two path segments, then the media key twice.
     */
    private final String STREAM_BASE_S1 = "%sapi/mediainfo/%s/%s/%s/%s.json";

    /**
     * The guard rejects a second construction, so only the first object created through get() ever
     * holds the shared state.
     */
    private ConfigLoader() {
        if (instance != null) {
            throw new RuntimeException("Use get() method to get the single instance of this class.");
        }
        policyEnforceConfig = new PolicyEnforceConfig();
        tempcache = new StreamCache(new LinkedHashMap<>(), 20);
    }

    /**
     * Wraps the public auth POST. On success the returned token is stored in conf together with
     * its existing provider id, and the key fetch follows. On failure the listener gets a null
     * stream and the auth error as it came back.
     */
    private void authUser(Stream stream, MediaConfig conf, IMediaStatus mediaStatus, IStreamListener iStreamListener) {

        authUser(stream, conf, (o, e) -> {

            if (e != null) {
                if (iStreamListener != null)
                    iStreamListener.onStreamLoaded((Stream) null, e);
            } else {
                conf.setToken((String) o, conf.getProviderid());
                fetchKeyIV(stream, mediaStatus, conf.getId(), conf.getToken(), conf.getProviderid(), iStreamListener);
            }

        });

    }

    /**
     * Preloads one media id of a checkMediaLoaded batch. The listener is called only once the
     * whole batch is done, always with a null list and a null error, whatever each item's outcome.
     * For example, with arrSize 3 and ids "", one already loading and one new: the empty id makes
     * the count 1, the loading one makes it 2, and the new one makes it 3 when its load ends,
     * which fires the callback.
     */
    private void checkOrLoad(IMediaStatus status, String mediaId, int index, int arrSize, int retryCount, IStreamListener listener) {
        if (listener == null)
            return;

        // An empty id cannot be loaded, so it counts as completed straight away.
        if (TextUtils.isEmpty(mediaId)) {
            completedCount++;
            if (completedCount >= arrSize) {
                listener.onStreamLoaded((ArrayList<Stream>) null, null);
            }
            return;
        }

        // Ids already in flight are counted as done instead of starting a second request for the
        // same media.
        if (!isMediaLoading(mediaId)) {
            loadStreamData(status, mediaId, new IStreamListener() {
                @Override
                public void onStreamLoaded(ArrayList<Stream> arrStr, SAException err) {
                    IStreamListener.super.onStreamLoaded(arrStr, err);
                }

                @Override
                public void onStreamLoaded(Stream str, SAException err) {
                    if (err != null || str == null) {
                        // retryCount goes 0, 1, 2, so each id gets at most three attempts before
                        // it is counted as completed anyway.
                        if (retryCount < 2) {
                            checkOrLoad(status, mediaId, index, arrSize, retryCount + 1, listener);
                        } else {
                            completedCount++;
                            if (completedCount >= arrSize) {
                                listener.onStreamLoaded((ArrayList<Stream>) null, null);
                            }
                        }
                    } else {
                        completedCount++;
                        if (completedCount >= arrSize) {
                            listener.onStreamLoaded((ArrayList<Stream>) null, null);
                        }
                    }
                }
            });
        } else {
            completedCount++;
            if (completedCount >= arrSize) {
                listener.onStreamLoaded((ArrayList<Stream>) null, null);
            }
        }

    }

    /**
     * Attaches the decryption key and IV to an encrypted stream, then caches it and reports it; a
     * stream that is not encrypted is returned as it is.
     */
    private void fetchKeyIV(Stream stream, IMediaStatus mediaStatus, String mediaId, String jwt, String providerId, IStreamListener streamListener) {
        // A stream that is not encrypted needs no key, so it is handed back at once without any
        // network call.
        if (stream != null && !((Stream) stream).enc) {
            if (streamListener != null)
                streamListener.onStreamLoaded((Stream) stream, (SAException) null);
        } else {
            StringBuilder keyUrl = new StringBuilder();
            String pid = providerId == null ? "" : providerId;

            keyUrl.append(((Stream) stream).aurl).append("key?id=").append(mediaId).append("&jwt=").append(jwt).append("&provid=").append(pid);
            // When auth does not come from the API, the URL is rebuilt as aurl plus "?id=" and the
            // id, with no jwt or provider.
            if (!stream.isAuthfromApi()) {
                keyUrl = new StringBuilder();
                keyUrl.append(((Stream) stream).aurl).append("?id=").append(mediaId);
            }

            HttpRequest keyReq = new HttpRequest(keyUrl.toString(), HttpMethod.GET);
            // Each request is registered with the network manager before it is enqueued; key and
            // stream GETs pass 1 here, while the auth POST passes 2.
            NetworkManager.Companion.getInstance().registerRequest(keyReq.getId(), 1);

            keyReq.enqueue(new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse resp) {
                    Log.d(TAG, "List is loaded...");
                    if (resp != null && !TextUtils.isEmpty(resp.getBody())) {
                        try {
                            // The key data sits in a nested "body" object, and the presence of
                            // "encBase" alone decides success.
                            JSONObject obj = (new JSONObject(resp.getBody())).optJSONObject("body");
                            if (obj != null && obj.has("encBase")) {
                                ((Stream) stream).keyiv = obj.optString("encBase") + "##" + obj.optString("iv") + "##" + obj.optString("streamid");
                                // Caching after the key is set means later cache hits already
                                // carry keyiv, which getEncMediaData checks to avoid fetching it
                                // again.
                                cacheStream((Stream) stream);
                                if (streamListener != null)
                                    streamListener.onStreamLoaded((Stream) stream, (SAException) null);
                            } else if (streamListener != null) {
                                // A response without key data is reported with code 209, the same
                                // code used for unparsable bodies.
                                streamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_drm_key_missing), 209));
                            }
                        } catch (Exception e) {
                            if (streamListener != null)
                                streamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_stream_not_parsable), 209));
                        }
                    } else if (streamListener != null) {
                        streamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_drm_key_missing), 209));
                    }

                }

                @Override
                public void onError(HttpException e) {
                    if (streamListener != null) {
                        // Transport failures of the key request are reported with code 405.
                        streamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_drm_key_missing), 405));
                    }
                }
            });
        }

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads from both constructing one.
     */
    public static ConfigLoader get() {
        if (ConfigLoader.instance == null) {
            synchronized (ConfigLoader.class) {
                if (ConfigLoader.instance == null)
                    ConfigLoader.instance = new ConfigLoader();
            }
        }

        return ConfigLoader.instance;
    }

    /**
     * Chooses how an encrypted stream gets its key. API-authenticated streams without keyiv go to
     * getKeyIV for access types 0, 2 and 3, or to the passcode auth for type 1 when encrypted; any
     * other case is delivered as it is.
     */
    private void getEncMediaData(Stream stream, MediaConfig conf, IMediaStatus mediaStatus, IStreamListener iStreamListener) {

        if (stream == null || stream.isAuthfromApi()) {

            if ((stream.getAccessType() == 2 || stream.getAccessType() == 3 || stream.getAccessType() == 0) && TextUtils.isEmpty(stream.keyiv)) {
                getKeyIV(stream, conf, mediaStatus, iStreamListener);
            } else if (stream.getAccessType() == 1 && stream.isEnc() && TextUtils.isEmpty(stream.keyiv)) {
                authUser(stream, conf, mediaStatus, iStreamListener);
            } else if (iStreamListener != null)
                iStreamListener.onStreamLoaded(stream, (SAException) null);

        } else {
            // Streams whose auth is not from the API go straight to fetchKeyIV, which itself
            // returns at once for streams that are not encrypted.
            fetchKeyIV(stream, mediaStatus, conf.getId(), conf.getToken(), conf.getProviderid(), iStreamListener);
        }

    }

    /**
     * Token sources are tried in order: a token and provider already in conf, then the one
     * mediaStatus supplies, then a passcode, then a prompt dialog. Without mediaStatus the request
     * fails with code 410.
     */
    private void getKeyIV(Stream stream, MediaConfig conf, IMediaStatus mediaStatus, IStreamListener iStreamListener) {

        if (!TextUtils.isEmpty(conf.getToken()) && !TextUtils.isEmpty(conf.getProviderid())) {
            fetchKeyIV(stream, mediaStatus, conf.getId(), conf.getToken(), conf.getProviderid(), iStreamListener);
        } else if (mediaStatus != null) {
            // The pair's first value is used as the jwt and its second as the provider id.
            Pair<String, String> tk = mediaStatus.getAuthToken(conf);
            if (tk == null) {

                if (TextUtils.isEmpty(conf.getPassCode())) {
                    // A dialog is shown only when the container pair's second value is a
                    // FragmentManager; otherwise the load fails with code 410.
                    Pair<?, ?> pairFrag = mediaStatus.onContainerRequired();
                    if (pairFrag != null && pairFrag.second instanceof FragmentManager) {
                        showPromptScreen((FragmentManager) pairFrag.second, mediaStatus, stream, conf, iStreamListener);
                    } else if (iStreamListener != null) {
                        iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_user_auth_failed), 410));
                    }

                } else {
                    authUser(stream, conf, mediaStatus, iStreamListener);
                }

            } else {
                fetchKeyIV(stream, mediaStatus, conf.getId(), tk.first, tk.second, iStreamListener);
            }

        } else if (iStreamListener != null) {
            iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_user_auth_failed), 410));
        }

    }

    /**
     * Seeds the player volume and mute state from the device and config. Any failure, such as a
     * missing context, is swallowed, so init never fails here.
     */
    private void initValues() {
        try {
            AudioManager audioManager = (AudioManager) CoreUtilsBase.getLastContextUsingReflection()
                    .getSystemService(Context.AUDIO_SERVICE);

            getPlayerConfig();
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // -1 marks a volume not yet set. It is then taken from the system music stream as a
            // percentage: current 9 of max 15 gives 9/15*100 = 60.
            if (playerConfig.getPlayerVolume() == -1)
                playerConfig.setPlayerVolume((int) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume * 100.0));
            // Mute is copied from the loaded config, so it reflects whatever config held at init
            // time.
            playerConfig.isMute = ConfigLoader.get().getConfig().isMute;
        } catch (Exception ignored) {

        }
    }

    /**
     * The listener is called synchronously with the current config before the background file read
     * finishes, so the caller gets defaults, and values from the file show up only in later reads
     * of config.
     */
    private void loadconfig(Context context, IConfigListener iConfigListener) {

        lConfLoadStart = System.currentTimeMillis();
        // The load start time is passed as a string key alongside the API key and the data-sending
        // flag.
        KMMCommunication.setUpKeys(CoreUtilsBase.getJourneyBaseURL(), String.valueOf(lConfLoadStart), getAPIkey(), ConfigResolver.get().canSendData());
        KMMCommunication.sendMediaStatus(300, DeviceDetails.getDeviceDetails());
        Thread readthread = new Thread(() -> {
            // Passing -1 keeps the lConfLoadStart just set above, so the reported load time covers
            // the file read.
            loadConfFile(context, -1);

            if (config == null) {
                config = new Config();
            }
            // The key is written back after the file read, because rescheduleConfigLoader reads
            // config.apikey for its work input.
            config.apikey = getAPIkey();
            rescheduleConfigLoader();
        });
        readthread.start();

        if (config == null) {
            config = new Config();
        }
        if (iConfigListener != null)
            iConfigListener.onConfigLoaded(config, null);
    }

    /**
     * Loads one item of a getStream(MediaConfig[]) batch into its slot and calls the listener with
     * the full list once loadedCount reaches arrSize.
     */
    private void loadData(IMediaStatus mediaStatus, String mediaId, ArrayList<Stream> arrStr, int index, int arrSize, int retryCount, IStreamListener listener) {
        // An empty id counts as loaded without filling its slot, so the delivered list keeps null
        // at that index.
        if (TextUtils.isEmpty(mediaId)) {
            loadedCount++;
            if (loadedCount == arrSize && listener != null)
                listener.onStreamLoaded(arrStr, null);
            return;
        }

        getStream(mediaId, mediaStatus, new IStreamListener() {
            @Override
            public void onStreamLoaded(ArrayList<Stream> arrStr, SAException err) {
                IStreamListener.super.onStreamLoaded(arrStr, err);
            }

            @Override
            public void onStreamLoaded(Stream str, SAException err) {
                if (err != null || str == null) {
                    if (retryCount < 2) {
                        loadData(mediaStatus, mediaId, arrStr, index, arrSize, retryCount + 1, listener);
                    } else {
                        // After the third failed attempt for one id, the listener receives a null
                        // list and code 405 for the whole batch.
                        listener.onStreamLoaded((ArrayList) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_media_meta_error), 405));
                    }
                } else {
                    // Writing by index keeps the output order equal to the input order, whatever
                    // order the responses arrive in.
                    arrStr.set(index, str);
                    loadedCount++;
                    if (loadedCount == arrSize) {
                        if (listener != null)
                            listener.onStreamLoaded(arrStr, null);
                    }
                }
            }
        });

    }

    /**
     * Copies the simulive fields from the response into a new SlikeSimuliveConfig; keys that are
     * missing become empty strings or 0 through the opt readers, and the stream is marked as
     * parsed.
     */
    private void parseSimuliveConfig(JSONObject streamJson, Stream stream) {
        if (streamJson != null) {
            SlikeSimuliveConfig simuliveConfig = new SlikeSimuliveConfig();
            simuliveConfig.setId(streamJson.optString("_id"));
            simuliveConfig.setKid(streamJson.optString("_kid"));
            simuliveConfig.setName(streamJson.optString("name"));
            simuliveConfig.setAt(streamJson.optString("at"));
            simuliveConfig.setImage(streamJson.optString("image"));
            simuliveConfig.setThumb(streamJson.optString("thumb"));
            simuliveConfig.setPoster(streamJson.optString("poster"));
            simuliveConfig.setCustomThumb(streamJson.optString("custom_thumb"));
            simuliveConfig.setCustomPlayer(streamJson.optString("custom_player"));
            simuliveConfig.setCustomPoster(streamJson.optString("custom_poster"));
            simuliveConfig.setIsPrime(streamJson.optInt("isPrime"));
            simuliveConfig.setStartTime(streamJson.optLong("startTime"));
            simuliveConfig.setDescription(streamJson.optString("description"));
            simuliveConfig.setEndTime(streamJson.optLong("endTime"));
            simuliveConfig.setDuration(streamJson.optLong("duration"));
            simuliveConfig.setVendor(streamJson.optString("vendor"));
            simuliveConfig.setVendorName(streamJson.optString("vendor_name"));
            simuliveConfig.setAg(streamJson.optString("AG"));
            simuliveConfig.setIsLive(streamJson.optInt("isLive"));
            simuliveConfig.setAudioOnly(streamJson.optInt("audioOnly"));
            simuliveConfig.setSimulive(streamJson.optInt("simulive"));
            simuliveConfig.setSlikeId(streamJson.optString("slike_id"));
            simuliveConfig.setServerTime(streamJson.optString("serverTime"));
            simuliveConfig.setCustomSocialImage(streamJson.optString("custom_social_image"));
            simuliveConfig.setTags(streamJson.optString("tags"));

            stream.setSimuliveConfig(simuliveConfig);
            stream.setSimuliveDataParsed(true);
        }
    }

    /**
     * Runs Stream.parseStream with the load start time and forwards its single-stream result to
     * the given listener when there is one.
     */
    private void processStreamData(Stream stream, IMediaStatus mediaStatus, JSONObject jsonBody, IStreamListener iStreamListener) {
        Stream.parseStream(stream, mediaStatus, jsonBody, this.lConfLoadStart, new IStreamListener() {
            @Override
            public void onStreamLoaded(ArrayList<Stream> arrStr, SAException err) {
                IStreamListener.super.onStreamLoaded(arrStr, err);
            }

            @Override
            public void onStreamLoaded(Stream str, SAException err) {
                if (iStreamListener != null) {
                    iStreamListener.onStreamLoaded(str, err);
                }
            }
        });
    }

    /**
     * Schedules CLWorker to resync config every 3 hours while a network is connected, passing the
     * API key under "apikey".
     */
    private void rescheduleConfigLoader() {

        Constraints constraints = (new Constraints.Builder()).setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data data = (new Data.Builder()).putString(APIKEYNAME, config.apikey).build();
        PeriodicWorkRequest request = (new PeriodicWorkRequest.Builder(CLWorker.class, 3L, TimeUnit.HOURS)).setConstraints(constraints).setInputData(data).addTag("SACONFSYNC").build();
        // REPLACE under the unique name "SACONFSYNC" means each config load replaces the previous
        // schedule instead of adding a second one.
        WorkManager.getInstance(CoreUtilsBase.getLastContextUsingReflection()).enqueueUniquePeriodicWork("SACONFSYNC", ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    private void resetMediaStatus(String mediaId) {
        mapStatus.remove(mediaId);
    }

    /**
     * A non-empty key is kept and saved to shared preferences; with an empty argument, the saved
     * key is used when the field is still empty.
     */
    private void setApiKey(String apikey) {
        if (!TextUtils.isEmpty(apikey)) {
            this.apikey = apikey;
            SharedPrefsUtils.setStringPreference(CoreUtilsBase.getLastContextUsingReflection(), APIKEYNAME, apikey);
        }

        if (TextUtils.isEmpty(this.apikey)) {
            Context ctx = CoreUtilsBase.getLastContextUsingReflection();
            String key = SharedPrefsUtils.getStringPreference(ctx, APIKEYNAME);
            if (!TextUtils.isEmpty(key))
                this.apikey = key;
        }
    }

    /**
     * Shows the passcode dialog after telling mediaStatus it is about to appear. A positive click
     * stores the returned token and fetches the key; a negative click fails the load with code
     * 410.
     */
    private void showPromptScreen(FragmentManager ft, IMediaStatus mediaStatus, Stream stream, MediaConfig conf, IStreamListener listener) {

        if (mediaStatus != null) {
            mediaStatus.onPromptScreenShow();
        }

        PromptDialog promptDialog = new PromptDialog();

        promptDialog.setData(conf.getId(), conf.getPassCode(), stream, new PromptDialog.PromptDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog, Object auth) {
                // The dialog hands back the token as an Object, which is cast to String and stored
                // with conf's existing provider id.
                conf.setToken((String) auth, conf.getProviderid());
                fetchKeyIV(stream, mediaStatus, conf.getId(), conf.getToken(), conf.getProviderid(), listener);
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                if (listener != null) {
                    listener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_user_auth_failed), 410));
                }
            }
        });
        promptDialog.show(ft, PromptDialog.class.getName());
    }

    /**
     * Only streams with at least one stream unit and a non-empty id are cached; anything else is
     * ignored without error.
     */
    public void cacheStream(Stream stream) {
        if (stream == null) {
            return;
        }
        if (stream.streams.isEmpty()) {
            return;
        }
        String mediaId = stream.getId();
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }
        // Clearing the in-flight mark here is what makes isMediaLoading turn false once a load has
        // succeeded.
        resetMediaStatus(mediaId);
        tempcache.put(mediaId, stream);
    }

    int completedCount = 0;

    /**
     * Preloads the streams for every config in the array and calls the listener once with a null
     * list. It returns early with an error for an empty array or no network, and with no error
     * when the first entry is local content.
     */
    public void checkMediaLoaded(MediaConfig[] arrConfMedia, IMediaStatus mediaStatus, IStreamListener iStreamListener) {

        if (arrConfMedia.length <= 0) {

            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((ArrayList<Stream>) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_media_meta_error), 405));

            return;

        }

        // Only the first entry decides the early return for local content; later local entries are
        // counted one by one in the loop below.
        if (((MediaConfig) arrConfMedia[0]).isLocalContent()) {

            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((ArrayList<Stream>) null, (SAException) null);

            return;
        }

        if (!CoreUtilsBase.isNetworkAvailable(null)) {

            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((ArrayList<Stream>) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_network_error), 409));

            return;
        }

        // The reset happens before the loop, and completedCount is a single field, so one batch
        // should finish before another starts.
        completedCount = 0;
        int arrSize = arrConfMedia.length;
        for (int i = 0; i < arrSize; i++) {
            if (arrConfMedia[i].isLocalContent()) {
                completedCount++;
                if (completedCount >= arrSize && iStreamListener != null)
                    iStreamListener.onStreamLoaded((ArrayList<Stream>) null, null);
                continue;
            }

            checkOrLoad(mediaStatus, arrConfMedia[i].getSlikeID(), i, arrSize, 0, iStreamListener);
        }
    }

    /**
     * The new stream is cached only if it passes cacheStream's checks; it is returned either way.
     */
    public Stream createStream(MediaConfig mediaConfig) {
        Stream stream = Stream.createStream(mediaConfig);
        cacheStream(stream);

        return stream;
    }

    /**
     * The key is read lazily from shared preferences when the field is empty, and the result can
     * still be empty if nothing was saved.
     */
    String getAPIkey() {
        if (TextUtils.isEmpty(apikey)) {
            Context ctx = CoreUtilsBase.getLastContextUsingReflection();
            apikey = SharedPrefsUtils.getStringPreference(ctx, "apikey");
        }
        return apikey;
    }

    /**
     * Recreates a default Config when the field is null, so callers always get a non-null object.
     */
    public Config getConfig() {
        if (config == null) {
            config = new Config();
            Thread readthread = new Thread(() -> {
                loadconfig(null, null);
            });
        }

        return config;
    }

    public long getConfigLoadTime() {
        return getConfig().lConfLoadTime;
    }

    /**
     * Reads the field directly rather than through getConfig, so it returns whatever the current
     * config's mediaMap holds for the id.
     */
    public String getMappedConfigMedia(String mediaId) {
        return (String) this.config.mediaMap.get(mediaId);
    }

    public long getMediaConfReqTime() {
        return mediaConfReqTime;
    }

    public PageConfig getPageConfig() {
        if (pageConfig == null) {
            pageConfig = new PageConfig();
        }
        return pageConfig;
    }

    public PlayerConfig getPlayerConfig() {
        if (playerConfig == null) {
            playerConfig = new PlayerConfig();
        }
        return playerConfig;
    }

    public PolicyEnforceConfig getPolicyEnforceConfig() {
        return policyEnforceConfig;
    }

    public ShortsConfig getShortsConfig() {
        if (shortsConfig == null)
            shortsConfig = new ShortsConfig();
        return this.shortsConfig;
    }

    public long getStartupTime() {
        return startupTime;
    }

    /**
     * Synchronized so that lastStream and the cache are read consistently across threads. The
     * lastStream check ignores case, while the cache lookup uses the id as given, so "AB12" after
     * "ab12" can hit lastStream but miss the cache.
     */
    synchronized public Stream getStream(String mediaId) {

        if (lastStream != null && lastStream.id.equalsIgnoreCase(mediaId)) {
            return lastStream;
        }

        Stream stream = null;
        Object objStream = tempcache.get(mediaId);

        if (objStream != null) {
            stream = (Stream) objStream;
            lastStream = stream;
        }

        return stream;
    }

    public String getUar() {
        return uar;
    }

    public UserConfig getUserConfig() {
        if (userConfig == null) {
            userConfig = new UserConfig();
        }
        return userConfig;
    }

    public long getVideostartupTime() {
        return videostartupTime;
    }

    /**
     * The order matters: version and GDPR flag first, then the API key, because the private init
     * returns with error 401 when the key is empty; initValues runs last.
     */
    public void init(String api, boolean disableGDPR, boolean showLoga, String version, IConfigListener listener) {
        CoreUtilsBase.setPlayerVersion(version);
        getPolicyEnforceConfig().setGDPREnabled(!disableGDPR);
        setApiKey(api);
        init(showLoga, listener);
        initValues();
    }

    public boolean isCastConnected() {
        return isCastConnected;
    }

    /**
     * True only between the point where loadStream marks an id and the moment it is cached or
     * reset.
     */
    public boolean isMediaLoading(String mediaId) {
        return mapStatus.containsKey(mediaId);
    }

    public boolean isNewAdPlayer() {
        return isNewAdPlayer;
    }

    /**
     * Replaces the in-memory config with the one saved in a file named after the API key, merges
     * the previous config into it and reports the load time. lTime -1 keeps the current start
     * time.
     */
    void loadConfFile(Context ctx, long lTime) {
        if (lTime != -1) {
            lConfLoadStart = lTime;
        }
        long expiryAge = 172800000;

        // One file per API key, so switching keys never reads another key's config.
        final String FNAME = getAPIkey() + ".ser";
        Serializable obj = CoreUtilsBase.readFromFile(ctx, FNAME, expiryAge);

        Config configLocal = config;
        // The file contents replace config only when it is a Config and an in-memory config
        // exists; otherwise config stays as it is.
        if (configLocal != null && obj != null && obj instanceof Config) {
            config = (Config) obj;
            if (TextUtils.isEmpty(config.apikey)) {
                config.apikey = getAPIkey();
            }
            // The file config is the result, and the previous in-memory config is merged into it.
            config.mergeConfig(configLocal);
            // Time from lConfLoadStart to now is stored and reported under "pfc" after media
            // status 400 is sent.
            config.lConfLoadTime = (System.currentTimeMillis() - lConfLoadStart);
            HashMap<String, String> mapProp = new HashMap<>();
            mapProp.put("pfc", String.valueOf(config.lConfLoadTime));
            KMMCommunication.sendMediaStatus(400);
            KMMCommunication.setHashmapData(mapProp);

        }
    }

    /**
     * Resolves the media URL from the config map or builds one from the id, marks the id in
     * flight, fetches the JSON and parses it into stream on the main thread. Simulive responses
     * restart the load with their own id, and a failed request is retried once on the secondary
     * setting.
     */
    public void loadStream(Stream stream, IMediaStatus mediaStatus, String mediaID, IStreamListener iStreamListener) {
        if (showLogs) TimeLogger.get().addSplit("loadStream start.");

        if (!CoreUtilsBase.isNetworkAvailable() && iStreamListener != null) {
            iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_network_error), 409));
            return;
        }

        String url = "";
        String mediaKey = "";

        // Lower-cased with the default locale; this key is used both for the map lookup and for
        // the built URL.
        mediaKey = mediaID.toLowerCase(Locale.getDefault());

        if (getConfig().mediaMap.containsKey(mediaKey)) {
            //loading urls from configs
            url = getConfig().mediaMap.get(mediaKey);
            //this is the loading url of the stream for the config key

            if (TextUtils.isEmpty(url)) {
                if (iStreamListener != null) {
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_something_went_wrong), 400));
                }
            } else if (!url.startsWith("http")) {
                url = "https:" + url;
            }
        } else {
            //loading url for the given mediaid which is not in config key
            if (get().getPlayerConfig().isShortsPlayer) {
                if (iStreamListener != null) {
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_invalid_media_id), 409));
                }
                return;
            } else {

                // At least six characters are needed for the two substrings below.
                if (mediaID.length() < 6) {
                    if (iStreamListener != null) {
                        iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_invalid_media_id), 409));

                    }
                    return;
                }

                url = getMappedConfigMedia(mediaKey);

                String ssid = CoreUtilsBase.getSSID(mediaID, false);
                String ss = ssid + "&" + DeviceDetails.getDeviceDetails();

                if (TextUtils.isEmpty(url)) {
                    // For mediaKey "abcdef12", subname is "cd" and subname2 is "ef".
                    String subname = mediaKey.substring(2, 4);
                    String subname2 = mediaKey.substring(4, 6);
                    url = String.format(CoreUtilsBase.getMediaStreamBaseUrl(),
                            CoreUtilsBase.getAppBaseURL(), subname, subname2, mediaKey, mediaKey);
                    // The ss query joins the SSID and the device details with "&".
                    url += "?ss=" + ss;
                }
            }
        }

        Log.d(TAG, "The stream URL will be " + url);
        // Marks the id in flight so checkOrLoad and isMediaLoading skip duplicate loads.
        if (!mapStatus.containsKey(mediaID)) {
            mapStatus.put(mediaID, 1);
        }

        // Reset here so the time passed to parseStream measures this request.
        lConfLoadStart = System.currentTimeMillis();

        if (showLogs) TimeLogger.get().addSplit("loadStream towards network.");

        // An empty URL clears the in-flight mark and stops; this branch makes no listener call of
        // its own.
        if (url == null || TextUtils.isEmpty(url)) {
            resetMediaStatus(mediaID);
            return;
        }

        HttpRequest request = new HttpRequest(url, HttpMethod.GET);
        NetworkManager.Companion.getInstance().registerRequest(request.getId(), 1);

        final String finalUrl = url;

        request.enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse resp) {
                if (resp != null && resp.getBody() != null) {

                    // Parsing and all listener calls are posted to the main looper, so success
                    // callbacks arrive on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (showLogs)
                            TimeLogger.get().addSplitAndDump("loadStream from network.");
                        try {

                            String s = resp.getBody();

                            JSONObject obj = new JSONObject(s);

                            Log.d(TAG, "onResponse: " + s);
                            // The error field is compared as the string "404".
                            if (obj.optString("error").equals("404")) {
                                resetMediaStatus(mediaID);
                                if (iStreamListener != null) {
                                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_stream_not_parsable), 209));
                                }
                                return;
                            }

                            // checking for simulive support
                            if (obj.optInt("simulive", 0) == 1 &&
                                    obj.has("slike_id") && obj.optString("slike_id").length() > 6 &&
                                    !(obj.optBoolean("simulivePlaylist", false))) {

                                parseSimuliveConfig(obj, stream);
                                stream.setSimulive(true);
                                stream.setPlayingSlikeId(stream.getSimuliveConfig().getSlikeId());
                                stream.setSimuliveId(stream.getSimuliveConfig().getId());
                                loadStream(stream, mediaStatus, stream.getSimuliveConfig().getSlikeId(), iStreamListener);
                                // Ads are skipped for both simulive variants.
                                ConfigLoader.get().getPolicyEnforceConfig().skipAds(true);
                                return;
                            }

                            // The playlist variant records the simulive data but keeps parsing the
                            // current response.
                            if (obj.optInt("simulive", 0) == 1 &&
                                    obj.has("slike_id") && obj.optString("slike_id").length() > 6 &&
                                    obj.optBoolean("simulivePlaylist", false)) {

                                parseSimuliveConfig(obj, stream);
                                stream.setSimulivePlaylist(true);
                                stream.setPlayingSlikeId(stream.getSimuliveConfig().getSlikeId());
                                stream.setSimuliveId(stream.getSimuliveConfig().getId());
                                ConfigLoader.get().getPolicyEnforceConfig().skipAds(true);
                            }
                            // A null listener is passed, so parseStream's callback result is
                            // dropped and the code carries on with the same stream object.
                            processStreamData(stream, mediaStatus, obj, null);

                            if (stream.isSimulive()) {
                                // In the nested load started above, isSimulive is already true, so
                                // after the slike_id response is parsed the stream's id becomes
                                // the simulive config id.
                                stream.id = stream.getSimuliveConfig().getId();
                            }
                            try {

                                String daId = obj.optString("daid", "");
                                if (!TextUtils.isEmpty(daId)) {
                                    stream.setDaiId(obj.optString("daid", ""));

                                    int key = -10;
                                    HashMap<Integer, StreamUnit> streamLst = stream.getStreams();
                                    String dashURL = "";
                                    if (streamLst != null && streamLst.size() > 0) {
                                        // the first stream's URL is used as the DAI source
                                        key = streamLst.keySet().iterator().next();
                                        StreamUnit unit = streamLst.get(key);
                                        dashURL = unit.getURL();
                                    }

                                    // The extra unit is stored under key 17, built from the first
                                    // entry in the HashMap's iteration order; with no entries it
                                    // gets an empty URL and key -10. Failures here are ignored, so
                                    // the stream is still delivered.
                                    stream.getStreams().put(17, StreamUnit.getStreamObjectDai(dashURL, key));

                                }
                            } catch (Exception ignored) {
                            }

                            // Caching before delivery also clears the in-flight mark.
                            cacheStream(stream);

                            if (iStreamListener != null) {
                                iStreamListener.onStreamLoaded(stream, (SAException) null);
                            }

                        } catch (Exception e) {
                            // Any parse failure clears the in-flight mark and reports code 209.
                            resetMediaStatus(mediaID);
                            if (iStreamListener != null) {
                                iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_stream_not_parsable), 209));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(HttpException e) {

                Log.d("sendDirResGet=", "error");
                if (showLogs) TimeLogger.get().addSplitAndDump("loadStream error network.");

                // The mark is cleared first so that the retry below can mark the id again.
                resetMediaStatus(mediaID);

                // The first failure switches the global secondary flag and retries once with
                // stream.id; once the flag is set, failures post code 405 with the URL in the log
                // text to the main thread.
                if (!CoreUtilsBase.isUseSecondary()) {

                    CoreUtilsBase.setUseSecondary(true);
                    if (stream != null) {
                        loadStream(stream, mediaStatus, stream.id, iStreamListener);
                    }

                } else {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (iStreamListener != null) {
                            String logstr = String.format(Locale.getDefault(), "Url, [%s]", finalUrl);
                            iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_media_meta_error), 405, logstr));
                        }
                    });
                }
            }
        });

    }

    /**
     * Returns a cached stream that has stream units at once; otherwise it builds a fresh Stream
     * for the id and loads it, which requires an API key.
     */
    public void loadStreamData(IMediaStatus mediaStatus, String mediaID, IStreamListener iStreamListener) {
        if (showLogs) TimeLogger.get().addSplit("loadStreamData start.");

        Stream stream;
        stream = getStream(mediaID);

        if (stream != null && !stream.streams.isEmpty()) {
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded(stream, (SAException) null);
            }
            return;
        }

        try {
            stream = new Stream();
            // Each load starts from a new Stream with an empty ts and the requested id, so a
            // cached object is never reused here.
            stream.ts = "";
            stream.id = mediaID;
            // Without an API key the load fails with code 401 and the in-flight mark is cleared.
            if (TextUtils.isEmpty(getAPIkey())) {
                resetMediaStatus(mediaID);
                if (iStreamListener != null) {
                    iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_api_key_missing), 401));
                }
                return;
            }
            loadStream(stream, mediaStatus, mediaID, iStreamListener);
        } catch (Exception e) {
            resetMediaStatus(mediaID);
            if (iStreamListener != null) {
                iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_something_went_wrong), 400));
            }

        }

    }

    /**
     * A null argument is ignored, so config is never set to null from here.
     */
    void setConfig(Config config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void setIsCastConnected(boolean state) {
        this.isCastConnected = state;
    }

    public void setMediaConfReqTime(long mediaConfReqTime) {
        this.mediaConfReqTime = mediaConfReqTime;
    }

    public void setNewAdPlayer(boolean state) {
        this.isNewAdPlayer = state;
    }

    public void setShortsConfig(ShortsConfig shortsConfig) {
        this.shortsConfig = shortsConfig;
    }

    public void setStartupTime(long startupTime) {
        this.startupTime = startupTime;
    }

    public void setUar(String uar) {
        this.uar = uar;
    }

    public void setVideostartupTime(long videostartupTime) {
        this.videostartupTime = videostartupTime;
    }

    /**
     * Takes the auth URL from the stream and the event id and passcode from conf, then sends the
     * auth POST.
     */
    public void authUser(Stream stream, MediaConfig conf, IGenericListener iGenericListener) {

        String aUrl = stream.getAurl();
        String eventid = conf.getId();
        String passcode = conf.getPassCode();
        authUser(aUrl, eventid, passcode, iGenericListener);

    }

    /**
     * POSTs fixed guest credentials with the event id and passcode to aUrl plus "auth", and
     * reports either the token string or an SAException through the listener.
     */
    public void authUser(String aUrl, String eventid, String passcode, IGenericListener iGenericListener) {
        String url = aUrl + "auth";
        JSONObject dataJSON = new JSONObject();
        get().getUserConfig();
        try {
            dataJSON.put("userid", "guest");
            dataJSON.put("evtid", eventid);
            dataJSON.put("name", "guest");
            dataJSON.put("passcode", passcode);

            HttpRequest request = new HttpRequest(url, HttpMethod.POST);
            request.setBody(dataJSON.toString());
            NetworkManager.Companion.getInstance().registerRequest(request.getId(), 2);

            request.enqueue(new ResponseCallback() {
                @Override
                public void onSuccess(HttpResponse resp) {
                    if (resp == null || TextUtils.isEmpty(resp.getBody())) {
                        if (iGenericListener != null)
                            iGenericListener.onLoaded((Object) null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong), 404));
                        return;
                    }

                    try {
                        JSONObject obj = new JSONObject(resp.getBody());
                        // A missing "code" defaults to 404, which is then reported as an error.
                        int code = obj.optInt("code", 404);

                        if (code != 200) {
                            if (iGenericListener != null) {
                                iGenericListener.onLoaded((Object) null, new SAException(obj.optString("msg", CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong)), code));
                            }
                        } else if (obj.has("token")) {
                            if (iGenericListener != null) {
                                iGenericListener.onLoaded(obj.optString("token", ""), (SAException) null);
                            }
                        } else if (iGenericListener != null) {
                            iGenericListener.onLoaded((Object) null, new SAException(obj.optString("msg", CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong)), code));
                        }
                    } catch (JSONException e) {
                        if (iGenericListener != null)
                            iGenericListener.onLoaded((Object) null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong), 404));
                    }

                }

                @Override
                public void onError(HttpException e) {
                    if (iGenericListener != null) {
                        iGenericListener.onLoaded((Object) null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_network_error1), 404));
                    }
                }
            });
        } catch (Exception e) {
            if (iGenericListener != null) {
                iGenericListener.onLoaded((Object) null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong), 404));
            }

        }
    }

    /**
     * Serves from the cache when possible; otherwise loads only while a network is available and
     * fails with code 409 without one.
     */
    public void getStream(String mediaID, IMediaStatus mediaStatus, IStreamListener listener) {
        if (showLogs) TimeLogger.get().reset("slv3timing", "ConfigLoader");

        Stream stream = getStream(mediaID);

        if (showLogs) TimeLogger.get().addSplit("Checking cache stream done.");

        if (stream != null) {
            if (listener != null)
                listener.onStreamLoaded(stream, (SAException) null);
            return;
        }

        if (CoreUtilsBase.isNetworkAvailable(null)) {

            loadStreamData(mediaStatus, mediaID, listener);

        } else if (listener != null) {
            listener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_network_error), 409));
        }
    }

    /**
     * Needs a non-empty API key, or the listener gets error 401 and nothing else starts; SA is
     * initialized before the config load.
     */
    private void init(boolean show_logs, IConfigListener iConfigListener) {
        showLogs = show_logs;

        if (getAPIkey().isEmpty()) {
            if (iConfigListener != null) {
                iConfigListener.onConfigLoaded((Config) null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_api_key_missing), 401));
            }
            return;

        }

        SA.get().init();
        Context ctx = CoreUtilsBase.getLastContextUsingReflection();
        loadconfig(ctx, iConfigListener);
    }

    /**
     * Looks up the cache by conf.getId(), while the array and single-listener overloads use
     * getSlikeID. Both a cache hit and a fresh load then go through getEncMediaData, so the key
     * handling runs either way.
     */
    public void getStream(MediaConfig conf, IMediaStatus mediaStatus, IStreamListener streamListener) {

        if (showLogs) TimeLogger.get().reset("slv3timing", "ConfigLoader");

        Stream stream = getStream(conf.getId());

        if (showLogs) TimeLogger.get().addSplit("Checking cache stream done.");

        if (stream != null) {
            getEncMediaData(stream, conf, mediaStatus, streamListener);
        } else if (CoreUtilsBase.isNetworkAvailable(null)) {
            loadStreamData(mediaStatus, conf.getId(), new IStreamListener() {
                public void onStreamLoaded(ArrayList<Stream> arrStr, SAException err) {
                    IStreamListener.super.onStreamLoaded(arrStr, err);
                }

                public void onStreamLoaded(Stream str, SAException err) {
                    if (str != null) {
                        getEncMediaData(str, conf, mediaStatus, streamListener);
                    } else if (streamListener != null) {
                        streamListener.onStreamLoaded((Stream) null, err);
                    }
                }
            });
        } else if (streamListener != null) {
            streamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_network_error), 409));
        }
    }

    /**
     * Rejects a null config (code 405), local or third-party content (code 304) and a missing
     * network (code 409), then loads by slike id with no IMediaStatus.
     */
    public void getStream(MediaConfig conf, IStreamListener iStreamListener) {

        if (conf == null) {
            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_listener_not_error), 405));
            return;
        }

        if (conf.isLocalContent() || conf.isThirdPartyID()) {
            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((Stream) null, new SAException("Local content", 304));
            return;
        }

        if (!CoreUtilsBase.isNetworkAvailable(null)) {
            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((Stream) null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_network_error), 409));
            return;
        }

        getStream(conf.getSlikeID(), (IMediaStatus) null, iStreamListener);

    }

    /**
     * Loads every config's stream into a list in input order and reports the list once all are
     * loaded, or reports a batch failure.
     */
    public void getStream(MediaConfig[] arrConfMedia, IMediaStatus mediaStatus, IStreamListener iStreamListener) {

        if (arrConfMedia.length <= 0) {

            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((ArrayList<Stream>) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_listener_not_error), 405));

            return;

        }

        if (!CoreUtilsBase.isNetworkAvailable(null)) {

            if (iStreamListener != null)
                iStreamListener.onStreamLoaded((ArrayList<Stream>) null, new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_network_error), 409));

            return;
        }

        loadedCount = 0;
        int arrSize = arrConfMedia.length;
        // Pre-filled with nulls so that set(index) in loadData has a slot to write to from the
        // start.
        ArrayList<Stream> arrStr = new ArrayList<>(Collections.<Stream>nCopies(arrSize, (Stream) null));
        for (int i = 0; i < arrSize; i++) {
            loadData(mediaStatus, arrConfMedia[i].getSlikeID(), arrStr, i, arrSize, 0, iStreamListener);
        }

    }

    /**
     * Stores the number as its decimal string, the same form the String overload keeps.
     */
    public void setUar(int uar) {
        this.uar = String.valueOf(uar);
    }
}
