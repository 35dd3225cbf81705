package solrorix.fsrk.confing;

import android.bluetooth.BluetoothAdapter;

/**
 * Hands out the device's Bluetooth client.
 */
public class ClientManager {

	public static BluetoothAdapter getClient() {
		return BluetoothAdapter.getDefaultAdapter();
	}
}
