/*
 * Runs a body-temperature screen with a member picker popup, a dial view (view_lei) and a
 * horizontally scrolling line chart (view_wai) of readings. Worker threads send server replies to
 * the handler under codes 17 (member list), 34 (delete), 51 (upload) and 68 (readings), and the
 * handler updates the lists and charts on the UI thread. A broadcast receiver takes readings and
 * connection events, appends each reading to templist and uploads it for the chosen member.
 * memberslist and memBitmap are parallel lists, and currentmemberSign indexes both. onCreateView
 * must call initViews before assignViews, and width and height stay zero until the chart
 * container's first pre-draw.
 */
package solrorix.fsrk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldario.temperature.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.fsrk.activity.Home_Activity;
import solrorix.fsrk.activity.Login_Activity;
import solrorix.fsrk.activity.MemberEdit_Activity;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.Config;
import solrorix.fsrk.confing.MemberJavaBean;
import solrorix.fsrk.confing.PointBean;
import solrorix.fsrk.confing.TempData_javaBean;
import solrorix.fsrk.curve.ChartView_lei;
import solrorix.fsrk.curve.ChartView_wai;
import solrorix.fsrk.util.BitMapTools;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.TimeUntil;
import solrorix.fsrk.util.Tools;
import solrorix.fsrk.util.UtilSharedPreference;
import solrorix.fsrk.view.CircularImage;
import solrorix.fsrk.view.ObserveScrollView;

