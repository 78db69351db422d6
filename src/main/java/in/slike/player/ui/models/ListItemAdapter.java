/*
 * Paged RecyclerView adapter for MediaConfig items. Items are diffed by id, and each row fills in
 * from the Stream that ConfigLoader has cached for that id. A row whose stream is not cached is
 * blanked. Thumbnails load asynchronously through ImageLoader. The item id is stored as the
 * ImageView tag, and any late result for a row that has since been rebound to another item is
 * dropped. Popup menu choices and download taps are reported through ItemClickSupport.injectClick,
 * using the RecyclerView captured in onAttachedToRecyclerView.
 */
package in.slike.player.ui.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import in.slike.player.ui.R;
import in.slike.player.ui.views.PlayGifView;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.Locale;

import imageloader.ImageCallback;
import imageloader.ImageLoader;

public class ListItemAdapter extends PagedListAdapter<MediaConfig, ListItemAdapter.ItemViewHolder> {

    /**
     * Pixel size of 55dp for this device, used as both the width and the height of the thumbnail
     * resize.
     */
    private int thumbSize;

    /**
     * Two items count as the same row when their ids match ignoring case; their contents count as
     * unchanged when equals holds.
     */
    private static DiffUtil.ItemCallback<MediaConfig> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaConfig>() {

        @Override
        @SuppressLint("DiffUtilEquals")
        public boolean areContentsTheSame(@NonNull MediaConfig oldItem, @NonNull MediaConfig newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull MediaConfig oldItem, @NonNull MediaConfig newItem) {
            return oldItem.getId().equalsIgnoreCase(newItem.getId());
        }

    };

    /**
     * The input is divided by 1,000,000 to get seconds. For example, a stream duration of
     * 3,725,000 is multiplied by 1000 in onBindViewHolder to give 3,725,000,000, so sec = 3725 and
     * the text is "Duration 01:02:05". A value of exactly 3600 seconds does not pass the > test
     * and shows as "Duration 60:00". Zero shows as "--:--".
     */
    protected String getVidTime(long timeMis) {
        String time;
        if (timeMis == 0) {
            time = "--:--";
        } else {
            long sec = timeMis / 1000000;

            if (sec > 3600) {
                time = String.format(Locale.getDefault(), "Duration %02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, (sec % 60));
            }
            else {
                time = String.format(Locale.getDefault(), "Duration %02d:%02d", sec / 60, (sec % 60));
            }
        }
        return time;

    }

    public ListItemAdapter(Context context) {
        super(DIFF_CALLBACK);
        // dp2px scales 55dp by the screen density of the given context.
        thumbSize = (int) CoreUtilsBase.dp2px(context.getResources(), 55.0f);
    }

    public void loadImageResource(int drawable, ImageView img) {
        img.setImageResource(drawable);
    }
    /**
     * Set when the adapter is attached and used as the target of forwarded clicks; it is null
     * before attachment.
     */
    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Visibility is only changed when it differs from the wanted state. Hiding uses GONE, so the
     * view takes no space.
     */
    protected void showView(View view, boolean doShow) {
        if (doShow) {
            if (view.getVisibility() != View.VISIBLE)
                view.setVisibility(View.VISIBLE);
        } else {
            if (view.getVisibility() == View.VISIBLE)
                view.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ListItemAdapter.ItemViewHolder holder, int position) {
        //bind text and set on clicklistener here
        MediaConfig item = getItem(position);
        // The stream comes from ConfigLoader's cache, which ListItemDataSource fills while parsing
        // each page. It is null when nothing is cached for this id.
        Stream stream = ConfigLoader.get().getStream(item.getId());
        if (stream != null) {
            // The id is stored as the tag before posting. The posted block and both image
            // callbacks compare against this tag, so a recycled row that now shows another item
            // ignores stale work.
            holder.imgThumb.setTag(item.getId());
            holder.imgThumb.post(()->{
                if (!item.getId().equals(holder.imgThumb.getTag())) return;
                if (!TextUtils.isEmpty(stream.getThumb())) {
                    // The thumbnail is resized to a thumbSize square with CENTER_INSIDE. If
                    // loading fails, the podcast placeholder is shown instead.
                    ImageLoader.instance.with(CoreUtilsBase.getLastContextUsingReflection()).load(stream.getThumb())
                            .resize(thumbSize, thumbSize).scaleType(ImageView.ScaleType.CENTER_INSIDE).into(new ImageCallback() {
                        @Override
                        public void onError(Exception e) {
                            if (!item.getId().equals(holder.imgThumb.getTag())) return;
                            loadImageResource(R.drawable.ic_podcast, holder.imgThumb);
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (!item.getId().equals(holder.imgThumb.getTag())) return;
                            holder.imgThumb.setImageBitmap(bitmap);
                        }
                    });
                } else {
                    // A stream without a thumbnail URL shows the placeholder straight away.
                    holder.imgThumb.setImageResource(R.drawable.ic_podcast);
                }
            });
            holder.txtTitle.setText(stream.getName());
            holder.txtSubTitle.setText(stream.getVendor_name());
            // The long literal makes the multiplication by 1000 happen in long arithmetic before
            // getVidTime divides by 1,000,000.
            holder.txtSubTitle1.setText(getVidTime(stream.getDuration()*1000l));
            // The popup menu is built fresh on each tap of the menu icon.
            holder.imgPopup.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(view.getContext(),view);
                popupMenu.inflate(R.menu.menu_audio_player_downloads);
                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    // Menu choices and download taps are forwarded through ItemClickSupport, with
                    // the holder's current adapter position.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        ItemClickSupport.injectClick(recyclerView, pos, menuItem);
                    return true;
                });
                popupMenu.show();
            });
            // The position is read at tap time, not bind time, so a row that has moved reports
            // where it is now. NO_POSITION, for example during removal, is ignored.
            holder.btnDownload.setOnClickListener(view -> {
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    ItemClickSupport.injectClick(recyclerView, pos, view);
            });
        } else {
            // Clearing the tag makes any pending thumbnail callback from an earlier binding fail
            // its id check. Removing the listeners keeps a recycled blank row from forwarding
            // clicks.
            holder.imgThumb.setTag(null);
            holder.imgThumb.setImageResource(R.drawable.ic_podcast);
            holder.txtTitle.setText("");
            holder.txtSubTitle.setText("");
            holder.txtSubTitle1.setText("");
            holder.imgPopup.setOnClickListener(null);
            holder.btnDownload.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public ListItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //inflate view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Holds the row's view references, looked up once when the row is inflated from list_item.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgThumb, imgPopup;
        public PlayGifView imgAnim;
        public View viewAnimBack;
        public TextView txtTitle, txtSubTitle, txtSubTitle1;
        public ImageView btnDownload;
        public ImageView btnDelete;
        public ProgressBar progressBar;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            //view references
            imgThumb = itemView.findViewById(R.id.imgThumb);
            imgPopup = itemView.findViewById(R.id.menuPopUp);
            txtTitle = itemView.findViewById(R.id.tvTopTitle);
            txtSubTitle = itemView.findViewById(R.id.tvTitle);
            txtSubTitle1 = itemView.findViewById(R.id.tvDateTime);
            btnDelete = itemView.findViewById(R.id.delete);
            btnDownload = itemView.findViewById(R.id.download);
            progressBar = itemView.findViewById(R.id.item_progress);
        }
    }
}
