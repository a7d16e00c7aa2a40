/*
 * A titled row that shows a read-only text value, optionally with an arrow at its right. The
 * constructor inflates the layout and reads the NormalSelectView styleable to set the title, title
 * colour, content text, text gravity and arrow. After that, the plain setters and getters work
 * directly on the two inflated text views.
 */
package com.valdavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.education.R;

public class NormalSelectView extends LinearLayout {

	private View contentView;
	private TextView tv_select_title;
	private TextView tv_select_text;

	public NormalSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}

	private void initData(Context context, AttributeSet attrs) {

		// Inflating into this view as the root attaches the layout, which the lookups below depend
		// on.
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.normal_select_textview, this);

		tv_select_title = (TextView) contentView.findViewById(R.id.tv_select_title);
		tv_select_text = (TextView) contentView.findViewById(R.id.tv_select_text);
		// 自定义属性

		TypedArray textStyle = context.obtainStyledAttributes(attrs,
				R.styleable.NormalSelectView);

		// 标题
		CharSequence titleText = textStyle.getText(R.styleable.NormalSelectView_TitleText);
		// 输出内容
		CharSequence contentText = textStyle.getText(R.styleable.NormalSelectView_ContentText);
		// 标题的颜色值
		int titleColor = textStyle.getColor(R.styleable.NormalSelectView_TitleTextColor,
				context.getResources().getColor(R.color.light_text));
		// The title colour defaults to the light_text colour when the attribute is not given.
		if (tv_select_title != null) {
			tv_select_title.setText(titleText);
			tv_select_title.setTextColor(titleColor);
		}
		if (tv_select_text != null) {
			tv_select_text.setText(contentText);
		}

		// 设置输入内容的位置
		CharSequence gravityStr = textStyle.getText(R.styleable.NormalSelectView_Gravity);
		// Any Gravity value other than "left" right-aligns the content text.
		if (tv_select_text != null && !TextUtils.isEmpty(gravityStr)) {
			if ("left".equals(gravityStr)) {
				tv_select_text.setGravity(Gravity.LEFT);
			} else {
				tv_select_text.setGravity(Gravity.RIGHT);
			}
		}

		// 是否显示箭头图标
		boolean show_arrow = textStyle.getBoolean(
				R.styleable.NormalSelectView_HasDrawable, true);
		// HasDrawable defaults to true. The arrow goes in the right slot of the left, top, right,
		// bottom arguments, and 0 means no drawable in that slot.
		if (show_arrow) {
			tv_select_text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.right_arrow, 0);
		} else {
			tv_select_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// Recycling returns the TypedArray to the system, so attribute reads must all come before
		// it.
		textStyle.recycle();

	}

	public void setTitleText(String titleText) {
		tv_select_title.setText(titleText);
	}

	public String getTitlText() {
		return tv_select_title.getText().toString();
	}

	public void setContentText(String contentText) {
		tv_select_text.setText(contentText);
	}

	public String getContentText() {
		return tv_select_text.getText().toString();
	}

}
