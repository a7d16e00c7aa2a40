/*
 * Binds each DomainCategoryEntity to a reused row that shows the formatted category name and a
 * people count. The font shrinks as the formatted name gets longer. Views are looked up once, when
 * a row is inflated, and cached in the row's tag.
 */
package com.valdavex.module.evaluate.adapters;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.education.R;

import java.util.List;

/**
 * 作品领域适配器
 */
public class DomainsAdapter extends TBaseAdapter<DomainCategoryEntity>
{

	public DomainsAdapter(Context mContext, List<DomainCategoryEntity> list)
	{
		super(mContext, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The row data is read by position from the list the base class holds.
		DomainCategoryEntity model = list.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.artist_category_item, null);
			holder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
			holder.tv_category_count = (TextView) convertView.findViewById(R.id.tv_category_count);
			holder.tv_parenthesis = (TextView) convertView.findViewById(R.id.tv_parenthesis);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is formatted through a string resource first. The length of that result, not of
		// the raw name, picks the size branch below.
		String artistText = mContext.getString(R.string.artist_name_args, model.artist_category_name);
		// Over 10 characters gives 10sp text with 7/8 px vertical padding on the count. 9 or 10
		// characters gives 12sp with 4/4 padding, and up to 8 gives 14sp; for example, a
		// 9-character string lands in the 12sp branch. The last branch leaves the count's padding
		// as it is.
		if (artistText.length() > 10)
		{
			holder.tv_category_name.setTextSize(10f);
			holder.tv_category_count.setTextSize(10f);
			holder.tv_category_count.setPadding(0, 7, 0, 8);
			holder.tv_parenthesis.setTextSize(10f);
		}
		else if (artistText.length() > 8)
		{
			holder.tv_category_name.setTextSize(12f);
			holder.tv_category_count.setTextSize(12f);
			holder.tv_category_count.setPadding(0, 4, 0, 4);
			holder.tv_parenthesis.setTextSize(12f);
		}
		else
		{
			holder.tv_category_name.setTextSize(14f);
			holder.tv_category_count.setTextSize(14f);
			holder.tv_parenthesis.setTextSize(14f);
		}
		holder.tv_category_name.setText(artistText);
		// The count is joined to a localized suffix by string concatenation. tv_parenthesis only
		// gets a size here, never text.
		holder.tv_category_count.setText(model.count + mContext.getString(R.string.count_of_people));
		return convertView;
	}

	/**
	 * Returns the pixel width the text would take when drawn with the TextView's current paint, so
	 * it reflects any size set by setTextSize.
	 */
	public float getTextViewLength(TextView tv, String text)
	{
		TextPaint paint = tv.getPaint();
		float textLength = paint.measureText(text);
		return textLength;
	}

	/**
	 * Holds the three looked-up views so a recycled row skips findViewById.
	 */
	class ViewHolder
	{
		public TextView tv_category_count;
		public TextView tv_parenthesis;
		public TextView tv_category_name;
	}

}
