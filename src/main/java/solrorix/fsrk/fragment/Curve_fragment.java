/*
 * Shows one member's yearly temperature summary: monthly average temperatures on a horizontally
 * scrolling outer chart, drawn over an inner grid chart with a horizontal marker, plus two ring
 * progress bars for measurement count and maximum temperature. initMemMsg is the entry point: on
 * its first call it builds the inner chart from measured layout sizes, then fills the member
 * header and calls inquireYearData. inquireYearData sends the request on a worker thread, stores
 * the reply in RECODE and posts message 17, so analyticData parses it on the handler's thread. The
 * scroll listener turns the scroll offset into a month index, colours the marker by that month's
 * temperature and interpolates its height between neighbouring points. The year controls step
 * through yearList, which runs from 2015 to the current year.
 */
package solrorix.fsrk.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldario.temperature.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.fsrk.activity.Record_Activity;
import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.MemberJavaBean;
import solrorix.fsrk.confing.PointBean;
import solrorix.fsrk.curve.ChartView_lei;
import solrorix.fsrk.curve.ChartView_wai;
import solrorix.fsrk.util.BitMapTools;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.TimeUntil;
import solrorix.fsrk.util.Tools;
import solrorix.fsrk.view.CircleProgressBarView;
import solrorix.fsrk.view.CircleProgressBarView_Red;
import solrorix.fsrk.view.CircularImage;
import solrorix.fsrk.view.ObserveScrollView;

/**
 * Handles clicks for the title bar's right button, both year arrows and the year label.
 */
public class Curve_fragment extends Fragment implements View.OnClickListener {
    private CircularImage ivMemberPhotoCurve;
    private TextView tvNameCurve;
    private RelativeLayout red_circleProgress;
    private TextView tvTimesCurve;
    private RelativeLayout yellow_circleProgress;
    private Button bt_left_Curve;
    private Button bt_right_Curve;
    private RelativeLayout relaer_lei_curve;
    private LinearLayout relaer_wai_curve;
    /**
     * Holds only months whose average is not "0", in month order; a point's position in this list,
     * not its month number, is its x index on the outer chart.
     */
    private List<PointBean> avg_tempList = new ArrayList<PointBean>();
    /**
     * Axis labels rebuilt by setYLabel in the current unit and shared with both charts.
     */
    private ArrayList<String> y_list;
    private TextView tv_title_bar;
    private Button tv_left_bar;
    private Button tv_right_bar;
    /**
     * Measured size of the outer chart panel, set in paintCurve; used to size the outer chart and
     * in all scroll arithmetic.
     */
    private int width;
    private int height;
    /**
     * Raw server reply written by the worker thread in inquireYearData and read by handler case
     * 17.
     */
    private String RECODE;
    private View view;
    private TextView tv_yearSelect_Curve;
    private List<Integer> yearList;
    private Dialog yearSelectDialog;
    private ChartView_wai view_wai;
    private TextView tvMaxTemCurve;
    private CircleProgressBarView_Red cic_red;
    private ChartView_lei view_lei;
    private CircleProgressBarView cic_yellow;
    private ObserveScrollView horizontalScrollView;
    private TextView tvTempUnit;// 摄氏度 华氏度单位文字
    /**
     * Maximum temperature string from the reply, treated as Celsius and converted for Fahrenheit
     * display.
     */
    private String maxTemp;
    private String times;

