/*
 * Exercises the local database through DatabaseDao on the test application. Reading queries filter
 * by account, member and an inclusive time range, and readings can be deleted by reading id or by
 * member. Day statistics cover one member and range, and member rows are kept per account and
 * edited by member id.
 */
package solrorix.fsrk.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solrorix.fsrk.confing.MemberJavaBean;
import solrorix.fsrk.confing.PointBean;

/** The local copy of members and readings. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseDaoTest {
	private final DatabaseDao dao = new DatabaseDao(RuntimeEnvironment.getApplication());

	@Test
	public void readingsAreFoundByAccountMemberAndInclusiveTimeRange() {
		// Arguments are time, account, member, value and reading id; the last two rows differ from
		// the first three only by member or by account.
		dao.addTemperature("1500000000", "1", "10", "36.6", "100");
		dao.addTemperature("1500000100", "1", "10", "37.9", "101");
		dao.addTemperature("1500000200", "1", "10", "38.4", "102");
		dao.addTemperature("1500000100", "1", "11", "36.0", "103");
		dao.addTemperature("1500000100", "2", "10", "36.1", "104");
		// Both ends are inclusive: 1500000000 and 1500000100 match, but 1500000200 does not, nor
		// do the rows for member 11 or account 2; results come in time order.
		List<PointBean> found = dao.findTem30Data("1", "10", "1500000000", "1500000100");
		assertEquals(2, found.size());
		assertEquals("100", found.get(0).getId());
		assertEquals("36.6", found.get(0).getY());
		assertEquals("101", found.get(1).getId());

		dao.deleteNetDataByTempid("1", "10", "101");
		// Removing reading 101 leaves 100 and 102.
		assertEquals(2, dao.findTem30Data("1", "10", "0", "1600000000").size());
		dao.deleteAllTempById("10");
		assertTrue(dao.findTem30Data("1", "10", "0", "1600000000").isEmpty());
		// Deleting by member clears member 10 in every account, account 2 included, and leaves
		// member 11.
		assertTrue(dao.findTem30Data("2", "10", "0", "1600000000").isEmpty());
		assertEquals(1, dao.findTem30Data("1", "11", "0", "1600000000").size());
	}

	@Test
	public void dayStatsTakeOnlyThatMembersReadingsInRange() throws Exception {
		dao.addTemperature("1500000000", "1", "10", "36.5", "1");
		dao.addTemperature("1500000100", "1", "10", "37.5", "2");
		dao.addTemperature("1500000100", "1", "11", "39.0", "3");
		dao.addTemperature("1600000000", "1", "10", "38.0", "4");
		JSONObject day = new JSONObject(dao.getSpecialData("1", "10", "1500000000", "1500000100"));
		// Only the first two rows count: (36.5 + 37.5) / 2 = 37.0; member 11's 39.0 and the later
		// 38.0 are excluded.
		assertEquals(37.0, day.getDouble("temavg"), 1e-6);
		assertEquals("37.5", day.getString("maxtemp"));
		// An empty range yields an average of 0 rather than failing.
		assertEquals(0, new JSONObject(dao.getSpecialData("1", "10", "0", "100")).getDouble("temavg"), 0);
	}

	@Test
	public void membersAreKeptPerAccountAndEditedById() {
		// Arguments are account, name, gender, birthday, avatar and member id; editMember takes
		// the member id first, then the new fields.
		dao.addMember("1", "Ann", "0", "1262304000", "", "5");
		dao.addMember("1", "Bob", "1", "946684800", "ff", "6");
		dao.addMember("2", "Cid", "1", "946684800", "", "7");
		dao.editMember("5", "Anna", "0", "1262390400", "ab");
		// Account 2's member is not returned, and Ann, added first, comes first.
		List<MemberJavaBean.Member> members = dao.getMember("1");
		assertEquals(2, members.size());
		MemberJavaBean.Member ann = members.get(0);
		assertEquals("Anna", ann.getName());
		assertEquals("0", ann.getGender());
		assertEquals("1262390400", ann.getBirthday());
		assertEquals("ab", ann.getAvatar());
		assertEquals("5", ann.getMemberid());
		dao.deleteMember("6");
		assertEquals(1, dao.getMember("1").size());
	}
}
