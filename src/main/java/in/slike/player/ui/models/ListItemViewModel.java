/*
 * Builds a paged, observable list of MediaConfig items loaded from one URL, plus two network-state
 * streams for the UI. A ListItemDataSourceFactory is created first, and both the paged list and
 * the state streams depend on it, so it must exist before the LivePagedListBuilder is built. Page
 * fetches run on a private pool of five threads, which is shut down when the ViewModel is cleared.
 */
package in.slike.player.ui.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;

import in.slike.player.v3.network.NetworkState;
import in.slike.player.v3core.configs.MediaConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListItemViewModel extends ViewModel {

    public LiveData<ListItemDataSource> liveDataSource;
    private LiveData<NetworkState> networkState;
    private LiveData<NetworkState> initialState;
    private ListItemDataSourceFactory itemDataSourceFactory;
    //Dispatcher
    private Executor executor = Executors.newFixedThreadPool(5);

    //Paged LiveData used in UI
    public LiveData<PagedList<MediaConfig>> itemPagedList;

    public ListItemViewModel(String url) {

        itemDataSourceFactory = new ListItemDataSourceFactory(url);
        liveDataSource = itemDataSourceFactory.getItemLiveDataSource();
        // switchMap re-subscribes whenever the factory publishes a new data source, so observers
        // follow the state of the current source rather than an earlier one.
        networkState = Transformations.switchMap(liveDataSource, dataSource -> dataSource.getNetworkState());
        initialState = Transformations.switchMap(liveDataSource, dataSource -> dataSource.getInitialLoading());

        // Pages hold 20 items and the first load also asks for 20; with placeholders on, positions
        // not yet loaded appear as null entries in the list.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setInitialLoadSizeHint(20)
                .setPageSize(20)
                .build();

        itemPagedList = (new LivePagedListBuilder(itemDataSourceFactory, config)).setFetchExecutor(executor).build();

    }

    public LiveData<NetworkState> getInitialLoadingState() {
        return initialState;
    }

    public LiveData<PagedList<MediaConfig>> getLiveData() {
        return itemPagedList;
    }

    public LiveData<NetworkState> getNetworkState() {
        return networkState;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        ((ExecutorService) executor).shutdown();
    }

    /**
     * Only notifies the adapter of the removal; the PagedList itself is not modified here.
     */
    public void removeItemAt(PagedListAdapter pagedListAdapter, int position) {

        pagedListAdapter.notifyItemRemoved(position);
    }
}
