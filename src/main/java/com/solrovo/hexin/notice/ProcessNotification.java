/*
 * Shows one notice, received as the serialized "notice" extra, and lets the user accept or refuse
 * it. onCreate fills the text, shows or hides the logo, name and buttons by the notice's type
 * name, and starts downloadData, which fetches the related user or football team and posts it to
 * handler as DOWN_USER or DOWN_TEAM. Agree and refuse set opera and run operation on a new thread,
 * whose reply arrives as PROCESS_REQUEST. On an ok reply the handler reloads group and user data,
 * broadcasts updateUserLoginStatus, and once the success HUD closes returns result 1 with the
 * notice's aid and finishes.
 */
package com.solrovo.hexin.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.models.GroupUsersInfo;
import com.solrovo.hexin.models.MyGroupInfo;
import com.solrovo.hexin.models.Notice;
import com.solrovo.hexin.search.FriendActivity;
import com.solrovo.hexin.util.HUD;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ProcessNotification extends TitleBarActivity {
    /**
     * Sent as the operation parameter of the process request: 1 to agree, 0 to refuse.
     */
    private final int AGREE = 1;
    private final int DISAGREE = 0;
    /**
     * Message codes of the handler.
     * DOWN_USER shares the value 1 with AGREE, but the two are used in different places.
     */
    private final int DOWN_USER = 1;
    private final int DOWN_TEAM = 2;
    private final int PROCESS_REQUEST = 3;

    /**
     * Written on the main thread before the operation thread starts, so that thread reads the
     * choice made by the click.
     */
    private int opera;

    private HUD hud;
    private Notice notice;

    private Button btAgree;
    private Button btRefuse;
    private ImageView ivLogo;
    private TextView tvName;
    private TextView tvContent;
    private TextView tvTime;
    private LinearLayout operationArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.process_notification);
        hud = new HUD(this);
        setTitle("通知");
        // Must be present, since initLayout and both threads use it directly.
        notice = (Notice) getIntent().getSerializableExtra("notice");
        initLayout();
        downloadData.start();
    }

    private void initLayout() {
        ivLogo = (ImageView) findViewById(R.id.logo);
        tvName = (TextView) findViewById(R.id.name);
        tvContent = (TextView) findViewById(R.id.content);
        tvTime = (TextView) findViewById(R.id.time);
        btAgree = (Button) findViewById(R.id.agree);
        btRefuse = (Button) findViewById(R.id.refuse);
        operationArea = (LinearLayout) findViewById(R.id.operation_area);

        // The four request types show the buttons; sysmsg and welcomeMsg hide the logo and name;
        // any other type hides the buttons.
        switch (notice.getTypeName()) {
            case "joinTeam":
            case "addFriend":
            case "inviteToTeam":
            case "joinClub":
                operationArea.setVisibility(View.VISIBLE);
                break;
            case "sysmsg":
            case "welcomeMsg":
                ivLogo.setVisibility(View.GONE);
                tvName.setVisibility(View.GONE);
                break;
            default:
                operationArea.setVisibility(View.GONE);
        }



        // All three views route their clicks to onClick below.
        btAgree.setOnClickListener(this);
        btRefuse.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        tvContent.setText(notice.getContent());
        tvTime.setText(notice.getDateline());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.agree:
                opera = AGREE;
                hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
                // operation is a Thread used here as a Runnable, so each click runs its run method
                // on a fresh thread and the operation thread itself is never started.
                new Thread(operation).start();
                break;
            case R.id.refuse:
                opera = DISAGREE;
                hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
                new Thread(operation).start();
                break;
            case R.id.logo:
                // For user-related types the logo opens FriendActivity with the notice's aid as
                // the uid; inviteToTeam opens the team by tid; other types do nothing.
                switch (notice.getTypeName()) {
                    case "joinTeam":
                    case "addFriend":
                    case "agreeJoinTeam":
                    case "agreeAddFriend":
                    case "disagreeAddFriend":
                    case "agreeInviteToTeam":
                        Intent i = new Intent(getContext(), FriendActivity.class);
                        i.putExtra("uid", notice.getAid());
                        startActivity(i);
                        break;
                    case "inviteToTeam":
                        Intent intent = new Intent(getContext(), FootballTeamInfo.class);
                        intent.putExtra("tid", notice.getTid());
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    private Handler handler = new Handler() {
        JSONObject data;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message sent here carries a JSONObject in obj; the failure path in operation
            // sends an empty one.
            data = (JSONObject) msg.obj;

            switch (msg.what) {
                case DOWN_USER:
                    // Only an ok reply fills the header, taking avatarUrl and username from posts
                    // and using the bundled default avatar when the URL is empty.
                    if (data.optString("status").equals("ok")) {
                        data = data.optJSONObject("posts");
                        if (data.optString("avatarUrl").length()>0) {
                            Picasso.with(getContext()).load(data.optString("avatarUrl")).into(ivLogo);
                        } else {
                            Picasso.with(getContext()).load(R.drawable.avatar_default).into(ivLogo);
                        }
                        tvName.setText(data.optString("username"));
                    }
                    break;
                case DOWN_TEAM:
                    // Only an ok reply fills the header, taking logoUrl and name from posts and
                    // using the default team logo when the URL is empty.
                    if (data.optString("status").equals("ok")) {
                        data = data.optJSONObject("posts");
                        Log.i("123", data.toString());
                        if (data.optString("logoUrl").length()>0) {
                            Picasso.with(getContext()).load(data.optString("logoUrl")).into(ivLogo);
                        } else {
                            Picasso.with(getContext()).load(R.drawable.default_team_logo).into(ivLogo);
                        }
                        tvName.setText(data.optString("name"));
                    }
                    break;
                case PROCESS_REQUEST:
                    switch (data.optString("status")) {
                        case "ok":
                            // The listener is set before the success HUD is shown, so finishing
                            // waits until that HUD is dismissed; result 1 with the aid lets
                            // NoticeFragment remove this notice.
                            hud.setOnDismissListener(new HUD.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Intent intent = new Intent();
                                    intent.putExtra("aid", notice.getAid());
                                    setResult(1, intent);
                                    finish();
                                }
                            });
                            // Reloads group and member data and broadcasts updateUserLoginStatus
                            // to any registered receivers.
                            new MyGroupInfo().loadGroup();
                            new GroupUsersInfo().loadUser();
                            hud.showSuccessWithStatus("已完成");
                            getContext().sendBroadcast(new Intent().setAction("updateUserLoginStatus"));
                            break;
                        // overflow shows the team-overflow message and keeps the screen open.
                        case "overflow":
                            hud.showInfoWithStatus(getString(R.string.toast_football_team_overflow));
                            break;
                        // Any other status shows the unknown-error message and leaves the screen
                        // open.
                        default:
                            hud.showInfoWithStatus(getString(R.string.toast_unknown_error));
                    }
                    break;

            }
        }
    };

    /**
     * Started once from onCreate; the type name picks both the request and the message code.
     */
    private Thread downloadData = new Thread(new Runnable() {
        String param;
        JSONTokener jsonTokener;
        String jsonText;
        JSONObject jsonObject;
        Message msg;

        @Override
        public void run() {
            try {
                msg = new Message();
                // joinTeam, addFriend and agreeJoinTeam fetch the user whose uid is the notice's
                // aid; inviteToTeam fetches the team by tid. Any other type leaves what at 0,
                // which no handler case matches.
                switch (notice.getTypeName()) {
                    case "joinTeam":
                    case "addFriend":
                    case "agreeJoinTeam":
                        msg.what = DOWN_USER;
                        param = "action=getData&type=user&targetUid="+notice.getAid()+"&uid="+App.currentUser.getUid()+"&token="+App.currentUser.getToken();
                        break;
                    case "inviteToTeam":
                        msg.what = DOWN_TEAM;
                        param = "action=getData&type=footballTeam&tid="+notice.getTid()+"&uid="+App.currentUser.getUid()+"&token="+App.currentUser.getToken();
                        break;
                }

                // A failure in the request or the parse is only printed; no message reaches the
                // handler, and the header keeps its layout content.
                jsonText = HttpApi.readJson(param);
                jsonTokener = new JSONTokener(jsonText);
                jsonObject = (JSONObject) jsonTokener.nextValue();
                msg.obj = jsonObject;

                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    private Thread operation = new Thread(new Runnable() {
        // token and uid are read once, when the activity is constructed.
        String token = App.currentUser.getToken();
        String uid = App.currentUser.getUid();
        String param;
        String jsonText;

        @Override
        public void run() {
            try {
                // The type name and aid name the request to process, and opera carries the agree
                // or refuse choice.
                param = "action=process&type="+notice.getTypeName()+"&aid="+notice.getAid()+"&uid="+uid+"&token="+token+"&operation="+opera;
                jsonText = HttpApi.readJson(param);
                Log.i("123", jsonText);

                JSONTokener jsonTokener = new JSONTokener(jsonText);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                Message msg = new Message();
                msg.obj = jsonObject;
                msg.what = PROCESS_REQUEST;
                handler.sendMessage(msg);
            } catch (Exception e) {
                // On failure an empty reply reaches the handler, which shows the unknown error.
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(PROCESS_REQUEST, new JSONObject()));
            }

        }
    });
}
