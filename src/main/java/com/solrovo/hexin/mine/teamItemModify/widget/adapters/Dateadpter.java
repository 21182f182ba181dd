/*
 * Binds a list of Date records to rows of an Android list view. The list is fixed at construction.
 * getCount is sized from it, and getView fills an item_team_date row for a position. Recycled rows
 * are reused through a ViewHolder kept in the row's tag, so child views are looked up only when a
 * row is first inflated.
 */
package com.solrovo.hexin.mine.teamItemModify.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.models.Date;

import java.util.ArrayList;
import java.util.List;

public class Dateadpter extends BaseAdapter {
    private Context context;
    private List<Date> datas;

    public Dateadpter(Context context, List<Date> datas) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 and getView is never asked for a
        // row. A non-null list is stored as given.
        this.datas = datas == null ? new ArrayList() : datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, as getItemId does, not the Date at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. A row is inflated, its nine
        // child views are looked up once and they are cached in the tag; otherwise the cached
        // holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_team_date, null);
            holder = new ViewHolder();
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money_date);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_date_time);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_type_date);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content_date);
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_time_date_send);
            holder.tvManNum = (TextView) convertView.findViewById(R.id.tv_man_num);
            holder.tvPlace = (TextView) convertView.findViewById(R.id.tv_place_date);
            holder.ivImageUrl = (ImageView) convertView.findViewById(R.id.iv_date_avatar);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Date date = datas.get(position);
        holder.tvMoney.setText(date.getMoney());
        holder.tvType.setText(date.getType());
        holder.tvTime.setText(date.getTime());
        holder.tvSendTime.setText(date.getSendTime());
        holder.tvUsername.setText(date.getUsername());
        holder.tvManNum.setText(date.getManNum());
        holder.tvPlace.setText(date.getPlace());
        holder.tvContent.setText(date.getContent());
        // Picasso loads the image asynchronously. On a recycled row, it replaces any earlier
        // request aimed at the same ImageView.
        Picasso.with(context).load(date.getImageUrl()).into(holder.ivImageUrl);
        return convertView;
    }

    class ViewHolder {
        TextView tvMoney;
        TextView tvTime;
        TextView tvUsername;
        TextView tvType;
        TextView tvContent;
        TextView tvSendTime;
        TextView tvManNum;
        TextView tvPlace;
        ImageView ivImageUrl;
    }
}
