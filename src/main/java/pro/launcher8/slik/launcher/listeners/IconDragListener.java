package pro.launcher8.slik.launcher.listeners;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.DragEvent;
import android.view.View;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.R;
import pro.launcher8.slik.launcher.FolderLayout;
import pro.launcher8.slik.launcher.Home;
import pro.launcher8.slik.launcher.IconHost;
import pro.launcher8.slik.launcher.IconLayout;

/**
 * Drag listener for icon containers; the container is the IconHost in the view's tag. dragActive
 * is shared by all instances. Once a move is applied, location events skip handleDrag() until the
 * drag exits, ends, drops or starts again.
 */
public class IconDragListener implements View.OnDragListener {

    public static boolean dragActive = false;
    boolean armed = false;
    /**
     * This is set in handleDrag() and read by animateDrop(). It holds the value from this
     * instance's last handleDrag() that reached the geometry test, or 0 if none did.
     */
    int topOffset;

    // Moves the dragged icon into this container once the pointer is past its last occupied cell.
    private boolean handleDrag(View v, DragEvent event) {
        boolean noMove = false;
        IconLayout icon = MyApplication.getInstance().home.getSelectedIcon();
        IconHost container = (IconHost) v.getTag();
        
        if (MyApplication.getInstance().home.folderOpen && !container.hidesLabels()) {
            noMove = true;
        } else {
            if (!container.isDragEnabled()) {
                MyApplication.getInstance().home.openedFolderIcon.getIconFragment().closeFolder(false);
                icon.findViewById(R.id.label).setVisibility(View.VISIBLE);
            }
            if (!container.hidesLabels() || container.canReorder()) {
                int columns = container.getColumnCount();
                int oldIndex = container.indexOfIcon(icon);
                IconHost dragContainerSource = icon.getIconFragment();
                // An icon taken from a label-hiding, reorderable container is not moved into a
                // different container that shows labels.
                if (dragContainerSource.hidesLabels() && dragContainerSource.canReorder()
                        && dragContainerSource != container && !container.hidesLabels()) {
                    container.closeFolder(false);
                    noMove = true;
                } else {
                    topOffset = Home.getMetrics().getPadding(false);

                    // These give the position of the last occupied cell. getColumnCount() is a
                    // divisor, and rows are also fragment height / columns. For example, 7 apps, 4
                    // columns, an 800 x 1000 fragment and offset 50 give xh = 450 and yh = 300.
                    float xh = topOffset + (container.getApplications().size() - 1) % columns * container.getFragmentWidth() / columns;
                    float yh = topOffset + (container.getApplications().size() - 1) / columns * container.getFragmentHeight() / columns;

                    // A pointer above the last row, or inside the last cell, is over occupied
                    // space, so nothing moves.
                    if (event.getY() < yh) {
                        noMove = true;
                    } else if (event.getX() < xh + container.getFragmentWidth() / columns
                            && event.getY() < container.getFragmentHeight() / columns + yh) {
                        noMove = true;
                    } else {
                        // The icon is removed from the source before it is inserted here, so it is
                        // never in both lists. The index passed as the old one becomes this
                        // container's last index, clamped to 0 when it is empty.
                        if (container != dragContainerSource) { //Drag finished in another container
                            int indexSource = dragContainerSource.indexOfIcon(icon);
                            dragContainerSource.removeIcon(icon, false, true);
                            dragContainerSource.onLayoutChanged(dragContainerSource.getApplications().size(), indexSource);

                            icon.item.page = container.getFragmentIndex();
                            icon.setOnDragListener(new IconHoverDragListener());
                            oldIndex = container.getApplications().size() - 1;
                            if (oldIndex < 0) {
                                oldIndex = 0;
                            }
                            if (dragContainerSource.hidesLabels()) {
                                MyApplication.getInstance().home.shownFolder.closeIfEmpty();
                            }
                        } else {
                            // Within the same container, the icon is taken out and put back at the
                            // end.
                            container.removeIcon(icon, false, false);
                        }

                        int indexDest = container.getApplications().size();
                        if (container != dragContainerSource) {

                            // Here a pointer in the leftmost quarter of the screen inserts at the
                            // front; a 1080 px screen gives 270.
                            if (!container.canRemoveIcon() && !container.hidesLabels()) {
                                int dockSize = Home.getMetrics().getScreenWidth() / 4;
                                if (event.getX() < dockSize) {
                                    indexDest = 0;
                                }
                            }

                            container.insertIcon(icon, indexDest, false, true);

                            if (icon.isFolder()) {
                                FolderLayout dialog = (FolderLayout) icon.iconContainer.getChildAt(0);
                                dialog.ready = true;
                            }
                        } else {
                            container.insertIcon(icon, indexDest, false, false);
                        }
                        container.onLayoutChanged(indexDest, oldIndex);
                        // This stops later location events from moving the icon again in the same
                        // pass.
                        dragActive = true;
                    }
                }
            }
        }
        return noMove;
    }

