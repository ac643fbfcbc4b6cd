package pro.launcher8.slik.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.launcher.AppFragment;
import pro.launcher8.slik.launcher.FolderLayout;
import pro.launcher8.slik.launcher.Home;
import pro.launcher8.slik.launcher.IconLayout;

/**
 * The apps the launcher knows: the installed launchable activities with their icons, the default
 * layout from the layout asset, and the layout saved in layoutFile.
 */
public class AppRegistry {
    /** The default layout, in LayoutData's JSON: each item's intentPattern picks its installed app. */
    public static String ASSET_FILE = "default_layout.json";
    /** The items a page holds: 4 x 4. */
    public static final int PAGE_SIZE = 16;
    public static ArrayList<AppItem> installedApps = new ArrayList<>();
    public Map<String, Drawable> icons = new HashMap<>();
    public File layoutFile;
    private final String assetJson;
    private LayoutData layoutData;

    public AppRegistry(String assetJson) {
        this.assetJson = assetJson;
        layoutFile = new File(MyApplication.getInstance().getFilesDir(), "layout.json");
        readInstalledApps();
    }

    /** Every launchable activity, its icon kept in icons under its iconKey. */
    private void readInstalledApps() {
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppItem> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launchable, 0)) {
            AppItem app = new AppItem();
            app.packageName = info.activityInfo.packageName;
            app.className = info.activityInfo.name;
            app.label = info.loadLabel(pm).toString();
            app.id = app.iconKey = app.packageName + "/" + app.className;
            icons.put(app.iconKey, info.loadIcon(pm));
            apps.add(app);
        }
        installedApps = apps;
    }

    /**
     * The saved layout when there is one, else the default layout; then every installed app that
     * no item holds, after the last item. Read once, then the same object is kept.
     */
    public LayoutData getLayoutData() {
        if (layoutData == null) {
            try {
                layoutData = layoutFile.exists() ? LayoutData.fromJson(read(layoutFile)) : defaultLayout();
            } catch (Exception e) {
                layoutData = new LayoutData();
                layoutData.dockGroups.add(new AppGroup());
            }
            Set<String> placed = new HashSet<>();
            collectKeys(layoutData.pages, placed);
            collectKeys(layoutData.dockGroups, placed);
            for (AppItem app : installedApps) {
                if (!placed.contains(app.iconKey)) {
                    lastPage(layoutData).items.add(app);
                }
            }
        }
        return layoutData;
    }

    /** The asset's items; one whose pattern matches no installed app stays only with a bundled icon. */
    private LayoutData defaultLayout() throws Exception {
        LayoutData layout = LayoutData.fromJson(assetJson);
        ArrayList<AppGroup> groups = new ArrayList<>(layout.pages);
        groups.addAll(layout.dockGroups);
        for (AppGroup group : groups) {
            for (AppItem item : new ArrayList<>(group.items)) {
                AppItem app = match(item.intentPattern);
                if (app != null) {
                    item.packageName = app.packageName;
                    item.className = app.className;
                    item.iconKey = app.iconKey;
                } else if (item.iconResName == null) {
                    group.items.remove(item);
                }
            }
        }
        return layout;
    }

    private static AppItem match(String intentPattern) {
        for (AppItem app : installedApps) {
            try {
                if (Pattern.compile(intentPattern).matcher(app.iconKey).find()) {
                    return app;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static void collectKeys(ArrayList<AppGroup> groups, Set<String> keys) {
        for (AppGroup group : groups) {
            for (AppItem item : group.items) {
                keys.add(item.iconKey);
                collectKeys(item.groups, keys);
            }
        }
    }

    /** The last page, or a new one when it is full. */
    private static AppGroup lastPage(LayoutData layout) {
        if (layout.pages.isEmpty() || layout.pages.get(layout.pages.size() - 1).items.size() >= PAGE_SIZE) {
            layout.pages.add(new AppGroup());
        }
        return layout.pages.get(layout.pages.size() - 1);
    }

    public void write(File file, String json) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
        }
    }

    private static String read(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                n += in.read(bytes, n, bytes.length - n);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads the installed apps again. With updateHome, each change goes to Home's views: a new
     * app gets an icon after the last one on the last page, or on a new page when that is full;
     * a removed app's icon leaves its page, its folder or the dock.
     */
    public void reload(boolean updateHome) {
        Set<String> before = new HashSet<>();
        for (AppItem app : installedApps) {
            before.add(app.iconKey);
        }
        readInstalledApps();
        Set<String> after = new HashSet<>();
        for (AppItem app : installedApps) {
            after.add(app.iconKey);
        }
        Set<String> gone = new HashSet<>(before);
        gone.removeAll(after);
        MyApplication mApp = MyApplication.getInstance();
        if (!updateHome || mApp.home == null || mApp.homePagerAdapter == null) {
            return;
        }
        ArrayList<AppFragment> pages = mApp.homePagerAdapter.getItems();
        for (AppFragment page : pages) {
            for (IconLayout icon : new ArrayList<>(page.icons)) {
                if (icon.isFolder()) {
                    FolderLayout folder = (FolderLayout) ((ViewGroup) icon.findViewById(R.id.icon_container)).getChildAt(0);
                    for (AppFragment folderPage : folder.pagerAdapter.getItems()) {
                        for (IconLayout inFolder : new ArrayList<>(folderPage.icons)) {
                            if (isRemoved(inFolder.item, gone)) {
                                page.removeIcon(inFolder.item, icon.item);
                            }
                        }
                    }
                } else if (isRemoved(icon.item, gone)) {
                    page.removeIcon(icon.item, null);
                }
            }
        }
        for (IconLayout icon : new ArrayList<>(mApp.home.dock.getApplications())) {
            if (isRemoved(icon.item, gone)) {
                mApp.home.dock.removeItem(icon.item);
            }
        }
        for (AppItem app : installedApps) {
            if (!before.contains(app.iconKey) && !pages.isEmpty()) {
                AppFragment last = pages.get(pages.size() - 1);
                // A full last page gets a new page after it, as lastPage does at start. The
                // fragment manager still holds the page that edit mode added there and left, and
                // the pager would show it in that place: as startEditMode does, it is used again,
                // and from now on it is a page of its own.
                if (last.icons.size() >= PAGE_SIZE) {
                    if (Home.currentScreen != null && Home.reuseScreen && !pages.contains(Home.currentScreen)) {
                        last = Home.currentScreen;
                        mApp.homePagerAdapter.addItem(last);
                        Home.reuseScreen = false;
                    } else {
                        last = mApp.homePagerAdapter.getOrCreateItem(pages.size());
                    }
                    // The dots count the pages again when they are drawn.
                    mApp.home.findViewById(R.id.indicator).invalidate();
                }
                if (last.inflater == null) {
                    last.addPending(app);
                } else {
                    last.addIcon(app);
                }
            }
        }
    }

    /** An installed app's item whose activity went in this reload; built-in items are never removed. */
    private static boolean isRemoved(AppItem item, Set<String> gone) {
        return item.iconResName == null && gone.contains(item.iconKey);
    }
}
