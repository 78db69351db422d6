/*
 * Shows the language names as a single-choice list and saves the tapped row's publication id and
 * language code. The resource arrays language_names, language_publication_ids and language_codes
 * are read as parallel lists, so one index picks the name, publication and code of one language,
 * and the three must keep the same length and order.
 */
package languagelist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvevel.np.shared.R;

import java.util.Arrays;

import fragments.BaseFragment;
import prefs.PreferenceHelper;

/**
 * The first screen: the languages the app offers, from the list shipped in its resources. A tap
 * stores that language and its publication as the user's choice.
 */
public class LanguageListFragment extends BaseFragment {

    private ListView languageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_list, container, false);
        languageList = view.findViewById(R.id.languageList);
        languageList.setAdapter(new ArrayAdapter<>(inflater.getContext(),
                android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.language_names)));
        languageList.setOnItemClickListener((parent, item, position, id) -> choose(position));
        // The stored publication id is matched against the ids array; indexOf gives -1 when none
        // is stored or it is not listed, and then no row is checked.
        int chosen = Arrays.asList(getResources().getStringArray(R.array.language_publication_ids))
                .indexOf(PreferenceHelper.getPublicationId(inflater.getContext()));
        if (chosen >= 0) {
            languageList.setItemChecked(chosen, true);
        }
        return view;
    }

    private void choose(int position) {
        // requireContext throws if the fragment is no longer attached when the tap arrives.
        Context context = requireContext();
        PreferenceHelper.setPreference(context, PreferenceHelper.KEY_PUBLICATION_ID,
                getResources().getStringArray(R.array.language_publication_ids)[position]);
        PreferenceHelper.setPreference(context, PreferenceHelper.KEY_LANGUAGE_CODE,
                getResources().getStringArray(R.array.language_codes)[position]);
        languageList.setItemChecked(position, true);
    }
}
