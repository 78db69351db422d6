/*
 * Base screen that shows one RecyclerView. Subclasses give the layout id and build a Holder around
 * the inflated view; the base then sets the layout manager, the adapter and row clicks, and hands
 * the holder back through onHolderCreated. The adapter is kept by the fragment and outlives view
 * recreation, so setAdapter works before or after the view exists. Request answers arrive through
 * handleResponse and onErrorResponse, and they reach the subclass hooks only while the fragment is
 * added to an activity.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.Request;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyResponse;

import core.RequestManager;
import ui.RowAdapter;

/**
 * A screen made of one list: it inflates its layout, builds its holder, shows its adapter, hands
 * row taps to {@link #onItemClick} and sends its requests, whose answers reach
 * {@link #onRequestSuccess} and {@link #onRequestError} while the screen is attached.
 */
public abstract class BaseListFragment<H extends BaseListFragment.Holder> extends Fragment
        implements Response.ErrorListener {

    /** The screen's views: its list, laid out by {@link #createLayoutManager}. */
    public static class Holder {
        public final View fragmentView;
        public final RecyclerView recyclerView;

        public Holder(View fragmentView, int recyclerViewId) {
            this.fragmentView = fragmentView;
            // The id must name a RecyclerView in the inflated layout; otherwise findViewById gives
            // null and onCreateView fails when it uses the list.
            this.recyclerView = fragmentView.findViewById(recyclerViewId);
        }

        /**
         * Subclasses override this to use a grid; the default is a vertical linear list.
         */
        public RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context);
        }
    }

    /** Gives each row the columns its adapter asks for. */
    public final class SpanLookup {
        /**
         * Without an adapter, every position takes the full span count, so each row fills a grid
         * line; with a span count of 2, for example, a row takes both columns.
         */
        public GridLayoutManager.SpanSizeLookup lookup(final int spanCount) {
            return new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter == null ? spanCount : adapter.getSpanSize(position, spanCount);
                }
            };
        }
    }

    private H holder;
    private RowAdapter adapter;

    public abstract int getLayoutId();

    protected abstract H createHolder(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing false uses the container's layout params but leaves attaching the view to the
        // fragment manager.
        View view = inflater.inflate(getLayoutId(), container, false);
        holder = createHolder(view);
        final RecyclerView list = holder.recyclerView;
        list.setLayoutManager(holder.createLayoutManager(view.getContext()));
        // The adapter may still be null here; setAdapter later puts it on the live list.
        list.setAdapter(adapter);
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
                // Recycled views keep the listener they already have, so no row gets a second one,
                // and a row whose own code set a click listener keeps that listener.
                if (!child.hasOnClickListeners()) {
                    child.setOnClickListener(v -> {
                        int position = list.getChildAdapterPosition(v);
                        // A view that is being removed or is not yet bound reports NO_POSITION,
                        // and such taps are ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            onItemClick(position, list.getChildViewHolder(v), v, list);
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onHolderCreated(holder, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The subclass hook runs while the holder still exists, so it can release views; after
        // this, getHolder returns null until the next onCreateView.
        onViewDestroyed();
        holder = null;
        super.onDestroyView();
    }

    public void onHolderCreated(H holder, Bundle savedState) {
    }

    public void onViewDestroyed() {
    }

    public H getHolder() {
        return holder;
    }

    public View getRootView() {
        return getView();
    }

    public SpanLookup spanLookup() {
        return new SpanLookup();
    }

    public void setAdapter(RowAdapter rowAdapter) {
        adapter = rowAdapter;
        if (holder != null) {
            holder.recyclerView.setAdapter(rowAdapter);
        }
    }

    public boolean isDetachedFromActivity() {
        // True when there is no activity or the fragment is not added; the request callbacks use
        // it to drop answers that arrive late.
        return getActivity() == null || !isAdded();
    }

    public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View view, RecyclerView recyclerView) {
    }

    /** Sends the request through the app's queue. */
    public void addRequest(Request<?> request) {
        RequestManager.get(getContext()).add(request);
    }

    /** An answer of one of this screen's requests; dropped once the screen is detached. */
    public void handleResponse(VolleyResponse<?> response, Object data) {
        if (!isDetachedFromActivity()) {
            onRequestSuccess(response, data);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!isDetachedFromActivity()) {
            onRequestError(error);
        }
    }

    public void onRequestSuccess(VolleyResponse<?> response, Object data) {
    }

    public void onRequestError(VolleyError error) {
    }

    /** Hides the list: the screen has nothing to show. */
    public void showErrorView() {
        if (holder != null) {
            holder.recyclerView.setVisibility(View.GONE);
        }
    }
}
