/*
 * Checks the year's record list that the curve tab opens. With a reachable server, the server
 * readings replace the local table and are listed newest first. Without one, the local readings
 * are listed and a no-network toast shows. Each test starts from three server readings on 10
 * January, February and March at 09:30, adds local rows through the app's DatabaseDao, and drives
 * the list by touch and clicks. The server address is a static field that tests repoint, so it is
 * reset after every test; one test also closes the screen while a request is still in flight.
 */
package solrorix.fsrk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solrorix.fsrk.AppHost.call;
import static solrorix.fsrk.AppHost.loggedInMember;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teldario.temperature.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import solrorix.fsrk.AppHost;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.db.DatabaseDao;
import solrorix.fsrk.util.ServerHttp;

/** The records of a year, local first then from the server, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	/**
	 * Read once when the class loads, so every stamp and the year the screen is expected to show
	 * refer to the same year.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * The stamps ascend; index 0 is the oldest reading and the lower bound of every range query
	 * here.
	 */
	private final String[] times = {at(1, 10), at(2, 10), at(3, 10)};
	private String member;
	private Home_Activity home;
	private DatabaseDao dao;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// The argument is the member's birthday in Unix seconds; the returned id keys every server
		// and local query below.
		member = loggedInMember(946684800L);
		String[] values = {"37.0", "38.25", "36.5"};
		for (int i = 0; i < 3; i++) {
			call("add_temperature", new JSONObject().put("memberid", member).put("datetime", times[i]).put("temperature", values[i]));
		}
		home = Robolectric.buildActivity(Home_Activity.class).setup().get();
		// The home screen loads the member asynchronously, and the curve tab needs it before it
		// can count readings.
		AppHost.waitFor(() -> MyApplication.member != null);
		dao = new DatabaseDao(home);
	}

	@After
	public void restoreServer() {
		// Tests point ServerHttp.url at a dead port or a local stub; without this reset the next
		// test would talk to that address.
		ServerHttp.url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
	}

	@Test
	public void serverRecordsReplaceLocalOnesAndSwipeDeletesOne() throws Exception {
		// A local-only reading with an id the server never issued; the local-table assertion below
		// shows it does not survive the server reload.
		dao.addTemperature(at(4, 1), MyApplication.AccountId, member, "39.9", "999");
		Record_Activity record = openFromCurveTab(ServerHttp.url);
		ListView list = (ListView) record.findViewById(R.id.lv_tempvalue_record);
		// Rows are newest first; the server value 38.25 is listed as 38.2, and the local 39.9
		// reading is absent.
		AppHost.waitFor(() -> rows(list).equals(Arrays.asList("36.5℃" + clock(2), "38.2℃" + clock(1), "37.0℃" + clock(0))));
		// From 10 January to 31 December the local table holds exactly the three server readings
		// and no longer the April row.
		assertEquals(3, dao.findTem30Data(MyApplication.AccountId, member, times[0], at(12, 31)).size());

		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A press at x 300 lifted at x 100 50 ms later is a 200-pixel leftward swipe across the
		// centre of row 1 (the 38.2 reading), which reveals that row's delete button.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, y, 0));
		AppHost.waitFor(() -> list.getChildAt(1).findViewById(R.id.bt_del_recordadapter).getVisibility() == View.VISIBLE);
		list.getChildAt(1).findViewById(R.id.bt_del_recordadapter).performClick();
		AppHost.waitFor(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList("36.5℃" + clock(2), "37.0℃" + clock(0)), rows(list));
		assertEquals(record.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
		// The deletion reaches the server and the local table as well as the list.
		assertEquals(2, serverReadings().length());
		assertEquals(2, dao.findTem30Data(MyApplication.AccountId, member, times[0], times[2]).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selectAllDeletesEveryRecordAndNothingCheckedIsRefused() throws Exception {
		Record_Activity record = openFromCurveTab(ServerHttp.url);
		ListView list = (ListView) record.findViewById(R.id.lv_tempvalue_record);
		AppHost.waitFor(() -> rows(list).size() == 3);
		record.findViewById(R.id.tv_right_bar).performClick();
		AppHost.waitFor(() -> true);
		for (int id : new int[] {R.id.tv_left_bar, R.id.tv_right_bar}) {
			TextView button = (TextView) record.findViewById(id);
			// Each label must lay out on a single line no wider than its button.
			assertEquals(1, button.getLayout().getLineCount());
			assertTrue(button.getLayout().getLineWidth(0) <= button.getWidth());
		}
		// Deleting with no row checked is refused with a toast and leaves all three server
		// readings in place.
		record.findViewById(R.id.rela_delmoreData).performClick();
		assertEquals(record.getString(R.string.please_check), ShadowToast.getTextOfLatestToast());
		assertEquals(3, serverReadings().length());
		record.findViewById(R.id.tv_left_bar).performClick();
		record.findViewById(R.id.rela_delmoreData).performClick();
		AppHost.waitFor(() -> rows(list).isEmpty());
		assertEquals(record.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, serverReadings().length());
		// Local rows are removed asynchronously, hence a wait rather than an assert.
		AppHost.waitFor(() -> dao.findTem30Data(MyApplication.AccountId, member, times[0], times[2]).isEmpty());
		// Right then left bar closes the screen with result code 4, the same code back gives in
		// the next test.
		record.findViewById(R.id.tv_right_bar).performClick();
		record.findViewById(R.id.tv_left_bar).performClick();
		assertTrue(record.isFinishing());
		assertEquals(4, shadowOf(record).getResultCode());
	}

	@Test
	public void withoutServerLocalRecordsShowAndBackGivesResult() throws Exception {
		dao.addTemperature(times[0], MyApplication.AccountId, member, "37.0", "1");
		dao.addTemperature(times[1], MyApplication.AccountId, member, "38.4", "2");
		// Port 1 on loopback has no listener, so the server fetch fails and only local rows are
		// shown.
		Record_Activity record = openFromCurveTab("http://127.0.0.1:1/");
		ListView list = (ListView) record.findViewById(R.id.lv_tempvalue_record);
		AppHost.waitFor(() -> rows(list).size() == 2);
		assertEquals(Arrays.asList("38.4℃" + clock(1), "37.0℃" + clock(0)), rows(list));
		AppHost.waitFor(() -> record.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
		record.onBackPressed();
		assertTrue(record.isFinishing());
		assertEquals(4, shadowOf(record).getResultCode());
	}

	@Test
	public void leavingBeforeTheServerRepliesIsSafe() throws Exception {
		// asked opens once the request reaches the stub; answer holds the reply back until the
		// activity is gone.
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			asked.countDown();
			try {
				answer.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// A successful reply carrying no readings.
			byte[] body = "{\"errcode\":\"0\",\"params\":[]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slow.start();
		ServerHttp.url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
		// The screen is built directly, not from the curve tab, so the year it loads is set here.
		MyApplication.Year = String.valueOf(YEAR);
		// Threads alive before the screen starts; only threads created afterwards are waited on.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ActivityController<Record_Activity> record = Robolectric.buildActivity(Record_Activity.class).setup();
		asked.await();
		record.pause().stop().destroy();
		answer.countDown();
		// Default executor threads are named pool-N-thread-M; the wait ends once each such thread
		// started during this test has ended.
		AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
		// Runs whatever the finished request posted to the main thread against the destroyed
		// activity; the test fails if that throws.
		shadowOf(Looper.getMainLooper()).idle();
		slow.stop(0);
	}

	/** Opens the records from the curve tab once it has loaded, with the server at the given address. */
	private Record_Activity openFromCurveTab(String server) {
		home.findViewById(R.id.rb_curve_tab).performClick();
		View curve = home.getSupportFragmentManager().getFragments().get(1).getView();
		// A count of three shows the curve loaded from the real server before the address is
		// changed for the record screen.
		AppHost.waitFor(() -> "3".equals(((TextView) curve.findViewById(R.id.tv_times_Curve)).getText().toString()));
		ServerHttp.url = server;
		// Drains starts the home screen recorded earlier, such as the Bluetooth prompt, so the
		// next recorded start is the one the click below makes.
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		curve.findViewById(R.id.tv_right_bar).performClick();
		// The curve tab hands its selected year to the record screen through this static field.
		assertEquals(String.valueOf(YEAR), MyApplication.Year);
		return AppHost.follow(home, Record_Activity.class);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// With no adapter the list yields no rows; each row becomes value then time, for example
		// 36.5℃(09:30).
		for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_tempvalue_record)).getText() + ""
					+ ((TextView) list.getChildAt(i).findViewById(R.id.tv_temptime_record)).getText());
		}
		return rows;
	}

	private String clock(int i) {
		// Formats stamp i in the default time zone as (HH:mm), matching the list's time column.
		return "(" + new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(times[i]) * 1000)) + ")";
	}

	private JSONArray serverReadings() throws Exception {
		return call("get_temperature", new JSONObject().put("memberid", member).put("startdatetime", times[0])
				.put("stopdatetime", at(12, 31))).getJSONArray("params");
	}

	/** Unix seconds of 9:30 on the day of this year, local time. */
	private static String at(int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear zeroes seconds and milliseconds so the stamp is exact, and Calendar months are
		// zero-based, hence month - 1.
		c.clear();
		c.set(YEAR, month - 1, day, 9, 30);
		return String.valueOf(c.getTimeInMillis() / 1000);
	}
}
