/*
 * Declares the Bluetooth operations the core code needs from the platform: checking availability,
 * discovering and pairing devices, connecting to an opponent, sending messages and closing.
 * Connection, incoming messages, found devices and the end of discovery are reported through the
 * Callback setters rather than as return values, so a caller that wants these events sets the
 * matching callback.
 */
package com.lordalin.speed.interfaces;

import com.lordalin.speed.model.BluetoothDevice;
import com.lordalin.speed.utils.Callback;

import java.util.ArrayList;

/**
 * Default interface for platform utilities that should be acessible 
 * from the core code. 
 */
public interface IBluetooth {
	/**
	 * Interface fields are implicitly public static final, so these state codes 0 to 3 are
	 * constants even without the final keyword.
	 */
	public static int STATE_NONE = 0;
	public static int STATE_LISTEN = 1;
	public static int STATE_CONNECTING = 2;
	public static int STATE_CONNECTED = 3;
	
    public boolean isAvailable();

	public boolean isEnabled();

	public void start();
	
	public String getName();

	public String getAddress();
	
	public int getStatus();
	
	public void setCallbackEnabled(Callback<Object> pCallback);

	public void scanDevices();
	
	public ArrayList<BluetoothDevice> getPairedDevices();
	
	public void doDeviceClicked(String pAddress);
	
	public void insecureScan();
	
	public void secureScan();
	
	public Long sendMessage(String pData);
	
	public void setCallbackConnected(Callback<Object> pCallback);
	
	public void setCallbackMessage(Callback<Object> pCallback);

	public void setDeviceFoundCallback(Callback<Object> pCallback);

	public void setDiscoveryEndedCallback(Callback<Object> pCallback);
	
	public boolean alreadyDiscoverable();
	
	public void makeDiscoverable();
	
	public boolean isConnected();
	
	public String getOpponentAddress();

	public String getOpponentName();
	
	public void cancelScanDevices();
	
	public void close();
}
