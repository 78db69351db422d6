// Stand-in for androidx.viewbinding's ViewBinding (androidx.databinding:viewbinding is served only
// by Google's repository): a generated binding's root view.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
