/*
 * Shows a teacher's scoring screen as two swipeable pages of MineTeaScoreFragment, with unscored
 * at index 0 and scored at index 1; each fragment learns its list type from an int under the
 * "data" argument key. The tab labels and the page indicator drive the same ViewPager. The page
 * listener keeps the selected tab in step with the visible page and refreshes that page's data. On
 * the scored page the title bar's right icon toggles a sort menu over a dimming layer, and each
 * sort choice reloads only the scored fragment. initDataAfterOnCreate uses the pager, indicator
 * and tabs found in initViewAfterOnCreate, so the view step must run first.
 */
package com.valdavex.module.mine.teacher;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.valdavex.adapter.FragPagerAdapter;
import com.valdavex.education.R;
import com.valdavex.enums.ScoreSourceType;
import com.valdavex.enums.SortType;
import com.valdavex.main.BaseActivity;
import com.valdavex.main.BaseFragment;
import com.valdavex.utils.Utils;
import com.valdavex.viewpager.indicator.UnderlinePageIndicator;

/**
 * 老师个人中心 评分
 */
public class MineTeaScoreActivity extends BaseActivity<Object> implements View.OnClickListener {

	private TextView tv_layer;
	private TextView tv_no_score;
	private TextView tv_has_score;

	/**
	 * Sort dropdown, shown and hidden together with tv_layer, the overlay behind it that closes
	 * the menu when tapped.
	 */
	private View linear_sort_menu;
	private TextView tv_score_sort_asc;
	private TextView tv_score_sort_desc;
	private TextView tv_time_sort_asc;
	private TextView tv_time_sort_desc;

	private ViewPager pager;
	private UnderlinePageIndicator indicator;
	private FragPagerAdapter adapter;
	private MineTeaScoreFragment mineTeaScoreFrag;
	private MineTeaScoreFragment mineTeaUnScoreFrag;
	/**
	 * Argument bundles for the two fragments; each holds one int under "data", a ScoreSourceType
	 * value that selects which list the fragment shows.
	 */
	private Bundle hasScoreBundle = new Bundle();
	private Bundle unScoreBundle = new Bundle();
	// 是否显示菜单
	private boolean showMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mine_teacher_score);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {

		linear_sort_menu = findViewById(R.id.linear_sort_menu);
		tv_layer = (TextView) findViewById(R.id.tv_layer);
		tv_score_sort_asc = (TextView) findViewById(R.id.tv_score_sort_asc);
		tv_score_sort_desc = (TextView) findViewById(R.id.tv_score_sort_desc);
		tv_time_sort_asc = (TextView) findViewById(R.id.tv_time_sort_asc);
		tv_time_sort_desc = (TextView) findViewById(R.id.tv_time_sort_desc);

		tv_no_score = (TextView) findViewById(R.id.tv_no_score);
		tv_has_score = (TextView) findViewById(R.id.tv_has_score);

		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

		tv_no_score.setOnClickListener(this);
		tv_has_score.setOnClickListener(this);

		tv_layer.setOnClickListener(this);
		tv_score_sort_asc.setOnClickListener(this);
		tv_score_sort_desc.setOnClickListener(this);
		tv_time_sort_asc.setOnClickListener(this);
		tv_time_sort_desc.setOnClickListener(this);

		setTitleStrId(R.string.item_score);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		mineTeaScoreFrag = new MineTeaScoreFragment();
		hasScoreBundle.putInt("data", ScoreSourceType.TEA_HAS_SCORE.getValue());
		mineTeaScoreFrag.setArguments(hasScoreBundle);

		mineTeaUnScoreFrag = new MineTeaScoreFragment();
		unScoreBundle.putInt("data", ScoreSourceType.TEA_UN_SCORE.getValue());
		mineTeaUnScoreFrag.setArguments(unScoreBundle);

		// Array order sets the page indices: the unscored fragment is page 0 and the scored
		// fragment page 1, matching the indices used in onClick and onPageSelected.
		adapter = new FragPagerAdapter(getSupportFragmentManager(), new BaseFragment[] { mineTeaUnScoreFrag, mineTeaScoreFrag });
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(changeListener);
		// ViewPager does not report the initial page to its listener, so the first tab is marked
		// selected by hand here.
		tv_no_score.setSelected(true);
		mineTeaUnScoreFrag.setFirst_page(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_no_score:
			pager.setCurrentItem(0);
			break;
		case R.id.tv_has_score:
			pager.setCurrentItem(1);
			break;
		case R.id.tv_layer:
			hideMenuLayer();
			break;
		// All four sort options reload only the scored fragment with the chosen SortType and then
		// close the menu.
		case R.id.tv_score_sort_asc://分数升序
			mineTeaScoreFrag.refresh(SortType.SCORE_SORT_ASC);
			hideMenuLayer();
			break;
		case R.id.tv_score_sort_desc://分数降序
			mineTeaScoreFrag.refresh(SortType.SCORE_SORT_DESC);
			hideMenuLayer();
			break;
		case R.id.tv_time_sort_asc://时间升序
			mineTeaScoreFrag.refresh(SortType.TIME_SORT_ASC);
			hideMenuLayer();
			break;
		case R.id.tv_time_sort_desc://时间降序
			mineTeaScoreFrag.refresh(SortType.TIME_SORT_DESC);
			hideMenuLayer();
			break;
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.iv_right:
			// Toggles the menu. hideMenuLayer also clears showMenu, so after the menu is closed by
			// the overlay or a sort choice, the next icon tap opens it again.
			showMenu = showMenu ? false : true;
			if (showMenu) {
				showMenuLayer();
			} else {
				hideMenuLayer();
			}
			break;
		default:
			break;
		}
	}

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int page) {
			switch (page) {
			case 0:
				tv_no_score.setSelected(true);
				tv_has_score.setSelected(false);
				mineTeaUnScoreFrag.refreshFragData();
				// Page 0 hides the sort icon, so the menu is reached only from the scored page.
				getRightIV(R.drawable.img_sort).setVisibility(View.GONE);
				break;
			case 1:
				tv_no_score.setSelected(false);
				tv_has_score.setSelected(true);
				mineTeaScoreFrag.refreshFragData();
				// On page 1, taps on the sort icon go to the iv_right case in onClick.
				getRightIV(R.drawable.img_sort).setOnClickListener(MineTeaScoreActivity.this);
				break;
			}
		}
	};

	/** 显示菜单遮罩层 */
	private void showMenuLayer() {
		showMenu = true;
		linear_sort_menu.setVisibility(View.VISIBLE);
		tv_layer.setVisibility(View.VISIBLE);
		// The overlay fades from half to full opacity over 300 ms, while the menu itself appears
		// at once.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
		alphaAnimation.setDuration(300);
		tv_layer.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/** 隐藏菜单遮罩层 */
	private void hideMenuLayer() {
		showMenu = false;
		linear_sort_menu.setVisibility(View.GONE);
		// The menu disappears at once, but the overlay fades from 1 to 0.1 over 300 ms. It becomes
		// GONE only in onAnimationEnd, so it stays on screen for the whole fade.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
		alphaAnimation.setDuration(300);
		tv_layer.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_layer.setVisibility(View.GONE);
			}
		});
	}
}
