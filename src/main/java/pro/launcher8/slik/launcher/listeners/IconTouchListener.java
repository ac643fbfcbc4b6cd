package pro.launcher8.slik.launcher.listeners;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.launcher.IconHost;
import pro.launcher8.slik.launcher.IconLayout;

/* IconTouchListener handles the touch that determines whether the user is trying
 * to perform a long click, and refers to the CountDown timer at the bottom
 * that detects the time interval necessary for a long click. The call for
 * the long click is in MotionEvent.ACTION_MOVE */
public final class IconTouchListener implements View.OnTouchListener {
    // Set once the touch has been held for the timer's duration
    boolean touchHeld;

    public IconTouchListener () {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleTouch(v, event);
    }

    public boolean handleTouch(View v, MotionEvent event) {
        // The event is consumed only when a folder is open or when a move comes before the hold
        // time has passed. ACTION_DOWN and ACTION_UP go on to the view.
        boolean detectHeld = true;
        IconLayout icon = (IconLayout) v;
        IconHost host = icon.getIconFragment();
        if (!host.isDragEnabled() && MyApplication.getInstance().home.folderOpen) {
            /* A folder is open: close it */
            MyApplication.getInstance().home.openedFolderIcon.getIconFragment().closeFolder(false);
        } else if (icon.isFolder() && MyApplication.getInstance().home.folderOpen) {
            host.closeFolder(false);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchHeld = false;
            // Each new touch clears touchHeld and restarts the 200 ms hold.
            holdTimer.start();
            detectHeld = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging starts on the first move after the timer finishes, so holding perfectly
            // still starts nothing.
            if (touchHeld) {
                /* Held long enough: start dragging the icon */
                host.startDrag(icon);
                detectHeld = false;
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                holdTimer.cancel();
            }
            detectHeld = false;
        }
        return detectHeld;
    }

    /* 200ms interval for determining whether a long press as occurred or not */
    private CountDownTimer holdTimer = new CountDownTimer(200, 10) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            touchHeld = true;
        }
    };
}
