package solrorix.fsrk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.fsrk.confing.MemberJavaBean;
import solrorix.fsrk.confing.PointBean;
import solrorix.fsrk.util.TimeUntil;

/**
 * The Class DatabaseDao.
 */
public class DatabaseDao{

	private DatabaseDBOpenHelper helper;

	/**
	 * Instantiates a new database dao.
	 * 
	 * @param context
	 *            the context
	 */
	public DatabaseDao(Context context) {
		helper = new DatabaseDBOpenHelper(context);
		// Opening the database once here makes onCreate build the tables at construction rather
		// than on first use.
		helper.getWritableDatabase();
	}

	/**
	 * 执行增加一条历史记录操作.
	 * 
	 * @param history_month
	 *            the history_month
	 * @param history_day
	 *            the history_day
	 * @param history_time
	 *            the history_time
	 * @param history_record
	 *            the history_record
	 */
	public void addHistorylist(String history_month, String history_day,
			String history_time, int history_record) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("history_month", history_month);
		values.put("history_day", history_day);
		values.put("history_time", history_time);
		values.put("history_record", history_record);
		db.insert("historylist", null, values);
		db.close();
	}

	/**
	 * 执行保存成员信息的操作.
	 * 
	 * @param accountid
	 *            the accountid
	 * @param name
	 *            the name
	 * @param gender
	 *            the gender
	 * @param birth
	 *            the birth
	 * @param avatar
	 *            the avatar
	 * @param memberid
	 *            the memberid
	 */
	public void addMember(String accountid, String name, String gender,
			String birth, String avatar, String memberid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("accountid", accountid);
		values.put("name", name);
		values.put("gender", gender);
		values.put("birthday", birth);
		values.put("avatar", avatar);
		values.put("memberid", memberid);
		db.insert("memberTable", null, values);
		db.close();

	}

	/**
	 * 执行删除成员信息的操作.
	 * 
	 * @param memberid
	 *            the memberid
	 */
	public void deleteMember(String memberid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from memberTable where memberid=?",
				new String[] { memberid });
	}

	/**
	 * Deleteall member by account.
	 * 
	 * @param accountid
	 *            the accountid
	 */
	public void deleteAllMemberByAccount(String accountid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from memberTable where accountid=?",
				new String[] { accountid });
	}

	/**
	 * 清空当前用户所有数据.
	 * 
	 * @param memberid
	 *            the memberid
	 */
	public void deleteAllTempById(String memberid) {
		SQLiteDatabase db = helper.getWritableDatabase();

		// Removes only netdataTable rows for this member, across all accounts. localdataTable is
		// left untouched.
		db.delete("netdataTable", "memberid=?",
				new String[] { String.valueOf(memberid) });
	}

	/**
	 * 功能：执行修改成员信息.
	 * 
	 * @param memberid
	 *            the memberid
	 * @param name
	 *            the name
	 * @param gender
	 *            the gender
	 * @param birth
	 *            the birth
	 * @param avatar
	 *            the avatar
	 */
	public void editMember(String memberid, String name, String gender,
			String birth, String avatar) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("gender", gender);
		values.put("birthday", birth);
		values.put("avatar", avatar);
		// Updates every row with this memberid, whatever its accountid.
		db.update("memberTable", values, "memberid=?",
				new String[] { String.valueOf(memberid) });
	}

	/**
	 * 功能：执行获得某个成员信息的操作.
	 * 
	 * @param accoutid
	 *            the accoutid
	 * @return the member
	 */
	public List<MemberJavaBean.Member> getMember(String accoutid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from memberTable where accountid=?",
				new String[] { accoutid });
		List<MemberJavaBean.Member> lists = new ArrayList<MemberJavaBean.Member>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			// Indexes follow the memberTable column order: 0 is _id and 1 is accountid, so 2..6
			// are name through memberid.
			String name = cursor.getString(2);// 获取第二列的值
			String gender = cursor.getString(3);// 获取第三列的值
			String birth = cursor.getString(4);// 获取第四列的值
			String avatar = cursor.getString(5);// 获取第五列的值
			String memberid = cursor.getString(6);// 获取第六列的值
			MemberJavaBean.Member member = new MemberJavaBean.Member();
			member.setAvatar(avatar);
			member.setName(name);
			member.setGender(gender);
			member.setBirthday(birth);
			member.setMemberid(memberid);
			lists.add(member);
		}
		cursor.close();
		return lists;
	}

	/**
	 * 功能：执行存储体温值的操作.
	 * 
	 * @param datetime
	 *            the datetime
	 * @param accountid
	 *            the accountid
	 * @param memberid
	 *            the memberid
	 * @param temperature
	 *            the temperature
	 * @param tempid
	 *            the tempid
	 */
	public void addTemperature(String datetime, String accountid,
			String memberid, String temperature, String tempid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("datetime", datetime);
		values.put("accountid", accountid);
		values.put("memberid", memberid);
		values.put("temperature", temperature);
		values.put("tempid", tempid);
		db.insert("netdataTable", null, values);
		db.close();
	}

	/**
	 * Gets the temperature.
	 * 
	 * @return the temperature
	 */
	public Cursor getTemperature() {
		// Returns an open cursor and leaves the database open, so the caller must close the
		// cursor.
		Cursor cursor;
		SQLiteDatabase db = helper.getWritableDatabase();
		cursor = db.rawQuery("select * from netdataTable", null);
		return cursor;
	}

	/**
	 * Gets the local temperature.
	 * 
	 * @return the local temperature
	 */
	public Cursor getLocalTemperature() {
		Cursor cursor;
		SQLiteDatabase db = helper.getWritableDatabase();
		cursor = db.rawQuery("select * from localdataTable", null);
		return cursor;
	}

	/**
	 * Adds the local temperature.
	 * 
	 * @param datetime
	 *            the datetime
	 * @param accountid
	 *            the accountid
	 * @param memberid
	 *            the memberid
	 * @param temperature
	 *            the temperature
	 */
	public void addLocalTemperature(String datetime, String accountid,
			String memberid, String temperature) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("datetime", datetime);
		values.put("accountid", accountid);
		values.put("memberid", memberid);
		values.put("temperature", temperature);
		db.insert("localdataTable", null, values);
		db.close();
	}

	/**
	 * 功能：接口返回lists集.
	 * 
	 * @return the array list
	 */
	public ArrayList<PointBean> findlocalData() {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<PointBean> Lists = new ArrayList<PointBean>();
		Cursor cursor = db.rawQuery("select * from localdataTable", null);

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			// datetime is stored in seconds. Appending "000" gives milliseconds for long2StrTime,
			// so "1500000000" becomes "1500000000000".
			String time = TimeUntil.long2StrTime(cursor.getString(1) + "000");
			// Splits on the 年 月 日 时 分 markers; if the formatted string lacks any of them,
			// substring throws.
			String y = time.substring(0, time.indexOf("年"));
			String mm = time.substring(time.indexOf("年") + 1, time.indexOf("月"));
			String d = time.substring(time.indexOf("月") + 1, time.indexOf("日"));

			String h = time.substring(time.indexOf("日") + 1, time.indexOf("时"));
			String m = time
					.substring(time.indexOf("时") + 1, time.indexOf("分"));

			PointBean pointBean = new PointBean();
			// Local rows use _id as the point id, whereas findTem30Data uses tempid.
			pointBean.setId(cursor.getInt(0) + "");
			pointBean.setDay(d + "");
			// This month/day string is the label the chart prints under each point.
			pointBean.setMonth(mm + "/" + d);
			pointBean.setTime(h + ":" + m);
			pointBean.setSubmit(cursor.getString(1));
			pointBean.setYear(y + "");
			pointBean.setY(cursor.getString(4));
			LogUtil.e("temp===" + cursor.getString(4));
			LogUtil.e("submit==" + cursor.getString(1));
			Lists.add(pointBean);
		}

		cursor.close();
		// 关闭数据库的连接对象
		db.close();

		return Lists;
	}

	/**
	 * 功能：根据时间点删除相应的体温值.
	 * 
	 * @param time
	 *            the time
	 */
	public void deleteLocal(String time) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes every local row whose datetime equals this exact string.
		db.delete("localdataTable", "datetime=?",
				new String[] { String.valueOf(time) });
	}

	/**
	 * 功能：返回一天的最大值、平均值.
	 * 
	 * @param accoutid
	 *            the accoutid
	 * @param memberid
	 *            the memberid
	 * @param starttime
	 *            the starttime
	 * @param endtime
	 *            the endtime
	 * @return the special data
	 */
	public String getSpecialData(String accoutid, String memberid,
			String starttime, String endtime) {

		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<PointBean> temp30Lists = new ArrayList<PointBean>();

		// Bounds are inclusive and compared as text, because datetime is varchar. Digit strings of
		// equal length order the same as their numeric values.
		Cursor cursor = db
				.rawQuery(
						"select * from netdataTable where accountid=? and memberid = ?  and datetime >= ? and datetime <= ?",
						new String[] { accoutid, memberid, starttime, endtime });
		Cursor cursormax = db
				.rawQuery(
						"select * from netdataTable where accountid=? and memberid = ?  and datetime >= ? and datetime <= ? and temperature=(select max(temperature) from netdataTable where accountid=? and memberid = ?  and datetime >= ? and datetime <= ?)",
						new String[] { accoutid, memberid, starttime, endtime, accoutid, memberid, starttime, endtime });

		float temavg = 0;
		String maxtemp = "";
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			temavg += Float.parseFloat(cursor.getString(4));
		}
		// With no matching rows the average stays 0.
		if (cursor.getCount() > 0) {
			temavg = temavg / cursor.getCount();
		}

		// If several rows tie, the last one read wins.
		while (cursormax.moveToNext()) {
			maxtemp = cursormax.getString(4);
		}
		cursor.close();
		cursormax.close();
		// When cursormax returns no row, maxtemp stays empty and the average is reported in its
		// place.
		if (maxtemp.equals("")) {
			maxtemp = temavg + "";
		}
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();
			// On a fresh object, accumulate behaves like put. temavg is stored as a number and
			// maxtemp as a string.
			jsonObject.accumulate("temavg", temavg);
			jsonObject.accumulate("maxtemp", maxtemp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	/**
	 * 功能：根据时间段，成员体温值.
	 * 
	 * @param accoutid
	 *            the accoutid
	 * @param memberid
	 *            the memberid
	 * @param starttime
	 *            the starttime
	 * @param endtime
	 *            the endtime
	 * @return the array list
	 */
	public ArrayList<PointBean> findTem30Data(String accoutid,
			String memberid, String starttime, String endtime) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<PointBean> Lists = new ArrayList<PointBean>();
		Cursor cursor = db
				.rawQuery(
						"select * from netdataTable where accountid=? and memberid = ?  and datetime >= ? and datetime <= ?",
						new String[] { accoutid, memberid, starttime, endtime });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			String time = TimeUntil.long2StrTime(cursor.getString(1) + "000");
			String y = time.substring(0, time.indexOf("年"));
			String mm = time.substring(time.indexOf("年") + 1, time.indexOf("月"));
			String d = time.substring(time.indexOf("月") + 1, time.indexOf("日"));

			String h = time.substring(time.indexOf("日") + 1, time.indexOf("时"));
			String m = time
					.substring(time.indexOf("时") + 1, time.indexOf("分"));
			PointBean pointBean = new PointBean();
			pointBean.setSubmit(cursor.getString(1));
			// The id here is tempid (column 5), the same key deleteNetDataByTempid matches on.
			pointBean.setId(cursor.getString(5));
			pointBean.setDay(d + "");
			pointBean.setMonth(mm + "/" + d);
			pointBean.setTime(h + ":" + m);
			pointBean.setYear(y + "");
			pointBean.setY(cursor.getString(4));
			LogUtil.e("temp===============" + cursor.getString(4));
			Lists.add(pointBean);
		}

		cursor.close();
		// 关闭数据库的连接对象
		db.close();
		return Lists;
	}

	/**
	 * 功能：判断本地数据中是否存在该时间点的记录.
	 * 
	 * @param submit
	 *            the submit
	 * @return true, if successful
	 */
	public boolean selectlocalDatatime(String submit) {
		String datetime = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select datetime from localdataTable where datetime=?",
				new String[] { String.valueOf(submit) });
		// Only whether any row exists matters; the loop just keeps the last datetime it reads.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			datetime = cursor.getString(0);
		}
		cursor.close();
		return datetime != null;
	}

	/**
	 * Selectnet datatime.
	 * 
	 * @param submit
	 *            the submit
	 * @return true, if successful
	 */
	public boolean selectnetDatatime(String submit) {
		String datetime = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select datetime from netdataTable where datetime=?",
						new String[] { submit });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			datetime = cursor.getString(0);
		}
		cursor.close();
		return datetime != null;
	}

	/**
	 * 删除相应的温度值.
	 * 
	 * @param accountid
	 *            the accountid
	 * @param memberid
	 *            the memberid
	 */
	public void deleteNetData(String accountid, int memberid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// memberid is bound as an integer, and the column's text affinity converts it to text
		// before comparing.
		db.execSQL(
				"delete from netdataTable where accountid=? and memberid=?",
				new Object[] { accountid, memberid });
	}

	/**
	 * Delete net data by tempid.
	 * 
	 * @param accountid
	 *            the accountid
	 * @param memberid
	 *            the memberid
	 * @param tempid
	 *            the tempid
	 */
	public void deleteNetDataByTempid(String accountid, String memberid,
			String tempid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(
				"delete from netdataTable where accountid=? and memberid=? and tempid=?",
				new Object[] { accountid, memberid, tempid });
	}

	/**
	 * 功能：执行获取历史记录月的操作.
	 * 
	 * @return the array list
	 */
	public ArrayList<String> findHistoryMonth() {
		SQLiteDatabase db = helper.getWritableDatabase();
		ArrayList<String> allList = new ArrayList<String>();
		Cursor cursor = db
				.rawQuery(
						"select history_month from historylist order by history_id desc",
						null);

		// Rows arrive newest first, and the contains check keeps each month's first occurrence, so
		// the result is the distinct months in most-recent order. Because contains is linear, the
		// loop is quadratic in the row count.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			// 跳过已经加入的月份
			if (!allList.contains(cursor.getString(0))) {
				allList.add(cursor.getString(0));
			}
		}
		cursor.close();
		db.close();
		return allList;
	}

	/**
	 * 判断某首歌曲是否在收藏列表中存在.
	 * 
	 * @param music_id
	 *            the music_id
	 * @return true, if successful
	 */
	public boolean selectMusicInStore(Long music_id) {
		String music_url = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select music_url from mylove_list where music_id=?",
				new String[] { String.valueOf(music_id) });
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			music_url = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return music_url != null;
	}

	/**
	 * 从收藏列表中删除相应的歌曲.
	 * 
	 * @param music_id
	 *            the music_id
	 */
	public void deleteFromStore(Long music_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("mylove_list", "music_id=?",
				new String[] { String.valueOf(music_id) });
	}

}
