/*
 * A five-item bottom navigation bar. It inflates a layout holding five text items, tags each one
 * with its 1-based position, and sends every click through onClick. A click on the fifth item
 * first reads a stored login flag, and when the user is not logged in it opens the login screen
 * instead of changing the selection. Otherwise the previously selected item is cleared, and the
 * clicked one is selected, recorded in lastItem and reported to the OnItemChangedListener.
 * Selection does nothing, visible or recorded, until a listener has been set.
 */
package com.valdavex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.home.LoginActivity;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout implements View.OnClickListener {
	/**
	 * These 1-based positions are stored as view tags, and the item at position n sits at itemList
	 * index n - 1.
	 */
	private static final int TAG_ONE = 1;
	private static final int TAG_TWO = 2;
	private static final int TAG_THREE = 3;
	private static final int TAG_FOUR = 4;
	private static final int TAG_FIEV = 5;
	private List<View> itemList;
	private OnItemChangedListener onItemChangedListener;
	/**
	 * This is the position last selected through setSelectedState, and 0 means nothing is selected
	 * yet; setNormalState treats 0 as nothing to clear.
	 */
	private int lastItem = 0;
	private Context mContext;

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public BottomBar(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so the XML root's layout params are not
		// applied, and explicit MATCH_PARENT params are set before it is added.
		View layout = inflater.inflate(R.layout.bottom_bar, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		if (layout != null) {
			layout.setLayoutParams(params);

			TextView tvOne = (TextView) layout.findViewById(R.id.tv_item_one);
			TextView tvTwo = (TextView) layout.findViewById(R.id.tv_item_two);
			TextView tvThree = (TextView) layout
					.findViewById(R.id.tv_item_three);
			TextView tvFour = (TextView) layout.findViewById(R.id.tv_item_four);

			TextView tvFive = (TextView) layout.findViewById(R.id.tv_item_five);

			if (tvOne != null) {
				tvOne.setOnClickListener(this);
			}
			if (tvTwo != null) {
				tvTwo.setOnClickListener(this);
			}
			if (tvThree != null) {
				tvThree.setOnClickListener(this);
			}
			if (tvFour != null) {
				tvFour.setOnClickListener(this);
			}
			if (tvFive != null) {
				tvFive.setOnClickListener(this);
			}
			tvOne.setTag(TAG_ONE);
			tvTwo.setTag(TAG_TWO);
			tvThree.setTag(TAG_THREE);
			tvFour.setTag(TAG_FOUR);
			tvFive.setTag(TAG_FIEV);
			itemList = new ArrayList<View>();
			itemList.add(tvOne);
			itemList.add(tvTwo);
			itemList.add(tvThree);
			itemList.add(tvFour);
			itemList.add(tvFive);
			addView(layout);
		}
	}

	public interface OnItemChangedListener {
		public void onItemChanged(int position);
	}

	@Override
	public void onClick(View v) {

		// Each tag was set in init as a boxed Integer from 1 to 5, so unboxing gives the item's
		// position.
		int position = (Integer) v.getTag();
		if (position == TAG_FIEV) {
			boolean is_login = SharePreManager.getBoolean(
					SharePreManager.PublicProperty.USER_HAS_LOGIN, false, true);
			// Returning here leaves the current selection and lastItem unchanged, so the bar still
			// shows the old tab while the login screen opens.
			if (!is_login) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				Utils.toLeftAnim(mContext, intent, false);
				return;
			}
		}
		// Clearing the old item before selecting the new one keeps a single item selected; on the
		// first click lastItem is 0 and nothing is cleared.
		setNormalState(lastItem);
		setSelectedState(position);

	}

	/**
	 * For example, index 3 marks itemList.get(2) as selected, sets lastItem to 3 and calls
	 * onItemChanged(3). Index 0 is ignored, and values above the list size throw.
	 */
	public void setSelectedState(int index) {
		if (index != 0) {
			// Without a listener the call returns before marking anything, so not even the visual
			// state changes.
			if (onItemChangedListener == null) {
				return;
			}
			if (index > itemList.size()) {
				throw new RuntimeException(
						"the value of default bar item can not bigger than string array's length");
			}
			itemList.get(index - 1).setSelected(true);
			lastItem = index;
			onItemChangedListener.onItemChanged(index);
		}
	}

	/**
	 * Selects position 1 through setSelectedState, which notifies the listener, and clears
	 * positions 2 to 5.
	 */
	public void refreshToScore() {
		setSelectedState(1);
		setNormalState(2);
		setNormalState(3);
		setNormalState(4);
		setNormalState(5);
	}

	public void refreshToEvaluate() {
		setSelectedState(2);
		setNormalState(1);
		setNormalState(3);
		setNormalState(4);
		setNormalState(5);
	}

	/**
	 * Selects position 3 and clears the other four positions.
	 */
	public void refreshToNone() {
		setSelectedState(3);
		setNormalState(1);
		setNormalState(2);
		setNormalState(4);
		setNormalState(5);
	}

	/**
	 * Selects position 5 directly; unlike a click on that item, this skips the login check.
	 */
	public void refreshToMine() {
		setSelectedState(5);
		setNormalState(1);
		setNormalState(2);
		setNormalState(3);
		setNormalState(4);
	}

	/**
	 * Only clears the selected flag; it leaves lastItem unchanged and does not notify the
	 * listener.
	 */
	private void setNormalState(int index) {
		if (index != 0) {
			if (index > itemList.size()) {
				throw new RuntimeException(
						"the value of default bar item can not bigger than string array's length");
			}
			itemList.get(index - 1).setSelected(false);
		}
	}

	public void setOnItemChangedListener(
			OnItemChangedListener onItemChangedListener) {
		this.onItemChangedListener = onItemChangedListener;
	}

}
