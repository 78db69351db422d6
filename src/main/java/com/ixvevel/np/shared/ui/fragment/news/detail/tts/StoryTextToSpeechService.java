/*
 * Speaks a story's sentences aloud as a started service, taking an int "action" extra on each
 * start intent. Action 1001 shuts the service down, 1002 requests audio focus and queues the
 * sentences from SpeechManager, and 1003 stops speech and abandons focus. The TextToSpeech engine
 * initialises asynchronously, so the latest command waits in currentAction until configureTts sets
 * isTtsReady and replays it. Utterance progress comes back through dispatchUtterance, where the
 * ids from speakSentences decide what is reported. Id "0" reports a start, id "-1" completing ends
 * playback with notifyStopped(false), and any error ends it with notifyStopped(true).
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.tts;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import com.ixvevel.np.nplogger.Logger;
import com.ixvevel.np.shared.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import speech.SpeechContent;
import speech.SpeechManager;

import executor.TaskExecutor;

public class StoryTextToSpeechService extends Service implements AudioManager.OnAudioFocusChangeListener {

    private SpeechManager speechManager;

    /**
     * Latest action code received; -1 means none, and handleAction ignores it.
     */
    private int currentAction = -1;
    /**
     * Only a weak reference is held, so get() may return null; calls through it sit in try/catch
     * blocks, and releaseTts also sets the field itself to null.
     */
    private WeakReference<TextToSpeech> ttsEngine;
    private boolean isTtsReady = false;
    // Music volume saved before ducking, or -1 when not ducked.
    private int volumeBeforeDuck = -1;


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through start
        // intents.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        speechManager = SpeechManager.getInstance(getApplicationContext());
        // The init listener fires asynchronously; the third argument selects the engine by package
        // name.
        ttsEngine = new WeakReference<>(new TextToSpeech(this, status -> initializeTtsIfValid(status), "com.google.android.tts"));
        logEvent("onCreate");


    }

    private void initializeTtsIfValid(int status) {
        // A missing engine counts as a failed init, and SpeechManager is told playback stopped
        // with the failure flag.
        if (ttsEngine == null || ttsEngine.get() == null || status != TextToSpeech.SUCCESS) {
            logEvent("TTS Engine init failed");
            speechManager.notifyStopped(true);
        } else {
            configureTts(ttsEngine.get());
        }
    }

    @Override
    public void onDestroy() {
        logEvent("Service onDestroy");
        releaseTts();
        abandonAudioFocus();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            // Overwrites any earlier unhandled action, so if several commands arrive before the
            // engine is ready, only the last one runs; a null intent or one without extras changes
            // nothing.
            currentAction = intent.getExtras().getInt("action");
            handleActionIfReady();

        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void handleActionIfReady() {
        if (!isTtsReady) return;
        handleAction();


    }

    /**
     * Compares each available locale's display language, lowercased in the device's default
     * locale, with the language name from resources, treating "bangla" as "bengali". A match also
     * needs country-level support; otherwise, or if the lookup throws, the result is null.
     */
    private Locale findLocale(TextToSpeech ttsEngine, String language) {
        try {
            Set<Locale> locales = ttsEngine.getAvailableLanguages();
            for (Locale _locale : locales) {
                String lang = _locale.getDisplayLanguage().toLowerCase();
                if (lang.equals("bangla")) {
                    lang = "bengali";
                }
                if(lang.equals(language)  && ttsEngine.isLanguageAvailable(_locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                   return _locale;
                }

            }
        }catch (Exception e){
            Logger.logException(e);
        }
        return null;
    }

    public void configureTts(TextToSpeech ttsEngine) {

        logEvent("configureTTS start");

        try {
            ttsEngine.setLanguage(findLocale(ttsEngine, getString(R.string.pull_lang_name)));

            ttsEngine.setSpeechRate(1f);

            ttsEngine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    dispatchUtterance(StoryTextToSpeechService.this, utteranceId, 0);
                }

                @Override
                public void onDone(String utteranceId) {
                    dispatchUtterance(StoryTextToSpeechService.this, utteranceId, 1);
                }


                @Override
                public void onError(String utteranceId) {
                    dispatchUtterance(StoryTextToSpeechService.this, utteranceId, 2);
                }
            });

            // The warm-up id ends in "-init", so it matches neither "0" nor "-1" and its start and
            // completion report nothing; only an error on it reaches finishPlayback.
            final String fi = UUID.randomUUID().toString() + "-init";
            speakSegment("loaded", TextToSpeech.QUEUE_FLUSH, fi);
            playSilence(fi);

            // Set only after the progress listener is attached, so replayed commands already
            // produce utterance events.
            isTtsReady = true;
            logEvent("configureTTS end");

            // Replays a command that arrived while the engine was still initialising.
            handleActionIfReady();
        } catch (Exception e) {
            Logger.logException(e);
            isTtsReady = false;
            logEvent("configureTTS failure");
        }
    }

    static void dispatchUtterance(StoryTextToSpeechService storyTextToSpeechService, String utteranceId, int event) {
        storyTextToSpeechService.onUtteranceEvent(utteranceId, event);
    }

    // event: 0 = started, 1 = done, 2 = error
    private void onUtteranceEvent(String utteranceId, int event) {
        // With no SpeechManager to report to, the service shuts itself down.
        if(speechManager==null){
            stopPlayback();
            return;
        }
        switch (event) {
            case 0:
                logEvent("onStart " + utteranceId);
                // Only the first sentence, queued with id "0", reports a start; later ids start
                // without a report.
                if (utteranceId.equalsIgnoreCase(((Integer) 0).toString())) {
                    speechManager.notifyStarted();
                }
                break;
            case 1:
                logEvent("onDone " + utteranceId);
                if (utteranceId != null && utteranceId.equals(String.valueOf(-1))) {
                    finishPlayback(false);
                }
                break;
            case 2:
                logEvent("onError " + utteranceId);
                // An error on any utterance, the warm-up included, ends playback with the failure
                // flag.
                finishPlayback(true);
                break;
        }
    }

    private void handleAction() {
        switch (currentAction) {

            case 1001:
                logEvent("STOP_SERVICE");
                stopPlayback();
                break;

            case 1002:
                logEvent("PLAY_TTS");
                // Speech goes ahead even when focus is refused; the refusal only shows a toast.
                requestAudioFocus();
                if (isTtsReady) {
                    scheduleSpeech();
                } else {
                    speechManager.notifyStopped(true);
                }
                break;
            case 1003:
                logEvent("STOP_TTS");
                // The engine may already be released, but notifyStopped(false) below runs either
                // way.
                try {
                    abandonAudioFocus();
                    ttsEngine.get().stop();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                speechManager.notifyStopped(false);
                break;

        }
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager == null) return;

        // Requests lasting focus on the music stream; the later focus changes arrive at this
        // service's onAudioFocusChange.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Toast.makeText(this,
                    "Unable to start speech due to an ongoing call or another app blocking the audio output",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void abandonAudioFocus() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }


    private void playSilence(String utteranceId) {
        try {
            // Two seconds of silence under the warm-up id; QUEUE_FLUSH drops anything still
            // queued, including "loaded" if it has not yet played.
            ttsEngine.get().playSilentUtterance(2000, TextToSpeech.QUEUE_FLUSH, utteranceId);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void stopPlayback() {
        try {
            // Cleared first so no later command reaches handleAction once the engine is released.
            isTtsReady = false;
            if (speechManager != null) speechManager.notifyStopped(false);

            releaseTts();

            TaskExecutor.getInstance(this).runOnMainThread(this::stopSelfSafely);

        } catch (Exception e) {
            Logger.logException(e);
            logEvent("stopSelfUsingHandler failed");
        }
    }

    private void releaseTts() {
        try {
            // Nulling the field makes a second call a no-op, as when onDestroy follows
            // stopPlayback.
            if (ttsEngine != null && ttsEngine.get() != null) {
                ttsEngine.get().stop();
                ttsEngine.get().shutdown();
                ttsEngine = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void stopSelfSafely() {
        stopSelf();
        logEvent("stopSelfUsingHandler success");
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // A value of 0 or more means a duck is in effect; regaining focus restores the
                // saved level.
                if (audioManager != null && volumeBeforeDuck >= 0) {
                    // Restores the volume saved before ducking.
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            volumeBeforeDuck, 0);
                    volumeBeforeDuck = -1;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (audioManager != null) {
                    // Saved only on the first duck, so a repeated duck does not overwrite the real
                    // level with the lowered one. Example: at volume 11 a duck saves 11 and sets
                    // 3, a second duck keeps 11, and gain restores 11 and resets the marker to -1.
                    if (volumeBeforeDuck < 0) {
                        volumeBeforeDuck = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    // Sets the music stream to the fixed index 3 with no flags, so no volume UI
                    // appears; other focus changes, full loss included, are not handled in this
                    // switch.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
                }
                break;
        }
    }


    private static void logEvent(String message) {
        Logger.debug("TTS_Service", message);
    }

    private void speakSegment(CharSequence text, int mode, String utteranceId) {
        try {
            ttsEngine.get().speak(text, mode, null, utteranceId);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void finishPlayback(boolean ttsFinished) {
        // Reports before stopping the engine, so SpeechManager learns of the stop even if the
        // engine call throws.
        speechManager.notifyStopped(ttsFinished);
        try {
            ttsEngine.get().stop();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Runs on a background thread through scheduleSpeech. The ids record each sentence's position:
     * four sentences are queued as "0", "1", "2" and "-1", and two as "0" and "-1". An empty list
     * queues nothing.
     */
    private void speakSentences() {
        try {
            SpeechContent result = speechManager.getSpeechContent();
            if (result == null) {
                speechManager.notifyStopped(true);
                return;
            }
            try {
                // Clears anything still speaking before the first sentence is queued with
                // QUEUE_FLUSH.
                ttsEngine.get().stop();
            } catch (Exception e) {
                Logger.logException(e);
            }
            ArrayList<CharSequence> ss = result.getSentences();

            int sentenceCount = ss.size();

            if (sentenceCount > 0) {
                speakSegment(ss.get(0), TextToSpeech.QUEUE_FLUSH, ((Integer) 0).toString());

                if (sentenceCount > 1) {
                    // Covers the second through the next-to-last sentence; the last one gets its
                    // own call below.
                    for (int i = 1; i < ss.size() - 1; i++) {
                        speakSegment(ss.get(i), TextToSpeech.QUEUE_ADD, ((Integer) i).toString());
                    }
                    // the last sentence is tagged "-1" so its completion ends playback
                    speakSegment(ss.get(ss.size() - 1), TextToSpeech.QUEUE_ADD, String.valueOf(-1));

                } else {
                    // a one-sentence story still needs the "-1" end marker to report its end
                    speakSegment("", TextToSpeech.QUEUE_ADD, String.valueOf(-1));
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            speechManager.notifyStopped(true);
        }

    }

    private void scheduleSpeech() {
        // Skipped while SpeechManager reports speech in progress, so a repeated play command does
        // not restart the story.
        if (speechManager != null && !speechManager.isSpeaking()) {
            TaskExecutor.getInstance(this).runInBackground(StoryTextToSpeechService.this::speakSentences);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Releases the engine and stops the service itself.
        stopPlayback();
        super.onTaskRemoved(rootIntent);
    }


}
