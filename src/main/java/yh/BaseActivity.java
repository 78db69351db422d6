/*
 * Hosts one screen component in the contentView container and drops back presses until
 * setBackEnabled(true) is called. showContent reveals the container, attaches a component from
 * createFragment when none is there, then calls the overridable onBackNavigationReady hook.
 */
package yh;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.shared.R;

import vd.ScreenComponent;
import zd.ContentFragment;

/**
 * An activity that hosts one screen component in its contentView. Back is ignored until the
 * content is ready.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final ActivityDelegate activityDelegate = new ActivityDelegate();
    private boolean backEnabled;

    protected abstract ScreenComponent createFragment();

    public ActivityDelegate getActivityDelegate() {
        return activityDelegate;
    }

    /** Shows contentView, adds the screen component unless one is attached, then enables back. */
    public void showContent() {
        findViewById(R.id.contentView).setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Skipping when a component is already attached stops a repeated call from replacing the
        // screen with a new instance.
        if (fragmentManager.findFragmentById(R.id.contentView) == null) {
            // commitNow attaches the component synchronously, so it is in place before the hook
            // below runs and getCurrentFragment can find it.
            fragmentManager.beginTransaction().replace(R.id.contentView, createFragment()).commitNow();
        }
        onBackNavigationReady();
    }

    public ContentFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentView);
        // Null when no component is attached, or when the attached one is not a ContentFragment.
        return fragment instanceof ContentFragment ? (ContentFragment) fragment : null;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    protected void onBackNavigationReady() {
    }

    @Override
    public void onBackPressed() {
        if (backEnabled) {
            super.onBackPressed();
        }
    }
}
