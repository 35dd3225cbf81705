package solrorix.fsrk.confing;

import android.content.IntentFilter;

/**
 * The broadcasts BluetoothService and the logout send to the measure tab.
 */
public class Config {

	public static IntentFilter getfilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ble.notifyChange");
		filter.addAction("ble.disconnect");
		filter.addAction("ble.datavalue");
		filter.addAction("ble.MeasureErr");
		filter.addAction("ble.exit");
		return filter;
	}
}
