package pro.launcher8.slik.model;

import java.util.ArrayList;

/**
 * One icon of the layout: an app, a built-in item or a folder. A folder keeps its pages of items
 * in groups.
 */
public class AppItem {
    public static final int TYPE_APP = 0;
    public static final int TYPE_FOLDER = 1;
    /** Shows no message when it can't be launched, as the ad item. */
    public static final int TYPE_SILENT = 2;

    public int type = TYPE_APP;
    public int position;
    /** Index of the page, or of the folder page, that holds the item. */
    public int page;
    public String id;
    public String packageName = "";
    public String className = "";
    /** The text shown under the icon. */
    public String label = "";
    /** A regular expression matched against "package/class" of the installed launchable activities. */
    public String intentPattern = "";
    /** Name of a bundled drawable used as the icon, or null. */
    public String iconResName;
    /** Key of the installed app's icon in AppRegistry.icons: "package/class". */
    public String iconKey;
    public String data = "";
    public int folderNumber;
    /** A folder's pages. */
    public ArrayList<AppGroup> groups = new ArrayList<>();
}
