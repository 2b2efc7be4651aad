// Stand-in for the ShowcaseView library: com.github.espiandev.showcaseview.anim.AnimationUtils (not served).
package com.github.espiandev.showcaseview.anim;

/**
 * Holds the callback type of ShowcaseView.animateGesture.
 */
public class AnimationUtils {

    /** Told when a showcase animation has finished. */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