    /**
     * Message 17 means a reply is ready in RECODE; message 85 redraws the inner chart after
     * benchmarkingY changes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 17:
                    MyDialog.dismissLoadingDialog();
                    // The literal "Exception" is treated as a network failure; any other reply
                    // goes through the error-code check, where "0" means success.
                    if (RECODE.equals("Exception")) {
                        MyToast.show(getActivity(), R.string.no_network);
                    } else {
                        if (Tools.getErrorCode(RECODE).equals("0")) {// 操作成功
                            analyticData(RECODE);
                        } else {
                            MyToast.show(getActivity(), R.string.else_err);
                        }
                    }
                    break;
                case 85:
                    view_lei.invalidate();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, and the field must be set before
        // assignViews looks views up in it.
        view = inflater.inflate(R.layout.curve, container, false);
        assignViews();
        return view;
    }


    // 解析数据
    private void analyticData(String recode) {
        // Cleared first so a new year's reply replaces the previous months instead of adding to
        // them.
        avg_tempList.clear();
        try {

            JSONObject jsonObject = new JSONObject(recode);
            JSONObject params = jsonObject.getJSONObject("params");
            maxTemp = params.getString("maxtemp");
            times = params.getString("times");


            LogUtil.w(" -------- Max = " + maxTemp + "    times=" + times);
            // A missing, empty or literal "null" maximum means the year has no data: the rings
            // drop to zero, the label shows only the unit and the marker is hidden.
            boolean noMaxTemp = TextUtils.isEmpty(maxTemp) | maxTemp == null;
            if(maxTemp == "null" | noMaxTemp | maxTemp.equals("null")){
                tvTimesCurve.setText(times);
                if (MyApplication.isCentigrade) {
                    tvMaxTemCurve.setText("℃");
                } else {
                    tvMaxTemCurve.setText("℉");
                }
                cic_yellow.setProgress(0);
                cic_red.setProgress(0);

                view_lei.isShowBenchmarking = false;
                view_lei.invalidate();
                view_wai.invalidate();
            }else{
                tvTimesCurve.setText(times);
                if (MyApplication.isCentigrade) {
                    // For example, maxTemp "37.56" is shown as "37.6℃".
                    tvMaxTemCurve.setText(String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(maxTemp)) + "℃");
                    tvTempUnit.setText(R.string.degree_centigrade);// 设置摄氏度单位
                } else {
                    // Fahrenheit is C × 1.8 + 32, so "37.5" is shown as "99.5℉".
                    tvMaxTemCurve.setText(String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(maxTemp) * 1.8 + 32) + "℉"); // 设置华氏度单位
                    tvTempUnit.setText(R.string.Fahrenheit_degree);
                }
                // The count ring's maximum is 50, set in assignViews.
                cic_yellow.setProgress(Integer.parseInt(times));
                // The cast binds to the parsed float before 34 is subtracted: 38.7 gives 38 − 34 =
                // 4, 33.9 gives −1 and is raised to 0, and 42.1 gives 8 and is capped at 7, the
                // red ring's maximum.
                int progress = (int) Float.parseFloat(maxTemp) - 34;
                if (progress < 0) {
                    progress = 0;
                } else  if (progress > 7) {
                    progress = 7;
                }
                cic_red.setProgress(progress);

                // The params object holds month entries keyed "0" to "11". For example, readings
                // only in March and May give points with x index 0 and 1, labelled "   3" and "
                // 5".
                for (int a = 0; a < 12; a++) {
                    String avgtemp = params.getJSONObject(a + "").getString("avg");
                    LogUtil.i((a + 1) + "月 = " + avgtemp + "      ");
                    if (avgtemp.equals("0")) {
                        continue;
                    }
                    PointBean pointBean = new PointBean();
                    pointBean.setDay("Day");
                    pointBean.setMonth("   " + (a + 1));
                    pointBean.setTime("Time");
                    pointBean.setYear("year");
                    pointBean.setY(avgtemp);
                    // Points are computed with the chart instance that exists before the rebuild
                    // below; the new instance then receives this same list.
                    pointBean.setPoint(view_wai.xy2Point(avg_tempList.size(), avgtemp));
                    avg_tempList.add(pointBean);
                }

                // A new outer chart replaces the old child each time, so the container only ever
                // holds the current year's chart.
                view_wai = new ChartView_wai(getActivity());
                view_wai.SetInfo(avg_tempList, width, height, y_list);
                relaer_wai_curve.removeAllViews();
                relaer_wai_curve.addView(view_wai);


                // With one point there is nothing to scroll, so the marker's colour and height are
                // set straight from that point's temperature.
                if (avg_tempList.size() == 1) {
                    float pointTempY = Float.parseFloat(avg_tempList.get(0).getY());
                    changeBenchmarking(pointTempY);
                    view_lei.benchmarkingY = view_lei.getYLocation(pointTempY);
                    view_lei.isShowBenchmarking = true;
                } else if (avg_tempList.size() > 0) {
                    // The 150 ms delay gives the new chart time to be added before scrolling. The
                    // target lies past the last point: 5 points at width 600 gives 5 × 600 / 6 +
                    // 600 = 1100. The scroll listener can then set the marker's colour and height.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            horizontalScrollView.smoothScrollTo(avg_tempList.size() * width / 6 + width, 0);
                        }
                    }, 150);
                    view_lei.isShowBenchmarking = true;
                }
                view_lei.invalidate();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("--------JSONException = " + e.getMessage());
        }
    }

    /**
     * Looks up views, wires the click and scroll listeners, and builds the rings and the year
     * dialog; it runs once, from onCreateView.
     */
    private void assignViews() {

        tv_left_bar = (Button) view.findViewById(R.id.tv_left_bar);//左边的按钮
        tv_left_bar.setVisibility(View.GONE);

        tv_title_bar = (TextView) view.findViewById(R.id.tv_title_bar);//中间的文字
        tv_title_bar.setText(R.string.curve);

        tv_right_bar = (Button) view.findViewById(R.id.tv_right_bar);//右边的按钮
        tv_right_bar.setVisibility(View.VISIBLE);
        tv_right_bar.setOnClickListener(this);
        // The right title button is given a fixed size of 44 × 20 dp.
        ViewGroup.LayoutParams params = tv_right_bar.getLayoutParams();
        params.height = Tools.dip2px(getContext(), 20);
        params.width = Tools.dip2px(getContext(), 44);
        tv_right_bar.setLayoutParams(params);

        bt_left_Curve = (Button) view.findViewById(R.id.bt_left_Curve);
        tv_yearSelect_Curve = (TextView) view.findViewById(R.id.tv_yearSelect_Curve);
        bt_right_Curve = (Button) view.findViewById(R.id.bt_right_Curve);

        ivMemberPhotoCurve = (CircularImage) view.findViewById(R.id.iv_memberPhoto_Curve);
        tvNameCurve = (TextView) view.findViewById(R.id.tv_name_Curve);
        yellow_circleProgress = (RelativeLayout) view.findViewById(R.id.yellow_circleProgress);
        tvTimesCurve = (TextView) view.findViewById(R.id.tv_times_Curve);

        red_circleProgress = (RelativeLayout) view.findViewById(R.id.red_circleProgress);
        tvMaxTemCurve = (TextView) view.findViewById(R.id.tv_maxtempeature_Curve);

        relaer_lei_curve = (RelativeLayout) view.findViewById(R.id.relaer_lei_curve);
        relaer_wai_curve = (LinearLayout) view.findViewById(R.id.relaer_wai_curve);

        horizontalScrollView = (ObserveScrollView) view.findViewById(R.id.horizontalScrollView_curve);
        tvTempUnit = (TextView) view.findViewById(R.id.tvTempUnit);
        // 切换年份按扭
        bt_left_Curve.setOnClickListener(this);
        tv_yearSelect_Curve.setOnClickListener(this);
        bt_right_Curve.setOnClickListener(this);

        // 画测量次数进度条
        cic_yellow = new CircleProgressBarView(getActivity());
        // The count ring reaches full at 50 measurements.
        cic_yellow.setMax(50);
        cic_yellow.setProgress(0);
        yellow_circleProgress.addView(cic_yellow, 0);

        // 画最高温度进度条
        cic_red = new CircleProgressBarView_Red(getActivity());
        // The maximum of 7 matches the clamp in analyticData, so the ring is full at 41 degrees
        // and above.
        cic_red.setMax(7);
        cic_red.setProgress(0);
        red_circleProgress.addView(cic_red, 0);

        // 年份按钮
        yearList = new ArrayList<Integer>();
        // Year strings elsewhere are read back with substring(0, 4), so this label must start with
        // the four-digit year.
        int nowyear = Integer.parseInt(TimeUntil.getYear());
        String str = nowyear + getResources().getString(R.string.year);
        tv_yearSelect_Curve.setText(str);
        // yearList is ascending, so the arrow buttons step by index and the dialog shows rows in
        // the same order.
        for (int a = 2015; a <= nowyear; a++) {
            yearList.add(a);
        }
        // 下拉年份列表
        yearSelectDialog = new Dialog(getActivity(), R.style.no_title1);
        // This local view shadows the fragment's view field and holds only the dialog's content.
        View view = View.inflate(getActivity(), R.layout.year_select_dialog, null);
        ListView lv_year_dialog = (ListView) view.findViewById(R.id.lv_year_dialog);
        YearSelectAdapter adapter = new YearSelectAdapter();
        lv_year_dialog.setAdapter(adapter);
        yearSelectDialog.setCanceledOnTouchOutside(true);
        yearSelectDialog.setCancelable(true);
        yearSelectDialog.getWindow().setGravity(Gravity.BOTTOM);
        yearSelectDialog.setContentView(view);

        lv_year_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 年份列表点击
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_yearSelect_Curve.setText(yearList.get(position) + getResources().getString(R.string.year));
                yearSelectDialog.dismiss();
                // The year is read back from the label just set, which gives the same four digits
                // as yearList.get(position).
                inquireYearData(tv_yearSelect_Curve.getText().toString().substring(0, 4));
            }
        });


        // 横向滑动监听
        horizontalScrollView.setOnScrollChangeListener(new ObserveScrollView.onScrollChangeListener() {

            @Override
            public void onScrollChange(int x) {
                // maxx is the offset of the last point, (n − 1) × xScale; offsets outside 0..maxx
                // are ignored.
                int maxx = (int) ((view_wai.list1.size() - 1) * (view_wai.xScale));
                boolean outIndex = (x < 0 | x > maxx);
                if (!outIndex) {
                    int centerbiaogan = x + width / 2;
                    // The expression reduces to (x + xScale/2) / xScale, which rounds x/xScale to
                    // the nearest point: with xScale 100, x 149 gives index 1 and x 150 gives
                    // index 2.
                    int index = (int) ((centerbiaogan - (width / 2 - view_wai.xScale / 2f)) / view_wai.xScale);

                    // 根据当前温度 重新设置工程曲线和试表的颜色
                    float pointTempY = Float.parseFloat(view_wai.list1.get(index).getY());
                    changeBenchmarking(pointTempY);

                    Point thisPoint = view_wai.list1.get(index).getPoint();
                    // A positive tempx means the chosen point lies right of the centre line, so
                    // the left neighbour is used. A negative tempx means it lies left of centre,
                    // so the right neighbour is used.
                    int tempx = (thisPoint.x - centerbiaogan);
                    if (tempx == 0) {// 刚好滑到中间时间值
                        view_lei.benchmarkingY = thisPoint.y;
                        handler.sendEmptyMessage(85);
                    } else {
                        // 在相邻两点之间按线性插值计算标杆高度
                        Point leftpoint = new Point();
                        Point rightpoint = new Point();
                        if (tempx > 0) {
                            leftpoint = view_wai.list1.get(index - 1).getPoint();
                            rightpoint = thisPoint;
                        } else if (tempx < 0) {
                            leftpoint = thisPoint;
                            rightpoint = view_wai.list1.get(index + 1).getPoint();
                        }
                        // Screen y grows downward. For left (100,300), right (200,200) and centre
                        // 150: tempy 100 > 0, c = 50 × 100 / 100 = 50, marker y = 250. For left
                        // (100,200), right (200,300): c = 50 from the left side, also giving 250.
                        // Equal heights keep the point's y.
                        int tempy = leftpoint.y - rightpoint.y;
                        if (tempy > 0) {
                            float c = ((rightpoint.x - centerbiaogan) * Math.abs(leftpoint.y - rightpoint.y) / (float) Math.abs(leftpoint.x - rightpoint.x));
                            view_lei.benchmarkingY = rightpoint.y + c;
                        } else if (tempy < 0) {
                            float c = ((centerbiaogan - leftpoint.x) * Math.abs(leftpoint.y - rightpoint.y) / (float) Math.abs(leftpoint.x - rightpoint.x));
                            view_lei.benchmarkingY = leftpoint.y + c;
                        } else {
                            view_lei.benchmarkingY = thisPoint.y;
                        }
                        // The redraw is posted as message 85 so invalidate runs on the handler's
                        // thread.
                        handler.sendEmptyMessage(85);
                    }
                }
            }

            @Override
            public void onScrollStop(int x) {
                // With no points, list1 cannot be indexed, so the snap is skipped.
                if (avg_tempList.size() == 0) {
                    return;
                }
                int centerbiaogan = x + width / 2;
                // Same nearest-point index as in onScrollChange.
                int index = (int) ((centerbiaogan - (width / 2 - view_wai.xScale / 2f)) / view_wai.xScale);
                Point pointX = view_wai.list1.get(index).getPoint();

                LogUtil.i("==========UP  滚动结束啦 + 索引" + index + "     X=" + pointX.x + "    Y" + pointX.y);
                // 偏差值判断是否移动 view层整体回位
                int tempx = (pointX.x - centerbiaogan);
                if (tempx == 0) {// 刚好滑到中间时间值
                } else {
                    // Snaps the scroll so the nearest point sits exactly under the centre line; an
                    // exact hit needs no move.
                    horizontalScrollView.smoothScrollTo(pointX.x - width / 2, pointX.y);
                }
            }
        });
    }

    // 根据温度变化标杆和曲线颜色
    private void changeBenchmarking(float pointTempY) {

        // Bands go from the top down: at or above highFever, then lowFever up to highFever, then
        // hypothermia up to lowFever, then below hypothermia. A NaN matches no band and leaves
        // both paints unchanged. Each band sets a darker marker colour and a lighter circle
        // colour.
        if (pointTempY >= MyApplication.highFever) {// 高烧
            view_lei.benchmarkingPaint.setColor(Color.parseColor("#df6a9b"));
            view_lei.ciclePaint.setColor(Color.parseColor("#ff8abb"));
        } else if (pointTempY < MyApplication.highFever && pointTempY >= MyApplication.lowFever) {// 低烧
            view_lei.benchmarkingPaint.setColor(Color.parseColor("#d5b933"));
            view_lei.ciclePaint.setColor(Color.parseColor("#f5d953"));
        } else if (pointTempY < MyApplication.lowFever && pointTempY >= MyApplication.hypothermia) {// 正常
            view_lei.benchmarkingPaint.setColor(Color.parseColor("#80ad3b"));
            view_lei.ciclePaint.setColor(Color.parseColor("#a0cd5b"));
        } else if (pointTempY < MyApplication.hypothermia) {// 低温
            view_lei.benchmarkingPaint.setColor(Color.parseColor("#3dabcd"));
            view_lei.ciclePaint.setColor(Color.parseColor("#5dcbed"));
        }
    }

    /**
     * 画曲线
     */
    private void paintCurve() {
        // Measured sizes are zero until layout has run, so this depends on initMemMsg being called
        // after the fragment is laid out.
        int height_nei = relaer_lei_curve.getMeasuredHeight();
        int width_nei = relaer_lei_curve.getMeasuredWidth();
        LogUtil.i("------------curve 内部面板----------height=" + height_nei + ",width=" + width_nei);
        setYLabel();
        List<String> x_list = new ArrayList<String>();
        // The inner grid gets 31 fixed x labels, 1 to 31.
        for (int a = 1; a <= 31; a++) {
            x_list.add(a + "");
        }
        view_lei = new ChartView_lei(getActivity());
        view_lei.SetInfo(x_list, y_list, width_nei, height_nei);
        relaer_lei_curve.addView(view_lei);

        // 外部层
        height = relaer_wai_curve.getMeasuredHeight();
        width = relaer_wai_curve.getMeasuredWidth();
        LogUtil.i("------------curve 外部面板----------height=" + height + ",width=" + width);
    }

    // 设置Y轴坐标
    private void setYLabel() {
        // The old list is emptied before a new one is made, so a chart still holding the old list
        // sees no labels. initMemMsg passes the new list to both charts after calling this.
        if (y_list == null) {
            y_list = new ArrayList<String>();
        } else {
            y_list.clear();
            y_list = null;
            y_list = new ArrayList<String>();
        }
        // There are eight labels from top to bottom with an empty last slot. The Fahrenheit values
        // are the Celsius ones × 1.8 + 32, so 41 gives 105.8 and 35 gives 95.0.
        if (MyApplication.isCentigrade) {
            y_list.clear();
            y_list.add("41");
            y_list.add("40");
            y_list.add("39");
            y_list.add("38");
            y_list.add("37");
            y_list.add("36");
            y_list.add("35");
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
            y_list.add("");
        }
    }

    /**
     * 初始化人员
     */
    @SuppressLint("NewApi")
    public void initMemMsg() {
        LogUtil.e("*****更新数据****");

        // The inner chart is built only once; later calls reuse it and only relabel it below.
        if (view_lei == null) {
            paintCurve();
        }
        if (MyApplication.member != null) {
            MemberJavaBean.Member member = MyApplication.member;

            tvNameCurve.setText(member.getName());
            // Gender 0 shows the female icon and 1 the male icon; other numbers leave the icon
            // unchanged, and non-numeric text throws NumberFormatException.
            switch (Integer.parseInt(member.getGender())) {
                case 0:
                    tvNameCurve.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.female_pressed, 0, 0, 0);
                    break;
                case 1:
                    tvNameCurve.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.male_pressed, 0, 0, 0);
                    break;
            }
            // The avatar is a hex string decoded to bytes and then to a bitmap; an empty string
            // clears the image.
            if (!member.getAvatar().equals("")) {
                byte[] photoData = BitMapTools.hexStringToBytes(member.getAvatar());
                Bitmap bm = BitMapTools.convertBytesToBimap(getActivity(), photoData);
                ivMemberPhotoCurve.setImageBitmap(bm);
            } else {
                ivMemberPhotoCurve.setImageBitmap(null);
            }
        } else {
            // Without a member, the screen is reset: name text, no photo, empty rings, and an
            // empty outer chart with no marker. The times label keeps the last value received.
            tvNameCurve.setText(R.string.no_member);
            ivMemberPhotoCurve.setImageBitmap(null);
            maxTemp = null;
            tvTimesCurve.setText(times);
            if (MyApplication.isCentigrade) {
                tvMaxTemCurve.setText("℃");
            } else {
                tvMaxTemCurve.setText("℉");
            }
            cic_red.setProgress(0);
            cic_yellow.setProgress(0);
            avg_tempList.clear();
            view_wai = new ChartView_wai(getActivity());
            view_wai.SetInfo(avg_tempList, width, height, y_list);
            relaer_wai_curve.removeAllViews();
            relaer_wai_curve.addView(view_wai);
            view_lei.isShowBenchmarking = false;

            view_lei.invalidate();
        }
        // The request is asynchronous, so the maximum-temperature block below still uses the
        // previous reply's maxTemp until analyticData overwrites it.
        String year = tv_yearSelect_Curve.getText().toString().substring(0, 4);
        inquireYearData(year);

        if (maxTemp != null && !maxTemp.equals("null")) {
            if (MyApplication.isCentigrade) {
                tvMaxTemCurve.setText(String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(maxTemp)) + "℃");
                tvTempUnit.setText(R.string.degree_centigrade);// 设置摄氏度单位
            } else {
                tvMaxTemCurve.setText(String.format(Locale.ENGLISH, "%.1f", Float.parseFloat(maxTemp) * 1.8 + 32) + "℉"); // 设置华氏度单位
                tvTempUnit.setText(R.string.Fahrenheit_degree);
            }
        } else {
            if (MyApplication.isCentigrade) {
                tvMaxTemCurve.setText("℃");
            } else {
                tvMaxTemCurve.setText("℉");
            }
        }
        // Labels and the outer chart are rebuilt from the current unit and current avg_tempList,
        // so a unit switch shows at once even before the new reply arrives.
        setYLabel();
        view_lei.reDraw(y_list);
        if (view_wai != null) {
            view_wai = null;
        }
        view_wai = new ChartView_wai(getActivity());
        view_wai.SetInfo(avg_tempList, width, height, y_list);
        relaer_wai_curve.removeAllViews();
        relaer_wai_curve.addView(view_wai);

    }

    /**
     * 根据年份查询数据
     */
    private void inquireYearData(final String year) {
        LogUtil.e("*****inquireYearData***");
        // Without a member nothing is sent and no loading dialog appears.
        if (MyApplication.member != null) {
            final List<String> startMonth12 = new ArrayList<String>();
            final List<String> endMonth12 = new ArrayList<String>();
            for (int i = 1; i < 13; i++) {
                // Each month gets a start and stop value; the log converts them with long2StrTime
                // after appending "000".
                String[] monthDay = TimeUntil.getMonthstart_stopTime(year, i + "", true);
                startMonth12.add(monthDay[0]);
                endMonth12.add(monthDay[1]);
            }
            for (int i = 0; i < startMonth12.size(); i++) {
                LogUtil.i(startMonth12.get(i) + "******" + TimeUntil.long2StrTime(startMonth12.get(i) + "000") + "*******" + endMonth12.get(i) + "*******" + TimeUntil.long2StrTime(endMonth12.get(i) + "000"));
            }

            // The dialog is dismissed by handler case 17 or by the JSONException path below.
            MyDialog.showLoadingDialog(getContext());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The request carries the action, account id, member id and a params array
                        // of twelve {start, stop} objects, January first, matching the "0" to "11"
                        // keys read back in analyticData.
                        JSONObject json = new JSONObject();
                        JSONArray param = new JSONArray();
                        for (int i = 0; i < startMonth12.size(); i++) {
                            JSONObject monJson = new JSONObject();
                            monJson.accumulate("start", startMonth12.get(i));
                            monJson.accumulate("stop", endMonth12.get(i));
                            param.put(monJson);
                        }
                        json.accumulate("action", "get_special_temperature");
                        json.accumulate("accountid", MyApplication.AccountId);
                        json.accumulate("memberid", MyApplication.member.getMemberid());
                        json.accumulate("params", param);
                        // RECODE is assigned before message 17 is sent, so the handler reads this
                        // reply.
                        RECODE = Tools.removeBOM(ServerHttp.http(json));
                        handler.sendEmptyMessage(17);
                    } catch (JSONException e) {
                        // Only JSONException is caught here; the dialog is closed on the UI thread
                        // because this code runs on the worker thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dismissLoadingDialog();
                            }
                        });
                        LogUtil.e("--异常--" + e.getMessage());
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_bar:
                if (!(MyApplication.member == null)) {
                    // The selected year is stored in MyApplication.Year before Record_Activity
                    // opens, and only when a member is chosen.
                    MyApplication.Year = tv_yearSelect_Curve.getText().toString().substring(0, 4);
                    ScreenSwitch.switchActivity(getActivity(), Record_Activity.class, null);
                }
                break;
            case R.id.bt_left_Curve:
                // Steps back one year, wrapping from the first year (2015) to the current year;
                // the two branches together cover every index.
                for (int i = 0; i < yearList.size(); i++) {
                    if (Integer.parseInt(tv_yearSelect_Curve.getText().toString().substring(0, 4)) == yearList
                            .get(i)) {
                        LogUtil.i("I===" + i);
                        if (i - 1 >= 0) {
                            tv_yearSelect_Curve.setText(yearList.get(i - 1) + getString(R.string.year_s));
                            inquireYearData(tv_yearSelect_Curve.getText().toString().substring(0, 4));
                            return;
                        } else if (i == 0) {
                            tv_yearSelect_Curve
                                    .setText(yearList.get(yearList.size() - 1) + getString(R.string.year_s));
                            inquireYearData(tv_yearSelect_Curve.getText().toString().substring(0, 4));
                            return;
                        }
                    }
                }
                // Reached only when the label's year is not in yearList; the same year is
                // requested again.
                inquireYearData(tv_yearSelect_Curve.getText().toString().substring(0, 4));
                break;
            case R.id.tv_yearSelect_Curve:
                yearSelectDialog.show();
                break;
            case R.id.bt_right_Curve:
                // Steps forward one year, wrapping from the last year to 2015. The break leaves
                // only the loop, and nothing is requested when the year is not found.
                for (int i = 0; i < yearList.size(); i++) {
                    if (Integer.parseInt(tv_yearSelect_Curve.getText().toString().substring(0, 4)) == yearList
                            .get(i)) {
                        LogUtil.i("I===" + i);
                        if (i + 1 <= yearList.size() - 1) {
                            tv_yearSelect_Curve.setText(yearList.get(i + 1) + getString(R.string.year_s));
                            inquireYearData(tv_yearSelect_Curve.getText().toString().substring(0, 4));
                            break;
                        } else if (i == yearList.size() - 1) {
                            tv_yearSelect_Curve.setText(yearList.get(0) + getString(R.string.year_s));
                            inquireYearData(tv_yearSelect_Curve.getText().toString().substring(0, 4));
                            break;
                        }
                    }
                }
                break;
        }

    }

    /**
     * Lists yearList in the dialog; row positions match yearList indices, which the item click
     * listener relies on.
     */
    private class YearSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yearList.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is its own position; callers use yearList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse their ViewHolder so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.lvyear_adapter, null);
                viewHolder.tv_adapter_lvyear = (TextView) convertView.findViewById(R.id.tv_adapter_lvyear);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_adapter_lvyear.setText(yearList.get(position) + getResources().getString(R.string.year));
            return convertView;
        }
    }

    /**
     * Cached in a row's tag so a recycled row's text view is found without a lookup.
     */
    private class ViewHolder {
        TextView tv_adapter_lvyear;
    }

}
