/*
 * Tests the Moshi adapters for the campaign, push payload and notification centre models, plus
 * PopupConfigParser. Each test decodes JSON and checks the defaults for absent keys and the
 * mapping of renamed keys. Most tests then re-encode and compare. fails confirms that a null in a
 * non-nullable field, or a missing required key, raises JsonDataException, and the tests compare
 * its message where the exact text matters.
 */
package com.seldelix.entity

import com.seldelix.entity.campaign.CampaignStatus
import com.seldelix.entity.campaign.response.CampaignDetails
import com.seldelix.entity.campaign.response.CountCriteria
import com.seldelix.entity.notifications.response.Action
import com.seldelix.entity.notifications.response.Action_Buttons
import com.seldelix.entity.notifications.response.GrxPayLoadResponse
import com.seldelix.entity.notifications.response.GrxRichPayLoadResponse
import com.seldelix.entity.notifications.response.NotificationCentreResponse
import com.seldelix.entity.notifications.response.RichCarousal
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import config.PermissionPopupConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import parser.PopupConfigParser

@RunWith(RobolectricTestRunner::class)
class JsonModelsTest {

    /**
     * No adapter factories are added to the builder.
     */
    private val moshi = Moshi.Builder().build()

    /**
     * Returns the exception message so that a test can assert its wording, and the adapter is
     * looked up per call, so any model type can be passed.
     */
    private fun <T> fails(type: Class<T>, json: String): String =
        assertThrows(JsonDataException::class.java) { moshi.adapter(type).fromJson(json) }.message!!

    @Test
    fun campaignRulesAreReadWithTheirDefaultsAndWrittenBack() {
        val adapter = moshi.adapter(CampaignDetails::class.java)
        // The unknown key zzz is ignored rather than failing the read, and absent keys such as
        // matchingType and dwellTime take their defaults.
        val details = adapter.fromJson("""{"eventName":"open","campaigns":[{"campaignId":"c1","delay":5,
            "countCriteria":{"type":"gte","value":3},"criteriaList":[{"field":"city","value":"X"}],
            "cappingCriteriaList":[{"type":"session","count":2,"day":["MON"]}],"properties":{"k":1},
            "campaigns":[{"campaignId":"s1","allocation":50,"isSingleCampaign":true}],"zzz":1}]}""")!!

        assertEquals("open", details.eventName)
        // An absent matchingType reads as an empty string, while an explicit null reads as null
        // (see the next test).
        assertEquals("", details.matchingType)
        val campaign = details.campaigns[0]
        assertEquals(5L, campaign.delay)
        assertEquals(0L, campaign.dwellTime)
        assertEquals(3, campaign.countCriteria.value)
        assertEquals("city", campaign.criteriaList[0].field)
        assertEquals(listOf("MON"), campaign.cappingCriteriaList[0].day)
        assertNotNull(campaign.properties)
        assertEquals(50, campaign.campaigns!![0].allocation)
        assertTrue(campaign.campaigns!![0].isSingleCampaign)
        val written = adapter.toJson(details)
        // Writing, reading and writing again gives the same text, so the written form carries
        // everything a read needs.
        assertEquals(written, adapter.toJson(adapter.fromJson(written)))
    }

    @Test
    fun campaignNullsAreRefusedWhereTheFieldIsNotNullable() {
        // The path in the message points at the field that held the null.
        assertEquals("Non-null value 'eventName' was null at \$.eventName", fails(CampaignDetails::class.java, """{"eventName":null}"""))
        fails(CampaignDetails::class.java, """{"campaigns":[{"delay":null}]}""")
        fails(CampaignDetails::class.java, """{"campaigns":[{"campaigns":[{"isSingleCampaign":null}]}]}""")
        fails(CountCriteria::class.java, """{"value":null}""")
        // matchingType is nullable, so an explicit null is kept rather than replaced by the empty
        // default.
        assertNull(moshi.adapter(CampaignDetails::class.java).fromJson("""{"matchingType":null}""")!!.matchingType)
    }

    @Test
    fun campaignStatusKeepsDefaultsAndWritesEveryKey() {
        val adapter = moshi.adapter(CampaignStatus::class.java)
        // Only campaignId and count are given, so every other field must equal the constructor
        // default.
        val status = adapter.fromJson("""{"campaignId":"c","count":2}""")!!
        assertEquals(CampaignStatus(campaignId = "c", count = 2), status)
        // serializeNulls also writes null-valued properties, so the decoded object holds all ten
        // keys.
        assertEquals(10, moshi.adapter(Map::class.java).fromJson(adapter.serializeNulls().toJson(status))!!.size)
        fails(CampaignStatus::class.java, """{"shownCountPerSession":null}""")
    }

