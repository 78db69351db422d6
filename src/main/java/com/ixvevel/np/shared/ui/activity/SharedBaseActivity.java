package com.ixvevel.np.shared.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens that host the MREC-plus ad. */
public abstract class SharedBaseActivity extends AppCompatActivity {

    /** Told when the MREC-plus ad opens (true) or closes (false); screens that react override it. */
    public void onMrecPlusStateChanged(boolean shown) {
    }
}
