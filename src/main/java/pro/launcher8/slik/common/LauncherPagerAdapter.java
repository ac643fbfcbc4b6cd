package pro.launcher8.slik.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import pro.launcher8.slik.launcher.AppFragment;

/**
 * The constructor installs this as both adapter and page-change listener, replacing any already
 * set on the pager.
 */
public class LauncherPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    private com.viewpagerindicator.PageIndicator indicator;
    private boolean isTemporary;
    public ArrayList<AppFragment> pages = new ArrayList();
    public int pageLimit = 1;
    private final ViewPager pager;
    private final android.support.v4.app.FragmentManager fragmentManager;
    private int highestIndex = 0;

    public LauncherPagerAdapter(android.support.v4.app.FragmentActivity a, ViewPager pager, com.viewpagerindicator.PageIndicator indicator) {
        this(a.getSupportFragmentManager(), pager, indicator);
    }

    public LauncherPagerAdapter(android.support.v4.app.FragmentManager fm, ViewPager pager, com.viewpagerindicator.PageIndicator indicator) {
        this(fm, pager, indicator, false);
    }

    /**
     * isTemporary becomes folderMode on every fragment made by getOrCreateItem.
     */
    public LauncherPagerAdapter(android.support.v4.app.FragmentManager fm, ViewPager pager, com.viewpagerindicator.PageIndicator indicator, boolean isTemporary) {
        super(fm);
        this.fragmentManager = fm;
        this.isTemporary = isTemporary;
        this.pager = pager;
        this.indicator = indicator;
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
    }

    public void addItem(AppFragment fragment) {
        this.pages.add(fragment);
        notifyDataSetChanged();
    }

    /**
     * index is a list position, not a pageIndex.
     */
    public void removeItem(int index) {
        this.pages.remove(index);
        notifyDataSetChanged();
    }

    /**
     * The pages also leave the fragment manager: it finds pages by pager position, so a new
     * adapter on the same pager would otherwise be shown the old pages.
     */
    public void clearItems() {
        android.support.v4.app.FragmentTransaction removal = fragmentManager.beginTransaction();
        for (AppFragment page : this.pages) {
            removal.remove(page);
        }
        removal.commit();
        fragmentManager.executePendingTransactions();
        this.pages.clear();
        notifyDataSetChanged();
    }

    /**
     * Finds a page by pageIndex, not list position. A missing one is appended, so list order
     * follows creation order. highestIndex changes only when an existing page is found.
     */
    public AppFragment getOrCreateItem(int pageIndex) {
        for (int i = 0; i < this.pages.size(); i++) {
            AppFragment fragment = this.pages.get(i);
            if (fragment.pageIndex == pageIndex) {
                if (pageIndex >= this.highestIndex) {
                    this.highestIndex = pageIndex;
                }
                return fragment;
            }
        }
        AppFragment fragment2 = AppFragment.newInstance();
        fragment2.folderMode = this.isTemporary;
        fragment2.pageIndex = pageIndex;
        addItem(fragment2);
        return fragment2;
    }

    /**
     * Returns the live list; changes made through it skip the notifyDataSetChanged() call that addItem and removeItem
     * make.
     */
    public ArrayList<AppFragment> getItems() {
        return this.pages;
    }

    // position of an existing item object; a page no longer in the list leaves the pager
    @Override
    public int getItemPosition(Object object) {
        int position = this.pages.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    // number of pages
    @Override
    public int getCount() {
        return this.pages.size();
    }

    // fragment shown at the given page
    @Override
    public Fragment getItem(int position) {
        return this.pages.get(position);
    }

    // page scrolled
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // page selected: keep the indicator in step with the pager
    @Override
    public void onPageSelected(int position) {
        this.indicator.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
