package pro.launcher8.slik.launcher.listeners;

import android.view.View;
import android.widget.Toast;

import java.util.Random;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.launcher.AppFragment;
import pro.launcher8.slik.launcher.Home;
import pro.launcher8.slik.launcher.IconLayout;
import pro.launcher8.slik.model.AppItem;

/**
 * Handles taps on icons and sends each to its fragment or launches its intent.
 */
public class IconClickListener implements View.OnClickListener {
    private AppFragment fragment;

    public IconClickListener(AppFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
	@Override
	public void onClick(View v) {
		
    	// Without a fragment, the current pager page is used. It is kept for all later clicks,
    	// even after the page changes.
    	if (fragment == null) {
    		fragment = MyApplication.getInstance().homePagerAdapter.getItems().get(Home.pager.getCurrentItem());
    	}
    	
        // Taps are ignored while the fragment is dragging.
        if (!fragment.dragging) {
            IconLayout icon = (IconLayout) v.getTag(R.string.view_appinfo);
            MyApplication main = MyApplication.getInstance();
            // Icons in a label-hiding container that cannot reorder pass the tap to the IconLayout
            // four parents up.
            if (icon.getIconFragment().hidesLabels() && !icon.getIconFragment().canReorder()) {
               	IconLayout bottomIcon = (IconLayout) ((AppFragment) icon.getIconFragment()).viewPager.getParent().getParent().getParent().getParent();
                bottomIcon.getIconFragment().openFolder(bottomIcon);
            } else if (icon.item.type == AppItem.TYPE_FOLDER) {
                icon.getIconFragment().openFolder(icon);
            } else if (!main.launchDisabled) {
                if (icon.launchIntent != null) {
                    String intentType = icon.launchIntent.getAction();
                    // Intents with this action are never launched directly.
                    if (!"android.intent.action.SHOW_CUSTOM_AD".equals(intentType)) {
                        // A failed launch falls through to the handling below.
                        try {
                            fragment.startActivity(icon.launchIntent);
                            return;
                        } catch (Exception e) {
                        }
                    }
                }
                String type = null;

                if (icon.launchIntent != null) {
                    type = icon.launchIntent.getStringExtra("type");
                }
                if (type == null || "random".equals(type)) {
                    String[] networks = {"mobilecore", "startapp", "adcolony"};

                    String network = networks[new Random().nextInt(networks.length)];

                } else {
                    // This is reached when the "type" extra is set to anything but "random".
                    // TYPE_SILENT items show no message.
                    if (icon.item.type != AppItem.TYPE_SILENT) {
                        Toast.makeText(this.fragment.getActivity(), "Can't uninstall " + icon.item.label, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }	
	}

}
