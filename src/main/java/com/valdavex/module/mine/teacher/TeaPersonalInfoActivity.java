/*
 * Shows a teacher's stored profile and lets the user edit and save it. On start it loads the
 * cached profile from global state into the views, requests the city list over the network and
 * reads the school list from the local database. Pickers and dialogs write choices either straight
 * into personalInfo or into view tags, and the save button copies tags and text fields into
 * personalInfo before sending a modify request. Camera or gallery photos are re-encoded to a local
 * JPEG whose path becomes the avatar, and teaching domains round-trip through DomainsActivity as
 * an activity result. onUpdate receives the outcome of both network requests.
 */
package com.valdavex.module.mine.teacher;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.valdavex.common.Constant;
import com.valdavex.common.Global;
import com.valdavex.db.DBService;
import com.valdavex.dialogs.CityDialog;
import com.valdavex.dialogs.CityObj;
import com.valdavex.dialogs.DistrictObj;
import com.valdavex.dialogs.ListDialog;
import com.valdavex.dialogs.SchoolCategoryDialog;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.GenderType;
import com.valdavex.enums.PhotoType;
import com.valdavex.home.https.ReqCityList;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.CategoryInterface;
import com.valdavex.interfaces.DistrictInterface;
import com.valdavex.interfaces.SelectInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.teacher.https.ReqModifyTeaPersonalInfo;
import com.valdavex.module.mine.teacher.models.TeaPersonalInfo;
import com.valdavex.module.mine.teacher.models.TeacherDomainInfo;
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
 * The activity is the click listener for every picker view and the ReqListener for both the
 * city-list and save requests, so onUpdate tells them apart only by the Event value.
 */
public class TeaPersonalInfoActivity extends BaseActivity<Object> implements View.OnClickListener, ReqListener {
	private ReqModifyTeaPersonalInfo reqModifyTeaPersonalInfo;
	private ReqCityList reqCityList;
	private DBService dbService;
	/**
	 * Holds the camera output file set just before capture is launched, which onActivityResult
	 * reads back; a gallery pick overwrites it with the picked content URI.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Path of the latest re-encoded portrait; a non-empty value means a new photo was chosen and
	 * is copied into personalInfo on save.
	 */
	private String photoPath;
	private CityDialog cityDialog;
	private SchoolCategoryDialog schoolCategoryDialog;
	/**
	 * Profile being edited: taken from global in refreshData, replaced by an empty object if
	 * absent, and mutated directly by the school and district callbacks and by activity results.
	 */
	private TeaPersonalInfo personalInfo;
	/**
	 * Seeds the date picker; after refreshData it holds the stored birthday, so a stored 0 leaves
	 * it at the epoch start rather than today.
	 */
	private Calendar birthdayCalendar;
	private DatePickerDialog datePickerDialog;
	/**
	 * A value starting with this prefix is treated as a remote avatar URL, anything else as a
	 * local file path.
	 */
	private String HTTPPREFIX = "http://";

	private NormalSelectView tv_domain;
	private NormalSelectView tv_job;

	/**
	 * Stays empty until the city request succeeds, so the zone dialog opened earlier receives an
	 * empty list.
	 */
	private List<CityObj> provinces = new ArrayList<CityObj>();
	private List<DistrictObj> schools = new ArrayList<DistrictObj>();
	/**
	 * Domain codes and display text passed to DomainsActivity and replaced by its result.
	 */
	private TeacherDomainInfo domainInfo = new TeacherDomainInfo();

	private ImageView iv_mine_portrait;
	private NormalSelectView tv_birthday;
	private NormalSelectView tv_belong_zone;
	private NormalSelectView tv_gender;
	private NormalSelectView tv_belong_school;
	private EditText et_real_name;

	private NormalEditView et_phone_number;
	private NormalEditView et_qq_num;
	private NormalEditView et_micro_msg_num;
	private ListDialog listDialog;

