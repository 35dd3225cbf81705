/*
 * Adds a new member or edits the current one, depending on MyApplication.isADD. assignViews fills
 * the form, with today's date in add mode or with the stored member's avatar, name, gender and
 * birthday in edit mode. onCheckedChanged keeps sex_sign in step with the radio buttons, and
 * onActivityResult turns a gallery or camera image into mBitmap. Pressing complete builds a Member
 * and posts an add_member or set_member JSON request on a background thread, which stores the
 * reply in RECODE and signals the handler. The handler then writes the change to the local
 * database, replaces MyApplication.member and finishes with result 2 or 3.
 */
package solrorix.fsrk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teldario.temperature.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.fsrk.application.MyApplication;
import solrorix.fsrk.confing.MemberJavaBean;
import solrorix.fsrk.db.DatabaseDao;
import solrorix.fsrk.time.ScreenInfo;
import solrorix.fsrk.time.WheelMain;
import solrorix.fsrk.util.BitMapTools;
import solrorix.fsrk.util.BitmapUtils;
import solrorix.fsrk.util.HeadIconUtils;
import solrorix.fsrk.util.MyDialog;
import solrorix.fsrk.util.MyToast;
import solrorix.fsrk.util.ScreenSwitch;
import solrorix.fsrk.util.ServerHttp;
import solrorix.fsrk.util.TimeUntil;
import solrorix.fsrk.util.Tools;
import solrorix.fsrk.view.CircleImageView;

/**
 * 添加成员 或者 编辑 成员
 */
