package pro.launcher8.slik.launcher.listeners;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.launcher.AppFragment;
import pro.launcher8.slik.launcher.FolderLayout;
import pro.launcher8.slik.launcher.Home;
import pro.launcher8.slik.launcher.IconHost;
import pro.launcher8.slik.launcher.IconLayout;
import pro.launcher8.slik.model.AppItem;

/**
 * Drag listener set on each icon. Hovering near a neighbour's left or right edge moves the
 * selected icon into that slot. Hovering over the middle highlights the neighbour as a drop
 * target, and a drop on a highlighted icon adds the selected icon to a folder or groups the two
 * icons.
 */
public class IconHoverDragListener implements View.OnDragListener {
    private boolean moveDone = false;
    private boolean highlighted = false;

    @Override
    public boolean onDrag(View v, DragEvent event) {
        MyApplication app = MyApplication.getInstance();

        if (app.dragDisabled)
            return true;
        else {
            // Per Android drag rules, returning false here (including on ACTION_DRAG_STARTED)
            // keeps this view from taking part in the drag.
            if (!((IconLayout) v).getIconFragment().canReorder())
                return false;

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    onDragStarted(v, event);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    resetMoveFlags(v, event);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    onDragExited(v, event);
                    break;
                case DragEvent.ACTION_DROP:
                    onDrop(v, event);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    onDragEnded(v, event);
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    onDragLocation(v, event);
                    break;
            }
            return true;
        }
    }

    /* Reset flags that help us track whether a swap has been done, required to prevent
     * consecutive swaps */
    private void resetMoveFlags(View v, DragEvent event) {
        moveDone = false;
        // Entering a new icon re-arms swapping, so the icon can move once per icon entered.
        IconDragListener.dragActive = false;
    }

    private void onDragEnded(View v, DragEvent event) {
        /* Show our app from hiding and start wiggling */
        IconLayout icon = MyApplication.getInstance().home.getSelectedIcon();
        // onDragStarted made the selected icon invisible, so it is shown again whatever the drop
        // did.
        icon.getInnerWrapper().setVisibility(View.VISIBLE);
        if (icon.getIconFragment() != null && (!icon.getIconFragment().hidesLabels() || icon.getIconFragment().canReorder())) {
            icon.startWiggle();
            icon.positionDeleteButton();
        }

        v.setBackgroundDrawable(null);

        /* Offload excess apps after 100ms if the page they've been dropped on has more than
         * 16 apps */
        final IconHost host = icon.getIconFragment();
        // Pages hold 16 icons. A hovered edge can push a seventeenth onto this page, and it is
        // moved on after the drag ends.
        if (host != null && host.getApplications().size() > 16) {
            Handler handler = new Handler();
            Runnable launch = new Runnable() {
                MyApplication app = MyApplication.getInstance();
                int index = host.getFragmentIndex();
                // These field initialisers run when the Runnable is built, so host must be an
                // AppFragment at that point.
                AppFragment fragment = (AppFragment) host;

                @Override
                public void run() {
                    // Each pass moves the icon at position 16 to the front of the next page and
                    // then checks that page, so overflow ripples forward one page at a time. For
                    // example, 17 icons on page 2 send one icon to page 3, and if page 3 now has
                    // 17 its last icon goes to page 4.
                    while (fragment.icons.size() > 16) {
                        IconLayout icon = fragment.icons.get(16);
                        icon.setOnDragListener(null);
                        fragment.removeIcon(icon, true, true);
                        index++;
                        fragment = app.homePagerAdapter.pages.get(index);
                        fragment.insertIcon(icon, 0, true, true);
                        fragment.updateIconVisibility();
                    }
                }
            };
            // Handler() binds to this thread's Looper, so the work runs about 100 ms later, after
            // this callback has returned.
            handler.postDelayed(launch, 100);
        }
    }

    private void onDragStarted(View v, DragEvent event) {
        /* Hide the icon that's been selected to be moved */
        IconLayout icon = MyApplication.getInstance().home.getSelectedIcon();
        // Every icon's listener receives ACTION_DRAG_STARTED, but only the dragged icon hides
        // itself.
        if (v == icon) {
            icon.getInnerWrapper().clearAnimation();
            icon.getInnerWrapper().setVisibility(View.INVISIBLE);
        }
    }

    private void onDragLocation(View v, DragEvent event) {
        final IconLayout icon = MyApplication.getInstance().home.getSelectedIcon();
        final IconLayout overView = (IconLayout) v;

        /* If the hovered fragment doesn't allow dragging, close the open folder
         * and show the selected icon's label */
        if (!overView.getIconFragment().isDragEnabled()) {
            MyApplication.getInstance().home.openedFolderIcon.getIconFragment().closeFolder(false);
            icon.findViewById(R.id.label).setVisibility(View.VISIBLE);
        }

        /* Don't swap during a drag when held over the selected icon */
        if (!moveDone && v != icon) {
            if (icon == null)
                return;

            final IconHost hoverFragment = overView.getIconFragment();

            /* A folder is only moved where the hovered fragment allows it */
            if (icon.isFolder() && !hoverFragment.canRemoveIcon())
                return;

            /* Over another fragment, an icon from a label-hiding fragment only shows
             * its label once it is dragged low enough */
            if (icon.getIconFragment().hidesLabels() && icon.getIconFragment().canReorder()
                    && icon.getIconFragment() != overView.getIconFragment()) {
                // The label shows once the finger is within the label's height of the cell bottom.
                // For example, with cellHeight 100 and a label 20 high, it shows for Y > 80.
                if (event.getY() > icon.cellHeight - icon.findViewById(R.id.label).getMeasuredHeight()) {
                    overView.getIconFragment().closeFolder(false);
                    icon.findViewById(R.id.label).setVisibility(View.VISIBLE);
                }
                return;
            }

            /* If we're hovering over a full fragment we don't want to swap */
            if (!hoverFragment.canAddIcon() && icon.getIconFragment().canAddIcon())
                return;

            /* Set positions now before the selected icon is moved */
            int hIndex = hoverFragment.indexOfIcon(overView);
            int sIndex = hoverFragment.indexOfIcon(icon);
            int dropIndex = icon.getIconFragment().indexOfIcon(icon);

            if (hIndex == -1)
                return;

            // An icon from another fragment gets index 20, so the checks below treat it as coming
            // after the hovered icon.
            if (sIndex == -1)
                sIndex = 20;

            // Kept at 1 or more so the decrement below leaves it at 0 or more.
            if (dropIndex < 1)
                dropIndex = 1;

            int size = hoverFragment.getColumnCount();

            /* Swap only near the left or right edge of the hovered view;
             * moveDone ensures we don't swap again within the current drag cycle */
            if ((!moveDone && (event.getX() <= icon.cellWidth / size || event.getX() >= v.getWidth() - icon.cellWidth / size))) {
                /* Near the right edge, don't swap when the selected icon directly
                 * follows the hovered one */
                if (event.getX() >= v.getWidth() - (hoverFragment.getFragmentWidth() / size - Home.getMetrics().getIconSpacing()) * 2
                        && hIndex + 1 == sIndex)
                    return;

                /* Hovering at the left edge while the selected icon comes before the
                 * hovered one */
                if (event.getX() <= icon.cellWidth / size && sIndex < hIndex) {
                    hIndex--;
                    if (hIndex < 0)
                        hIndex = 0;
                }

                /* Hovering at the right edge while the selected icon comes after the
                 * hovered one */
                if (sIndex > hIndex && event.getX() >= v.getWidth() - icon.cellWidth / size)
                    hIndex++;

                /* Move the selected icon from its fragment to the hovered position */
                IconHost sourceFragment = icon.getIconFragment();

                // Moving across fragments: the source closes the gap at the icon's old position,
                // the item takes the new page number, and sIndex points just past the hovered
                // fragment's end.
                if (hoverFragment != sourceFragment) {
                    sourceFragment.removeIcon(icon, false, true);
                    dropIndex--;
                    sourceFragment.onLayoutChanged(sourceFragment.getApplications().size(), dropIndex);

                    /* Record the page the icon now belongs to */
                    icon.item.page = hoverFragment.getFragmentIndex();
                    sIndex = hoverFragment.getApplications().size();

                    /* Give the moved icon a fresh drag listener */
                    icon.setOnDragListener(new IconHoverDragListener());

                    if (sourceFragment.hidesLabels()) {
                        MyApplication.getInstance().home.shownFolder.closeIfEmpty();
                    }
                } else {
                    sourceFragment.removeIcon(icon, false, false);
                }

                /* Clamp the hover index to the hovered fragment's size */
                if (hIndex >= hoverFragment.getApplications().size())
                    hIndex = hoverFragment.getApplications().size() - 1;

                /* Add the selected view to the hover fragment */
                if (hoverFragment != sourceFragment) {
                    hoverFragment.insertIcon(icon, hIndex, false, true);
                    if (icon.isFolder())
                        ((FolderLayout) icon.iconContainer.getChildAt(0)).ready = true;
                } else
                    hoverFragment.insertIcon(icon, hIndex, false, false);

                /* Update data structures */
                hoverFragment.onLayoutChanged(hIndex, sIndex);

                /* Set moveDone and wait for another drag cycle */
                moveDone = true;
            } else {
                // Leaving the edge zones re-arms swapping for the next edge hover.
                moveDone = false;

                /* Away from the edges, highlight the hovered icon as a drop target unless
                 * the selected icon is a folder */
                if (!hoverFragment.hidesLabels()) {
                    if (!icon.isFolder()) {
                        /* Don't highlight a folder whose last page is full */
                        if (overView.isFolder()) {
                            FolderLayout folder = (FolderLayout) ((ViewGroup) overView.findViewById(R.id.icon_container)).getChildAt(0);
                            // A folder whose last page has 9 or more icons is not highlighted, so
                            // a drop there does not add to it.
                            if (folder.pagerAdapter.pages.get(folder.pagerAdapter.pages.size() - 1).getApplications().size() >= 9) {
                                highlighted = false;
                                return;
                            }
                        }

                        highlighted = true;
                        Drawable drawable = hoverFragment.getResources().getDrawable(R.drawable.shape_droptarget);
                        // Alpha runs from 0 to 255, so 20 gives a faint tint.
                        drawable.setAlpha(20);
                        v.setBackgroundDrawable(drawable);
                        return;
                    }
                }
            }
        }
    }

    private void onDragExited(View v, DragEvent event) {
        // Clearing highlighted here means a later drop is not treated as a drop on this icon.
        v.setBackgroundDrawable(null);
        moveDone = false;
        highlighted = false;
    }

    private Boolean onDrop(View v, DragEvent event) {
        v.setBackgroundDrawable(null);
        IconLayout selectedIcon = MyApplication.getInstance().home.getSelectedIcon();

        /* Dropped onto itself: nothing to do */
        if (v == selectedIcon)
            return true;

        final IconLayout overView = (IconLayout) v;

        /* If the flag is set that you can add to a folder */
        if (highlighted) {
            // A highlighted folder takes the icon. Another highlighted icon is grouped with it
            // through makeFolder. Dropping a folder onto a folder does nothing.
            if (overView.item.type == AppItem.TYPE_FOLDER) {
                if (selectedIcon.item.type == AppItem.TYPE_FOLDER)
                    return true;

                /* Set positions now before the selected icon is moved */
                int hIndex = overView.getIconFragment().getApplications().size() - 1;
                int sIndex = selectedIcon.getIconFragment().indexOfIcon(selectedIcon);

                /* Remove the selected icon from its fragment */
                if (selectedIcon.getIconFragment().hidesLabels()) {
                    selectedIcon.getIconFragment().removeIcon(selectedIcon, true, true);
                } else {
                    selectedIcon.getIconFragment().removeIcon(selectedIcon, false, true);
                }

                /* Clamp the index to the hovered fragment's last position */
                if (sIndex > overView.getIconFragment().getApplications().size() - 1) {
                    sIndex = overView.getIconFragment().getApplications().size() - 1;
                }

                /* Add the selected icon into the folder of the hovered icon */
                FolderLayout folderLayout = (FolderLayout) ((ViewGroup) overView.findViewById(R.id.icon_container)).getChildAt(0);

                /* Index of the folder's last page, checked so it hasn't filled up */
                int size = folderLayout.pagerAdapter.pages.size() - 1;

                // The same nine-icon limit used for the highlight in onDragLocation.
                if (folderLayout.pagerAdapter.pages.get(folderLayout.pagerAdapter.pages.size() - 1).getApplications().size() >= 9)
                    return true;

                folderLayout.pagerAdapter.pages.get(size).insertIcon(selectedIcon, -1, true, true);

                /* Clean up dropped layout */
                ((TextView) selectedIcon.findViewById(R.id.label)).setVisibility(View.INVISIBLE);
                selectedIcon.clearAnimation();
                selectedIcon.hideDeleteButton();

                /* Update data structures */
                overView.getIconFragment().onLayoutChanged(hIndex, sIndex);

                if (overView.isFolder() && MyApplication.getInstance().home.shownFolder != null)
                    MyApplication.getInstance().home.shownFolder.closeIfEmpty();
            } else if (overView.getIconFragment().canRemoveIcon()) {
                ArrayList<IconLayout> icons = new ArrayList<IconLayout>();
                icons.add(overView);
                icons.add(selectedIcon);
                // Both icons lose their drag listeners before they are handed to makeFolder.
                overView.setOnDragListener(null);
                selectedIcon.setOnDragListener(null);

                overView.getIconFragment().makeFolder(icons);
            }
        } else {
            // A drop without a highlight re-arms swapping and restarts the wiggle.
            moveDone = false;
            selectedIcon.startWiggle();
        }

        return true;
    }
}
