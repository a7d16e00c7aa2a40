/*
 * Lists domain categories and marks those whose area_id appears in the domainCodes list given at
 * construction. A marked row shows its check image and puts its text view in the selected state.
 * Unlike the other adapters here, this one receives its item list through the constructor.
 */
package com.valdavex.module.mine.teacher.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.db.entity.DomainCategoryEntity;
import com.valdavex.education.R;

import java.util.List;

public class TeacherDomainsAdapter extends TBaseAdapter<DomainCategoryEntity>
{
    /**
     * Codes of the chosen domains; each bind searches this list with List.contains, which scans it
     * from the start.
     */
    private List<Integer> domainCodes;
    
    public TeacherDomainsAdapter(Context mContext, List<DomainCategoryEntity> list, List<Integer> domainCodes)
    {
        super(mContext, list);
        this.domainCodes = domainCodes;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final DomainCategoryEntity model = list.get(position);
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.teacher_domain_item, null);
            holder = new ViewHolder();
            holder.tv_category = (TextView)convertView.findViewById(R.id.tv_category);
            holder.iv_category_selected = (ImageView)convertView.findViewById(R.id.iv_category_selected);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.tv_category.setText(model.artist_category_name);
        // When domainCodes is null or empty, neither the check image nor the selected state is
        // touched, so the row keeps what the inflated layout or its previous bind set.
        if (domainCodes != null && domainCodes.size() > 0)
        {
            // For example, with domainCodes [3, 7], a row with area_id 7 shows the check and
            // selected text, and a row with area_id 5 hides the check and clears the selection.
            if (domainCodes.contains(model.area_id))
            {
                holder.iv_category_selected.setVisibility(View.VISIBLE); 
                holder.tv_category.setSelected(true);
            }
            else
            {
                holder.iv_category_selected.setVisibility(View.GONE);
                holder.tv_category.setSelected(false);
            }
        }
        return convertView;
    }
    
    class ViewHolder
    {
        TextView tv_category;
        ImageView iv_category_selected;
    }
}
