/*
 * Base class for list adapters that hold a List of rows and leave getView to subclasses. The
 * constructor prepares the inflater, the Global instance and the stored screen width for
 * subclasses. refreshData swaps the rows and addData extends them, and both trigger a redraw.
 */
package com.valdavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.valdavex.common.Global;
import com.valdavex.utils.SharePreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类，子类只需实现getView。list可以为null，行也可以为null（如评论列表的头部）。
 */
public abstract class TBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> list;
	protected LayoutInflater inflater;
	protected Global global;
	protected int screen_width;

	public TBaseAdapter(Context mContext, List<T> list) {
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		global = Global.getInstance(mContext);
		// The width is read from shared preferences, with 720 when none was saved.
		screen_width = SharePreManager.getInt(SharePreManager.PublicProperty.SCREEN_WIDTH, 720, true);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	/**
	 * 替换数据并刷新
	 * @param list
	 */
	public void refreshData(List<T> list) {
		// 复制一份，调用者之后改自己的list不会影响这里
		this.list = new ArrayList<T>();
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * 追加数据并刷新
	 * @param list
	 */
	public void addData(List<T> list) {
		// The list given to the constructor is not copied, so appending here also changes that
		// caller's List object.
		if (this.list == null) {
			this.list = new ArrayList<T>();
		}
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return list;
	}
}