public class Measurement_fragment extends Fragment implements
		View.OnClickListener {
	private View view;
	private Button tvLeftBar;
	private TextView tvTitleBar;
	private TextView tv_pleaseLogin_measurement;
	private CircularImage ivMemberPhotoMeasurement;
	private TextView tvMemberNameMeasurement;
	private TextView tvMemberBirthMeasurement;
	private ImageView ivBluetoothLog;
	private TextView tvTempValue, tvTempUnit;
	private Button btRefreshMeasurement;
	private RelativeLayout relaView;
	private RelativeLayout relaerLei;
	private ObserveScrollView horizontalScrollView;
	private LinearLayout relaerWai;
	private ChartView_lei view_lei;
	private ChartView_wai view_wai;
	/**
	 * Set once each pre-draw listener in assignViews has done its one-time setup, because
	 * onPreDraw fires before every frame.
	 */
	private boolean hasMeasured1 = false;
	private boolean hasMeasured2 = false;
	/**
	 * Day labels 1 to 31 for view_lei, rebuilt on its first pre-draw.
	 */
	private List<String> x_list;
	/**
	 * Seven axis labels and a trailing blank, in the current unit, built by setYLabel and passed
	 * to both charts.
	 */
	private List<String> y_list;
	/**
	 * Readings for the selected member in time order, each with a chart point computed from its
	 * list index; every ChartView_wai built here is fed this list.
	 */
	private List<PointBean> templist = new ArrayList<PointBean>();

	// 成员下拉菜单控件
	private PopupWindow mpopupWindow;
	private View popuview;
	private PullToRefreshListView lvMemberlist;
	private TextView tv_noMember_dropdown;
	private Button btAddmemberMeasurement, btDelmemberMeasurement;
	private MemberListAdapter adapter;
	/**
	 * Kept index-for-index with memBitmap: every add, remove or set on one is matched on the
	 * other, and the adapter counts memBitmap.
	 */
	private List<MemberJavaBean.Member> memberslist = new ArrayList<MemberJavaBean.Member>();
	private List<Bitmap> memBitmap = new ArrayList<>();
	/**
	 * When true the list shows delete icons and a tap opens the delete dialog instead of selecting
	 * the member.
	 */
	private boolean delSign = false;// 删除标记;
	/**
	 * Index to select after the next member load; it is restored from preferences and clamped when
	 * a delete shortens the list.
	 */
	private int checkSign = 0;// 成员下标
	/**
	 * Index of the member shown now; editMember writes to it, and onDestroy saves it so checkSign
	 * can restore it next time.
	 */
	private int currentmemberSign = 0;
	/**
	 * Latest server reply, read only inside handleMessage.
	 */
	private String RECODE;
	/**
	 * Index picked in the delete dialog, read when the code 34 reply arrives to remove the same
	 * entry from both lists.
	 */
	private int delmemebersign = 0;
	/**
	 * Temperature in Celsius at the chart's center marker; zero means none, and initTempData then
	 * shows only the unit.
	 */
	private float pointTempY;
	/**
	 * Size of relaerWai, written by its first pre-draw; the scroll maths and every
	 * ChartView_wai.SetInfo call use it.
	 */
	private int width, height;
	/**
	 * False while paused, so broadcast readings and errors are ignored off screen.
	 */
	private boolean isReceive = true;
	private RelativeLayout relaTempbg;
	/**
	 * Shared by the delete dialog and the warning dialog; each closes any one still showing before
	 * making its own.
	 */
	private Dialog dialog;

	/**
	 * Built on the thread that creates the fragment, so code run here may touch views; worker
	 * threads reach it with obtainMessage(...).sendToTarget().
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each server reply rides in its own message, so threads that end together keep theirs.
			RECODE = (String) msg.obj;
			switch (msg.what) {
			// Member list reply: "Exception" means no network, error code "0" means success, "-3"
			// sends the user to login.
			case 17:
				// 获取家庭成员的返回值
				lvMemberlist.onRefreshComplete();
				MyDialog.dismissLoadingDialog();
				if (RECODE.equals("Exception")) {
					MyToast.show(getActivity(), R.string.no_network);
				} else if (Tools.getErrorCode(RECODE).equals("0")) {
					// Setting isFirst makes the initTempData call inside selectMember fetch
					// readings for the newly selected member.
					isFirst = true;
					memberslist.clear();
					memBitmap.clear();
					Gson gson = new Gson();
					MemberJavaBean javaBean = gson.fromJson(RECODE,
							MemberJavaBean.class);
					// The parsed list replaces the field, so the bitmaps below are rebuilt in the
					// same order to keep index i matching member i.
					memberslist = javaBean.getParams();
					if (memberslist.size() > 0) {
						for (int i = 0; i < memberslist.size(); i++) {
							// An empty avatar stores a null bitmap, which keeps the two lists
							// aligned and leaves the image view blank.
							if (!memberslist.get(i).getAvatar().equals("")) {
								Bitmap bm = BitMapTools.convertBytesToBimap(
										getActivity(), BitMapTools
												.hexStringToBytes(memberslist
														.get(i).getAvatar()));
								memBitmap.add(bm);
							} else {
								memBitmap.add(null);
							}
						}

						tv_noMember_dropdown.setVisibility(View.INVISIBLE);
						adapter.notifyDataSetChanged();
						// Reselects checkSign; if it is past the end, selectMember falls back to
						// index 0.
						selectMember(checkSign, false);
					} else {
						LogUtil.d("木有成员啦 ！ ");

						if (MyApplication.isCentigrade) {
							tvTempValue.setText("℃");
						} else {
							tvTempValue.setText("℉");
						}

						tv_noMember_dropdown.setVisibility(View.VISIBLE);
						tvMemberNameMeasurement
								.setText(R.string.no_member);
						ivMemberPhotoMeasurement.setImageBitmap(null);
						tvMemberBirthMeasurement.setText("");
						MyApplication.member = null;
						adapter.notifyDataSetChanged();
						templist.clear();
						// An empty templist still gets a fresh chart so old member's points
						// disappear.
						view_wai = new ChartView_wai(getActivity());
						view_wai.SetInfo(templist, width, height, y_list);
						relaerWai.removeAllViews();
						relaerWai.addView(view_wai);
						view_lei.isShowBenchmarking = false;
						view_lei.invalidate();
					}

					// 开始测量开关，再次打开 蓝牙 定时获取数据
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 判断标记位是否扫描到设备、否则开始下一轮扫描
							if (!MyApplication.Chable) {
								// 判断Connect是否为空、否则返回到onReceive中处理
								if (MyApplication.bleService != null) {
									MyApplication.bleService.startTimer();
								}
							}
						}
					}).start();

				} else if (Tools.getErrorCode(RECODE).equals("-3")) {
					MyToast.show(getActivity(),
							R.string.pwd_Onchange);
					ScreenSwitch.switchActivity(getActivity(),
							Login_Activity.class, null);
				} else {
					MyToast.show(getActivity(), R.string.else_err);
				}
				break;
			case 34:
				MyDialog.dismissLoadingDialog();
				// 删除家庭成员返回消息的处理
				if (RECODE.equals("Exception")) {
					MyToast.show(getActivity(), R.string.no_network);
				} else if (Tools.getErrorCode(RECODE).equals("0")) {
					// Both parallel lists lose the same index so the adapter rows stay matched.
					memberslist.remove(delmemebersign);
					memBitmap.remove(delmemebersign);
					adapter.notifyDataSetChanged();

					// Deleting the shown member selects index 0 and forces a refetch; deleting an
					// earlier one shifts the current index down, e.g. delete 1 while showing 3
					// leaves 2 pointing at the same member.
					if (delmemebersign == currentmemberSign) {
						isFirst = true;
						checkSign = 0;
						selectMember(checkSign, false);
					} else {
						if (delmemebersign < currentmemberSign) {
							currentmemberSign--;
						}
						if (checkSign >= memberslist.size()) {
							checkSign = memberslist.size() - 1;
						}
					}

				} else {
					MyToast.show(getActivity(), R.string.else_err);
				}
				break;
			// <editor-fold desc="服务器是上传返回">
			case 51:
				LogUtil.e("***RECODE**" + RECODE);
				// Upload replies are only logged; the point was already drawn locally in
				// addTempValue.
				if (!RECODE.equals("Exception")) {
					if (Tools.getErrorCode(RECODE).equals("0")) {
						LogUtil.e("*****提交成功*****");
					}
				}
				break;
			// </editor-fold>
			case 68:
				MyDialog.dismissLoadingDialog();
				// 请求数据返回
				if (RECODE.equals("Exception")) {
					MyToast.show(getActivity(),
							R.string.no_network);
				} else if (Tools.getErrorCode(RECODE).equals("0")) {
					Gson gson = new Gson();
					TempData_javaBean bean = gson.fromJson(RECODE,
							TempData_javaBean.class);
					List<TempData_javaBean.ParamsEntity> tempdata = bean.getParams();
					templist.clear();
					// The server time is in seconds, so "000" makes milliseconds; the formatted
					// string is cut between its 年, 月, 日, 时 and 分 markers.
					for (TempData_javaBean.ParamsEntity paramsEntity : tempdata) {
						String timeStr = TimeUntil.long2StrTime(paramsEntity
								.getDatetime() + "000");
						String year = timeStr.substring(0,
								timeStr.indexOf("年"));
						String month = timeStr.substring(
								timeStr.indexOf("年") + 1,
								timeStr.indexOf("月"));
						String day = timeStr.substring(timeStr.indexOf("月") + 1,
								timeStr.indexOf("日"));
						String hour = timeStr.substring(
								timeStr.indexOf("日") + 1,
								timeStr.indexOf("时"));
						String minute = timeStr.substring(
								timeStr.indexOf("时") + 1,
								timeStr.indexOf("分"));
						PointBean pointBean = new PointBean();
						pointBean.setId(paramsEntity.getTempid());
						pointBean.setDay("" + day);
						pointBean.setMonth(month + "/" + day);
						pointBean.setTime(hour + ":" + minute);
						pointBean.setYear("" + year);
						pointBean.setY(paramsEntity.getTemperature());
						// The point's x comes from its position in templist, so points are placed
						// in reply order.
						pointBean.setPoint(view_wai.xy2Point(
								templist.size(), paramsEntity.getTemperature()));
						templist.add(pointBean);
					}
					// The chart is recreated rather than updated so SetInfo sees the full new list
					// and current size.
					view_wai = new ChartView_wai(getActivity());
					view_wai.SetInfo(templist, width, height, y_list);
					relaerWai.removeAllViews();
					relaerWai.addView(view_wai);

					// One reading: the dial marker goes straight to it, with no scroll.
					if (templist.size() == 1) {
						float pointTempY = Float.parseFloat(templist.get(0)
								.getY());
						Measurement_fragment.this.pointTempY = pointTempY;
						changeBenchmarking(pointTempY);
						view_lei.benchmarkingY = view_lei
								.getYLocation(pointTempY);
						view_lei.isShowBenchmarking = true;
					} else if (templist.size() > 0) {
						// The delay lets the new chart lay out before scrolling; with 10 points
						// and width 600 the target x is 10*600/6+600 = 1600.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								horizontalScrollView
										.smoothScrollTo(templist.size() * width
												/ 6 + width, 0);
							}
						}, 150);

						// Several readings: the dial shows the newest, the last entry.
						float pointTempY = Float.parseFloat(templist.get(
								templist.size() - 1).getY());
						Measurement_fragment.this.pointTempY = pointTempY;
						changeBenchmarking(pointTempY);
						view_lei.benchmarkingY = view_lei
								.getYLocation(pointTempY);
						view_lei.isShowBenchmarking = true;
					} else if (templist.size() == 0) {
						view_lei.benchmarkingPaint.setColor(Color
								.parseColor("#80ad3b"));
						view_lei.ciclePaint.setColor(Color
								.parseColor("#a0cd5b"));
						relaTempbg
								.setBackgroundResource(R.mipmap.turntable);

						if (MyApplication.isCentigrade) {
							tvTempValue.setText("℃");
						} else {
							tvTempValue.setText("℉");
						}
						view_lei.isShowBenchmarking = false;
					}
					view_lei.invalidate();
				} else {
					MyToast.show(getActivity(), R.string.else_err);
				}
				break;
			case 85:
				view_lei.invalidate();
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	private void selectMember(int selectmember, boolean isdismiss) {
		LogUtil.d("选择成员下标 = " + selectmember);

		if (memberslist.size() > selectmember) {
			MyApplication.member = memberslist.get(selectmember);
			ivMemberPhotoMeasurement.setImageBitmap(memBitmap
					.get(selectmember));
			tvMemberNameMeasurement
					.setText(memberslist.get(selectmember).getName());

			// Gender 0 and 1 set an icon, and other numbers keep the current one; a non-numeric
			// value throws NumberFormatException.
			switch (Integer.parseInt(memberslist.get(selectmember).getGender())) {
			case 0:
				tvMemberNameMeasurement
						.setCompoundDrawablesRelativeWithIntrinsicBounds(
								R.drawable.female_pressed, 0, 0, 0);
				break;
			case 1:
				tvMemberNameMeasurement
						.setCompoundDrawablesRelativeWithIntrinsicBounds(
								R.drawable.male_pressed, 0, 0, 0);
				break;
			}
			String birth = memberslist.get(selectmember).getBirthday();
			// Birthday is stored in seconds and "000" turns it into milliseconds for the time
			// helpers.
			LogUtil.d(TimeUntil.getStrTime2(birth + "000"));
			Map<String, Integer> map = TimeUntil.getOlde(TimeUntil
					.getStrTime2(birth + "000"));
			// Whole years of age, which choose the fever and low-temperature thresholds below.
			int year_old = map.get("year");

			String strbirth = getResources()
					.getString(R.string.me_thisyear)
					+ String.valueOf(map.get("year"))
					+ getResources().getString(R.string.yearold)
					+ String.valueOf(map.get("month"))
					+ getResources().getString(R.string.month)
					+ String.valueOf(map.get("day"))
					+ getResources().getString(R.string.day);

			tvMemberBirthMeasurement.setText(strbirth);

			// 按年龄段设置发烧和低温的阈值
			if (year_old < 3) {
				MyApplication.lowFever = (float) 38.1;
				MyApplication.hypothermia = (float) 36.4;
			} else if (year_old < 11) {
				MyApplication.lowFever = (float) 37.9;
				MyApplication.hypothermia = (float) 36.1;
			} else if (year_old < 66) {
				MyApplication.lowFever = (float) 37.7;
				MyApplication.hypothermia = (float) 35.9;
			} else {
				MyApplication.lowFever = (float) 37.6;
				MyApplication.hypothermia = (float) 35.8;
			}
			// 换人重新渲染外部面板曲线
			if (isdismiss) {
				if (mpopupWindow != null) {
					mpopupWindow.dismiss();
				}
			}
			currentmemberSign = selectmember;

			// currentmemberSign is set before this call so the refetch and any later delete or
			// edit use the new index.
			initTempData();
		} else {
			if (memberslist.size() > 0) {
				// Falls back to the first member and recurses once, which then takes the in-range
				// branch.
				checkSign = 0;
				currentmemberSign = checkSign;
				selectMember(checkSign, false);
			} else {
				LogUtil.d("木有成员啦 ！ ");
				tv_noMember_dropdown.setVisibility(View.VISIBLE);
				tvMemberNameMeasurement
						.setText(R.string.no_member);
				ivMemberPhotoMeasurement.setImageBitmap(null);
				tvMemberBirthMeasurement.setText("");
				MyApplication.member = null;

				templist.clear();

				view_wai = new ChartView_wai(getActivity());
				view_wai.SetInfo(templist, width, height, y_list);
				relaerWai.removeAllViews();
				relaerWai.addView(view_wai);
				view_wai.invalidate();
				Logger.e("-----------invalidate------------------");

				view_lei.isShowBenchmarking = false;
				view_lei.invalidate();

				if (MyApplication.isCentigrade) {
					tvTempValue.setText("℃");
				} else {
					tvTempValue.setText("℉");
				}
			}
		}
	}

	// 界面的初始化
	private void assignViews() {
		// 左边的表盘控件
		if (view_lei == null) {
			view_lei = new ChartView_lei(getActivity());
		} else {
			view_lei = null;
			view_lei = new ChartView_lei(getActivity());
		}
		// 主面板的折线
		if (view_wai == null) {
			view_wai = new ChartView_wai(getActivity());
		} else {
			view_wai = null;
			view_wai = new ChartView_wai(getActivity());
		}

		// 初始化Y轴坐标
		setYLabel();
		// 获取内部面板的高度和宽度
		ViewTreeObserver vto = relaerLei.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The first pre-draw is the earliest point where relaerLei's measured size is
				// known; returning true lets the frame draw.
				if (!hasMeasured1) {// 此处判断主要是为onPreDraw()方法多次回调添加标识
					// 获取宽高
					int height = relaerLei.getMeasuredHeight();
					int width = relaerLei.getMeasuredWidth();
					LogUtil.i("----------绘制内部面板 height=" + height + ",width="
							+ width);
					if (x_list == null) {
						x_list = new ArrayList<String>();
					} else {
						x_list.clear();
						x_list = null;
						x_list = new ArrayList<String>();
					}
					for (int i = 1; i <= 31; i++) {
						x_list.add(i + "");
					}
					view_lei.SetInfo(x_list, y_list, width, height);
					relaerLei.removeAllViews();
					relaerLei.addView(view_lei);
					hasMeasured1 = true;
				}
				return true;
			}
		});

		ViewTreeObserver vto2 = relaerWai.getViewTreeObserver();
		vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured2) {// 此处判断主要是为onPreDraw()方法多次回调添加标识
					// 获取宽高
					height = relaerWai.getMeasuredHeight();
					width = relaerWai.getMeasuredWidth();

					LogUtil.i("------------绘制外部面板 height=" + height + ",width="
							+ width);

					view_wai.SetInfo(templist, width, height, y_list);
					relaerWai.addView(view_wai);
					hasMeasured2 = true;
				}
				return true;
			}
		});

		horizontalScrollView
				.setOnScrollChangeListener(new ObserveScrollView.onScrollChangeListener() {
					@Override
					public void onScrollChange(int x) {
						// Largest scroll offset that still has a point under the center:
						// (n−1)·xScale, e.g. 5 points at xScale 100 give 400.
						int maxBiaogan = (int) ((view_wai.list1.size() - 1) * view_wai.xScale);
						LogUtil.i("============偏移量=" + x + "    最大偏移量 = "
								+ maxBiaogan);
						if (x < 0 | x > maxBiaogan) {

						} else {
							// Maps the view's center to a point index: index = (x +
							// xScale/2)/xScale, rounded down. With x 230 and xScale 100, that is
							// (230+50)/100 = 2.
							int centerbiaogan = x + width / 2;
							int index = (int) ((centerbiaogan - (width / 2 - view_wai.xScale / 2.0f)) / view_wai.xScale);

							// 中间标杆的Y值
							float pointTempY = Float.parseFloat(view_wai.list1.get(index).getY());
							Measurement_fragment.this.pointTempY = pointTempY;
							changeBenchmarking(pointTempY);

							Point thisPoint = view_wai.list1.get(index).getPoint();
							// Positive tempx means the point is right of center, so the segment
							// runs from the previous point to it; negative means it runs to the
							// next point.
							int tempx = thisPoint.x - centerbiaogan;
							if (tempx == 0) {
								view_lei.benchmarkingY = thisPoint.y;
								// Redraw goes through message 85 so invalidate runs from the
								// handler.
								handler.sendEmptyMessage(85);
							} else {
								Point leftpoint = new Point();
								Point rightpoint = new Point();
								if (tempx > 0) {
									leftpoint = view_wai.list1.get(index - 1).getPoint();
									rightpoint = thisPoint;
								} else if (tempx < 0) {
									leftpoint = thisPoint;
									rightpoint = view_wai.list1.get(index + 1).getPoint();
								}
								// Linear interpolation on the segment's y: left (400,300), right
								// (500,200) and center 450 give c = 50·100/100 = 50, so the marker
								// sits at 250, halfway.
								int tempy = leftpoint.y - rightpoint.y;
								if (tempy > 0) {
									float c = (float) ((rightpoint.x - centerbiaogan) * Math.abs(leftpoint.y - rightpoint.y))
											/ Math.abs(leftpoint.x
													- rightpoint.x);
									view_lei.benchmarkingY = rightpoint.y + c;
								} else if (tempy < 0) {
									float c = (float) ((centerbiaogan - leftpoint.x) * Math.abs(leftpoint.y - rightpoint.y))
											/ Math.abs(leftpoint.x
													- rightpoint.x);
									view_lei.benchmarkingY = leftpoint.y + c;
								} else if (tempy == 0) {
									view_lei.benchmarkingY = thisPoint.y;
								}
								handler.sendEmptyMessage(85);
							}
						}
					}

					@Override
					public void onScrollStop(int x) {
						// On stop, snaps so the nearest point lands exactly on center: scroll to
						// point.x − width/2.
						if (templist.size() != 0) {
							int centerbiaogan = x + width / 2;
							int index = (int) ((centerbiaogan - (width / 2 - view_wai.xScale / 2.0f)) / view_wai.xScale);

							Point thisPoint = view_wai.list1.get(index).getPoint();
							LogUtil.d("==========UP  滚动结束啦 + 索引" + index + "     X="+ thisPoint.x + "    Y" + thisPoint.y);

							int tempx = thisPoint.x - centerbiaogan;
							if (tempx == 0) {
							} else {
								horizontalScrollView.smoothScrollTo(thisPoint.x
										- width / 2, thisPoint.y);
							}
						}
					}
				});

		// 菜单的pop
		popuview = View.inflate(getActivity(), R.layout.memberlist, null);
		// The popup holds the member list with add and delete buttons and is shown from the title
		// bar's left button.
		mpopupWindow = new PopupWindow();
		// 获取焦点
		mpopupWindow.setFocusable(true);
		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mpopupWindow.setOutsideTouchable(true);
		// 宽高
		mpopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mpopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置动画
		mpopupWindow.setAnimationStyle(R.style.main_menu_animstyle);

		lvMemberlist = (PullToRefreshListView) popuview
				.findViewById(R.id.lv_memberlist);
		tv_noMember_dropdown = (TextView) popuview
				.findViewById(R.id.tv_noMember_dropdown);
		adapter = new MemberListAdapter();
		lvMemberlist.setAdapter(adapter);

		btAddmemberMeasurement = (Button) popuview
				.findViewById(R.id.bt_addmember_measurement);
		btDelmemberMeasurement = (Button) popuview
				.findViewById(R.id.bt_delmember_measurement);
		btAddmemberMeasurement.setOnClickListener(this);
		btDelmemberMeasurement.setOnClickListener(this);
		mpopupWindow.setContentView(popuview);

		// Members load only when logged in; otherwise the login hint shows and the lists stay
		// empty.
		if (MyApplication.LogIn) {
			initMember(false, getContext());
		} else {
			tv_pleaseLogin_measurement.setVisibility(View.VISIBLE);
		}

		lvMemberlist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Positions count the pull-to-refresh header rows, so they are removed to
						// index memberslist.
						position -= lvMemberlist.getRefreshableView().getHeaderViewsCount();
						if (!delSign) {
							if (position != currentmemberSign) {
								// 选择一个新的成员就把消息列表更新
								Home_Activity.needUpdate = true;
								selectMember(position, true);
							} else {
								if (mpopupWindow != null) {
									mpopupWindow.dismiss();
								}
							}
						} else {
							// 显示删除警告框
							showDelDialog(position);
						}
					}
				});

		lvMemberlist
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtil.d("-----------------onRefresh");
						// Reloading keeps the current member selected instead of jumping to the
						// saved index.
						checkSign = currentmemberSign;
						initMember(false, getContext());
					}
				});

		if (MyApplication.isCentigrade) {
			tvTempUnit.setText("℃");
		} else {
			tvTempUnit.setText("℉");
		}

	}

	/**
	 * Picks dial colors and background for the band the value falls in (≥ highFever, ≥ lowFever, ≥
	 * hypothermia, else below) and then writes the reading text. Values are Celsius; Fahrenheit
	 * text uses C·1.8+32, so 37.0 shows 98.6.
	 */
	private void changeBenchmarking(double pointTempY) {
		if (pointTempY >= MyApplication.highFever) {
			view_lei.benchmarkingPaint.setColor(Color.parseColor("#df6a9b"));
			view_lei.ciclePaint.setColor(Color.parseColor("#ff8abb"));
			relaTempbg.setBackgroundResource(R.mipmap.turntable_red);
		} else if (pointTempY < MyApplication.highFever
				&& pointTempY >= MyApplication.lowFever) {
			view_lei.benchmarkingPaint.setColor(Color.parseColor("#d5b933"));
			view_lei.ciclePaint.setColor(Color.parseColor("#f5d953"));
			relaTempbg.setBackgroundResource(R.mipmap.turntable_or);
		} else if (pointTempY < MyApplication.lowFever
				&& pointTempY >= MyApplication.hypothermia) {
			view_lei.benchmarkingPaint.setColor(Color.parseColor("#80ad3b"));
			view_lei.ciclePaint.setColor(Color.parseColor("#a0cd5b"));
			relaTempbg.setBackgroundResource(R.mipmap.turntable);
		} else if (pointTempY < MyApplication.hypothermia) {
			view_lei.benchmarkingPaint.setColor(Color.parseColor("#3dabcd"));
			view_lei.ciclePaint.setColor(Color.parseColor("#5dcbed"));
			relaTempbg.setBackgroundResource(R.mipmap.turntable_bl);
		}

		// runOnUiThread runs at once on the UI thread and is posted otherwise, so any caller may
		// use this method.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.i("-------pointTempY-----" + pointTempY);
				// Logged out, the value is hidden and only the unit shows.
				if (MyApplication.LogIn) {
					if (MyApplication.isCentigrade) {
						if (MyApplication.isDimi) {
							tvTempValue.setText(Tools.getOneDotValue(pointTempY)
									+ "℃");
						} else {
							tvTempValue
									.setText(String.format(Locale.ENGLISH, "%.1f", pointTempY)
											+ "℃");
						}

					} else {
						if (MyApplication.isDimi) {
							tvTempValue.setText(Tools.getDimiValue(pointTempY)
									+ "℉");
						} else {
							tvTempValue
									.setText(String.format(Locale.ENGLISH, "%.1f",
											(pointTempY * 1.8 + 32))
											+ "℉");
						}
					}
				} else {
					if (MyApplication.isCentigrade) {
						tvTempValue.setText("℃");
					} else {
						tvTempValue.setText("℉");
					}
				}
			}
		});

	}

	// 删除成员警告框
	private void showDelDialog(final int del) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		delmemebersign = del;
		dialog = new Dialog(getActivity(),
				R.style.no_title);
		dialog.getWindow().setWindowAnimations(
				R.style.dialog_menu_animstyle);
		dialog.setCanceledOnTouchOutside(true);
		View view = View.inflate(getActivity(),
				R.layout.poptips, null);
		dialog.setContentView(view);
		dialog.show();

		// 取消删除
		view.findViewById(R.id.tv_no_poptip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// 确认删除
		view.findViewById(R.id.tv_yes_poptip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						MyDialog.showLoadingDialog(getContext());
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject();
									JSONObject param = new JSONObject();
									// Reads memberslist off the UI thread at the moment the thread
									// runs.
									param.accumulate("memberid", memberslist
											.get(del).getMemberid());
									json.accumulate("action", "delete_member");
									json.accumulate("params", param);
									handler.obtainMessage(34, Tools.removeBOM(ServerHttp
											.http(json))).sendToTarget();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
	}

	// 警告框
	private void showErrDialog(String title, String content) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(getActivity(),
				R.style.no_title);
		dialog.getWindow().setWindowAnimations(
				R.style.dialog_menu_animstyle);
		dialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(getActivity(),
				R.layout.warmtips, null);
		// 警告框的标题和内容
		TextView tv_title = (TextView) view
				.findViewById(R.id.tv_title_warmtips);
		TextView tv_content = (TextView) view
				.findViewById(R.id.tv_content_warmtips);
		tv_title.setText(title);
		tv_content.setText(content);

		dialog.setContentView(view);
		dialog.show();

		// 关闭警告框
		view.findViewById(R.id.tv_know_warmtips).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	// 添加测量回来的新数据
	private void addTempValue(final double tempValue, String dataTime) {
		LogUtil.e("提交服务器 更新曲线");
		String timeStr = TimeUntil.long2StrTime(dataTime);
		String year = timeStr.substring(0, timeStr.indexOf("年"));
		String month = timeStr.substring(timeStr.indexOf("年") + 1,
				timeStr.indexOf("月"));
		String day = timeStr.substring(timeStr.indexOf("月") + 1,
				timeStr.indexOf("日"));
		String hour = timeStr.substring(timeStr.indexOf("日") + 1,
				timeStr.indexOf("时"));
		String minute = timeStr.substring(timeStr.indexOf("时") + 1,
				timeStr.indexOf("分"));

		PointBean pointBean = new PointBean();
		pointBean.setDay("" + day);
		pointBean.setMonth(month + "/" + day);
		pointBean.setTime(hour + ":" + minute);
		pointBean.setYear("" + year);
		pointBean.setY(tempValue + "");
		// The new point's x uses the index it is about to take, the current size.
		pointBean.setPoint(view_wai.xy2Point(templist.size(), tempValue + ""));
		templist.add(pointBean);

		LogUtil.e("templist >>> size = "
				+ templist.size());
		view_wai = new ChartView_wai(getActivity());
		view_wai.SetInfo(templist, width, height, y_list);
		relaerWai.removeAllViews();
		relaerWai.addView(view_wai);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				horizontalScrollView.smoothScrollTo(
						templist.size() * width / 6 + width, 0);

				// With one point the chart has no scroll-driven marker yet, so the dial marker is
				// set here.
				if (templist.size() == 1) {

					changeBenchmarking(tempValue);
					view_lei.benchmarkingY = view_lei.getYLocation(Tools
							.getOneDotValue(tempValue));
					view_lei.isShowBenchmarking = true;
					view_lei.invalidate();
				}
			}
		}, 100);

		// 毫秒时间去掉后三位，得到秒
		final String submitTime = dataTime.substring(0, dataTime.length() - 3);
		// 上传测量数据到云端
		if (MyApplication.member != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						JSONObject params = new JSONObject();
						params.accumulate("datetime", submitTime);
						params.accumulate("accountid",
								MyApplication.AccountId);
						params.accumulate("memberid",
								MyApplication.member.getMemberid());
						// Sent with one decimal either way, by String.format rounding or by
						// Tools.getOneDotValue.
						if (!MyApplication.isDimi) {
							params.accumulate("temperature",String.format(Locale.ENGLISH, "%.1f", tempValue));
						} else {
							params.accumulate("temperature", Tools.getOneDotValue(tempValue));
						}
						params.accumulate("device",
								MyApplication.RegisterId);
						json.accumulate("action", "add_temperature");
						json.accumulate("params", params);
						LogUtil.e("***上传的json数据**" + json);
						String reply = Tools.removeBOM(ServerHttp.http(json));
						LogUtil.e("***提交服务器的数据信息***" + reply);
						handler.obtainMessage(51, reply).sendToTarget();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// checkSign comes from the value onDestroy saved, so the same member is reselected after a
		// restart.
		view = inflater.inflate(R.layout.measurement, container, false);

		checkSign = UtilSharedPreference.getIntValue(getActivity(),
				"checksign", 0);
		LogUtil.e("onCreate    checkSign=" + checkSign);
		initViews(view);// 初始化控件
		assignViews();
		// 注册广播接收器
		getActivity().registerReceiver(receiver, Config.getfilter());
		return view;
	}

	// pop中的成员列表adapter
	private class MemberListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts bitmaps; getView then indexes memberslist with the same position, so the two
			// lists must stay the same size.
			return memBitmap.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.memberlist_adapter, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_memberPhoto_adapter = (CircularImage) convertView
						.findViewById(R.id.iv_memberPhoto_adapter);
				viewHolder.iv_delete_adapter = (ImageView) convertView
						.findViewById(R.id.iv_delete_adapter);
				viewHolder.tv_memberName_adapter = (TextView) convertView
						.findViewById(R.id.tv_memberName_adapter);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so each field is set every time, including the delete icon
			// visibility.
			viewHolder.iv_memberPhoto_adapter
					.setImageBitmap(memBitmap.get(position));
			viewHolder.tv_memberName_adapter.setText(memberslist.get(position)
					.getName());
			if (delSign) {
				viewHolder.iv_delete_adapter.setVisibility(View.VISIBLE);
			} else {
				viewHolder.iv_delete_adapter.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	// view Holder
	private class ViewHolder {
		CircularImage iv_memberPhoto_adapter;
		ImageView iv_delete_adapter;
		TextView tv_memberName_adapter;
	}

	// 设置Y轴坐标
	private void setYLabel() {
		if (y_list == null) {
			y_list = new ArrayList<String>();
		} else {
			y_list.clear();
			y_list = null;
			y_list = new ArrayList<String>();
		}
		if (MyApplication.isCentigrade) {
			y_list.clear();
			y_list.add("41");
			y_list.add("40");
			y_list.add("39");
			y_list.add("38");
			y_list.add("37");
			y_list.add("36");
			y_list.add("35");
			// The blank last label leaves the bottom row of the axis empty.
			y_list.add("");
		} else {
			y_list.clear();
			y_list.add(String.format(Locale.ENGLISH, "%.1f", 105.8));
			y_list.add(String.format(Locale.ENGLISH, "%.1f", 104.0));
			y_list.add(String.format(Locale.ENGLISH, "%.1f", 102.2));
			y_list.add(String.format(Locale.ENGLISH, "%.1f", 100.4));
			y_list.add(String.format(Locale.ENGLISH, "%.1f", 98.6));
			y_list.add(String.format(Locale.ENGLISH, "%.1f", 96.8));
			y_list.add(String.format(Locale.ENGLISH, "%.1f", 95.0));
			y_list.add("");// 修改最底部空白
		}
	}

	private void initViews(View view) {
		tvLeftBar = (Button) view.findViewById(R.id.tv_left_bar);
		tvTitleBar = (TextView) view.findViewById(R.id.tv_title_bar);
		tvLeftBar.setOnClickListener(this);
		tvTitleBar.setText(R.string.measurement);
		ViewGroup.LayoutParams layoutParams = tvLeftBar.getLayoutParams();
		// Fixes the left button at 20×18 dp.
		layoutParams.width = Tools.dip2px(getContext(), 20);
		layoutParams.height = Tools.dip2px(getContext(), 18);
		tvLeftBar.setLayoutParams(layoutParams);

		// 请登录
		tv_pleaseLogin_measurement = (TextView) view
				.findViewById(R.id.tv_pleaseLogin_measurement);

		// 成员头像
		ivMemberPhotoMeasurement = (CircularImage) view
				.findViewById(R.id.iv_memberPhoto_measurement);
		// 成员姓名
		tvMemberNameMeasurement = (TextView) view
				.findViewById(R.id.tv_memberName_measurement);
		// 成员生日
		tvMemberBirthMeasurement = (TextView) view
				.findViewById(R.id.tv_memberBirth_measurement);

		// 蓝牙状态图标
		ivBluetoothLog = (ImageView) view.findViewById(R.id.iv_bluetoothLog);

		// 温度表盘背景
		relaTempbg = (RelativeLayout) view.findViewById(R.id.rela_tempbg);

		// 当前温度
		tvTempValue = (TextView) view.findViewById(R.id.tv_tempValue);
		tvTempUnit = (TextView) view.findViewById(R.id.tvTemperUnit);
		btRefreshMeasurement = (Button) view
				.findViewById(R.id.bt_refresh_measurement);

		// 左边面板
		relaerLei = (RelativeLayout) view.findViewById(R.id.relaer_lei);
		// 重绘右面板控件
		relaView = (RelativeLayout) view.findViewById(R.id.rela_view);
		// 右边面板
		relaerWai = (LinearLayout) view.findViewById(R.id.relaer_wai);
		// 需要滚动的面板
		horizontalScrollView = (ObserveScrollView) view
				.findViewById(R.id.horizontalScrollView);

		// 监听
		btRefreshMeasurement.setOnClickListener(this);
		ivMemberPhotoMeasurement.setOnClickListener(this);
		ivBluetoothLog.setOnClickListener(this);

	}

	/**
	 * True forces the next initTempData to fetch; set by a member load, a delete of the current
	 * member and the refresh button.
	 */
	private boolean isFirst = true;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_memberPhoto_measurement:
			// 如果登陆了就进入编辑成员
			if (!MyApplication.LogIn) {
				ScreenSwitch.switchActivity(getActivity(),
						Login_Activity.class, null);
			} else {
				// The edit screen opens in edit mode when members exist and in add mode when none
				// do.
				if (memberslist.size() > 0) {
					// 进入会员编辑
					MyApplication.isADD = false;
					ScreenSwitch.switchActivity(getActivity(),
							MemberEdit_Activity.class, null);
				} else {
					// 没有成员进入新增成员界面
					MyApplication.isADD = true;
					ScreenSwitch.switchActivity(getActivity(),
							MemberEdit_Activity.class, null);
				}
			}

			break;

		case R.id.bt_refresh_measurement:
			isFirst = true;
			initTempData();
			break;

		// 添加成员

		case R.id.bt_addmember_measurement:
			MyApplication.isADD = true;
			ScreenSwitch.switchActivity(getActivity(),MemberEdit_Activity.class, null);
			break;
		// 是否删除家庭成员
		case R.id.bt_delmember_measurement:
			// Toggles delete mode and redraws rows so their delete icons show or hide.
			if (delSign) {
				delSign = false;
			} else {
				delSign = true;
			}
			adapter.notifyDataSetChanged();
			break;

		// 成员列表弹窗
		case R.id.tv_left_bar:
			if (MyApplication.LogIn) {
				// The popup always opens out of delete mode.
				delSign = false;
				adapter.notifyDataSetChanged();
				mpopupWindow.showAtLocation(view, Gravity.LEFT, 0, 0);
			} else {
				MyToast.show(getActivity(), R.string.please_login);
			}

			break;

		default:
			break;
		}
	}

	private void exit() {
	}

	// 获取成员
	public void initMember(boolean selectFirst, Context context) {
		if (selectFirst) {
			checkSign = 0;
		}
		tv_pleaseLogin_measurement.setVisibility(View.GONE);
		tvMemberNameMeasurement.setText("");
		tvMemberBirthMeasurement.setText("");
		LogUtil.e(" initMember ：  ID=" + MyApplication.AccountId);
		MyDialog.showLoadingDialog(context);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					JSONObject param = new JSONObject();
					param.accumulate("accountid", MyApplication.AccountId);
					param.accumulate("password", MyApplication.AccountPwd);
					json.accumulate("action", "get_member");
					json.accumulate("params", param);
					handler.obtainMessage(17, Tools.removeBOM(ServerHttp.http(json))).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Refreshes unit text and value, fetches readings only when flagged, then rebuilds both charts
	 * from the current templist. Until message 68 arrives the chart shows the old points.
	 */
	public void initTempData() {

		if (tvTempUnit != null) {
			Logger.e("--------不是空值-------------");
			if (MyApplication.isCentigrade) {
				tvTempUnit.setText("℃");
			} else {
				tvTempUnit.setText("℉");
			}
		}

		// pointTempY is Celsius, so 37.0 shows 98.6℉ here.
		if (pointTempY != 0) {
			if (MyApplication.isCentigrade) {
				tvTempValue.setText(String.format(Locale.ENGLISH, "%.1f", pointTempY)
						+ "℃");
			} else {
				tvTempValue.setText(String.format(Locale.ENGLISH, "%.1f", (pointTempY * 1.8 + 32))
						+ "℉");
			}
		} else {
			if (tvTempValue != null) {
				if (MyApplication.isCentigrade) {
					tvTempValue.setText("℃");
				} else {
					tvTempValue.setText("℉");
				}
			}
		}

		// 标记 需要更新时
		if (Home_Activity.needUpdate || isFirst) {
			isFirst = false;
			getData();
			Home_Activity.needUpdate = false;
		}
		// 初始化Y轴坐标
		setYLabel();
		view_lei.reDraw(y_list);
		if (view_wai != null) {
			view_wai = null;
		}

		view_wai = new ChartView_wai(getActivity());
		view_wai.SetInfo(templist, width, height, y_list);
		relaerWai.removeAllViews();
		relaerWai.addView(view_wai);

	}

	// 获取最近30天的温度数据
	private void getData() {
		// The range is the last 30 days in seconds: 30·86400 = 2,592,000, so a stop of 3,000,000
		// gives a start of 408,000.
		long longstopTime = System.currentTimeMillis() / 1000;
		long temptime = 60 * 60 * 24 * 30L;
		final long longstartTime = longstopTime - temptime;
		LogUtil.e("开始时间 ： " + TimeUntil.long2StrTime(longstartTime + "000")
				+ "  结束时间 ： " + TimeUntil.long2StrTime(longstopTime + "000"));
		// No member means no request and no loading dialog.
		if (MyApplication.member != null) {
			MyDialog.showLoadingDialog(getContext());
			final long finalLongstopTime = longstopTime;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						JSONObject param = new JSONObject();
						param.accumulate("startdatetime", longstartTime);
						param.accumulate("stopdatetime", finalLongstopTime);
						param.accumulate("accountid",
								MyApplication.AccountId);
						param.accumulate("memberid",
								MyApplication.member.getMemberid());
						json.accumulate("action", "get_temperature");
						json.accumulate("params", param);
						handler.obtainMessage(68, Tools.removeBOM(ServerHttp.http(json))).sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	// 添加成员
	public void addMember(MemberJavaBean.Member member) {
		tv_noMember_dropdown.setVisibility(View.INVISIBLE);
		memberslist.add(member);
		if (!member.getAvatar().equals("")) {
			Bitmap bm = BitMapTools.convertBytesToBimap(getActivity(),
					BitMapTools.hexStringToBytes(member.getAvatar()));
			memBitmap.add(bm);
		} else {
			memBitmap.add(null);
		}

		adapter.notifyDataSetChanged();
		checkSign = memberslist.size() - 1;
		selectMember(checkSign, true);
	}

	// 编辑成员
	public void editMember(MemberJavaBean.Member member) {
		memberslist.set(currentmemberSign, member);
		if (!member.getAvatar().equals("")) {
			Bitmap bm = BitMapTools.convertBytesToBimap(getActivity(),
					BitMapTools.hexStringToBytes(member.getAvatar()));
			memBitmap.set(currentmemberSign, bm);
		} else {
			memBitmap.set(currentmemberSign, null);
		}

		adapter.notifyDataSetChanged();
		Home_Activity.needUpdate = true;
		selectMember(currentmemberSign, true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Asks the BLE service to turn Bluetooth on each time the page resumes.
		if (MyApplication.bleService != null) {
			MyApplication.bleService.openBluetooth();
		}

		isReceive = true;
		LogUtil.e("  onPause " + isReceive);
	}

	@Override
	public void onPause() {
		super.onPause();
		isReceive = false;
		LogUtil.e("  onPause " + isReceive);
	}

	@Override
	public void onDestroy() {
		// Saves the shown member's index so onCreateView can restore it.
		super.onDestroy();
		UtilSharedPreference.saveInt(getActivity(), "checksign",
				currentmemberSign);
		LogUtil.e("  onDestroy   currentmemberSign=" + currentmemberSign);
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.e("onReceive action =" + action);

			// BLE_Service连接成功，此时通讯的管道已经建立
			if (action.equals("ble.notifyChange")) {
				ivBluetoothLog.setVisibility(View.INVISIBLE);
			}

			// BLE断开连接，订阅失败
			else if (action.equals("ble.disconnect")) {
				ivBluetoothLog.setVisibility(View.VISIBLE);
			}

			// 广播收到的温度数据
			else if (action.equals("ble.datavalue")) {
				// 判断是否处于测量页面
				if (isReceive) {
					LogUtil.e("-----tempValue----" + intent.getDoubleExtra("tempValue", 0) * 10);

					double tempValue = intent.getDoubleExtra("tempValue", 0);
					LogUtil.e("广播接收温度 ： " + tempValue);
					// A reading at or above lowFever or below hypothermia opens a warning; with
					// thresholds 37.7 and 35.9, 37.8 warns and 36.5 closes any open dialog.
					if (tempValue >= MyApplication.lowFever
							|| tempValue < MyApplication.hypothermia) {
						LogUtil.e("+++++测量温度异常=");

						showErrDialog(
								getActivity().getResources().getString(R.string.temp_err),
								getActivity().getResources().getString(R.string.care_body));
					} else {
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}

					// 新增数据 加入点集合，时间为毫秒值
					String dataTime = System.currentTimeMillis() + "";

					addTempValue(tempValue, dataTime);

					if (MyApplication.isCentigrade) {
						tvTempValue.setText(Tools.getOneDotValue(tempValue) + "℃");
					} else {
						// Fahrenheit text: 37.0 gives 32+66.6 = 98.6.
						double value = 32 + 1.8 * tempValue;
						if (!MyApplication.isDimi) {
							LogUtil.e("-----小的----");
							tvTempValue.setText(String.format(Locale.ENGLISH, "%.1f", value) + "℉");
						} else {
							LogUtil.e("----迪米----");
							tvTempValue.setText(Tools.getDimiValue(tempValue)
									+ "℉");
						}


						// Only for logging the rounding choices; the shown text comes from above.
						double value2 = 1.8 * Tools.getOneDotValue(tempValue) + 32;
						LogUtil.e("---原始值**" + value + "---处理保留一位小数**" + Tools.getOneDotValue(value) +
								"---四舍五入保留一位小数**"  + String.format(Locale.ENGLISH, "%.1f", value) +"----value3**" + Tools.getOneDotValue(value2));
					}
				}
			}

			// 测量数据异常
			else if (action.equals("ble.MeasureErr")) {
				if (isReceive) {
					String err =intent.getStringExtra("ErrMSG");
					LogUtil.e("测量异常="+err);
					showErrDialog(getActivity().getResources().getString(R.string.test_invalid),err);
				}
			}

			else if (action.equals("ble.exit")) {
				// A logout broadcast clears the member and chart.
				exitLoginUI();
			}
		}
	};

	private void exitLoginUI() {
		// Zero makes initTempData show only the unit until a new reading arrives.
		pointTempY = 0;

		if (MyApplication.isCentigrade) {
			tvTempValue.setText("℃");
		} else {
			tvTempValue.setText("℉");
		}

		tv_noMember_dropdown.setVisibility(View.VISIBLE);
		tvMemberNameMeasurement.setText(R.string.please_login);
		ivMemberPhotoMeasurement.setImageBitmap(null);
		tvMemberBirthMeasurement.setText("");
		MyApplication.member = null;
		adapter.notifyDataSetChanged();
		templist.clear();
		// A fresh chart over the cleared list removes the old member's points.
		view_wai = new ChartView_wai(getActivity());
		view_wai.SetInfo(templist, width, height, y_list);
		relaerWai.removeAllViews();
		relaerWai.addView(view_wai);
		view_lei.isShowBenchmarking = false;
		view_lei.invalidate();
	}
}
