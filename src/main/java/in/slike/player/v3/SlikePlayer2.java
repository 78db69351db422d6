/*
 * Acts as a single shared facade that forwards most SLPlayer calls to whichever concrete player is
 * active, and creates that player on demand. The single-config playMedia resets shared
 * ConfigLoader fields, remembers its arguments for retry and checks connectivity. It then either
 * picks a player at once (local content or third-party IDs) or first loads a Stream through
 * ConfigLoader, whose callback runs decidePlayer. decidePlayer chooses or reuses a player by
 * stream type, starts an optional recommendation fetch, and hands the media over through
 * attachMedia after an authorization check. mediaConfig marks the latest request so late stream
 * and recommendation responses are dropped, and stop clears currentPlayer and blocks pending
 * stream callbacks until the next playMedia.
 */
package in.slike.player.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dravenix.netkit.exception.HttpException;

import in.slike.player.v3.network.ExoPlayerFactory;
import in.slike.player.v3.player.DaiPlayerFragment;
import in.slike.player.v3.player.ExoPlayerView;
import in.slike.player.v3.tp.GifyPlayerFragment;
import in.slike.player.v3.tp.MemePlayerFragment;
import in.slike.player.v3.tp.SlikeDMView;
import in.slike.player.v3.tp.SlikeFBView;
import in.slike.player.v3.tp.YTPlayerView;
import in.slike.player.v3.tracksetting.AudioTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.PlaybackQualityAdapter;
import in.slike.player.v3.tracksetting.PlaybackSpeedAdapter;
import in.slike.player.v3.tracksetting.TextTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.UpdateSettingsListener;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.DeviceDetails;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.IStreamListener;
import in.slike.player.v3core.KMMCommunication;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamListenerBridge;
import in.slike.player.v3core.commoncore.ERROR;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.model.RecommendVidData;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.dravenix.netkit.request.HttpRequest;
import com.dravenix.netkit.method.HttpMethod;
import com.dravenix.netkit.response.HttpResponse;
import com.dravenix.netkit.response.ResponseCallback;
import com.dravenix.netkit.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The private constructor throws once an instance exists, so get() is the only way to obtain the
 * player.
 */
final public class SlikePlayer2 implements SLPlayer, SLPlayerBase {

    private final String TAG = "PlayerWrapper";

    /**
     * Created lazily by get() and never reset in this class.
     */
    private static SlikePlayer2 inst;


    /**
     * Null until decidePlayer creates a player, and set back to null by stop. Public methods check
     * it and return a fallback (0, false, null, "AUTO", "1.0" or -10) when it is null.
     */
    private SLPlayer currentPlayer = null;

    /**
     * Assigned in decidePlayer just before attachMedia reads it, so attachMedia must only run
     * after decidePlayer.
     */
    private ConfigResolver configResolver;

    /**
     * Only its read lock is taken, around the mediaConfig comparison in the stream callback.
     */
    private ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    /**
     * Format template with two %s placeholders: the first gets the config's slike ID, the second
     * the user msid. The system property "slike.recommendations.url" replaces it when set.
     */
    private String recomBaseUrl = "https://recommendations.example/similar/result.json?sid=%s&msid=%s";
    /**
     * Null until the first recommendation response. Each successful response replaces it with a
     * new list, which is empty when the response array is empty, and playMedia empties it in
     * place.
     */
    private ArrayList<RecommendVidData> recommendVidList;

    /**
     * Latest config passed to the single-config playMedia. Late stream and recommendation
     * responses compare against it to detect that a newer request has replaced theirs.
     */
    private MediaConfig mediaConfig = null;
    /**
     * restObj, restPos and restStatus, together with restConf, hold the arguments of the last
     * playMedia so retry can replay it. attachMedia clears all four once the media reaches a
     * player.
     */
    private RenderingObjects restObj = null;
    private Pair<Integer, Long> restPos = null;
    private IMediaStatus restStatus = null;
    /**
     * Set just before the stream request, so the stream callback can report how long loading took.
     */
    private long loadStartTime = 0;

    /**
     * True after stop and false again once playMedia starts, so a stream that loads after stop
     * does not create a player.
     */
    private boolean shouldIgnoreLoadingConfig;
    private MediaConfig restConf;


    private SlikePlayer2() {
        if (inst != null) {
            throw new RuntimeException("Use get() method to get the single instance of this class.");
        }
    }

