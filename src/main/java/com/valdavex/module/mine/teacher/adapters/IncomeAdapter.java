/*
 * Renders account records for one of three account-detail screens, choosing the row layout from
 * the DetailInfoType given to the constructor. getView reuses recycled rows through a ViewHolder
 * stored in the view's tag. It shows the title block only on the first row and copies the record's
 * three text fields into three TextViews. All three layouts are read through the same four view
 * ids, so one binding path serves every screen.
 */
package com.valdavex.module.mine.teacher.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.education.R;
import com.valdavex.enums.DetailInfoType;
import com.valdavex.module.mine.teacher.models.AccountRecord;

public class IncomeAdapter extends TBaseAdapter<AccountRecord>
{
    /**
     * Set only in the constructor and read only when a new row is inflated, so every row this
     * adapter builds uses the same layout.
     */
    private DetailInfoType detailInfoType;
    
    public IncomeAdapter(Context mContext, DetailInfoType detailInfoType)
    {
        // Passes null as the initial list; getView indexes the inherited list field, so that list
        // must hold records before any row is requested.
        super(mContext, null);
        this.detailInfoType = detailInfoType;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final AccountRecord model = list.get(position);
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Each case inflates a different layout but looks up the same four ids, which lets the
            // binding code after the switch serve all three screens.
            switch (detailInfoType)
            {
                case INCOME_DETAIL:
                    convertView = inflater.inflate(R.layout.mine_teacher_account_income, null);
                    holder.linear_title = convertView.findViewById(R.id.linear_title);
                    holder.tv_text1 = (TextView)convertView.findViewById(R.id.tv_text1);
                    holder.tv_text2 = (TextView)convertView.findViewById(R.id.tv_text2);
                    holder.tv_text3 = (TextView)convertView.findViewById(R.id.tv_text3);
                    break;
                case DRAW_MONEY_DETAIL:
                    convertView = inflater.inflate(R.layout.mine_teacher_account_draw_money, null);
                    holder.linear_title = convertView.findViewById(R.id.linear_title);
                    holder.tv_text1 = (TextView)convertView.findViewById(R.id.tv_text1);
                    holder.tv_text2 = (TextView)convertView.findViewById(R.id.tv_text2);
                    holder.tv_text3 = (TextView)convertView.findViewById(R.id.tv_text3);
                    break;
                case PAY_DETAIL:
                    convertView = inflater.inflate(R.layout.mine_teacher_account_pay_detail, null);
                    holder.linear_title = convertView.findViewById(R.id.linear_title);
                    holder.tv_text1 = (TextView)convertView.findViewById(R.id.tv_text1);
                    holder.tv_text2 = (TextView)convertView.findViewById(R.id.tv_text2);
                    holder.tv_text3 = (TextView)convertView.findViewById(R.id.tv_text3);
                    break;
            }
            // The tag lets the else branch skip the findViewById lookups when the list hands back
            // a recycled row.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // Both branches set visibility because a recycled row may have been row 0 before; for
        // example, the view that showed row 0 and is reused for row 12 must get GONE.
        if (position == 0)
        {
            holder.linear_title.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.linear_title.setVisibility(View.GONE);
        }
        holder.tv_text1.setText(model.text1);
        holder.tv_text2.setText(model.text2);
        holder.tv_text3.setText(model.text3);
        return convertView;
    }
    
    class ViewHolder
    {
        View linear_title;
        TextView tv_text1, tv_text2, tv_text3;
    }
}
