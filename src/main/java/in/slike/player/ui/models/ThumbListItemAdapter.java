/*
 * Shows a paged list of media items as thumbnail rows and plays a chosen row inline through
 * SlikePlayer3, acting as the player's status listener. onAttachedToRecyclerView stores the
 * RecyclerView, which loadVideo, resume, onStatus and onVideoSizeChanged need for holder lookups
 * and scrolling, so those calls work only after the adapter is attached. loadVideo records the
 * playing position in currPos, and later size-change and status callbacks use it to resize that
 * row's video or scroll onward. A row's video panel is hidden when the row leaves the window and
 * shown again once a non-audio stream is playing.
 */
package in.slike.player.ui.models;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import in.slike.player.ui.R;
import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.MediaStatusDefaults;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.ui.AspectRatioFrameLayout;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.Locale;

import imageloader.BitmapCallback;
import imageloader.ImageLoader;

public class ThumbListItemAdapter extends PagedListAdapter<MediaConfig, ThumbListItemAdapter.ThumbItemViewHolder> implements IMediaStatus {
    /**
     * Rows are matched by id ignoring case, so ids that differ only in letter case count as the
     * same item; content changes are then judged by MediaConfig.equals.
     */
    private static DiffUtil.ItemCallback<MediaConfig> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaConfig>() {
        @Override
        public boolean areItemsTheSame(@NonNull MediaConfig oldItem,
                                       @NonNull MediaConfig newItem) {
            return oldItem.getId().equalsIgnoreCase(newItem.getId());
        }

        @Override
        @SuppressLint("DiffUtilEquals")
        public boolean areContentsTheSame(@NonNull MediaConfig oldItem,
                                          @NonNull MediaConfig newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * Target pixel size for loaded artwork: the device width and 260, both treated as dp and
     * converted to px for this context's display.
     */
    private int nW, nH;
    /**
     * Adapter position last passed to loadVideo that had a laid-out holder; starts at 0.
     */
    private int currPos = 0;
    private RecyclerView recyclerView;

    public ThumbListItemAdapter(@NonNull Context mCtx) {
        super(DIFF_CALLBACK);

        nW = (int) CoreUtilsBase.dp2px(mCtx.getResources(), CoreUtilsBase.getDeviceWidth());
        nH = (int)CoreUtilsBase.dp2px(mCtx.getResources(), 260);
    }

    /**
     * Callbacks that are not customised here forward to MediaStatusDefaults, with this adapter as
     * the listener.
     */
    @Override
    public Pair getAuthToken(MediaConfig mediaConfig) {
        return MediaStatusDefaults.getAuthToken(this, mediaConfig);
    }

    @Override
    public String getMsgForID(int statusCode) {
        return MediaStatusDefaults.getMsgForID(this, statusCode);
    }

    /**
     * Takes microseconds; 0 means unknown and yields a placeholder. Over one hour gives hh:mm:ss,
     * otherwise mm:ss. For example, 3725 s gives 01:02:05, while exactly 3600 s is not greater
     * than an hour and gives 60:00.
     */
    protected String getVidTime(long durationUs) {
        // duration not yet available
        if (durationUs == 0L) {
            return "--:--";
        }

        //convert to seconds
        long totalSeconds = durationUs / 1000000;
        if (totalSeconds > (60 * 60)) {
            long seconds = totalSeconds % 60;
            totalSeconds /= 60;
            long minutes = (totalSeconds) % 60;
            long hours = (totalSeconds) / 60;
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            long seconds = totalSeconds % 60;
            totalSeconds /= 60;
            long minutes = totalSeconds;
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    public void loadVideo(int index) {

        if(index == -1 || index >= getCurrentList().size()) return;

        MediaConfig config = getCurrentList().get(index);

        // With placeholders enabled, an unloaded position holds null, so nothing plays until that
        // page arrives.
        if (config == null)
            return;

        // A holder exists only for rows currently laid out; an off-screen row cannot be played
        // because its TextureView and panels are the render targets.
        ThumbItemViewHolder holder = (ThumbItemViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
        if (holder == null)
            return;

        // Set only once playback is about to start, so onStatus and onVideoSizeChanged refer to
        // this row.
        currPos = index;

        // Plays this single item into the row's texture and panels, with this adapter registered
        // for player callbacks.
        SlikePlayer3.playMedia(new RenderingObjects(holder.textureView, holder.adPanel, holder.frameLayout), new MediaConfig[]{config}, new Pair<>(0, 0L), this);

        int delay = 300;

        // After 300 ms the video panel is revealed, but only when ConfigLoader has a Stream for
        // the item, that stream is not audio-only, and the panel is still hidden.
        recyclerView.postDelayed(() -> {
            Stream st = ConfigLoader.get().getStream(config.getId());

            if(st != null && st.getAudioOnly() != 1 && holder.mainLayout.getVisibility() ==  View.GONE)
                holder.mainLayout.setVisibility(View.VISIBLE);
        }, delay);
    }

    @Override
    public AdObject onAdFor(MediaConfig mediaConfig, int i, long aLong) {
        return MediaStatusDefaults.onAdFor(this, mediaConfig, i, aLong);
    }

    @Override
    public void onAdStatus(AdsStatus adsStatus) {
        MediaStatusDefaults.onAdStatus(this, adsStatus);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public Pair onContainerRequired() {
        return MediaStatusDefaults.onContainerRequired(this);
    }

    @Override
    public void onCues(Object o) {
        MediaStatusDefaults.onCues(this, o);
    }

    @Override
    public void onError(SAException e) {

    }

    @Override
    public void onMute(boolean b) {
        MediaStatusDefaults.onMute(this, b);
    }

    @Override
    public PendingIntent onPendingIntent(MediaConfig mediaConfig) {
        return MediaStatusDefaults.onPendingIntent(this, mediaConfig);
    }

    @Override
    public void onPlayerReady(boolean b) {
        MediaStatusDefaults.onPlayerReady(this, b);
    }

    @Override
    public PolicyConfig onPolicyConfig(MediaConfig mediaConfig) {
        return MediaStatusDefaults.onPolicyConfig(this, mediaConfig);
    }

    @Override
    public void onPromptScreenShow() {
        MediaStatusDefaults.onPromptScreenShow(this);
    }

    @Override
    public void onStatus(int statusCode, Status status) {

        // Status 4 resumes playback on the shared player service. Status 12 scrolls one row
        // forward, or back to row 0 from the last position: with 10 items and currPos 9 it scrolls
        // to 0, and with currPos 3 it scrolls to 4.
        if(statusCode == 4) {
            SlikePlayer3.getPlayerService().play();
        } else if(statusCode == 12) {
            // move on to the next item, wrapping around after the last one
            if(currPos >= getCurrentList().size() - 1)
                recyclerView.smoothScrollToPosition(0);
            else
                recyclerView.smoothScrollToPosition(currPos + 1);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        // Resizes the row recorded by loadVideo; if that row is no longer laid out, the update is
        // dropped.
        ThumbItemViewHolder holder = (ThumbItemViewHolder) recyclerView.findViewHolderForAdapterPosition(currPos);
        if (holder == null)
            return;

        // The aspect ratio is width over height; for example, 1920x1080 gives about 1.78.
        holder.frameLayout.setAspectRatio(width / (float)height);
    }

    @Override
    public void onVolumeChanged(float v) {

    }

    @Override
    public void recommendData(ArrayList arrayList) {
        MediaStatusDefaults.recommendData(this, arrayList);
    }

    /**
     * Reconnects the shared player service to the row at index. It shows the row's video panel
     * under the same stream checks as loadVideo, points the player's surface at the row's
     * TextureView and re-adds this adapter as a listener; currPos is left unchanged.
     */
    public void resume(int index) {

        if(index == -1 || index >= getCurrentList().size()) return;

        // Unlike loadVideo, config is not null-checked here, so index must point at a loaded item
        // and not a placeholder.
        MediaConfig config = getCurrentList().get(index);
        Stream st = ConfigLoader.get().getStream(config.getId());
        ThumbItemViewHolder holder = (ThumbItemViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
        if (holder == null)
            return;

        if(st != null && st.getAudioOnly() != 1 && holder.mainLayout.getVisibility() ==  View.GONE)
            holder.mainLayout.setVisibility(View.VISIBLE);

        SlikePlayer3.getPlayerService().setSurface(holder.textureView);
        SlikePlayer3.getPlayerService().addListener(this);
    }

    /**
     * textureView, adPanel and frameLayout are the render targets handed to RenderingObjects in
     * loadVideo, and mainLayout is the panel hidden on detach and shown again around playback.
     */
    class ThumbItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgThumb;
        public TextView txtLine1, txtLine2, txtLine3;
        public AspectRatioFrameLayout frameLayout;
        public TextureView textureView;
        public FrameLayout mainLayout, adPanel;
        public ProgressBar progressBar;
        public ThumbItemViewHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            txtLine1 = itemView.findViewById(R.id.txt_line1);
            txtLine2 = itemView.findViewById(R.id.txt_line2);
            txtLine3 = itemView.findViewById(R.id.txt_line3);
            mainLayout = itemView.findViewById(R.id.mainPanel);
            adPanel = itemView.findViewById(R.id.adPanel);
            frameLayout = itemView.findViewById(R.id.contentPanel);
            textureView = itemView.findViewById(R.id.surfaceView);

            // Resize mode 0 is set only when the layout provides contentPanel.
            if (frameLayout != null)
                frameLayout.setResizeMode(0);

            progressBar = itemView.findViewById(R.id.item_progress);
        }
    }

    /**
     * Changes visibility only when it differs from the request; hiding uses GONE, so the view also
     * gives up its layout space.
     */
    protected void showView(View view, boolean show) {
        if (show && view.getVisibility() != View.VISIBLE)
            view.setVisibility(View.VISIBLE);
        else if (!show && view.getVisibility() == View.VISIBLE)
            view.setVisibility(View.GONE);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ThumbItemViewHolder holder, int position) {
        MediaConfig media = getItem(position);

        // Artwork, title, vendor and duration all come from the Stream that ConfigLoader holds for
        // this item's id; without one, the row keeps whatever it showed before.
        Stream stream = ConfigLoader.get().getStream(media.getId());
        if (stream != null) {

            String url;

            // Artwork preference is poster, then wave, then thumb; when none is set, a built-in
            // podcast icon is shown and the URL is empty.
            if(!TextUtils.isEmpty(stream.getPoster()))
                url = stream.getPoster();
            else if(!TextUtils.isEmpty(stream.getWave()))
                url = stream.getWave();
            else if(!TextUtils.isEmpty(stream.getThumb()))
                url = stream.getThumb();
            else {
                holder.imgThumb.setImageResource(R.drawable.ic_podcast);
                url = "";
            }

            // The tag is set even when the URL is empty and replaces any earlier URL, so a
            // download still pending for this holder no longer matches and is discarded.
            holder.imgThumb.setTag(url);

            if(!TextUtils.isEmpty(url)) {

                // Loads through the image library with the last known context, resized to nW by nH
                // and fitted with CENTER_INSIDE; a failed load leaves the current image in place.
                ImageLoader.INSTANCE.with(CoreUtilsBase.getLastContextUsingReflection()).load(url).resize(nW, nH).scaleType(ImageView.ScaleType.CENTER_INSIDE).into(new BitmapCallback() {

                    @Override
                    public void onError(Exception error) {

                    }

                    @Override
                    public void onSuccess(Bitmap result) {
                        // Posted so the bitmap is set from the view's UI thread.
                        // Skipped when the holder has since been bound to another image.
                        holder.imgThumb.post(() -> {
                            if (url.equals(holder.imgThumb.getTag()))
                                holder.imgThumb.setImageBitmap(result);
                        });
                    }
                });
            }

            holder.txtLine1.setText(stream.getName());
            holder.txtLine2.setText(stream.getVendor_name());
            // getDuration is multiplied by 1000 and getVidTime then divides by 1,000,000, so a
            // value of 3725000 becomes 3725 seconds, shown as 01:02:05.
            holder.txtLine3.setText(getVidTime(stream.getDuration() * 1000L));
        }
    }

    @NonNull
    @Override
    public ThumbItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_list_item, parent, false);

        return new ThumbItemViewHolder(view);
    }

    /**
     * Runs for every row that leaves the window, whether or not that row was playing.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull ThumbItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        //Hides the video panel until playback shows it again
        holder.mainLayout.setVisibility(View.GONE);
    }
}
