/*
 * Paging factory that builds a new ListItemDataSource from the current URL and filters on each
 * create call. It posts each new source to LiveData so observers can reach the latest source's
 * state LiveData.
 */
package in.slike.player.ui.models;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

public class ListItemDataSourceFactory extends DataSource.Factory {

    private MutableLiveData<ListItemDataSource> itemLiveDataSource = new MutableLiveData<>();
    private String baseUrl;
    private String filters = "";

    public ListItemDataSourceFactory() {
    }

    public ListItemDataSourceFactory(String requestURL) {
        setURL(requestURL);
    }

    @Override
    public DataSource create() {
        ListItemDataSource dataSource = new ListItemDataSource(baseUrl);
        dataSource.setFilters(filters);
        // postValue is used so the new source can be published from a thread other than the main
        // thread.
        itemLiveDataSource.postValue(dataSource);
        return dataSource;
    }

    public MutableLiveData<ListItemDataSource> getItemLiveDataSource() {
        return itemLiveDataSource;
    }

    /**
     * The new URL and filters only reach data sources created after they are set.
     */
    public void setFilters(String filters) {
        this.filters = filters;
    }

    public void setURL(String requestURL) {
        this.baseUrl = requestURL;
    }
}