    // Snaps the dropped icon into place, moving it over from another container when needed.
    public boolean animateDrop(View theView, DragEvent event) {
    
    	IconHost container = (IconHost) theView.getTag();
    	int columns = container.getColumnCount();
    	IconLayout icon = MyApplication.getInstance().home.getSelectedIcon();
    	float xh = topOffset + (container.getApplications().size() - 1) % columns * container.getFragmentWidth() / columns;
    	float yh = topOffset + (container.getApplications().size() - 1) / columns * container.getFragmentHeight() / columns;

    	if ((event.getY() < yh) || (event.getX() < (xh + container.getFragmentWidth() / columns) && event.getY() < (yh + container.getFragmentHeight() / columns))) {
    		// Dropped over an occupied cell: nothing to move.
   		} else {

   			float dropX = topOffset + (container.getApplications().size() - 1) % columns * container.getFragmentWidth() / columns;
   	    	float dropY = topOffset + (container.getApplications().size() - 1) / columns * container.getFragmentHeight() / columns;

    		// The row is centred in four screen-quarter slots. For a 1080 px screen, 3 icons and
    		// the selected one at index 1, dropX = 135 + 270 = 405. If the icon is absent, indexOf
    		// gives -1 and dropX shifts one slot left.
    		if (container.acceptsDrops()) {
    			int dockSize = Home.getMetrics().getScreenWidth() / 4;
    			dropX = (dockSize * 4 - container.getApplications().size() * dockSize) / 2
    					+ container.getApplications().indexOf(MyApplication.getInstance().home.getSelectedIcon()) * dockSize;

            	IconHost dragContainerSource = icon.getIconFragment();
        		int size = container.getApplications().size();

    			// A move from another container is applied directly and returns without animating.
    			// indexDest is -1 when the icon is not yet here.
    			if (container != dragContainerSource) {
    	    		int indexSource = dragContainerSource.indexOfIcon(icon);
    				int indexDest = container.indexOfIcon(icon);

    				dragContainerSource.removeIcon(icon, false, true);
	    			dragContainerSource.onLayoutChanged(dragContainerSource.getApplications().size(), indexSource);

            		icon.setOnDragListener(new IconHoverDragListener());

            		if (event.getX() < dockSize) {
        				size = 0;
        			}
        			container.insertIcon(icon, size, false, true);
    				container.onLayoutChanged(size, indexDest);
    				return true;
        		}
    			dropY = 0.0f;
    		} else {
            	IconHost dragContainerSource = icon.getIconFragment();
        		int size = container.getApplications().size();

    			if (container != dragContainerSource) {
    	    		int indexSource = dragContainerSource.indexOfIcon(icon);
    				int indexDest = container.indexOfIcon(icon);

    				dragContainerSource.removeIcon(icon, false, true);
	    			dragContainerSource.onLayoutChanged(dragContainerSource.getApplications().size(), indexSource);

            		icon.setOnDragListener(new IconHoverDragListener());

            		// Only this branch clamps a missing index to 0.
            		int position = indexDest < 0 ? 0 : indexDest;
        			container.insertIcon(icon, size, false, true);
    				container.onLayoutChanged(size, position);
    				return true;
        		}
    		}

    		// The icon jumps to the pointer, then slides to its slot over 175 ms. The wiggle
    		// starts at once, not when the slide ends.
    		icon.setX(event.getX());
    		icon.setY(event.getY());
    		ObjectAnimator x = ObjectAnimator.ofFloat(icon, "x", dropX);
    		final ObjectAnimator y = ObjectAnimator.ofFloat(icon, "y", dropY);
    		AnimatorSet anim = new AnimatorSet();
    		anim.playTogether(x, y);
    		anim.setDuration(175);
    		anim.addListener(new Animator.AnimatorListener() {
    	        public void onAnimationStart(Animator animation) {
    	        }

    	        public void onAnimationRepeat(Animator animation) {
    	        }

    	        public void onAnimationEnd(Animator animation) {
    	        }

    	        public void onAnimationCancel(Animator animation) {
    	        }
    	    });
    		anim.start();
    		icon.startWiggle();
   		}
    	
    	return true;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        IconHost mContainer = (IconHost) v.getTag();
        
        if (!mContainer.canReorder()) { 
            return false;
        }
        if (MyApplication.getInstance().home.getSelectedIcon().isFolder() && !mContainer.canRemoveIcon()) {
            return true;
        }
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENDED:
            	dragActive = false;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DRAG_EXITED:
            	dragActive = false;
            	break;
            case DragEvent.ACTION_DRAG_LOCATION:
            	if (!dragActive) {
            		handleDrag(v, event);
            	}
            	return true;
            case DragEvent.ACTION_DROP:
            	// A pending move is applied before the drop animation, so animateDrop() sees the
            	// icon's final container.
            	if (!dragActive) {
	        		handleDrag(v, event);
	        	}
        		animateDrop(v, event);
            	dragActive = false;
                break;
            case DragEvent.ACTION_DRAG_STARTED:
            	dragActive = false;
                break;
        }
        return true;
    }
}
