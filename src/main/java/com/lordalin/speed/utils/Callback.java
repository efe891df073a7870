package com.lordalin.speed.utils;

/**
 * Callback that hands one value of type T back to its caller.
 */
public interface Callback<T> {

	public void onCallback(T pCallbackValue);
}