    @Test
    fun pushPayloadMapsItsRenamedKeysBothWays() {
        val adapter = moshi.adapter(GrxPayLoadResponse::class.java)
        val payload = adapter.fromJson("""{"contentTitle":"T","notificationId":"n","notificationIdInt":4,"projectId":"p",
            "statep":"s","grx_workflowId":"w","notiSentAt":"t0","actions":[{"type":"share"}],"style":{"type":"bigText","summary":"more"}}""")!!
        // The JSON keys statep, grx_workflowId and notiSentAt fill stateParams, workflowID and
        // sentAt.
        assertEquals(listOf("s", "w", "t0"), listOf(payload.stateParams, payload.workflowID, payload.sentAt))
        // An action with only its type reads with its other four fields null.
        assertEquals(Action("share", null, null, null, null), payload.actions!![0])
        // The style's summary key fills summaryText.
        assertEquals("more", payload.style!!.summaryText)
        val written = adapter.toJson(payload)
        // The written text uses the JSON names, not the Kotlin property names, and it is also the
        // failure message if the check fails.
        assertTrue(written, written.contains("\"statep\":\"s\"") && written.contains("\"grx_workflowId\":\"w\"") && written.contains("\"summary\":\"more\""))
        assertEquals(payload, adapter.fromJson(written))

        // projectId is required, and its absence is reported at the root path $.
        assertEquals("Required value 'projectId' missing at \$",
            fails(GrxPayLoadResponse::class.java, """{"contentTitle":"T","notificationId":"n","notificationIdInt":4}"""))
        // contentTitle may not be null.
        fails(GrxPayLoadResponse::class.java, """{"contentTitle":null}""")
    }

    @Test
    fun richPayloadReadsItsCarouselAndRefusesIncompleteParts() {
        val adapter = moshi.adapter(GrxRichPayLoadResponse::class.java)
        val payload = adapter.fromJson("""{"notificationId":"n","notificationIdInt":1,"projectId":"p","audioUrl":"a",
            "carousel":[{"title":"A","content":"a","image":"i","deeplink":"d","action_buttons":[{"btnText":"Go"}]}]}""")!!
        // The carousel key fills richCarousals and a slide's action_buttons key fills its button
        // list, while fields absent from the JSON read as null.
        assertEquals(RichCarousal(null, "A", "a", "i", "d", listOf(Action_Buttons(null, "Go"))), payload.richCarousals!![0])
        assertEquals(payload, adapter.fromJson(adapter.toJson(payload)))

        // Without projectId the rich payload is refused as well.
        fails(GrxRichPayLoadResponse::class.java, """{"notificationId":"n","notificationIdInt":1}""")
        // A carousel entry with only a title, content and image is refused.
        fails(RichCarousal::class.java, """{"title":"A","content":"a","image":"i"}""")
        assertEquals("Required value 'type' missing at \$", fails(Action::class.java, "{}"))
        // An action button without btnText is refused.
        fails(Action_Buttons::class.java, """{"btnUrl":"u"}""")
    }

    @Test
    fun savedPopupConfigIsReadIntoThePermissionPopup() {
        // title is read from its text, backgroundColor from its value, and promptRepeat leaves the
        // config at its default.
        val config = PopupConfigParser.parse("""{"enabled":true,"title":{"text":"Hi","value":"#fff"},
            "promptRepeat":{"text":"days","value":"3"},"backgroundColor":{"value":"#000"}}""")
        assertEquals(PermissionPopupConfig(enabled = true, title = "Hi", backgroundColor = "#000"), config)
        // An empty object, unparseable text and null all yield the default config instead of
        // throwing.
        assertEquals(PermissionPopupConfig(), PopupConfigParser.parse("{}"))
        assertEquals(PermissionPopupConfig(), PopupConfigParser.parse("not json"))
        assertEquals(PermissionPopupConfig(), PopupConfigParser.parse(null))
    }

    @Test
    fun notificationCentreEntry() {
        val adapter = moshi.adapter(NotificationCentreResponse::class.java)
        assertEquals(NotificationCentreResponse("x", 5L), adapter.fromJson("""{"payload":"x","cdate":5}"""))
        // Both fields are nullable, so absent keys read as null.
        assertEquals(NotificationCentreResponse(null, null), adapter.fromJson("{}"))
    }
}
