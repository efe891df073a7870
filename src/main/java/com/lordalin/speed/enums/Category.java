/*
 * Thirty rank levels in declaration order, so ordinal() is the level minus one: LEVEL_1 gives 0
 * and LEVEL_30 gives 29.
 */
package com.lordalin.speed.enums;

/**
 * Rank categories, one a level.
 */
public enum Category {
	LEVEL_1,
	LEVEL_2,
	LEVEL_3,
	LEVEL_4,
	LEVEL_5,
	LEVEL_6,
	LEVEL_7,
	LEVEL_8,
	LEVEL_9,
	LEVEL_10,
	LEVEL_11,
	LEVEL_12,
	LEVEL_13,
	LEVEL_14,
	LEVEL_15,
	LEVEL_16,
	LEVEL_17,
	LEVEL_18,
	LEVEL_19,
	LEVEL_20,
	LEVEL_21,
	LEVEL_22,
	LEVEL_23,
	LEVEL_24,
	LEVEL_25,
	LEVEL_26,
	LEVEL_27,
	LEVEL_28,
	LEVEL_29,
	LEVEL_30
}
