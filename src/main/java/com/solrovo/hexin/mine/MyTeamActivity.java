/*
 * Shows the signed-in user's football teams in five fixed rows: two for teams the user captains
 * and three for other teams. A background thread fetches the team list, and a Handler on the main
 * thread parses it, splits the teams by their isCaptain flag into datas1 and datas2, fills the
 * rows, then sets click listeners that read those lists by index. The download runs from onCreate
 * and again from every onResume, and each good reply replaces both lists. The progress overlay is
 * shown only in onCreate and dismissed by any reply. Rows and buttons open team info, team
 * management, group chat or team creation.
 */
package com.solrovo.hexin.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.util.HUD;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 我的球队界面  （Activity）
 */
public class MyTeamActivity extends FragmentActivity {
	private ImageView ivBack;
	private LinearLayout ll1,ll2;
	private LinearLayout ll3,ll4,ll5;
	private TextView tvCreateTeam;
	private TextView tvTeamManage1,tvMessage1;
	private TextView tvTeamManage2,tvMessage2;
	private TextView tvMessage3;
	private TextView tvAge1,tvNum1,tvAge2,tvNum2;
	private TextView tvAge3,tvNum3,tvAge4,tvNum4,tvAge5,tvNum5;
	private TextView tvName1,tvName2,tvName3,tvName4,tvName5;
	private RoundedImageView iv1,iv2,iv3,iv4,iv5;
	/**
	 * Teams the user captains, in reply order; indexes 0 and 1 feed rows 1 and 2 and the two
	 * manage buttons.
	 */
	private ArrayList<Team> datas1=new ArrayList<Team>();
	/**
	 * Teams the user belongs to but does not captain; indexes 0 to 2 feed rows 3 to 5 and the
	 * three message buttons.
	 */
	private ArrayList<Team> datas2=new ArrayList<Team>();
	private TextView tvFind;
	private LinearLayout llteamInfo1,llteamInfo2,llteamInfo3,llteamInfo4,llteamInfo5;
	/**
	 * Progress overlay shown during the first download, also used for the creation-limit errors.
	 */
	private HUD hud;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myteam);
		initUI();
		// Created before the download starts because the reply handler dismisses it without
		// checking.
		hud=new HUD(this);
		hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
		downloadTeamData();
	}
	
	private void initUI() {
		ivBack=(ImageView) findViewById(R.id.iv_back_myTeam);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll1=(LinearLayout) findViewById(R.id.mine_football_area);
		ll2=(LinearLayout) findViewById(R.id.mine_football_area2);
		ll3=(LinearLayout) findViewById(R.id.mine_football_area3);
		ll4=(LinearLayout) findViewById(R.id.mine_football_area4);
		ll5=(LinearLayout) findViewById(R.id.mine_football_area5);
		tvCreateTeam=(TextView) findViewById(R.id.tv_create_team);
		tvTeamManage1=(TextView) findViewById(R.id.tv_team_manage1);
		tvTeamManage2=(TextView) findViewById(R.id.tv_team_manage2);
		iv1=(RoundedImageView) findViewById(R.id.team_logo);
		iv2=(RoundedImageView) findViewById(R.id.team_logo2);
		iv3=(RoundedImageView) findViewById(R.id.team_logo3);
		iv4=(RoundedImageView) findViewById(R.id.team_logo4);
		iv5=(RoundedImageView) findViewById(R.id.team_logo5);
		tvAge1=(TextView) findViewById(R.id.team_avg_age);
		tvAge2=(TextView) findViewById(R.id.team_avg_age2);
		tvAge3=(TextView) findViewById(R.id.team_avg_age3);
		tvAge4=(TextView) findViewById(R.id.team_avg_age4);
		tvAge5=(TextView) findViewById(R.id.team_avg_age5);
		
		llteamInfo1 =(LinearLayout) findViewById(R.id.mine_team_info);
		llteamInfo2 =(LinearLayout) findViewById(R.id.mine_team_info2);
		llteamInfo3 =(LinearLayout) findViewById(R.id.mine_team_info3);
		llteamInfo4 =(LinearLayout) findViewById(R.id.mine_team_info4);
		llteamInfo5 =(LinearLayout) findViewById(R.id.mine_team_info5);
		
		tvNum1 =(TextView) findViewById(R.id.team_more_info);
		tvNum2 =(TextView) findViewById(R.id.team_more_info2);
		tvNum3 =(TextView) findViewById(R.id.team_more_info3);
		tvNum4 =(TextView) findViewById(R.id.team_more_info4);
		tvNum5 =(TextView) findViewById(R.id.team_more_info5);
		
		tvName1 =(TextView) findViewById(R.id.team_name);
		tvName2 =(TextView) findViewById(R.id.team_name2);
		tvName3 =(TextView) findViewById(R.id.team_name3);
		tvName4 =(TextView) findViewById(R.id.team_name4);
		tvName5 =(TextView) findViewById(R.id.team_name5);
		
		
		tvMessage1=(TextView) findViewById(R.id.tv_message_1);
		tvMessage2=(TextView) findViewById(R.id.tv_message_2);
		tvMessage3=(TextView) findViewById(R.id.tv_message_3);
		
		tvFind=(TextView) findViewById(R.id.tv_myteam_find);
		tvFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns result code 3 to the caller before closing; the caller decides what that
				// code triggers.
				setResult(3, new Intent());
				finish();
			}
		});
		
		
	}
	
	private void downloadTeamData(){
		// The uid is read here on the main thread, so the request uses the user who was signed in
		// when the download started.
		final String uid=App.currentUser.getUid();
		Thread tt=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Stays null if the request throws; the message is still sent so the overlay is
				// dismissed, and the handler's parse then throws into its catch.
				String json=null;
				
				try {
					json = HttpApi.readJson("action=getData&type=userAllTeamList&uid="+uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = json;
				// arg1 1 is the only code the handler acts on.
				msg.arg1 = 1;
				// mHandler is built with the activity on the main thread, so handleMessage runs
				// there and may change views.
				mHandler.sendMessage(msg);
			}
		});
		tt.start();
	}
	
	
	/**
	 * Runs on the main thread for each download reply; with arg1 1 it rebuilds both lists, redraws
	 * the rows and sets every listener again.
	 */
	private Handler mHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before parsing so a failed reply still removes the overlay.
			hud.dismiss();
			switch (msg.arg1) {
			case 1:
				try {
					String json=(String) msg.obj;
					// Parsed into new lists that replace both lists only when the whole reply is read,
					// because every onResume downloads again.
					ArrayList<Team> captained=new ArrayList<Team>();
					ArrayList<Team> others=new ArrayList<Team>();
					JSONObject js=new JSONObject(json);
					// Each element of posts needs name, id, logoUrl, count, avgAge and isCaptain;
					// a missing key throws and the whole reply is dropped.
					JSONArray jsarr=js.getJSONArray("posts");
					for (int i = 0; i < jsarr.length(); i++) {
						JSONObject teamjs=jsarr.getJSONObject(i);
						Team team=new Team();
						team.setName(teamjs.getString("name"));
						team.setId(teamjs.getInt("id"));
						team.setLogoUrl(teamjs.getString("logoUrl"));
						team.setCount(teamjs.getInt("count"));
						team.setAvgAge(teamjs.getString("avgAge"));
						// isCaptain 1 puts a team in the captained list; any other number puts it
						// in the others.
						if(teamjs.getInt("isCaptain")==1){
							captained.add(team);
						}else{
							others.add(team);
						}
					}
					datas1.clear();
					datas1.addAll(captained);
					datas2.clear();
					datas2.addAll(others);
					initData();
				} catch (Exception e) {
					// A failed or unreadable reply keeps the last lists and rows, so the creation
					// limit below still counts the captained teams.
					e.printStackTrace();
					break;
				}
				
				// Listeners are set only after a good parse, so before the first good reply these
				// buttons do nothing.
				tvCreateTeam.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(MyTeamActivity.this,CreateFootballTeam.class);
						// The limit goes by captained count: none opens creation; one opens it
						// only when getVip() is "1", so a user with vip "0" and one team sees the
						// member error; two or more always show the error.
						if(datas1.size()==0){
							startActivity(intent);
						}else if(datas1.size()==1){
							if(App.currentUser.getVip().equals("1")){
								startActivity(intent);
							}else{
								hud.showErrorWithStatus("非会员只能创建一支球队");
							}
						}else{
							hud.showErrorWithStatus("最多只能创建两支球队");
						}
					}
				});
				
				
				tvTeamManage1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (datas1.size()>0) {
							Intent intent=new Intent(MyTeamActivity.this,FootballTeamManage.class);
							// The team id is passed as a string extra named tid, the same key the
							// info rows use.
							intent.putExtra("tid", datas1.get(0).getId()+"");
							startActivity(intent);
						}
					}
				});
				
				tvTeamManage2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (datas1.size()>1) {
							Intent intent=new Intent(MyTeamActivity.this,FootballTeamManage.class);
							intent.putExtra("tid", datas1.get(1).getId()+"");
							startActivity(intent);
						}
					}
				});
				
				// Message buttons map to the non-captained rows: button n opens the group chat
				// whose id is the team id of datas2 entry n-1, titled with its name; the size
				// check skips buttons with no team.
				tvMessage1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (RongIM.getInstance() != null&&datas2.size()>0)
							RongIM.getInstance().startGroupChat(MyTeamActivity.this, datas2.get(0).getId()+"", datas2.get(0).getName());
					}
				});
				tvMessage2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (RongIM.getInstance() != null&&datas2.size()>1)
							RongIM.getInstance().startGroupChat(MyTeamActivity.this, datas2.get(1).getId()+"", datas2.get(1).getName());
					}
				});
				tvMessage3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick( View v) {
						if (RongIM.getInstance() != null&&datas2.size()>2)
							RongIM.getInstance().startGroupChat(MyTeamActivity.this, datas2.get(2).getId()+"", datas2.get(2).getName());
					}
				});
				
				// Row listeners are set here too, so they also wait for the first good reply.
				ininTeaminfo();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 *  整个球队信息栏的点击事件
	 */
	private void ininTeaminfo() {
		
		// Rows 1 and 2 open captained teams and rows 3 to 5 open other teams, each by list index,
		// with a size check before the lookup.
		llteamInfo1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (datas1.size()>0) {
					Intent intent=new Intent(MyTeamActivity.this,FootballTeamInfo.class);
					intent.putExtra("tid", datas1.get(0).getId()+"");
					startActivity(intent);
				}
			}
		});
		
		llteamInfo2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (datas1.size()>1) {
					Intent intent=new Intent(MyTeamActivity.this,FootballTeamInfo.class);
					intent.putExtra("tid", datas1.get(1).getId()+"");
					startActivity(intent);
				}
			}
		});
		
		llteamInfo3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (datas2.size()>0) {
					Intent intent=new Intent(MyTeamActivity.this,FootballTeamInfo.class);
					intent.putExtra("tid", datas2.get(0).getId()+"");
					startActivity(intent);
				}
			}
		});
		
		llteamInfo4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (datas2.size()>1) {
					Intent intent=new Intent(MyTeamActivity.this,FootballTeamInfo.class);
					intent.putExtra("tid", datas2.get(1).getId()+"");
					startActivity(intent);
				}
			}
		});
		
		llteamInfo5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (datas2.size()>2) {
					Intent intent=new Intent(MyTeamActivity.this,FootballTeamInfo.class);
					intent.putExtra("tid", datas2.get(2).getId()+"");
					startActivity(intent);
				}
			}
		});
		
	}

	/**
	 *  判断那个球队栏显示，并更新数据
	 */
	private void initData() {
		// All rows are made visible first, so a row hidden for a shorter earlier reply comes back
		// when the new reply has more teams.
		ll1.setVisibility(View.VISIBLE);
		ll2.setVisibility(View.VISIBLE);
		ll3.setVisibility(View.VISIBLE);
		ll4.setVisibility(View.VISIBLE);
		ll5.setVisibility(View.VISIBLE);
		
		// A count above the rows fills every row with the first teams.
		switch(datas1.size()){
		case 0:
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			break;
		case 1:
			loadUIdata(tvName1,tvAge1,tvNum1,iv1,datas1.get(0),iv1);
			ll2.setVisibility(View.GONE);
			break;
		case 2:
		default:
			loadUIdata(tvName1,tvAge1,tvNum1,iv1,datas1.get(0),iv1);
			loadUIdata(tvName2,tvAge2,tvNum2,iv2,datas1.get(1),iv2);
			break;
		}
		// Example: two non-captained teams hide row 5 and fill rows 3 and 4 from indexes 0 and 1;
		// four or more fill all three rows from the first three.
		switch(datas2.size()){
		case 0:
			ll3.setVisibility(View.GONE);
			ll4.setVisibility(View.GONE);
			ll5.setVisibility(View.GONE);
			break;
		case 1:
			ll4.setVisibility(View.GONE);
			ll5.setVisibility(View.GONE);
			loadUIdata(tvName3,tvAge3,tvNum3,iv3,datas2.get(0),iv3);
			break;
		case 2:
			ll5.setVisibility(View.GONE);
			loadUIdata(tvName3,tvAge3,tvNum3,iv3,datas2.get(0),iv3);
			loadUIdata(tvName4,tvAge4,tvNum4,iv4,datas2.get(1),iv4);
			break;
		case 3:
		default:
			loadUIdata(tvName3,tvAge3,tvNum3,iv3,datas2.get(0),iv3);
			loadUIdata(tvName4,tvAge4,tvNum4,iv4,datas2.get(1),iv4);
			loadUIdata(tvName5,tvAge5,tvNum5,iv5,datas2.get(2),iv5);
			break;
		}
		
	}
	
	/**
	 * Writes the team's name, average age and member count into the given row and has Picasso load
	 * the logo from logoUrl into the last argument.
	 */
	private void loadUIdata(TextView tvname,TextView tvage,TextView tvNum,RoundedImageView ivlogo,Team team,ImageView iv) {
		
		tvname.setText(team.getName());
		tvage.setText(team.getAvgAge()+"");
		tvNum.setText(team.getCount()+"");
		Log.i("123", team.getLogoUrl());
		Picasso.with(this).load(team.getLogoUrl()).into(iv);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Downloads again each time the screen returns, so changes made in the creation, manage or
		// info screens appear here; on first start this is a second request after the one in
		// onCreate.
		downloadTeamData();
	}
	
}