    /**
     * The method is already synchronized, so the inner block runs under the same lock, and every
     * caller gets the one instance.
     */
    public static synchronized SlikePlayer2 get() {
        if (inst == null) {
            synchronized (SlikePlayer2.class) {
                if (inst == null) {
                    inst = new SlikePlayer2();
                }
            }
        }
        return inst;
    }

    /**
     * currentPlayer must be non-null here; decidePlayer only calls this after checking it. Status
     * 20 is reported to the listener before authorization, carrying the config id, the resolved
     * stream type and the player type.
     */
    private void attachMedia(MediaConfig config, int streamType, RenderingObjects renderingObjects, Pair<Integer, Long> position, IMediaStatus mediaStatus) {

        if (mediaStatus != null) {
            Status status = new Status();
            status.currentState = 20;
            status.id = config.getId();
            status.sourceType = streamType;
            status.playerType = currentPlayer.getPlayerType();
            mediaStatus.onStatus(20, status);
        }

        // A non-zero result from canPlay blocks playback. The rest fields are then kept, so retry
        // replays the whole playMedia instead of asking the player.
        int rCode = configResolver.canPlay(config, true, mediaStatus);
        if (rCode != 0) {
            // Both error reports depend on mediaStatus being non-null: code 500 goes to the
            // listener and 501 goes to onError. With no listener the refusal is silent.
            if (mediaStatus != null) {
                mediaStatus.onError(new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.authorization_issue), 500));
                onError(new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.authorization_issue), 501), ERROR.OTHER);
            }
            return;
        }

        // The rest fields are cleared only after the player accepted the media, so from here on
        // retry goes to currentPlayer.retry.
        currentPlayer.playMedia(config, renderingObjects, position, mediaStatus);
        restConf = null;

        restObj = null;
        restPos = null;
        restStatus = null;
    }

    /**
     * Captures mediaConfig at request time, so the response can tell whether it still belongs to
     * the current media.
     */
    private void connectToNetwork(String url, IMediaStatus status) {
        final MediaConfig reqConf = mediaConfig;
        HttpRequest request = new HttpRequest(url, HttpMethod.GET);
        // The request is built and configured on the shared NetworkManager before being queued.
        NetworkManager.Companion.getInstance().configure(request.build(), 1);
        request.enqueue(new ResponseCallback() {
            @Override
            public void onError(HttpException throwable) {
                // Network failures are only logged, so rsp keeps the -1 that resetConfigData set
                // and recommendVidList stays as it was.
                Log.d("PlayerWrapper", "onError: " + throwable.getMessage());
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Reference comparison: any playMedia call after this request, even one for an
                // equal config, makes the response be ignored.
                if (reqConf != mediaConfig)
                    return;
                try {
                    String jsonString = response.getBody();
                    // The body must be a JSON array of objects. A parse failure, or an element
                    // that is not an object, jumps to the catch block.
                    JSONArray jsonArray = new JSONArray(jsonString);
                    ArrayList<RecommendVidData> arrayList = new ArrayList<>();
                    // rsp becomes 1 when at least one recommendation arrived and 0 when the array
                    // is empty or parsing failed.
                    if (jsonArray.length() > 0) {
                        ConfigLoader.get().getPlayerConfig().setRsp(1);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            RecommendVidData data = new RecommendVidData();
                            data.setK(obj.optString("k"));
                            data.setTitle(obj.optString("title"));
                            data.setUrl(obj.optString("url"));
                            data.setImage(obj.optString("thumb"));
                            data.setDuration(obj.optString("duration"));
                            data.setRalgo(obj.optString("ralgo"));
                            // rm and rtype default to "-1" when missing, so onRecommendClick's
                            // integer parsing yields the unset value -1. recency and msid default
                            // to 0 through optInt.
                            data.setRm(obj.optString("rm", "-1"));
                            data.setRmn(obj.optString("rmn"));
                            data.setRtype(obj.optString("rtype", "-1"));
                            data.setScore(obj.optString("score"));
                            data.setRecency(obj.optInt("recency"));
                            data.setMsid(obj.optInt("msid"));
                            arrayList.add(data);
                        }
                        // The list is stored before the player is updated. If stop ran meanwhile
                        // and currentPlayer is null, it is only stored.
                        recommendVidList = arrayList;
                        if (currentPlayer != null) {
                            currentPlayer.setRecommendData(arrayList);
                        }
                    } else {
                        // An empty array still replaces the list with an empty one but does not
                        // update the player.
                        ConfigLoader.get().getPlayerConfig().setRsp(0);
                        recommendVidList = arrayList;
                    }
                } catch (Exception e) {
                    // Reports the parse failure as code 404 in the HTTP category through this same
                    // instance's onError.
                    SlikePlayer2.get().onError(new SAException("No record found", 404), ERROR.HTTP);
                    ConfigLoader.get().getPlayerConfig().setRsp(0);
                }

            }
        });
    }

    /**
     * When a stream is given, its video type for this config overrides the config's own stream
     * type. A player of the required class is reused; otherwise a new one is built. Branches that
     * need a container leave currentPlayer unchanged when renderingObjects.container is null.
     */
    private void decidePlayer(MediaConfig config, Stream stream, RenderingObjects renderingObjects, Pair<Integer, Long> position, IMediaStatus mediaStatus) {

        configResolver = ConfigResolver.get();

        int streamType = config.getStreamType();
        if (stream != null)
            streamType = stream.getVideoType(config);

        // The stream callback sets type 17 when the stream carries a non-empty dai id, which
        // routes it here.
        if (streamType == 17) {
            if (!(currentPlayer instanceof DaiPlayerFragment)) {
                currentPlayer = new DaiPlayerFragment(CoreUtilsBase.getLastContextUsingReflection(), renderingObjects.container, renderingObjects.fragmentManager);
            }
        } else if (streamType == 2 ||
                streamType == 15 ||
                streamType == 16 ||
                streamType == 1 ||
                streamType == 5 ||
                streamType == 3 ||
                streamType == 21) {
            // Seven stream types share the Exo player. isTP is set to false only when a new
            // instance is created, and reuse leaves the flag as it is.
            if (!(currentPlayer instanceof ExoPlayerView) && renderingObjects.container != null) {
                currentPlayer = ExoPlayerFactory.newExoInstance(CoreUtilsBase.getLastContextUsingReflection(), renderingObjects.parent, renderingObjects.container, renderingObjects.fragmentManager, mediaStatus);
                config.setisTP(false);
            }
        } else if (streamType == 18) {
            if (!(currentPlayer instanceof GifyPlayerFragment)) {
                currentPlayer = ExoPlayerFactory.newGifyInstance(CoreUtilsBase.getLastContextUsingReflection(), renderingObjects.container);
            }
        } else if (streamType == 14) {
            if (!(currentPlayer instanceof MemePlayerFragment)) {
                currentPlayer = ExoPlayerFactory.newMemeInstance(CoreUtilsBase.getLastContextUsingReflection(), renderingObjects.container);
            }
        } else if (streamType == 20 && renderingObjects.container != null) {
            if (!(currentPlayer instanceof YTPlayerView)) {
                // For type 20 a null container skips the whole branch, so no YouTube player is
                // created or reused through it.
                currentPlayer = ExoPlayerFactory.newYTInstance(CoreUtilsBase.getLastContextUsingReflection(), renderingObjects.container, null);
                config.setisTP(true);
            }
        } else if (streamType == 11 || streamType == 9) {
            // no player is created for these source types
        } else if (streamType == 6) {
            // For types 6 and 10 the config is marked third-party only when a new view is actually
            // created.
            if (!(currentPlayer instanceof SlikeDMView)) {
                if (renderingObjects.container != null) {
                    currentPlayer = ExoPlayerFactory.newDMInstance(CoreUtilsBase.getLastContextUsingReflection(), renderingObjects.container);
                    config.setisTP(true);
                }
            }
        } else if (streamType == 10) {
            if (!(currentPlayer instanceof SlikeFBView)) {
                if (renderingObjects.container != null) {
                    currentPlayer = ExoPlayerFactory.newFBInstance(CoreUtilsBase.getLastContextUsingReflection(), renderingObjects.container);
                    config.setisTP(true);
                }
            }

        }

        // The recommendation fetch is started before media is attached. Its response arrives later
        // and is applied only while the same media config is still current.
        if (currentPlayer != null) {
            // Skipped when recommendations are off, so rsp stays -1 from resetConfigData.
            if (ConfigLoader.get().getPlayerConfig().isRecommendationOn()) {
                // For example, slike ID "abc" and msid "123" fill the two placeholders in that
                // order; after stop the msid is empty.
                connectToNetwork(String.format(System.getProperty("slike.recommendations.url", recomBaseUrl), config.getSlikeID(), ConfigLoader.get().getUserConfig().getMsid()), mediaStatus);
            }

            // Runs right after the fetch is queued. The fetch's result reaches the player later
            // through setRecommendData.
            attachMedia(config, streamType, renderingObjects, position, mediaStatus);

            // Ad eligibility is requested only for configs not marked third-party; the argument is
            // passed as written.
            if (!config.isTp) {
                config.getAdEligible("11111");
            }
        } else {
            // Reached when no player fits the type or a required container is missing and no
            // earlier player exists. The same 500 code goes to the listener and to onError, and
            // nothing is reported when mediaStatus is null.
            if (mediaStatus != null) {
                mediaStatus.onError(new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.exo_unknown_error), 500));
                onError(new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.exo_unknown_error), 500), ERROR.MEDIA);
            }
        }
    }

    /**
     * Puts the per-playback ConfigLoader fields back to their unset values: -1 for numbers, empty
     * strings and false. The recommendation response later sets rsp to 0 or 1.
     */
    private void resetConfigData() {
        ConfigLoader.get().setUar("");
        ConfigLoader.get().setStartupTime(0);
        ConfigLoader.get().setVideostartupTime(0);

        ConfigLoader.get().getPlayerConfig().setPlayer_height(0);
        ConfigLoader.get().getPlayerConfig().setPlayer_width(0);
        ConfigLoader.get().getPlayerConfig().setRsrc(-1);
        ConfigLoader.get().getPlayerConfig().setRe(-1);
        ConfigLoader.get().getPlayerConfig().setRp(-1);
        ConfigLoader.get().getPlayerConfig().setRsp(-1);
        ConfigLoader.get().getPlayerConfig().setR(-1);
        ConfigLoader.get().getPlayerConfig().setRec(-1);
        ConfigLoader.get().getPlayerConfig().setRalgo("");
        ConfigLoader.get().getPlayerConfig().setRtype(-1);
        ConfigLoader.get().getPlayerConfig().setRm(-1);
        ConfigLoader.get().getPlayerConfig().setRmn("");
        ConfigLoader.get().getPlayerConfig().setRecommendedClicked(false);
    }

    /**
     * Clears only the two startup timers, which are a subset of what resetConfigData resets.
     */
    private void resetConfigValues() {
        ConfigLoader.get().setStartupTime(0);
        ConfigLoader.get().setVideostartupTime(0);
    }


    @Override
    public boolean addListener(IMediaStatus status) {
        // Returns false when there is no player to register the listener with.
        if (currentPlayer != null)
            return currentPlayer.addListener(status);
        else
            return false;
    }


    /**
     * Queueing works only on the Exo player, and a null or empty array is ignored.
     */
    public void addtoQueue(MediaConfig[] configs) {
        if (currentPlayer != null && currentPlayer instanceof ExoPlayerView) {
            if (configs != null && configs.length > 0)
                ((ExoPlayerView) currentPlayer).addtoQueue(configs);
        }
    }

    @Override
    public void close() {
        if (ConfigLoader.showLogs) Log.d(TAG, "Close clicked ");
        if (currentPlayer != null)
            currentPlayer.close();
    }

    @Override
    public void fastForward() {
        if (currentPlayer != null)
            currentPlayer.fastForward();
    }

    @Override
    public AudioTrackSelectionAdapter getAudioTrackSelectionAdapter(UpdateSettingsListener listener) {
        // The track, quality and speed adapters exist only for the Exo player; other players get
        // null.
        if (currentPlayer instanceof ExoPlayerView)
            return currentPlayer.getAudioTrackSelectionAdapter(listener);
        return null;
    }

    @Override
    public String[] getAvailableBitrates() {
        if (currentPlayer != null)
            return currentPlayer.getAvailableBitrates();
        else
            return new String[0];
    }

    @Override
    public long getBufferedPosition() {
        if (currentPlayer != null)
            return currentPlayer.getBufferedPosition();
        else
            return 0;
    }

    @Override
    public MediaConfig getCurrent() {
        if (currentPlayer != null)
            return currentPlayer.getCurrent();
        return null;
    }

    @Override
    public String getCurrentBitrate() {
        // The player's bitrate label is upper-cased; "AUTO" is returned when there is no player.
        if (currentPlayer != null)
            return currentPlayer.getCurrentBitrate().toUpperCase();
        else
            return "AUTO";
    }

    @Override
    public long getDuration() {
        if (currentPlayer != null)
            return currentPlayer.getDuration();
        else
            return 0;
    }

    @Override
    public Status getLastStatus() {
        if (currentPlayer != null)
            return currentPlayer.getLastStatus();
        else return null;
    }

    public MediaConfig getMediaConfig() {
        return mediaConfig;
    }

    @Override
    public PlaybackQualityAdapter getPlaybackQualityAdapter(UpdateSettingsListener listener) {
        if (currentPlayer instanceof ExoPlayerView)
            return currentPlayer.getPlaybackQualityAdapter(listener);
        return null;
    }

    @Override
    public PlaybackSpeedAdapter getPlaybackSpeedAdapter(UpdateSettingsListener listener) {
        if (currentPlayer instanceof ExoPlayerView)
            return currentPlayer.getPlaybackSpeedAdapter(listener);
        return null;
    }

    @Override
    public Object getPlayer() {
        return currentPlayer;
    }

    /**
     * -10 is the value for "no player", and getState uses it too.
     */
    @Override
    public int getPlayerType() {
        if (currentPlayer != null)
            return currentPlayer.getPlayerType();
        return -10;

    }

    @Override
    public long getPosition() {
        if (currentPlayer != null)
            return currentPlayer.getPosition();
        else
            return 0;
    }


    public ArrayList<RecommendVidData> getRecommendVidList() {
        return recommendVidList;
    }

    @Override
    public String getSpeed() {
        if (currentPlayer != null)
            return currentPlayer.getSpeed();
        else
            return "1.0";
    }

    @Override
    public int getState() {
        if (currentPlayer != null)
            return currentPlayer.getState();

        return -10;
    }

    @Override
    public TextTrackSelectionAdapter getTextTrackAdapter(UpdateSettingsListener listener) {
        if (currentPlayer instanceof ExoPlayerView)
            return currentPlayer.getTextTrackAdapter(listener);

        return null;
    }

    @Override
    public int getVolume() {
        if (currentPlayer != null)
            return currentPlayer.getVolume();
        else
            return 0;
    }

    @Override
    public boolean hasNext() {
        if (currentPlayer != null)
            return currentPlayer.hasNext();
        else
            return false;
    }

    @Override
    public boolean hasPrevious() {
        if (currentPlayer != null)
            return currentPlayer.hasPrevious();
        else
            return false;
    }

    /**
     * With no player, falls back to the flag that mute stores in the player config.
     */
    @Override
    public boolean isMuted() {
        if (currentPlayer != null)
            return currentPlayer.isMuted();
        else
            return ConfigLoader.get().getPlayerConfig().isMute;
    }

    @Override
    public void mute(boolean b) {

        // The flag is written before the player check, so a mute set while no player exists is
        // kept and isMuted reports it.
        ConfigLoader.get().getPlayerConfig().isMute = b;

        if (currentPlayer != null)
            currentPlayer.mute(b);
    }

    @Override
    public void next() {
        if (currentPlayer != null)
            currentPlayer.next();
    }

    @Override
    public void onMediaCompleted(IGenericListener iGenericListener) {
        // Completion handling is done by PlaybackDispatcher, which receives this instance.
        PlaybackDispatcher.dispatchMediaCompleted(this, iGenericListener);
    }

    /**
     * Click metadata is recorded only when a player exists, and only after the player has been
     * told about the click.
     */
    @Override
    public void onRecommendClick(RecommendVidData data) {
        if (currentPlayer != null) {
            currentPlayer.onRecommendClick(data);
            ConfigLoader.get().getPlayerConfig().setRecommendedClicked(true);
            ConfigLoader.get().getPlayerConfig().setRmn(data.getRmn());
            // rm and rtype hold integer text; a record without them gives -1, the unset value.
            ConfigLoader.get().getPlayerConfig().setRm(Integer.parseInt(data.getRm()));
            ConfigLoader.get().getPlayerConfig().setRtype(Integer.parseInt(data.getRtype()));
            ConfigLoader.get().getPlayerConfig().setRalgo(data.getRalgo());
            // Recency comes from the integer parsed from the response, or 0 when it was missing.
            ConfigLoader.get().getPlayerConfig().setRec(data.getRecency());
        }
    }

    @Override
    public void pause() {
        if (currentPlayer != null)
            currentPlayer.pause();
    }

    @Override
    public void play() {
        if (currentPlayer != null)
            currentPlayer.play();
    }

    @Override
    public void playMedia(MediaConfig[] mediaConfigs, RenderingObjects renderingObjects, Pair position, IMediaStatus mediaStatus) {
        // The array form goes through PlaybackDispatcher; the single-config overload below does
        // the actual setup.
        PlaybackDispatcher.dispatchPlayMedia(this, mediaConfigs, renderingObjects, position, mediaStatus);
    }

    @Override
    public void playSimulive(MediaConfig mediaConfig) {
        if (currentPlayer != null)
            currentPlayer.playSimulive(mediaConfig);
    }

    @Override
    public void previous() {
        if (currentPlayer != null)
            currentPlayer.previous();
    }

    @Override
    public void removeListener(IMediaStatus status) {
        if (currentPlayer != null)
            currentPlayer.removeListener(status);
    }

    @Override
    public void restart() {
        if (currentPlayer != null)
            currentPlayer.restart();
    }

    @Override
    public void retry() {
        // The rest fields are still set when the last playMedia never reached a successful
        // attachMedia: no network, a stream error, refused authorization, no suitable player, or a
        // stream still loading. In those cases the whole request is replayed; otherwise the active
        // player retries.
        if(restConf!=null)
            playMedia(restConf, restObj, restPos, restStatus);
        else
        if (currentPlayer != null)
            currentPlayer.retry();
    }

    @Override
    public void rewind() {
        if (currentPlayer != null)
            currentPlayer.rewind();
    }

    @Override
    public void seekTo(long pos) {
        if (currentPlayer != null)
            currentPlayer.seekTo(pos);
    }

    @Override
    public void seekToEdge() {
        if (currentPlayer != null)
            currentPlayer.seekToEdge();
    }

    @Override
    public boolean setBitrate(String bitrate) {
        if (currentPlayer != null)
            return currentPlayer.setBitrate(bitrate);
        else
            return false;
    }

    @Override
    public void setRecommendData(ArrayList<RecommendVidData> arrayList) {
        if (currentPlayer != null)
            currentPlayer.setRecommendData(arrayList);
    }

    @Override
    public void setRenderingObject(RenderingObjects renderingObjects) {
        // Binding new rendering objects is handled by RenderingBinder with this instance.
        RenderingBinder.bind(this, renderingObjects);
    }

    @Override
    public boolean setSpeed(String s) {
        if (currentPlayer != null)
            return currentPlayer.setSpeed(s);
        else
            return false;
    }

    @Override
    public void setVolume(int volume) {
        if (currentPlayer != null)
            currentPlayer.setVolume(volume);
    }

    @Override
    public void share() {
        if (ConfigLoader.showLogs) Log.d(TAG, "Share clicked ");
        if (currentPlayer != null)
            currentPlayer.share();
    }

    @Override
    public void showFullscreen() {
        if (ConfigLoader.showLogs) Log.d(TAG, "Fullscreen clicked ");
        if (currentPlayer != null)
            currentPlayer.showFullscreen();
    }

    /**
     * Clears the user msid and sets the ignore flag so a stream still loading is dropped. It then
     * stops the player and forgets it, so the next playMedia builds a new player.
     */
    @Override
    public void stop() {
        ConfigLoader.get().getUserConfig().setMsid("");
        shouldIgnoreLoadingConfig = true;
        if (currentPlayer != null)
            currentPlayer.stop();

        currentPlayer = null;
    }

    @Override
    public boolean switchToLive() {
        if (currentPlayer != null)
            return currentPlayer.switchToLive();
        else
            return false;
    }

    @Override
    public boolean switchToSecondary() {
        if (currentPlayer != null)
            return currentPlayer.switchToSecondary();
        else
            return false;
    }


    @Override
    public void updateChapterPlayback(String chapter) {
        if (currentPlayer != null)
            currentPlayer.updateChapterPlayback(chapter);
    }

    /**
     * Order matters here. Shared config is reset and the rest fields are stored before the network
     * check, so retry can replay a request that failed for lack of network.
     */
    @Override
    public void playMedia(MediaConfig config, RenderingObjects renderingObjects, Pair<Integer, Long> position, IMediaStatus mediaStatus) {

        resetConfigData();

        // Emptied in place rather than replaced, so the field keeps the same list object.
        if (recommendVidList != null)
            recommendVidList.clear();

        mediaConfig = config;
        // Undoes stop's block so this request's stream callback can proceed.
        shouldIgnoreLoadingConfig = false;
        ConfigLoader.get().setUar("");
        restConf = config;
        restObj = renderingObjects;
        restPos = position;
        restStatus = mediaStatus;
        Context context = CoreUtilsBase.getLastContextUsingReflection();
        boolean networkStatus = CoreUtilsBase.isNetworkAvailable(context);
        // The network check is skipped for the shorts player. Otherwise onError is called even
        // when mediaStatus is null, while the listener is notified only when present.
        if (!networkStatus && !ConfigLoader.get().getPlayerConfig().isShortsPlayer()) {
            if (mediaStatus != null)
                mediaStatus.onError(new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_network_error), 409));
            onError(new SAException(CoreUtilsBase.getMsg(mediaStatus, R.string.slk_network_error), 409), ERROR.OTHER);
            return;
        }

        // Local content and third-party IDs skip stream loading; decidePlayer then uses the
        // config's own stream type because the stream is null.
        if (config.isLocalContent() || config.isThirdPartyID()) {
            decidePlayer(config, null, renderingObjects, position, mediaStatus);
        } else {
            // Keys are set up with the current time in milliseconds as text, the config id and
            // whether data may be sent. Status 500 is then sent with the device details before the
            // stream request.
            KMMCommunication.setUpKeys(String.valueOf(System.currentTimeMillis()), config.getId(), ConfigResolver.get().canSendData());
            CoreUtilsBase.getSSID(config.getId(), true);
            ConfigLoader.get().setMediaConfReqTime(System.currentTimeMillis());
            KMMCommunication.sendMediaStatus(500, DeviceDetails.getDeviceDetails());
            loadStartTime = System.currentTimeMillis();
            ConfigLoader.get().getStream(config, mediaStatus, new IStreamListener() {
                @Override
                public void onStreamLoaded(ArrayList<Stream> list, SAException e) {
                    // The list form of the callback is handled by StreamListenerBridge, which
                    // receives this listener.
                    StreamListenerBridge.handle(this, list, e);
                }

                @Override
                public void onStreamLoaded(Stream stream, SAException e) {

                    Lock readLock = readWriteLock.readLock();
                    readLock.lock();
                    // Stale-callback guard: a stream that arrives after playMedia was called again
                    // for another config is dropped. mediaConfig always holds the latest
                    // request, even after attachMedia clears restConf. Configs with
                    // equal hash codes are treated as the same request.
                    if (mediaConfig != null && mediaConfig.hashCode() != config.hashCode()) {
                        readLock.unlock();
                        // a newer media request replaced this one; ignore the stale callback
                        return;
                    }
                    readLock.unlock();

                    // Checked after the stale guard; stop sets it, so a stream arriving after stop
                    // is dropped.
                    if (shouldIgnoreLoadingConfig)
                        return;

                    if (e == null && stream != null) {
                        // For example, if loading started at 1000 ms and the stream arrives at
                        // 1350 ms, "350" is sent as pfa after status 600.
                        long pfa = System.currentTimeMillis() - loadStartTime;
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("pfa", String.valueOf(pfa));
                        KMMCommunication.sendMediaStatus(600);
                        KMMCommunication.setHashmapData(hashMap);

                        // A non-empty dai id changes the config's stream type to 17 before the
                        // player is chosen.
                        if (!TextUtils.isEmpty(stream.getDaiId())) {
                            config.setStreamType(17);
                        }

                        // The success path calls decidePlayer directly in the callback; only the
                        // error path below is posted to the main looper.
                        decidePlayer(config, stream, renderingObjects, position, mediaStatus);
                    } else {
                        if (mediaStatus != null) {
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // A null exception with no stream becomes a 404 "Error while
                                // loading media" for both the listener and onError. Nothing is
                                // reported when mediaStatus is null.
                                mediaStatus.onError(e != null ? e : new SAException("Error while loading media", 404));
                                SlikePlayer2.this.onError(e != null ? e : new SAException("Error while loading media", 404), ERROR.OTHER);
                            });
                        }
                    }
                }
            });

        }

    }

    /**
     * Only the error code and category are forwarded; the message is not sent.
     */
    private void onError(SAException e, ERROR other) {

        KMMCommunication.sendMediaError(e.getCode(), other);
    }


}
