/*
 * Tests the store screen and the background sync against a live Parse server reached through its
 * REST interface with the master key. Before each test the Banners and AppStore classes are
 * emptied and refilled with four banners and two apps, each with an uploaded image file. sync
 * starts ParseService and waits until it stops itself, and pinned reads back what it saved in the
 * local datastore. store starts Home, syncs, opens the store and waits until its queries fill the
 * views. The tests check what is pinned, what is shown and clicked, the banner timer and the
 * country filter.
 */
package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import pro.launcher8.slik.Apps;
import pro.launcher8.slik.R;
import pro.launcher8.slik.Screens;
import pro.launcher8.slik.common.ParseService;

/** Against the Parse server that parse-server/start.sh runs on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String SERVER = "http://127.0.0.1:1337/parse/";

    /**
     * Sends one REST request and returns the response body as UTF-8 text. A status outside the 2xx
     * range makes getInputStream throw, which fails the test.
     */
    private static String rest(String method, String path, String type, byte[] body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(SERVER + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("X-Parse-Application-Id", "launcherApp");
        http.setRequestProperty("X-Parse-Master-Key", "launcherMasterKey");
        // Output must be enabled before the body is written; a null body sends no Content-Type
        // either.
        if (body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", type);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            return text.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Uploads the test PNG under that name and returns the pointer object a class field needs in
     * order to hold a file, using the name and URL the server gave back.
     */
    private static JSONObject file(String name) throws Exception {
        byte[] png;
        try (InputStream in = StoreTest.class.getResourceAsStream("/store.png")) {
            png = in.readAllBytes();
        }
        JSONObject saved = new JSONObject(rest("POST", "files/" + name, "image/png", png));
        return new JSONObject().put("__type", "File").put("name", saved.getString("name")).put("url", saved.getString("url"));
    }

    /**
     * Creates one object of that class from the JSON; the server's response is not used.
     */
    private static void add(String className, JSONObject object) throws Exception {
        rest("POST", "classes/" + className, "application/json", object.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The server holds three banners for every country, one for "de" alone, and two apps. */
    @Before
    public void serverContent() throws Exception {
        // Every object left from an earlier test or run is deleted first, so each test starts from
        // the same six objects, including any extra app a test added.
        for (String className : new String[] {"Banners", "AppStore"}) {
            JSONArray old = new JSONObject(rest("GET", "classes/" + className, null, null)).getJSONArray("results");
            for (int i = 0; i < old.length(); i++) {
                rest("DELETE", "classes/" + className + "/" + old.getJSONObject(i).getString("objectId"), null, null);
            }
        }
        // Three banners for all countries, with orders 0 to 2.
        for (int i = 0; i < 3; i++) {
            add("Banners", new JSONObject().put("order", i).put("country_code", "all").put("link", "https://example.org/banner" + i)
                    .put("banner", file("banner" + i + ".png")));
        }
        add("Banners", new JSONObject().put("order", 9).put("country_code", "de").put("link", "https://example.org/de")
                .put("banner", file("de.png")));
        // The apps are created in reverse of their order field, so Chess coming first in the tests
        // shows that the order field decides, not creation order.
        add("AppStore", new JSONObject().put("order", 2).put("title", "Puzzle").put("link", "market://details?id=com.example.puzzle")
                .put("icon", file("puzzle.png")));
        add("AppStore", new JSONObject().put("order", 1).put("title", "Chess").put("link", "market://details?id=com.example.chess")
                .put("icon", file("chess.png")));
    }

    private static void sync() {
        // startCommand with no flags and start id 1 runs the service as a start request would.
        ServiceController<ParseService> service = Robolectric.buildService(ParseService.class).create().startCommand(0, 1);
        // Each round advances the main looper 100 ms and sleeps 50 ms of real time so that
        // background work can go on. Up to 300 rounds give the sync about 30 seconds of looper
        // time before the assertion fails.
        for (int i = 0; i < 300 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(50);
        }
        assertTrue("the sync ended", shadowOf(service.get()).isStoppedBySelf());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the pinned objects of the class, ascending by order, as strings of that field. It
     * also checks that each object's file data was fetched: the banner field for Banners, the icon
     * field otherwise.
     */
    private static List<String> pinned(String className, String field) throws Exception {
        List<String> values = new ArrayList<>();
        for (ParseObject object : new ParseQuery<ParseObject>(className).fromLocalDatastore().addAscendingOrder("order").find()) {
            values.add(String.valueOf(object.get(field)));
            assertTrue("file fetched", object.getParseFile(className.equals("Banners") ? "banner" : "icon").isDataAvailable());
        }
        return values;
    }

    /**
     * Kept so a test can pause and resume the store it got from store().
     */
    private static ActivityController<AppStore> storeScreen;

    /** The store started from Home after a sync, its local queries answered. */
    private static AppStore store() throws Exception {
        Screens.startHome();
        sync();
        storeScreen = Robolectric.buildActivity(AppStore.class).setup();
        AppStore store = storeScreen.get();
        // Idles and sleeps 50 ms for up to 100 rounds, until the banner adapter exists and the
        // grid holds at least two apps.
        for (int i = 0; i < 100 && (store.adapter == null || ((GridView) store.findViewById(R.id.gridview)).getAdapter().getCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        return store;
    }

    @Test
    public void theSyncPinsTheServersBannersAndAppsWithTheirFiles() throws Exception {
        Screens.startHome();
        sync();
        // All four banners are pinned, the de one included, so leaving it out is the store
        // screen's job, not the sync's.
        assertEquals(4, pinned("Banners", "order").size());
        assertEquals(List.of("Chess", "Puzzle"), pinned("AppStore", "title"));
    }

    @Test
    public void theStoreShowsBannersAndAppsSearchesAndOpensLinks() throws Exception {
        // An installed launcher activity in that package gives playstoreBtn an app to start. Memo
        // is added after the reset and has no icon file.
        Apps.install("com.android.vending/com.android.vending.AssetBrowserActivity", "Play Store");
        add("AppStore", new JSONObject().put("order", 3).put("title", "Memo").put("link", "market://details?id=com.example.memo"));
        AppStore store = store();
        // The adapter holds the banners: three, since the de banner is left out.
        assertEquals(3, store.adapter.getCount());
        store.viewPager.getChildAt(0).findViewById(R.id.imageView).performClick();
        assertTrue(shadowOf(store).getNextStartedActivity().getDataString().startsWith("https://example.org/banner"));
        GridView grid = store.findViewById(R.id.gridview);
        assertEquals("Chess", ((ParseObject) grid.getAdapter().getItem(0)).getString("title"));
        // Clicking an app starts its link. Row 1 is Puzzle, whose order is 2.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("market://details?id=com.example.puzzle", shadowOf(store).getNextStartedActivity().getDataString());
        View memo = grid.getAdapter().getView(2, null, grid);
        assertEquals("Memo", ((TextView) memo.findViewById(R.id.grid_item_label)).getText().toString());
        // An app without an icon file shows the shared placeholder drawable itself.
        assertSame("no icon file", AppGridAdapter.placeholder, ((ImageView) memo.findViewById(R.id.grid_item_image)).getDrawable());

        EditText search = store.findViewById(R.id.searchStoreEdit);
        // The query is URL-encoded, the space becoming %20, and the field is cleared after the
        // search.
        search.setText("chess game");
        store.findViewById(R.id.searchStoreBtn).performClick();
        assertEquals("market://search?q=chess%20game&c=apps", shadowOf(store).getNextStartedActivity().getDataString());
        assertEquals("", search.getText().toString());
        search.setText("go");
        // The keyboard's search action searches as the button does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("market://search?q=go&c=apps", shadowOf(store).getNextStartedActivity().getDataString());

        store.findViewById(R.id.playstoreBtn).performClick();
        assertEquals("com.android.vending", shadowOf(store).getNextStartedActivity().getComponent().getPackageName());
        // The back button starts Home.
        store.findViewById(R.id.backStoreBtn).performClick();
        assertEquals(pro.launcher8.slik.launcher.Home.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannersSlideThereAndBackEveryFiveSeconds() throws Exception {
        AppStore store = store();
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            pages.add(store.viewPager.getCurrentItem());
        }
        assertEquals(List.of(1, 2, 1, 0, 1), pages);

        // Five seconds pass while the store is paused. After resuming, the loop waits in case the
        // adapter is null, and five seconds later the pager must be on page 1.
        storeScreen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        storeScreen.resume();
        for (int i = 0; i < 100 && store.adapter == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("they slide on after the store was left", 1, store.viewPager.getCurrentItem());
    }

    @Test
    public void anEmptySearchOrAMissingPlayStoreStartsNothing() throws Exception {
        AppStore store = store();
        // Neither click may start an activity; the empty search only shows this toast.
        store.findViewById(R.id.searchStoreBtn).performClick();
        assertEquals("No text for search", ShadowToast.getTextOfLatestToast());
        store.findViewById(R.id.playstoreBtn).performClick();
        assertEquals(null, shadowOf(store).getNextStartedActivity());
    }

    @Test
    public void aBannerForAnotherCountryIsLeftOut() throws Exception {
        AppStore store = store();
        // The de banner is pinned by the sync but must not reach the adapter's items.
        for (ParseObject banner : store.adapter.items) {
            assertFalse("de".equals(banner.getString("country_code")));
        }
        assertEquals(3, store.adapter.items.size());
    }
}
