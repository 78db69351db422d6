/*
 * Page-keyed paging source that fetches MediaConfig pages from baseUrl with json=1, the page
 * number and 20 rows. Each response is a JSON array. Every entry is parsed into a Stream, which is
 * cached in ConfigLoader, while the list itself only gets a light MediaConfig with id, poster and
 * thumb; ListItemAdapter later reads the full stream back by id. Progress is posted to two
 * LiveData: networkState for every load and initialLoad for the first page only. ukey remembers
 * the first id of the last accepted page, so a page that starts with that same id again is
 * rejected.
 */
package in.slike.player.ui.models;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.dravenix.netkit.exception.HttpException;

import in.slike.player.v3.network.NetworkState;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IStreamListener;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.List;

import com.dravenix.netkit.request.HttpRequest;

import com.dravenix.netkit.method.HttpMethod;

import com.dravenix.netkit.response.HttpResponse;
import com.dravenix.netkit.response.ResponseCallback;

import com.dravenix.netkit.network.NetworkManager;

import org.json.JSONArray;

public class ListItemDataSource extends PageKeyedDataSource<Integer, MediaConfig> {

    /**
     * Number of rows requested per page; it is also sent as the rows query parameter.
     */
    public static final int PAGE_SIZE = 20;
    private static final int FIRST_PAGE = 1;

    /**
     * networkState follows every load, including loadBefore and loadAfter; initialLoad only
     * changes during loadInitial.
     */
    MutableLiveData<NetworkState> networkState = new MutableLiveData<>();
    MutableLiveData<NetworkState> initialLoad = new MutableLiveData<>();

    private final String TAG = this.getClass().getSimpleName();
    private String baseUrl;
    private String strFilters = "";

    public MutableLiveData getInitialLoading() {
        return initialLoad;
    }

    public MutableLiveData getNetworkState() {
        return networkState;
    }

    /**
     * Id of the first item in the last accepted page. It stays empty until the first successful
     * load, so the repeat check at 447 is skipped on the first page.
     */
    private String ukey = "";

    public ListItemDataSource() {
    }

    public ListItemDataSource(String URL) {
        setBaseUrl(URL);
    }

    /**
     * Exactly one of callback, for the initial load, or lcallback, for before and after loads, is
     * non-null. nextPage becomes the key passed to that callback.
     */
    private void loadRequest(String URL, final LoadInitialCallback<Integer, MediaConfig> callback,
                             final LoadCallback<Integer, MediaConfig> lcallback, final Integer nextPage) {
        final long startTime = System.currentTimeMillis();
        HttpRequest request = new HttpRequest(URL, HttpMethod.GET);
        NetworkManager.instance.getTracker().track(request.getUrl(), 1);
        request.send(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                List<MediaConfig> items;
                // A null response, an empty body, or a body that yields no items delivers no
                // result. The initial load then reports EMPTY, and networkState reports ERROR.
                if (response == null || TextUtils.isEmpty(response.getBody()) || (items = createListItemList(response.getBody(), startTime)) == null) {
                    if (callback != null)
                        initialLoad.postValue(NetworkState.EMPTY);
                    networkState.postValue(NetworkState.ERROR);
                    return;
                }

                // If page 3 starts with the same id as page 2, the page is treated as already
                // seen: ERROR is posted and no items are delivered.
                if (!ukey.isEmpty() && items.get(0).getId().equalsIgnoreCase(ukey)) {
                    if (callback != null)
                        initialLoad.postValue(NetworkState.EMPTY);
                    networkState.postValue(NetworkState.ERROR);
                    return;
                }

                // ukey is updated before delivery so that the next response is compared against
                // this page.
                ukey = items.get(0).getId();
                if (callback != null) {
                    // The previous key is null, so paging never calls loadBefore from the first
                    // page.
                    callback.onResult(items, null, nextPage);
                    initialLoad.postValue(NetworkState.LOADED);
                } else if (lcallback != null)
                    lcallback.onResult(items, nextPage);

                networkState.postValue(NetworkState.LOADED);
            }

            @Override
            public void onError(HttpException e) {
                if (callback != null)
                    initialLoad.postValue(NetworkState.ERROR);

                networkState.postValue(NetworkState.NETWORK_ERROR);

                if (callback != null) {
                    initialLoad.postValue(NetworkState.NETWORK_ERROR);
                }
            }
        });
    }


    /**
     * Returns null for invalid JSON, an empty array, or an array in which no entry parses into a
     * stream; it never returns an empty list.
     */
    public List<MediaConfig> createListItemList(String responseString, long startTime) {
        try {
            JSONArray jsonArray = new JSONArray(responseString);
            int length = jsonArray.length();
            if (length == 0)
                return null;

            List<MediaConfig> configList = new ArrayList<>();
            try {
                for (int i = 0; i < length; i++) {
                    // Entries that do not parse into a stream are skipped rather than failing the
                    // page.
                    Stream stream = Stream.parseStream(null, null, jsonArray.optJSONObject(i), startTime, null);
                    if (stream != null) {

                        MediaConfig config = new MediaConfig().setSlikeID(stream.getId())
                                .setPoster(stream.getPoster())
                                .setThumb(stream.getThumb());
                        // A stream that came with its media is cached at once (cacheStream keeps no other).
                        ConfigLoader.get().cacheStream(stream);

                        // For a stream without media, a second parseStream call takes a listener
                        // and caches the result whenever it arrives. The row's config is added to
                        // the list right away either way.
                        if (!stream.isMediaExists()) {
                            Stream.parseStream(stream, null, null, startTime, new IStreamListener() {
                                @Override
                                public void onStreamLoaded(Stream mediaConfig, SAException error) {
                                    if (mediaConfig != null)
                                        ConfigLoader.get().cacheStream(mediaConfig);
                                }
                            });
                        }

                        configList.add(config);
                    }

                }

                if (configList.isEmpty())
                    configList = null;

                return configList;
            } catch (Exception e) {
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, MediaConfig> callback) {
        // For example, a baseUrl of X gives X?json=1&page=1&rows=20, and 2 is the key of the
        // following page. Because the query starts with "?", baseUrl must not already carry a
        // query string.
        String URL = baseUrl + "?json=1" + "&page=" + FIRST_PAGE + "&rows=" + PAGE_SIZE;
        networkState.postValue(NetworkState.LOADING);
        initialLoad.postValue(NetworkState.LOADING);
        loadRequest(URL, callback, null, 2);
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, MediaConfig> callback) {
        String URL = baseUrl + "?json=1" + "&page=" + params.key + "&rows=" + PAGE_SIZE;
        networkState.postValue(NetworkState.LOADING);
        // Asking for page 1 gives a null previous key, so there is nothing before it.
        loadRequest(URL, null, callback, params.key > 1 ? params.key - 1 : null);
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, MediaConfig> callback) {
        String URL = baseUrl + "?json=1" + "&page=" + params.key + "&rows=" + PAGE_SIZE;
        networkState.postValue(NetworkState.LOADING);
        // The next key is the current key plus one, for example page 2 leads to 3. Keys from
        // loadInitial start at 2.
        loadRequest(URL, null, callback, params.key > 1 ? params.key + 1 : null);
    }

    public void setBaseUrl(String value) {
        baseUrl = value;
    }

    public void setFilters(String filters) {
        // Null is stored as an empty string so the field is never null.
        strFilters = (filters == null) ? "" : filters;
    }

}
