/*
 * Lists the activity transitions. Each one carries the short name that is stored in intents and
 * matched by fromName.
 */
package com.evdalix.ekinglink.util.anim;

import android.text.TextUtils;

public enum TransitionType {
	NONE("none"), SILDE_LEFT("left"), SILDE_RIGHT("right"), SILDE_TOP("up"), SILDE_BOTTOM(
			"down"), APLHA("aplha"), SCALE_REDUCE("scale_reduce"), SCALE_ENLARGE(
			"scale_enlarge");

	private String animName;

	TransitionType(String animName) {
		this.animName = animName;
	}

	public String getAnimName() {
		return animName;
	}

	/**
	 * Matching is exact and case-sensitive, so "Left" or "top" gives NONE; pass names through
	 * TransitionAnims.normalizeAnimName first. Null and empty input also give NONE.
	 */
	public static TransitionType fromName(String typeName) {
		if (!TextUtils.isEmpty(typeName)) {
			if (typeName.equals("left")) {
				return SILDE_LEFT;
			} else if (typeName.equals("right")) {
				return SILDE_RIGHT;
			} else if (typeName.equals("up")) {
				return SILDE_TOP;
			} else if (typeName.equals("down")) {
				return SILDE_BOTTOM;
			} else if (typeName.equals("aplha")) {
				return APLHA;
			} else if (typeName.equals("scale_reduce")) {
				return SCALE_REDUCE;
			} else if (typeName.equals("scale_enlarge")) {
				return SCALE_ENLARGE;
			} else if (typeName.equals("none")) {
				return NONE;
			}
		}
		return NONE;
	}
}