	private StringBuilder zoneBuilder = new StringBuilder();
	private StringBuilder schoolBuilder = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the view ids looked up in
		// initViewAfterOnCreate exist by the time BaseActivity's setup runs.
		setContentView(R.layout.tea_personal_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		iv_mine_portrait = (ImageView) findViewById(R.id.iv_mine_portrait);
		tv_birthday = (NormalSelectView) findViewById(R.id.tv_birthday);
		tv_belong_zone = (NormalSelectView) findViewById(R.id.tv_belong_zone);
		tv_gender = (NormalSelectView) findViewById(R.id.tv_gender);
		tv_domain = (NormalSelectView) findViewById(R.id.tv_domain);
		tv_job = (NormalSelectView) findViewById(R.id.tv_job);
		tv_belong_school = (NormalSelectView) findViewById(R.id.tv_belong_school);
		et_phone_number = (NormalEditView) findViewById(R.id.et_phone_number);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_qq_num = (NormalEditView) findViewById(R.id.et_qq_num);
		et_micro_msg_num = (NormalEditView) findViewById(R.id.et_micro_msg_num);
		iv_mine_portrait.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		tv_belong_zone.setOnClickListener(this);
		tv_gender.setOnClickListener(this);
		tv_job.setOnClickListener(this);
		tv_belong_school.setOnClickListener(this);
		tv_domain.setOnClickListener(this);
		iv_mine_portrait.setOnClickListener(this);

		// The title-bar back and save views are dispatched in onClick by R.id.iv_left and
		// R.id.tv_right.
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		getRightTV(R.string.save_text).setOnClickListener(this);
		setTitleStrId(R.string.personal_info);
	}

	@Override
	public void initDataAfterOnCreate() {
		reqCityList = new ReqCityList(mContext, null, false);
		reqCityList.addListener(this);
		// The city list loads asynchronously; onUpdate stores it in provinces on success.
		reqCityList.doWork();
		dbService = new DBService(mContext, global.getDbHelper());
		birthdayCalendar = Calendar.getInstance();
		listDialog = new ListDialog(mContext);
		// Must run after birthdayCalendar is created, because refreshData sets its time from the
		// stored birthday.
		refreshData();
		// The pickers and results write into personalInfo, so start from an empty one as the save does.
		if (personalInfo == null) {
			personalInfo = new TeaPersonalInfo();
		}
		// The school list is read synchronously from the local database.
		schools = dbService.getSchoolList();
	}

