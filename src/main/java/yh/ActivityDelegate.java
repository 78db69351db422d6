package yh;

import android.app.Activity;
import android.os.Bundle;

/** Finishes a BaseActivity's creation: a fresh start shows its content. */
public class ActivityDelegate {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // A recreated activity has shown its content already.
        if (savedInstanceState == null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showContent();
        }
    }
}
