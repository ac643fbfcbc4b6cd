/*
 * Drives the launcher's Home activity under Robolectric and checks what a user sees and gets. It
 * covers the loading screen giving way to status bar, dock, icon pages and page dots, the page
 * kept across a pause, the intent each icon starts, bundled icon bitmaps, and the ad icon's click.
 * Apps sets up the installed apps before Home starts, and Screens starts Home and finds its icons
 * by label. Home.pager and AppIconView.iconLayout are static, so they are read directly and
 * outlive a single Home instance.
 */
package pro.launcher8.slik.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.galvolin.AppStore;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import pro.launcher8.slik.Apps;
import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.Screens;
import pro.launcher8.slik.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsLoadingScreenThenStatusBarDockPagesAndDots() throws Exception {
        Apps.installStartApps();
        // Any AsyncTask that Home starts then runs its background work inline on the calling
        // thread instead of on an executor the test would have to drain.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Home.pager is static, and clearing it makes the last check compare the dots with the
        // pager this start creates, not one left over from an earlier test.
        Home.pager = null;
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        ViewGroup parent = home.findViewById(R.id.parentcontainer);
        // This count still includes the loading screen, and after settling exactly one child fewer
        // must remain.
        int withLoading = parent.getChildCount();
        Screens.settle(5);
        assertEquals("the loading screen is removed", withLoading - 1, parent.getChildCount());

        assertEquals(View.VISIBLE, home.findViewById(R.id.status_bar_ct).getVisibility());
        assertEquals(Arrays.asList("Phone", "Mail", "Messages", "Music"), Screens.labels(home.dock.getApplications()));

        MyApplication app = MyApplication.getInstance();
        // The start apps fill the first page with 16 icons and leave "Launcher" alone on the
        // second, which gives the adapter 2 pages.
        assertEquals(2, app.homePagerAdapter.getCount());
        AppFragment first = app.homePagerAdapter.getItems().get(0);
        assertEquals(16, first.icons.size());
        assertEquals(Arrays.asList("Calendar", "Photos", "Camera", "Videos"), Screens.labels(first.icons).subList(0, 4));
        // Slots 12 to 15, the last four, hold the ad item, Email, System Settings and Chess after
        // the default items.
        assertEquals("installed apps no item took follow the default items",
                Arrays.asList("More Apps", "Email", "System Settings", "Chess"), Screens.labels(first.icons).subList(12, 16));
        assertEquals(Arrays.asList("Launcher"), Screens.labels(app.homePagerAdapter.getItems().get(1).icons));
        CirclePageIndicator dots = home.findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, dots.getVisibility());
        // The indicator keeps its pager in the private field mViewPager, which is read by
        // reflection to check that it is bound to the static pager.
        assertEquals(Home.pager, ReflectionHelpers.getField(dots, "mViewPager"));
    }

    @Test
    public void swipingMovesTheDotsAndThePageIsKeptAcrossPause() throws Exception {
        ActivityController<Home> controller = Screens.startHome();
        CirclePageIndicator dots = controller.get().findViewById(R.id.indicator);
        // Switching without smooth scrolling and then settling must move the indicator's private
        // mCurrentPage to 1.
        Home.pager.setCurrentItem(1, false);
        Screens.settle(1);
        assertEquals(1, (int) ReflectionHelpers.getField(dots, "mCurrentPage"));

        controller.pause().stop();
        // While Home is stopped the pager is moved back to 0. After resume it must show page 1
        // again, so the page saved under "currentPage" wins over the pager's own state.
        Home.pager.setCurrentItem(0, false);
        controller.restart().start().resume();
        assertEquals(1, Home.pager.getCurrentItem());
        assertEquals(1, controller.get().prefs.getInt("currentPage", 0));
    }

    @Test
    public void tappingIconsStartsTheirIntents() throws Exception {
        // Notes is installed before Home starts so that it gets an icon. Each click below pushes
        // one started activity, and getNextStartedActivity reads them back in order.
        Apps.install("com.example.notes/com.example.notes.Main", "My notes");
        Home home = Screens.startHome().get();

        // An installed app starts by its component, here the Chess activity class.
        Screens.icon("Chess").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.example.chess.Board", started.getComponent().getClassName());

        Screens.icon("App Store").performClick();
        assertEquals(AppStore.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Screens.icon("Settings").performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Photos and Videos launch by MIME type, Browser by ACTION_VIEW, and the dock icons by
        // dial action, email category and music action rather than by a component.
        Screens.icon("Photos").performClick();
        assertEquals("image/*", shadowOf(home).getNextStartedActivity().getType());
        Screens.icon("Videos").performClick();
        assertEquals("video/*", shadowOf(home).getNextStartedActivity().getType());
        Screens.icon("Browser").performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        Screens.icon("Notes").performClick();
        assertEquals("com.example.notes", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        Screens.icon("Phone").performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());
        Screens.icon("Mail").performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_EMAIL));
        Screens.icon("Music").performClick();
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(home).getNextStartedActivity().getAction());
    }

    /** The middle pixel of the icon as drawn, or of a bundled icon. */
    private static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int middle(IconLayout icon) {
        // The icon view is the first child of icon_container. Its drawable is taken as a
        // BitmapDrawable, so any other drawable type fails the cast.
        AppIconView view = (AppIconView) ((ViewGroup) icon.findViewById(R.id.icon_container)).getChildAt(0);
        return middle(((BitmapDrawable) view.icon).getBitmap());
    }

    @Test
    public void bundledIconsFollowTheActivityAndAnUnknownIconNameFallsBack() throws Exception {
        Apps.installStartApps();
        // The saved layout has one item, "Old", whose iconResName names no drawable, and an empty
        // dock. System Settings is not in it and must still appear as an icon.
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "layout.json").toPath(),
                "[{\"items\": [{\"label\": \"Old\", \"intentPattern\": \"old\", \"iconResName\": \"ic_gone\"}]}, {\"dock\": true, \"items\": []}]");
        Home home = Screens.restartHome().get();
        // A center pixel equal to that of the bundled ic_settings drawable shows that the settings
        // app got its icon by its class name.
        assertEquals("by class name", middle(BitmapFactory.decodeResource(home.getResources(), R.drawable.ic_settings)),
                middle(Screens.icon("System Settings")));
        // Even with its icon name unknown, Old must still get a visible icon.
        assertTrue("an icon for the item whose bundled icon is gone", Screens.icon("Old").isShown());
    }

    @Test
    public void theAdItemLoadsNativeAdsAndATapSendsTheClick() throws Exception {
        Home home = Screens.startHome().get();
        IconLayout ad = Screens.icon("More Apps");
        // The ad item is labelled "More Apps" and is also held in the static
        // AppIconView.iconLayout.
        assertEquals(ad, AppIconView.iconLayout);
        // Clearing the log makes the first entry under this tag the one written by the click.
        // NativeAdDetails.sendClick logs "ad click" followed by the ad's index.
        ShadowLog.clear();
        ad.performClick();
        assertNull("the ad item starts no activity", shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("StartAppStandIn").get(0).msg.startsWith("ad click"));
    }
}
