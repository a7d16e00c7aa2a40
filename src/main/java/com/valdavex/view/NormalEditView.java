/*
 * A titled text input configured from XML. The constructor inflates a layout into this view and
 * reads attributes from the NormalSelectView styleable. The InputType text is mapped onto Android
 * input-type flags, and MaxLength installs a length filter. Gravity, Enable, title colour and
 * background colour are applied only when they are given. After construction, the setters and
 * getters work directly on the inflated title and edit fields.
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

public class NormalEditView extends LinearLayout {

	private View contentView;
	private TextView tv_edit_title;
	private EditText et_edit_text;
	private View parent_view;

	public NormalEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}

	private void initData(Context context, AttributeSet attrs) {

		// Inflating with this view as the root attaches the layout as a child, so the findViewById
		// calls below search it.
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.normal_edit_view, this);

		parent_view = contentView.findViewById(R.id.parent_view);
		// 标题的tv_title
		tv_edit_title = (TextView) contentView
				.findViewById(R.id.tv_edit_title);
		// 文本内容tv_content
		et_edit_text = (EditText) contentView.findViewById(R.id.et_edit_text);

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
		// An absent InputType keeps the layout's own type, and any unrecognised value falls back
		// to plain text.
		if (!TextUtils.isEmpty(inputType) && et_edit_text != null) {
			if ("phone".equals(inputType)) {
				et_edit_text.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if ("number".equals(inputType)) {
				et_edit_text.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("numberDecimal".equals(inputType)) {// 小数点
				// The decimal flag only modifies the number class, so both are combined; with the
				// flag alone the field would have no number class.
				et_edit_text
						.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
			} else if ("email".equals(inputType)) {
				et_edit_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if ("password".equals(inputType)) {
				et_edit_text.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				et_edit_text.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}

		// 获取标题的颜色
		int titleColor = textStyle.getColor(R.styleable.NormalSelectView_TitleTextColor,
				context.getResources().getColor(R.color.light_text));
		// The title colour defaults to the light_text colour when the attribute is not given.
		if (tv_edit_title != null) {
			tv_edit_title.setText(titleText);
			tv_edit_title.setTextColor(titleColor);
		}
		// 获取背景颜色
		int color = textStyle.getColor(R.styleable.NormalSelectView_BackgroundColor, -1);
		// -1 is the default for an unset attribute. Both -1, which is opaque white as ARGB, and 0,
		// which is fully transparent, are treated as no background, so neither colour can be set
		// through this attribute.
		if (color != 0 && color != -1) {
			parent_view.setBackgroundColor(color);
		}

		// 设置输入内容的位置
		CharSequence gravityStr = textStyle.getText(R.styleable.NormalSelectView_Gravity);
		if (et_edit_text != null && !TextUtils.isEmpty(gravityStr)) {
			// Any value other than "left" right-aligns the typed text.
			if ("left".equals(gravityStr)) {
				et_edit_text.setGravity(Gravity.LEFT);
			} else {
				et_edit_text.setGravity(Gravity.RIGHT);
			}
		}
		// 是否可编辑属性值
		boolean enable = textStyle.getBoolean(R.styleable.NormalSelectView_Enable, true);
		// Enable only ever disables the field, so true leaves the layout's own enabled state.
		if (et_edit_text != null && !enable) {
			et_edit_text.setEnabled(enable);
		}
		// 限制输入长度
		if (maxLength != 0 && et_edit_text != null) {
			// This replaces any filters declared in the layout. Because the content text is set
			// afterwards, it passes through this filter; for example, MaxLength 4 turns "123456"
			// into "1234".
			InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
			et_edit_text.setFilters(filters);
		}
		if (tv_edit_title != null) {
			tv_edit_title.setText(titleText);
		}
		if (et_edit_text != null) {
			// The text is set last so that the input type and length filter are already in place.
			et_edit_text.setText(contentText);
		}
		// The TypedArray is returned to the system for reuse, so no attribute may be read after
		// this point.
		textStyle.recycle();
	}

	public void setTitleText(String titleText) {
		tv_edit_title.setText(titleText);
	}

	public String getTitleText() {
		return tv_edit_title.getText().toString();
	}

	public void setContentText(String contentText) {
		et_edit_text.setText(contentText);
	}

	public String getContentText() {
		return et_edit_text.getText().toString();
	}
}
