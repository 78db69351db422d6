/*
 * Publishes the player's queue and now-playing details to an Android media session through
 * ExoPlayer's MediaSessionConnector, but only while ConfigResolver allows sessions.
 * createMediaSession tears down any earlier session, then builds a fresh session and connector and
 * binds the ExoPlayer. It also installs a queue navigator that asks CorePlayer for each window's
 * MediaConfig. While describing the current window, the navigator replaces the connector's
 * metadata provider through updateMeta, sometimes only after a poster download finishes. After
 * cleanSession, updateMeta does nothing, so late image results are dropped.
 */
package in.slike.player.v3.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;

import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

import imageloader.BitmapCallback;
import imageloader.ImageLoader;

public class MediaSessionHandler {
    private MediaSessionCompat mediaSession = null;
    private MediaSessionConnector mediaSessionConnector = null;
    /**
     * Set by createMediaSession and read by the navigator to map a window index to its
     * MediaConfig.
     */
    private CorePlayer corePlayer;
    private ConfigResolver resolver;

    public MediaSessionHandler() {
        resolver = ConfigResolver.get();
    }

    /**
     * Detaches the player before releasing the session, so the connector stops forwarding state to
     * it. Both fields end null, and the null checks make a second call do nothing.
     */
    public void cleanSession() {
        if(mediaSessionConnector != null) {
            mediaSessionConnector.setPlayer(null);
        }
        if(mediaSession != null) {
            mediaSession.release();
        }

        mediaSessionConnector = null;
        mediaSession = null;
    }

    public void createMediaSession(CorePlayer player) {
        // When sessions are turned off, an existing connector is fully unhooked, including its
        // preparer and navigator, and the session is released. corePlayer keeps its old value.
        if (!resolver.useMediaSession()) {
            if (mediaSessionConnector != null) {
                mediaSessionConnector.setPlayer(null);
                mediaSessionConnector.setPlaybackPreparer(null);
                mediaSessionConnector.setQueueNavigator(null);
                if (mediaSession != null) {
                    mediaSession.release();
                }
                mediaSessionConnector = null;
                mediaSession = null;
            }
            return;
        }

        this.corePlayer = player;

        // cleanSession has just nulled the connector, so the branch below always runs.
        // getMediaSession stores a new session in the field, and this local holds the same object
        // for the navigator.
        MediaSessionCompat mediaSession = null;
        cleanSession();

        if (mediaSessionConnector == null) {
            mediaSession = getMediaSession();
            mediaSessionConnector = new MediaSessionConnector(mediaSession);
        }

        mediaSessionConnector.setPlayer(player.getPlayer());

        TimelineQueueNavigator descriptionAdapter = new TimelineQueueNavigator(mediaSession) {
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {

                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                MediaConfig mediaConfig = corePlayer.getMediaConfigAt(windowIndex);
                // If CorePlayer has no config for the window, that queue entry gets no
                // description.
                if(mediaConfig == null) return null;

                String title = resolver.getMediaTitle(mediaConfig);
                String desc = resolver.getMediaDesc(mediaConfig);

                builder.setTitle(title);
                builder.setDescription(desc);
                builder.setMediaId(mediaConfig.getId());

                if(resolver.disableSessionSeek()) {
                    Bundle mediaExtras = new Bundle();
                    mediaExtras.putInt(MediaMetadataCompat.METADATA_KEY_DURATION, -1);
                    builder.setExtras(mediaExtras);
                }

                // Only the window now playing rebuilds metadata, although the navigator describes
                // every window. A Bitmap poster is used at once and a String poster is downloaded
                // first. A missing poster gives metadata without art, and any other poster type
                // leaves the existing metadata in place.
                if(resolver.enableWallCover() && windowIndex == player.getCurrentWindowIndex()) {

                    if (mediaConfig.getPoster() != null) {
                        if (mediaConfig.getPoster() instanceof Bitmap) {
                            updateMeta((Bitmap)mediaConfig.getPoster(), title, desc);
                        } else if (mediaConfig.getPoster() instanceof String) {
                            loadImage((String) mediaConfig.getPoster(), title, desc);
                        }
                    } else {
                        updateMeta(null, title, desc);
                    }
                }
                return builder.build();
            }
        };
        mediaSessionConnector.setQueueNavigator(descriptionAdapter);
        // The navigator describes the queue again only when the timeline changes, so a move to
        // another item asks for it, and the current item's metadata follows.
        player.getPlayer().addListener(new Player.Listener() {
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                if (mediaSessionConnector != null) mediaSessionConnector.invalidateMediaSessionQueue();
            }
        });
    }

    public MediaSessionCompat getMediaSession() {
        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(CoreUtilsBase.getLastContextUsingReflection(), "ExoPlayer");
        }
        return mediaSession;
    }

    /**
     * The connector calls the provider again whenever it needs metadata, so the duration is
     * re-read from the player each time. Art, title and description stay fixed at the values
     * captured in updateMeta. The title fills both the title and the display-title keys.
     */
    public static MediaMetadataCompat createMetadata(Bitmap bitmap, String title, String subtitle, Player player) {
        MediaMetadataCompat.Builder metaBuilt = new MediaMetadataCompat.Builder();
        if (bitmap != null) {
            metaBuilt.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        } else {
            metaBuilt.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);
        }
        metaBuilt.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        metaBuilt.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, subtitle);
        metaBuilt.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
        metaBuilt.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.getDuration());
        return metaBuilt.build();
    }

    /**
     * An empty URL does nothing, and a failed download leaves the previous metadata provider in
     * place.
     */
    private void loadImage(String url, String title, String desc) {
        if (TextUtils.isEmpty(url)) return;
        ImageLoader.with(null).load(url).fetchBitmap(new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap data) {
                updateMeta(data, title, desc);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * This swaps the provider instead of pushing metadata, so the captured values apply until the
     * next call. A null connector means the session was cleaned, and the update is dropped.
     */
    private void updateMeta(Bitmap bitmap, String title, String desc) {
        if (mediaSessionConnector == null) return;
        mediaSessionConnector.setMediaMetadataProvider(player -> createMetadata(bitmap, title, desc, player));
    }
}
