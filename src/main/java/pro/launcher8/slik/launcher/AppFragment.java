/*
 * Shows one launcher page of app icons: either a home-screen page with 4 columns or a page inside
 * a folder with 3 columns, laid out as a grid of absolutely positioned views in a RelativeLayout
 * container. The order of the icons list defines each item's position, and row and column follow
 * from that position and columnCount, so updateLayoutMetrics has to run before icons are placed.
 * Items queued with addPending become views only after the page's first layout, through a serial
 * AsyncTask queue. Later inserts, removals and folder merges go through insertIcon and removeIcon,
 * and onLayoutChanged then slides the shifted icons into place one after another. Opening a folder
 * zooms the whole container onto the folder icon and shows its title; closing reverses the zoom
 * and can also remove a folder that has been emptied.
 */
package pro.launcher8.slik.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.launcher.listeners.EdgeScrollListener;
import pro.launcher8.slik.launcher.listeners.IconClickListener;
import pro.launcher8.slik.launcher.listeners.IconDragListener;
import pro.launcher8.slik.launcher.listeners.IconHoverDragListener;
import pro.launcher8.slik.launcher.listeners.IconLongClickListener;
import pro.launcher8.slik.launcher.listeners.IconTouchListener;
import pro.launcher8.slik.model.AppGroup;
import pro.launcher8.slik.model.AppItem;

public final class AppFragment extends Fragment implements IconHost {
    private MyApplication app;
    /**
     * Page number within the pager. It is copied into item.page of every icon placed here, and it
     * decides whether the page loads at once after its first layout.
     */
    public int pageIndex;
    /**
     * Set only by updateLayoutMetrics. In folder mode they span exactly the 3x3 cell grid;
     * otherwise they span the screen minus the padding on both sides.
     */
    public int fragmentWidth, fragmentHeight;
    public CustomViewPager viewPager;
    /**
     * Full-height strips at the left and right edges, created by addDropZones, that receive drags
     * near the page edges.
     */
    public View leftDropZone, rightDropZone;
    /**
     * loaded makes pending icons load at most once per fragment; onBecomeVisible and
     * loadPendingApps both check it.
     */
    public boolean loaded, dragging, paused;
    public RelativeLayout container;
    public TextView titleView;
    public FolderNameEditText titleEdit;
    public boolean pendingUpdate;
    private boolean shouldAddTouchTargets;

    /**
     * Folder-name field whose onDragEvent returns false, so it takes part in no drag, unlike a
     * plain EditText, which can accept dropped text.
     */
    public class FolderNameEditText extends EditText {

        public FolderNameEditText(Context context) {
            super(context);
        }

        @Override
        public boolean onDragEvent(DragEvent event) {
            return false;
        }
    }

    /**
     * Tasks are queued on SERIAL_EXECUTOR, so icons are created one at a time in the order of
     * pendingApps. Each gets the next free position. The icon is made in onPostExecute, on the UI
     * thread, which also reads icons and inflates views.
     */
    private class IconLoadTask extends AsyncTask<AppItem, Object, IconLayout> {
        /**
         * Filled by doInBackground and read back in onPostExecute; createPlacedIcon uses only the
         * first element.
         */
        private AppItem[] items;

        public IconLoadTask(Context context) {
        }

        @Override
        protected IconLayout doInBackground(AppItem... items) {
            // No work happens off the UI thread; the items are only handed over, and the null
            // result is not used by onPostExecute.
            this.items = items;
            return null;
        }

        @Override
        protected void onPostExecute(IconLayout iconLayout) {
            onIconReady(createPlacedIcon(items));
        }

        /**
         * Appends the icon, so its position is the list size minus one. Example with 4 columns:
         * the fifth loaded icon gets position 4, which is row 1, column 0.
         */
        protected IconLayout createPlacedIcon(AppItem... items) {
            AppItem i = items[0];

            IconLayout icon = createIcon(i);
            icons.add(icon);
            icon.item.position = icons.size() - 1;
            icon.setIconFragment(AppFragment.this);
            icon.setCellSize(Home.getMetrics().getCellWidth(), Home.getMetrics().getCellHeight());
            icon.item.page = AppFragment.this.pageIndex;
            icon.row = icon.item.position / columnCount;
            icon.column = icon.item.position % columnCount;
            return icon;
        }

