/*
 * Contract between an IconLayout and the container holding it, such as the dock or a page of
 * icons. The container answers layout and permission questions, and performs drags, moves,
 * inserts, removals and folder actions on its icons.
 */
package pro.launcher8.slik.launcher;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public interface IconHost {
    public boolean canReorder();
    public boolean isDragEnabled();
    public boolean hidesLabels();
    public boolean acceptsDrops();
    /**
     * Page index of the host; the dock, which is not a page, returns -1.
     */
    public int getFragmentIndex();
    public int getFragmentWidth();
    public int getFragmentHeight();
    public int indexOfIcon(IconLayout iconLayout);
    public List<IconLayout> getApplications();

    public int getColumnCount();
    public boolean canAddIcon();
    public boolean canRemoveIcon();

    public IconLayout makeFolder(ArrayList<IconLayout> candidates);
    public void onLayoutChanged(int newIndex, int oldIndex);
    public void removeIcon(IconLayout iconLayout, Boolean relayout, boolean removeView);
    public void insertIcon(IconLayout iconLayout, int position, Boolean relayout, boolean addView);
    public void closeFolder(boolean removeFolder);
    public void startDrag(IconLayout iconLayout);
    public void openFolder(IconLayout iconLayout);
    public Resources getResources();
}
