package com.lordalin.speed.model;

/**
 * A device found by a Bluetooth scan.
 */
public class BluetoothDevice {
	public String name;
	public String address;
}
