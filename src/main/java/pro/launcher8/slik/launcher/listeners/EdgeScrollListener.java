/*
 * Turns a drag that lingers over an edge drop zone into a one-page scroll. A scroll is scheduled
 * 600 ms after the drag enters a zone and is cancelled when the drag leaves, so only a hover that
 * lasts the full delay scrolls. Home pages scroll unless a folder is open or the fragment is in
 * folder mode, in which case the shown folder scrolls.
 */
package pro.launcher8.slik.launcher.listeners;

import android.os.Handler;
import android.view.DragEvent;
import android.view.View;

import pro.launcher8.slik.MyApplication;
import pro.launcher8.slik.launcher.AppFragment;

/* If the user hovers over the dragZone's at the edge of the fragment being dragged
 * for too long, scroll */
public class EdgeScrollListener implements View.OnDragListener {
    /**
     * Must be set through setFragment before any drag enters a zone, because onDrag reads its
     * leftDropZone and the runnables read its folderMode.
     */
    private AppFragment fragment;
    final Handler handler = new Handler();

    public void setFragment(AppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        /* Runnables */
        final Runnable scrollBack = new Runnable() {
            @Override
            public void run() {
                if (!MyApplication.getInstance().home.folderOpen && !fragment.folderMode)
                    MyApplication.getInstance().home.scrollPages(-1);
                else if (MyApplication.getInstance().home.shownFolder != null)
                    MyApplication.getInstance().home.shownFolder.scrollPageBy(-1);
            }
        };

        final Runnable scrollForward = new Runnable() {
            @Override
            public void run() {
                if (!MyApplication.getInstance().home.folderOpen && !fragment.folderMode)
                    MyApplication.getInstance().home.scrollPages(+1);
                else if (MyApplication.getInstance().home.shownFolder != null)
                    MyApplication.getInstance().home.shownFolder.scrollPageBy(+1);
            }
        };

        /* Start runnables when appropriate */
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
                // Any view other than leftDropZone counts as the right edge and schedules a
                // forward scroll.
                if (v.equals(fragment.leftDropZone))
                    handler.postDelayed(scrollBack, 600);
                else
                    handler.postDelayed(scrollForward, 600);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Clears every pending runnable on this handler, which cancels the scroll if the
                // 600 ms have not yet passed.
                handler.removeCallbacksAndMessages(null);
                break;
            default:
                break;
        }

        return true;
    }
}
