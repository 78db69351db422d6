package com.ixvevel.np.shared.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/** A screen that redraws itself in a newly chosen theme. */
public abstract class ThemeAwareActivity extends AppCompatActivity {

    public void applyTheme() {
        recreate();
    }
}
