/*
 * Binds each Guess in the list it is given to a row built from item_game_guessed, with a
 * ViewHolder kept in the row's tag so recycled rows skip the view lookups. Rows whose finishType
 * is not 0 get the settled look with the earned score; the rest get the pending look.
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

public class GuessedAdapter extends BaseAdapter {
    private Context context;
    private List<Guess> datas;
    public GuessedAdapter(Context context, List<Guess> datas) {/*GuessedAdapter的构造方法*/
        this.context = context;
        // A null list becomes a new empty one; otherwise the caller's list is kept, so later
        // changes to it appear after notifyDataSetChanged.
        this.datas = datas == null ? new ArrayList<Guess>() : datas;
    }

    @Override
    public int getCount() {/*得到项数*/
        // Counts only the data rows.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {/*返回position本身*/
        // Returns the position as an Integer, not the Guess; callers that need the Guess read
        // their own list, as GuessedActivity does.
        return position;
    }

    @Override
    public long getItemId(int position) {/*根据position得到对应的ID*/
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {/*返回Item对的VIew*/
        ViewHolder holder;
        // A new row is inflated and its child views looked up once; a recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_guessed, null);
            holder = new ViewHolder();
            holder.tvAwayname = (TextView) convertView.findViewById(R.id.tv_guess_visiting);
            holder.tvHomename = (TextView) convertView.findViewById(R.id.tv_guess_home);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_guess_time);
            holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_item_jifen);
            holder.ivAwayLogo = (ImageView) convertView.findViewById(R.id.iv_guess_visit);
            holder.ivHomeLogo = (ImageView) convertView.findViewById(R.id.iv_guess_home);
            holder.ivZhuangtai = (ImageView) convertView.findViewById(R.id.iv_guess_zhuangtai);
            holder.ivKiajiang = (ImageView) convertView.findViewById(R.id.iv_item_kaijiang);
            holder.llBmg = (LinearLayout) convertView.findViewById(R.id.ll_guess_bmg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every view the two branches below change is set in both, so a recycled row does not keep
        // the look of the row it showed before.
        Guess guess = datas.get(position);
        holder.tvHomename.setText(guess.getHomeName());
        holder.tvAwayname.setText(guess.getAwayName());
        holder.tvTime.setText(guess.getEndTime());//开盘回显
        // Picasso loads the logos asynchronously into the possibly recycled image views.
        Picasso.with(context).load(guess.getHomeLogoUrl()).into(holder.ivHomeLogo);
        Picasso.with(context).load(guess.getAwayLogoUrl()).into(holder.ivAwayLogo);
        if(guess.getFinishType() != 0){
            holder.llBmg.setBackgroundResource(R.drawable.hui_button);
            holder.ivZhuangtai.setImageResource(R.drawable.ic_guessed);
            holder.ivKiajiang.setVisibility(View.VISIBLE);
            holder.tvPoint.setVisibility(View.VISIBLE);
            // Example: a score of "20" is shown as "+ 20".
            holder.tvPoint.setText("+ "+guess.getScore());
        }else{
            holder.ivKiajiang.setVisibility(View.GONE);
            holder.tvPoint.setVisibility(View.GONE);
            holder.ivZhuangtai.setImageResource(R.drawable.ic_guessing);
            holder.llBmg.setBackgroundResource(R.drawable.white_button);
        }
        return convertView;
    }
    /**
     * Holds the looked-up child views of one row and is stored in that row's tag.
     */
    class ViewHolder {
        TextView  tvHomename, tvAwayname, tvTime;//文本框回显
        ImageView ivHomeLogo, ivAwayLogo, ivZhuangtai,ivKiajiang;//图片文本框
        LinearLayout llBmg;
        TextView tvPoint;
    }
}
