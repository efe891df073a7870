/*
 * Power-up kinds, with getRandom picking one at random.
 */
package com.lordalin.speed.enums;

import com.badlogic.gdx.math.MathUtils;

public enum PowerUp {

	ARMED_GAME,
     PENALIZED_POINTS,
     TWENTY_CUT,
     LIMIT_CUT,
     FIVE_STRAIGHT,
     ALWAYS_TEN,
     JOKER,
	;


	public static PowerUp getRandom() {
		// MathUtils.random(n) includes n, so length minus one yields an index from 0 to 6, each
		// equally likely.
		int random = MathUtils.random(values().length - 1);
		return values()[random];
	}


}
