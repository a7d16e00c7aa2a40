/*
 * Pops up a single-choice list of TextValueObj items. Tapping an item writes its text into a
 * target view, stores its value as that view's tag, optionally reports value and text to a
 * SelectInterface, and closes the dialog. Each showDialog call rebuilds the content view and
 * adapter from the given list, so one instance can be reused with different data.
 */
package com.valdavex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.adapter.TextValueAdapter;
import com.valdavex.education.R;
import com.valdavex.interfaces.SelectInterface;
import com.valdavex.model.TextValueObj;
import com.valdavex.view.NormalSelectView;

import java.util.List;

/**
 * 类似Spinner的展示形式，单选
 * 
 */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener {
    // 显示listview
    private ListView lisView;
    // 视图
    private View customView;
    // 事件监听
    private SelectInterface sInterface;
    private TextValueAdapter adapter;
    // 数据集
    private List<TextValueObj> lists;

    /**
     * Only applies the style. The layout and list view are set up in showDialog, so those fields
     * stay null until the first show.
     */
    public ListDialog(Context mContext) {
        super(mContext, R.style.dialog_style);
    }

    /**
     * 显示对话框
     * 
     * @param context 上下文
     * @param lists 数据集
     * @param customView 选中后显示结果的视图
     */
    public void showDialog(Context context, List<TextValueObj> lists, View customView) {
        setContentView(R.layout.dialog_list_layout);
        getWindow().setWindowAnimations(R.style.load_anim);
        lisView = (ListView) findViewById(R.id.lv_listview);
        adapter = new TextValueAdapter(context, lists);
        lisView.setAdapter(adapter);
        lisView.setOnItemClickListener(this);
        this.customView = customView;
        this.lists = lists;
        // Cleared so that a listener from an earlier show of this reused dialog is not called for
        // this selection.
        this.sInterface = null;
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示对话框
     * 
     * @param context 上下文
     * @param lists 数据集
     * @param customView 选中后显示结果的视图
     * @param sInterface 选中回调
     */
    public void showDialog(Context context, List<TextValueObj> lists, View customView,
            SelectInterface sInterface) {

        setContentView(R.layout.dialog_list_layout);
        getWindow().setWindowAnimations(R.style.load_anim);
        lisView = (ListView) findViewById(R.id.lv_listview);
        adapter = new TextValueAdapter(context, lists);
        lisView.setAdapter(adapter);
        lisView.setOnItemClickListener(this);
        this.customView = customView;
        this.lists = lists;
        this.sInterface = sInterface;
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any touch-down delivered to the dialog itself, such as one outside the list, closes it with
     * no selection and no callback.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isShowing()) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the list from the latest showDialog, which the adapter was built from.
        // The value goes into the view's tag so it can be read back later, and a target that is
        // neither view type, or null, is left untouched.
        TextValueObj obj = lists.get(position);
        // 区分NormalSelectView和普通TextView
        if (customView instanceof NormalSelectView) {
            NormalSelectView selectView = (NormalSelectView) customView;
            selectView.setContentText(obj.text);
            selectView.setTag(obj.value);
        } else if (customView instanceof TextView) {
            TextView tView = (TextView) customView;
            tView.setText(obj.text);
            tView.setTag(obj.value);
        }
        // 执行回调
        if (sInterface != null)
            sInterface.select(obj.value, obj.text);
        // Dismissed after the callback, so the callback runs while the dialog is still showing.
        dismiss();
    }
}
