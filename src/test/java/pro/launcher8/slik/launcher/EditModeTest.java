/*
 * Drives the launcher's edit mode under Robolectric through long presses, drag events and back
 * presses, and checks where icons end up. Each test starts Home, long-presses an icon to enter
 * edit mode and settles the main looper. It then picks an icon up and sends it location, drop and
 * end events over icons, page edges, page containers and the dock. Results are read back from the
 * application's pager adapter pages, each page's icon list and the dock's applications. Home.pager
 * is static, so its current item and children are read without going through the activity.
 */
package pro.launcher8.slik.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.Screens;

@RunWith(RobolectricTestRunner.class)
public class EditModeTest {

    /**
     * Collects the icons of every pager page, then the dock's, so one loop can check all of them.
     * The list is built fresh on each call, so pages that edit mode added or removed are taken
     * into account.
     */
    private static List<IconLayout> allIcons(Home home) {
        List<IconLayout> icons = new ArrayList<>();
        for (AppFragment page : MyApplication.getInstance().homePagerAdapter.getItems()) {
            icons.addAll(page.icons);
        }
        icons.addAll(home.dock.getApplications());
        return icons;
    }

    @Test
    public void longPressStartsEditModeAndBackEndsIt() throws Exception {
        Home home = Screens.startHome().get();
        MyApplication app = MyApplication.getInstance();
        Screens.icon("Chess").performLongClick();
        assertTrue(app.editMode);
        // Home starts with two pages, and entering edit mode appends an empty third one to drop
        // icons on. Leaving edit mode takes it away again, back to 2.
        assertEquals("an empty page is added", 3, app.homePagerAdapter.getCount());
        for (IconLayout icon : allIcons(home)) {
            // Edit mode shows each icon's delete button and gives its inner wrapper an animation.
            // Leaving edit mode sets the button to INVISIBLE, so it still takes space, and clears
            // the animation.
            assertEquals(View.VISIBLE, icon.deleteButton.getVisibility());
            assertNotNull("wiggles", icon.getInnerWrapper().getAnimation());
        }
        Screens.back(home);
        assertFalse(app.editMode);
        assertEquals(2, app.homePagerAdapter.getCount());
        // The adapter count alone is not enough: the removed page's view must also be detached, so
        // the pager keeps exactly two children.
        assertEquals("the added page leaves the pager", 2, Home.pager.getChildCount());
        for (IconLayout icon : allIcons(home)) {
            assertEquals(View.INVISIBLE, icon.deleteButton.getVisibility());
            assertNull(icon.getInnerWrapper().getAnimation());
        }
    }

    @Test
    public void aPageEmptiedInTheMiddleGoesAndEveryPageShowsItsOwnIcons() throws Exception {
        Home home = Screens.startHome().get();
        MyApplication app = MyApplication.getInstance();
        // Page 1 holds only Launcher, so moving it off empties a page that is neither the first
        // nor the last.
        Home.pager.setCurrentItem(1, false);
        IconLayout launcher = Screens.icon("Launcher");
        launcher.performLongClick();
        Screens.settle(1);
        Screens.pickUp(launcher);
        // Taken before the drag: the page that edit mode appended, which receives Launcher.
        AppFragment extra = app.homePagerAdapter.getItems().get(2);
        // Holding the icon in page 1's right drop zone turns the pager to the appended page once
        // the looper is settled for the page-turn delay.
        Screens.drag(page(1).rightDropZone, DragEvent.ACTION_DRAG_LOCATION, 2, 50);
        Screens.settle(1);
        Screens.frames(home.getWindow().getDecorView());
        Screens.drag(extra.container, DragEvent.ACTION_DRAG_LOCATION, 300, 300);
        Screens.drag(extra.container, DragEvent.ACTION_DROP, 300, 300);
        // DRAG_ENDED closes the drag after the drop, so the icon is placed for good before the
        // checks.
        Screens.drag(launcher.getRootView(), DragEvent.ACTION_DRAG_ENDED, 0, 0);
        Screens.settle(1);
        assertSame(extra, launcher.getIconFragment());
        assertTrue(app.homePagerAdapter.getItems().get(1).icons.isEmpty());

        // Leaving edit mode removes the emptied middle page, so the appended page moves up to
        // index 1. Each page must then have its own view attached to the pager, and the new page 1
        // shows Launcher.
        Screens.back(home);
        assertEquals(2, app.homePagerAdapter.getCount());
        for (AppFragment page : app.homePagerAdapter.getItems()) {
            assertNotNull("page " + page.pageIndex + " is shown", page.getView());
            assertSame(Home.pager, page.getView().getParent());
        }
        assertEquals("Launcher", Screens.label(app.homePagerAdapter.getItems().get(1).icons.get(0)));
    }

