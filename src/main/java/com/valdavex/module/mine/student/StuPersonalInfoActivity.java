/*
 * Shows and edits a student's profile that is read from the shared global object, then sends the
 * edited profile to the server. initDataAfterOnCreate starts the city-list request and fills the
 * views through refreshData. The pickers store their choice either in view tags (birthday, gender)
 * or directly in personalInfo (region, avatar). The save button copies the field values into
 * personalInfo and starts the modify request, and onUpdate handles the result events of both
 * requests. personalInfo, birthdayCalendar, mImageCaptureUri, photoPath and provinces are shared
 * by the click handlers, the picker callbacks and onActivityResult.
 */
package com.valdavex.module.mine.student;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.dialogs.CityDialog;
import com.valdavex.dialogs.CityObj;
import com.valdavex.dialogs.ListDialog;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.GenderType;
import com.valdavex.enums.PhotoType;
import com.valdavex.home.https.ReqCityList;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.DistrictInterface;
import com.valdavex.interfaces.SelectInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.student.https.ReqModifyStuPersonalInfo;
import com.valdavex.module.mine.student.models.StuPersonalInfo;
import com.valdavex.utils.ImageUtil;
import com.valdavex.utils.SDCardUtils;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalEditView;
import com.valdavex.view.NormalSelectView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 学生个人资料
 */
