/*
 * Binds each ExchangedGoods in a list to a row inflated from item_score_shop. Each row's TextViews
 * are cached in a ViewHolder stored as the row's tag, so recycled rows skip findViewById. The list
 * is kept by reference, so changes the caller makes to it appear after notifyDataSetChanged.
 */
package com.solrovo.hexin.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrovo.hexin.R;

import java.util.ArrayList;
import java.util.List;

public class ExchangedAdapter extends BaseAdapter{

	private Context context;
	private List<ExchangedGoods> datas;
	
	public ExchangedAdapter(Context context, List<ExchangedGoods> datas){
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 rather than throwing.
		this.datas = null == datas ? new ArrayList<ExchangedGoods>() : datas;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) {return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and searched for its views; a recycled row brings its
		// holder back through getTag.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_score_shop, null);
			
			holder = new ViewHolder();
			holder.tvadress = (TextView) convertView.findViewById(R.id.tv_item_address);
			holder.tvbeizhu = (TextView) convertView.findViewById(R.id.tv_item_shopbeizhu);
			holder.tvexpressxinxi = (TextView) convertView.findViewById(R.id.tv_item_wuliuxinxi);
			holder.tvexpresszhuangtai = (TextView) convertView.findViewById(R.id.tv_item_wuliuzhuantai);
			holder.tvnum = (TextView) convertView.findViewById(R.id.tv_item_shopnum);
			holder.tvShopname = (TextView) convertView.findViewById(R.id.tv_item_shopname);
			holder.tvmanname = (TextView) convertView.findViewById(R.id.tv_item_manname);
			holder.tvphone = (TextView) convertView.findViewById(R.id.tv_item_shopphone);
			holder.tvtime = (TextView) convertView.findViewById(R.id.tv_item_shoptime);
			holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_item_shoppoint);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position must be within the list; it relies on getCount matching datas.size().
		ExchangedGoods goods = this.datas.get(position);
		holder.tvadress.setText(goods.getAdress());
		holder.tvPoint.setText(""+goods.getScore());
		holder.tvphone.setText(goods.getPhone());
		holder.tvtime.setText(goods.getTime());
		holder.tvmanname.setText(goods.getManname());
		holder.tvShopname.setText(goods.getShopname());
		holder.tvbeizhu.setText(goods.getBeizhu());
		holder.tvexpresszhuangtai.setText(goods.getExpresszhuangtai());
		holder.tvexpressxinxi.setText(goods.getExpressxinxi());
		// Concatenation turns the int into text; setText(int) would instead look up a string
		// resource with that id.
		holder.tvnum.setText(""+goods.getNum());
		
		return convertView;
	}

	/**
	 * Holds one row's views so rebinding needs no view lookups.
	 */
	class ViewHolder {
		TextView tvadress,tvbeizhu,tvexpressxinxi,tvexpresszhuangtai,tvnum,tvShopname,
			tvmanname,tvphone,tvtime,tvPoint;
	}
}