    private static AppFragment page(int index) {
        return MyApplication.getInstance().homePagerAdapter.getItems().get(index);
    }

    /** Home in edit mode, the icon picked up and held at the first page's right edge. */
    private static Home pickUpToTheRightEdge(String label) throws Exception {
        Home home = Screens.startHome().get();
        Screens.icon(label).performLongClick();
        Screens.settle(1);
        Screens.pickUp(Screens.icon(label));
        // An x of 2 is just inside the zone's left edge, so the hold starts the page-turn timer,
        // which the caller then settles or interrupts.
        Screens.drag(page(0).rightDropZone, DragEvent.ACTION_DRAG_LOCATION, 2, 50);
        return home;
    }

    /** Hovers the dragged icon over the right edge of another icon. */
    private static void hoverRightEdge(IconLayout over) {
        // The point is two pixels in from the icon's right edge and 20 px down, inside the icon.
        // This aims at the icon's edge rather than its middle, so the dragged icon is placed after
        // it.
        Screens.drag(over, DragEvent.ACTION_DRAG_LOCATION, over.getWidth() - 2, 20);
    }

    @Test
    public void iconsMoveOnAPageAcrossPagesAndToAndFromTheDock() throws Exception {
        Home home = Screens.startHome().get();
        Screens.icon("Calendar").performLongClick();
        Screens.settle(1);

        Screens.pickUp(Screens.icon("Calendar"));
        hoverRightEdge(Screens.icon("Photos"));
        // The reorder already happens during the hover, before any drop: Calendar now sits right
        // after Photos.
        assertEquals(Arrays.asList("Photos", "Calendar"), Screens.labels(page(0).icons).subList(0, 2));
        Screens.drag(page(0).rightDropZone, DragEvent.ACTION_DRAG_LOCATION, 2, 50);
        Screens.settle(1);
        // Held at page 0's right edge for a settled second, the pager moves to page 1.
        assertEquals("holding at the edge turns the page", 1, Home.pager.getCurrentItem());
        Screens.frames(home.getWindow().getDecorView());
        Screens.drag(page(1).container, DragEvent.ACTION_DRAG_LOCATION, 200, 200);
        Screens.drag(page(1).container, DragEvent.ACTION_DROP, 200, 200);
        Screens.endDrag(home);
        // Dropped on page 1's empty area, Calendar goes after Launcher, the page's only icon.
        assertEquals(Arrays.asList("Launcher", "Calendar"), Screens.labels(page(1).icons));

        Home.pager.setCurrentItem(0, false);
        Screens.pickUp(Screens.icon("Music"));
        hoverRightEdge(Screens.icon("Chess"));
        Screens.endDrag(home);
        // Music, taken from the dock and set beside Chess, leaves the dock with three apps and
        // joins page 0.
        assertEquals(Arrays.asList("Phone", "Mail", "Messages"), Screens.labels(home.dock.getApplications()));
        assertSame(page(0), Screens.icon("Music").getIconFragment());

        Screens.pickUp(Screens.icon("Clock"));
        hoverRightEdge(Screens.icon("Messages"));
        Screens.endDrag(home);
        // With three apps left in the dock, it takes Clock as its fourth.
        assertEquals(4, home.dock.getApplications().size());
        assertSame(home.dock, Screens.icon("Clock").getIconFragment());
    }

