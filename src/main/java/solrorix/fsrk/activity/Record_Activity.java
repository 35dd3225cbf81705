/*
 * Shows the current member's temperature records for the selected year in a list and lets the user
 * delete one record or several of them. onCreate starts a single worker thread; getTempData queues
 * a local database read and then a server fetch on it, and the server reply reaches the
 * main-thread handler as message 17. That handler clears and rewrites the member's local records,
 * then replaces the list. Deletes send a request on a new thread, store the reply in RECODE and
 * post message 34 or 51, whose handlers remove the rows from the database and the list. tempList,
 * lvDel_signList and check_del are parallel lists that every load and delete rebuilds or trims
 * together.
 */
package solrorix.fsrk.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldario.temperature.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.PointBean;
import solrorix.fsrk.confing.TempData_javaBean;
import solrorix.fsrk.db.DatabaseDao;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.TimeUntil;
import solrorix.fsrk.util.Tools;

/**
 * 测量记录界面
 */
public class Record_Activity extends BaseActivity implements View.OnClickListener{
	/**
	 * The activity itself, captured in onCreate so the inner runnables and listeners can reach it.
	 */
	private Record_Activity context;
	/**
	 * Rows of the list in display order, read by the adapter. It is replaced as a whole on each
	 * load and trimmed in place on each delete.
	 */
	private List<PointBean> tempList = new ArrayList<>();//画曲线图数据
	private Button tvLeftBar,tvRightBar;
	private TextView tvTitleBar;
	private ListView lvTempValueRecord;//测量历史数据
	private RecordAdapter adapter;
	private DatabaseDao dao;
	/**
	 * True while the screen is in multi-select edit mode; it shows the checkboxes and turns off
	 * the swipe handling.
	 */
	private boolean isShowCheck_del = false;//是否显示多条删除框
	/**
	 * True while the left button offers select-all, so the next tap checks every row; false once
	 * all rows are checked and the button offers to cancel.
	 */
	private boolean allSelect = true;//全选
	/**
	 * One flag per row of tempList; true shows that row's single-delete button. It must stay the
	 * same size as tempList, because getView indexes it by position.
	 */
	private List<Boolean> lvDel_signList = new ArrayList<>();//判断是否显示单条删除按钮
	/**
	 * One checked flag per row of tempList, indexed by the same position and kept the same size.
	 */
	private List<Boolean> check_del = new ArrayList<>(); //是否已选
	private RelativeLayout relative_delmoreData;
	/**
	 * True while some row shows its delete button after a left swipe, so the next finished touch
	 * hides all of them.
	 */
	private boolean isHadDelSign = false;
	/**
	 * Row position whose delete button was tapped; the message 34 handler removes that row once
	 * the server confirms.
	 */
	private int deleting = 0;
	private boolean delDataSuccess = false;
	/**
	 * Raw reply of the latest delete request, written by the request thread before it posts
	 * message 34 or 51 and read by those handlers.
	 */
	private String RECODE;
	/**
	 * Single worker for database and fetch tasks; onDestroy shuts it down and sets it to null.
	 */
	private ExecutorService fixedThreadPool;

