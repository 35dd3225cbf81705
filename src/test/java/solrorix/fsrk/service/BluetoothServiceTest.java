/*
 * Tests the thermometer Bluetooth service on Robolectric's shadows, feeding it events by hand. A
 * scan result whose name matches is expected to open a GATT link. The test then supplies the
 * thermometer's service and notify characteristic and simulates the connection, and the service
 * enables notifications through the standard configuration descriptor (0x2902). Notification
 * frames are pushed into the GATT callback. The tests read back the broadcasts the service sends
 * and the MyApplication fields it sets: Chable, Address and isDimi. The service's private time
 * field holds the time of the last accepted reading; later() resets it so a frame is not dropped
 * by the 3-second gap.
 */
package solrorix.fsrk.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.teldario.temperature.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solrorix.fsrk.AppHost;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.util.BitMapTools;

/** The thermometer service: scan, connect, notifications, frame parsing and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BluetoothService service;
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notify;

	@Before
	public void setUp() {
		AppHost.start();
		service = Robolectric.buildService(BluetoothService.class).create().get();
		// Every test assumes that the service found an adapter.
		assertTrue(service.initialize());
	}

	@After
	public void tearDown() {
		// Releases the service after each test; only the tests that connect have a GATT link to
		// drop.
		service.onDestroy();
	}

	/** Feeds a scan result for a device of that name and returns it. */
	private BluetoothDevice scan(String name, String address) {
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(found).setName(name);
		// An RSSI of -50 and an empty scan record; only the device's name is meant to matter.
		service.leScanCallback.onLeScan(found, -50, new byte[0]);
		// Runs the main-looper work the scan callback posted, which includes the connect attempt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		return found;
	}

	/** The thermometer found by a scan, connected, with notifications on. */
	private void connectThermometer() {
		connectThermometer(true);
	}

	/** The thermometer found by a scan and connected; without the descriptor notifications stay off. */
	private void connectThermometer(boolean descriptor) {
		device = scan("FSRKB-EWQ02", "AA:BB:CC:DD:EE:02");
		assertSame(device, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02"));
		// Exactly one GATT connection must have been opened for the thermometer.
		assertEquals(1, shadowOf(device).getBluetoothGatts().size());
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		BluetoothGattService thermo = new BluetoothGattService(
				UUID.fromString("00001910-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		// Without the client configuration descriptor the service cannot turn on notifications.
		if (descriptor) {
			notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
					BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		thermo.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(thermo);
		// Reporting the connection starts service discovery, which finds the service added above.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
	}

	private List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	/** Sends one notification; returns the broadcast it caused, or null. */
	private Intent send(String hex) {
		int before = broadcasts().size();
		notify.setValue(BitMapTools.hexStringToBytes(hex));
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
		// Only a broadcast sent during this call counts; otherwise the frame was dropped and null
		// is returned.
		return broadcasts().size() > before ? broadcasts().get(broadcasts().size() - 1) : null;
	}

	/** Sends one notification more than 3 s after the last accepted one. */
	private Intent later(String hex) throws Exception {
		Field time = BluetoothService.class.getDeclaredField("time");
		time.setAccessible(true);
		// Zero makes the last accepted reading look long past, so the next frame clears the
		// 3-second gap.
		time.setLong(service, 0);
		return send(hex);
	}

	private String errorOf(Intent intent) {
		assertEquals("ble.MeasureErr", intent.getAction());
		return intent.getStringExtra("ErrMSG");
	}

	@Test
	public void scanConnectsThermometerAndBroadcastsReading() {
		BluetoothDevice other = scan("Mi Band", "AA:BB:CC:DD:EE:01");
		// A device with a non-matching name gets no GATT connection.
		assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
		connectThermometer();
		assertEquals("ble.notifyChange", broadcasts().get(broadcasts().size() - 1).getAction());
		assertTrue(MyApplication.Chable);
		assertEquals("AA:BB:CC:DD:EE:02", MyApplication.Address);
		// The service wrote the standard enable value to the descriptor, and only then reported
		// the link as ready.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				notify.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")).getValue());

		Intent reading = send("0220dd08ff0e74");
		assertEquals("ble.datavalue", reading.getAction());
		assertEquals(37.0, reading.getDoubleExtra("tempValue", 0), 0);
		// Readings from a device with the EWQ02 name set isDimi.
		assertTrue(MyApplication.isDimi);
		// Sent without later(), so it arrives inside the 3-second gap and produces no broadcast.
		assertNull(send("0220dd08ff0e60"));
	}

	@Test
	public void framesGiveValuesOrErrors() throws Exception {
		connectThermometer();
		String[] codes = {"01", "02", "03", "04", "05", "06", "07"};
		int[] texts = {R.string.test_low, R.string.test_hight, R.string.test_surroundingslow,
				R.string.test_surroundingshight, R.string.test_low_voltage, R.string.test_err};
		for (int i = 0; i < codes.length; i++) {
			// Codes 01 to 06 map to the six strings in order; 07 has none and is reported as the
			// plain text "Err".
			String expected = i < texts.length ? app.getString(texts[i]) : "Err";
			assertEquals(expected, errorOf(later("0220dd08ffee" + codes[i])));
		}
		// These frames differ only in their last two bytes. The asserts show 42.0 and 32.0 as the
		// accepted limits, and one step past either gives the high or low error.
		assertEquals(42.0, later("0220dd08ff1068").getDoubleExtra("tempValue", 0), 0);
		assertEquals(32.0, later("0220dd08ff0c80").getDoubleExtra("tempValue", 0), 0);
		assertEquals(app.getString(R.string.test_hight), errorOf(later("0220dd08ff1069")));
		assertEquals(app.getString(R.string.test_low), errorOf(later("0220dd08ff0c7f")));

		// Renaming the device to EWQ03 changes how the same kind of frame is read, and it clears
		// isDimi.
		shadowOf(device).setName("FSRKB-EWQ03");
		Intent tenths = later("0220dd08ff0172");
		assertEquals("ble.datavalue", tenths.getAction());
		assertEquals(37.0, tenths.getDoubleExtra("tempValue", 0), 1e-4);
		assertFalse(MyApplication.isDimi);

		// Frames starting 5e use a different layout, with its own value and error forms.
		assertEquals(36.5, later("5e0e420000").getDoubleExtra("tempValue", 0), 1e-4);
		assertEquals(app.getString(R.string.test_err), errorOf(later("5eee060000")));
		// Again inside the gap, so the frame is dropped.
		assertNull(send("5e0e740000"));
	}

	@Test
	public void disconnectBroadcastsAndDropsLink() {
		connectThermometer();
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		assertEquals("ble.disconnect", broadcasts().get(broadcasts().size() - 1).getAction());
		assertFalse(MyApplication.Chable);
		// A disconnect also closes the GATT object, so a new scan must open a fresh link.
		assertTrue(shadowOf(gatt).isClosed());
	}

	@Test
	public void linkWithoutNotificationsIsDroppedInTime() {
		connectThermometer(false);
		assertFalse(MyApplication.Chable);
		// No notifications could be turned on, so the link never becomes ready, and the service
		// closes it after a wait.
		AppHost.waitFor(() -> shadowOf(gatt).isClosed());
	}

	/** The app starts scanning from the main thread and from background threads, at times at once. */
	@Test
	public void scanningStartsFromTwoThreadsAtOnce() throws Exception {
		for (int i = 0; i < 100; i++) {
			// Each round runs startTimer on a new thread and the test thread at once. get() waits
			// for the other call and rethrows anything it threw, so a clash fails the test.
			FutureTask<Void> other = new FutureTask<>(service::startTimer, null);
			new Thread(other).start();
			service.startTimer();
			other.get();
		}
	}
}
