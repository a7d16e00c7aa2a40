/*
 * A titled text input with a unit label beside it. It is configured from the NormalSelectView
 * styleable in the same way as NormalEditView, and it also reads a Unit attribute. It maps the
 * InputType text onto Android input-type flags, applies Gravity and a MaxLength filter, and then
 * sets the title and content text. It has no title-colour, background or Enable handling. The
 * accessors afterwards read and write the inflated title, edit and unit fields directly.
 */
package com.valdavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.education.R;

/**
 * 带单位，可输入类型text,number,numberDecimal,email,phone,password
 */
public class NormalEditViewUnit extends LinearLayout {
	private View contentView;
	private TextView tv_edit_unit_title;
	private EditText et_edit_unit_text;
	private TextView tv_edit_unit;

	public NormalEditViewUnit(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}

	private void initData(Context context, AttributeSet attrs) {

		// Inflating with this view as the root attaches the layout as a child, which the lookups
		// below rely on.
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.normal_edit_view_unit, this);

		// 标题的tv_title
		tv_edit_unit_title = (TextView) contentView
				.findViewById(R.id.tv_edit_unit_title);
		// 文本内容tv_content
		et_edit_unit_text = (EditText) contentView
				.findViewById(R.id.et_edit_unit_text);
		// 单位
		tv_edit_unit = (TextView) contentView.findViewById(R.id.tv_edit_unit);

		// 自定义属性
		TypedArray textStyle = context.obtainStyledAttributes(attrs,
				R.styleable.NormalSelectView);

		// 标题
		CharSequence titleText = textStyle.getText(R.styleable.NormalSelectView_TitleText);
		// 输出内容
		CharSequence contentText = textStyle.getText(R.styleable.NormalSelectView_ContentText);
		// 最长限制
		int maxLength = textStyle.getInt(R.styleable.NormalSelectView_MaxLength, 0);
		// 输出类型
		CharSequence inputType = textStyle.getText(R.styleable.NormalSelectView_InputType);
		// 单位
		CharSequence unitStr = textStyle.getText(R.styleable.NormalSelectView_Unit);
		// An absent InputType keeps the layout's type, and unknown values fall back to plain text.
		if (!TextUtils.isEmpty(inputType) && et_edit_unit_text != null) {
			if ("phone".equals(inputType)) {
				et_edit_unit_text.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if ("number".equals(inputType)) {
				et_edit_unit_text.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("numberDecimal".equals(inputType)) {// 小数点
				// The decimal flag is only meaningful together with the number class, so both bits
				// are set.
				et_edit_unit_text
						.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			} else if ("email".equals(inputType)) {
				et_edit_unit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if ("password".equals(inputType)) {
				et_edit_unit_text.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				et_edit_unit_text.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
		// An empty or missing Unit keeps whatever unit text the layout defines.
		if (tv_edit_unit != null && !TextUtils.isEmpty(unitStr)) {
			tv_edit_unit.setText(unitStr);
		}

		// 设置输入内容的位置
		CharSequence gravityStr = textStyle.getText(R.styleable.NormalSelectView_Gravity);
		// Any Gravity value other than "left" right-aligns the input text.
		if (tv_edit_unit != null && !TextUtils.isEmpty(gravityStr)) {
			if ("left".equals(gravityStr)) {
				et_edit_unit_text.setGravity(Gravity.LEFT);
			} else {
				et_edit_unit_text.setGravity(Gravity.RIGHT);
			}
		}
		// 限制输入长度
		if (maxLength != 0 && et_edit_unit_text != null) {
			// This filter replaces any filters declared in the layout, and it also trims the
			// content text set below; for example, MaxLength 3 shortens "9999" to "999".
			InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
			et_edit_unit_text.setFilters(filters);
		}
		if (tv_edit_unit_title != null) {
			tv_edit_unit_title.setText(titleText);
		}
		if (et_edit_unit_text != null) {
			et_edit_unit_text.setText(contentText);
		}

		// The TypedArray must not be read after it is recycled.
		textStyle.recycle();

	}

	public void setTitleText(String titleText) {
		tv_edit_unit_title.setText(titleText);
	}

	public String getTitleText() {
		return tv_edit_unit_title.getText().toString();
	}

	public void setContentText(String contentText) {
		et_edit_unit_text.setText(contentText);
	}

	public String getContentText() {
		return et_edit_unit_text.getText().toString();
	}

	/**
	 * This overrides the unit text from the XML at runtime.
	 */
	public void setContentUnitText(String unit) {
		tv_edit_unit.setText(unit);
	}

	public String getContentUnitText() {
		return tv_edit_unit.getText().toString();
	}
}
