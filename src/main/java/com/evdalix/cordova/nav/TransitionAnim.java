package com.evdalix.cordova.nav;

/**
 * The four animations of one page transition: the entering and leaving page when a page opens,
 * and when it closes again. -1 or 0 means no animation.
 */
public class TransitionAnim {
    private final int openEnterAnim;
    private final int openExitAnim;
    private final int closeEnterAnim;
    private final int closeExitAnim;

    public TransitionAnim(int openEnterAnim, int openExitAnim, int closeEnterAnim, int closeExitAnim) {
        this.openEnterAnim = openEnterAnim;
        this.openExitAnim = openExitAnim;
        this.closeEnterAnim = closeEnterAnim;
        this.closeExitAnim = closeExitAnim;
    }

    public int getOpenEnterAnim() {
        return openEnterAnim;
    }

    public int getOpenExitAnim() {
        return openExitAnim;
    }

    public int getCloseEnterAnim() {
        return closeEnterAnim;
    }

    public int getCloseExitAnim() {
        return closeExitAnim;
    }
}
