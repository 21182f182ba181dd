/*
 * Shows the signed-in user's fan clubs in five fixed rows: two for clubs the user captains and
 * three for the others. Each time the screen resumes, a background thread fetches the club list
 * and sends the raw JSON to the main-thread handler. The handler splits clubs by the isCaptain
 * flag into datas1 and datas2, fills the rows through initData and loadUIdata, and then attaches
 * the click handlers. Those handlers read the two lists when clicked, so the creation, management,
 * info and group chat screens always get whatever the last parse stored. A progress mask is shown
 * once on creation and dismissed by the first reply.
 */
package com.solrovo.hexin.mine.fansItemModify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import com.solrovo.hexin.mine.entity.Club;
import com.solrovo.hexin.util.HUD;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的club
 */

public class MyFansActivity extends FragmentActivity {
    private ImageView ivBack;
    private TextView tvCreateClub;
    private TextView tvClubManage1,tvClubManage2;
    private TextView tvName1, tvName2, tvName3, tvName4, tvName5;
    private TextView tvAge1, tvAge2, tvAge3, tvAge4, tvAge5;
    private TextView tvNum1, tvNum2, tvNum3, tvNum4, tvNum5;
    private RoundedImageView iv1, iv2, iv3, iv4, iv5;
    private LinearLayout llclubInfo1, llclubInfo2, llclubInfo3, llclubInfo4, llclubInfo5;
    /**
     * Clubs the user captains, in server order; only the first two are shown in rows 1 and 2 or
     * reachable from the buttons.
     */
    private ArrayList<Club> datas1 = new ArrayList<>();
    /**
     * Clubs the user belongs to without captaining; only the first three are shown, in rows 3 to
     * 5.
     */
    private ArrayList<Club> datas2 = new ArrayList<>();
    /**
     * Row containers: ll1 and ll2 hold captained clubs, ll3 to ll5 the others; initData hides rows
     * that have no club.
     */
    private LinearLayout ll1, ll2, ll3, ll4, ll5;
    /**
     * Group chat buttons, one for each non-captained row, reading datas2 at indexes 0, 1 and 2.
     */
    private TextView tvMessage1, tvMessage2, tvMessage3;
    private TextView tvFind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclub);
        // initUI must follow setContentView, since every findViewById call in it needs the
        // inflated layout.
        initUI();
        // The handler calls hud.dismiss on every reply, and replies only start after onResume,
        // which runs after onCreate, so hud is always set by then.
        hud = new HUD(this);
        // The mask is shown only here, so reloads from later resumes run without it.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
    }

    private void initUI() {
        ivBack = (ImageView) findViewById(R.id.iv_back_myclub);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll1 = (LinearLayout) findViewById(R.id.mine_football_area);
        ll2 = (LinearLayout) findViewById(R.id.mine_football_area2);
        ll3 = (LinearLayout) findViewById(R.id.mine_football_area3);
        ll4 = (LinearLayout) findViewById(R.id.mine_football_area4);
        ll5 = (LinearLayout) findViewById(R.id.mine_football_area5);

        tvCreateClub = (TextView) findViewById(R.id.tv_create_club);
        tvClubManage1 = (TextView) findViewById(R.id.tv_club_manage1);
        tvClubManage2 = (TextView) findViewById(R.id.tv_club_manage2);
        iv1 = (RoundedImageView) findViewById(R.id.club_logo);
        iv2 = (RoundedImageView) findViewById(R.id.club_logo2);
        iv3 = (RoundedImageView) findViewById(R.id.club_logo3);
        iv4 = (RoundedImageView) findViewById(R.id.club_logo4);
        iv5 = (RoundedImageView) findViewById(R.id.club_logo5);

        tvAge1 = (TextView) findViewById(R.id.club_avg_age);
        tvAge2 = (TextView) findViewById(R.id.club_avg_age2);
        tvAge3 = (TextView) findViewById(R.id.club_avg_age3);
        tvAge4 = (TextView) findViewById(R.id.club_avg_age4);
        tvAge5 = (TextView) findViewById(R.id.club_avg_age5);


        llclubInfo1 = (LinearLayout) findViewById(R.id.mine_club_info);
        llclubInfo2 = (LinearLayout) findViewById(R.id.mine_club_info2);
        llclubInfo3 = (LinearLayout) findViewById(R.id.mine_club_info3);
        llclubInfo4 = (LinearLayout) findViewById(R.id.mine_club_info4);
        llclubInfo5 = (LinearLayout) findViewById(R.id.mine_club_info5);
        tvNum1 = (TextView) findViewById(R.id.club_more_info);
        tvNum2 = (TextView) findViewById(R.id.club_more_info2);
        tvNum3 = (TextView) findViewById(R.id.club_more_info3);
        tvNum4 = (TextView) findViewById(R.id.club_more_info4);
        tvNum5 = (TextView) findViewById(R.id.club_more_info5);

        tvName1 = (TextView) findViewById(R.id.club_name);
        tvName2 = (TextView) findViewById(R.id.club_name2);
        tvName3 = (TextView) findViewById(R.id.club_name3);
        tvName4 = (TextView) findViewById(R.id.club_name4);
        tvName5 = (TextView) findViewById(R.id.club_name5);

        tvMessage1 = (TextView) findViewById(R.id.tv_message_1);
        tvMessage2 = (TextView) findViewById(R.id.tv_message_2);
        tvMessage3 = (TextView) findViewById(R.id.tv_message_3);
        tvFind = (TextView) findViewById(R.id.tv_myclub_find);
        tvFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns result code 5 with an empty intent to the screen that started this one
                // for a result, then closes.
                setResult(5, new Intent());
                finish();
            }
        });
    }
    private HUD hud;

    /**
     * Reads the uid on the main thread, fetches the list off it, and then always sends one message
     * with arg1 set to 1.
     */
    private void downloadClubData() {
        // Captured before the thread starts; App.currentUser must already be set, or this line
        // throws.
        final String uid = App.currentUser.getUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = HttpApi.readJson("action=getData&type=userAllClubList&uid=" + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The message is sent even when readJson threw, and then it carries null, which
                // the handler reports as an error.
                Message msg = new Message();
                msg.obj = json;
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and may
     * touch views and the lists the click handlers read.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed before any branch, so an error reply also removes the mask.
            hud.dismiss();
            switch (msg.arg1) {
                case 1:
                    try {
                        String json = (String) msg.obj;
                        // A failed download keeps the last lists and rows, so the creation limit
                        // below still counts the captained clubs.
                        if (json == null) {
                            hud.showErrorWithStatus(getString(R.string.toast_error));
                            break;
                        }

                        // The lists are cleared only after a non-null reply; if parsing then fails
                        // midway, the clubs read so far stay and are shown.
                        datas1.clear();
                        datas2.clear();
                        // Malformed JSON or a missing "posts" array throws JSONException; the
                        // catch below still lets initData and the listeners run, with the lists
                        // empty or partial.
                        JSONObject js = new JSONObject(json);
                        JSONArray jsarr = js.getJSONArray("posts");
                        for (int i = 0; i < jsarr.length(); i++) {
                            JSONObject js1 = jsarr.getJSONObject(i);
                            Club club = new Club();
                            club.setName(js1.optString("name"));
                            club.setLogoUrl(js1.optString("logoUrl"));
                            club.setClubId(js1.optString("clubId"));
                            club.setSubjectiveName(js1.optString("subjectiveName"));
                            club.setSubjectiveLogoUrl(js1.optString("subjectiveLogoUrl"));
                            club.setCity(js1.optString("city"));
                            club.setArea(js1.optString("area"));
                            club.setPlace(js1.optString("place"));
                            club.setCity(js1.optString("city"));
                            club.setUid(js1.optString("uid"));
                            club.setCreatedYear(js1.optString("createdYear"));
                            club.setScore(js1.optInt("score"));
                            club.setCount(js1.optInt("count"));
                            club.setAvgAge(js1.optInt("avgAge"));
                            club.setSubjectiveId(js1.optInt("subjectiveId"));
                            club.setVip(js1.optInt("vip"));
                            club.setIsAdmin(js1.optInt("isAdmin"));
                            club.setIsCaptain(js1.optInt("isCaptain"));
                            // Unlike the optInt call above, getInt throws when isCaptain is
                            // absent, which ends parsing at that club. Any value other than 1
                            // counts as non-captained, so isCaptain 0 or 2 both go to datas2.
                            if(js1.getInt("isCaptain")==1){
                                datas1.add(club);
                            }else{
                                datas2.add(club);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    initData();

                    // The listeners are replaced on every non-null reply; if the first load
                    // returns null they are never attached, so these buttons do nothing until a
                    // later resume succeeds.
                    tvCreateClub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MyFansActivity.this, CreateFootballClub.class);
                            // Limit by captained clubs: none means creation is allowed, one allows
                            // it only when the user's vip is the string "1", and two or more
                            // refuse it. For example, a non-member who captains one club gets the
                            // one-club error.
                            if (datas1.size() == 0) {
                                startActivity(intent);
                            } else if (datas1.size() == 1) {
                                if (App.currentUser.getVip().equals("1")) {
                                    startActivity(intent);
                                } else {
                                    hud.showErrorWithStatus("非会员只能创建一支球迷会");
                                }
                            } else {
                                hud.showErrorWithStatus("最多只能创建两支球迷会");
                            }
                        }
                    });
                    tvClubManage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The size check keeps a button that has no club from indexing past
                            // the list, which would throw.
                            if (datas1.size() > 0) {
                                Intent intent = new Intent(MyFansActivity.this, FootballClubManage.class);
                                intent.putExtra("cid", "" + datas1.get(0).getClubId());
                                startActivity(intent);
                            }
                        }
                    });
                    tvClubManage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (datas1.size() > 1) {
                                Intent intent = new Intent(MyFansActivity.this, FootballClubManage.class);
                                intent.putExtra("cid", "" + datas1.get(1).getClubId());
                                startActivity(intent);
                            }
                        }
                    });
                    tvMessage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The club id is used as the group id and the club name as the chat
                            // title; nothing happens when RongIM has no instance.
                            if (RongIM.getInstance() != null && datas2.size() > 0) {
                                RongIM.getInstance().startGroupChat(MyFansActivity.this, "" + datas2.get(0).getClubId(), datas2.get(0).getName());
                            }
                        }
                    });
                    tvMessage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RongIM.getInstance() != null && datas2.size() > 1) {
                                RongIM.getInstance().startGroupChat(MyFansActivity.this, "" + datas2.get(1).getClubId(), datas2.get(1).getName());
                            }
                        }
                    });
                    tvMessage3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RongIM.getInstance() != null && datas2.size() > 2) {
                                RongIM.getInstance().startGroupChat(MyFansActivity.this, "" + datas2.get(2).getClubId(), datas2.get(2).getName());
                            }
                        }
                    });
                    // The info rows are wired last, after the lists hold the new data.
                    ininClubinfo();
                    break;
            }
        }
    };

    /**
     * Maps rows to clubs: rows 1 and 2 open datas1 entries 0 and 1, rows 3 to 5 open datas2
     * entries 0 to 2, each sending the club id in the "cid" extra.
     */
    private void ininClubinfo() {
        llclubInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datas1.size() > 0) {
                    Intent intent = new Intent(MyFansActivity.this, FootballClubInfo.class);
                    intent.putExtra("cid", "" + datas1.get(0).getClubId());
                    startActivity(intent);
                }


            }
        });
        llclubInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datas1.size() > 1) {
                    Intent intent = new Intent(MyFansActivity.this, FootballClubInfo.class);
                    intent.putExtra("cid", "" + datas1.get(1).getClubId());
                    startActivity(intent);
                }


            }
        });
        llclubInfo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datas2.size() > 0) {
                    Intent intent = new Intent(MyFansActivity.this, FootballClubInfo.class);
                    intent.putExtra("cid", "" + datas2.get(0).getClubId());
                    startActivity(intent);
                }


            }
        });
        llclubInfo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datas2.size() > 1) {
                    Intent intent = new Intent(MyFansActivity.this, FootballClubInfo.class);
                    intent.putExtra("cid", "" + datas2.get(1).getClubId());
                    startActivity(intent);
                }


            }
        });
        llclubInfo5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datas2.size() > 2) {
                    Intent intent = new Intent(MyFansActivity.this, FootballClubInfo.class);
                    intent.putExtra("cid", "" + datas2.get(2).getClubId());
                    startActivity(intent);
                }


            }
        });
    }

    /**
     * Sets all five rows visible first, so a row whose club has gone since the last load is hidden
     * again. For example, one captained club and two others fill rows 1, 3 and 4 and hide rows 2
     * and 5.
     */
    private void initData() {
        ll1.setVisibility(View.VISIBLE);
        ll2.setVisibility(View.VISIBLE);
        ll3.setVisibility(View.VISIBLE);
        ll4.setVisibility(View.VISIBLE);
        ll5.setVisibility(View.VISIBLE);
        // Only sizes 0–2 match a case here; in the datas2 switch, sizes of 3 or more fill rows
        // 3–5 with the first three clubs. A larger datas1 size leaves rows 1–2 visible and unfilled.
        switch (datas1.size()) {
            case 0:
                ll1.setVisibility(View.GONE);
                ll2.setVisibility(View.GONE);
                break;
            case 1:
                loadUIdata(tvName1, tvAge1, tvNum1, iv1, datas1.get(0));
                ll2.setVisibility(View.GONE);
                break;
            case 2:
                loadUIdata(tvName1, tvAge1, tvNum1, iv1, datas1.get(0));
                loadUIdata(tvName2, tvAge2, tvNum2, iv2, datas1.get(1));
                break;


        }
        switch (datas2.size()) {
            case 0:
                ll3.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll5.setVisibility(View.GONE);
                break;

            case 1:
                ll4.setVisibility(View.GONE);
                ll5.setVisibility(View.GONE);
                loadUIdata(tvName3, tvAge3, tvNum3, iv3, datas2.get(0));
                break;
            case 2:
                ll5.setVisibility(View.GONE);
                loadUIdata(tvName3, tvAge3, tvNum3, iv3, datas2.get(0));
                loadUIdata(tvName4, tvAge4, tvNum4, iv4, datas2.get(1));
                break;

            case 3:
            // Case 3 shares the default branch, so any datas2 size of three or more fills all
            // three rows.
            default:
                loadUIdata(tvName3, tvAge3, tvNum3, iv3, datas2.get(0));
                loadUIdata(tvName4, tvAge4, tvNum4, iv4, datas2.get(1));
                loadUIdata(tvName5, tvAge5, tvNum5, iv5, datas2.get(2));
                break;

        }
    }

    /**
     * Fills one row with name, average age, member count and logo. The "" + prefix turns the ints
     * into Strings; an int passed straight to setText would be read as a string resource id.
     */
    private void loadUIdata(TextView tvname, TextView tvage, TextView tvNum, RoundedImageView ivlogo, Club club) {
        tvname.setText(club.getName());
        tvage.setText("" + club.getAvgAge());
        tvNum.setText("" + club.getCount());
        // The server's fixed default-logo address is swapped for the bundled drawable instead of
        // being downloaded.
        if (club.getLogoUrl().equals("http://app.sportsapp.example/club/logo/default_club_logo.png")) {
            Picasso.with(this).load(R.drawable.default_team_logo).into(ivlogo);
        } else {
            Picasso.with(this).load(club.getLogoUrl()).into(ivlogo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the rows after the user returns from the creation,
        // management or info screens, and also runs the first load right after onCreate.
        downloadClubData();
    }

}
