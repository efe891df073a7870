/*
 * Outcomes of an in-app purchase, passed to the billing helper's callback.
 */
package com.lordalin.speed.enums;

public enum InApp {

	RESTORE,
	PURCHASE,
	CANCEL,
	ERROR,
	ALREADY_PURCHASED,
    ;
	
}
