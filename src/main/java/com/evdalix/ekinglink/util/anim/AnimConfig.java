package com.evdalix.ekinglink.util.anim;

/**
 * Animation resources of one TransitionType: the pair played when a screen opens (its enter
 * animation, and the reverse pair's resources) and the exit animation played when it closes.
 * -1 marks an absent resource.
 */
public class AnimConfig {

    private final int enterAnim;
    private final int exitAnim;
    private final int reverseEnterAnim;
    private final int reverseExitAnim;

    public AnimConfig(int enterAnim, int exitAnim, int reverseEnterAnim, int reverseExitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.reverseEnterAnim = reverseEnterAnim;
        this.reverseExitAnim = reverseExitAnim;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }
}
