package pro.launcher8.slik.launcher;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract for anything that holds icons. Drag, drop and icon listeners use it to check capacity
 * and to move icons between holders.
 */
public interface IconHost {
    public boolean canReorder();
    public boolean isDragEnabled();
    public boolean hidesLabels();
    public boolean acceptsDrops();
    public int getFragmentIndex();
    public int getFragmentWidth();
    public int getFragmentHeight();
    public int indexOfIcon(IconLayout iconLayout);
    public List<IconLayout> getApplications();

    public int getFragmentSize();
    public boolean canAddIcon();
    public boolean canRemoveIcon();

    public IconLayout pickIcon(ArrayList<IconLayout> candidates);
    public void onLayoutChanged(int v, int h);
    public void removeIcon(IconLayout iconLayout, Boolean hideImmediate, boolean save);
    public void insertIcon(IconLayout iconLayout, int position, Boolean animate, boolean save);
    public void setDragging(boolean dragging);
    public void startDrag(IconLayout iconLayout);
    public void onIconDropped(IconLayout iconLayout);
    /**
     * Lets callers reach resources through any host.
     */
    public Resources getResources();
}
