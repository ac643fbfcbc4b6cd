/*
 * A rotate animation that also keeps the list of view groups it was applied to, so the pool can
 * later clear it from each one; trackGroup adds a group, and null empties the list.
 */
package pro.launcher8.slik.common;

import android.view.ViewGroup;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;

public class ClearableRotateAnimation extends RotateAnimation {
    private ArrayList<ViewGroup> groups = new ArrayList<>();

    public ClearableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    public ArrayList<ViewGroup> getGroups() {
        return this.groups;
    }

    public void trackGroup(ViewGroup g) {
        if (g == null) {
            this.groups.clear();
        } else {
            this.groups.add(g);
        }
    }
}
