/*
 * Holds a from animation name, a to animation name and a float duration, all set in the
 * constructor.
 */
package com.lordalin.speed.model;

public class AnimationMix {

	public String from;
	public String to;
	public float duration;
	
	public AnimationMix(String pFrom, String pTo, float pDuration){
		this.from = pFrom;
		this.to = pTo;
		this.duration = pDuration;
	}
}
