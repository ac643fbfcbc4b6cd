/*
 * Keeps one shared set of four endlessly looping, slightly randomized rotate animations that make
 * view groups wobble. acquire resets a randomly picked one and records the group it is used on.
 * release and releaseAll clear that animation from each recorded group, cancel it and forget the
 * groups. The same animation can be handed to several groups at once, and its list of groups grows
 * until it is released.
 */
package pro.launcher8.slik.common;

import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.Random;

public class AnimationPool {
    private static AnimationPool instance = null;
    private ArrayList<ClearableRotateAnimation> animations;
    /**
     * Pool size; releaseAll loops up to this count rather than to the list size.
     */
    private int count = 4;
    private Random picker;
    private Random random = new Random();

    private AnimationPool() {
    }

    public static AnimationPool getInstance() {
        // Built on the first call and filled with animations before it is returned.
        if (instance == null) {
            instance = new AnimationPool();
            instance.createAnimations();
        }
        return instance;
    }

    public void createAnimations() {
        this.animations = new ArrayList<>();
        this.picker = new Random();
        for (int i = 0; i < this.count; i++) {
            float start = this.random.nextFloat();
            float end = this.random.nextFloat();
            int multiply = this.random.nextFloat() > 0.5f ? -1 : 1;
            // Example: multiply -1, start 0.3, end 0.6 rotates from -0.7 to 1.6 degrees, around
            // the top-left corner. The animation repeats forever, reversing every 90 ms.
            ClearableRotateAnimation animation = new ClearableRotateAnimation(multiply + start, end - multiply, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(90);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setFillAfter(false);
            this.animations.add(animation);
        }
    }

    public ClearableRotateAnimation acquire(ViewGroup group) {
        // Picks uniformly among all pooled animations; reset makes it start again from its first
        // frame.
        ClearableRotateAnimation animation = this.animations.get(this.picker.nextInt(this.animations.size()));
        animation.reset();
        animation.trackGroup(group);
        return animation;
    }

    public void releaseAll() {
        for (int i = 0; i < this.count; i++) {
            release(this.animations.get(i));
        }
    }

    public void release(ClearableRotateAnimation animation) {
        ArrayList<ViewGroup> groups = animation.getGroups();
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).clearAnimation();
            }
            animation.cancel();
            animation.trackGroup(null);
        }
    }
}
