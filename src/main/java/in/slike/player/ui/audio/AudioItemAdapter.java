/*
 * Binds paged MediaConfig items to audio list rows. Each bind records the item on the holder and
 * asks ConfigLoader for the stream. When the stream arrives, the row gets the poster, name, vendor
 * and duration, plus a play, pause or progress overlay chosen from the player's current item and
 * last status. The stream and image loads finish later, so every callback compares the holder's
 * boundItem with the item it was started for, and skips the update if the row has been recycled.
 * DIFF_CALLBACK lets the paging list match items by id.
 */
package in.slike.player.ui.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import in.slike.player.ui.R;
import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IStreamListener;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

import java.util.List;
import java.util.Locale;

import imageloader.BitmapCallback;
import imageloader.ImageLoader;

public class AudioItemAdapter extends PagedListAdapter<MediaConfig, AudioItemAdapter.AudioItemViewHolder> {

    private int thumbWidth, thumbHeight;
    /**
     * Two items are the same when their ids match ignoring case, and their contents are compared
     * with MediaConfig.equals. oldItem's id must not be null.
     */
    private static DiffUtil.ItemCallback<MediaConfig> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaConfig>() {
        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(@NonNull MediaConfig oldItem, @NonNull MediaConfig newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull MediaConfig oldItem, @NonNull MediaConfig newItem) {
            return oldItem.getId().equalsIgnoreCase(newItem.getId());
        }
    };

    /**
     * Resize targets for poster images, computed once per adapter: the device width and 260, each
     * passed through dp2px.
     */
    public AudioItemAdapter(Context context) {
        super(DIFF_CALLBACK);
        thumbWidth = (int) CoreUtilsBase.dp2px(context.getResources(), (float) CoreUtilsBase.getDeviceWidth());
        thumbHeight = (int) CoreUtilsBase.dp2px(context.getResources(), (float) (260));
    }

