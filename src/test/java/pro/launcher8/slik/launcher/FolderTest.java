/*
 * Builds folders on the home screen by dropping one app on the middle of another in edit mode. It
 * then checks how a folder grows, opens, takes a new name, refuses more apps and disappears once
 * emptied. A folder icon holds a FolderLayout as the first child of its icon container, and that
 * layout's pager adapter pages list the folder's icons. Opening a folder sets the page's
 * folderOpen flag and puts a title first in Home.bigFolderContainer: plain text, or an editable
 * name in edit mode. Back or a touch outside closes the folder.
 */
package pro.launcher8.slik.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.Screens;
import pro.launcher8.slik.model.AppItem;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    private static AppFragment firstPage() {
        return MyApplication.getInstance().homePagerAdapter.getItems().get(0);
    }

    private static FolderLayout folderOf(IconLayout icon) {
        // The folder's own layout is the first child of the icon's icon_container view.
        return (FolderLayout) ((ViewGroup) icon.findViewById(R.id.icon_container)).getChildAt(0);
    }

    private static IconLayout folderIcon() {
        // Returns the first folder on page 0, or null when there is none. A test with two folders
        // searches past this one itself.
        for (IconLayout icon : firstPage().icons) {
            if (icon.isFolder()) {
                return icon;
            }
        }
        return null;
    }

    /** Home in edit mode with Email and Chess made into a folder in Email's place. */
    private static Home homeWithFolder() throws Exception {
        return homeWithFolder("Chess", "Email");
    }

    /** Home in edit mode with one app dropped on another, made into a folder in its place. */
    private static Home homeWithFolder(String dragged, String onto) throws Exception {
        Home home = Screens.startHome().get();
        // The target's index is read before the drop, so the check after it can confirm that the
        // folder took the target's place.
        int ontoAt = firstPage().icons.indexOf(Screens.icon(onto));
        Screens.icon(dragged).performLongClick();
        Screens.settle(1);
        Screens.dropOnMiddle(home, Screens.icon(dragged), Screens.icon(onto));
        assertSame(folderIcon(), firstPage().icons.get(ontoAt));
        return home;
    }

    @Test
    public void droppingAnIconOnAnotherMakesAFolderAndOnAFolderAddsToIt() throws Exception {
        Home home = homeWithFolder();
        IconLayout folder = folderIcon();
        // A new folder gets a generated name beginning "Folder " and lists the target first and
        // the dragged app second. It is drawn scaled down, with its page indicator inside its own
        // layout.
        assertTrue(Screens.label(folder).startsWith("Folder "));
        assertEquals(Arrays.asList("Email", "Chess"), Screens.folderLabels(folder));
        assertTrue("shown scaled down", folderOf(folder).getScaleX() < 1);
        assertSame("with its page dots", folderOf(folder), folderOf(folder).pageIndicator.getParent());

        // Dropping an app on an existing folder appends it to the folder and removes it from the
        // page.
        Screens.dropOnMiddle(home, Screens.icon("Calendar"), folder);
        assertEquals(Arrays.asList("Email", "Chess", "Calendar"), Screens.folderLabels(folder));
        assertFalse(Screens.labels(firstPage().icons).contains("Calendar"));
    }

    @Test
    public void aTapOpensTheFolderItsAppsLaunchAndBackClosesIt() throws Exception {
        Home home = homeWithFolder();
        // Edit mode is left first, so the opened folder shows its title as plain text and the apps
        // inside show their labels.
        Screens.back(home);
        IconLayout folder = folderIcon();
        folder.performClick();
        Screens.settle(1);
        assertTrue(firstPage().folderOpen);
        // The title is the first child of the shared big folder container and carries the folder's
        // label.
        TextView title = (TextView) Home.bigFolderContainer.getChildAt(0);
        assertEquals(Screens.label(folder), title.getText().toString());
        IconLayout email = folderOf(folder).pagerAdapter.getItems().get(0).icons.get(0);
        assertEquals(View.VISIBLE, email.findViewById(R.id.label).getVisibility());
        // A tap where edit mode showed its delete button starts the app too.
        Screens.tap(email.deleteButton);
        assertEquals("com.android.email", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());

        Screens.back(home);
        assertFalse(firstPage().folderOpen);
        // Closing the folder empties the big folder container again.
        assertEquals(0, Home.bigFolderContainer.getChildCount());

        folder.performClick();
        Screens.settle(1);
        // A down event on the dock, outside the open folder, closes the folder once the looper
        // settles.
        home.dock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Screens.settle(1);
        assertFalse("a touch outside closes it", firstPage().folderOpen);
    }

    @Test
    public void inEditModeTheNameIsEditableAndKeptAnEmptyNameKeepsTheOldOne() throws Exception {
        Home home = homeWithFolder();
        IconLayout folder = folderIcon();
        folder.performClick();
        Screens.settle(1);
        // In edit mode the title is an editable field instead. On back, its text becomes the
        // folder's label, both on the icon and on the stored item.
        AppFragment.FolderNameEditText name = firstPage().titleEdit;
        assertSame(name, Home.bigFolderContainer.getChildAt(0));
        name.setText("Games");
        Screens.back(home);
        assertEquals("Games", Screens.label(folder));
        assertEquals("Games", folder.item.label);

        folder.performClick();
        Screens.settle(1);
        // An empty name is ignored, and the last name, Games, stays.
        firstPage().titleEdit.setText("");
        Screens.back(home);
        assertEquals("Games", Screens.label(folder));
    }

    @Test
    public void aFolderWhoseLastPageHoldsNineTakesNoMoreAndAFolderOnAFolderDoesNothing() throws Exception {
        Home home = homeWithFolder();
        IconLayout folder = folderIcon();
        // The two first apps plus these seven make nine. A folder whose last page holds nine takes
        // no more, so Weather is refused and stays on page 0.
        for (String app : Arrays.asList("Calendar", "Photos", "Camera", "Videos", "Clock", "Notes", "Calculator")) {
            Screens.dropOnMiddle(home, Screens.icon(app), folder);
        }
        assertEquals(9, Screens.folderLabels(folder).size());
        Screens.dropOnMiddle(home, Screens.icon("Weather"), folder);
        assertEquals(9, Screens.folderLabels(folder).size());
        assertSame(firstPage(), Screens.icon("Weather").getIconFragment());

        // This makes a second folder of Browser then Contacts. Dropping it on the full first
        // folder changes neither folder, and the second stays a folder.
        Screens.dropOnMiddle(home, Screens.icon("Contacts"), Screens.icon("Browser"));
        IconLayout second = null;
        for (IconLayout icon : firstPage().icons) {
            if (icon.isFolder() && icon != folder) {
                second = icon;
            }
        }
        Screens.dropOnMiddle(home, second, folder);
        assertEquals(9, Screens.folderLabels(folder).size());
        assertEquals(Arrays.asList("Browser", "Contacts"), Screens.folderLabels(second));
        assertEquals(AppItem.TYPE_FOLDER, second.item.type);
    }

    /** The folder opened, and an app of it dragged out and put beside Calendar; settled, or dropped at once. */
    private static void dragOut(Home home, IconLayout folder, boolean settled) {
        folder.performClick();
        Screens.settle(1);
        // Each call takes the first app of the folder's first page, so two calls move both apps
        // out in turn.
        IconLayout inside = folderOf(folder).pagerAdapter.getItems().get(0).icons.get(0);
        Screens.pickUp(inside);
        // Dragged low over the open folder, the folder closes; then the icon can go.
        Screens.drag(Home.pager, DragEvent.ACTION_DRAG_LOCATION, Home.pager.getWidth() / 2f, Home.pager.getHeight() - 4);
        // With settled false, no time passes between the close and the next hover, so the app is
        // placed at once.
        Screens.settle(settled ? 1 : 0);
        IconLayout target = Screens.icon("Calendar");
        // Hovering at Calendar's right edge places the app after Calendar, and ending the drag
        // drops it there.
        Screens.drag(target, DragEvent.ACTION_DRAG_LOCATION, target.getWidth() - 2, target.getHeight() / 2f);
        Screens.endDrag(home);
    }

    @Test
    public void aFolderEmptiedByDraggingItsAppsOutIsRemoved() throws Exception {
        Home home = homeWithFolder();
        IconLayout folder = folderIcon();
        dragOut(home, folder, true);
        dragOut(home, folder, true);
        // Once its second and last app leaves, the folder icon is gone from the page, and both
        // apps are on page 0.
        assertFalse(firstPage().icons.contains(folder));
        assertTrue(Screens.labels(firstPage().icons).containsAll(Arrays.asList("Email", "Chess")));
    }

    @Test
    public void theLastIconOfAFullPageIsAFolderEmptiedAtOnce() throws Exception {
        // Dropping Email on System Settings makes the folder the last icon of the full first page,
        // as the next line asserts.
        Home home = homeWithFolder("Email", "System Settings");
        IconLayout folder = folderIcon();
        assertSame(folder, firstPage().icons.get(firstPage().icons.size() - 1));
        // The apps are dropped at once without settling, beside Calendar on a full page. They are
        // therefore looked for on every page, and the folder must be on none of them.
        dragOut(home, folder, false);
        dragOut(home, folder, false);
        List<String> all = new ArrayList<>();
        for (AppFragment page : MyApplication.getInstance().homePagerAdapter.getItems()) {
            all.addAll(Screens.labels(page.icons));
            assertFalse(page.icons.contains(folder));
        }
        assertTrue(all.containsAll(Arrays.asList("Email", "Chess")));
    }
}