    @Test
    public void aDropInsideTheLastIconsCellOfAnotherPageMovesNothing() throws Exception {
        Home home = pickUpToTheRightEdge("Calendar");
        Screens.settle(1);
        Screens.frames(home.getWindow().getDecorView());
        IconLayout last = Screens.icon("Launcher");
        // The x is 60% across the last icon and the y is 10 px below its bottom, still within that
        // icon's cell on page 1. A drop there moves nothing, so Calendar stays on page 0.
        float x = last.getX() + last.getWidth() * 0.6f, y = last.getY() + last.getHeight() + 10;
        Screens.drag(page(1).container, DragEvent.ACTION_DRAG_LOCATION, x, y);
        Screens.drag(page(1).container, DragEvent.ACTION_DROP, x, y);
        Screens.endDrag(home);
        assertSame(page(0), Screens.icon("Calendar").getIconFragment());
    }

    @Test
    public void aSeventeenthIconOnAPageMovesOnToTheNextPage() throws Exception {
        Home home = Screens.startHome().get();
        Screens.icon("Launcher").performLongClick();
        Screens.settle(1);
        Screens.pickUp(Screens.icon("Launcher"));
        hoverRightEdge(Screens.icon("Chess"));
        // During the hover, page 0 briefly holds 17 icons. When the drag ends, the page keeps 16
        // and the overflow moves to page 1, which Launcher had left empty, so page 1 ends with one
        // icon while Launcher stays on page 0.
        assertEquals(17, page(0).icons.size());
        Screens.endDrag(home);
        assertEquals(16, page(0).icons.size());
        assertEquals(1, page(1).icons.size());
        assertSame(page(0), Screens.icon("Launcher").getIconFragment());
    }

    @Test
    public void theFullDockTakesNoFifthIcon() throws Exception {
        Home home = Screens.startHome().get();
        Screens.icon("Chess").performLongClick();
        Screens.settle(1);
        Screens.pickUp(Screens.icon("Chess"));
        hoverRightEdge(Screens.icon("Mail"));
        Screens.endDrag(home);
        // The dock already holds four apps, so Chess hovered beside Mail is refused and stays on
        // page 0.
        assertEquals(4, home.dock.getApplications().size());
        assertSame(page(0), Screens.icon("Chess").getIconFragment());
    }

    @Test
    public void leavingThePageEdgeBefore600msTurnsNoPage() throws Exception {
        Home home = pickUpToTheRightEdge("Chess");
        // Only 400 ms of the hold pass before the icon moves to the top of page 0's container,
        // away from the edge. Settling a full second afterwards must still leave page 0 showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Screens.drag(page(0).container, DragEvent.ACTION_DRAG_LOCATION, 150, 5);
        Screens.settle(1);
        assertEquals(0, Home.pager.getCurrentItem());
        Screens.endDrag(home);
    }

    @Test
    public void uninstallAsksTheSystemToDeleteTheIconsPackage() throws Exception {
        Home home = Screens.startHome().get();
        IconLayout chess = Screens.icon("Chess");
        chess.performLongClick();
        Screens.settle(1);
        // In edit mode the delete button starts an ACTION_DELETE intent whose data is a package:
        // URI for the icon's package, asking the system to uninstall it.
        chess.deleteButton.performClick();
        Intent delete = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.chess", delete.getDataString());

        // ContextMenu is an interface, so the platform's internal ContextMenuBuilder is
        // constructed by reflection with Home as its context. This gives the page fragment a
        // working menu to fill.
        ContextMenu menu = ReflectionHelpers.callConstructor(
                Class.forName("com.android.internal.view.menu.ContextMenuBuilder").asSubclass(ContextMenu.class),
                ReflectionHelpers.ClassParameter.from(Context.class, home));
        page(0).onCreateContextMenu(menu, chess, null);
        assertEquals("Uninstall", menu.getItem(0).getTitle().toString());
        // Choosing the menu's first item, Uninstall, starts the same delete intent as the button
        // does.
        page(0).onContextItemSelected(menu.getItem(0));
        assertEquals("package:com.example.chess", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
