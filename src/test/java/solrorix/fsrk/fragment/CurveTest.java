/*
 * Checks the curve tab's yearly view against readings stored on the server: the highest reading,
 * the number of readings, and one chart point per month holding that month's average. Setup stores
 * three readings this year, two in January and one in March, plus one in June 2015. 2015 is the
 * earliest year the picker and the arrow buttons offer. Each year change reloads from the server,
 * so tests wait for the count before checking.
 */
package solrorix.fsrk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static solrorix.fsrk.AppHost.call;
import static solrorix.fsrk.AppHost.loggedInMember;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teldario.temperature.R;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import solrorix.fsrk.AppHost;
import solrorix.fsrk.activity.Home_Activity;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.PointBean;
import solrorix.fsrk.curve.ChartView_wai;
import solrorix.fsrk.util.MyDialog;

/** The curve tab's monthly averages, highest value, count and year choice. */
@RunWith(RobolectricTestRunner.class)
public class CurveTest {
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	private View curve;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		String member = loggedInMember(946684800L);
		for (String[] r : new String[][] {{at(YEAR, 1, 10), "37.0"}, {at(YEAR, 1, 20), "38.0"},
				{at(YEAR, 3, 5), "38.6"}, {at(2015, 6, 1), "39.2"}}) {
			call("add_temperature", new JSONObject().put("memberid", member).put("datetime", r[0]).put("temperature", r[1]));
		}
		Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();
		AppHost.waitFor(() -> MyApplication.member != null);
		home.findViewById(R.id.rb_curve_tab).performClick();
		curve = home.getSupportFragmentManager().getFragments().get(1).getView();
		// The count is filled in asynchronously; three means this year's readings have arrived.
		AppHost.waitFor(() -> "3".equals(text(R.id.tv_times_Curve)));
	}

	@Test
	public void yearShowsMonthlyAveragesHighestValueAndCount() {
		assertEquals("38.6℃", text(R.id.tv_maxtempeature_Curve));
		List<PointBean> points = points();
		assertEquals(2, points.size());
		// Month labels are right-aligned to four characters; January's point is (37.0 + 38.0) / 2
		// = 37.5.
		assertEquals("   1", points.get(0).getMonth());
		assertEquals("37.5", points.get(0).getY());
		assertEquals("   3", points.get(1).getMonth());
		assertEquals("38.6", points.get(1).getY());
		// A positive scale shows the chart was laid out with the points.
		assertTrue(chart().xScale > 0);

		curve.findViewById(R.id.tv_yearSelect_Curve).performClick();
		ListView years = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_year_dialog);
		// One entry per year from 2015 through this year, YEAR - 2014 in all, with 2015 at
		// position 0.
		assertEquals(YEAR - 2014, years.getAdapter().getCount());
		years.performItemClick(years.getAdapter().getView(0, null, years), 0, 0);
		assertEquals("2015 year", text(R.id.tv_yearSelect_Curve));
		AppHost.waitFor(() -> "1".equals(text(R.id.tv_times_Curve)));
		assertEquals("39.2℃", text(R.id.tv_maxtempeature_Curve));
		assertEquals("   6", points().get(0).getMonth());

		// Switching tabs away and back makes the tab reload in Fahrenheit.
		MyApplication.isCentigrade = false;
		curve.getRootView().findViewById(R.id.rb_more_tab).performClick();
		curve.getRootView().findViewById(R.id.rb_curve_tab).performClick();
		AppHost.waitFor(() -> !MyDialog.dialog.isShowing());
		// 39.2 × 9 / 5 + 32 = 102.56, shown as 102.6℉.
		assertEquals("102.6℉", text(R.id.tv_maxtempeature_Curve));
	}

	@Test
	public void yearButtonsWrapAroundAndEmptyYearShowsNothing() {
		// From this year the right button wraps to 2015, and below the left button wraps from 2015
		// back to this year.
		curve.findViewById(R.id.bt_right_Curve).performClick();
		assertEquals("2015 year", text(R.id.tv_yearSelect_Curve));
		AppHost.waitFor(() -> "1".equals(text(R.id.tv_times_Curve)));
		curve.findViewById(R.id.bt_left_Curve).performClick();
		assertEquals(YEAR + " year", text(R.id.tv_yearSelect_Curve));
		AppHost.waitFor(() -> "3".equals(text(R.id.tv_times_Curve)));
		// The year before has no readings: count 0, the maximum shows only the unit, and the chart
		// has no points.
		curve.findViewById(R.id.bt_left_Curve).performClick();
		assertEquals((YEAR - 1) + " year", text(R.id.tv_yearSelect_Curve));
		AppHost.waitFor(() -> "0".equals(text(R.id.tv_times_Curve)));
		assertEquals("℃", text(R.id.tv_maxtempeature_Curve));
		assertTrue(points().isEmpty());
	}

	private String text(int id) {
		return ((TextView) curve.findViewById(id)).getText().toString();
	}

	private ChartView_wai chart() {
		return (ChartView_wai) ((ViewGroup) curve.findViewById(R.id.relaer_wai_curve)).getChildAt(0);
	}

	private List<PointBean> points() {
		return chart().list1;
	}

	/** Unix seconds of noon on the day, local time. */
	private static String at(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear zeroes seconds and milliseconds so the stamp is exact, and Calendar months are
		// zero-based, hence month - 1.
		c.clear();
		c.set(year, month - 1, day, 12, 0);
		return String.valueOf(c.getTimeInMillis() / 1000);
	}
}
