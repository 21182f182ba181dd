/*
 * Turns each Guess in a shared list into a match row, reusing row views through a ViewHolder kept
 * in the view tag. The row's background and status icon come from finishType first and joined
 * second. getItem and getItemId both return the position, not the Guess object.
 */
package com.solrovo.hexin.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;

import java.util.ArrayList;
import java.util.List;

public class GuessAdapter extends BaseAdapter {

	private Context context;
	private List<Guess> datas;

	public GuessAdapter(Context context, List<Guess> datas) {
		this.context = context;
		// A null list becomes an empty one. Otherwise the caller's list is kept by reference, so
		// the caller's changes appear after notifyDataSetChanged.
		this.datas = datas == null ? new ArrayList<Guess>() : datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// The position is returned boxed as an Integer, so callers cannot get a Guess from
		// getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are inflated and their views looked up only once. Recycled rows reuse the holder
		// stored with setTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_game_guess, null);
			viewHolder = new ViewHolder();

			viewHolder.tvAwayname = (TextView) convertView
					.findViewById(R.id.tv_guess_visiting);
			viewHolder.tvHomename = (TextView) convertView
					.findViewById(R.id.tv_guess_home);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_guess_time);
			viewHolder.tvGameType = (TextView) convertView
					.findViewById(R.id.tv_guess_type);

			viewHolder.ivAwayLogo = (ImageView) convertView
					.findViewById(R.id.iv_guess_visit);
			viewHolder.ivHomeLogo = (ImageView) convertView
					.findViewById(R.id.iv_guess_home);

			viewHolder.ivZhuangtai = (ImageView) convertView
					.findViewById(R.id.iv_guess_zhuangtai);
			
			viewHolder.llBmg = (LinearLayout) convertView
					.findViewById(R.id.ll_guess_bmg);
			
			
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Guess guess = datas.get(position);

		viewHolder.tvGameType.setText(guess.getTitle()); // 联赛名称
		viewHolder.tvHomename.setText(guess.getHomeName()); // 主名称
		viewHolder.tvAwayname.setText(guess.getAwayName()); // 客名称
		viewHolder.tvTime.setText(guess.getEndTime()); // 结束时间

		// Logos are requested again on every bind, so a recycled row's image is replaced by the
		// current item's image.
		Picasso.with(context).load(guess.getHomeLogoUrl())
				.into(viewHolder.ivHomeLogo);
		Picasso.with(context).load(guess.getAwayLogoUrl())
				.into(viewHolder.ivAwayLogo);

		// Every branch sets both the background and the icon, because a recycled row still shows
		// the previous item's state. A finished match is greyed even if joined is "true".
		if (guess.getFinishType() != 0) {
			viewHolder.llBmg.setBackgroundResource(R.drawable.hui_button);
			viewHolder.ivZhuangtai.setImageResource(R.drawable.ic_guessed);	
		} else if (guess.getJoined().equals("true")) {
			viewHolder.llBmg.setBackgroundResource(R.drawable.white_button);
			viewHolder.ivZhuangtai.setImageResource(R.drawable.ic_guess_joined);
		} else {
			viewHolder.ivZhuangtai.setImageResource(R.drawable.ic_guessing);
			viewHolder.llBmg.setBackgroundResource(R.drawable.white_button);
		}

		return convertView;
	}

	/**
	 * Caches the looked-up child views of one row so getView does not search for them again.
	 */
	class ViewHolder {
		TextView tvAwayname;// 客场名称
		TextView tvHomename;// 主场名称
		TextView tvGameType;// 比赛类型
		TextView tvTime;// 截止时间

		ImageView ivHomeLogo;// 主场图片
		ImageView ivAwayLogo;// 客场图片
		ImageView ivZhuangtai;// 压注状态
		
		LinearLayout llBmg;//背景
		
	}

}
