/*
 * Drives NotificationProxyActivity through Robolectric with a JSON push in the "message" extra,
 * then checks which posted notifications it cancels and what activity it starts. Before each test,
 * notifications 7 and 9 are posted, so a test can tell which one, if any, was removed. The tests
 * vary the intent action ("share" or none), the "is_sticky" flag and the push's fields, and read
 * results through Robolectric shadows of the manager and application.
 */
package com.seldelix.library.notifications.processors

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationProxyActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * trimMargin strips only the "|" prefix of the second line, which leaves valid JSON; the "zzz"
     * field is text that the binding-id test replaces.
     */
    private val push = """{"contentTitle":"Budget","notificationId":"n7","notificationIdInt":7,"projectId":"p1",
        |"actions":[{"type":"share","shareMessage":"Read this","shareUrl":"https://example.org/a"}],"zzz":1}""".trimMargin()

    @Before
    fun postNotifications() {
        manager.createNotificationChannel(NotificationChannel("news", "News", NotificationManager.IMPORTANCE_DEFAULT))
        for (id in listOf(7, 9)) {
            manager.notify(id, NotificationCompat.Builder(app, "news").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        }
    }

    /**
     * Only create() is driven, so each assertion checks what the activity did by the end of
     * onCreate.
     */
    private fun start(intent: Intent) = Robolectric.buildActivity(NotificationProxyActivity::class.java, intent).create().get()

    @Test
    fun stickyShareActionRemovesTheNotificationSharesAndFinishes() {
        val activity = start(Intent("share").putExtra("is_sticky", true).putExtra("message", push))

        assertTrue(activity.isFinishing)
        assertNull(shadowOf(manager).getNotification(7))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The expected text is shareMessage "Read this", a space, then shareUrl.
        assertEquals("Read this https://example.org/a", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theBindingIdIsCancelledInsteadOfTheNotificationId() {
        // With notificationbindingid 9 in the push, notification 9 is cancelled and
        // notificationIdInt 7 stays.
        start(Intent("share").putExtra("is_sticky", true).putExtra("message", push.replace("\"zzz\":1", "\"notificationbindingid\":9")))
        assertNull(shadowOf(manager).getNotification(9))
        assertNotNull(shadowOf(manager).getNotification(7))
    }

    @Test
    fun withoutAnActionItOnlyFinishes() {
        val activity = start(Intent().putExtra("is_sticky", true).putExtra("message", push))
        assertTrue(activity.isFinishing)
        // Both notifications posted in setup are still there.
        assertEquals(2, shadowOf(manager).size())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aNonStickyShareLeavesTheNotification() {
        start(Intent("share").putExtra("message", push))
        assertEquals(2, shadowOf(manager).size())
    }
}
