/*
 * Shows a full-screen lock view over the keyguard, with a StatusBar built for this activity, a
 * clock refreshed every second, and a slider whose release decides whether to unlock.
 * lockScreenRequested is set on create and cleared only when the slider is released at its
 * maximum, just before finish. The status-bar receivers and the clock tick run only between
 * onResume and onPause.
 */
package pro.launcher8.slik.lock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.common.StatusBar;

/**
 * The lock screen: the status bar without its small clock, the time and date in large type, and
 * a slider that unlocks when it reaches its end. While it shows, Home brings it back.
 */
public class IphoneLockscreenActivity extends Activity {
    private StatusBar statusBar;
    private final Handler handler = new Handler();
    /**
     * Reads the time once, writes both labels from that same Date, then posts itself again, so one
     * call keeps the clock running until its callbacks are removed.
     */
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            Date now = new Date();
            ((TextView) findViewById(R.id.lock_time)).setText(new SimpleDateFormat("H:mm", Locale.getDefault()).format(now));
            ((TextView) findViewById(R.id.lock_date)).setText(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the system keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.lock_screen);
        MyApplication.getInstance().lockScreenRequested = true;
        statusBar = new StatusBar(this, false);
        ((SeekBar) findViewById(R.id.lock_slider)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Released at the end it unlocks; anywhere short of it the slider goes back.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // For example, with a max of 100, releasing at 100 finishes the activity, while
                // releasing at 99 snaps the slider back to 0.
                if (seekBar.getProgress() >= seekBar.getMax()) {
                    MyApplication.getInstance().lockScreenRequested = false;
                    finish();
                } else {
                    seekBar.setProgress(0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        statusBar.registerReceivers();
        statusBar.startUpdates();
        // Run directly so that the labels fill in at once, rather than after a second's delay.
        clockTick.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        statusBar.unregisterReceivers();
        // Removing the pending tick stops the clock loop while paused, and onResume starts it
        // again.
        handler.removeCallbacks(clockTick);
    }

    /** Only the slider unlocks. */
    @Override
    public void onBackPressed() {
    }
}
