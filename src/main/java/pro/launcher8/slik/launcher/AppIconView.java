package pro.launcher8.slik.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.model.AppItem;

/**
 * Shows an app icon. bind() picks the source drawable, and buildIcon() composes it once into a
 * bitmap of the final size.
 */
public class AppIconView extends ImageView {
    public Drawable icon;
    public Drawable bitmapIcon;
    public AppItem item;
    public Intent intent;
    public int width;
    public int height;
    public boolean customIntent;
    public boolean built;
    public int adState = 0;
    public boolean adLoaded = false;
    public Boolean iconSet = false;
    /**
     * This is shared by every instance. buildIcon() replaces it on each clipped build, and the ad
     * listener in loadNativeAds() draws its indexes from it.
     */
    public static Random random = new Random();
    public static IconLayout iconLayout;
    
    
    public AppIconView(Context context) {
        super(context);
    }
    
    /**
     * The icon source is tried in this order: the drawable named by iconResName, then the
     * application's icon map by iconKey, then ic_reminders. Only the first call builds and shows
     * the bitmap. Later calls replace icon without calling setImageDrawable again.
     */
    public void bind(AppItem item) {
        this.item = item;

        if (this.item.iconResName != null) {
            Resources resources = getResources();
            // If the lookup throws, id stays 0. getIdentifier also returns 0 for an unknown name,
            // and ic_reminders is shown instead.
            int id = 0;
            try {
                id = resources.getIdentifier(this.item.iconResName, "drawable", getContext().getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            icon = getResources().getDrawable(id != 0 ? id : R.drawable.ic_reminders);
        } else if (MyApplication.getInstance().getIconMap().containsKey(this.item.iconKey)) {
            icon = MyApplication.getInstance().getIconMap().get(this.item.iconKey);
        } else {
            icon = getResources().getDrawable(R.drawable.ic_reminders);
        }

        if (!iconSet) {
            // The icon is made square at the smallest of the dimension, width and height. For
            // example, a dimension of 60 with width 72 and height 80 gives 60 x 60.
            width = height = (int) Math.min(getResources().getDimension(R.dimen.launcher_app_icon_width), Math.min(width, height));

            Bitmap mask;

            // The mask is scaled to the icon size before it is used for clipping.
            mask = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mask);
            // The mask must match the canvas size, because buildIcon() draws it at 0,0 with
            // DST_IN. Scaling runs only when the sizes differ, so createScaledBitmap returns a new
            // bitmap and recycling the decoded one is allowed.
            if (width != mask.getWidth() || height != mask.getHeight()) {
                Bitmap original = mask;
                mask = Bitmap.createScaledBitmap(mask, width, height, true);
                original.recycle();
            }

            // buildIcon() replaces icon with the composed bitmap, so the view must be set after
            // it.
            buildIcon(getContext(), width, height, mask);
            setImageDrawable(icon);
        }

        iconSet = true;
    }

    /**
     * Returns "" when intent is null, customIntent is true or there is no component.
     * customIntent is unboxed, so it must not be null.
     */
    public static String packageOf(Intent intent, Boolean customIntent) {
        String packageName = "";
        if (intent != null && !customIntent) {
            ComponentName component = intent.getComponent();
            if (component != null)
                packageName = component.getPackageName();
        }
        return packageName;
    }
    
    /**
     * The composition runs only while built is false. After that, a call only restores bitmapIcon,
     * and only when its bounds are not empty. With a mask, the inset is 7% of each side; 60 px
     * gives left = top = 4.
     */
    public void buildIcon(Context context, int width, int height, Bitmap mask) {
        if (!built) {
            int left;
            int top;
            if (mask != null) {
                left = (int) (width * 0.07);
                top = (int) (height * 0.07);
            } else {
                left = 0;
                top = 0;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            boolean clipIcon = false;

            Drawable overlay;

            // Substring tests run top to bottom and the first match wins, so order matters for
            // names holding several keys. Only the "weather" test ignores case. An empty name
            // matches nothing and falls through to the bound icon.
            String packageName = packageOf(intent, customIntent);
            // The rules name classes as well as packages, so they are tested on "package/class".
            if (!packageName.isEmpty()) {
                packageName = intent.getComponent().flattenToString();
            }

                if (packageName.contains("com.facebook.katana.")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_facebook);
                } else if ((packageName.contains("PeopleActivity")) || (packageName.contains("htccontacts.Browse"))) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_contacts);
                } else if (packageName.contains("calculator")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_calc);
                } else if ((packageName.contains("DialtactsActivity")) || (packageName.contains("Dialer"))) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_phone);
                } else if (packageName.contains("camera")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_camera);
                } else if ((packageName.contains("Gallery")) || (packageName.contains("AlbumMain"))) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_photos);
                } else if ((packageName.contains("ClockPackage")) || (packageName.contains("com.android.deskclock"))) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_clock);
                } else if (packageName.contains("com.android.email")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_mail);
                } else if (packageName.contains("com.google.android.maps.MapsActivity")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_maps);
                } else if (packageName.contains("com.android.settings.Settings")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_settings);
                } else if ((packageName.contains("android.app.music")) || (packageName.contains("MusicBrowser"))) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_music);
                } else if (packageName.contains("com.android.vending")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_playstore);
                } else if (packageName.contains("calendar")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_calendar);
                } else if ((packageName.contains("ConversationComposer")) || (packageName.contains("ui.ConversationList"))) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_messages);
                } else if ((packageName.contains("Memo")) || (packageName.contains("Notes"))) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_notes);
                } else if ((packageName.contains("myfiles")) || (packageName.contains("FileManager"))) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_folder);
                } else if (packageName.contains("com.google.android.apps.chrome")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_chrome);
                } else if (packageName.contains("com.google.android.youtube.app")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_youtube);
                } else if (packageName.contains("com.dropbox.android")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_dropbox);
                } else if (packageName.contains("com.google.android.apps.docs")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_googledrive);
                } else if (packageName.contains("com.instagram.android")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_instagram);
                } else if (packageName.contains("android.app.video")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_videos);
                } else if (packageName.contains("com.twitter.android")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_twitter);
                } else if (packageName.toLowerCase(Locale.ENGLISH).contains("weather")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_weather);

                } else if (packageName.contains("VoiceSearchActivity")) {
                    overlay = context.getResources().getDrawable(R.drawable.ic_voice);
                } else {
                    overlay = icon;
                    // Only the fallback icon is clipped, and only when a mask was given and
                    // customIntent is false. Bundled replacements are drawn unclipped at full size.
                    clipIcon = mask != null && !customIntent;
                }

            // Icons without a bundled replacement are drawn over a random gradient and clipped by the mask.
            if (clipIcon) {
                // A fresh generator on each build gives each icon its own opaque top-to-bottom
                // colour pair.
                random = new Random();
                random.setSeed(random.nextLong());
                int colorFrom = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
                random.setSeed(random.nextLong());
                int colorTo = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));

                LinearGradient linGrad = new LinearGradient(0,0,0,canvas.getHeight(),colorFrom,colorTo,
                        Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(linGrad);
                canvas.drawPaint(paint);

                // The bounds grow by the inset on every side, so the icon's own edge falls outside
                // the mask. With 60 px and an inset of 4, the bounds are -4,-4 to 64,64.
                overlay.setBounds(-left, -top, width + left, height + top);
            } else {
                overlay.setBounds(0, 0, width, height);
            }

            // This is drawn after the gradient so it covers it, and before the mask so both are
            // clipped.
            overlay.draw(canvas);

            if (clipIcon) {
                Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps what is already on the canvas only where the mask is opaque,
                // weighted by the mask's alpha.
                iconPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(mask, 0, 0, iconPaint);
                iconPaint.setXfermode(null);
            }

            // bitmapIcon keeps the result, so later calls with built set can restore it without
            // redrawing.
            icon = new BitmapDrawable(context.getResources(), bitmap);
            icon.setBounds(0, 0, width, height);
            bitmapIcon = icon;
            built = true;
        } else {
            if (!bitmapIcon.getBounds().isEmpty()) {
                icon = bitmapIcon;
            }
        }
    }
    
    public void loadNativeAds(Context context, int width, int height, Bitmap mask) {
    	adState = 1;

        switch (adState) {
            case 1: // StartApp.
                StartAppNativeAd startAppNativeAd = new StartAppNativeAd(context);

                // The cast needs the view three parents up to be an IconLayout. The field is
                // static, so the last call sets it for every instance.
                iconLayout = (IconLayout) (this.getParent()).getParent().getParent();

                startAppNativeAd.loadAd(new NativeAdPreferences().setAdsNumber(10),
                        new AdEventListener() {

                            int adIndex;

                            @Override
                            public void onReceiveAd(Ad ad) {
                                ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                                // When ads arrive, clearing built makes the next buildIcon()
                                // compose again.
                                if (ads.size() > 0) {
                                    adLoaded = true;
                                    built = false;
                                    adIndex = random.nextInt(ads.size());
                                }

                                // This replaces any earlier click listener on the shared
                                // iconLayout, even when no ads came back. Each click reports the
                                // current ad and then picks another at random.
                                iconLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (ads != null) {
                                            if (ads.size() > 0) {
                                                ads.get(adIndex).sendClick(context);
                                                adIndex = random.nextInt(ads.size());
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailedToReceiveAd(Ad ad) {
                            }

                        });
                break;

            default:
                break;
        }
		
	}

}