	// 刷新数据
	private void refreshData() {
		personalInfo = global.getTeaPersonalInfo();
		if (personalInfo != null) {
			if (!TextUtils.isEmpty(personalInfo.exp_avatar_200)) {
				if (personalInfo.exp_avatar_200.startsWith(HTTPPREFIX)) {
					imageLoader.displayImage(personalInfo.exp_avatar_200, iv_mine_portrait, Global.getPortraitOption());
				} else {
					imageLoader.displayImage("file://" + personalInfo.exp_avatar_200, iv_mine_portrait, Global.getPortraitOption());
				}
			}
			birthdayCalendar.setTimeInMillis(personalInfo.birthday);
			// A birthday of 0 counts as unset and leaves the label empty.
			if (personalInfo.birthday != 0)
				tv_birthday.setContentText(Utils.getDateStr(birthdayCalendar.getTime()));
			if (personalInfo.genderType != null) {
				// The gender tag holds the numeric value that save converts back with
				// GenderType.getType; without a tag saving is refused.
				tv_gender.setTag(personalInfo.genderType.getValue());
				tv_gender.setContentText(personalInfo.genderType.getText());
			}

			// Zone parts are joined with two spaces, skipping empty ones, e.g. province A, no
			// city, area C gives "A  C".
			if (!TextUtils.isEmpty(personalInfo.province_text)) {
				zoneBuilder.append(personalInfo.province_text);
			}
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
				tv_belong_zone.setContentText(zoneBuilder.toString());
			}

			// The phone row is hidden when the profile has no phone number.
			if (TextUtils.isEmpty(personalInfo.mobile_phone)) {
				et_phone_number.setVisibility(View.GONE);
			} else {
				et_phone_number.setVisibility(View.VISIBLE);
				et_phone_number.setContentText(personalInfo.mobile_phone);
			}

			if (!TextUtils.isEmpty(personalInfo.school_name)) {
				schoolBuilder.append(personalInfo.school_name);
			}
			if (!TextUtils.isEmpty(personalInfo.department_name)) {
				if (schoolBuilder.length() > 0) {
					schoolBuilder.append("  " + personalInfo.department_name);
				} else {
					schoolBuilder.append(personalInfo.department_name);
				}
			}

			if (schoolBuilder.length() > 0) {
				tv_belong_school.setContentText(schoolBuilder.toString());
			}

			resetDomains();
			et_phone_number.setContentText(personalInfo.mobile_phone);
			et_real_name.setText(personalInfo.real_name);
			et_qq_num.setContentText(personalInfo.qq_num);
			et_micro_msg_num.setContentText(personalInfo.weixin);
		}
	}

	/**
	 * Builds the domain label from comma-separated domain_names and parses domain_ids into
	 * domainInfo codes. Names are joined with a full-width comma and cut after the third: names
	 * a,b,c,d give "a，b，c" plus the and_all text, three names give the same suffix, two give
	 * "a，b".
	 */
	private void resetDomains() {
		if (!TextUtils.isEmpty(personalInfo.duty_name)) {
			tv_job.setContentText(personalInfo.duty_name);
		}
		if (!TextUtils.isEmpty(personalInfo.domain_names)) {
			domainInfo.domainText = personalInfo.domain_names;
			String[] names = personalInfo.domain_names.split(",");
			String[] ids = personalInfo.domain_ids.split(",");
			StringBuilder nameBuilder = new StringBuilder();
			for (int i = 0; i < names.length; i++) {
				if (i == 0) {
					nameBuilder.append(names[i]);
				} else {
					if (i == 2) {
						nameBuilder.append("，").append(names[i]).append(mContext.getString(R.string.and_all));
						break;
					} else {
						nameBuilder.append("，").append(names[i]);
					}
				}
			}

			// Only non-empty all-digit ids are kept, e.g. "3,,x,7" gives codes 3 and 7.
			domainInfo.domainCodes = new ArrayList<>();
			for (String id : ids) {
				if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
					domainInfo.domainCodes.add(Integer.valueOf(id));
				}
			}

			if (!TextUtils.isEmpty(nameBuilder)) {
				tv_domain.setContentText(nameBuilder.toString());
				// domainText ends up as the shortened label, replacing the full names set above.
				domainInfo.domainText = nameBuilder.toString();
			}
		} else {
			// With no domain names, the label and the codes are both cleared.
			tv_domain.setContentText("");
			domainInfo.domainCodes = new ArrayList<>();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the current state untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case Constant.RequestCode.MINE_TAKE_SHOOT_CODE:
				if (mImageCaptureUri != null && !TextUtils.isEmpty(mImageCaptureUri.getPath())) {
					// The captured file is decoded scaled against screen_width and saved as a new
					// timestamped JPEG in the portrait folder; that copy is displayed and becomes
					// the avatar.
					photoPath = SDCardUtils.getHeadPortraitPath(mContext, System.currentTimeMillis() + ".jpg");
					ImageUtil.saveJPEG_After(ImageUtil.decodeBitmap(mImageCaptureUri.getPath(), screen_width), photoPath);
					imageLoader.displayImage("file://" + photoPath, iv_mine_portrait, Global.getPortraitOption());
					personalInfo.exp_avatar_200 = photoPath;
				}
				break;
			case Constant.RequestCode.MINE_SELECT_PICTURE_CODE:
				mImageCaptureUri = data.getData();

				// The MediaStore DATA column gives the picked image's file path; only the first
				// row is used because the loop breaks after one pass.
				Cursor cursor = getContentResolver().query(mImageCaptureUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						photoPath = SDCardUtils.getHeadPortraitPath(mContext, System.currentTimeMillis() + ".jpg");
						ImageUtil.saveJPEG_After(ImageUtil.decodeBitmap(cursor.getString(0), screen_width), photoPath);
						imageLoader.displayImage("file://" + photoPath, iv_mine_portrait, Global.getPortraitOption());
						personalInfo.exp_avatar_200 = photoPath;
						break;
					}
					cursor.close();
				}
				break;
			case Constant.RequestCode.CHECK_DOMAIN_CODE:
				// DomainsActivity returns a serializable TeacherDomainInfo under "data"; its codes
				// become a comma string and resetDomains rebuilds the label from the new names.
				domainInfo = (TeacherDomainInfo) data.getSerializableExtra("data");
				personalInfo.domain_ids = toIds(domainInfo.domainCodes);
				personalInfo.domain_names = domainInfo.domainText;
				resetDomains();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Joins ids with commas and returns an empty string for a null or empty list, e.g. [3, 7]
	 * gives "3,7".
	 */
	private String toIds(List<Integer> ids) {
		StringBuilder idsBuilder = new StringBuilder();
		if (ids != null && ids.size() > 0) {
			for (Integer id : ids) {
				if (idsBuilder.length() > 0) {
					idsBuilder.append(",").append(String.valueOf(id));
					continue;
				}
				idsBuilder.append(String.valueOf(id));
			}
		}
		return idsBuilder.toString();
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
			case EVENT_TEA_SAVE_PERSONAL_INFO_SUCCESS:
				// A successful save closes the screen with a result for the caller.
				Utils.toRightAnimForResult(mContext, null);
				break;
			case EVENT_TEA_SAVE_PERSONAL_INFO_FAIL:
				toShow(req.getFailInfo());
				break;
			case EVENT_CITY_LIST_SUCCESS:
				// Stored so the zone dialog can be built from it on the next click.
				provinces = reqCityList.getCities();
				break;
			case EVENT_CITY_LIST_FAIL:
				toShow(req.getFailInfo());
				break;
		}
	}

	private SelectInterface selectInterface = new SelectInterface() {
		@Override
		public void select(int position, String content) {
			// Position 1 starts the camera and 2 the gallery picker; any other position does
			// nothing.
			if (position == 0x01) {// 拍照选择
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to a timestamped temp file in the external
				// storage root, the same URI onActivityResult later decodes.
				mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				try {
					intent.putExtra("return-data", true);
					startActivityForResult(intent, Constant.RequestCode.MINE_TAKE_SHOOT_CODE);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else if (position == 0x02) {// 相册选择
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				startActivityForResult(intent, Constant.RequestCode.MINE_SELECT_PICTURE_CODE);
			}
		}
	};

	private CategoryInterface schoolInterface = new CategoryInterface() {
		@Override
		public void operation(DistrictObj schoolObj, DistrictObj departObj) {
			// The chosen school and department are written into personalInfo at once, so they are
			// sent on the next save without further checks.
			personalInfo.school_id = schoolObj.district_code;
			personalInfo.school_name = schoolObj.district_text;
			personalInfo.department_id = departObj.district_code;
			personalInfo.department_name = departObj.district_text;
		}
	};

	private DistrictInterface districtInterface = new DistrictInterface() {
		@Override
		public void operation(CityObj provinceObj, CityObj cityObj, CityObj districtObj) {
			// The chosen province, city and district codes and texts go straight into
			// personalInfo.
			personalInfo.province_id = provinceObj.district_code;
			personalInfo.province_text = provinceObj.district_text;
			personalInfo.city_id = cityObj.district_code;
			personalInfo.city_text = cityObj.district_text;
			personalInfo.area_id = districtObj.district_code;
			personalInfo.area_text = districtObj.district_text;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_belong_school:
				schoolCategoryDialog = new SchoolCategoryDialog(mContext, schools, schoolInterface);
				schoolCategoryDialog.showDialog(mContext, tv_belong_school);
				break;
			case R.id.iv_mine_portrait:
				listDialog.showDialog(mContext, PhotoType.getList(), null, selectInterface);
				break;
			case R.id.tv_gender:
				listDialog.showDialog(mContext, GenderType.getList(), tv_gender);
				break;
			case R.id.tv_birthday:
				datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// set keeps the calendar's current time of day; only year, month and day
						// change.
						birthdayCalendar.set(year, monthOfYear, dayOfMonth);
						tv_birthday.setContentText(Utils.getDateStr(birthdayCalendar.getTime()));
						// The chosen date is kept as milliseconds in the tag, which save converts
						// back into personalInfo.birthday.
						tv_birthday.setTag(birthdayCalendar.getTimeInMillis());
					}
				}, birthdayCalendar.get(Calendar.YEAR), birthdayCalendar.get(Calendar.MONTH), birthdayCalendar.get(Calendar.DATE));
				datePickerDialog.show();
				break;
			case R.id.iv_left:
				Utils.toRightAnim(mContext);
				break;
			case R.id.tv_right:
				if (personalInfo == null) {
					personalInfo = new TeaPersonalInfo();
				}
				// The birthday is only overwritten when a date was picked in this session, since
				// the tag is set only by the date picker.
				if (tv_birthday.getTag() != null) {
					personalInfo.birthday = Long.valueOf(tv_birthday.getTag().toString());
				}
				// Gender is mandatory: without a tag a message is shown and nothing is sent.
				if (tv_gender.getTag() == null) {
					toShow(R.string.gender_is_empty);
					break;
				} else {
					personalInfo.genderType = GenderType.getType(Integer.valueOf(tv_gender.getTag().toString()));
				}
				// Phone, QQ and WeChat fields overwrite the profile even when empty, while the
				// real name is only overwritten when non-empty.
				personalInfo.mobile_phone = et_phone_number.getContentText();
				if (!TextUtils.isEmpty(et_real_name.getText())) {
					personalInfo.real_name = et_real_name.getText().toString();
				}
				personalInfo.qq_num = et_qq_num.getContentText();
				personalInfo.weixin = et_micro_msg_num.getContentText();


				// Job is only updated when the job view carries a tag, so an untouched picker
				// keeps the stored duty.
				if (tv_job.getTag() != null) {
					personalInfo.duty_id = Integer.valueOf(tv_job.getTag().toString());
					personalInfo.duty_name = tv_job.getContentText();
				}
				// A photo chosen here replaces the avatar path, overriding the stored remote URL.
				if (!TextUtils.isEmpty(photoPath)) {
					personalInfo.exp_avatar_200 = photoPath;
				}

				// A new request is built for every save, with this activity listening for the
				// success or failure event.
				reqModifyTeaPersonalInfo = new ReqModifyTeaPersonalInfo(mContext, personalInfo);
				reqModifyTeaPersonalInfo.addListener(this);
				reqModifyTeaPersonalInfo.doWork();
				break;
			case R.id.tv_belong_zone:
				// The dialog gets whatever provinces holds now, which is empty until the city
				// request has succeeded.
				cityDialog = new CityDialog(mContext, provinces, districtInterface);
				cityDialog.showDialog(mContext, tv_belong_zone);
				break;
			case R.id.tv_job:
				listDialog.showDialog(mContext, global.getJobList(), tv_job);
				break;
			case R.id.tv_domain:
				Intent intent = new Intent(mContext, DomainsActivity.class);
				// The current domain selection is passed in so DomainsActivity can start from it;
				// the result arrives under CHECK_DOMAIN_CODE.
				intent.putExtra("data", domainInfo);
				Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.CHECK_DOMAIN_CODE);
				break;
		}
	}
}
