package yh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;

/**
 * Finishes a BaseActivity's creation: a fresh start shows its content and hands a deeplink on to
 * the router.
 */
public class ActivityDelegate {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // A recreated activity has shown its content already.
        if (savedInstanceState != null) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showContent();
        }
        routeDeeplink(activity);
    }

    /** An intent whose action names the deeplink router is handed on to it with its link. */
    private void routeDeeplink(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null && DeeplinkTransitionActivity.class.getName().equals(intent.getAction())) {
            activity.startActivity(new Intent(activity, DeeplinkTransitionActivity.class)
                    .setData(intent.getData()).putExtra("isFromMain", true));
        }
    }
}
