/*
 * Tests the two broadcast receivers for rich pushes. AudioBroadcastReceiver plays or stops the
 * message's audio through AudioHelper on the audio event, stops it and removes the notification on
 * close, and ignores other events or a missing message. CarouselBroadcastReceiver reposts
 * notification 11 showing the slide left or right of the intent's index, wrapping at both ends,
 * and puts the new index into the next button's intent. richMessage builds a message in which only
 * the audio and carousel parts vary.
 */
package com.seldelix.library.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.seldelix.entity.notifications.GrxRichPushMessage
import com.seldelix.entity.notifications.response.RichCarousal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * notificationIdInt 11 is the ID under which the carousel tests look the notification up.
 */
fun richMessage(audioUrl: String? = null, carousals: List<RichCarousal?>? = null) = GrxRichPushMessage(
    contentTitle = "Title", contentText = "Text", imageUrl = null, notificationId = "n11",
    notificationIdInt = 11, notificationbindingid = null, channelId = "news", channelName = "News",
    smallIconId = android.R.drawable.ic_dialog_info, smallIconColor = null, largeIconId = null,
    deepLink = null, projectId = "p1", notificationType = "rich", notificationView = "carousel",
    audioUrl = audioUrl, videoUrl = null, carousals = carousals, action_buttons = null,
    actions = emptyList(), style = null, isTimeBound = false, customParams = null
)

@RunWith(RobolectricTestRunner::class)
class RichPushReceiversTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Each audio test registers media info for this URL with ShadowMediaPlayer before playing it.
    private val url = "http://127.0.0.1/clip.mp3"
    // Three slides, A, B and C, at indexes 0 to 2, each with its own image URL and deep link.
    private val slides = listOf("A", "B", "C").map { RichCarousal(null, it, "about $it", "http://127.0.0.1/$it.png", "app://$it", null) }

    @After
    fun stopAudio() = AudioHelper.stop()

    private fun audio(message: GrxRichPushMessage?, event: String = "audio") =
        AudioBroadcastReceiver().onReceive(app, Intent().putExtra("event", event).putExtra("message", message))

    @Test
    fun audioActionPlaysThePushAudioAndASecondOneStopsIt() {
        // MediaInfo(1000, 0) describes a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        audio(richMessage(audioUrl = url))
        // Preparation completes through the main looper, so the looper is idled before playback is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AudioHelper.player!!.isPlaying)

        // A second audio event while the clip is playing stops it and clears the player.
        audio(richMessage(audioUrl = url))
        assertNull(AudioHelper.player)
    }

    @Test
    fun noMessageOrAnotherEventPlaysNothing() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        audio(null)
        // video is not the audio event, so nothing plays.
        audio(richMessage(audioUrl = url), event = "video")
        assertNull(AudioHelper.player)
    }

    @Test
    fun closeEventStopsTheAudioAndRemovesTheNotification() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val message = richMessage(audioUrl = url, carousals = slides)
        audio(message)
        // The carousel event posts notification 11, which gives close a notification to remove.
        CarouselBroadcastReceiver().onReceive(app, Intent().putExtra("event", "right").putExtra("message", message))
        assertEquals(1, shadowOf(manager).size())

        audio(message, event = "close")
        assertNull(AudioHelper.player)
        assertEquals(0, shadowOf(manager).size())
    }

    private fun carousel(intent: Intent): Notification? {
        // Every call uses the three-slide message, so only the intent's event and index vary.
        CarouselBroadcastReceiver().onReceive(app, intent.putExtra("message", richMessage(carousals = slides)))
        return shadowOf(manager).getNotification(11)
    }

    // The slide being shown is read from the notification's title.
    private fun title(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test
    fun rightFromTheLastSlideWrapsToTheFirstAndTheButtonsCarryTheNewIndex() {
        // Index 2 is the last slide, so moving right wraps to index 0, slide A.
        val notification = carousel(Intent().putExtra("event", "right").putExtra("index", 2))!!
        assertEquals("A", title(notification))
        // actions[1] is the right button, and its saved intent carries the event and the index now
        // shown.
        val next = shadowOf(notification.actions[1].actionIntent).savedIntent
        assertEquals("right", next.getStringExtra("event"))
        assertEquals(0, next.getIntExtra("index", -1))

        // tapping the button moves on from there
        CarouselBroadcastReceiver().onReceive(app, next)
        // Feeding that intent back moves from index 0 to index 1, slide B.
        assertEquals("B", title(shadowOf(manager).getNotification(11)))
    }

    @Test
    fun leftWithoutAnIndexMovesBackFromTheFirstSlide() {
        // A missing index extra reads as 0, and moving left from 0 wraps to the last slide, C.
        assertEquals("C", title(carousel(Intent().putExtra("event", "left"))!!))
    }

    @Test
    fun withoutAnEventNothingIsShown() {
        assertNull(carousel(Intent().putExtra("index", 1)))
        // An unknown event, like a missing one, posts no notification.
        assertNull(carousel(Intent().putExtra("event", "up").putExtra("index", 1)))
    }
}
