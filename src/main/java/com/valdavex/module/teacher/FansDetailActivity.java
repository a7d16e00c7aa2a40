/*
 * Read-only profile of a fan, filled from the StuPersonalInfo passed as "data". It shows the
 * 200-size avatar, nickname, real name, gender, formatted birthday, address, QQ number and weixin
 * field. The gender row appears only when genderType is set. Tapping the portrait opens the
 * 800-size avatar in ImageBrowserActivity. The portrait listener is attached only after the data
 * has been read, so the portrait stays unclickable when there is no intent.
 */
package com.valdavex.module.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.student.models.StuPersonalInfo;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalSelectView;

public class FansDetailActivity extends BaseActivity<StuPersonalInfo> implements View.OnClickListener {

	private ImageView iv_mine_portrait;
	private TextView tv_nickname;
	private NormalSelectView tv_gender;
	private NormalSelectView tv_birthday;
	private NormalSelectView tv_zone;
	private NormalSelectView tv_qq_num;
	private NormalSelectView tv_micro_msg_num;
	private StuPersonalInfo personalInfo;
	private NormalSelectView tv_real_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fans_detail_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		iv_mine_portrait = (ImageView) findViewById(R.id.iv_mine_portrait);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		
		tv_real_name = (NormalSelectView) findViewById(R.id.tv_real_name);
		tv_gender = (NormalSelectView) findViewById(R.id.tv_gender);
		tv_birthday = (NormalSelectView) findViewById(R.id.tv_birthday);
		tv_zone = (NormalSelectView) findViewById(R.id.tv_zone);
		tv_qq_num = (NormalSelectView) findViewById(R.id.tv_qq_num);
		tv_micro_msg_num = (NormalSelectView) findViewById(R.id.tv_micro_msg_num);
		
		setTitleStrId(R.string.fans_detail);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		if(intent != null){
			personalInfo = (StuPersonalInfo) intent.getSerializableExtra("data");
			imageLoader.displayImage(personalInfo.stu_avatar_200, iv_mine_portrait, Global.getPortraitOption());
			tv_nickname.setText(personalInfo.nick_name);
			tv_real_name.setContentText(personalInfo.real_name);
			// A null genderType hides the gender row entirely instead of showing it blank.
			if(null != personalInfo.genderType){
				tv_gender.setVisibility(View.VISIBLE);
				tv_gender.setContentText(personalInfo.genderType.getText());
			}else{
				tv_gender.setVisibility(View.GONE);
			}
			// The raw birthday value is turned into display text by Utils.getDateStr.
			tv_birthday.setContentText(Utils.getDateStr(personalInfo.birthday));
			tv_zone.setContentText(personalInfo.address);
			tv_qq_num.setContentText(personalInfo.qq_num);
			tv_micro_msg_num.setContentText(personalInfo.weixin);
			// Registered here rather than in initViewAfterOnCreate, so it is set only when an
			// intent was present.
			iv_mine_portrait.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_mine_portrait:
			// If the 800-size avatar is empty, the tap does nothing; unlike ArtistDetailActivity,
			// no message is shown.
			if(personalInfo != null && !TextUtils.isEmpty(personalInfo.stu_avatar_800)){
				intent =new Intent(mContext, ImageBrowserActivity.class);
				intent.putExtra("data", personalInfo.stu_avatar_800);
				Utils.toFadeIn(mContext, intent, false);
			}
			break;
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		}
	}
}
