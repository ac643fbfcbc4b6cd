/*
 * Checks the launcher's own lock screen. With the lock preference on and the started MainService
 * run, screen off starts IphoneLockscreenActivity, which shows time and date and finishes only
 * when its slider reaches the end. BootReceiver starts that service at boot only with the lock on,
 * and with the lock turned off no lock screen starts and the keyguard lock is enabled. A Home
 * recreated from saved state finishes and is started afresh through RestartService. Robolectric
 * only queues started services and activities, so the helpers pop them and run the ones needed by
 * hand.
 */
package pro.launcher8.slik.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.Screens;
import pro.launcher8.slik.common.RestartService;
import pro.launcher8.slik.launcher.Home;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void setLock(boolean on) {
        // The flag is stored in "launcher_prefs" under the key from the string resource. commit
        // writes it at once, so code reading it right afterwards sees the new value.
        app().getSharedPreferences("launcher_prefs", 0).edit()
                .putBoolean(app().getString(R.string.preferences_lock_enabled_key), on).commit();
    }

    /** The started service of that class, run as the system would run it. */
    private static void runStartedServices() {
        // Every queued service intent is popped. Only MainService intents are created and given a
        // start command with start id 1, and the rest are dropped.
        for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(MainService.class.getName())) {
                Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
            }
        }
    }

    private static Intent screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast before the started activities are
        // searched. Other activities, such as those Home starts, are skipped, and null means no
        // lock screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(IphoneLockscreenActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    /** Slides the lock's slider from its start to the given share of its width, and lets go. */
    private static void slide(SeekBar slider, float share) {
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // The touch goes down at x 1, moves to share times the width and lifts there. With share
        // 1.1 the finger ends past the right edge.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, slider.getWidth() * share, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, slider.getWidth() * share, y, 0));
    }

    @Test
    public void withTheLockOnScreenOffShowsTheLockScreenAndSlidingUnlocks() throws Exception {
        setLock(true);
        Screens.startHome();
        runStartedServices();
        Intent lock = screenOff();
        // The lock screen is built from the very intent that screen off started.
        ActivityController<IphoneLockscreenActivity> screen = Robolectric.buildActivity(IphoneLockscreenActivity.class, lock).setup();
        IphoneLockscreenActivity activity = screen.get();
        assertTrue(MyApplication.getInstance().lockScreenRequested);
        assertEquals(View.GONE, activity.findViewById(R.id.clock).getVisibility());
        // The time must read like 9:05 or 21:05, with one or two hour digits and two minute
        // digits.
        assertTrue(((TextView) activity.findViewById(R.id.lock_time)).getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertFalse(((TextView) activity.findViewById(R.id.lock_date)).getText().toString().isEmpty());

        // While lockScreenRequested is still true, starting Home again must start the lock screen
        // as its next activity.
        Screens.restartHome();
        assertEquals("Home shows it again while it is requested", IphoneLockscreenActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        SeekBar slider = activity.findViewById(R.id.lock_slider);
        slide(slider, 0.5f);
        // Halfway along, the screen stays locked and the slider snaps back to 0. Going past the
        // end finishes the activity and clears lockScreenRequested.
        assertFalse("short of the end it stays locked", activity.isFinishing());
        assertEquals(0, slider.getProgress());
        slide(slider, 1.1f);
        assertTrue(activity.isFinishing());
        assertFalse(MyApplication.getInstance().lockScreenRequested);
    }

    @Test
    public void atBootTheLockServiceStartsOnlyWithTheLockOn() {
        setLock(true);
        // The receiver is called directly with the boot intent, and the lock flag alone decides
        // whether MainService is queued.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        setLock(false);
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void withTheLockTurnedOffScreenOffShowsNothingAndTheSystemLockIsBack() throws Exception {
        setLock(true);
        Screens.startHome();
        runStartedServices();
        // Turning the lock off after the service is already running must be enough for screen off
        // to start no lock screen.
        setLock(false);
        assertNull(screenOff());
        // The keyguard lock that MyApplication holds is read through its Robolectric shadow, which
        // reports whether it is enabled.
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(MyApplication.getInstance().getKeyguardLock());
        assertTrue(keyguard.isEnabled());
    }

    @Test
    public void homeRecreatedFromSavedStateRestartsAfresh() throws Exception {
        ActivityController<Home> home = Screens.startHome();
        // The empty loop drains the services already started, so the search below sees only those
        // queued by the recreate.
        while (shadowOf(app()).getNextStartedService() != null) {
        }
        // Recreating hands saved state to the new Home, which must finish itself.
        home.recreate();
        assertTrue(home.get().isFinishing());
        Intent restart = shadowOf(app()).getNextStartedService();
        // Any services queued ahead of RestartService are skipped.
        while (!restart.getComponent().getClassName().equals(RestartService.class.getName())) {
            restart = shadowOf(app()).getNextStartedService();
        }
        RestartService service = Robolectric.buildService(RestartService.class, restart).create().startCommand(0, 1).get();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service rather
        // than an activity. The service must then stop itself.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