    @NonNull
    @Override
    public AudioItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.audio_list_item, parent, false);
        return new AudioItemViewHolder(view);
    }

    // state: 0 = hide all, 1 = show play, 2 = show pause, 3 = show progress
    private void handleState(final AudioItemViewHolder holder, int state) {
        // Each branch writes a visibility only when it differs. States 1 to 3 test for GONE
        // specifically, so a view set to INVISIBLE elsewhere stays INVISIBLE.
        if (state == 0) {
            if (holder.thumbContainer.getVisibility() == View.VISIBLE) {
                holder.thumbContainer.setVisibility(View.GONE);
            }

            if (holder.imgPause.getVisibility() == View.VISIBLE) {
                holder.imgPause.setVisibility(View.GONE);
            }

            if (holder.imgPlay.getVisibility() == View.VISIBLE) {
                holder.imgPlay.setVisibility(View.GONE);
            }


            if (holder.progressBar.getVisibility() == View.VISIBLE) {
                holder.progressBar.setVisibility(View.GONE);
            }
        } else if (state == 1) {
            if (holder.thumbContainer.getVisibility() == View.GONE)
                holder.thumbContainer.setVisibility(View.VISIBLE);
            if (holder.imgPause.getVisibility() == View.VISIBLE)
                holder.imgPause.setVisibility(View.GONE);
            if (holder.imgPlay.getVisibility() == View.GONE)
                holder.imgPlay.setVisibility(View.VISIBLE);


            if (holder.progressBar.getVisibility() == View.VISIBLE)
                holder.progressBar.setVisibility(View.GONE);
        } else if (state == 2) {

            if (holder.thumbContainer.getVisibility() == View.GONE)
                holder.thumbContainer.setVisibility(View.VISIBLE);
            if (holder.imgPause.getVisibility() == View.GONE)
                holder.imgPause.setVisibility(View.VISIBLE);
            if (holder.imgPlay.getVisibility() == View.VISIBLE)
                holder.imgPlay.setVisibility(View.GONE);


            if (holder.progressBar.getVisibility() == View.VISIBLE)
                holder.progressBar.setVisibility(View.GONE);
        } else if (state == 3) {
            if (holder.thumbContainer.getVisibility() == View.GONE)
                holder.thumbContainer.setVisibility(View.VISIBLE);
            if (holder.imgPause.getVisibility() == View.VISIBLE)
                holder.imgPause.setVisibility(View.GONE);
            if (holder.imgPlay.getVisibility() == View.VISIBLE)
                holder.imgPlay.setVisibility(View.GONE);
            if (holder.progressBar.getVisibility() == View.GONE)
                holder.progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only the row whose id matches the player's current item gets an overlay. Every other row,
     * and every row when there is no player, is hidden with state 0. For the current item,
     * currentState 5 shows pause, 7 shows play, and any other value or a missing status shows the
     * progress bar.
     */
    private void updateStatus(MediaConfig config, AudioItemViewHolder holder) {

        if (SlikePlayer3.getPlayer() != null) {
            MediaConfig localConfig = SlikePlayer3.getPlayer().getCurrentPlaying();
            if (localConfig != null && config != null && localConfig.getId().equalsIgnoreCase(config.getId())) {
                Status status = SlikePlayer3.getPlayer().getLastStatus();
                if (status != null) {
                    if (status.currentState == 5) {
                        handleState(holder, 2);
                    } else if (status.currentState == 7) {
                        handleState(holder, 1);
                    } else if (status.currentState == 8) {
                        handleState(holder, 3);
                    } else {
                        handleState(holder, 3);
                    }
                } else {
                    handleState(holder, 3);
                }
            } else {
                handleState(holder, 0);
            }
        } else {
            handleState(holder, 0);
        }
    }


    /**
     * May return null for a position whose page is not loaded yet, when the list uses
     * placeholders.
     */
    public MediaConfig getItemAt(int position) {
        return getItem(position);
    }

    /**
     * getCurrentList() is null before any list is submitted, so this call throws then. Otherwise
     * it returns PagedList.snapshot(), a copy that does not follow later loads.
     */
    public List<MediaConfig> getSnapshot() {
        return getCurrentList().snapshot();
    }

    @Override
    public void onBindViewHolder(@NonNull AudioItemViewHolder holder, int position) {

        // The item at this position must be loaded, because a null placeholder fails at getId.
        MediaConfig item = getItem(position);
        // Recorded before the asynchronous stream request, so callbacks can tell whether the
        // holder was rebound in the meantime. The check compares references.
        holder.boundItem = item;
        ConfigLoader.get().getStream(item.getId(), null, new IStreamListener() {
            @Override
            public void onStreamLoaded(Stream stream, SAException exception) {
                if (holder.boundItem != item) return;
                // A missing stream resets the row to the default icon and blank text, which clears
                // whatever a recycled holder was showing.
                if (stream == null) {
                    holder.imgThumb.setImageResource(R.drawable.ic_podcast);
                    holder.txtLine1.setText("");
                    holder.txtLine2.setText("");
                    holder.txtLine3.setText("");
                    updateStatus(item, holder);
                }
                if (stream != null) {
                    String url = "";
                    // The poster is preferred, then the thumb. With neither, the row shows the
                    // default icon.
                    if (!TextUtils.isEmpty(stream.getPoster())) {
                        url = stream.getPoster();
                    } else if (!TextUtils.isEmpty(stream.getThumb())) {
                        url = stream.getThumb();
                    } else {
                        holder.imgThumb.setImageResource(R.drawable.ic_podcast);
                    }

                    if (!TextUtils.isEmpty(url)) {
                        final String finalUrl = url;
                        ImageLoader.INSTANCE.with(CoreUtilsBase.getLastContextUsingReflection()).load(finalUrl).resize(thumbWidth, thumbHeight).scaleType(ImageView.ScaleType.CENTER_INSIDE).into(new BitmapCallback() {
                            @Override
                            public void onError(Exception e) {
                                // Loader callbacks post to the view and re-check boundItem there,
                                // so a late image never lands on a row that now shows another
                                // item.
                                holder.imgThumb.post(() -> {
                                    if (holder.boundItem == item) {
                                        holder.imgThumb.setImageResource(R.drawable.ic_podcast);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                holder.imgThumb.post(() -> {
                                    if (holder.boundItem == item) {
                                        holder.imgThumb.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        });
                    }
                    holder.txtLine1.setText(stream.getName());
                    holder.txtLine2.setText(stream.getVendor_name());
                    holder.txtLine3.setText(getVidTime(stream.getDuration() * 1000L));

                    updateStatus(item, holder);
                }
            }
        });
    }

    /**
     * boundItem is the identity token that the bind callbacks compare against. View lookups happen
     * once, here.
     */
    class AudioItemViewHolder extends RecyclerView.ViewHolder {


        public ImageView imgThumb, imgPlay, imgPause;
        public TextView txtLine1, txtLine2, txtLine3;
        public RelativeLayout thumbContainer;
        public ProgressBar progressBar;
        MediaConfig boundItem;

        public AudioItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            imgPlay = itemView.findViewById(R.id.play_img);
            imgPause = itemView.findViewById(R.id.pause_img);
            txtLine1 = itemView.findViewById(R.id.txt_line1);
            txtLine2 = itemView.findViewById(R.id.txt_line2);
            txtLine3 = itemView.findViewById(R.id.txt_line3);
            thumbContainer = itemView.findViewById(R.id.imgThumbContainer);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * A pos of 0 shows --:--. Otherwise pos / 1,000,000 gives tm, and hours appear only when tm
     * exceeds 3600, so exactly 3600 prints 60:00. For example, pos 3,723,000,000 gives tm 3723 and
     * 01:02:03.
     */
    protected String getVidTime(final long pos) {

        if (pos == 0) return "--:--";

        long hours, minutes, seconds;
        long tm = pos / 1000000;
        if (tm > 3600) {
            hours = tm / 3600;
            minutes = (tm % 3600) / 60;
            seconds = tm % 60;

            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            minutes = tm / 60;
            seconds = tm % 60;
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Only delegates to the superclass. Nothing cancels pending stream or image callbacks on
     * detach, so those callbacks rely on the boundItem check.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull AudioItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
