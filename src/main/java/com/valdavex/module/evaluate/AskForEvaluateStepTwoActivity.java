/*
 * Second step of an evaluation request, where the user types an artist name and picks categories
 * through DomainsActivity. The name and the comma-joined category ids are written into the
 * TeacherArtistModel held by global. Only the teacher name received from the previous step is
 * forwarded to AskForEvaluateStepThreeActivity. The category view's tag records that a picker
 * result has arrived, and resetDomains turns the picked names into a short summary for display.
 */
package com.valdavex.module.evaluate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.teacher.DomainsActivity;
import com.valdavex.module.mine.teacher.models.TeacherDomainInfo;
import com.valdavex.module.teacher.TeacherArtistModel;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalSelectView;

import java.util.List;

/**
 * 评估
 * 
 */
public class AskForEvaluateStepTwoActivity extends BaseActivity<Object> implements View.OnClickListener {

	private EditText et_artitst_name;
	private NormalSelectView tv_artitst_category;
	private TeacherDomainInfo domainInfo = new TeacherDomainInfo();
	private TeacherArtistModel artistModel;
	private String teacher_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ask_for_evaluate_step_two);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		et_artitst_name = (EditText) findViewById(R.id.et_artitst_name);
		tv_artitst_category = (NormalSelectView) findViewById(R.id.tv_artitst_category);
		tv_artitst_category.setOnClickListener(this);

		setTitleStrId(R.string.ask_for_evaluate_title);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		getRightTV(R.string.next_step).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// Held by reference, so artist_name and artist_label_str written below change the same
		// instance that global returns to later steps.
		this.artistModel = global.getArtistModel();
		intent = getIntent();
		if (intent != null) {
			this.teacher_name = intent.getStringExtra("data");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_artitst_category:
			intent = new Intent(mContext, DomainsActivity.class);
			// The current selection is sent to the picker, and its answer comes back in
			// onActivityResult under the same request code.
			intent.putExtra("data", domainInfo);
			Utils.toLeftAnimForResult(mContext, intent, Constant.RequestCode.TO_SELECT_ARTIST_CATEGORY);
			break;
		case R.id.tv_right:
			// The name is stored in the model before it is checked, so an empty name is written
			// too.
			artistModel.artist_name = et_artitst_name.getText().toString();
			if (TextUtils.isEmpty(artistModel.artist_name)) {
				toShow(R.string.hint_artist_name);
				break;
			}
			
			// A null tag means no picker result has come back; a returned empty id list sets the
			// tag to "", which is non-null and passes this check.
			if (tv_artitst_category.getTag() == null) {
				toShow(R.string.plase_select_artist_category);
				break;
			}
			
			intent = new Intent(mContext, AskForEvaluateStepThreeActivity.class);
			// Only the teacher name travels in the intent; the name and categories reach the next
			// step through the shared model.
			intent.putExtra("data", teacher_name);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constant.RequestCode.TO_SELECT_ARTIST_CATEGORY) {
				// Replacing domainInfo means the next picker launch sends this selection.
				domainInfo = (TeacherDomainInfo) data.getSerializableExtra("data");
				String domain_ids = toIds(domainInfo.domainCodes);
				artistModel.artist_label_str = domain_ids;
				tv_artitst_category.setTag(domain_ids);
				resetDomains();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows at most three names joined by a full-width comma, adding the and_all text when a third
	 * exists: "A,B,C,D" gives "A，B，C" plus and_all, and "A,B" gives "A，B"; empty text returns
	 * early and keeps the old display.
	 */
	private void resetDomains() {
		if (TextUtils.isEmpty(domainInfo.domainText)) {
			return;
		}
		String[] names = domainInfo.domainText.split(",");

		StringBuilder nameBuilder = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (i == 0) {
				nameBuilder.append(names[i]);
			} else {
				if (i == 2) {
					nameBuilder.append("，").append(names[i]).append(mContext.getString(R.string.and_all));
					break;
				}
				nameBuilder.append("，").append(names[i]);
			}
		}

		if (!TextUtils.isEmpty(nameBuilder)) {
			tv_artitst_category.setContentText(nameBuilder.toString());
		}
	}

	/**
	 * Joins ids with plain commas, e.g. [3, 7, 12] gives "3,7,12"; null or empty gives "".
	 */
	private String toIds(List<Integer> ids) {
		StringBuilder idsBuilder = new StringBuilder();
		if (ids != null && ids.size() > 0) {
			for (Integer id : ids) {
				if (idsBuilder.length() > 0) {
					idsBuilder.append(",").append(String.valueOf(id));
				} else {
					idsBuilder.append(String.valueOf(id));
				}
			}
		}
		return idsBuilder.toString();
	}
}
