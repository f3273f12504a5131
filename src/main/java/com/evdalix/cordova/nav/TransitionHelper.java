/*
 * Turns caller-supplied direction names into the value strings that TransitionType.parse accepts,
 * and maps each TransitionType to a TransitionAnim holding animation resource ids. The map is
 * filled lazily on the first getAnim call and then shared by every caller, because it is static.
 * TransitionStarter reads the open-enter and close-exit entries from it when overriding activity
 * transitions.
 */
package com.evdalix.cordova.nav;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.R;

public class TransitionHelper {

    /**
     * Static cache keyed by type; it stays empty until registerAnims runs.
     */
    private static Map<TransitionType, TransitionAnim> animations = new HashMap<>();

    /**
     * Matching ignores case and returns a lowercase value, so "TOP" gives "up" and "Center" gives
     * "aplha"; null, empty or unrecognised input falls back to "right".
     */
    public static String normalizeType(String type) {
        if (TextUtils.isEmpty(type)) {
            return "right";
        }

        if (type.equalsIgnoreCase("left")) {
            return "left";
        }

        if (type.equalsIgnoreCase("right")) {
            return "right";
        }

        if (type.equalsIgnoreCase("top")) {
            return "up";
        }

        if (type.equalsIgnoreCase("bottom")) {
            return "down";
        }

        if (type.equalsIgnoreCase("center")) {
            return "aplha";
        }

        if (type.equalsIgnoreCase("aplha")) {
            return "aplha";
        }

        if (type.equalsIgnoreCase("scale_reduce")) {
            return "scale_reduce";
        }

        if (type.equalsIgnoreCase("scale_enlarge")) {
            return "scale_enlarge";
        }

        return "right";
    }

    public static TransitionAnim getAnim(TransitionType transitionType) {
        // An empty map signals that registration has not run yet. registerAnims adds entries for
        // all eight TransitionType constants, so after it runs this returns non-null for any
        // non-null type.
        if (animations.isEmpty()) {

            registerAnims();
        }

        return animations.get(transitionType);
    }

    private static void registerAnims() {
        int slide_left_enter = R.anim.light_intent_slide_in_left;
        int slide_left_exit = R.anim.light_intent_slide_out_left;
        int slide_right_enter = R.anim.light_intent_slide_in_right;
        int slide_right_exit = R.anim.light_intent_slide_out_right;
        int slide_top_enter = R.anim.light_intent_slide_in_top;
        int slide_top_exit = R.anim.light_intent_slide_out_top;
        int slide_bottom_enter = R.anim.light_intent_slide_in_bottom;
        int slide_bottom_exit = R.anim.light_intent_slide_out_bottom;

        int aplha_enter = R.anim.light_intent_fade_in;
        int aplha_exit = R.anim.light_intent_fade_out;

        int scale_reduce_enter = R.anim.light_intent_reduce_in;
        int scale_reduce_exit = R.anim.light_intent_reduce_out;

        int scale_enlarge_enter = R.anim.light_intent_enlarge_in;
        int scale_enlarge_exit = R.anim.light_intent_enlarge_out;

        // Each slide entry puts one direction's in/out pair in the first two slots and the
        // opposite direction's pair in the last two slots; for example, left takes the right pair
        // second.
        animations.put(TransitionType.SILDE_LEFT, new TransitionAnim(slide_left_enter, slide_left_exit, slide_right_enter, slide_right_exit));

        animations.put(TransitionType.SILDE_RIGHT, new TransitionAnim(slide_right_enter, slide_right_exit, slide_left_enter, slide_left_exit));

        animations.put(TransitionType.SILDE_TOP, new TransitionAnim(slide_top_enter, slide_top_exit, slide_bottom_enter, slide_bottom_exit));

        animations.put(TransitionType.SILDE_BOTTOM, new TransitionAnim(slide_bottom_enter, slide_bottom_exit, slide_top_enter, slide_top_exit));

        // NONE reuses the same resources as SILDE_RIGHT.
        animations.put(TransitionType.NONE, new TransitionAnim(slide_right_enter, slide_right_exit, slide_left_enter, slide_left_exit));

        // Fade and scale types have no paired opposite animation, so -1 fills the last two slots.
        animations.put(TransitionType.APLHA, new TransitionAnim(aplha_enter, aplha_exit, -1, -1));

        animations.put(TransitionType.SCALE_REDUCE, new TransitionAnim(scale_reduce_enter, scale_reduce_exit, -1, -1));

        animations.put(TransitionType.SCALE_ENLARGE, new TransitionAnim(scale_enlarge_enter, scale_enlarge_exit, -1, -1));
    }

}
