/*
 * A bandwidth meter around ExoPlayer's DefaultBandwidthMeter. The Builder sets the starting
 * estimate and wraps the built meter. Estimate queries and event listener registration go straight
 * to the inner meter. getTransferListener returns this wrapper, so data sources report their
 * transfers here and each callback is then passed on to the inner meter, which updates the
 * estimate.
 */
package in.slike.player.v3.network;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * The bandwidth meter shared by the Slike data sources and player: ExoPlayer's default meter,
 * started from the country's or the configured bitrate estimate.
 */
public final class StreamBandwidthMeter implements BandwidthMeter, TransferListener {
    private final DefaultBandwidthMeter meter;

    private StreamBandwidthMeter(DefaultBandwidthMeter meter) {
        this.meter = meter;
    }

    @Override
    public long getBitrateEstimate() {
        // The current estimate in bits per second; before any transfer has ended, it is the
        // initial estimate set in the Builder.
        return meter.getBitrateEstimate();
    }

    @Override
    public long getTimeToFirstByteEstimateUs() {
        return meter.getTimeToFirstByteEstimateUs();
    }

    @Nullable
    @Override
    public TransferListener getTransferListener() {
        // Returning the wrapper rather than the inner meter keeps every transfer callback going
        // through the methods below.
        return this;
    }

    @Override
    public void addEventListener(Handler eventHandler, EventListener eventListener) {
        meter.addEventListener(eventHandler, eventListener);
    }

    @Override
    public void removeEventListener(EventListener eventListener) {
        meter.removeEventListener(eventListener);
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // The inner meter skips transfers that are not counted as full network speed, for example
        // those with isNetwork set to false.
        meter.onTransferInitializing(source, dataSpec, isNetwork);
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferStart(source, dataSpec, isNetwork);
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        // Bytes are added up here, and the estimate is recalculated from them when the transfer
        // ends.
        meter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred);
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        meter.onTransferEnd(source, dataSpec, isNetwork);
    }

    public static final class Builder {
        private final DefaultBandwidthMeter.Builder builder;

        public Builder(Context context) {
            builder = new DefaultBandwidthMeter.Builder(context);
        }

        /** Starts from the typical bitrates of the given country (ISO code). */
        public Builder setInitialBitrateEstimate(String countryCode) {
            // Replaces the starting estimates for every network type with that country's typical
            // values; if both setters are called, the later one wins.
            builder.setInitialBitrateEstimate(countryCode);
            return this;
        }

        /** A value of 0 or less keeps the country's estimate. */
        public Builder setInitialBitrateEstimate(long bitrate) {
            // For example, 0 or -1 changes nothing, while 2,000,000 sets the starting estimate to
            // 2 Mbit/s for every network type.
            if (bitrate > 0) builder.setInitialBitrateEstimate(bitrate);
            return this;
        }

        public StreamBandwidthMeter build() {
            // Each call builds a new inner meter with the current settings.
            return new StreamBandwidthMeter(builder.build());
        }
    }
}
