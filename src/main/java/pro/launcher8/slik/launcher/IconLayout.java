/*
 * Builds and drives one icon cell for an app or folder item. Before bind, the holder must set the
 * cell and content sizes, and for folders the fragment manager, since bind ends by building the
 * content from them. bind stores the item, sets the label and the grid row and column, and picks a
 * launch intent. It then adds the content view, a hidden delete button and cell-sized layout
 * params. The container the icon sits in is its IconHost, which it asks about labels and calls for
 * removal; edit mode uses the wiggle and delete-button methods.
 */
package pro.launcher8.slik.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvolin.AppStore;

import java.util.ArrayList;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.SettingsActivity;
import pro.launcher8.slik.common.AnimationPool;
import pro.launcher8.slik.common.ClearableRotateAnimation;
import pro.launcher8.slik.model.AppItem;
import pro.launcher8.slik.model.AppRegistry;

public class IconLayout extends FrameLayout {
    /**
     * Set by setLaunchComponent or setActivity; the latter also sets customIntent.
     */
    public Intent launchIntent;
    private ClearableRotateAnimation pulseAnimation;
    public int row;
    public int column;
    private boolean folder;
    public int cellWidth;
    public int cellHeight;
    public int contentWidth;
    public int contentHeight;
    public ImageView deleteButton;
    public AppItem item;
    public boolean customIntent;
    public android.support.v4.app.FragmentManager fragmentManager;
    public Context context;

    public Boolean selected;

    public boolean dragging = false;
    public boolean highlighted = false;

    public boolean pending = false;
    public IconHost host;

    /**
     * Both stay null until setUpViews runs, and iconContainer is only filled for folders.
     */
    public ViewGroup innerWrapper = null;
    public ViewGroup iconContainer = null;

    public void setCellSize(int cellWidth, int cellHeight) {
        // The content size always goes back to the global icon size, whatever was set before.
        this.contentWidth = this.contentHeight = Home.getMetrics().getIconSize();
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.setLayoutParams(new RelativeLayout.LayoutParams(this.cellWidth, this.cellHeight));
    }

    protected void setUpViews() {
        ViewGroup container = (ViewGroup)(findViewById(R.id.icon_container));
        // The content view is built here, so launchIntent, the sizes and fragmentManager must
        // already be set.
        container.addView(getIconContent());
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = contentWidth;
        params.height = contentHeight;
        container.setLayoutParams(params);
        // innerWrapper must be found before createDeleteButton runs, because that method adds the
        // button to it.
        innerWrapper = (ViewGroup)(findViewById(R.id.inner_wrapper));
        createDeleteButton();
        setCellSize(this.cellWidth, this.cellHeight);
    }

    public IconLayout(Context context) {
        super(context);
        selected = false;
    }

