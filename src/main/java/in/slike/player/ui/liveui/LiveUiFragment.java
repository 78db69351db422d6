/*
 * Shows a live screen that counts down 20 seconds from the moment its view is created. On each
 * one-second tick it writes zero-padded hours, minutes and seconds into three text views. When the
 * count ends it hides the start layout and shows the end layout. The info icon adds an
 * InfoSheetFragment into R.id.frameLayout of the host activity under the tag "infoFragment", which
 * the sheet's close button looks for. The timer is cancelled in onDestroy.
 */
package in.slike.player.ui.liveui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import in.slike.player.ui.R;

import java.util.concurrent.TimeUnit;

public class LiveUiFragment extends Fragment {

    TextView hours;
    TextView minutes;
    TextView seconds;
    RelativeLayout start_screen;
    RelativeLayout end_screen;

    public static LiveUiFragment newInstance() {
        LiveUiFragment fragment = new LiveUiFragment();
        return fragment;
    }

    private CountDownTimer countDownTimer;

    /**
     * Any running timer is cancelled first, so only one timer writes to the views; length is in
     * milliseconds.
     */
    private void startTimer(int length){
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(length, 1000) {
            @Override
            public void onTick(long ms) {
                String min;
                String sec;
                String hour;
                // Each field is the remainder after the larger unit is taken away. For example, ms
                // = 3,725,000 gives hours 1, minutes 62 − 60 = 2 and seconds 3725 − 3720 = 5,
                // shown as "01", "02", "05". Because toSeconds truncates, 19,990 ms shows as 19
                // seconds.
                hour = String.format("%02d",TimeUnit.MILLISECONDS.toHours(ms));
                LiveUiFragment.this.hours.setText(hour);
                min = String.format("%02d",TimeUnit.MILLISECONDS.toMinutes(ms) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(ms)));
                LiveUiFragment.this.minutes.setText(min);
                sec = String.format("%02d",TimeUnit.MILLISECONDS.toSeconds(ms) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)));
                LiveUiFragment.this.seconds.setText(sec);
            }
            @Override
            public void onFinish() {
                // When the countdown runs out, the end layout replaces the start layout.
                showEnd();
            }


        }.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_base_screen, container, false);
        ImageView info = view.findViewById(R.id.info);
        hours = view.findViewById(R.id.hour);
        minutes = view.findViewById(R.id.minute);
        seconds = view.findViewById(R.id.second);
        start_screen = view.findViewById(R.id.start_screen);
        end_screen = view.findViewById(R.id.end_screen);
        // add places the sheet on top of what R.id.frameLayout already holds instead of replacing
        // it. The tag is what later lets the sheet find and remove itself.
        info.setOnClickListener(clickedView ->{
            InfoSheetFragment sheet = InfoSheetFragment.newInstance();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayout, sheet, "infoFragment")
                    .commit();
        });
        // 20,000 ms is a 20-second countdown. It restarts each time the view is recreated.
        startTimer(20000);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching views after the fragment is gone.
        countDownTimer.cancel();
    }

    /**
     * showEnd and showStart are opposites: each leaves exactly one of the two layouts visible.
     */
    public void showEnd(){
        end_screen.setVisibility(View.VISIBLE);
        start_screen.setVisibility(View.GONE);
    }

    public void showStart(){
        start_screen.setVisibility(View.VISIBLE);
        end_screen.setVisibility(View.GONE);
    }

}
