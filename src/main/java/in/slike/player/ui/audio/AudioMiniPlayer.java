/*
 * Shows a compact audio player bar (title, play/pause or loading spinner, previous/next and a seek
 * bar) that drives the shared player returned by SlikePlayer3.getPlayer(). The static getPlayer
 * factories pack the media configs and start index into the fragment arguments and can also add
 * the fragment to a container. onCreateView binds the views and then passes those arguments to
 * setData, which starts playback with this fragment as the status listener. Player events arrive
 * in onStatus, which switches the buttons through handleState, refreshes the title and seek bar,
 * and forwards each event to the single optional listener set by addListener.
 */
package in.slike.player.ui.audio;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import in.slike.player.ui.R;
import in.slike.player.v3.SlikePlayer3;
import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;

public class AudioMiniPlayer extends Fragment implements View.OnClickListener, IMediaStatus {
    /**
     * Argument keys written by the static getPlayer factory and read back in onCreateView, so both
     * sides must use the same names.
     */
    private static String KEY_BUNDLE_DATA = "data";
    private static String KEY_BUNDLE_POSITION = "position";
    /**
     * Only one outside listener is kept; addListener replaces any earlier one rather than adding
     * to a list.
     */
    private IMediaStatus mediaStatus;
    private ImageButton btnPlay, btnPause, btnPrev, btnNext;
    private ProgressBar progressBar;
    private TextView title;
    private SeekBar seekBar;
    private ImageView imageView;

    /**
     * Created on the main looper so the delayed checkPrevNext runs on the UI thread; onDestroy
     * drops its pending callbacks.
     */
    private Handler handler;

