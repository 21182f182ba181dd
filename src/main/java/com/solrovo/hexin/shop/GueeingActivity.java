/*
 * Shows one match handed over in the intent, loads the user's current score and sends a stake on
 * the picked outcome. Network calls run on plain threads and report back through the Handler,
 * which runs on the main thread and picks its branch from arg1. The background thread writes the
 * score into point, and the click handler reads it. whoWin holds the picked outcome, and the
 * submit button checks it along with the stake and the score before sending.
 */
package com.solrovo.hexin.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.util.HUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class dispatches clicks to onClick, which is why views register this activity as their
 * listener.
 */
public class GueeingActivity extends TitleBarActivity {

	/**客场队名*/
	private TextView tvAwayname;
	/**客场队徽*/
	private ImageView ivAwayLogo;
	/**主场队名*/
	private TextView tvHomename;
	/**主场队徽*/
	private ImageView ivHomeLogo;
	/**主场胜*/
	private TextView tvHomeVin;
	/**平*/
	private TextView tvPing;
	/**主场负*/
	private TextView tvHomeLose;
	/**截止时间 */
	private TextView tvTime;
	/**我的积分*/
	private TextView tvPoint;
	/**赛事类型*/
	private TextView tvGameType;
	/**竞猜状态*/
	private ImageView ivZhuangtai;
	/**猜注*/
	private EditText etPoint;	
	/**猜注按钮  */
	private Button btnOK;	
	/** 当前竞猜的赛事 */
	private Guess guess;
	/**加载框*/
	private HUD hud;
	/**积分*/
	private String point;
	/**主负 2 平 3  胜1*/
	private int whoWin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_gureeing);
		setTitle("游戏压分");
		hud =new HUD(GueeingActivity.this);
		
		// The key "guress" matches the one GuessActivity uses when it puts the tapped list item
		// into the intent.
		guess = (Guess) getIntent().getSerializableExtra("guress");

		// This HUD stays up until the first handler message arrives, whether that message is the
		// score or a failure.
		hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);

		// initUI must run before indata, because the handler's score branch writes into tvPoint
		// and needs that view to be found already.
		initUI();

		indata();
	}

	private void initUI() {
		tvAwayname = (TextView) findViewById(R.id.tv_guessing_visiting);// 客场队名
		tvHomename = (TextView) findViewById(R.id.tv_guessing_home);// 主场队名
		tvTime = (TextView) findViewById(R.id.tv_guessing_time);// 截止时间
		tvGameType = (TextView) findViewById(R.id.tv_guessing_type);// 赛事类型

		btnOK = (Button) findViewById(R.id.btn_ok_guessing);// 确定按钮
		etPoint = (EditText) findViewById(R.id.et_guess_point);
		btnOK.setOnClickListener(this);// 设置监听器按钮

		tvHomeVin = (TextView) findViewById(R.id.tv_guessing_homewin);// 主胜
		tvPing = (TextView) findViewById(R.id.tv_guessing_ping);// 平
		tvHomeLose = (TextView) findViewById(R.id.tv_guessing_homelose);// 主负

		tvPoint = (TextView) findViewById(R.id.tv_guessing_point);// 积分
		ivAwayLogo = (ImageView) findViewById(R.id.iv_guessing_visit);
		ivHomeLogo = (ImageView) findViewById(R.id.iv_guessing_home);
		ivZhuangtai = (ImageView) findViewById(R.id.iv_guessing_zhuangtai);

		tvAwayname.setText(guess.getAwayName());
		tvHomename.setText(guess.getHomeName());

		tvTime.setText(guess.getEndTime());
		tvGameType.setText(guess.getTitle());

		tvHomeVin.setText("主胜 " + guess.getWinRate());
		tvHomeLose.setText("主负 " + guess.getLoseRate());
		tvPing.setText("平 " + guess.getDrawRate());

		tvHomeVin.setOnClickListener(this);
		tvHomeLose.setOnClickListener(this);
		tvPing.setOnClickListener(this);
		
		Picasso.with(this).load(guess.getHomeLogoUrl()).into(ivHomeLogo);
		Picasso.with(this).load(guess.getAwayLogoUrl()).into(ivAwayLogo);
		

		// joined is a string flag, so it is compared with the literal "true" and not parsed as a
		// boolean.
		if(guess.getJoined().equals("true")){
			ivZhuangtai.setImageResource(R.drawable.ic_guess_joined);
		}else{
			ivZhuangtai.setImageResource(R.drawable.ic_guessing);
		}
		
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// whoWin codes are 1 for home win, 3 for draw and 2 for home loss. The value 0 means
		// nothing has been picked yet.
		switch (v.getId()) {// 选择胜负颜色
		case R.id.tv_guessing_homewin:
			bianse(tvHomeVin);
			whoWin = 1;
			break;
		case R.id.tv_guessing_ping:
			bianse(tvPing);
			whoWin = 3;
			break;
		case R.id.tv_guessing_homelose:
			bianse(tvHomeLose);
			whoWin = 2;
			break;

		case R.id.btn_ok_guessing:// 确定压注
			
			// The checks run in a fixed order: stake entered, outcome picked, score loaded, then
			// stake compared with score. For example, a score of "100" and a stake of "150" fail
			// the last check with the not-enough-points error.
			if(etPoint.getText().toString().isEmpty()){
				hud.showErrorWithStatus("请押注");
				break;
			}
			if(whoWin == 0){
				hud.showErrorWithStatus("请选择倍率");
				break;
			}
			// point stays null until indata's reply has been parsed, so pressing submit before
			// that, or after it failed, is refused.
			if(point == null){
				hud.showErrorWithStatus("服务器繁忙，请稍后再试！");
				break;
			}
			if(Float.valueOf(etPoint.getText().toString()) > Float.valueOf(point)){
				hud.showErrorWithStatus("您的积分已不足");
				break;
			}
			// The handler dismisses this HUD when the bet reply or a failure arrives.
			hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
			submitBet();
			break;
		}

	}

	// 点击空白处收起软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {		

		// If any view has focus, the touch only hides the keyboard, and the result of that hide
		// call is returned. Only when no view has focus does the default touch handling run.
		boolean flag = false;
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			flag = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} else
			flag = super.onTouchEvent(event);
		return flag;

	}

	private void submitBet() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = App.currentUser.getUid();
				String token = App.currentUser.getToken();

				try {

					// payType carries whoWin and targetGuessingId carries the match id. The stake
					// text is read from the EditText at the moment the request is built.
					String json = HttpApi	.readJson("action=setData&type=footballGuessing&uid="+ uid
									+ "&token=" + token +"&targetGuessingId="+ guess.getId() 
									+ "&payScore="+ etPoint.getText().toString() +"&payType="+ whoWin
																						);// 读取json
					Message message = new Message();
					// arg1 4 sends the reply to the bet branch of the handler, with the raw JSON
					// as obj.
					message.arg1 = 4;
					message.obj = json;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// sendEmptyMessage leaves arg1 at its default of 0. Because the handler
					// switches on arg1, this lands in the network-failure branch.
					handler.sendEmptyMessage(0);

				}
			}
		});

		thread.start();

	}

	/**
	 * All three option views are first reset to the unselected look, then the tapped one gets its
	 * highlighted background and white text. That way exactly one option shows as selected at a
	 * time.
	 */
	private void bianse(TextView tv) {// 改变状态的方法

		tvHomeVin.setBackgroundResource(R.drawable.left_bng_orange_button);
		tvPing.setBackgroundResource(R.color.bmg);
		tvHomeLose.setBackgroundResource(R.drawable.right_bmg_orange_button);

		tvHomeVin.setTextColor(getResources().getColor(R.color.oranges));
		tvPing.setTextColor(getResources().getColor(R.color.oranges));
		tvHomeLose.setTextColor(getResources().getColor(R.color.oranges));

		switch (tv.getId()) {
		case R.id.tv_guessing_homewin:
			tv.setBackgroundResource(R.drawable.left_ban_orange_button);
			break;
		case R.id.tv_guessing_ping:
			tv.setBackgroundResource(R.color.oranges);
			break;
		case R.id.tv_guessing_homelose:
			tv.setBackgroundResource(R.drawable.right_ban_orange_button);
			break;
		default:
			break;
		}

		tv.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * arg1 3 means the balance has loaded, arg1 4 is the bet reply and arg1 0 a failed request. Only
	 * status "ok" closes the screen; any other reply keeps it open with an error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The HUD is dismissed first so that every reply clears the loading mask before an
			// error status is shown.
			hud.dismiss();
			switch (msg.arg1) {
			
			case 0:
				hud.showErrorWithStatus(getString(R.string.toast_network_connection_failed));
				break;
			case 3:
				// point was assigned on the background thread before message 3 was sent.
				tvPoint.setText("我的积分 "+ point);
				break;
			case 4:
				String js = (String) msg.obj;
				JSONObject jb2;
				try {
					jb2 = new JSONObject(js);
					// optString returns an empty string when "status" is missing, so such a reply
					// takes the error path.
					String statuss = jb2.optString("status");
					if ("ok".equals(statuss)) {
						Toast.makeText(GueeingActivity.this, "押注成功",Toast.LENGTH_SHORT).show();
						finish();
					} else {
						hud.showErrorWithStatus("服务器繁忙，请稍后再试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hud.showErrorWithStatus("服务器繁忙，请稍后再试！");
				}
				break;
			}

		}
	};

	/**
	 * indata asks for the user's own data and reads posts.score into point. A network error or a
	 * malformed reply ends in the same catch block and sends message 0.
	 */
	private void indata() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = App.currentUser.getUid();
				String token = App.currentUser.getToken();

				try {

					String json = HttpApi
							.readJson("action=getData&type=selfData&uid="+ uid + "&token=" + token);// 读取json
					JSONObject jb = new JSONObject(json);
					// point is set before the message is sent, so the handler's branch 3 can
					// display it.
					point =jb.getJSONObject("posts").getString("score");

					Message message = new Message();
					message.arg1 = 3;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);

				}
			}
		});
		thread.start();
	}

}
