/*
 * Maps each TransitionType to an AnimConfig of animation resource ids, filling a static map on the
 * first lookup. It also normalizes loose animation names onto the names TransitionType.fromName
 * understands. ActivityNavigator reads the enter and exit ids from these configs.
 */
package com.evdalix.ekinglink.util.anim;

import android.text.TextUtils;

import com.evdalix.ekinglink.R;

import java.util.HashMap;
import java.util.Map;

public class TransitionAnims {

	private static Map<TransitionType, AnimConfig> animMap = new HashMap<TransitionType, AnimConfig>();

	/**
	 * Matching ignores case. "top" becomes "up", "bottom" becomes "down" and "center" becomes
	 * "aplha", while the other known names return lower-cased. Null, empty or unknown input,
	 * including "none", falls back to "right", so a normalized name never selects NONE.
	 */
	public static String normalizeAnimName(String animName) {
		if (!TextUtils.isEmpty(animName)) {
			if (animName.equalsIgnoreCase("left")) {
				return "left";
			} else if (animName.equalsIgnoreCase("right")) {
				return "right";
			} else if (animName.equalsIgnoreCase("top")) {
				return "up";
			} else if (animName.equalsIgnoreCase("bottom")) {
				return "down";
			} else if (animName.equalsIgnoreCase("center")) {
				return "aplha";
			} else if (animName.equalsIgnoreCase("aplha")) {
				return "aplha";
			} else if (animName.equalsIgnoreCase("scale_reduce")) {
				return "scale_reduce";
			} else if (animName.equalsIgnoreCase("scale_enlarge")) {
				return "scale_enlarge";
			}
		}
		return "right";
	}

	public static AnimConfig getAnimConfig(TransitionType type) {
		// The map is filled only while it is empty. After initConfigs it holds all eight types, so
		// later calls skip the fill.
		if (animMap.isEmpty()) {
			initConfigs();
		}
		return animMap.get(type);
	}

	private static void initConfigs() {
		// Left and right slides put each other's resources in the last two slots, as do top and
		// bottom. For example, SILDE_LEFT pairs left in/out with right in/out.
		animMap.put(TransitionType.SILDE_LEFT, new AnimConfig(
				R.anim.util_intent_slide_left_in, R.anim.util_intent_slide_left_out, R.anim.util_intent_slide_right_in,
				R.anim.util_intent_slide_right_out));
		animMap.put(TransitionType.SILDE_RIGHT, new AnimConfig(
				R.anim.util_intent_slide_right_in, R.anim.util_intent_slide_right_out, R.anim.util_intent_slide_left_in,
				R.anim.util_intent_slide_left_out));
		animMap.put(TransitionType.SILDE_TOP, new AnimConfig(
				R.anim.util_intent_slide_top_in, R.anim.util_intent_slide_top_out, R.anim.util_intent_slide_bottom_in,
				R.anim.util_intent_slide_bottom_out));
		animMap.put(TransitionType.SILDE_BOTTOM, new AnimConfig(
				R.anim.util_intent_slide_bottom_in, R.anim.util_intent_slide_bottom_out, R.anim.util_intent_slide_top_in,
				R.anim.util_intent_slide_top_out));
		// NONE gets the same resources as SILDE_RIGHT, so getInAnim(NONE) returns a real id even
		// though ActivityNavigator skips NONE.
		animMap.put(TransitionType.NONE, new AnimConfig(
				R.anim.util_intent_slide_right_in, R.anim.util_intent_slide_right_out, R.anim.util_intent_slide_left_in,
				R.anim.util_intent_slide_left_out));
		// The fade and scale types put -1 in the third and fourth slots instead of a resource id.
		animMap.put(TransitionType.APLHA, new AnimConfig(
				R.anim.util_intent_fade_in, R.anim.util_intent_fade_out, -1, -1));
		animMap.put(TransitionType.SCALE_REDUCE, new AnimConfig(
				R.anim.util_intent_reduce_in, R.anim.util_intent_reduce_out, -1, -1));
		animMap.put(TransitionType.SCALE_ENLARGE, new AnimConfig(
				R.anim.util_intent_enlarge_in, R.anim.util_intent_enlarge_out, -1, -1));
	}

	/**
	 * Returns the enter resource id for the type; for example, APLHA gives util_intent_fade_in.
	 */
	public static int getInAnim(TransitionType type) {
		return getAnimConfig(type).getEnterAnim();
	}

	public static int getOutAnim(TransitionType type) {
		return getAnimConfig(type).getExitAnim();
	}

}
