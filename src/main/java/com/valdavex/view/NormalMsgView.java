/*
 * A row with a leading icon, a title, content text and a message-count badge, configured from the
 * MsgView styleable. At construction the icon is replaced only when one is given, and the badge
 * shows unless ShowCount is false, which removes it with GONE. At runtime, setContentText hides
 * the content when the text is empty. setMessageCount hides the badge on zero but keeps its space,
 * because it uses INVISIBLE.
 */
package com.valdavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavex.education.R;

/**
 * 前面有图标，不带单位(没有输入类型，没有textHint).总共包含前面图标，title,文本内容
 */
public class NormalMsgView extends RelativeLayout {
	private ImageView iv_item_icon;
	private View contentView;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_msg_count;

	public NormalMsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}

	private void initData(Context context, AttributeSet attrs) {
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.normal_msg_view, this);

		// 前面icon
		iv_item_icon = (ImageView) contentView.findViewById(R.id.iv_item_icon);
		// 标题的tv_title
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		// 文本内容tv_content
		tv_content = (TextView) contentView.findViewById(R.id.tv_content);
		// 消息数量
		tv_msg_count = (TextView) contentView.findViewById(R.id.tv_msg_count);

		// 自定义属性
		TypedArray textStyle = context.obtainStyledAttributes(attrs,
				R.styleable.MsgView);

		// The drawable is read only when the attribute is present; otherwise the icon from the
		// layout stays.
		if (textStyle.hasValue(R.styleable.MsgView_MsgItemIcon)) {
			// 图片内容Src
			Drawable imageDrawable = textStyle
					.getDrawable(R.styleable.MsgView_MsgItemIcon);
			if (iv_item_icon != null && imageDrawable != null) {
				iv_item_icon.setImageDrawable(imageDrawable);
			}
		}

		if (tv_title != null) {
			// 标题
			CharSequence titleText = textStyle
					.getText(R.styleable.MsgView_MsgTitleText);
			tv_title.setText(titleText);
		}
		if (tv_content != null) {
			// 输出内容
			CharSequence contentText = textStyle
					.getText(R.styleable.MsgView_MsgContentText);
			tv_content.setText(contentText);
		}
		// 是否显示消息数量
		boolean show_count = textStyle.getBoolean(
				R.styleable.MsgView_ShowCount, true);
		// ShowCount defaults to true, so the badge is visible unless the XML turns it off.
		if (tv_msg_count != null && show_count) {
			tv_msg_count.setVisibility(View.VISIBLE);
		}else{
			tv_msg_count.setVisibility(View.GONE);
		}

		textStyle.recycle();

	}

	/**
	 * 设置联系内容
	 */
	public void setContentText(String contentText) {
		// Null or "" collapses the content view with GONE, so the row takes up no space for it.
		if (TextUtils.isEmpty(contentText)) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(contentText);
		}
	}

	/**
	 * 设置消息数量
	 */
	public void setMessageCount(int count) {
		// A count of 0 uses INVISIBLE, which keeps the badge's space in the row. A count of 12
		// shows "12", and negative counts are shown as they are.
		if (count == 0) {
			tv_msg_count.setVisibility(View.INVISIBLE);
		} else {
			tv_msg_count.setVisibility(View.VISIBLE);
			tv_msg_count.setText(count + "");
		}
	}
}
