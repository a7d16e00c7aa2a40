/*
 * Provides a fixed two-page guide for a ViewPager. Each page is inflated on demand and its views
 * are sized from the screen width and height saved in SharePreManager. The second page's button
 * records that the app has launched, then moves on to MainActivity. The page view itself is the
 * key object, so adding, matching and removing pages all work on the same View.
 */
package com.valdavex.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

/**
 * The adapter for guide page
 *
 */
public class GuidePagerAdapter extends PagerAdapter implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * These fields are reassigned each time a page is instantiated, so they only point at the
	 * views of the most recently built page of each kind.
	 */
	private TextView tv_first_page_text, tv_first_page_img,
			tv_second_page_img, tv_bottom_area, tv_complete_dream;
	private View linear_bottom_area;
	private View contentView;

	/**
	 * They fall back to 720 by 1200 when no size has been saved.
	 */
	private int screen_width, screen_height;

	public GuidePagerAdapter(Context mContext) {

		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);

		screen_width = SharePreManager.getInt(
				SharePreManager.PublicProperty.SCREEN_WIDTH,
				720, true);
		screen_height = SharePreManager.getInt(
				SharePreManager.PublicProperty.SCREEN_HEIGHT,
				1200, true);
	}

	@Override
	public int getCount() {
		// The count is fixed: position 0 is the first guide page and any other position is the
		// second.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches because instantiateItem returns the inflated page view itself as the page's
		// key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		if (position == 0) {

			contentView = inflater.inflate(R.layout.guide_first_page, null,
					false);
			tv_first_page_text = (TextView) contentView
					.findViewById(R.id.tv_first_page_text);
			tv_first_page_img = (TextView) contentView
					.findViewById(R.id.tv_first_page_img);
			tv_bottom_area = (TextView) contentView
					.findViewById(R.id.tv_bottom_area);

			tv_first_page_text.setLayoutParams(Utils.getParamL(
					tv_first_page_text, screen_width,
					0.9,
					0.67438));

			tv_first_page_img.setLayoutParams(Utils
					.getParamL(
							tv_first_page_img,
							screen_width,
							0.45,
							1.02541));

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_bottom_area
					.getLayoutParams();
			// The bottom area height is a fixed share of the screen height; for example, 0.1171875
			// × 1200 = 140.625, which is cut to 140 px.
			params.height = (int) (0.1171875 * screen_height);
			tv_bottom_area.setLayoutParams(params);

		} else {

			contentView = inflater.inflate(R.layout.guide_second_page, null,
					false);
			tv_second_page_img = (TextView) contentView
					.findViewById(R.id.tv_second_page_img);
			tv_complete_dream = (TextView) contentView
					.findViewById(R.id.tv_complete_dream);
			linear_bottom_area =  contentView.findViewById(R.id.linear_bottom_area);
			
			// Only the second page has a click target, and it routes to this adapter's onClick.
			tv_complete_dream.setOnClickListener(this);

			tv_second_page_img.setLayoutParams(Utils.getParamL(
					tv_second_page_img, screen_width,
					0.75,
					1.187075));
			
			// the second page's own bottom area params
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linear_bottom_area
					.getLayoutParams();
			params.height = (int) (0.1171875 * screen_height);
			linear_bottom_area.setLayoutParams(params);
		}

		((ViewPager) container).addView(contentView, 0);
		return contentView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and rebuild every page whenever
		// notifyDataSetChanged is called.
		return POSITION_NONE;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// HAS_LAUNCH is saved as true before the transition to MainActivity begins.
		case R.id.tv_complete_dream:

			Intent intent = new Intent(mContext, MainActivity.class);
			SharePreManager.setBoolean(
					SharePreManager.PublicProperty.HAS_LAUNCH, true, true);
			Utils.toLeftAnim(mContext, intent, true);
			break;
		default:

			break;
		}
	}
}