public class StuPersonalInfoActivity extends BaseActivity<Object> implements
		OnClickListener, ReqListener {
	/**
	 * Started once in initDataAfterOnCreate; on success its cities replace provinces.
	 */
	private ReqCityList reqCityList;
	/**
	 * Stays empty until the city list arrives, so a region dialog opened earlier is built from an
	 * empty list.
	 */
	private List<CityObj> provinces = new ArrayList<CityObj>();// 省份列表
	private ReqModifyStuPersonalInfo modifyStuPersonalInfo;
	/**
	 * Profile being edited, taken from global and possibly null; each handler that writes to it
	 * creates it first if it is missing.
	 */
	private StuPersonalInfo personalInfo;
	/**
	 * Holds the displayed birthday and seeds the date picker; it starts at the current time and is
	 * overwritten only by a nonzero stored birthday.
	 */
	private Calendar birthdayCalendar;
	private EditText et_nickname;
	private ImageView iv_mine_portrait;
	private NormalEditView et_real_name, et_phone_number, et_qq_num, et_micro_msg_num;
	private NormalSelectView tv_birthday, tv_gender, tv_zone;
	private ListDialog listDialog;
	private DatePickerDialog datePickerDialog;// 日期选择器
	/**
	 * File URI the camera writes to, set before the camera is launched; a gallery pick replaces it
	 * with the returned content URI.
	 */
	private Uri mImageCaptureUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.stu_personal_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		iv_mine_portrait = (ImageView) this.findViewById(R.id.iv_mine_portrait);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_birthday = (NormalSelectView) this.findViewById(R.id.tv_birthday);
		tv_gender = (NormalSelectView) this.findViewById(R.id.tv_gender);
		tv_zone = (NormalSelectView) this.findViewById(R.id.tv_zone);
		et_phone_number = (NormalEditView) this.findViewById(R.id.et_phone_number);
		et_real_name = (NormalEditView) this.findViewById(R.id.et_real_name);
		et_qq_num = (NormalEditView) this.findViewById(R.id.et_qq_num);
		et_micro_msg_num = (NormalEditView) this.findViewById(R.id.et_micro_msg_num);
		iv_mine_portrait.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		tv_gender.setOnClickListener(this);
		tv_zone.setOnClickListener(this);
		iv_mine_portrait.setOnClickListener(this);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		getRightTV(R.string.save_text).setOnClickListener(this);
		setTitleStrId(R.string.personal_info);
	}

	@Override
	public void initDataAfterOnCreate() {
		// This activity is the listener, so the city-list result arrives in onUpdate as
		// EVENT_CITY_LIST_SUCCESS or EVENT_CITY_LIST_FAIL.
		reqCityList = new ReqCityList(mContext, null, false);
		reqCityList.addListener(this);
		reqCityList.doWork();
		// Defaults to now, so without a stored birthday the date picker opens on today's date.
		birthdayCalendar = Calendar.getInstance();
		intent = getIntent();
		personalInfo = global.getStuPersonalInfo();
		listDialog = new ListDialog(mContext);
		refreshData();
	}

	private TextView tv_tip;

	/**
	 * Copies personalInfo into the views and does nothing when it is null; the birthday is
	 * displayed but no tag is set on tv_birthday, so saving keeps the stored birthday unless a new
	 * date is picked.
	 */
	private void refreshData() {
		if (personalInfo != null) {
			String zone;
			StringBuilder zoneBuilder = new StringBuilder();
			if (!TextUtils.isEmpty(personalInfo.stu_avatar_200)) {
				if (personalInfo.stu_avatar_200.startsWith("http://")) {
					imageLoader.displayImage(personalInfo.stu_avatar_200,
							iv_mine_portrait, Global.getPortraitOption());
				} else {
					imageLoader.displayImage("file://"
							+ personalInfo.stu_avatar_200, iv_mine_portrait,
							Global.getPortraitOption());
				}
			}
			if (personalInfo.birthday != 0) {
				birthdayCalendar.setTimeInMillis(personalInfo.birthday);
				tv_birthday.setContentText(Utils.getDateStr(birthdayCalendar
						.getTime()));
			}
			et_nickname.setText(personalInfo.nick_name);
			if (personalInfo.genderType != null) {
				// The gender value is kept as the tag so that saving without reopening the gender
				// list still writes it back.
				tv_gender.setTag(personalInfo.genderType.getValue());
				tv_gender.setContentText(personalInfo.genderType.getText());
			}

			if (!TextUtils.isEmpty(personalInfo.province_text)) {
				zoneBuilder.append(personalInfo.province_text);
			}
			// Non-empty parts are joined with two spaces; for example, province "A", no city and
			// area "C" give "A  C".
			if (!TextUtils.isEmpty(personalInfo.city_text)) {
				if (zoneBuilder.length() > 0) {
					zoneBuilder.append("  " + personalInfo.city_text);
				} else {
					zoneBuilder.append(personalInfo.city_text);
				}
			}
			if (!TextUtils.isEmpty(personalInfo.area_text)) {
				if (zoneBuilder.length() > 0) {
					zoneBuilder.append("  " + personalInfo.area_text);
				} else {
					zoneBuilder.append(personalInfo.area_text);
				}
			}
			if (zoneBuilder.length() > 0) {
				zone = zoneBuilder.toString();
				tv_zone.setContentText(zone);
			}
			// The phone row is hidden when no phone is stored, but saving still reads its content
			// text.
			if (TextUtils.isEmpty(personalInfo.mobile_phone)) {
				et_phone_number.setVisibility(View.GONE);
			} else {
				et_phone_number.setVisibility(View.VISIBLE);
				et_phone_number.setContentText(personalInfo.mobile_phone);
			}
			et_real_name.setContentText(personalInfo.real_name);
			et_qq_num.setContentText(personalInfo.qq_num);
			et_micro_msg_num.setContentText(personalInfo.weixin);
			// The tip is shown only while first_fill is set.
			if (personalInfo.first_fill) {
				tv_tip.setVisibility(View.VISIBLE);
			} else {
				tv_tip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Local path of the last processed avatar; saving copies it into personalInfo when it is
	 * non-empty.
	 */
	private String photoPath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results return before super.onActivityResult, so the base class never sees
		// them.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case Constant.RequestCode.MINE_TAKE_SHOOT_CODE:
			// The camera wrote to the file behind mImageCaptureUri; that image is decoded scaled
			// to the screen width and saved again as a JPEG with a timestamp name in the portrait
			// directory, then shown and stored as the avatar path.
			if (mImageCaptureUri != null
					&& !TextUtils.isEmpty(mImageCaptureUri.getPath())) { // 拍摄照片
				photoPath = SDCardUtils.getHeadPortraitPath(
						mContext, System.currentTimeMillis() + ".jpg");
				Bitmap bitmap = ImageUtil.decodeBitmap(mImageCaptureUri.getPath(), screen_width);
				ImageUtil.saveJPEG_After(bitmap, photoPath);
				imageLoader.displayImage("file://" + photoPath,
						iv_mine_portrait, Global.getPortraitOption());
				if (personalInfo == null) {
					personalInfo = new StuPersonalInfo();
				}
				personalInfo.stu_avatar_200 = photoPath;
			}
			break;
		case Constant.RequestCode.MINE_SELECT_PICTURE_CODE:// 相册
			// The gallery returns a content URI, and the MediaStore DATA column is queried to get
			// a file path to decode; the cursor is closed in both branches.
			mImageCaptureUri = data.getData();
			Cursor photoCursor = getContentResolver().query(mImageCaptureUri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (photoCursor != null && photoCursor.moveToNext()) {
				photoPath = SDCardUtils.getHeadPortraitPath(
						mContext, System.currentTimeMillis() + ".jpg");
				Bitmap bitmap = ImageUtil.decodeBitmap(photoCursor.getString(0), screen_width);
				ImageUtil.saveJPEG_After(bitmap, photoPath);
				imageLoader.displayImage("file://" + photoPath,
						iv_mine_portrait, Global.getPortraitOption());
				if (personalInfo == null) {
					personalInfo = new StuPersonalInfo();
				}
				personalInfo.stu_avatar_200 = photoPath;
				photoCursor.close();
			} else if (photoCursor != null) {
				photoCursor.close();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_mine_portrait:
			listDialog.showDialog(mContext, PhotoType.getList(), null, selectInterface);
			break;
		case R.id.tv_gender:
			listDialog.showDialog(mContext, GenderType.getList(),tv_gender);
			break;
		case R.id.tv_birthday:
			datePickerDialog = new DatePickerDialog(mContext, new OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, like Calendar; set keeps the existing time of
					// day, and the tag stores the resulting milliseconds for the save handler.
					birthdayCalendar.set(year, monthOfYear, dayOfMonth);
					tv_birthday.setContentText(Utils.getDateStr(birthdayCalendar
							.getTime()));
					tv_birthday.setTag(birthdayCalendar.getTimeInMillis());
				}
			},
			birthdayCalendar.get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH),
			birthdayCalendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
			break;
		case R.id.tv_zone:
			// A new dialog is built on each click so that it uses the latest provinces list.
			cityDialog = new CityDialog(mContext, provinces, districtInterface);
			cityDialog.showDialog(mContext, tv_zone);
			break;
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_right:
			// Nickname and photo are copied only when non-empty, birthday and gender only when a
			// tag exists; phone, real name, QQ and weixin are always overwritten.
			if (personalInfo == null) {
				personalInfo = new StuPersonalInfo();
			}
			// The caller reads the saved info back from global, which holds null when none was stored.
			global.setStuPersonalInfo(personalInfo);
			if (!TextUtils.isEmpty(et_nickname.getText())) {
				personalInfo.nick_name = et_nickname.getText().toString();
			}
			if (tv_birthday.getTag() != null) {
				// The tag is converted through its string form, so it parses whether it holds a
				// Long or a number of another type.
				personalInfo.birthday = Long.valueOf(tv_birthday.getTag()+ "");
			}
			if (tv_gender.getTag() != null) {
				// The tag comes from genderType.getValue() in refreshData or from the gender list
				// dialog, and is mapped back with GenderType.getType.
				int genderValue = Integer.valueOf(tv_gender.getTag() + "");
				personalInfo.genderType = GenderType.getType(genderValue);
			}
			personalInfo.mobile_phone = et_phone_number.getContentText();
			personalInfo.real_name = et_real_name.getContentText();
			personalInfo.qq_num = et_qq_num.getContentText();
			personalInfo.weixin = et_micro_msg_num.getContentText();
			if (!TextUtils.isEmpty(photoPath)) {
				personalInfo.stu_avatar_200 = photoPath;
			}
			// A new request is built on each save, with this activity as listener for its success
			// and fail events.
			modifyStuPersonalInfo = new ReqModifyStuPersonalInfo(mContext, personalInfo);
			modifyStuPersonalInfo.addListener(this);
			modifyStuPersonalInfo.doWork();
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		// Both requests report here, and the event type alone tells which request finished.
		switch (event) {
		case EVENT_STU_SAVE_PERSONAL_INFO_SUCCESS:
			Utils.toRightAnimForResult(mContext, null);
			break;
		case EVENT_STU_SAVE_PERSONAL_INFO_FAIL:
			toShow(req.getFailInfo());
			break;
		case EVENT_CITY_LIST_SUCCESS:
			// Replaces the list that the next region dialog is built from.
			provinces = reqCityList.getCities();
			break;
		case EVENT_CITY_LIST_FAIL:
			toShow(req.getFailInfo());
			break;
		}
	}

	private SelectInterface selectInterface = new SelectInterface() {

		@Override
		public void select(int which, String item) {
			// which is the chosen PhotoType entry: 1 opens the camera, 2 opens the gallery, and
			// any other value does nothing.
			if (which == 1) { // 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The full-size photo goes to a timestamped temp file on external storage, and its
				// URI is kept so onActivityResult can read the path.
				mImageCaptureUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "tmp_avatar_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				try {
					intent.putExtra("return-data", true);
					StuPersonalInfoActivity.this.startActivityForResult(intent, Constant.RequestCode.MINE_TAKE_SHOOT_CODE);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (which == 2) { // 相册
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				StuPersonalInfoActivity.this.startActivityForResult(intent, Constant.RequestCode.MINE_SELECT_PICTURE_CODE);
			}
		}
	};
	private CityDialog cityDialog;
	
	/**
	 * Writes the chosen region codes and texts directly into personalInfo, so a region pick is
	 * saved even though refreshData is not run again.
	 */
	private DistrictInterface districtInterface = new DistrictInterface() {
		@Override
		public void operation(CityObj cityProvince, CityObj cityCity, CityObj cityArea) {
			if (personalInfo == null) {
				personalInfo = new StuPersonalInfo();
			}
			// All three levels are copied as code and display text; the text fields are what
			// refreshData joins for display.
			personalInfo.province_id = cityProvince.district_code;
			personalInfo.province_text = cityProvince.district_text;
			personalInfo.city_id = cityCity.district_code;
			personalInfo.city_text = cityCity.district_text;
			personalInfo.area_id = cityArea.district_code;
			personalInfo.area_text = cityArea.district_text;
		}
	};
}
