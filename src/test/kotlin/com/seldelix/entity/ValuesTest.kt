/*
 * Tests plain value types. Push messages, parsed or built by hand, must survive Java
 * serialization. DateUtils formats and parses, returning null for missing inputs. Response wraps
 * either data or an exception. SeldeLixEvent instances compare and print by value.
 */
package com.seldelix.entity

import com.seldelix.entity.notifications.GrxPushAction
import com.seldelix.entity.notifications.GrxPushActionButtonType
import com.seldelix.entity.notifications.GrxPushMessage
import com.seldelix.entity.notifications.GrxPushStyle
import com.seldelix.entity.notifications.GrxPushStyleType
import com.seldelix.entity.notifications.GrxRichPushMessage
import com.seldelix.entity.notifications.response.Action_Buttons
import com.seldelix.entity.notifications.response.RichCarousal
import com.seldelix.entity.tracker.SeldeLixEvent
import com.seldelix.gatewayimpl.ProfileEmptyException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import parser.MessageParser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.NotSerializableException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.ParseException
import java.util.Date
import java.util.TimeZone

class ValuesTest {

    /**
     * Writes the value with Java serialization into memory and reads back a new object, so an
     * equality check afterwards proves that every field was written and restored.
     */
    private fun roundTrip(value: Any): Any {
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(value) } }
        return ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() }
    }

    @Test
    fun pushMessagesSurviveSerialization() {
        // customParams arrives as a JSON string inside the payload and is parsed into a map.
        val push = MessageParser().parseMessage("""{"contentTitle":"T","notificationId":"n","notificationIdInt":4,"projectId":"p",
            "actions":[{"type":"share","shareUrl":"u"}],"style":{"type":"bigPicture","bigPictureUrl":"b"},"customParams":"{\"a\":\"1\"}"}""") as GrxPushMessage
        // The action type share becomes SHARE, and shareUrl fills the second field.
        assertEquals(GrxPushAction(GrxPushActionButtonType.SHARE, "u", null, null, null), push.actions[0])
        assertEquals(GrxPushStyle(GrxPushStyleType.BIG_PICTURE, "b", null), push.style)
        assertEquals(mapOf("a" to "1"), push.customParams)
        // The message is equal after the round trip, so its nested actions, style and map all
        // serialize.
        assertEquals(push, roundTrip(push))

        // Built directly rather than parsed, with null for the optional positional fields.
        val rich = GrxRichPushMessage("T", null, null, "n", 1, null, "ch", null, 0, null, null, null, "p", null, "carousel",
            null, null, listOf(RichCarousal(null, "A", "a", "i", "d", listOf(Action_Buttons(null, "Go")))), null,
            push.actions, push.style, true, mapOf("k" to 1))
        assertEquals(rich, roundTrip(rich))

        // An Any value in customParams cannot be serialized, so writing the message throws.
        assertThrows(NotSerializableException::class.java) { roundTrip(push.copy(customParams = mapOf("x" to Any()))) }
    }

    @Test
    fun datesAreFormattedAndParsed() {
        val zone = TimeZone.getDefault()
        // With UTC as the default zone, Date(0) formats as 1970-01-01 whatever the machine's own
        // zone is.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("1970-01-01", DateUtils.parseDateToString(Date(0), DateUtils.DATE_OF_BIRTH_FORMAT))
            val date = DateUtils.parseStringToDate("2024-02-03", "yyyy-MM-dd")!!
            assertEquals("2024-02-03", DateUtils.parseDateToString(date, "yyyy-MM-dd"))
            // A null date, an empty pattern or a null pattern yields null rather than an
            // exception.
            assertNull(DateUtils.parseDateToString(null, "yyyy"))
            assertNull(DateUtils.parseDateToString(Date(0), ""))
            assertNull(DateUtils.parseDateToString(Date(0), null))
            assertNull(DateUtils.parseStringToDate("2024", null))
            // Text that does not match the pattern throws ParseException instead of returning
            // null.
            assertThrows(ParseException::class.java) { DateUtils.parseStringToDate("3rd Feb", "yyyy-MM-dd") }
        } finally {
            // Restored in finally so that a failed assertion does not leave UTC as the default for
            // later tests.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun resultWrapper() {
        val success = Response.Success("x")
        assertTrue(success.isSuccessful)
        assertEquals("x", success.data)
        assertNull(success.exception)
        val error = ProfileEmptyException("no profile")
        // A failure carries only the exception, with no data.
        val failure = Response.Failure<String>(error)
        assertFalse(failure.isSuccessful)
        assertNull(failure.data)
        assertEquals("no profile", failure.exception!!.message)
    }

    @Test
    fun trackerEventsAreValues() {
        // The arguments are the event name, the autoCollectedEvent and backGroundEvent flags,
        // userId and properties, in the order that toString shows below.
        val event = SeldeLixEvent.create("e", true, false, null, mapOf("k" to 1))
        val same = SeldeLixEvent.create("e", true, false, null, mapOf("k" to 1))
        assertEquals(same, event)
        assertEquals(same.hashCode(), event.hashCode())
        // Differing only in backGroundEvent is enough to make two events unequal.
        assertNotEquals(SeldeLixEvent.create("e", true, true, null, mapOf("k" to 1)), event)
        assertEquals("SeldeLixEvent{eventName=e, autoCollectedEvent=true, backGroundEvent=false, userId=null, properties={k=1}}", event.toString())
        // A null eventName is refused at creation with this message.
        assertEquals("Null eventName",
            assertThrows(NullPointerException::class.java) { SeldeLixEvent.create(null, false, false, null, null) }.message)
    }
}