	/**
	 * Built with no Looper argument while the activity is constructed on the main thread, so each
	 * message runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.e("***msg.what**" + msg.what + "****msg.obj**" + msg.obj);
			// Message codes: 17 carries the server reply in obj; 34 carries the deleted tempId in
			// obj and the reply in RECODE; 51 carries nothing and its reply is in RECODE.
			// A reply that arrives after onDestroy has no worker left and is dropped.
			if (fixedThreadPool == null) return;
			switch(msg.what){
				case 17://从服务器获取测量数据
					LogUtil.e("****从服务器获取数据****");
					getDataFromServer(msg);
					break;
				case 34://删除单条数据
					LogUtil.e("****删除单条数据****");
					deleteOneData(msg);
					break;
				case 51://删除多条数据
					LogUtil.e("****删除多条数据****");
					deleteMoreData();
					break;
			}
		}
	};

	/**
	 * Handles the year's fetch reply. The string "Exception" means the request failed, a nonzero
	 * error code means the server refused, and both close the dialog with a toast. On success the
	 * worker rewrites the local records and then swaps in the new list on the UI thread.
	 */
	private void getDataFromServer(Message msg) {
		String receive = (String) msg.obj;
		if(receive.equals("Exception")){
			MyDialog.dismissLoadingDialog();
			LogUtil.e("****加载框消失***");
			MyToast.show(context, R.string.no_network);
			return;
		}
		if(Tools.getErrorCode(receive).equals("0")){
			final Gson gson = new Gson();
			//解析数据，保存在本地
			final TempData_javaBean bean = gson.fromJson(receive, TempData_javaBean.class);
			final List<TempData_javaBean.ParamsEntity> tempData = bean.getParams();
			final List<PointBean> fresh = new ArrayList<>();
			// Database writes stay on the worker; views are touched only inside the runOnUiThread
			// block at the end.
			fixedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					//先删除本地存储的所有测量数据
					dao.deleteAllTempById(MyApplication.member.getMemberid());
					for (TempData_javaBean.ParamsEntity temp : tempData) {
						// Appending "000" to the server value multiplies it by 1000 before
						// formatting, so 123 is passed as 123000. Each field below is cut from
						// between the unit characters, so a string shaped Y年M月D日h时m分s秒 yields year
						// Y, month M/D and time h:m.
						String timeY = TimeUntil.long2StrTime(temp.getDatetime() + "000");//2016年08月08日16时34分06秒
						String year = timeY.substring(0, timeY.indexOf("年"));
						String month = timeY.substring(timeY.indexOf("年") + 1, timeY.indexOf("月"));
						String day = timeY.substring(timeY.indexOf("月") + 1, timeY.indexOf("日"));
						String hour = timeY.substring(timeY.indexOf("日") + 1, timeY.indexOf("时"));
						String minute = timeY.substring(timeY.indexOf("时") + 1, timeY.indexOf("分"));
						PointBean point = new PointBean();
						point.setId(temp.getTempid());
						point.setDay("" + day);
						// The month field holds month and day together, so the adapter's header
						// comparison groups rows by calendar day.
						point.setMonth(month + "/" + day);
						point.setTime(hour + ":" + minute);
						point.setYear(year + "");
						point.setY(temp.getTemperature());
						point.setSubmit(temp.getDatetime());
						fresh.add(point);
						//将数据保存到本地数据库
						dao.addTemperature(temp.getDatetime(), MyApplication.AccountId,
								MyApplication.member.getMemberid(), temp.getTemperature(), temp.getTempid());

					}
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//得到服务器返回历史数据列表  转置得到正确时间顺序的list
							List<PointBean> list = new ArrayList<>();
							list.clear();
							lvDel_signList.clear();
							check_del.clear();
							// Walks the server rows from last to first, so the list shows them in
							// reverse of reply order and the two flag lists get one false entry
							// per row.
							for (int i = fresh.size() - 1; i >= 0; i--) {
								list.add((fresh.get(i)));
								lvDel_signList.add(false);
								check_del.add(false);
							}
							tempList = list;
							// Setting the adapter again covers the case where the local load found
							// nothing and never attached it.
							lvTempValueRecord.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							MyDialog.dismissLoadingDialog();
							LogUtil.e("****加载框消失***");
						}
					});
				}
			});
		}else{
			MyDialog.dismissLoadingDialog();
			LogUtil.e("****加载框消失***");
			MyToast.show(context, R.string.else_err);
		}
	}

	/**
	 * Handles the single-delete reply. The failure checks match getDataFromServer; on success the
	 * worker deletes the record by tempId from the database, and the UI thread removes row
	 * deleting from all three parallel lists.
	 */
	private void deleteOneData(final Message msg) {
		if(RECODE.equals("Exception")){
			MyDialog.dismissLoadingDialog();
			LogUtil.e("****加载框消失***");
			MyToast.show(context, R.string.no_network);
			return;
		}
		String code = Tools.getErrorCode(RECODE);
		if(!code.equals("0")){
			MyDialog.dismissLoadingDialog();
			LogUtil.e("****加载框消失***");
			MyToast.show(context, R.string.else_err);
			return;
		}
		final String tempId = (String) msg.obj;
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("tempId===" + tempId);
				dao.deleteNetDataByTempid(MyApplication.AccountId, MyApplication.member.getMemberid(), tempId);
				// This reload of the member's records in the shared time range is used only to log
				// the remaining ids; the display list is not rebuilt from it.
				List<PointBean> list = dao.findTem30Data(MyApplication.AccountId, MyApplication.member.getMemberid(),
						TimeUntil.getStarttime(), TimeUntil.getEndtime());
				for(int i = 0;i < list.size();i ++){
					LogUtil.i("id" + list.get(i).getId());
				}
				delDataSuccess = true;
				LogUtil.e("****加载框消失***");
				//数据删除成功  改变UI
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tempList.remove(deleting);
						lvDel_signList.remove(deleting);
						check_del.remove(deleting);
						MyDialog.dismissLoadingDialog();
						adapter.notifyDataSetChanged();
						MyToast.show(context,R.string.del_success);
					}
				});
			}
		});
	}

	/**
	 * Handles the multi-delete reply. It gathers the ids of checked rows before any row is
	 * removed, because the removals below shift positions.
	 */
	private void deleteMoreData() {
		if(RECODE.equals("Exception")){
			MyDialog.dismissLoadingDialog();
			LogUtil.e("****加载框消失***");
			MyToast.show(context, R.string.no_network);
			return;
		}
		String code = Tools.getErrorCode(RECODE);
		if(!code.equals("0")){
			MyDialog.dismissLoadingDialog();
			LogUtil.e("****加载框消失***");
			MyToast.show(context, R.string.else_err);
			return;
		}
		final List<String> delIdList = new ArrayList<>();
		for (int i = 0; i < check_del.size(); i++) {
			if (check_del.get(i)) {
				delIdList.add(tempList.get(i).getId());
			}
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				for (String tempId : delIdList) {
					dao.deleteNetDataByTempid(MyApplication.AccountId, MyApplication.member.getMemberid(),
							tempId);
				}
			}
		});
		// The local delete runs in the background while the list is updated here on the main
		// thread from the collected ids.
		delDataSuccess = true;
		MyDialog.dismissLoadingDialog();
		LogUtil.e("****加载框消失***");
		MyToast.show(context,R.string.del_success);
		// For each collected id, searches tempList from the end and removes the first matching row
		// from all three lists, then stops that search. Two checked rows with ids A and B are
		// removed in two passes, whatever their positions.
		for(int i = delIdList.size() - 1;i >= 0;i --) {
			for (int j = tempList.size() - 1; j >= 0; j--) {
				if(delIdList.get(i).equals(tempList.get(j).getId())){
					tempList.remove(j);
					lvDel_signList.remove(j);
					check_del.remove(j);
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		context = this;
		// One worker thread carries the database and server tasks of this screen in order, so the
		// local records load before the server's replace them.
		fixedThreadPool = Executors.newSingleThreadExecutor();
		// The adapter is created and getTempData queues both loads here, before any listener is
		// set.
		assignViews();
	}

	private void assignViews() {
		dao = new DatabaseDao(context);
		tvLeftBar = (Button) findViewById(R.id.tv_left_bar);
		tvLeftBar.setBackgroundResource(R.drawable.return_one);
		tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);
		tvTitleBar.setText(R.string.testrecord);
		tvRightBar = (Button) findViewById(R.id.tv_right_bar);
		// The right button starts with an edit icon and no text; tapping it enters edit mode,
		// which swaps in text labels.
		tvRightBar.setText("");
		tvRightBar.setBackgroundResource(R.drawable.record_edit);
		tvRightBar.setVisibility(View.VISIBLE);
		tvRightBar.setTextColor(Color.parseColor("#565555"));
		tvRightBar.setTextSize(15);
		tvLeftBar.setOnClickListener(context);
		tvRightBar.setOnClickListener(context);
		lvTempValueRecord = (ListView) findViewById(R.id.lv_tempvalue_record);
		relative_delmoreData = (RelativeLayout) findViewById(R.id.rela_delmoreData);
		relative_delmoreData.setOnClickListener(context);

		adapter = new RecordAdapter();
		// The touch listener below returns false on every event, so the ListView still scrolls and
		// sends item clicks.
		lvTempValueRecord.setClickable(false);
		getTempData();
		lvTempValueRecord.setOnTouchListener(new View.OnTouchListener() {
			// The down position is kept between events so the up event can compare them.
			float oldX = 0, oldY = 0, newX, newY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isShowCheck_del) return false;
				//滑动效果
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						oldX = event.getX();
						oldY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						newX = event.getX();
						newY = event.getY();
						// Both ends of the gesture are mapped to list rows; a negative position
						// means the finger was outside any row, and the gesture is ignored.
						int oldPosition = ((ListView)v).pointToPosition((int) oldX, (int) oldY);
						int newPosition = ((ListView)v).pointToPosition((int) newX, (int) newY);
						if(oldPosition < 0 || newPosition < 0) return false;
						if(!isHadDelSign){
							// A move of more than 100 pixels leftward that starts and ends on the
							// same row shows that row's delete button. A move of more than 100
							// pixels rightward clears that row's flag.
							if(newX - oldX < -100 && oldPosition == newPosition){//向左滑动
								isHadDelSign = true;
								lvDel_signList.set(oldPosition,true);
								adapter.notifyDataSetChanged();
							}else if(newX - oldX > 100 && oldPosition == newPosition){
								isHadDelSign = false;
								lvDel_signList.set(oldPosition,false);
								adapter.notifyDataSetChanged();
							}
						}else{
							// While a delete button is showing, any finished touch hides every
							// button by rebuilding the flag list with all false, keeping its size.
							isHadDelSign = false;
							int size = lvDel_signList.size();
							lvDel_signList.clear();
							for (int i = 0; i < size; i++) {
								lvDel_signList.add(false);
							}
							adapter.notifyDataSetChanged();
						}
						break;
				}
				return false;
			}
		});
		//条目的点击事件
		lvTempValueRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Row taps matter only in edit mode, where they toggle that row's checked flag;
				// outside it they do nothing.
				if(isShowCheck_del){
					boolean isCheck = check_del.get(position);
					check_del.set(position,!isCheck);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Builds the whole current year as a range in the same text format TimeUntil parses, then
	 * queues a local read followed by a server fetch. With no member selected it returns before
	 * showing the loading dialog.
	 */
	private void getTempData(){
		String startTime = MyApplication.Year + "年01月01日00时00分00秒";
		String endTime = MyApplication.Year + "年12月31日23时59分59秒";
		if (MyApplication.member == null) return;
		LogUtil.e("****开始时间**" + startTime + "****结束时间**" + endTime + "****线程**" + Thread.currentThread().getName());
		MyDialog.showLoadingDialog(context);
		//先在本地数据库取历史数据
		loadDataFromLocal(startTime, endTime);
		//从服务器获取历史数据
		loadDataFromServer(startTime, endTime);
	}

	private void loadDataFromLocal(final String startTime, final String endTime) {
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("***startTime**" + startTime + "***endTime**" + endTime);
				// Runs on the worker, so the adapter-facing list is replaced off the UI thread;
				// the UI update follows through runOnUiThread.
				tempList = dao.findTem30Data(MyApplication.AccountId,MyApplication.member.getMemberid(),
						TimeUntil.str2LongTime(startTime),TimeUntil.str2LongTime(endTime));
				if(tempList == null || tempList.size() <= 0){
					LogUtil.e("******列表为空*******");
				}else{
					LogUtil.e("===tempList.size()===" + tempList.size());
					check_del.clear();
					lvDel_signList.clear();
					for(int i = 0;i < tempList.size();i ++){
						lvDel_signList.add(false);
						check_del.add(false);
					}
					//转置得到正确时间顺序的list
					List<PointBean> list = new ArrayList<>();
					list.clear();
					for (int i = tempList.size() - 1; i >= 0; i--) {
						list.add((tempList.get(i)));
					}
					tempList = list;
				}
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty result leaves the list and adapter untouched; the server reply
						// that follows is still expected to fill the list.
						if(tempList == null || tempList.size() <= 0){
						}else{
							//加载数据
							lvTempValueRecord.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}
	/**
	 * Sends a get_temperature request with the range converted to numbers plus the account and
	 * member ids. The BOM-stripped reply goes to the handler as message 17, and the handler takes
	 * it from there.
	 */
	private void loadDataFromServer(final String startTime1, final String endTime1){
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					//从服务器获取测量数据
					JSONObject json = new JSONObject();
					JSONObject param = new JSONObject();
					param.accumulate("startdatetime",TimeUntil.str2LongTime(startTime1));
					param.accumulate("stopdatetime",TimeUntil.str2LongTime(endTime1));
					param.accumulate("accountid",MyApplication.AccountId);
					param.accumulate("memberid", MyApplication.member.getMemberid());
					json.accumulate("action","get_temperature");
					json.accumulate("params",param);
					Message msg = handler.obtainMessage();
					msg.what = 17;
					msg.obj = Tools.removeBOM(ServerHttp.http(json));
					// A JSONException from building the request skips the send, so no message 17
					// arrives for this load.
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_left_bar:
				// In edit mode the left button toggles select-all and resizes itself to fit its
				// label, 80dp wide for the cancel label and 40dp for the select-all label. Outside
				// edit mode it returns result code 4 and closes the screen.
				if(isShowCheck_del){
					if(allSelect){
						allSelect = false;
						ViewGroup.LayoutParams layoutParamsLeft = tvLeftBar.getLayoutParams();
						layoutParamsLeft.height = Tools.dip2px(this, 20);
						layoutParamsLeft.width = Tools.dip2px(this, 80);
						tvLeftBar.setLayoutParams(layoutParamsLeft);
						tvLeftBar.setText(R.string.cancelallSelect);
						for (int i = 0; i < check_del.size(); i++) {
							check_del.set(i, true);
						}
					}else{
						allSelect = true;
						ViewGroup.LayoutParams layoutParamsLeft = tvLeftBar.getLayoutParams();
						layoutParamsLeft.height = Tools.dip2px(this, 20);
						layoutParamsLeft.width = Tools.dip2px(this, 40);
						tvLeftBar.setLayoutParams(layoutParamsLeft);
						tvLeftBar.setText(R.string.allSelect);
						for (int i = 0; i < check_del.size(); i++) {
							check_del.set(i,false);
						}
					}
					adapter.notifyDataSetChanged();
				}else{
					this.setResult(4);
					MyDialog.dismissLoadingDialog();
					LogUtil.e("****加载框消失***");
					ScreenSwitch.finish(context);
				}
				break;
			case R.id.tv_right_bar:
				// Leaving edit mode restores the icon buttons at 20dp, hides the delete-more bar
				// and clears every checked flag. Entering it switches both buttons to 40dp text
				// labels and hides any swipe delete buttons.
				if(isShowCheck_del){
					isShowCheck_del = false;
					tvLeftBar.setBackgroundResource(R.drawable.return_one);
					tvRightBar.setBackgroundResource(R.drawable.record_edit);
					tvLeftBar.setText("");
					tvRightBar.setText("");
					allSelect = true;
					// Clears by tempList's size, relying on check_del having the same length.
					for(int i = 0;i < tempList.size();i ++){
						check_del.set(i,false);
					}
					relative_delmoreData.setVisibility(View.GONE);
					ViewGroup.LayoutParams layoutParamsLeft = tvLeftBar.getLayoutParams();
					layoutParamsLeft.height = Tools.dip2px(this, 20);
					layoutParamsLeft.width = Tools.dip2px(this, 20);
					tvLeftBar.setLayoutParams(layoutParamsLeft);
					ViewGroup.LayoutParams layoutParamsRight = tvRightBar.getLayoutParams();
					layoutParamsRight.height = Tools.dip2px(this, 20);
					layoutParamsRight.width = Tools.dip2px(this, 20);
					tvRightBar.setLayoutParams(layoutParamsRight);
				}else{
					isShowCheck_del = true;
					tvLeftBar.setBackgroundResource(R.color.transparent);
					tvRightBar.setBackgroundResource(R.color.transparent);
					tvLeftBar.setText(R.string.allSelect);
					tvRightBar.setText(R.string.cancel01);
					relative_delmoreData.setVisibility(View.VISIBLE);
					int size = lvDel_signList.size();
					lvDel_signList.clear();
					for (int i = 0; i < size; i++) {
						lvDel_signList.add(false);
					}
					ViewGroup.LayoutParams layoutParamsLeft = tvLeftBar.getLayoutParams();
					layoutParamsLeft.height = Tools.dip2px(this, 20);
					layoutParamsLeft.width = Tools.dip2px(this, 40);
					tvLeftBar.setLayoutParams(layoutParamsLeft);
					ViewGroup.LayoutParams layoutParamsRight = tvRightBar.getLayoutParams();
					layoutParamsRight.height = Tools.dip2px(this, 20);
					layoutParamsRight.width = Tools.dip2px(this, 40);
					tvRightBar.setLayoutParams(layoutParamsRight);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.rela_delmoreData://删除多条数据
				boolean isDel = false;
				// Sends the multi-delete request only when at least one row is checked; otherwise
				// a toast asks the user to pick rows.
				for(int i = 0;i < check_del.size();i ++){
					if(check_del.get(i)){
						isDel = true;
						break;
					}
				}
				if(isDel)
					delMoreTemp();
				else
					MyToast.show(context, R.string.please_check);
				break;
		}
	}

	/**
	 * Sends a delete_temperature_muilt request whose params array holds one {"tempid": id} object
	 * per checked row, on a new thread rather than the worker. The reply is stored in RECODE and
	 * message 51 is posted.
	 */
	private void delMoreTemp() {
		MyDialog.showLoadingDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					JSONArray param = new JSONArray();
					for(int i = 0;i < check_del.size();i ++){
						if(!check_del.get(i)) continue;
						JSONObject jsonTemp = new JSONObject();
						jsonTemp.accumulate("tempid", tempList.get(i).getId());
						param.put(jsonTemp);
					}
					json.accumulate("action","delete_temperature_muilt");
					json.accumulate("params",param);
					RECODE = Tools.removeBOM(ServerHttp.http(json));
					handler.sendEmptyMessage(51);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends a delete_temperature request for one tempId on a new thread, stores the reply in
	 * RECODE and posts message 34 carrying the same tempId.
	 */
	private void delOneTemp(final String tempId) {
		MyDialog.showLoadingDialog(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					JSONObject param = new JSONObject();
					param.accumulate("tempid",tempId);
					json.accumulate("action","delete_temperature");
					json.accumulate("params",param);
					RECODE = Tools.removeBOM(ServerHttp.http(json));
					Message msg = new Message();
					msg.obj = tempId;
					msg.what = 34;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Reads tempList and the two flag lists by position, so all three must have equal sizes
	 * whenever the list redraws.
	 */
	private class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, as getItemId does; rows are looked up in tempList
			// directly and never through getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(context,R.layout.record_adapter,null);
				viewHolder.linear_recordDate = (LinearLayout) convertView.findViewById(R.id.linear_recorddate);
				viewHolder.tv_date_record = (TextView) convertView.findViewById(R.id.tv_date_record);
				viewHolder.tv_tempValue_record = (TextView) convertView.findViewById(R.id.tv_tempvalue_record);
				viewHolder.tv_tempTime_record = (TextView) convertView.findViewById(R.id.tv_temptime_record);
				viewHolder.bt_del_recordAdapter = (Button) convertView.findViewById(R.id.bt_del_recordadapter);
				viewHolder.cb_delete_recordAdapter = (CheckBox) convertView.findViewById(R.id.cb_delete_checkBox);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The date header shows year/month/day, and it is visible only on the first row or
			// when the day differs from the row above.
			final PointBean point = tempList.get(position);
			String time = point.getYear() + "/" + point.getMonth();
			viewHolder.tv_date_record.setText(time);
			//判断是否显示月份
			if(position == 0){
				viewHolder.linear_recordDate.setVisibility(View.VISIBLE);
			}else if(point.getMonth().equals(tempList.get(position - 1).getMonth()))
				viewHolder.linear_recordDate.setVisibility(View.GONE);
			else
				viewHolder.linear_recordDate.setVisibility(View.VISIBLE);

			// Keeps only the first four characters of the stored value, so "36.52" becomes 36.5.
			// In Fahrenheit mode it shows temp × 1.8 + 32, so 36.5 is shown as 97.7.
			float temp = Float.parseFloat((point.getY().substring(0, 4)));
			if(MyApplication.isCentigrade)
				viewHolder.tv_tempValue_record.setText(String.format(Locale.ENGLISH, "%.1f", temp) + "℃");
			else
				viewHolder.tv_tempValue_record.setText(String.format(Locale.ENGLISH, "%.1f", temp * 1.8 + 32) + "℉");
			// A record whose id is an empty string gets the local label after its time.
			if(!point.getId().equals(""))
				viewHolder.tv_tempTime_record.setText("(" + point.getTime() + ")");
			else
				viewHolder.tv_tempTime_record.setText("(" + point.getTime() + ")" + context.getResources().getString
					(R.string.local));
			if(lvDel_signList.get(position)) {
				viewHolder.bt_del_recordAdapter.setVisibility(View.VISIBLE);
			}else{
				viewHolder.bt_del_recordAdapter.setVisibility(View.GONE);
			}
			if(isShowCheck_del){//显示多条删除框
				viewHolder.cb_delete_recordAdapter.setVisibility(View.VISIBLE);
				viewHolder.cb_delete_recordAdapter.setChecked(check_del.get(position));
			}else{
				viewHolder.cb_delete_recordAdapter.setVisibility(View.GONE);
			}
			viewHolder.bt_del_recordAdapter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the position before sending, so the reply handler knows which row to
					// remove.
					deleting = position;
					delOneTemp(tempList.get(position).getId());
				}
			});
			viewHolder.cb_delete_recordAdapter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking any box while every row is checked puts the left button back to
					// its select-all label and state.
					if(!isChecked && !allSelect){
						allSelect = true;
						tvLeftBar.setText(R.string.allSelect);
						return;
					}
				}
			});
			viewHolder.cb_delete_recordAdapter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position captured when the view was bound may lie past the end of a list
					// that has since shrunk, so the click is ignored then.
					if (position >= tempList.size()) return;
					CheckBox cb = (CheckBox) v;
					// The tapped box's new state is copied into check_del, the list that deletes
					// and redraws read from.
					check_del.set(position, cb.isChecked());
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		LinearLayout linear_recordDate;
		TextView tv_date_record,tv_tempValue_record,tv_tempTime_record;
		Button bt_del_recordAdapter;
		CheckBox cb_delete_recordAdapter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shutting down and clearing the worker also makes the handler drop replies that arrive
		// after this.
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
			fixedThreadPool = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same result code 4 as the left button, so both ways out report alike.
		this.setResult(4);
		super.onBackPressed();
		MyDialog.dismissLoadingDialog();
		LogUtil.e("****加载框消失***");
		ScreenSwitch.finish(context);
	}
}
