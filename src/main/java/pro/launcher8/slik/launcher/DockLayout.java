/*
 * Lays out the dock: a row of up to four app icons across the screen width, built from the first
 * dock group of the parsed config. reload must run first, because it creates the icon list that
 * the other methods read. It inflates one IconLayout per item, wires its click, drag and touch
 * listeners, then animates the icons into centered slots. As an IconHost, the dock lets shared
 * drag code start drags, move icons in and out and re-center the row. It never makes folders and
 * reports that icons can't be removed from it.
 */
package pro.launcher8.slik.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.launcher.listeners.IconClickListener;
import pro.launcher8.slik.launcher.listeners.IconDragListener;
import pro.launcher8.slik.launcher.listeners.IconHoverDragListener;
import pro.launcher8.slik.launcher.listeners.IconLongClickListener;
import pro.launcher8.slik.launcher.listeners.IconTouchListener;
import pro.launcher8.slik.model.AppItem;

public class DockLayout extends RelativeLayout implements IconHost {

    public ArrayList<AppItem> appItems;
    /**
     * Icon views in on-screen order, where each icon's slot index is its index here; null until
     * buildIcons runs.
     */
    private List<IconLayout> icons;
    public boolean locked;
    private int iconWidth;
    private int iconHeight;

    public boolean enabled = true;
    private boolean canDragIcons = true;

    public DockLayout(Context context) {
        super(context);
        locked = true;
        appItems = new ArrayList<>();
    }

