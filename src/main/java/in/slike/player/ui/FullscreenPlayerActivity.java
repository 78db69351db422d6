package in.slike.player.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import in.slike.player.v3core.configs.MediaConfig;

/**
 * The mini player's full-screen mode: a landscape screen holding a PlayerFragment with no media
 * of its own, so it attaches to what SlikePlayer3 is already playing. Its PiP button calls
 * minimize(), which returns to the mini player.
 */
public class FullscreenPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        if (savedInstanceState == null)
            PlayerFragment.getPlayer(getSupportFragmentManager(), root.getId(), 0, true, (MediaConfig[]) null);
    }

    public void minimize() {
        setResult(RESULT_OK);
        finish();
    }
}
