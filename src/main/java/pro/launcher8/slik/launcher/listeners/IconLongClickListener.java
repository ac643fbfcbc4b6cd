/*
 * Handles a long press on an icon unless long clicks are disabled app-wide. In a host that hides
 * labels and can reorder, the long press puts the enclosing folder into drag mode and shows the
 * folder's title field. In any other host it starts the home screen's edit mode.
 */
package pro.launcher8.slik.launcher.listeners;

import android.view.View;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.launcher.AppFragment;
import pro.launcher8.slik.launcher.FolderLayout;
import pro.launcher8.slik.launcher.Home;
import pro.launcher8.slik.launcher.IconHost;
import pro.launcher8.slik.launcher.IconLayout;

public class IconLongClickListener implements View.OnLongClickListener {

    public IconLongClickListener(IconHost fragment) {
    }

    @Override
    public boolean onLongClick(View v) {
        if (!MyApplication.getInstance().longClickDisabled) {
            IconLayout icon = (IconLayout) v;
            if (icon.getIconFragment().hidesLabels() && icon.getIconFragment().canReorder()) {
                ((FolderLayout) ((AppFragment) icon.getIconFragment()).viewPager.getParent()).enterDragMode(icon);
                // Climbs four view levels from the host's pager to reach the folder's own icon,
                // whose host owns the title field.
                IconLayout parent = (IconLayout) ((AppFragment) icon.getIconFragment()).viewPager.getParent().getParent().getParent().getParent();
                ((AppFragment) parent.getIconFragment()).titleEdit.setText(((AppFragment) parent.getIconFragment()).titleEdit.getText());
                // Clearing first leaves the title field as the container's only child.
                Home.bigFolderContainer.removeAllViews();
                Home.bigFolderContainer.addView(((AppFragment) parent.getIconFragment()).titleEdit);
            } else {
                // Otherwise edit mode starts.
                MyApplication.getInstance().home.startEditMode(icon, false);
            }
        }
        /* Consume the long click */
        return true;
    }
}
