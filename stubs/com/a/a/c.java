// Stands for an animator set and its builder under the short names the app calls them by
// (map/TrafficCameraListFragment). Hands on to the framework android.animation.AnimatorSet.
package com.a.a;

import android.animation.AnimatorSet;

public class c {

    private final AnimatorSet set = new AnimatorSet();

    /** play: starts a builder anchored on the given animator. */
    public Builder a(i anim) {
        return new Builder(set.play(anim.animator));
    }

    /** start */
    public void a() {
        set.start();
    }

    /** AnimatorSet.Builder */
    public static class Builder {

        private final AnimatorSet.Builder builder;

        Builder(AnimatorSet.Builder builder) {
            this.builder = builder;
        }

        /** with: plays anim together with the anchor. */
        public Builder a(i anim) {
            builder.with(anim.animator);
            return this;
        }

        /** before: plays anim after the anchor has ended. */
        public Builder b(i anim) {
            builder.before(anim.animator);
            return this;
        }
    }
}
