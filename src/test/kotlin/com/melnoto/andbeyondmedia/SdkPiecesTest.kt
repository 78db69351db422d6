/*
 * Robolectric tests for two SDK pieces. The first is EventHandler, which, with all three event
 * settings in the stored config at zero, must pass a crash straight on to the handler it was
 * given. The second is the generated view bindings, which must find each child by ID after
 * inflation and must fail with a named error when a required child is absent.
 */
package com.melnoto.andbeyondmedia

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.gms.ads.nativead.NativeAdView
import com.melnoto.andbeyondmedia.databinding.BannerAdViewBinding
import com.melnoto.andbeyondmedia.databinding.NativeAdViewBinding
import com.melnoto.andbeyondmedia.databinding.NativeMediaViewBinding
import com.melnoto.andbeyondmedia.sdk.AndBeyondMedia
import com.melnoto.andbeyondmedia.sdk.EventHandler
import com.melnoto.andbeyondmedia.sdk.SDKConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkPiecesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun crashNotSampledGoesToThePreviousHandler() {
        val store = AndBeyondMedia.getStoreService(app)
        // The config is stored before the handler is built, so the handler reads self, oom and
        // other as zero.
        store.setConfig(SDKConfig(events = SDKConfig.Events(self = 0, oom = 0, other = 0)))
        val passed = mutableListOf<Throwable>()
        val crash = IllegalStateException("from the SDK's own code")

        // The lambda is the previous handler passed to EventHandler, and it records each throwable
        // it receives.
        EventHandler(store) { _, e -> passed += e }.uncaughtException(Thread.currentThread(), crash)

        // Exactly one throwable, the same instance, must arrive.
        assertEquals(listOf<Throwable>(crash), passed)
    }

    @Test
    fun nativeAdBindingFindsEveryChildAndNamesTheFirstMissingOne() {
        val inflater = LayoutInflater.from(app)
        val binding = NativeAdViewBinding.inflate(inflater)
        // wrapperLayout is a direct child of the binding's root.
        assertSame(binding.root, binding.wrapperLayout.parent)
        assertSame(binding.mediaView, binding.root.findViewById(R.id.media_view))
        assertEquals(LinearLayout::class.java, NativeMediaViewBinding.inflate(inflater).root.javaClass)
        BannerAdViewBinding.inflate(inflater)

        // A NativeAdView holding only a bare FrameLayout has none of the IDs the binding requires.
        val empty = NativeAdView(app).apply { addView(FrameLayout(app)) }
        val missing = assertThrows(NullPointerException::class.java) { NativeAdViewBinding.bind(empty) }
        // The message names description, in package:id form, as the first required ID the binding
        // fails to find.
        assertEquals("Missing required view with ID: ${app.packageName}:id/description", missing.message)
        // Binding the banner to a plain FrameLayout fails on the root's type, not on a missing
        // child.
        assertThrows(ClassCastException::class.java) { BannerAdViewBinding.bind(FrameLayout(app)) }
    }
}
