/*
 * Draws a folder's pages as a small rounded panel inside a folder icon. The panel is laid out at
 * full three-by-three cell size, then scaled down around its top-left corner to the icon's content
 * size. The first time it is attached, it builds a pager with one page per section and queues each
 * section's items on its page, so the fragment manager must be set before then. Other methods
 * switch edit mode on all pages, toggle labels, change the corner radius and remove the folder
 * icon when its first page is empty.
 */
package pro.launcher8.slik.launcher;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.common.AnimationPool;
import pro.launcher8.slik.common.LauncherPagerAdapter;
import pro.launcher8.slik.model.AppGroup;

public class FolderLayout extends RelativeLayout {
    private ArrayList<AppGroup> folderSections;
    public CustomViewPager viewPager;
    public CirclePageIndicator pageIndicator;
    public LauncherPagerAdapter pagerAdapter;
    public android.support.v4.app.FragmentManager fragmentManager;
    public boolean empty;
    /**
     * Static, so it is shared by every folder; each new folder resets it to null.
     */
    public static AppFragment selectedIcon;
    /**
     * Shared counter that gives each folder's pager its own view id, starting at 101.
     */
    static int nextId = 101;
    public boolean attached;
    public boolean ready;
    public static boolean initialized;

    public FolderLayout(Context context, int cellWidth, int cellHeight, int contentWidth, int contentHeight)
    {
        super(context);

        int margin = (int)getResources().getDimension(R.dimen.launcher_container_margin);
        // Three cells each way plus a margin on both sides: cells of 200 by 200 and a margin of 20
        // give a 640 by 640 panel.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Home.getMetrics().getCellWidth() * 3 + margin * 2,
                margin * 2 + Home.getMetrics().getCellHeight() * 3);

        folderSections = new ArrayList<>();
        attached = false;
        ready = false;
        empty = false;

        setLayoutParams(params);

        setPivotX(0f);
        setPivotY(0f);
        // With content 128 wide the scale is 128 / 640 = 0.2, and the pivot at 0,0 keeps the
        // shrunken panel pinned to the top-left corner.
        setScaleX((float)contentWidth / getLayoutParams().width);
        setScaleY((float)contentHeight / getLayoutParams().height);

        // setSmallCorners and setLargeCorners cast this background to GradientDrawable, so the
        // folder drawable must be one.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.folder));

        selectedIcon = null;

        initialized = true;
    }

    public FolderLayout(Context context, int cellWidth, int cellHeight, int contentWidth, int contentHeight, ArrayList<AppGroup> sections)
    {
        this(context, cellWidth, cellHeight, contentWidth, contentHeight);
        // A null list keeps the empty one from the main constructor, which gives no pages.
        if(sections != null)
            this.folderSections = sections;


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pages are built only once, even if the view is detached and attached again.
        if(!attached) {
            setUpPages();
            attached = true;
        }
    }

    public void setUpPages() {
        viewPager = new CustomViewPager(getContext());
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = (int)getResources().getDimension(R.dimen.launcher_container_margin);
        // The top margin is 10% of the container margin and the bottom takes the rest: a margin of
        // 20 gives 2 and 18.
        params.topMargin = (int)(margin * 0.1);
        params.bottomMargin = (int)(margin - params.topMargin);
        params.leftMargin = 0;
        params.rightMargin = 0;
        viewPager.setLayoutParams(params);
        viewPager.setId(nextId++);
        viewPager.pagingEnabled = false;
        pageIndicator = new CirclePageIndicator(getContext());
        pagerAdapter = new LauncherPagerAdapter(fragmentManager, viewPager, pageIndicator, true);
        pagerAdapter.pageLimit = 1;
        LayoutParams pageIndicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        pageIndicatorParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        pageIndicator.setLayoutParams(pageIndicatorParams);
        // Added to the same params object the pager already holds, so the rule still applies at
        // layout.
        params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        addView(viewPager);
        addView(pageIndicator);

        for (int g = 0; g < folderSections.size(); g++) {
            AppGroup group = folderSections.get(g);
            // One page per section, in order; each page's items are queued with addPending rather
            // than added as views.
            AppFragment frag = pagerAdapter.getOrCreateItem(g);
            for(int s = 0; s < group.items.size(); s++) {
                frag.addPending(group.items.get(s));
            }
        }

        viewPager.setCurrentItem(0);
        viewPager.invalidate();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // Keeps up to 100 pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(100);

        setLargeCorners();
    }

    public void setLabelsVisible(Boolean visible) {
        ArrayList<AppFragment> apps = pagerAdapter.getItems();
        for(int f = 0; f < apps.size(); f++) {
            AppFragment fragment = apps.get(f);
            List<IconLayout> icons = fragment.getApplications();
            for(int i = 0; i < icons.size(); i++) {
                icons.get(i).setLabelVisible(visible);
            }
        }
    }

    public void setSmallCorners() {
        GradientDrawable rect = (GradientDrawable)getBackground();
        // Integer division happens before conversion: width 640 gives 91, against 140.8 from
        // setLargeCorners.
        float radius = getLayoutParams().width / 7;

        rect.setCornerRadius(radius);
    }

    public void setLargeCorners() {
        GradientDrawable rect = (GradientDrawable)getBackground();
        float radius = getLayoutParams().width * .22f;

        rect.setCornerRadius(radius);
    }

    public void setFragmentManager(android.support.v4.app.FragmentManager manager)
    {
        this.fragmentManager = manager;
    }

    public void enterDragMode(IconLayout livingIcon) {
        // Sets the app-wide edit flag, then lets each page update its icons' visibility.
        MyApplication.getInstance().editMode = true;
        for(int g = 0; g < pagerAdapter.getCount(); g++) {
            AppFragment fragment = pagerAdapter.pages.get(g);
            fragment.updateIconVisibility();
        }
    }

    public void exitDragMode() {
        MyApplication.getInstance().editMode = false;
        for(int g = 0; g < pagerAdapter.getCount(); g++) {
            AppFragment fragment = pagerAdapter.pages.get(g);
            fragment.refreshIcons();
        }
        // Releases the pooled wiggle animations that IconLayout.startWiggle acquired.
        AnimationPool.getInstance().releaseAll();
    }

    public void scrollPageBy(int delta) {
        MyApplication app = MyApplication.getInstance();
        int current = viewPager.getCurrentItem() + delta;
        // Ignores moves outside 0 .. homePagerAdapter.getCount() - 1.
        if(current < 0 || current >= app.homePagerAdapter.getCount()) return;
        viewPager.setCurrentItem(viewPager.getCurrentItem() + delta, true);
    }

    /**
     * Removes the folder icon when the first page holds no icons; a null list counts as not empty.
     * The icon is taken as three parents above shownFolder.
     */
    public void closeIfEmpty() {
        if (MyApplication.getInstance().home.shownFolder != null) {
            List<IconLayout> pageApps = pagerAdapter.pages.get(0).getApplications();
            if (pageApps != null && pageApps.size() == 0) empty = true;
            else empty = false;

            if(empty) {
                IconLayout folderIcon = (IconLayout) MyApplication.getInstance().home.shownFolder.getParent().getParent().getParent();
                folderIcon.requestRemove();
            }
        }
    }
}
