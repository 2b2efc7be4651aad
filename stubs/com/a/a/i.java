// Stands for an object animator under the short name the app calls it by (tutorial animation in
// map/TrafficCameraListFragment). Hands on to the framework android.animation.ObjectAnimator.
package com.a.a;

import android.animation.ObjectAnimator;

public class i {

    final ObjectAnimator animator;

    private i(ObjectAnimator animator) {
        this.animator = animator;
    }

    /** ofFloat: animates the named float property of target through the given values. */
    public static i a(Object target, String propertyName, float... values) {
        return new i(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    /** setDuration */
    public i a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** setStartDelay */
    public void d(long startDelay) {
        animator.setStartDelay(startDelay);
    }
}
