/*
 * Shows nearby football teams as list rows, each with a join button that sends a join request for
 * that team. getView binds a FootballTeam to a recycled row through ViewHold and attaches a
 * MyClickListener. A click checks login and network, marks the team selected, greys the button and
 * calls joinFootballTeam. That method fetches the reply on a new thread and posts it to the
 * handler built in the constructor, which turns the reply's status into a progress HUD message.
 */
package com.solrovo.hexin.nearness;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.CheckUtil;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NearnessFootballTeamListAdapter extends ArrayAdapter<FootballTeam> {

    /**
     * Row layout inflated in getView; it is the same id handed to the ArrayAdapter constructor.
     */
    private int resourceId;

    private Context context;

    /**
     * Holder of the row being bound; it is reassigned on every getView call, so it only refers to
     * the current row during that call.
     */
    private ViewHold viewHold = null;

    /**
     * Same list passed to super, so indexes here match getItem positions.
     */
    private List<FootballTeam> footballTeamList = null;

    /**
     * Message code that worker threads use when posting join replies to the handler.
     */
    private final int JOIN_FOOTBALL_TEAM = 9;

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * adapter's context here; this one HUD is shared by all rows.
     */
    private SVProgressHUD svProgressHUD = new SVProgressHUD(getContext());

    private Handler handler;

    public NearnessFootballTeamListAdapter(Context context, int textViewResourceId,
                                           List<FootballTeam> objects) {
        super(context, textViewResourceId, objects);

        resourceId = textViewResourceId;
        footballTeamList = objects;
        this.context = context;

        // The no-argument Handler binds to the looper of the constructing thread, so replies
        // posted by joinFootballTeam's worker thread are handled there rather than on the worker.
        handler = new Handler() {
            private JSONObject json;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case JOIN_FOOTBALL_TEAM:
                        json = (JSONObject) msg.obj;
                        // Status is matched exactly; a reply without a status gives an empty
                        // string from optString and falls to default, as does the empty object
                        // posted on failure.
                        switch (json.optString("status")) {
                            case "ok":
                                svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_request_send_success));
                                break;
                            case "joined":
                                svProgressHUD.showSuccessWithStatus(getContext().getString(R.string.toast_joined_football_team));
                                break;
                            case "already":
                                svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_request_send_already));
                                break;
                            case "error":
                                svProgressHUD.showErrorWithStatus(getContext().getString(R.string.toast_invite_send_failed));
                                break;
                            case "limit":
                                // A limit reply shows no HUD message and hands over to
                                // Action.reLogin instead.
                                Action.reLogin();
                                break;
                            case "overflow":
                                svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_football_team_overflow));
                                break;
                            default:
                                svProgressHUD.showErrorWithStatus(getContext().getString(R.string.toast_unknown_error));
                                break;
                        }
                        break;
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        FootballTeam footballTeam = footballTeamList.get(position);
        // Inflate only when no view can be recycled; storing the holder as the row's tag skips the
        // findViewById lookups when the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resourceId, null);
            viewHold = new ViewHold();
            viewHold.tvHead = (TextView) convertView.findViewById(R.id
                    .list_nearness_football_team_name);
            viewHold.image_head = (ImageView) convertView.findViewById(R.id
                    .list_nearness_football_team_logo);
            viewHold.tvPlace = (TextView) convertView.findViewById(R.id
                    .list_nearness_football_place);
            viewHold.tvCount = (TextView) convertView.findViewById(R.id.count);
            viewHold.btnJoin = (ImageButton) convertView.findViewById(R.id.join_button);
            viewHold.tvSummary = (TextView) convertView.findViewById(R.id.summary);
            viewHold.tvAvgAge = (TextView) convertView.findViewById(R.id.avg_age);
            convertView.setTag(viewHold);
            viewHold.btnJoin.setTag(position);

        } else {
            viewHold = (ViewHold) convertView.getTag();
            viewHold.btnJoin.setTag(position);
        }

        // A team with a URL loads its logo; otherwise any pending load into this recycled
        // ImageView is cancelled first, so a late image for the previous team cannot replace the
        // default logo.
        if (footballTeam.getImageUrl().length() > 0) {
            Picasso.with(getContext())
                    .load(footballTeam.getImageUrl())
                    .into(viewHold.image_head);
        } else {
            Picasso.with(getContext()).cancelRequest(viewHold.image_head);
            viewHold.image_head.setImageResource(R.drawable.default_team_logo);
        }
        viewHold.tvHead.setText(footballTeam.getName());
        viewHold.tvSummary.setText(footballTeam.getSummary());
        viewHold.tvPlace.setText(footballTeam.getPlace());
        viewHold.tvCount.setText(String.valueOf(footballTeam.getPersonalCount()));
        viewHold.tvAvgAge.setText(footballTeam.getAvgAge());
        viewHold.btnJoin.setTag(position);
        // A recycled row shows the join state of the team it now holds.
        viewHold.btnJoin.setEnabled(!footballTeam.isSelected());
        viewHold.btnJoin.setBackgroundResource(footballTeam.isSelected() ? R.drawable.rounded_button_gray : R.drawable.act_button_bg);
        // A new listener per bind carries this row's position, alongside the button tag, and
        // onClick reads both.
        viewHold.btnJoin.setOnClickListener(new MyClickListener(position));

        return convertView;
    }

    /**
     * Caches one row's child views; kept as the row view's tag.
     */
    class ViewHold {
        TextView tvHead;
        ImageView image_head;
        TextView tvPlace;
        TextView tvCount;
        ImageButton btnJoin;
        TextView tvSummary;
        TextView tvAvgAge;
    }

    /**
     * Holds the position at bind time; because getView sets a fresh listener on each reuse, it
     * matches the team the row currently shows.
     */
    class MyClickListener implements View.OnClickListener {

        private int position;

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            // Login is checked before network, so a logged-out user goes to the login screen even
            // when offline.
            if (CheckUtil.isLogin()) {
                if (CheckUtil.isNetworkConnected()) {
                    // Selection is stored on the model so getView keeps the button disabled and
                    // grey after the row is recycled; the flag is set before the request and no
                    // reply resets it.
                    footballTeamList.get((Integer) v.getTag()).setSelected(true);
                    if (footballTeamList.get(position).isSelected()) {
                        v.setEnabled(false);
                        v.setBackgroundResource(R.drawable.rounded_button_gray);
                        joinFootballTeam(getItem(position).getTid());
                    }
                } else {
                    svProgressHUD.showInfoWithStatus(getContext().getString(R.string.toast_network_connection_failed));
                }
            } else {
                Action.startLogin(getContext());
            }
        }
    }

    /**
     * Shows a masked HUD while the request runs; the constructor's handler then shows the outcome.
     * The uid and token come from App.currentUser, and tid goes into the query as given.
     */
    private void joinFootballTeam(final String tid) {
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            String json;
            JSONObject jsonObject;

            @Override
            public void run() {
                try {
                    // HttpApi.readJson is called on this new thread, not on the thread that
                    // handled the click.
                    json = HttpApi.readJson("action=join&type=team&uid=" + App.currentUser.getUid() +
                            "&targetTeamId=" + tid + "&token=" + App.currentUser.getToken());
                    JSONTokener jsonTokener = new JSONTokener(json);
                    // The response must be a JSON object. Otherwise the cast throws, the error is
                    // logged and an empty object is posted, which shows the generic error.
                    jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = JOIN_FOOTBALL_TEAM;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("json:", String.valueOf(json));
                    handler.sendMessage(handler.obtainMessage(JOIN_FOOTBALL_TEAM, new JSONObject()));
                }
            }
        }).start();
    }
}
