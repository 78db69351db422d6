/*
 * Supplies ListItemViewModel instances built with the URL given to this factory, because
 * ViewModelProvider cannot pass constructor arguments itself.
 */
package in.slike.player.ui.models;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

public class ListItemViewModelProvider implements ViewModelProvider.Factory {

    private int mExtra;
    private String url;

    public ListItemViewModelProvider(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        // The library's default for this overload forwards to create(Class), so both paths end in
        // the URL-based constructor.
        return ViewModelProvider.Factory.super.create(modelClass, extras);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {

        return (T) new ListItemViewModel(url);
    }
}