    public IconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        selected = false;
    }

    public IconLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selected = false;
    }

    public void setLabelVisible(Boolean flag) {
        TextView label = (TextView)(this.findViewById(R.id.label));
        if (!flag) {
            label.setVisibility(INVISIBLE);
        }
        else {
            label.setVisibility(VISIBLE);
        }
    }

    public void bind(AppItem item) {
        this.item = item;
        setTag(R.string.view_appinfo, this);
        setSoundEffectsEnabled(false);
        TextView labelView = (TextView)(this.findViewById(R.id.label));
        labelView.setText(this.item.label);
        // Only a host set before bind can hide the label; DockLayout sets the host just before
        // binding.
        if(host != null && host.hidesLabels())
            labelView.setVisibility(View.INVISIBLE);
        // Positions are 1-based in rows of four: position 6 gives row 1, column 1.
        this.row = (this.item.position - 1) / 4;
        this.column = (this.item.position - 1) % 4;
        // For patterns other than startapp, the default is an exact launcher intent for the item's
        // component, started in a new task or the existing task brought forward.
        if("startapp".equals(this.item.intentPattern)) {
            setActivity(new Intent("android.intent.action.SHOW_CUSTOM_AD").putExtra("type", "startapp"));
        }
        else
        {
            setLaunchComponent(new ComponentName(this.item.packageName, this.item.className), Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        // The blocks below replace the intent chosen above when they match. Each compares the
        // pattern text exactly, so at most one pattern block applies, though a pattern block can
        // override a label match.
        if(item.label.equals("App Store")) {
            Intent store = new Intent(MyApplication.getInstance().home.getApplicationContext(), AppStore.class);
            store.setAction("ada");
            setActivity(store);
        }
        if(item.intentPattern.equals("chromeintent")) {
            // Opens a fixed web address with ACTION_VIEW.
            final Intent autoBookmark = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.searchmobileonline.com/?pubid=PUBLISHER_ID"));
            setActivity(autoBookmark);
        }
        if(item.intentPattern.equals("android.intent.action.MUSIC_PLAYER")) {
            final Intent autoMusic = new Intent("android.intent.action.MUSIC_PLAYER");
            setActivity(autoMusic);
        }
        if(item.intentPattern.equals("com\\.google\\.android\\.phone.*")) {
            TelephonyManager tm = (TelephonyManager)Home.instance.getSystemService(Context.TELEPHONY_SERVICE);
            // Devices with a phone radio get the dialer; others get the same custom intent as
            // startapp items.
            if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) setActivity(new Intent("android.intent.action.DIAL"));
            else {
                setActivity(new Intent("android.intent.action.SHOW_CUSTOM_AD").putExtra("type", "startapp"));
            }
        }
        if(item.intentPattern.equals("com\\.google\\.android\\.gm.*")) {
            Intent intent;

            // From API 15, an email app is opened through its category; earlier versions get a
            // blank send intent.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
            }
            else
            {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
            }
            setActivity(intent);
        }

        if(item.intentPattern.equals("SettingsActivity")) {
            Intent intent = new Intent(Home.instance, SettingsActivity.class);
            intent.setAction("whatevs");
            setActivity(intent);
        }
        if(item.intentPattern.equals(".*(Gallery)|(AlbumMain)")) {
            Intent browsePictures = new Intent(Intent.ACTION_GET_CONTENT);
            browsePictures.setType("image/*");
            setActivity(browsePictures);
        }
        if(item.intentPattern.equals(".*videoplayer.*")) {
            Intent browseVideos = new Intent(Intent.ACTION_GET_CONTENT);
            browseVideos.setType("video/*");
            setActivity(browseVideos);
        }
        if(item.intentPattern.equals(".*(Memo)|(Notes).*")) {
            Intent browseNotes = null;
            final ArrayList<AppItem> apps = AppRegistry.installedApps;
            for (AppItem candidate : apps) {
                // Takes the first installed app whose package name contains notes or memo
                // (case-sensitive) and that has a launch intent.
                if (candidate.packageName.contains("notes") || candidate.packageName.contains("memo")) {
                    browseNotes = MyApplication.getInstance().home.getPackageManager().
                            getLaunchIntentForPackage(candidate.packageName);
                    if(browseNotes != null) {
                        setActivity(browseNotes);
                        break;
                    }
                }
            }
            // With no such app, a fixed package is tried; if that has no launch intent either, the
            // default intent from above stays.
            if(browseNotes == null) {
                try {
                    Intent googleKeep = MyApplication.getInstance().home.getPackageManager().
                            getLaunchIntentForPackage("com.google.android.keep");
                    if (googleKeep != null) setActivity(googleKeep);
                }
                catch(Exception e) {}
            }
        }
        // Tagged once the launch intent is known, so the tag holds the package it launches.
        setTag(R.string.view_package, getPackageName());
        // Runs last so the content view gets the final intent and customIntent.
        this.setUpViews();
    }

    private View getIconContent() {
        View content;
        if (item.type == AppItem.TYPE_FOLDER) {
            // The folder panel gets this icon's sizes and the item's groups, and builds its pages
            // once attached.
            FolderLayout folder = new FolderLayout(getContext(), cellWidth, cellHeight, contentWidth, contentHeight, item.groups);
            folder.setFragmentManager(fragmentManager);
            content = folder;
            this.folder = true;
            iconContainer = (ViewGroup)(findViewById(R.id.icon_container));
        } else {
            AppIconView iconView = new AppIconView(getContext());
            iconView.width = cellWidth;
            iconView.height = cellHeight;
            // App content receives the intent now, so a later setActivity call won't reach it.
            iconView.intent = launchIntent;
            iconView.customIntent = customIntent;
            iconView.bind(item);
            content = iconView;
            this.folder = false;
        }
        return content;
    }

    public void positionDeleteButton() {
        View labelView = findViewById(R.id.label);
        // x is half the side gap minus half the button: cellWidth 270, contentWidth 150 and a
        // 90-wide button give 120 / 2 - 45 = 15. y sits the content and label height above the
        // cell's bottom edge, less half the button. Measured sizes are 0 before the first layout
        // pass.
        float xOffset = (cellWidth - contentWidth) / 2 - deleteButton.getMeasuredWidth()/2;
        float yOffset = cellHeight - (contentHeight + labelView.getMeasuredHeight()) - deleteButton.getMeasuredHeight()/2;
        deleteButton.setX(xOffset);
        deleteButton.setY(yOffset);
        deleteButton.setVisibility(VISIBLE);
    }

    public void hideDeleteButton() {
        deleteButton.setVisibility(INVISIBLE);
    }

    public void createDeleteButton() {
        // Made only once; later calls leave the existing button alone.
        if(deleteButton == null) {
            deleteButton = new ImageView(getContext());
            context = getContext();
            // Only app items get an image; folders keep an empty button.
            if (this.item.type == AppItem.TYPE_APP) {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.deleteicon);
                // The drawable is drawn into a square bitmap a third of the cell width, for
                // example 90 pixels for a 270-wide cell, which fixes its size.
                drawable.setBounds(0, 0, cellWidth / 3, cellWidth / 3);
                Bitmap mutableBitmap = Bitmap.createBitmap(cellWidth / 3,
                        cellWidth / 3, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mutableBitmap);
                drawable.draw(canvas);
                drawable = new BitmapDrawable(context.getResources(),
                        mutableBitmap);
                drawable.setBounds(0, 0, cellWidth / 3, cellWidth / 3);
                deleteButton.setImageDrawable(drawable);
            }
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the system to uninstall the package behind the launch intent through a
                    // package: URI; without an intent, nothing happens.
                    if (launchIntent != null) {
                        String packageName = AppIconView.packageOf(launchIntent, customIntent);
                        Uri packageUri = Uri.parse("package:"
                                + packageName);
                        Intent uninstallIntent = new Intent(
                                Intent.ACTION_DELETE, packageUri);
                        context.startActivity(uninstallIntent);
                    }
                }
            });
            innerWrapper.addView(deleteButton);
            deleteButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Launcher intent for an exact component; customIntent is left as it was.
     */
    public final void setLaunchComponent(ComponentName component, int flags) {
        this.launchIntent = new Intent(Intent.ACTION_MAIN);
        this.launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.launchIntent.setComponent(component);
        this.launchIntent.setFlags(flags);
    }

    public final void setActivity(Intent launchIntent) {
        this.launchIntent = launchIntent;
        this.customIntent = true;
    }

    @Override
    public int hashCode() {
        // Built from the label and intent pattern, with null counted as 0, so two icons for the
        // same item give the same hash.
        return (this.item.label != null ? this.item.label.hashCode() : 0) * 31
                + (this.item.intentPattern != null ? this.item.intentPattern.hashCode() : 0);
    }

    public void startWiggle() {
        // Needs setUpViews to have run, since the animation targets innerWrapper. The pooled
        // animation is released by AnimationPool.releaseAll, which FolderLayout.exitDragMode
        // calls.
        pulseAnimation = AnimationPool.getInstance().acquire(this.getInnerWrapper());
        this.getInnerWrapper().startAnimation(pulseAnimation);
    }

    public IconHost getIconFragment() {
        return host;
    }

    public void setIconFragment(IconHost host) {
        this.host = host;
    }

    public String getPackageName() {
        // Empty unless the intent names an explicit component, which custom intents such as dial
        // or browse ones don't.
        String packageName = "";
        if (launchIntent != null) {
            ComponentName launchComponent = launchIntent.getComponent();
            if (launchComponent != null) {
                packageName = launchComponent.getPackageName();
            }
        }
        return packageName;
    }

    public ViewGroup getInnerWrapper() {
        return innerWrapper;
    }

    public boolean isFolder() {
        return this.folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public void requestRemove() {
        // Only works when the host is an AppFragment; any other host, such as the dock, makes the
        // cast fail.
        AppFragment iconFragment = (AppFragment)getIconFragment();
        iconFragment.removeIconAnimated(this);
    }
}
