package com.lordalin.speed.interfaces;

/**
 * Default interface for platform utilities that should be acessible 
 * from the core code. 
 */
public interface IGooglePlayServices {
	/**
	 * Lets core code check for the services before calling start.
	 */
	public boolean isAvailable();

	public void start();	

}