public class MemberEdit_Activity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private CircleImageView civHead;
	private EditText etNicknameMemberEdit;
	private RadioGroup rbSexMemberEdit;
	private RadioButton rbBoyMemberEdit;
	private RadioButton rbGrilMemberEdit;
	private FrameLayout timerEdit;
	private Button btCompleteMemberEdit;
	private Button tvLeftBar; 		//返回按钮
	private TextView tvTitleBar; 	//标题按钮
	private Bitmap mBitmap = null;
	/**
	 * Gender code sent to the server: 1 for the boy button, 0 for the girl button, and -1 until
	 * one is chosen; completion is refused while it stays -1.
	 */
	private int sex_sign = -1;
	/**
	 * name, birth and avatar are set in onClick before the worker thread starts, and the handler
	 * reads them again to save the same values locally.
	 */
	private String name = "";
	private String birth ="";
	private String avatar ="";
	
	private WheelMain wheelMain;
	private File imageFile;
	
	/**
	 * Built fresh on each completion press; the handler makes it MyApplication.member only after
	 * the server reports success.
	 */
	private MemberJavaBean.Member member;
	
	private DatabaseDao dao;
	
	/**
	 * Server reply with the BOM stripped, written by the worker thread just before it posts 17 or
	 * 34; the text "Exception" is shown as a network error.
	 */
	private String RECODE;
	
	/**
	 * Created on the activity's thread, so the worker threads hand their results here to touch
	 * views and the database; each branch closes the loading dialog first.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:					//添加成员
			{
				MyDialog.dismissLoadingDialog();
				if(RECODE.equals("Exception")){
					MyToast.show(getApplication(), R.string.no_network);
				}else{
					if (Tools.getErrorCode(RECODE).equals("0")) {
						// Fallback id, kept if the reply has no params[0].memberid; the JSON error
						// is only logged and the member is still saved with this id.
						String memID = "1";
						try {
							JSONObject obj = new JSONObject(RECODE);
							JSONArray plist = obj.getJSONArray("params");
							JSONObject jobj = plist.getJSONObject(0);
							memID = jobj.getString("memberid");
						} catch (JSONException e) {
							LogUtil.e("JSON  异常 ：" + e.getMessage());
						}
						
						// The local row is written only after error code 0, with the gender turned
						// into text, e.g. 1 becomes "1".
						dao.addMember(MyApplication.AccountId, name, sex_sign+"", birth, avatar, memID);
						member.setMemberid(memID);
						MyApplication.member = member;
						
						// Result 2 tells the caller a member was added; the edit branch returns 3
						// instead.
						MemberEdit_Activity.this.setResult(2);
						ScreenSwitch.finish(MemberEdit_Activity.this);
					} else{
						MyToast.show(getApplication(), R.string.else_err);
					}
				}
			}
				break;
			case 34:					//修改成员
			{
				MyDialog.dismissLoadingDialog();
				if(RECODE.equals("Exception")){
					MyToast.show(getApplication(), R.string.no_network);
				}else{
					if (Tools.getErrorCode(RECODE).equals("0")) {
						// The id comes from MyApplication.member before it is replaced two lines
						// below, so the edited row keeps the original member's id.
						dao.editMember(MyApplication.member.getMemberid(), name, sex_sign+"", birth, avatar);
						member.setMemberid(MyApplication.member.getMemberid());
						MyApplication.member = member;
						//注意点  会有两个返回值
						MemberEdit_Activity.this.setResult(3);
						ScreenSwitch.finish(MemberEdit_Activity.this);
						LogUtil.e("编辑成功");
					} else if (Tools.getErrorCode(RECODE).equals("-3")) {
						MyToast.show(getApplication(), R.string.no_thismember);
					} else{
						MyToast.show(getApplication(), R.string.else_err);
					}
				}
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Keeps the complete button clickable only while the nickname is non-empty; it starts
	 * unclickable, and because the watcher is added before the edit branch sets the name, that
	 * setText enables it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(etNicknameMemberEdit.getText().toString().length()>0){
				if(!btCompleteMemberEdit.isClickable()){
					btCompleteMemberEdit.setClickable(true);
				}
			}else{
				if(btCompleteMemberEdit.isClickable()){
					btCompleteMemberEdit.setClickable(false);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	/**
	 * Needs setContentView to have run first; builds the date wheel inside timerEdit, then fills
	 * the form for add or edit mode.
	 */
	private void assignViews(){
		dao = new DatabaseDao(getApplication());
		tvLeftBar = (Button) findViewById(R.id.tv_left_bar);  		//返回按钮
		tvTitleBar = (TextView) findViewById(R.id.tv_title_bar);	//获取标题文字控件
		tvLeftBar.setOnClickListener(this);
		tvLeftBar.setBackgroundResource(R.drawable.return_one);
		
		civHead = (CircleImageView) findViewById(R.id.civHead);
		etNicknameMemberEdit = (EditText) findViewById(R.id.et_nickname_memberEdit);
		rbSexMemberEdit = (RadioGroup) findViewById(R.id.rb_sex_memberEdit);
		rbBoyMemberEdit = (RadioButton) findViewById(R.id.rb_boy_memberEdit);
		rbGrilMemberEdit = (RadioButton) findViewById(R.id.rb_gril_memberEdit);
		timerEdit = (FrameLayout) findViewById(R.id.timer_edit);
		btCompleteMemberEdit = (Button) findViewById(R.id.bt_complete_memberEdit);
		btCompleteMemberEdit.setOnClickListener(this);
		btCompleteMemberEdit.setClickable(false);
		
		etNicknameMemberEdit.addTextChangedListener(textWatcher);
		
		rbSexMemberEdit.setOnCheckedChangeListener(this);
		civHead.setOnClickListener(this);

		View timepickerview = View.inflate(getApplication(), R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, getApplication());
		wheelMain.screenheight = screenInfo.getHeight();
		Time t = new Time();
		t.setToNow();
		int year = t.year;
		// Time.month is zero-based (0 to 11), which is why the edit branch subtracts 1 from the
		// parsed month before giving it to the wheel.
		int month = t.month;
		int date = t.monthDay;
		
		wheelMain.initDateTimePicker(year, month, date);
		timerEdit.addView(timepickerview);
		if(MyApplication.isADD){
			tvTitleBar.setText(R.string.addmember);
			wheelMain.initDateTimePicker(year, month, date);
		}else{
			tvTitleBar.setText(R.string.editmember);
			MemberJavaBean.Member member = MyApplication.member;
			// An empty avatar string means no picture, so the default head image is left in place
			// and mBitmap stays null.
			if(!(member.getAvatar()).equals("")){
				//头像十六进制字符串解析
				mBitmap = BitMapTools.convertBytesToBimap(
						getApplication(), BitMapTools.hexStringToBytes(member.getAvatar()));
				civHead.setImageBitmap(mBitmap);
			}
			etNicknameMemberEdit.setText(member.getName());
			// Gender is stored as text: "0" checks the girl button, "1" the boy button; any other
			// value leaves sex_sign at -1 so the user must choose one.
			switch (Integer.parseInt(member.getGender())) {
			case 0:
			{
				sex_sign = 0;
				rbGrilMemberEdit.setChecked(true);
			}
				break;
			case 1:
			{
				sex_sign = 1;
				rbBoyMemberEdit.setChecked(true);
			}
				break;
			
			default:
				break;
			}

			// Three zeros are appended to the stored birthday before getStrTime2 formats it; the
			// result is split on "-" as year, month, day, e.g. "2015-06-20" gives 2015, 5 (after
			// the minus one), 20.
			String[] strbirth	=	TimeUntil.getStrTime2(
					member.getBirthday()+"000").split("-");
			wheelMain.initDateTimePicker(
					Integer.parseInt(strbirth[0]), Integer.parseInt(strbirth[1])-1, 
					Integer.parseInt(strbirth[2]));
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_edit);
		assignViews();
		// Shared file: the picture dialog receives it, the camera branch crops from it, and
		// REQUEST_CROP_FILE reads the final image back from it.
		imageFile = new File((Environment.getExternalStorageDirectory()+ "/temperature.jpg"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_bar: 				//返回键
		{
			ScreenSwitch.finish(this);
			break;
		}
		case R.id.civHead:
		{
			MyDialog.showDialog(MemberEdit_Activity.this,imageFile);
			break;
		}
		case R.id.bt_complete_memberEdit:
		{
			// Only gender is checked here; an empty nickname cannot reach this point because the
			// button is unclickable then.
			if(sex_sign == -1){
				Toast.makeText(getApplication(), 
						R.string.please_sex, Toast.LENGTH_SHORT).show();
				return;
			}
			member = new MemberJavaBean.Member();
			name  = etNicknameMemberEdit.getText().toString();
			// getlongTime converts the wheel's date into the birthday value that is sent; the age
			// map computed below is only written to the log.
			birth = TimeUntil.getlongTime(wheelMain.getTime());
			
			LogUtil.e("Name="+name+"   Sex="+sex_sign+"   Birth="+wheelMain.getTime()+"  "+
					birth+"   "+TimeUntil.getStrTime2(birth+"000"));

			Map<String,Integer> map = TimeUntil.getOlde(TimeUntil.getStrTime2(birth+"000"));
			LogUtil.e("-------------今年"+String.valueOf(map.get("year"))+"岁"+
					String.valueOf(map.get("month"))+"月"+String.valueOf(map.get("day"))+"天咯!");
			// With no picture chosen or loaded, avatar is sent as an empty string, which
			// assignViews treats as no avatar on the next edit.
			String panbit ="";
			if(mBitmap != null){
				panbit = BitMapTools.bytesToHexString(BitMapTools.convertBitmapToBytes(mBitmap));
				LogUtil.e("-------字节数------"+panbit.length());
			}
			avatar	= panbit;
			
			member.setAvatar(avatar);
			member.setGender(sex_sign+"");
			member.setName(name);
			member.setBirthday(birth);
			// The dialog stays up until the handler receives 17 or 34.
			MyDialog.showLoadingDialog(MemberEdit_Activity.this);
			if(MyApplication.isADD){		//添加成员
				// The network call runs off the main thread; the add request sends the account id,
				// while the edit request below sends the existing member id.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject();
							JSONObject param = new JSONObject();
							param.accumulate("accountid", MyApplication.AccountId);
							param.accumulate("name", name);
							param.accumulate("gender", sex_sign);
							param.accumulate("birthday", birth);
							param.accumulate("avatar", avatar);
							json.accumulate("action", "add_member");
							json.accumulate("params", param);
							// 判断返回状态
							RECODE = Tools.removeBOM(ServerHttp.http(json));
							// 17 selects the add branch of the handler.
							handler.sendEmptyMessage(17);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{		//编辑成员
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject();
							JSONObject param = new JSONObject();
							param.accumulate("memberid", MyApplication.member.getMemberid());
							param.accumulate("name", name);
							param.accumulate("gender", sex_sign);
							param.accumulate("birthday", birth);
							param.accumulate("avatar", avatar);
							json.accumulate("action", "set_member");
							json.accumulate("params", param);
							LogUtil.e("json=="+json);
							// 判断返回状态
							RECODE = Tools.removeBOM(ServerHttp.http(json));
							// 34 selects the edit branch of the handler.
							handler.sendEmptyMessage(34);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checking a button from code in assignViews also comes through here, setting the same
		// value that branch already set.
		switch (checkedId) {
		case R.id.rb_boy_memberEdit://Boy
		{
			sex_sign = 1;
			break;
		}
		case R.id.rb_gril_memberEdit://gril
		{
			sex_sign = 0;
			break;
		}

		default:
			break;
		}
		
	}
	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		    switch (requestCode) {  
		    // The request codes here are separate from the handler's message codes even where the
		    // values match. An image chosen from the gallery is cropped.
		    case HeadIconUtils.REQUEST_GALLERY:
		        if (resultCode == RESULT_OK) {  
		            HeadIconUtils.cropPhoto(MemberEdit_Activity.this,data.getData());
		        }  
		        break;  
		    //当选择拍照时调用  
		    case HeadIconUtils.REQUEST_CAMERA:  
		        if (resultCode == RESULT_OK) {
					// From API level N the File itself goes to cropPicture; older versions pass a
					// file Uri to cropPhoto.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
						HeadIconUtils.cropPicture(MemberEdit_Activity.this,imageFile);
					}else{
						HeadIconUtils.cropPhoto(MemberEdit_Activity.this,Uri.fromFile(imageFile));
					}
		        }
		        break;  
		    //调用系统裁剪后调用此方法代码  
		    case HeadIconUtils.REQUEST_CROP_DATA:  
		        // The crop returns the image in the "data" extra; it passes through cQuality with
		        // 40 and is kept in mBitmap for the next upload.
		        if (data != null) {
		        	Bundle bundle = data.getExtras();  
					mBitmap = bundle.getParcelable("data");
					mBitmap = BitmapUtils.cQuality(mBitmap,40);
					if (mBitmap != null)
						civHead.setImageBitmap(mBitmap);
				}
		        break;  
		    //直接读取图片文件
		    case HeadIconUtils.REQUEST_CROP_FILE:  
		        // try-with-resources closes the stream even when decoding fails; an IOException
		        // only prints its trace and leaves mBitmap and the shown image as they were.
		        try (InputStream in = getContentResolver().openInputStream(Uri.fromFile(imageFile))) {
		        	mBitmap = BitmapFactory.decodeStream(in);
					mBitmap = BitmapUtils.cQuality(mBitmap,40);
					if(mBitmap != null)
						civHead.setImageBitmap(mBitmap);
				} catch (IOException e){
					e.printStackTrace();
				}
		        break;  
		    default:
		        break;
		    }  
		    super.onActivityResult(requestCode, resultCode, data);  
		}  

}
