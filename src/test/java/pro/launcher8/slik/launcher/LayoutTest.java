/*
 * Checks how Home's icon layout survives restarts and follows package changes. An arranged layout,
 * with a renamed folder and an icon moved off the dock, must come back on the next start, and apps
 * installed later are appended. ACTION_PACKAGE_ADDED and ACTION_PACKAGE_REMOVED broadcasts must
 * add or remove icons, folder members, dock items and whole pages. pages() reads every page of the
 * shared homePagerAdapter as label lists, so whole layouts can be compared with equals. Tests that
 * seed a layout write layout.json into the app's files directory before restarting Home.
 */
package pro.launcher8.slik.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pro.launcher8.slik.Apps;
import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.Screens;

@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    /**
     * Each AppFragment in the adapter becomes one list of its icons' labels, kept in adapter
     * order.
     */
    private static List<List<String>> pages() {
        List<List<String>> pages = new ArrayList<>();
        for (AppFragment page : MyApplication.getInstance().homePagerAdapter.getItems()) {
            pages.add(Screens.labels(page.icons));
        }
        return pages;
    }

    /** Home with Email and Chess in a folder named "Games", Music moved from the dock to the page. */
    private static ActivityController<Home> arrangedHome() throws Exception {
        ActivityController<Home> controller = Screens.startHome();
        Home home = controller.get();
        // Chess is long-clicked and then dropped onto the middle of Email, which makes a folder
        // holding both that is later found under the label "Folder 0".
        Screens.icon("Chess").performLongClick();
        Screens.settle(1);
        Screens.dropOnMiddle(home, Screens.icon("Chess"), Screens.icon("Email"));
        // Music is picked up from the dock and dragged to two pixels short of Calendar's right
        // edge at half its height. The drag then ends on the window's decor view.
        Screens.pickUp(Screens.icon("Music"));
        IconLayout calendar = Screens.icon("Calendar");
        Screens.drag(calendar, DragEvent.ACTION_DRAG_LOCATION, calendar.getWidth() - 2, calendar.getHeight() / 2f);
        Screens.drag(home.getWindow().getDecorView(), DragEvent.ACTION_DRAG_ENDED, 0, 0);
        Screens.settle(1);
        IconLayout folder = Screens.icon("Folder 0");
        // Opening the folder exposes page 0's titleEdit, where the name "Games" is typed.
        folder.performClick();
        Screens.settle(1);
        MyApplication.getInstance().homePagerAdapter.getItems().get(0).titleEdit.setText("Games");
        // Two back presses follow the rename, and the callers then find the folder by the label
        // "Games".
        Screens.back(home);
        Screens.back(home);
        return controller;
    }

    @Test
    public void theLayoutLeftAtPauseComesBackOnTheNextStart() throws Exception {
        ActivityController<Home> first = arrangedHome();
        // The arranged layout is captured before the activity is paused, stopped and destroyed, so
        // equals below compares it with the rebuilt one.
        List<List<String>> pages = pages();
        assertTrue(pages.get(0).contains("Games"));
        assertTrue(pages.get(0).contains("Music"));
        first.pause().stop().destroy();

        Home home = Screens.restartHome().get();
        assertEquals(pages, pages());
        assertEquals(Arrays.asList("Email", "Chess"), Screens.folderLabels(Screens.icon("Games")));
        // Music no longer being in the dock shows that the move was kept along with the folder.
        assertEquals(Arrays.asList("Phone", "Mail", "Messages"), Screens.labels(home.dock.getApplications()));
    }

    @Test
    public void anAppInstalledAfterTheLayoutWasSavedAppearsOnTheNextStart() throws Exception {
        // The first start saves the default layout and Atlas is installed only afterwards. The
        // next start must add it at the very end of the last page.
        Screens.startHome().pause().stop().destroy();
        Apps.install("com.example.maps/com.example.maps.Map", "Atlas");
        Screens.restartHome();
        List<List<String>> pages = pages();
        List<String> last = pages.get(pages.size() - 1);
        assertEquals("Atlas", last.get(last.size() - 1));
    }

    private static void broadcast(Home home, String action, String packageName) {
        // The data URI carries the package name under the package: scheme, the form in which
        // package changes are broadcast. The settle afterwards lets the checks see the broadcast's
        // effect.
        home.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        Screens.settle(3);
    }

    @Test
    public void anInstalledAppGetsAnIconAndARemovedAppLosesIt() throws Exception {
        Home home = Screens.startHome().get();
        Apps.install("com.example.maps/com.example.maps.Map", "Atlas");
        broadcast(home, Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        List<List<String>> pages = pages();
        // Page 1 held only Launcher, so Atlas goes after it rather than opening a new page.
        assertEquals(Arrays.asList("Launcher", "Atlas"), pages.get(pages.size() - 1));

        Apps.uninstall("com.example.chess/com.example.chess.Board");
        broadcast(home, Intent.ACTION_PACKAGE_REMOVED, "com.example.chess");
        assertFalse(pages().get(0).contains("Chess"));
        // Page 0 drops from 16 to 15 icons, and no icon moves up from page 1 to fill the gap.
        assertEquals(15, pages().get(0).size());
    }

    @Test
    public void anAppRemovedFromAFolderLeavesItsOtherAppsAndTheLastTakesTheFolder() throws Exception {
        Home home = arrangedHome().get();
        Apps.uninstall("com.example.chess/com.example.chess.Board");
        broadcast(home, Intent.ACTION_PACKAGE_REMOVED, "com.example.chess");
        // With Chess gone, the folder keeps its name and only Email. When Email, its last app,
        // goes too, no Games entry is left on page 0.
        assertEquals(Arrays.asList("Email"), Screens.folderLabels(Screens.icon("Games")));

        Apps.uninstall("com.android.email/com.android.email.activity.Welcome");
        broadcast(home, Intent.ACTION_PACKAGE_REMOVED, "com.android.email");
        assertFalse(pages().get(0).contains("Games"));
    }

    @Test
    public void twoAppsRemovedTogetherTakeOnlyTheirIcons() throws Exception {
        Home home = Screens.startHome().get();
        // The expected page is a copy of page 0 minus Calendar and Chess, kept in the same order.
        List<String> left = new ArrayList<>(pages().get(0));
        left.removeAll(Arrays.asList("Calendar", "Chess"));
        // Both apps are uninstalled before either broadcast, and the first broadcast is sent
        // without settling. The two removals are therefore handled together and must take only
        // their own two icons.
        Apps.uninstall("com.android.calendar/com.android.calendar.AllInOneActivity");
        Apps.uninstall("com.example.chess/com.example.chess.Board");
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.android.calendar")));
        broadcast(home, Intent.ACTION_PACKAGE_REMOVED, "com.example.chess");
        assertEquals(left, pages().get(0));
    }

    @Test
    public void twoDockAppsRemovedTogetherTakeOnlyTheirIcons() throws Exception {
        Apps.installStartApps();
        // The seeded layout has an empty page and a dock of Email, Chess and Music. Music is an
        // intent item with a bundled icon rather than a package.
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), "layout.json").toPath(), "[{\"items\": []}, {\"dock\": true, \"items\": ["
                + "{\"label\": \"Email\", \"packageName\": \"com.android.email\", \"className\": \"com.android.email.activity.Welcome\", \"iconKey\": \"com.android.email/com.android.email.activity.Welcome\"},"
                + "{\"label\": \"Chess\", \"packageName\": \"com.example.chess\", \"className\": \"com.example.chess.Board\", \"iconKey\": \"com.example.chess/com.example.chess.Board\"},"
                + "{\"label\": \"Music\", \"intentPattern\": \"android.intent.action.MUSIC_PLAYER\", \"iconResName\": \"ic_music\"}]}]");
        Home home = Screens.restartHome().get();
        Apps.uninstall("com.android.email/com.android.email.activity.Welcome");
        Apps.uninstall("com.example.chess/com.example.chess.Board");
        // Only the Chess broadcast is sent, yet the dock must end with Music alone. Handling that
        // one removal must therefore also drop Email, whose app is gone too.
        broadcast(home, Intent.ACTION_PACKAGE_REMOVED, "com.example.chess");
        assertEquals(Arrays.asList("Music"), Screens.labels(home.dock.getApplications()));
    }

    /** Home with "App 1" to "App count" installed after the start apps. */
    private static Home homeWithApps(int count) throws Exception {
        // With a count of 15, this installs com.example.app1.Main labelled "App 1" through
        // com.example.app15.Main labelled "App 15".
        for (int i = 1; i <= count; i++) {
            Apps.install("com.example.app" + i + "/com.example.app" + i + ".Main", "App " + i);
        }
        return Screens.startHome().get();
    }

    @Test
    public void anAppInstalledWhenTheLastPageIsFullGetsANewPage() throws Exception {
        // Launcher plus App 1 to App 15 fill page 1 with 16 icons. Atlas therefore cannot fit
        // there and must open page 2 alone while page 1 stays at 16.
        Home home = homeWithApps(15);
        assertEquals(16, pages().get(1).size());
        Apps.install("com.example.maps/com.example.maps.Map", "Atlas");
        broadcast(home, Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        List<List<String>> pages = pages();
        assertEquals(16, pages.get(1).size());
        assertEquals(Arrays.asList("Atlas"), pages.get(2));
    }

    @Test
    public void theNewPageIsShownAfterEditModeLeftItsPageThere() throws Exception {
        Home home = homeWithApps(15);
        // A long click and one back press come before the install, and Atlas must still land on
        // page 2.
        Screens.icon("Chess").performLongClick();
        Screens.settle(1);
        Screens.back(home);
        Apps.install("com.example.maps/com.example.maps.Map", "Atlas");
        broadcast(home, Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        assertEquals(Arrays.asList("Atlas"), pages().get(2));
    }

    @Test
    public void removingTheOnlyAppOnAPageTakesThePageAway() throws Exception {
        // Tuner is installed before the 15 apps, yet it ends alone on page 2.
        Apps.install("xyz.example.tuner/xyz.example.tuner.Tune", "Tuner");
        Home home = homeWithApps(15);
        List<List<String>> pages = pages();
        assertEquals(Arrays.asList("Tuner"), pages.get(2));
        Apps.uninstall("xyz.example.tuner/xyz.example.tuner.Tune");
        broadcast(home, Intent.ACTION_PACKAGE_REMOVED, "xyz.example.tuner");
        // Removing Tuner must remove page 2 and leave the first two pages exactly as they were.
        assertEquals(pages.subList(0, 2), pages());
    }
}
