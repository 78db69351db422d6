/*
 * Plays a live audio stream whose URL is kept in shared preferences, driven by command intents.
 * onStartCommand hands each intent to handleIntent, which dispatches to startPlayback,
 * pausePlayback, resumePlayback and stopPlayback. Those methods share the lazily created
 * mediaPlayer, the PlaybackState status, the per-reason pauseFlags and a WifiLock, and each
 * reports to the activity listener when present. startPlayback must win audio focus first, and it
 * loads the stream through reloadAndPlay when play has not yet been requested. Headphone-unplug,
 * Bluetooth disconnect and audio-focus changes feed back through PlayerController rather than
 * touching the player directly, and stopPlayback releases everything and stops the service.
 */
package com.ixvevel.np.shared.framework;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.IOException;

import prefs.PreferenceHelper;
import player.ErrorType;
import player.MusicPlayer;
import player.NotificationHelper;
import player.PauseReason;
import player.PlayerCommand;
import player.PlayerController;
import player.PlayerListener;

public class TimesNewsMusicService extends Service {
  /**
   * Fires on ACTION_AUDIO_BECOMING_NOISY, for example when wired headphones are unplugged, and
   * asks for a pause only while playing or already paused.
   */
  private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (PlaybackState.getInstance(context).isPlaying() || PlaybackState.getInstance(context).isPaused()) {
        PlayerController.pauseOnTap(TimesNewsMusicService.this, PauseReason.MEDIA_BUTTON_TAP);
      }
    }
  };
  /**
   * Registered for ACTION_ACL_DISCONNECTED, so losing any Bluetooth link triggers the same guarded
   * pause as the noisy receiver.
   */
  private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (PlaybackState.getInstance(context).isPlaying() || PlaybackState.getInstance(context).isPaused()) {
        PlayerController.pauseOnTap(TimesNewsMusicService.this, PauseReason.MEDIA_BUTTON_TAP);
      }
    }

  };
  /**
   * Holds one slot per pause reason, indexed by reason code minus one. Playback resumes only once
   * every slot is false, and startPlayback clears them all.
   */
  private final boolean[] pauseFlags = {false, false};
  /**
   * Transient loss pauses under AUDIO_FOCUS_LOSS, the reason a later GAIN passes back for
   * resuming. Permanent loss pauses under MEDIA_BUTTON_TAP instead, so that pause stays in the
   * user slot and regaining focus alone does not lift it.
   */
  private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange(int focusChange) {
      switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN: {
          if (PlaybackState.getInstance(TimesNewsMusicService.this).isPlayRequested()) {
            applyVolume(mediaPlayer, 1.0f, 1.0f);
            PlayerController.resumeAfterFocusLoss(TimesNewsMusicService.this, PauseReason.AUDIO_FOCUS_LOSS);
          } else if (PlaybackState.getInstance(TimesNewsMusicService.this).isPlaying()) {
            applyVolume(mediaPlayer, 1.0f, 1.0f);
          }
          break;
        }
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
          if (PlaybackState.getInstance(TimesNewsMusicService.this).isPlaying()) {
            // Ducking lowers both channels to 10% instead of pausing; the next GAIN restores 1.0.
            applyVolume(mediaPlayer, 0.1f, 0.1f);
          }
          break;
        }
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
          if (PlaybackState.getInstance(TimesNewsMusicService.this).isPlaying() || PlaybackState.getInstance(TimesNewsMusicService.this).isPaused()) {
            PlayerController.pauseOnTap(TimesNewsMusicService.this, PauseReason.AUDIO_FOCUS_LOSS);
          }
          break;
        }
        case AudioManager.AUDIOFOCUS_LOSS: {
          if (PlaybackState.getInstance(TimesNewsMusicService.this).isPlaying() || PlaybackState.getInstance(TimesNewsMusicService.this).isPaused()) {
            PlayerController.pauseOnTap(TimesNewsMusicService.this, PauseReason.MEDIA_BUTTON_TAP);
          }
          break;
        }
      }
    }
  };
  private final IBinder binder = new LocalBinder();
  private MusicPlayer mediaPlayer;
  /**
   * Set true after the first PLAY command, even if focus was refused. STOP passes it on so the
   * listener gets onStop only once playback had been requested.
   */
  private boolean playRequested;
  private WifiManager.WifiLock wifiLock;
  private NotificationHelper notificationHelper;

  /**
   * When focus is refused, a warning goes out and the whole service is stopped, returning false.
   * On success, the media button receiver is registered so hardware keys reach
   * MediaButtonIntentReceiver; stopPlayback unregisters it.
   */
  private boolean acquireAudioFocus() {
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // Request audio focus for play back
    int result = audioManager.requestAudioFocus(
        audioFocusListener,
        // Use the music stream.
        AudioManager.STREAM_MUSIC,
        // Request permanent focus.
        AudioManager.AUDIOFOCUS_GAIN);

    if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
      // could not get audio focus.
      PlayerListener playerListener = PlayerController.getListener("LISTENER_KEY_PLAYER_ACTIVITY");
      if (playerListener != null) {
        playerListener.onWarning("Unable to play music due to an ongoing call or another app blocking the audio output", Toast.LENGTH_LONG);
      }
      stopPlayback(true);
      return false;
    }
    ComponentName rec = new ComponentName(this, MediaButtonIntentReceiver.class);
    audioManager.registerMediaButtonEventReceiver(rec);
    return true;
  }

  private void applyVolume(MediaPlayer player, float left, float right) {
    setPlayerVolume(player, left, right);
  }

  private void startPlayback() {
    if (!acquireAudioFocus()) {
      return;
    }
    // A fresh start wipes every pending pause reason, so an earlier pause cannot block a later
    // resume.
    for (int i = 0; i < pauseFlags.length; i++) {
      pauseFlags[i] = false;
    }
    // If play is not yet requested, the stream is loaded from scratch. Otherwise a ready player is
    // started and marked PLAYING, and an unready one is marked LOADING.
    if (!PlaybackState.getInstance(this).isPlayRequested()) {
      reloadAndPlay();
      return;
    }

    if (mediaPlayer.isReady()) {
      try {
        mediaPlayer.start();
      } catch (IllegalStateException ex) {
      }
      // PLAYING is set even if start threw IllegalStateException, since the exception is
      // swallowed.
      PlaybackState.setStatus(this, PlaybackState.Status.PLAYING);
    } else {
      PlaybackState.setStatus(this, PlaybackState.Status.LOADING);
    }
    mediaPlayer.setPaused(false);

    // The WifiLock is reference counted by default, so releasing before acquiring keeps at most
    // one hold however often playback starts.
    try {
      if (wifiLock.isHeld()) {
        wifiLock.release();
      }
      wifiLock.acquire();
    } catch (Exception e) {
    }
    updateNotification();
    PlayerListener playerListener = PlayerController.getListener("LISTENER_KEY_PLAYER_ACTIVITY");
    if (playerListener != null) {
      playerListener.onPlay();
    }
  }

  private void handleIntent(Intent intent) {
    // A START_STICKY restart delivers a null intent, and this check makes it a no-op.
    if (intent == null || intent.getExtras() == null) {
      return;
    }

    if (intent.getExtras().containsKey("EXTRA_PLAYER_COMMAND")) {
      ensurePlayer();
      // The argument carries a PauseReason code. It defaults to -1 when absent, which PAUSE,
      // PLAY_PAUSE and RESUME turn into a reason through fromCode.
      int arg = intent.getIntExtra("EXTRA_PLAYER_COMMAND_ARG", -1);
      PlayerListener playerListener = PlayerController.getListener("LISTENER_KEY_PLAYER_ACTIVITY");
      int code = intent.getIntExtra("EXTRA_PLAYER_COMMAND", PlayerCommand.NONE.getCode());
      PlayerCommand command = PlayerCommand.fromCode(code);
      switch (command) {
        case PLAY:
          PlaybackState.setStatus(this, PlaybackState.Status.LOADING);
          startPlayback();
          playRequested = true;
          break;
        case PAUSE:
          pausePlayback(PauseReason.fromCode(arg));
          break;
        case PLAY_PAUSE:
          // PLAY_PAUSE picks pause or resume from the current shared status, not from any flag in
          // this class.
          if (PlaybackState.getInstance(this).isPlaying()) {
            pausePlayback(PauseReason.fromCode(arg));
          } else {
            resumePlayback(PauseReason.fromCode(arg));
          }
          break;
        case RESUME:
          resumePlayback(PauseReason.fromCode(arg));
          break;
        case STOP:
          stopPlayback(playRequested);
          break;
        case HANDLE_ERROR:
          String msg = intent.getStringExtra("EXTRA_ERROR_MSG");
          ErrorType errorType = (ErrorType) intent.getSerializableExtra("EXTRA_ERROR_TYPE");
          if (playerListener != null) {
            playerListener.onError(msg, errorType);
          }
          // An error is reported through onError, then stopPlayback(false) tears down without a
          // second onStop notification.
          stopPlayback(false);
          break;
        case UPDATE_NOTIFICATION:
          updateNotification();
          break;
        case REMOVE_NOTIFICATION:
          removeNotification();
          break;
        default:
          break;
      }
    }
  }

  private void pausePlayback(PauseReason pauseReason) {
    // An INVALID reason is ignored entirely, leaving the player and flags untouched.
    if (pauseReason == PauseReason.INVALID) {
      return;
    }
    // For example, a reason with code 1 sets pauseFlags[0]. That slot must be cleared by
    // resumePlayback with the same reason before playback can restart.
    pauseFlags[pauseReason.getCode() - 1] = true;
    try {
      mediaPlayer.pause();
    } catch (IllegalStateException e) {
    }
    mediaPlayer.setPaused(true);
    PlaybackState.setStatus(this, PlaybackState.Status.PAUSED);
    try {
      if (wifiLock.isHeld()) {
        wifiLock.release();
      }
    } catch (Exception e) {
    }
    updateNotification();
    PlayerListener playerListener = PlayerController.getListener("LISTENER_KEY_PLAYER_ACTIVITY");
    if (playerListener != null) {
      playerListener.onPause();
    }
  }

  /**
   * Plays the live audio stream whose URL is stored under "liveaudiourl" in the preferences.
   */
  private void playLiveStream() {
    PlayerListener listener = PlayerController.getListener("LISTENER_KEY_PLAYER_ACTIVITY");
    SharedPreferences preferences = PreferenceHelper.getPreferences(getApplicationContext());
    String dataUrlStr = preferences.getString("liveaudiourl", "");
    // A missing URL only reports an error. The status set earlier by reloadAndPlay is left as it
    // is.
    if (dataUrlStr == null || dataUrlStr.length() == 0) {
      if (listener != null) {
        listener.onError("Unable to play", ErrorType.OTHER);
      }
      return;
    }
    try {
      if (mediaPlayer == null) {
        if (listener != null) {
          listener.onError("Unable to play", ErrorType.OTHER);
        }
        return;
      }
      mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
      mediaPlayer.loadSource(this, dataUrlStr);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      if (listener != null) {
        listener.onError("Unable to play", ErrorType.OTHER);
      }
    } catch (IOException e) {
      e.printStackTrace();
      if (listener != null) {
        listener.onError("Unable to play", ErrorType.OTHER);
      }
      stopPlayback(false);
    } catch (SecurityException e) {
      e.printStackTrace();
      if (listener != null) {
        listener.onError("Unable to play", ErrorType.OTHER);
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (listener != null) {
        listener.onError("Unable to play", ErrorType.OTHER);
      }
    }
  }

  private void reloadAndPlay() {
    try {
      // A playing player is stopped only when not already loading. Calling stop during preparation
      // could throw, and that exception is swallowed anyway.
      if (!PlaybackState.getInstance(this).isLoading() && mediaPlayer.isPlaying())
        mediaPlayer.stop();
    } catch (IllegalStateException e) {
    }
    mediaPlayer.setPaused(false);
    // The player is marked preparing and the status LOADING before the notification update, so the
    // refresh shows the loading state.
    mediaPlayer.setPreparing(true);
    PlaybackState.setStatus(this, PlaybackState.Status.LOADING);
    updateNotification();

    try {
      if (wifiLock.isHeld()) {
        wifiLock.release();
      }
      wifiLock.acquire();
    } catch (Exception e) {
    }
    PlayerListener playerListener = PlayerController.getListener("LISTENER_KEY_PLAYER_ACTIVITY");
    if (playerListener != null) {
      playerListener.onLoading();
    }
    playLiveStream();
  }

  private void resumePlayback(PauseReason pauseReason) {
    if (pauseReason == PauseReason.INVALID) {
      return;
    }
    // For example, with flags {true, true}, resuming reason code 1 leaves {false, true} and
    // returns. A later resume with code 2 clears the last flag and calls startPlayback.
    pauseFlags[pauseReason.getCode() - 1] = false;
    // Resume only when no other pause reason is still active
    for (int index = 0; index < pauseFlags.length; index++) {
      if (pauseFlags[index]) return;
    }
    startPlayback();
  }

  private void unregisterSafely(BroadcastReceiver receiver) {
    if (receiver == null) {
      return;
    }
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
    // which is swallowed here.
    try {
      unregisterReceiver(receiver);
    } catch (IllegalArgumentException e) {
    }
  }

  private void setPlayerVolume(MediaPlayer player, float left, float right) {
    try {
      player.setVolume(left, right);
    } catch (IllegalStateException e) {
    }
  }

  private void ensurePlayer() {
    if (mediaPlayer == null) {
      mediaPlayer = createPlayer();
    }
  }

  private void registerActionReceiver(BroadcastReceiver receiver, String action) {
    // The receiver is unregistered first so that calling this again never registers the same
    // receiver twice.
    unregisterSafely(receiver);
    IntentFilter filter = new IntentFilter(action);
    registerReceiver(receiver, filter);
  }

  private void stopPlayback(boolean dispatchStop) {
    // Focus and the media button receiver are dropped first, so hardware keys and focus callbacks
    // stop arriving during teardown.
    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    audioManager.abandonAudioFocus(audioFocusListener);
    audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, MediaButtonIntentReceiver.class));

    try {
      if (mediaPlayer != null && mediaPlayer.isPlaying()) {
        mediaPlayer.stop();
      }
    } catch (IllegalStateException e) {
    }
    if (mediaPlayer != null) {
      mediaPlayer.setPreparing(false);
      mediaPlayer.setPaused(true);
      // The player is released and dropped. The next ensurePlayer or updateNotification creates a
      // fresh one.
      mediaPlayer.release();
      mediaPlayer = null;
    }
    PlaybackState.setStatus(this, PlaybackState.Status.STOPPED);
    removeNotification();
    try {
      if (wifiLock.isHeld()) {
        wifiLock.release();
      }
    } catch (Exception e) {
    }
    PlayerListener playerListener = PlayerController.getListener("LISTENER_KEY_PLAYER_ACTIVITY");
    if (playerListener != null) {
      if (dispatchStop)
        playerListener.onStop();
    }
    // The service listener is cleared before stopSelf, so no controller call reaches this instance
    // after it stops.
    PlayerController.clearListener("LISTENER_KEY_MUSIC_SERVICE");
    stopSelf();
  }

  public MusicPlayer createPlayer() {
    MusicPlayer retVal = null;
    // On failure the service stops itself and null is returned, so callers receive no player.
    try {
      retVal = MusicPlayer.create();
      retVal.setAudioStreamType(AudioManager.STREAM_MUSIC);
    } catch (Exception e) {
      stopSelf();
    }
    return retVal;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return this.binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The notification helper, WifiLock and player are created before the receivers are
    // registered, because a receiver can fire as soon as it is registered.
    notificationHelper = new NotificationHelper(this);

    // Create a WifiLock for this player
    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // A WIFI_MODE_FULL lock keeps Wi-Fi active while the stream plays with the screen off.
    this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
    ensurePlayer();
    registerActionReceiver(noisyReceiver, AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    registerActionReceiver(bluetoothReceiver, BluetoothDevice.ACTION_ACL_DISCONNECTED);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterSafely(noisyReceiver);
    unregisterSafely(bluetoothReceiver);
    PlayerController.clearListener("LISTENER_KEY_MUSIC_SERVICE");
    if (mediaPlayer != null)
      mediaPlayer.release();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    handleIntent(intent);
    // With START_STICKY the system recreates a killed service and calls this with a null intent,
    // which handleIntent skips.
    return START_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
  }

  public void showNotification() {
    notificationHelper.show(true, false);
  }

  public void removeNotification() {
    // stopForeground(true) also removes the notification that was shown.
    stopForeground(true);
  }

  public void updateNotification() {
    // The helper is refreshed before the player check, and a player released by stopPlayback is
    // recreated here. The notification uses show(true, false) once play is requested or the player
    // is prepared, and show(false, true) otherwise.
    notificationHelper.refresh();
    if (mediaPlayer == null) {
      mediaPlayer = createPlayer();
    }
    if ((PlaybackState.getInstance(this).isPlayRequested()) ||
        mediaPlayer.prepared || mediaPlayer.isPrepared()) {
      showNotification();
    } else {
      notificationHelper.show(false, true);
    }
  }

  /**
   * The binder that onBind returns has no methods, so binding clients get no handle on the
   * service's state.
   */
  public class LocalBinder extends Binder {
  }
}
