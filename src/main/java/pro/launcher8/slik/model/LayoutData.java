/*
 * Turns a LayoutData into a JSON string and back. toJson writes every page group and then every
 * dock group through groupJson, which recurses into a folder item's own pages. fromJson splits the
 * array's groups into pages or dock by the dock flag and builds each one with readGroup, which
 * recurses the same way. Keys a group or item lacks get defaults when read. A null field is left
 * out when written, because put with a null value removes the key, so it reads back as the
 * reader's default.
 */
package pro.launcher8.slik.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The home screen's layout: its pages and the dock. As JSON it is an array of groups, each
 * {"items": [...]}, the dock's marked "dock": true; a folder item holds its pages in "groups".
 */
public class LayoutData {
    public ArrayList<AppGroup> pages = new ArrayList<>();
    public ArrayList<AppGroup> dockGroups = new ArrayList<>();

    /**
     * Pages come before dock groups in the array. fromJson keeps each kind in array order, so both
     * lists come back in the order they had.
     */
    public String toJson() {
        JSONArray json = new JSONArray();
        try {
            for (AppGroup page : pages) {
                json.put(groupJson(page));
            }
            for (AppGroup dock : dockGroups) {
                json.put(groupJson(dock).put("dock", true));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Reads what toJson wrote, or the layout asset. The layout always has a dock group, empty if
     * the JSON has none.
     */
    public static LayoutData fromJson(String text) throws JSONException {
        // Throws JSONException if the text is not a JSON array, if an element is not an object, or
        // if a group lacks an items array. A group without a true dock flag becomes a page, so a
        // missing flag counts as a page.
        LayoutData layout = new LayoutData();
        JSONArray json = new JSONArray(text);
        for (int i = 0; i < json.length(); i++) {
            JSONObject group = json.getJSONObject(i);
            (group.optBoolean("dock") ? layout.dockGroups : layout.pages).add(readGroup(group));
        }
        // This makes dockGroups non-empty whenever fromJson returns.
        if (layout.dockGroups.isEmpty()) {
            layout.dockGroups.add(new AppGroup());
        }
        return layout;
    }

    private static JSONObject groupJson(AppGroup group) throws JSONException {
        JSONArray items = new JSONArray();
        for (AppItem item : group.items) {
            JSONObject json = new JSONObject()
                    .put("id", item.id).put("type", item.type).put("label", item.label)
                    .put("packageName", item.packageName).put("className", item.className)
                    .put("intentPattern", item.intentPattern).put("iconResName", item.iconResName)
                    .put("iconKey", item.iconKey).put("data", item.data).put("folderNumber", item.folderNumber);
            // Only folder items get a groups key. Their pages are written by this same method, so
            // a folder nested in a folder is written too.
            if (item.type == AppItem.TYPE_FOLDER) {
                JSONArray folderPages = new JSONArray();
                for (AppGroup folderPage : item.groups) {
                    folderPages.put(groupJson(folderPage));
                }
                json.put("groups", folderPages);
            }
            items.put(json);
        }
        return new JSONObject().put("items", items);
    }

    private static AppGroup readGroup(JSONObject json) throws JSONException {
        AppGroup group = new AppGroup();
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject itemJson = items.getJSONObject(i);
            AppItem item = new AppItem();
            // A missing type makes an app item, and a missing id takes the label's value.
            item.type = itemJson.optInt("type", AppItem.TYPE_APP);
            item.label = itemJson.optString("label", "");
            item.id = itemJson.optString("id", item.label);
            item.packageName = itemJson.optString("packageName", "");
            item.className = itemJson.optString("className", "");
            item.intentPattern = itemJson.optString("intentPattern", "");
            // The two icon fields stay null when their keys are absent, unlike the other strings,
            // which default to empty; folderNumber defaults to 0.
            item.iconResName = itemJson.has("iconResName") ? itemJson.getString("iconResName") : null;
            item.iconKey = itemJson.has("iconKey") ? itemJson.getString("iconKey") : null;
            item.data = itemJson.optString("data", "");
            item.folderNumber = itemJson.optInt("folderNumber");
            // Pages are read for any item that has a groups key, not only for folders.
            // optJSONArray gives null when the key is missing, which ends the loop at once.
            JSONArray folderPages = itemJson.optJSONArray("groups");
            for (int g = 0; folderPages != null && g < folderPages.length(); g++) {
                item.groups.add(readGroup(folderPages.getJSONObject(g)));
            }
            group.items.add(item);
        }
        return group;
    }
}
