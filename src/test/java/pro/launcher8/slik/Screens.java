package pro.launcher8.slik;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pro.launcher8.slik.launcher.AppFragment;
import pro.launcher8.slik.launcher.FolderLayout;
import pro.launcher8.slik.launcher.Home;
import pro.launcher8.slik.launcher.IconLayout;

/** Starts Home as the system does and finds its icons. */
public final class Screens {
    private Screens() {
    }

    /** Home started and settled, with the start apps installed. */
    public static ActivityController<Home> startHome() throws Exception {
        Apps.installStartApps();
        return restartHome();
    }

    /**
     * Home started again in the same process, with what is installed now. Icons are made on the
     * calling thread, so that each test sees them in a known order.
     */
    public static ActivityController<Home> restartHome() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Home.pager = null;
        Home.currentScreen = null;
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        settle(5);
        return home;
    }

    public static void settle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets the pager's page-turn scroll run to its end, as drawing frames would. */
    public static void frames(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    public static String label(IconLayout icon) {
        return ((TextView) icon.findViewById(R.id.label)).getText().toString();
    }

    public static List<String> labels(List<IconLayout> icons) {
        List<String> labels = new ArrayList<>();
        for (IconLayout icon : icons) {
            labels.add(label(icon));
        }
        return labels;
    }

    /** The icon with that label on any page or in the dock. */
    public static IconLayout icon(String label) {
        MyApplication app = MyApplication.getInstance();
        for (AppFragment page : app.homePagerAdapter.getItems()) {
            for (IconLayout icon : page.icons) {
                if (label(icon).equals(label)) {
                    return icon;
                }
            }
        }
        for (IconLayout icon : app.home.dock.getApplications()) {
            if (label(icon).equals(label)) {
                return icon;
            }
        }
        throw new AssertionError("no icon " + label);
    }

    /**
     * A real drag event of that action at x, y of the target view, given to the window as the
     * system does: the views route it, and tell a view the drag entered or left it.
     */
    public static void drag(View target, int action, float x, float y) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        target.getRootView().dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(action).setX(at[0] + x).setY(at[1] + y).build());
    }

    /**
     * Touches the icon, holds it 200 ms and moves: the drag starts, and as the system does, the
     * touch goes to the drag, and every view of the window is told of it.
     */
    public static void pickUp(IconLayout icon) {
        float x = icon.getWidth() / 2f, y = icon.getHeight() / 2f;
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, x + 2, y + 2, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_CANCEL, x + 2, y + 2, 0));
        drag(icon.getRootView(), DragEvent.ACTION_DRAG_STARTED, 0, 0);
    }

    /** A tap on the middle of the view, given to the window as the system does. */
    public static void tap(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        settle(1);
    }

    /** The back key pressed and released. */
    public static void back(Home home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(1);
    }

    /** The finger lifted: the drag ends for every view of the window. */
    public static void endDrag(Home home) {
        drag(home.getWindow().getDecorView(), DragEvent.ACTION_DRAG_ENDED, 0, 0);
        settle(1);
    }

    /** Drags one icon and drops it on the middle of another. */
    public static void dropOnMiddle(Home home, IconLayout dragged, IconLayout target) {
        pickUp(dragged);
        drag(target, DragEvent.ACTION_DRAG_LOCATION, target.getWidth() / 2f, target.getHeight() / 2f);
        drag(target, DragEvent.ACTION_DROP, target.getWidth() / 2f, target.getHeight() / 2f);
        endDrag(home);
    }

    /** The labels of a folder icon's apps, page by page. */
    public static List<String> folderLabels(IconLayout folder) {
        FolderLayout layout = (FolderLayout) ((ViewGroup) folder.findViewById(R.id.icon_container)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        for (AppFragment page : layout.pagerAdapter.getItems()) {
            labels.addAll(labels(page.icons));
        }
        return labels;
    }
}