    public DockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        locked = true;
        appItems = new ArrayList<>();
    }

    public DockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        locked = true;
        appItems = new ArrayList<>();
    }

    public void reload() {
        removeAllViews();
        buildIcons(0, 0);
        layoutIcons();
    }

    private void buildIcons(int w, int h) {
        // Each slot is a quarter of the screen width, and the icon height is 90% of the dock
        // height.
        iconWidth = (int)(Home.getMetrics().getScreenWidth() / 4);
        iconHeight = (int)(getResources().getDimension(R.dimen.dock_height) * 0.9);
        this.setClipChildren(false);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // The dock always shows the first dock group, and the list from the config is used as it
        // is rather than copied.
        appItems = MyApplication.getInstance().getParsedConfig().dockGroups.get(0).items;

        final List<AppItem>items = appItems;
        icons = new LinkedList<>();
        final int count = items.size();
        for (int i = 0; i < count; ++i) {
            // Inflated without attaching, so the cell sizes and host are set before bind, which
            // builds the icon content from them.
            IconLayout iconLayout = (IconLayout) mInflater.inflate(R.layout.applicationnew, this, false);
            iconLayout.cellWidth = iconWidth;
            iconLayout.cellHeight = iconHeight;
            iconLayout.contentWidth = iconLayout.contentHeight = Home.getMetrics().getIconSize();
            iconLayout.setIconFragment(this);
            iconLayout.bind(items.get(i));
            this.addView(iconLayout);
            icons.add(iconLayout);
            iconLayout.setOnLongClickListener(new IconLongClickListener(this));
            iconLayout.setOnClickListener(new IconClickListener(null));
            iconLayout.setOnDragListener(new IconHoverDragListener());
            iconLayout.setOnTouchListener(new IconTouchListener());
        }

        // The dock consumes every touch on itself. If dragging is off while a folder is open, it
        // has the open folder's page close it.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                if(!isDragEnabled() && MyApplication.getInstance().home.folderOpen) {
                    MyApplication.getInstance().home.openedFolderIcon.getIconFragment().closeFolder(false);
                }
                return true;
            }
        });

        // The dock's tag holds the dock itself, alongside the drag listener that handles drops on
        // it.
        setTag(this);
        setOnDragListener(new IconDragListener());
    }

    public void layoutIcons() {
        // The width left free by missing icons is split between both sides. With iconWidth 270 and
        // three icons, center is (1080 - 810) / 2 = 135, giving x values of 135, 405 and 675.
        int center = ((iconWidth * 4) - (iconWidth * icons.size())) / 2;
        for (int i = 0; i < icons.size(); ++i) {
            // Only x animates, over 225 ms per icon; y is reset at once to the top of the dock.
            icons.get(i).setY(0);
            ObjectAnimator snapTo = ObjectAnimator.ofFloat(icons.get(i), "x", iconWidth * i + center);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(snapTo);
            animatorSet.setDuration(225);
            animatorSet.start();
        }
    }

    /**
     * Applies to every icon, not only the one passed in: each starts its wiggle, shows its delete
     * button and gets a fresh touch listener.
     */
    public void refreshIcon(IconLayout iconLayout) {
        for (int i = 0; i < icons.size(); i++) {
            IconLayout icon = icons.get(i);
            icon.startWiggle();
            icon.positionDeleteButton();
            icon.setOnTouchListener(new IconTouchListener());
        }
    }

    /**
     * Undoes the edit-mode look by hiding each delete button and making every icon visible again.
     */
    public void showIcons() {
        for (int i = 0; i < icons.size(); i++) {
            IconLayout icon = icons.get(i);
            icon.hideDeleteButton();
            icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startDrag(IconLayout iconLayout)
    {
        // Drags only start in edit mode. The clip data is empty, the icon itself travels as the
        // drag's local state, and home records it as the selected icon.
        if(MyApplication.getInstance().editMode) {
            iconLayout.hideDeleteButton();
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(iconLayout);

            MyApplication.getInstance().home.setSelectedIcon(iconLayout);

            iconLayout.startDrag(data, //data to be dragged
                    shadowBuilder, //drag shadow
                    iconLayout, //local data about the drag and drop operation
                    0   //no needed flags
            );
        }
    }

    @Override
    public int indexOfIcon(IconLayout iconLayout) {
        // Compares by reference, so a different view bound to the same item still gives -1.
        for(int i = 0; i < icons.size(); i++) {
            if(icons.get(i) == iconLayout) return i;
        }
        return -1;
    }

    @Override
    public List<IconLayout> getApplications() {
        return this.icons;
    }

    @Override
    public boolean canReorder() {
        return true;
    }

    @Override
    public int getFragmentIndex() {
        // The dock isn't a page, so it reports -1 as its page index.
        return -1;
    }

    @Override
    public int getFragmentWidth() {
        return getWidth();
    }

    @Override
    public int getFragmentHeight() {
        return getHeight();
    }

    public RelativeLayout getContainer() {
        return DockLayout.this;
    }

    @Override
    public void onLayoutChanged(int newIndex, int oldIndex) {
        // The indexes are not read; any layout change re-centers the whole row.
        layoutIcons();
    }

    @Override
    public boolean canAddIcon() {
        // At most four icons, matching getColumnCount.
        return this.icons.size() < 4;
    }

    @Override
    public IconLayout makeFolder(ArrayList<IconLayout> candidates) {
        // The dock never groups icons into a folder.
        return null;
    }

    @Override
    public boolean canRemoveIcon() {
        return false;
    }

    @Override
    public boolean hidesLabels() {
        return false;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public void removeIcon(IconLayout iconLayout, Boolean relayout, boolean removeView) {
        // The relayout and removeView flags are ignored. The view and list entry are removed, the
        // host is cleared, then the remaining icons are re-centered.
        this.removeView(iconLayout);
        this.icons.remove(iconLayout);
        iconLayout.setIconFragment(null);
        layoutIcons();
    }

    @Override
    public void insertIcon(IconLayout iconLayout, int position, Boolean relayout, boolean addView) {
        // position must be between 0 and the current count, or the list throws
        // IndexOutOfBoundsException; the relayout and addView flags are not read.
        this.icons.add(position, iconLayout);
        // Slot x uses the new count: with iconWidth 270, three icons after the insert and position
        // 1, x is 270 / 2 + 270 = 405. The other icons keep their x until layoutIcons runs.
        int xOffset = (iconWidth * 4) - (iconWidth * icons.size());
        iconLayout.setX(xOffset / 2 + iconWidth * position);
        // In edit mode the incoming icon is resized to a dock cell, and its delete button is moved
        // to fit the new size.
        if(MyApplication.getInstance().editMode) {
            iconLayout.cellWidth = iconWidth;
            iconLayout.cellHeight = iconHeight;
            iconLayout.setLayoutParams(new RelativeLayout.LayoutParams(iconLayout.cellWidth, iconLayout.cellHeight));
            iconLayout.positionDeleteButton();
            iconLayout.setIconFragment(this);
        }
        this.addView(iconLayout);
        // The host is set on both paths, so an icon arriving from another container always points
        // to the dock afterwards.
        iconLayout.setIconFragment(this);
    }

    @Override
    public void closeFolder(boolean removeFolder) {

    }

    @Override
    public void openFolder(IconLayout iconLayout) {

    }

    @Override
    public boolean isDragEnabled() {
        return canDragIcons;
    }

    public void setCanDragIcons(boolean flag) {
        this.canDragIcons = flag;
    }

    @Override
    public boolean acceptsDrops() {
        return true;
    }

    /**
     * Finds the first icon whose item has the same package name, shrinks it to nothing over 200
     * ms, and only then takes it out. With no match, nothing happens.
     */
    public void removeItem(AppItem appItem) {
        for (int i = 0; i < icons.size(); i++) {
            IconLayout icon = icons.get(i);
            if (icon.item.packageName.equals(appItem.packageName)) {
                ObjectAnimator shrinkX = ObjectAnimator.ofFloat(icon, "scaleX", 0);
                ObjectAnimator shrinkY = ObjectAnimator.ofFloat(icon, "scaleY", 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(shrinkX, shrinkY);
                animatorSet.setDuration(200);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The icon itself is kept, as another removal may shift the list in
                        // between. removeIcon already calls layoutIcons.
                        removeIcon(icon, false, true);
                        layoutIcons();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
                // Only one icon is removed per call, even if several share the package.
                break;
            }
        }
    }
}
