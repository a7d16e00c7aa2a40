/*
 * A score drawn as up to three digit images. The constructor only inflates the layout and looks up
 * a container and three image views for the hundreds, tens and units digits. refreshScore sets the
 * container's background, decides how many digit views to show based on the score's size, and maps
 * each digit to a drawable through getImgeResId.
 */
package com.valdavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdavex.education.R;

public class NormalScoreView extends LinearLayout {

	private View contentView;
	private ImageView iv_one;
	private ImageView iv_two;
	private ImageView iv_three;
	private View parent_view;

	public NormalScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}

	private void initData(Context context, AttributeSet attrs) {

		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.normal_score_view, this);

		parent_view = contentView.findViewById(R.id.parent_view);
		iv_one = (ImageView) contentView.findViewById(R.id.iv_one);
		iv_two = (ImageView) contentView.findViewById(R.id.iv_two);
		iv_three = (ImageView) contentView.findViewById(R.id.iv_three);

	}

	/**
	 * Maps a single digit from 0 to 9 onto its drawable; any other value keeps the num_0 default.
	 */
	private int getImgeResId(int score) {
		int scoreResId = R.drawable.num_0;
		switch (score) {
		case 0:
			scoreResId = R.drawable.num_0;
			break;
		case 1:
			scoreResId = R.drawable.num_1;
			break;
		case 2:
			scoreResId = R.drawable.num_2;
			break;
		case 3:
			scoreResId = R.drawable.num_3;
			break;
		case 4:
			scoreResId = R.drawable.num_4;
			break;
		case 5:
			scoreResId = R.drawable.num_5;
			break;
		case 6:
			scoreResId = R.drawable.num_6;
			break;
		case 7:
			scoreResId = R.drawable.num_7;
			break;
		case 8:
			scoreResId = R.drawable.num_8;
			break;
		case 9:
			scoreResId = R.drawable.num_9;
			break;
		default:
			break;
		}
		return scoreResId;
	}

	/**
	 * withBg applies a rounded background with score_padding on every side. Otherwise the
	 * background becomes transparent and the current padding is left as it is.
	 */
	public void refreshScore(int score, boolean withBg) {
		if (withBg) {
			parent_view.setBackgroundResource(R.drawable.score_round_bg);
			int padding = getResources().getDimensionPixelSize(
					R.dimen.score_padding);
			parent_view.setPadding(padding, padding, padding, padding);
		} else {
			parent_view.setBackgroundResource(R.drawable.transparent_drawable);
		}
		// Any score of 100 or more is drawn as "100"; for example, 150 shows the digits 1, 0, 0.
		if (score >= 100) {
			iv_one.setVisibility(View.VISIBLE);
			iv_two.setVisibility(View.VISIBLE);
			iv_three.setVisibility(View.VISIBLE);
			iv_one.setImageResource(R.drawable.num_1);
			iv_two.setImageResource(R.drawable.num_0);
			iv_three.setImageResource(R.drawable.num_0);
		} else if (score >= 10) {
			iv_one.setVisibility(View.GONE);
			iv_two.setVisibility(View.VISIBLE);
			iv_three.setVisibility(View.VISIBLE);
			iv_two.setImageResource(getImgeResId(score / 10));
			iv_three.setImageResource(getImgeResId(score % 10));
		} else {
			iv_one.setVisibility(View.GONE);
			iv_two.setVisibility(View.GONE);
			iv_three.setVisibility(View.VISIBLE);
			iv_three.setImageResource(getImgeResId(score % 10));
		}
	}

}