        /**
         * Adds the view before positioning it and attaching touch handling; wiggle and
         * delete-button setup follow only when the app is in edit mode.
         */
        protected void onIconReady(IconLayout icon) {
            super.onPostExecute(icon);
            container.addView(icon);

            try {
                // An item with this package name gets a native ad drawn into its icon, using a
                // square mask sized to fit the cell. Example: cell 200x220 and dimension 180 give
                // iconSize = min(180, 200) = 180. Any exception here is caught, so positioning and
                // touch setup below still run.
                if (icon.item.packageName.equals("dynamicad")) {
                    int width = icon.cellWidth;
                    int height = icon.cellHeight;

                    int iconSize = (int) Math.min(getResources().getDimension(R.dimen.launcher_app_icon_width), Math.min(width, height));
                    Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);
                    // The mask is rescaled only when its size differs from iconSize, and the
                    // original bitmap is recycled once it has been replaced.
                    if (iconSize != mask.getWidth() || iconSize != mask.getHeight()) {
                        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, iconSize, iconSize, true);
                        mask.recycle();
                        mask = scaledMask;
                    }

                    AppIconView ai = (AppIconView) ((ViewGroup) icon.findViewById(R.id.icon_container)).getChildAt(0);
                    ai.loadNativeAds(context, iconSize, iconSize, mask);
                }
            } catch (Exception e) {

            }
            positionIcon(icon);