    @Override
    public void onClick(View view) {
        // Every branch checks for a player first, so taps before a player exists do nothing.
        if (view.getId() == R.id.btn_play) {
            if (SlikePlayer3.getPlayer() != null) {
                Status status = SlikePlayer3.getPlayer().getLastStatus();
                if (status != null) {
                    // in these states playback starts over instead of resuming
                    if (status.currentState == 12 || status.currentState == 14 || status.currentState == 15) {
                        SlikePlayer3.getPlayer().restart();
                        showButton(false);
                        return;
                    }
                }
                SlikePlayer3.getPlayer().play();
            }
        } else if (view.getId() == R.id.btn_pause) {
            if (SlikePlayer3.getPlayer() != null) {
                SlikePlayer3.getPlayer().pause();
            }
        } else if (view.getId() == R.id.btn_prev) {
            if (SlikePlayer3.getPlayer() != null) {
                SlikePlayer3.getPlayer().playPrevious();
            }
        } else if (view.getId() == R.id.btn_next) {
            if (SlikePlayer3.getPlayer() != null) {
                SlikePlayer3.getPlayer().playNext();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts in the loading state (spinner shown, both buttons hidden) until the first status
        // event picks a button.
        handleState(0);
    }

    public void playAt(int position) {
        if (SlikePlayer3.getPlayer() != null) {
            SlikePlayer3.getPlayer().playAt(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        View view = inflater.inflate(R.layout.mini_audio_frag, container, false);
        handler = new Handler(Looper.getMainLooper());
        btnPlay = (ImageButton) view.findViewById(R.id.btn_play);
        btnPause = (ImageButton) view.findViewById(R.id.btn_pause);
        btnPrev = (ImageButton) view.findViewById(R.id.btn_prev);
        btnNext = (ImageButton) view.findViewById(R.id.btn_next);
        title = (TextView) view.findViewById(R.id.title);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        imageView = view.findViewById(R.id.imageView);

        if (btnPlay != null)
            btnPlay.setOnClickListener(this);
        if (btnPause != null)
            btnPause.setOnClickListener(this);
        if (btnNext != null)
            btnNext.setOnClickListener(this);
        if (btnPrev != null)
            btnPrev.setOnClickListener(this);
        seekBar = view.findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Padding is cleared so the bar spans the full width; otherwise the ends of the track
            // would not line up with 0 and 100 percent.
            seekBar.setPadding(0, 0, 0, 0);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The seek happens only when the drag ends, not on every progress change, so
                    // dragging issues a single seek. Any exception from the player is swallowed.
                    try {
                        if (SlikePlayer3.getPlayer() != null) {
                            CorePlayer player = SlikePlayer3.getPlayer();
                            if (player.getLastStatus() != null)
                                player.seekTo(getPositionByPercent(player.getLastStatus().duration, seekBar.getProgress()));
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        // Without the data key, which happens when a factory got null configs, no playback is
        // started and the bar stays in its loading state.
        if (b != null && b.containsKey(KEY_BUNDLE_DATA)) {
            try {
                setData((MediaConfig[]) b.getSerializable(KEY_BUNDLE_DATA), b.getInt(KEY_BUNDLE_POSITION, 0));
            } catch (Exception e) {
                // Reached when the stored value cannot be cast to MediaConfig[]. setData catches
                // its own errors, so its failures never get here.
                killSelf();
            }
        }
        return view;
    }

    /**
     * Multiplies before dividing so integer math keeps precision: duration 240000 ms at 25 percent
     * gives 240000 * 25 / 100 = 60000. Dividing first would give 25 / 100 = 0.
     */
    private long getPositionByPercent(long duration, int percent) {
        return duration * percent / 100;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registers in onStart but unregisters only in onDestroy; onStop does not remove the
        // listener, so events still arrive while the fragment is stopped.
        if (SlikePlayer3.getPlayer() != null) {
            SlikePlayer3.getPlayer().addListener(this);
            updateTitle();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setData(MediaConfig[] data, int position) {
        try {
            // Resets the play button to the normal play icon before a new list starts, in case it
            // was showing the replay icon.
            showButton(false);
            // An out-of-range position throws inside this try and is silently ignored, so nothing
            // plays.
            if (data != null && (data[position] != null && data[position].getId() != null)) {
                Stream stream = ConfigLoader.get().getStream(data[position].getId());
                if (stream != null) {
                    if (title != null)
                        title.setText(stream.getName());
                }

                // Passes this fragment as the status callback, so onStatus, onError and
                // onPlayerReady receive events for this playlist; the pair holds the start index
                // and 0.
                SlikePlayer3.playMedia(null, data, new in.slike.player.v3core.utils.Pair<>(position, 0l), this);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onStatus(int id, Status status) {

        // Returns before the seek bar update and before forwarding, so the outside listener never
        // sees this id.
        if (id == -10) {
            return;
        }

        if (id == 2) {
            // The previous/next check is delayed 300 ms and guarded in checkPrevNext, because the
            // fragment may be detached by the time it runs.
            handler.postDelayed(() -> checkPrevNext(), 300);
            updateTitle();
        } else if (id != 4) {
            if (id == 8) {
                handleState(0);
            } else {
                if (id == 5) {
                    // The title is rewritten only when it differs, ignoring case, from the title
                    // resolved for the item now playing.
                    if (title.getText() != null && !title.getText().toString().equalsIgnoreCase(ConfigResolver.get().getMediaTitle(SlikePlayer3.getPlayer().getCurrentPlaying())))
                        updateTitle();
                    handleState(2);
                } else
                    handleState(1);
            }
        }


        if (seekBar != null && status != null) {
            // The only value ever written is 100, so the bar works in percent, matching playedPerc
            // and getPositionByPercent.
            if (seekBar.getMax() != status.duration)
                seekBar.setMax(100);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                seekBar.setProgress(status.playedPerc, true);
            else
                seekBar.setProgress(status.playedPerc);
        }

        if (mediaStatus != null)
            mediaStatus.onStatus(id, status);
    }

    private void checkPrevNext() {
        if (!isDetached() && !isRemoving()) {
            // Re-enables both buttons before disabling any, so moving to an item that has
            // neighbors makes the buttons usable again.
            clearDisable();
            if (!SlikePlayer3.getPlayer().hasPrevious())
                disablePrevious();
            if (!SlikePlayer3.getPlayer().hasNext())
                disableNext();
        }
    }


    private void killSelf() {
        // The toast is shown before the activity check, so it appears even when the fragment
        // cannot be removed.
        Toast.makeText(getContext(), R.string.slk_something_went_wrong, Toast.LENGTH_SHORT).show();
        if (getActivity() == null)
            return;

        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {

        }
    }


    public void clearDisable() {
        if (btnPrev != null) {
            btnPrev.setEnabled(true);
            btnPrev.setAlpha(1f);
        }

        if (btnNext != null) {
            btnNext.setEnabled(true);
            btnNext.setAlpha(1f);
        }
    }

    public void disableNext() {
        if (btnNext != null) {
            btnNext.setEnabled(false);
            btnNext.setAlpha(0.3f);
        }
    }

    public void disablePrevious() {
        if (btnPrev != null) {
            btnPrev.setEnabled(false);
            btnPrev.setAlpha(0.3f);
        }
    }

    public void addListener(IMediaStatus l) {
        this.mediaStatus = l;
    }

    @Override
    public void onError(SAException error) {
        if (mediaStatus != null)
            mediaStatus.onError(error);
    }

    @Override
    public void onPlayerReady(boolean firsTime) {
        // On the first ready event the rendering object is set to null, so no view is attached for
        // rendering in this audio-only bar.
        if (firsTime && SlikePlayer3.getPlayer() != null)
            SlikePlayer3.getPlayer().setRenderingObject(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending checkPrevNext so it cannot run after destruction.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (SlikePlayer3.getPlayer() != null)
            SlikePlayer3.getPlayer().removeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static AudioMiniPlayer getPlayer(FragmentManager fm, int container, MediaConfig info) {
        // A null config stays null rather than being wrapped, so the arguments get no data key.
        return getPlayer(fm, container, info == null ? null : new MediaConfig[]{info});
    }

    public static AudioMiniPlayer getPlayer(FragmentManager fm, int container, MediaConfig[] info) {
        return getPlayer(fm, container, info, 0);
    }

    public static AudioMiniPlayer getPlayer(FragmentManager fm, int container, MediaConfig[] info, int position) {
        AudioMiniPlayer audioMiniPlayer = new AudioMiniPlayer();
        Bundle b = new Bundle();
        if (info != null)
            b.putSerializable(KEY_BUNDLE_DATA, info);
        b.putInt(KEY_BUNDLE_POSITION, position);
        audioMiniPlayer.setArguments(b);
        // The fragment is added, tagged with this class name, only when both a manager and a
        // positive container id are given; otherwise the caller must attach the returned instance.
        if (fm != null && container > 0) {
            fm.beginTransaction().add(container, audioMiniPlayer, AudioMiniPlayer.class.getName()).commit();
        }
        return audioMiniPlayer;
    }

    // 0: loading (progress shown), 1: play button shown, 2: pause button shown
    private void handleState(int state) {
        // Assumes the layout supplies play, pause and progress views; unlike onCreateView, these
        // branches do not check them for null.
        if (state == 0) {
            if (btnPlay.getVisibility() == View.VISIBLE)
                btnPlay.setVisibility(View.GONE);
            if (btnPause.getVisibility() == View.VISIBLE)
                btnPause.setVisibility(View.GONE);
            if (progressBar.getVisibility() == View.GONE)
                progressBar.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            if (btnPlay.getVisibility() == View.GONE) btnPlay.setVisibility(View.VISIBLE);
            if (btnPause.getVisibility() == View.VISIBLE) btnPause.setVisibility(View.GONE);
            if (progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
        } else if (state == 2) {
            if (btnPlay.getVisibility() == View.VISIBLE) btnPlay.setVisibility(View.GONE);
            if (btnPause.getVisibility() == View.GONE) btnPause.setVisibility(View.VISIBLE);
            if (progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPromptScreenShow() {
        // This and the overrides below only call the IMediaStatus defaults, so this fragment
        // supplies no ads, auth tokens, policies or containers of its own.
        IMediaStatus.super.onPromptScreenShow();
    }

    public void showButton(boolean showReplay) {
        if (btnPlay != null) {
            if (showReplay) {
                // Switches only the play button's icon; the click still goes to onClick, which
                // restarts in the listed states.
                btnPlay.setImageResource(R.drawable.ic_slike_player_replay);
            } else {
                btnPlay.setImageResource(R.drawable.exo_controls_play);
            }
        }
    }

    @Override
    public void onMute(boolean volume) {
        IMediaStatus.super.onMute(volume);
    }

    public void updateTitle() {
        // Needs a current player; the title comes from the config resolver for whatever item is
        // playing now, not from the list passed to setData.
        title.setText(ConfigResolver.get().getMediaTitle(SlikePlayer3.getPlayer().getCurrentPlaying()));
    }

    @Override
    public void onVolumeChanged(float volume) {
        IMediaStatus.super.onVolumeChanged(volume);
    }

    @Override
    public void onAdStatus(AdsStatus status) {
        IMediaStatus.super.onAdStatus(status);
    }

    @Override
    public void recommendData(ArrayList data) {
        IMediaStatus.super.recommendData(data);
    }

    @Override
    public Pair<String, String> getAuthToken(MediaConfig config) {
        // Returns whatever the interface default gives, so playback relies on that default for
        // auth data.
        return IMediaStatus.super.getAuthToken(config);
    }

    @Override
    public AdObject onAdFor(MediaConfig config, int position, long contentTime) {
        return IMediaStatus.super.onAdFor(config, position, contentTime);
    }

    @Override
    public PolicyConfig onPolicyConfig(MediaConfig info) {
        return IMediaStatus.super.onPolicyConfig(info);
    }

    @Override
    public PendingIntent onPendingIntent(MediaConfig info) {
        return IMediaStatus.super.onPendingIntent(info);
    }

    @Override
    public Pair<ViewGroup, MediaConfig[]> onContainerRequired() {
        // Leaves the container request to the interface default, since this bar has no rendering
        // view to offer.
        return IMediaStatus.super.onContainerRequired();
    }

    @Override
    public String getMsgForID(int id) {
        return IMediaStatus.super.getMsgForID(id);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
        IMediaStatus.super.onVideoSizeChanged(width, height, unAppliedRotationDegrees, pixelWidthHeightRatio);
    }

    @Override
    public void onCues(Object cues) {
        IMediaStatus.super.onCues(cues);
    }
}
