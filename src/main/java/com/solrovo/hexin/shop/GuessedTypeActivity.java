/*
 * Shows one guess record passed in by GuessedActivity under the extra key "guress": the teams,
 * logos and end time, the stake, the draw state from finishType, and the chosen outcome with its
 * rate picked by payType. Nothing is fetched; every value comes from the Guess object.
 */
package com.solrovo.hexin.shop;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

/**
 * 已竞猜详情
 */
public class GuessedTypeActivity extends TitleBarActivity {
    private Guess guess;
    private TextView tvAwayname,tvHomename,tvTime,tvPoint,tvstatus,tvOutTime,tvYaType,tvBei;
    private ImageView ivAwayLogo,ivHomeLogo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_guessedtype);
        setTitle("");
        // guess is used without a null check, so the activity must be started with a Guess under
        // this key.
        guess = (Guess) getIntent().getSerializableExtra("guress");
        tvAwayname = (TextView) findViewById(R.id.tv_guessing_visiting);
        tvHomename = (TextView) findViewById(R.id.tv_guessing_home);
        tvTime = (TextView) findViewById(R.id.tv_guessing_time);
        tvPoint = (TextView) findViewById(R.id.tv_guessedtype_point);
        tvstatus = (TextView) findViewById(R.id.tv_guessedtype_zhuangtai);
        tvOutTime = (TextView) findViewById(R.id.tv_guessedtype_time);
        tvYaType = (TextView) findViewById(R.id.tv_guessedtype_type);
        tvBei = (TextView) findViewById(R.id.tv_guessedtype_bei);


        // Concatenating with an empty string turns the stake into text for setText.
        tvPoint.setText(guess.getPayscore()+"");
        tvOutTime.setText(guess.getDateline());//开盘回显
        // finishType 0 gives the pending text, the same test GuessedAdapter uses for its pending
        // look.
        if(0 == guess.getFinishType()){
            tvstatus.setText("待开奖");
        }else{
            tvstatus.setText("已开奖");
        }
        // payType selects both the outcome label and which of the three rates to show; any value
        // other than 1, 2 or 3 leaves both views as the layout set them.
        switch (guess.getPayType()){
            case 1:
                tvYaType.setText("主胜");
                tvBei.setText(guess.getWinRate());//开盘回显
                break;
            case 2:
                tvYaType.setText("主负");
                tvBei.setText(guess.getLoseRate());
                break;
            case 3:
                tvYaType.setText("平局");
                tvBei.setText(guess.getDrawRate());//开盘回显
                break;
        }

        ivAwayLogo = (ImageView) findViewById(R.id.iv_guessing_visit);
        ivHomeLogo = (ImageView) findViewById(R.id.iv_guessing_home);

        tvAwayname.setText(guess.getAwayName());
        tvHomename.setText(guess.getHomeName());
        tvTime.setText(guess.getEndTime());//开盘回显
        Picasso.with(this).load(guess.getHomeLogoUrl()).into(ivHomeLogo);
        Picasso.with(this).load(guess.getAwayLogoUrl()).into(ivAwayLogo);
    }
}