            icon.setOnTouchListener(new IconTouchListener());
            // Apps inside a closed folder show no delete button; opening it in edit mode does.
            if (MyApplication.getInstance().editMode) {
                icon.startWiggle();
                if (!folderMode) {
                    icon.positionDeleteButton();
                }
            }
        }
    }

    public static AppFragment newInstance() {
        return new AppFragment();
    }

    /**
     * Queues an item to be built later by loadPendingApps; nothing is drawn until the page first
     * loads.
     */
    public void addPending(AppItem item) {
        if (pendingApps == null) {
            pendingApps = new ArrayList<>();
        }
        pendingApps.add(item);
    }

    /**
     * Adds an icon at the end of this page immediately, without the load queue. Metrics are
     * refreshed first because insertIcon divides by columnCount.
     */
    public void addIcon(AppItem i) {
        updateLayoutMetrics();
        IconLayout icon = createIcon(i);
        insertIcon(icon, -1, false, true);
        positionIcon(icon);
        icon.setOnTouchListener(new IconTouchListener());
        relayoutIcons();
        // The delete button is hidden and then repositioned, so that in edit mode it sits
        // correctly on the new icon before wiggling starts.
        if (app.editMode) {
            icon.hideDeleteButton();
            icon.positionDeleteButton();
            icon.startWiggle();
        }
    }

    /**
     * Removes an app by id. With no parentFolder it shrinks the matching icon on this page; with a
     * parentFolder it finds that folder's icon here and forwards the call to the folder page named
     * by findItem.page. Only the first match is handled.
     */
    public void removeIcon(final AppItem findItem, AppItem parentFolder) {
        if (parentFolder == null) {
            for (int i = 0; i < icons.size(); i++) {
                if (icons.get(i).item.id.equals(findItem.id)) {
                    // The icon shrinks to scale 0 over 200 ms, and the list and view are changed
                    // only when the animation ends.
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(icons.get(i), "scaleX", 0f);
                    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(icons.get(i), "scaleY", 0f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleXAnim, scaleYAnim);
                    animatorSet.setDuration(200);
                    final IconLayout removed = icons.get(i);
                    animatorSet.addListener(new AnimatorSet.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The index is read now: another removal may have shifted the icons.
                            int index = icons.indexOf(removed);
                            removeIcon(removed, false, true);
                            if (icons.size() > 0) {
                                // Animates from the last icon back down to the freed slot.
                                // Example: 6 icons, remove index 2; 5 remain, so
                                // onLayoutChanged(1, 4) moves indices 4, 3 and 2 into their new
                                // cells.
                                onLayoutChanged(index - 1, icons.size() - 1);

                            } else if (!folderMode) {
                                // A home page left empty goes as leaving edit mode drops it, once
                                // the removals of this frame are done; in edit mode, on leaving it.
                                if (!app.editMode) {
                                    new Handler().post(new Runnable() {
                                        public void run() {
                                            app.home.rebuildPages();
                                        }
                                    });
                                }
                            } else if (!app.home.folderOpen || app.home.shownFolder != viewPager.getParent()) {
                                // A closed folder left empty: its icon leaves its page.
                                IconLayout folder = (IconLayout) viewPager.getParent().getParent().getParent().getParent();
                                ((AppFragment) folder.getIconFragment()).removeIcon(folder.item, null);
                            } else {
                                // No icons left: close the folder and remove its icon
                                IconLayout parent = ((IconLayout) MyApplication.getInstance().home.shownFolder.getParent().getParent().getParent());
                                parent.getIconFragment().closeFolder(true);
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animatorSet.start();
                    break;
                }
            }
        } else {
            for (int i = 0; i < icons.size(); i++) {
                if (icons.get(i).item.id.equals(parentFolder.id)) {
                    ViewGroup iconContainer = (ViewGroup) icons.get(i).findViewById(R.id.icon_container);
                    FolderLayout folderLayout = (FolderLayout) iconContainer.getChildAt(0);
                    // The folder's pager keeps one fragment per folder page, and findItem.page
                    // selects the one that holds the app.
                    AppFragment fragment = (AppFragment) folderLayout.pagerAdapter.pages.get(findItem.page);
                    fragment.removeIcon(findItem, null);
                    break;
                }
            }
        }
    }

    /**
     * List order is the grid order: an icon's index is meant to match item.position, which
     * relayoutIcons restores after inserts and removals.
     */
    public ArrayList<IconLayout> icons = new ArrayList<>();
    /**
     * Items waiting for loadPendingApps; loading does not clear them.
     */
    public ArrayList<AppItem> pendingApps = new ArrayList<>();

    /**
     * 4 on a home page, 3 in a folder. Until updateLayoutMetrics runs it is 0, and every row or
     * column division depends on it being set.
     */
    private int columnCount;
    private boolean draggable = true;
    /**
     * Application context taken in onAttach. It is used for the drop-zone views and for loading
     * ads.
     */
    Context context;
    /**
     * Set by the owner for folder pages. It switches the grid to 3 columns, hides labels, forbids
     * removal and changes how emptied pages are handled.
     */
    public boolean folderMode = false;

    @Override
    public void insertIcon(IconLayout iconLayout, int index, Boolean relayout, boolean addview) {
        if (MyApplication.getInstance().editMode) {
            iconLayout.positionDeleteButton();
            iconLayout.setOnDragListener(new IconHoverDragListener());
        }
        if (index >= 0) {
            // An index past the end is clamped. Example: index 10 with 6 icons inserts at 6, the
            // same as appending.
            if (index > icons.size()) {
                index = icons.size();
            }
            icons.add(index, iconLayout);
            iconLayout.item.position = index;
        } else {
            icons.add(iconLayout);
            iconLayout.item.position = icons.size() - 1;
        }

        if (addview) {
            // The host is set first: during a drag, addView tells the icon's drag listener at once.
            iconLayout.setIconFragment(this);
            container.addView(iconLayout);
            iconLayout.setCellSize(Home.getMetrics().getCellWidth(), Home.getMetrics().getCellHeight());
            iconLayout.fragmentManager = getFragmentManager();
        }

        // The page and grid cell are set even when addview is false, so an icon that is already
        // attached still moves to its cell.
        iconLayout.item.page = pageIndex;
        iconLayout.row = iconLayout.item.position / columnCount;
        iconLayout.column = iconLayout.item.position % columnCount;
        positionIcon(iconLayout);
        if (relayout) {
            relayoutIcons();
        }
    }

    @Override
    public void removeIcon(IconLayout iconLayout, Boolean relayout, boolean removeview) {
        icons.remove(iconLayout);
        if (removeview) {
            container.removeView(iconLayout);
            iconLayout.setIconFragment(null);
            iconLayout.setOnDragListener(null);
        }
        if (relayout) {
            relayoutIcons();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaded = false;
        dragging = false;
        paused = false;
        this.app = (MyApplication) getActivity().getApplication();
        pendingUpdate = false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                    Bundle savedInstanceState) {
        viewPager = (CustomViewPager)viewGroup;

        RelativeLayout fragScroller = new RelativeLayout(viewGroup.getContext());

        container = new RelativeLayout(viewGroup.getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Clipping is off on both the pager and the container, so icons and their animations can
        // draw past the container bounds.
        viewPager.setClipChildren(false);
        fragScroller.setLayoutParams(lp);
        container.setLayoutParams(lp);
        container.setClipChildren(false);
        this.inflater = layoutInflater;

        // The drop zones are added before any icon, so icons added later draw above them.
        addDropZones();
        container.setOnDragListener(new IconDragListener());
        // Makes this fragment reachable from the container view through getTag.
        container.setTag(this);
        final ViewTreeObserver vto = container.getViewTreeObserver();
        if (vto.isAlive()) {
            // Runs once after the first layout, when the container's size and the icons' cells are
            // known, and then triggers loading.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    final Handler handler = new Handler();
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            onBecomeVisible();
                        }
                    };
                    // The home page currently shown, and every folder page, load at once. Other
                    // home pages wait 500 ms, so that adjacent pages do not compete with the
                    // visible page while it is set up.
                    if (Home.pager.getCurrentItem() == AppFragment.this.pageIndex && !folderMode) {
                        onBecomeVisible();
                    } else if (folderMode) {
                        onBecomeVisible();
                    } else {
                        handler.postDelayed(runnable, 500);
                    }
                    // Unregistering here makes the load trigger fire only on the first layout.
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            });
        }

        titleView = new TextView(viewGroup.getContext());
        titleEdit = new FolderNameEditText(viewGroup.getContext());
        // Initial text that openFolder replaces with the folder label before the title is shown.
        titleView.setText("thisisfolder" + pageIndex);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
        titleEdit.setText("thisisfolder" + pageIndex);
        titleEdit.setTextColor(Color.WHITE);
        titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
        RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleEdit.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        tvp.setMargins(0, 10, 0, 0);

        titleView.setLayoutParams(tvp);
        titleEdit.setLayoutParams(tvp);
        titleEdit.setSelectAllOnFocus(true);
        // Folder names are limited to 11 characters.
        titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Drop focus from the field
                textView.setFocusable(false);
                textView.setFocusableInTouchMode(false);
                textView.setFocusable(true);
                textView.setFocusableInTouchMode(true);
                // Returning false leaves the action to the default handling as well.
                return false;
            }
        });
        titleEdit.setSingleLine(true);
        titleEdit.onDragEvent(null);

        return container;
    }

    /**
     * Loads the page once. When Home reports a package change it also renumbers the positions and
     * restores edit-mode wiggle.
     */
    public void onBecomeVisible() {
        if (loaded == false) {
            loadPendingApps();
            if (Home.packageChanged) {
                relayoutIcons();
                updateIconVisibility();
            }
            loaded = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Queues one IconLoadTask per pending item on the serial executor, so the icons appear later,
     * in queue order, each appended at the next position.
     */
    public void loadPendingApps() {
        if (loaded == false) {
            updateLayoutMetrics();

            for (int i = 0; i < pendingApps.size(); i++) {
                AppItem item = pendingApps.get(i);
                IconLoadTask task = new IconLoadTask(context);
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, item);
            }
            // pendingIcon is inserted right away at index 0, before any queued task has run, so it
            // comes first and the queued icons follow it.
            if (pendingIcon != null) {
                insertIcon(pendingIcon, 0, false, true);
                pendingIcon = null;
            }
            loaded = true;
        }
    }

    /**
     * Derives the grid. Example: a home screen 1080 wide with padding 20 gives fragmentWidth 1080
     * - 40 = 1040. In a folder with cells 250x300, the result is 750x900, a 3x3 grid.
     */
    public void updateLayoutMetrics() {
        int padding = Home.getMetrics().getPadding(false);
        this.columnCount = folderMode ? 3 : 4;
        this.fragmentWidth = folderMode ? Home.getMetrics().getCellWidth() * getColumnCount() : Home.getMetrics().getScreenWidth() - padding * 2;
        this.fragmentHeight = folderMode ? Home.getMetrics().getCellHeight() * getColumnCount() : Home.getMetrics().getScreenHeight() - padding * 2;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Inflates and binds one icon view and attaches click, long-click and hover-drag listeners
     * that refer back to this page. It does not add the view to the container or set a position.
     */
    public IconLayout createIcon(AppItem i) {
        if (i.type == AppItem.TYPE_FOLDER) {
            // Each folder icon raises folderCounter, which makeFolder uses to number and label new
            // folders.
            app.home.folderCounter++;
        }
        // The pager is passed only to give the inflated view layout params; false keeps it
        // detached.
        IconLayout icon = (IconLayout) inflater.inflate(R.layout.applicationnew, viewPager, false);
        icon.setCellSize(Home.getMetrics().getCellWidth(), Home.getMetrics().getCellHeight());
        icon.setIconFragment(this);
        icon.fragmentManager = getFragmentManager();
        icon.bind(i);
        icon.setOnLongClickListener(new IconLongClickListener(this));
        icon.setOnClickListener(new IconClickListener(this));
        icon.setOnDragListener(new IconHoverDragListener());
        if (shouldAddTouchTargets) {
            registerForContextMenu(icon);
        }
        return icon;
    }

    public LayoutInflater inflater;

    @Override
    public boolean hidesLabels() {
        return folderMode;
    }

    /**
     * Renumbers positions 0..n-1 in list order. Only icons whose position changed are made visible
     * and moved, and the move has no animation. Example: after removing index 1 of 4, the icons
     * formerly at 2 and 3 move to cells 1 and 2.
     */
    public void relayoutIcons() {
        int index = 0;
        for (int i = 0; i < icons.size(); i++) {
            IconLayout icon = icons.get(i);
            if (icon.item.position != index) {
                icon.item.position = index;
                icon.row = icon.item.position / columnCount;
                icon.column = icon.item.position % columnCount;
                icon.setVisibility(View.VISIBLE);
                positionIcon(icon);
            }
            index++;
        }
    }

    @Override
    public void onLayoutChanged(int newIndex, int oldIndex) {
        if (oldIndex <= icons.size() - 1) {
            IconLayout icon = icons.get(oldIndex);

            icon.item.position = oldIndex;
            icon.row = icon.item.position / columnCount;
            icon.column = icon.item.position % columnCount;
            if (oldIndex < newIndex) {
                final View finalIcon = icon;
                final int finalRow = icon.row;
                final int finalCol = icon.column;
                final int finalIndex = oldIndex;
                final int finalTarget = newIndex;
                animateIconForward(finalIcon, finalRow, finalCol, finalTarget, finalIndex);
            } else {
                final View finalIcon = icon;
                final int finalRow = icon.row;
                final int finalCol = icon.column;
                final int finalIndex = oldIndex;
                final int finalTarget = newIndex;
                animateIconBackward(finalIcon, finalRow, finalCol, finalIndex, finalTarget);
            }
        }
    }

    /**
     * Moves one icon to its cell over 125 ms and schedules the next index, which continues up to
     * target - 1. Example: 7 icons, onLayoutChanged(7, 3) animates indices 3, 4, 5 and 6. Each
     * step reads the icons list when it runs, so the list's current contents are what move.
     */
    private void animateIconForward(View icon, int row, int col, final int target, final int i) {
        IconLayout iconLayout = (IconLayout) icon;
        int padding = Home.getMetrics().getPadding(false);
        int pixelX = col * iconLayout.cellWidth + padding;
        int pixelY = row * iconLayout.cellHeight + padding;

        ObjectAnimator moverx = ObjectAnimator.ofFloat(icon, "x", pixelX);
        ObjectAnimator movery = ObjectAnimator.ofFloat(icon, "y", pixelY);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(moverx, movery);
        animationSet.setDuration(125);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                View icon = icons.get(i + 1);
                IconLayout iconLayout = (IconLayout) icon;
                iconLayout.item.position = i + 1;
                iconLayout.row = iconLayout.item.position / columnCount;
                iconLayout.column = iconLayout.item.position % columnCount;
                animateIconForward(icon, iconLayout.row, iconLayout.column, target, i + 1);
            }
        };
        if (i + 1 < icons.size()) {
            // The next step follows after 10 ms within the same row and after 70 ms when the chain
            // wraps to a new row, which gives a visible pause at each row change.
            if (i < target - 1 && icons.get(i + 1).row == icons.get(i).row) {
                handler.postDelayed(runnable, 10);
            } else if (i < target - 1) {
                handler.postDelayed(runnable, 70);
            }
        }
        animationSet.start();
    }

    /**
     * Same chain walking downward: the icon at i moves, then i - 1, stopping after target + 1.
     */
    private void animateIconBackward(View icon, int row, int col, final int i, final int target) {
        IconLayout ic = (IconLayout) icon;
        int padding = Home.getMetrics().getPadding(false);
        int pixelX = col * ic.cellWidth + padding;
        int pixelY = row * ic.cellHeight + padding;
        // Rows past the fourth are sent beyond the right edge, at the height of row - 1 taken as
        // fragmentHeight / columnCount per row. Example: row 4, fragmentHeight 1600, 4 columns
        // gives y = 1200 + padding.
        if (row > 3) {
            pixelX = fragmentWidth + 30;
            pixelY = ((row - 1) * fragmentHeight / (columnCount)) + padding;
        }
        ObjectAnimator moverx = ObjectAnimator.ofFloat(icon, "x", pixelX);
        ObjectAnimator movery = ObjectAnimator.ofFloat(icon, "y", pixelY);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(moverx, movery);
        animationSet.setDuration(125);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                View icon = icons.get(i - 1);
                IconLayout ic = (IconLayout) icon;
                ic.item.position = i - 1;
                ic.row = ic.item.position / columnCount;
                ic.column = ic.item.position % columnCount;
                animateIconBackward(icon, ic.row, ic.column, i - 1, target);
            }
        };
        if (i - 1 > target) {
            if (icons.get(i-1).row == icons.get(i).row) {
                handler.postDelayed(runnable, 10);
            } else {
                handler.postDelayed(runnable, 70);
            }
        }

        animationSet.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
    }

    @Override
    public boolean isDragEnabled() {
        return draggable;
    }

    @Override
    public int indexOfIcon(IconLayout ic) {
        for (int i = 0; i < icons.size(); i++) {
            if (icons.get(i) == ic) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Places an icon by absolute x and y from its column and row. Example: column 2, cellWidth
     * 250, margin 20 gives x = 520; row 1, cellHeight 300 gives y = 320.
     */
    public void positionIcon(IconLayout iconLayout) {
        int overall_margin = Home.getMetrics().getPadding(false);
        int pixelX = iconLayout.column * iconLayout.cellWidth + overall_margin;
        int pixelY = overall_margin + iconLayout.row * iconLayout.cellHeight;
        iconLayout.setX(pixelX);
        iconLayout.setY(pixelY);
    }

    @Override
    public boolean acceptsDrops() {
        return false;
    }

    // Starts dragging an icon while in edit mode
    @Override
    public void startDrag(IconLayout view) {
        if (app.editMode) {
            IconLayout c = view;
            // On a folder page whose pager is not paging (canReorder false, so the folder is
            // closed), a long-pressed inner icon drags its whole folder icon instead.
            if (hidesLabels()) {
                if (!canReorder()) {
                    // Folder icon of parent folder
                    c = (IconLayout) ((AppFragment) view.getIconFragment()).viewPager.getParent().getParent().getParent().getParent();
                }
            }
            c.hideDeleteButton();
            // The clip data is empty; the dragged view itself is passed as local state to the drag
            // listeners.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadow = new View.DragShadowBuilder(c);
            MyApplication.getInstance().home.setSelectedIcon(c);
            c.startDrag(data, shadow, c, 0);
            // The original's content is hidden while the shadow follows the finger, so the icon
            // appears lifted out of its cell.
            c.getInnerWrapper().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds the two edge strips, each getEdgeWidth(folderMode) wide and full height, one aligned
     * left and one right. Both share a single EdgeScrollListener bound to this page.
     */
    public void addDropZones() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Home.getMetrics().getEdgeWidth(folderMode), ViewGroup.LayoutParams.MATCH_PARENT);
        leftDropZone = new View(context);
        leftDropZone.setLayoutParams(lp);
        container.addView(leftDropZone);
        EdgeScrollListener esl = new EdgeScrollListener();
        esl.setFragment(this);
        leftDropZone.setOnDragListener(esl);

        // Right drop zone
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(Home.getMetrics().getEdgeWidth(folderMode), ViewGroup.LayoutParams.MATCH_PARENT);
        rightDropZone = new View(context);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightDropZone.setLayoutParams(lp2);
        container.addView(rightDropZone);
        rightDropZone.setOnDragListener(esl);
    }

    @Override
    public boolean canRemoveIcon() {
        return !folderMode;
    }

    @Override
    public boolean canAddIcon() {
        return true;
    }

    @Override
    public boolean canReorder() {
        return !hidesLabels() || viewPager.pagingEnabled;
    }

    /**
     * Hides the delete button of each icon on the page without touching wiggle or position.
     */
    public void refreshIcons() {
        for (int i = 0; i < icons.size(); i++) {
            icons.get(i).hideDeleteButton();
        }
    }

    /**
     * Per-page state of the folder open from this page. Home keeps its own folderOpen, shownFolder
     * and openedFolderIcon, which are updated alongside these fields.
     */
    public boolean folderOpen = false;
    public FolderLayout openedFolder = null;
    public IconLayout openedIcon = null;
    /**
     * An icon waiting for loadPendingApps, which inserts it at index 0 and then clears it.
     */
    IconLayout pendingIcon = null;

    @Override
    public void openFolder(IconLayout icon) {
        // folderOpen blocks a second open while one folder is showing. closeFolder resets it when
        // the folder closes.
        if (folderOpen == false) {
            folderOpen = true;
            int iconIndex = icons.indexOf(icon);
            ObjectAnimator moverx, movery, scalex, scaley;
            // The icon four places before the folder is hidden while the folder is open. With four
            // columns that is the same column one row up; for example, index 9 hides index 5.
            // closeFolder makes it visible again.
            final int i = iconIndex - 4;
            if (i >= 0) {
                icons.get(i).setVisibility(View.GONE);
            }

            // Remember the opened folder icon
            MyApplication.getInstance().home.folderOpen = true;
            MyApplication.getInstance().home.openedFolderIcon = icon;
            // Hide label text
            TextView label = (TextView) icon.findViewById(R.id.label);
            ViewGroup iconContainer = (ViewGroup) icon.findViewById(R.id.icon_container);
            openedFolder = (FolderLayout) iconContainer.getChildAt(0);
            openedIcon = icon;
            MyApplication.getInstance().home.shownFolder = openedFolder;

            List<IconLayout> ics = openedFolder.pagerAdapter.pages.get(0).getApplications();
            ics.get(0).findViewById(R.id.label).setVisibility(View.GONE);
            // The folder preview is drawn scaled down inside its icon, so scaling the container by
            // the inverse brings the folder to full size. Example: a preview scale of 0.25 gives a
            // zoom of 4.
            float zoomLevelX = 1 / (openedFolder.getScaleX());
            float zoomLevelY = 1 / (openedFolder.getScaleY());
            float currX = icon.getX();
            float currY = icon.getY();
            // Horizontal focus is the middle of the icon's column. Example: width 1000 with 4
            // columns and icon x 250 gives 125 + 250 = 375; with zoom 4, container x = -1500 + 500
            // = -1000, so that point lands at 375 * 4 - 1000 = 500, the container's centre.
            float focusX = fragmentWidth / columnCount / 2 + currX;
            // The title height (text size, padding and 30 px) is divided by the zoom, so that
            // after scaling it becomes exactly that many screen pixels of room above the folder
            // content.
            float focusY = currY + (icon.cellHeight - icon.contentHeight - icon.findViewById(R.id.label).getMeasuredHeight()) - (int) (titleEdit.getTextSize() + titleEdit.getPaddingTop() + titleEdit.getPaddingBottom() + 30) / zoomLevelY;
            // Pivot (0,0) makes scaling grow from the top-left corner, which the x and y formulas
            // above assume.
            container.setPivotX(0f);
            container.setPivotY(0f);
            focusX = -focusX;
            focusY = -focusY;


            moverx = ObjectAnimator.ofFloat(container, "x", focusX * zoomLevelX + container.getWidth() / 2);
            movery = ObjectAnimator.ofFloat(container, "y", focusY * zoomLevelY);
            scalex = ObjectAnimator.ofFloat(container, "scaleX", zoomLevelX);
            scaley = ObjectAnimator.ofFloat(container, "scaleY", zoomLevelY);

            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(moverx, movery, scalex, scaley);
            animationSet.setDuration(325);

            animationSet.addListener(new AnimatorSet.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The title is added only while the title area is empty, so repeated opens do
                    // not stack titles. The read-only title is used outside edit mode and the
                    // editable field in edit mode.
                    if (Home.bigFolderContainer.getChildCount() <= 0) {
                        if (!app.editMode) {
                            Home.bigFolderContainer.addView(titleView);
                            ObjectAnimator fade = ObjectAnimator.ofFloat(titleView, "alpha", 0f, 1f);
                            fade.setDuration(2000);
                            AnimatorSet set = new AnimatorSet();
                            set.play(fade);
                            // The set's duration applies to its child, so the fade runs 625 ms
                            // rather than 2000.
                            set.setDuration(625);
                            set.start();
                        } else {
                            Home.bigFolderContainer.addView(titleEdit);
                            ObjectAnimator fade = ObjectAnimator.ofFloat(titleEdit, "alpha", 0f, 1f);
                            fade.setDuration(2000);
                            AnimatorSet set = new AnimatorSet();
                            set.play(fade);
                            set.setDuration(625);
                            set.start();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            label.setVisibility(View.INVISIBLE);
            openedFolder.setSmallCorners();
            openedFolder.viewPager.pagingEnabled = true;
            animationSet.start();

            titleView.setText(icon.item.label);
            titleEdit.setText(icon.item.label);

            openedFolder.setLabelsVisible(true);

            // The home page leaves edit mode and the opened folder takes over dragging;
            // closeFolder swaps this back.
            if (app.editMode) {
                app.home.endEditMode(true);
                openedFolder.enterDragMode(icon);
            }
            app.home.enterFolderMode();
        }
    }

    @Override
    public void closeFolder(final boolean removeFolder) {
        // Does nothing unless a folder was opened from this page. The order is: reset the flags,
        // restore the hidden neighbour, start the zoom-out, and apply the name and mode changes at
        // once.
        if (folderOpen && openedFolder != null) {
            folderOpen = false;
            MyApplication.getInstance().home.folderOpen = false;

            // This undoes the hiding done in openFolder, using the same index minus 4.
            final int i = icons.indexOf(openedIcon) - 4;
            if (i >= 0) {
                icons.get(i).setVisibility(View.VISIBLE);
            }

            ObjectAnimator moverx, movery, scalex, scaley;
            // Returns the container to its unzoomed, unscaled place.
            moverx = ObjectAnimator.ofFloat(container, "x", 0f);
            movery = ObjectAnimator.ofFloat(container, "y", 0f);
            scalex = ObjectAnimator.ofFloat(container, "scaleX", 1f);
            scaley = ObjectAnimator.ofFloat(container, "scaleY", 1f);
            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(moverx, movery, scalex, scaley);
            animationSet.setDuration(325);

            animationSet.addListener(new AnimatorSet.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    openedFolder.setLargeCorners();
                    // Reset page to front
                    openedFolder.viewPager.setCurrentItem(0, true);

                    // A folder closed because it is empty shrinks its icon away. Otherwise the
                    // icon's inner wrapper is shown again and openedFolder is cleared.
                    if (removeFolder) {
                        removeIconAnimated(openedIcon);
                    } else {
                        openedIcon.innerWrapper.setVisibility(View.VISIBLE);
                        openedFolder = null;
                    }
                    Home.bigFolderContainer.removeAllViews();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            View main = (View) openedFolder.getParent().getParent();
            TextView label = (TextView) main.findViewById(R.id.label);

            // An empty title field keeps the old label; otherwise the typed name becomes both the
            // shown label and item.label.
            if (titleEdit.getText().length() > 0) {
                titleEdit.clearComposingText();
                label.setText(titleEdit.getText());
                openedIcon.item.label = label.getText().toString();
            }
            label.setVisibility(View.VISIBLE);

            openedFolder.viewPager.pagingEnabled = false;
            openedFolder.pageIndicator.setVisibility(View.VISIBLE);
            openedFolder.setLabelsVisible(false);

            if (app.editMode) {
                openedFolder.exitDragMode();
                app.home.startEditMode(null, true);
            }
            app.home.exitFolderMode();
            // The title area is cleared now and again when the animation ends, so no title stays
            // visible during the zoom-out.
            Home.bigFolderContainer.removeAllViews();
            animationSet.start();
        }
    }

    /**
     * Shrinks an icon over 225 ms and then removes it from whichever page holds it at that moment,
     * clearing its host and drag listener. It also clears Home's shownFolder immediately.
     */
    public void removeIconAnimated(IconLayout icon) {
        MyApplication.getInstance().home.shownFolder = null;
        ObjectAnimator moverx, movery;
        moverx = ObjectAnimator.ofFloat(icon, "scaleX", 0f);
        movery = ObjectAnimator.ofFloat(icon, "scaleY", 0f);

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(moverx, movery);
        animationSet.setDuration(225);

        animationSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The icon leaves the page that holds it now: a full page may have moved it on.
                AppFragment page = (AppFragment) icon.getIconFragment();
                int index = page.icons.indexOf(icon);
                page.icons.remove(icon);
                page.container.removeView(icon);
                icon.setIconFragment(null);
                icon.setOnDragListener(null);
                // Slides the icons after the freed index forward to close the gap, as traced at
                // animateIconForward.
                page.onLayoutChanged(page.icons.size(), index);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animationSet.start();

    }

    /**
     * Only acts in edit mode: each icon wiggles and its delete button is repositioned. Outside
     * edit mode the loop changes nothing.
     */
    public void updateIconVisibility() {
        for (int i = 0; i < icons.size(); i++) {
            IconLayout view = icons.get(i);
            if (app.editMode) {
                view.startWiggle();
                view.positionDeleteButton();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Application");
        menu.add(0, v.getId(), 0, "Uninstall");
        for (int i = 0; i < icons.size(); i++) {
            if (icons.get(i).getPackageName().equals((String) v.getTag(R.string.view_package))) {
                pendingPackage = icons.get(i).getPackageName();
                return;
            }
        }
        pendingPackage = null;
    }


    /**
     * Static, so it is shared by every page: the most recently built context menu decides what
     * gets uninstalled.
     */
    private static String pendingPackage = null;

    public static int fragmentCount = 0;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (pendingPackage != null) {
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pendingPackage, null));
            startActivity(intent);
        }
        return true;
    }

    @Override
    public List<IconLayout> getApplications() {
        return icons;
    }

    @Override
    public int getFragmentIndex() {
        return pageIndex;
    }

    @Override
    public int getFragmentWidth() {
        return fragmentWidth;
    }

    @Override
    public int getFragmentHeight() {
        return fragmentHeight;
    }

    @Override
    public IconLayout makeFolder(ArrayList<IconLayout> layouts) {
        for (IconLayout v : layouts) {
            if (v.isFolder()) {
                return v;
            }
        }

        AppGroup grp = new AppGroup();
        AppItem item = new AppItem();
        item.type = AppItem.TYPE_FOLDER;
        // The label uses the current folderCounter, and createIcon below raises the counter, so
        // the next folder gets the next number.
        item.folderNumber = app.home.folderCounter;
        item.label = "Folder " + app.home.folderCounter;
        item.page = this.pageIndex;
        item.groups.add(grp);
        item.packageName = "none";
        item.className = "none";
        item.data = "none";
        item.position = layouts.get(0).item.position;
        // The random suffix keeps ids distinct between folders that share a label.
        item.id = item.label + Math.random();
        // The second icon's slot is read before the icons are renumbered; it is where the
        // gap-closing animation starts.
        int oldIndex = layouts.get(1).item.position;
        int i = 0;
        for (IconLayout c : layouts) {
            c.item.position = i;
            i++;
            c.item.page = 0;
            grp.items.add(c.item);
            // From a home page the icons are removed without relayout, leaving the gap for the
            // animation below. From a folder page the folder is relaid out at once and closed if
            // it has been emptied.
            if (!c.getIconFragment().hidesLabels()) {
                c.getIconFragment().removeIcon(c, false, true);
            } else {
                c.getIconFragment().removeIcon(c, true, true);
                if (MyApplication.getInstance().home.shownFolder != null) {
                    MyApplication.getInstance().home.shownFolder.closeIfEmpty();
                }
            }
        }

        IconLayout icon = createIcon(item);
        icon.setOnTouchListener(new IconTouchListener());

        insertIcon(icon, item.position, false, true);
        // Example: [0,1,A,3,4,B,6,7], with A and B merged, becomes [0,1,F,3,4,6,7], and
        // onLayoutChanged(7, 5) slides indices 5 and 6 into their cells.
        onLayoutChanged(icons.size(), oldIndex);
        icon.startWiggle();
        return icon;

    }

}
