/*
 * Tests StoryTextToSpeechService against Robolectric's TextToSpeech shadow and the SpeechManager
 * singleton. The service is created, engine initialisation is fired by hand, and commands arrive
 * through the "action" extra: 1002 plays, 1003 stops speech and 1001 stops the service. The
 * listener records each start and stop in events. setUp loads the three sentences A, B and C.
 * tearDown removes the listener before calling notifyStopped(false), so that final stop is not
 * recorded, and the shared manager is left stopped for the next test.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import speech.SpeechContent;
import speech.SpeechManager;

@RunWith(RobolectricTestRunner.class)
public class StoryTextToSpeechServiceTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one entry, so events keeps the order in which the manager reported
     * them.
     */
    private final SpeechManager.Listener listener = new SpeechManager.Listener() {
        @Override
        public void onSpeechStarted() {
            events.add("started");
        }

        @Override
        public void onSpeechStopped(boolean finished) {
            events.add("stopped " + finished);
        }
    };
    private SpeechManager manager;

    @Before
    public void setUp() {
        manager = SpeechManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addListener(listener);
        ArrayList<CharSequence> sentences = new ArrayList<>(List.of("A", "B", "C"));
        manager.setSpeechContent(new SpeechContent(sentences));
    }

    @After
    public void tearDown() {
        manager.removeListener(listener);
        manager.notifyStopped(false);
    }

    private ServiceController<StoryTextToSpeechService> readyService(int initStatus) {
        ServiceController<StoryTextToSpeechService> controller =
                Robolectric.buildService(StoryTextToSpeechService.class).create();
        // onInit is fired by hand with the chosen status, so each test decides whether the engine
        // starts or fails.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(initStatus);
        return controller;
    }

    /** Speech runs on the engine's thread and reports on the main looper: wait for both. */
    private void awaitEvents(int count) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, about five seconds in all, idling the main looper
        // each time. It stops early once count events have arrived and never fails by itself,
        // leaving that to the assertions.
        for (int i = 0; i < 250 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent action(int action) {
        return new Intent().putExtra("action", action);
    }

    private static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void playsTheSentencesAndReportsStartAndEnd() throws InterruptedException {
        ServiceController<StoryTextToSpeechService> controller = readyService(TextToSpeech.SUCCESS);
        controller.withIntent(action(1002)).startCommand(0, 1);
        awaitEvents(2);
        // The shadow records "loaded" before the three sentences. A single start event is followed
        // by one stop with false once the last sentence is done.
        assertEquals(List.of("loaded", "A", "B", "C"), engine().getSpokenTextList());
        assertEquals(List.of("started", "stopped false"), events);
    }

    @Test
    public void aOneSentenceStoryAlsoReportsItsEnd() throws InterruptedException {
        // A story with a single sentence still yields both the start and the end events.
        manager.setSpeechContent(new SpeechContent(new ArrayList<>(List.of("Only"))));
        ServiceController<StoryTextToSpeechService> controller = readyService(TextToSpeech.SUCCESS);
        controller.withIntent(action(1002)).startCommand(0, 1);
        awaitEvents(2);
        assertEquals(List.of("started", "stopped false"), events);
    }

    @Test
    public void stopsSpeechAndTheService() {
        ServiceController<StoryTextToSpeechService> controller = readyService(TextToSpeech.SUCCESS);
        ShadowTextToSpeech engine = engine();
        // Stopping takes effect at once, with no idling: the engine is stopped and one stop with
        // false is reported.
        controller.withIntent(action(1003)).startCommand(0, 1);
        assertTrue(engine.isStopped());
        assertEquals(List.of("stopped false"), events);

        // Stopping the service is posted to the main looper, so after idling the engine is shut
        // down and the service has stopped itself.
        controller.withIntent(action(1001)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isShutdown());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aFailedEngineReportsAnError() {
        // A failed initialisation reports a stop with true without any command being sent.
        readyService(TextToSpeech.ERROR);
        assertEquals(List.of("stopped true"), events);
    }
}
