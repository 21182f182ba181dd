/*
 * Shows another user's profile. onCreate reads the target uid from the launching intent, binds the
 * views and two grid adapters over shared lists, then initData either reports that there is no
 * network or calls downloadData. downloadData fetches JSON on a worker thread and posts it to
 * handler. On the main thread, handler fills a User model, appends joined teams and clubs to the
 * adapter-backed lists, builds the album and sets the text fields, avatar and action button. A
 * status of "empty" or "error", or any exception while parsing, shows a HUD message instead.
 */
package com.solrovo.hexin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.footballTeam.FootballTeamInfo;
import com.solrovo.hexin.mine.MineJoinedTeamAdapter;
import com.solrovo.hexin.mine.fansItemModify.FootballClubInfo;
import com.solrovo.hexin.models.FootballTeam;
import com.solrovo.hexin.models.Image;
import com.solrovo.hexin.models.ListData;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.BlurImage;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.SimpleImageBanner;
import com.solrovo.hexin.util.ViewFindUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonalInfoActivity extends TitleBarActivity {

	protected Button btnOperationOne;
	protected Button btnOperationTwo;

	protected ImageView ivAvatar;
	protected ImageView ivAvatarBackground;

	protected TextView tvName;
	protected TextView tvSummary;
	protected TextView tvFavArea;

	protected TextView tvAge;
	protected TextView tvHeight;
	protected TextView tvWeight;
	protected TextView tvPosition;

	protected GridView gvJoinTeam;
	protected GridView gvJoinClub;

	protected User user;
	/**
	 * Uid of the profile being viewed; downloadData sends it as targetUid, while uid and token
	 * come from App.currentUser.
	 */
	protected String userId;
	/**
	 * Both grid adapters are built over these two lists, and handler only appends to them and then
	 * calls notifyDataSetChanged.
	 */
	protected List<FootballTeam> joinedTeamList;
	protected List<FootballTeam> joinedClubList;

	protected MineJoinedTeamAdapter adapterTeam;
	protected MineJoinedTeamAdapter adapterClub;

	protected Context context;

    private LinearLayout linAlbum;
    private View bannerView;
    protected TextView tvAlbumNone;
    private List<Image> albumData = new ArrayList<>();

    private SVProgressHUD svProgressHUD;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("uid");

		// The lists must exist before the adapters are created, because each adapter is handed
		// these same list objects.
		joinedTeamList = new ArrayList();
		joinedClubList = new ArrayList();
		context = this;
		setTitle("用户资料");
		setView(R.layout.personal_info_layout);
        // Created before initData, because both the offline branch and downloadData use the HUD.
        svProgressHUD = new SVProgressHUD(this);
		btnOperationOne = (Button) findViewById(R.id.operation_one);
		btnOperationTwo = (Button) findViewById(R.id.operation_two);

		tvName = (TextView) findViewById(R.id.name);
		tvSummary = (TextView) findViewById(R.id.summary);
		ivAvatar = (ImageView) findViewById(R.id.avatar);
		ivAvatarBackground = (ImageView) findViewById(R.id.avatar_background);
		tvFavArea = (TextView) findViewById(R.id.fav_area);

		tvAge = (TextView) findViewById(R.id.age);
		tvHeight = (TextView) findViewById(R.id.height);
		tvWeight = (TextView) findViewById(R.id.weight);
		tvPosition = (TextView) findViewById(R.id.position);

		gvJoinTeam = (GridView) findViewById(R.id.joined_team);
		gvJoinClub = (GridView) findViewById(R.id.joined_club);

		adapterTeam = new MineJoinedTeamAdapter(getContext(), R.layout.mine_layout_grid_item, joinedTeamList);
		adapterClub = new MineJoinedTeamAdapter(getContext(), R.layout.mine_layout_grid_item, joinedClubList);

		gvJoinTeam.setAdapter(adapterTeam);
		gvJoinClub.setAdapter(adapterClub);

		// initAlbum can safely run after initData: the reply is queued to the main thread, so
		// handleMessage cannot run until onCreate returns, and by then linAlbum and tvAlbumNone
		// are bound.
		initData();

        initAlbum();
	}
    private void initAlbum() {
        albumData = new ArrayList<Image>();
        linAlbum = (LinearLayout) findViewById(R.id.album);
        tvAlbumNone = (TextView) findViewById(R.id.album_none);
    }

	protected void initData() {

		if (CheckUtil.isNetworkConnected()) {
			downloadData();
		} else {
			svProgressHUD.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
		}
	}

    /**
     * Tag set as msg.what, though handleMessage does not branch on it.
     */
    protected int DOWNLOAD_DATA = 1;
	protected void downloadData() {
        // The masked HUD stays up until handler dismisses it or replaces it with an info or error
        // message.
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
		new Thread(new Runnable() {
			// Built when the Runnable is constructed, so it reads userId and App.currentUser on
			// the calling thread, giving e.g.
			// "action=getData&type=user&targetUid=<userId>&uid=<own uid>&token=<token>".
			final String postParam = "action=getData&type=user&targetUid="
                    + userId + "&uid="
					+ App.currentUser.getUid() + "&token="
					+ App.currentUser.getToken();
			String jsonString;
			JSONObject jsonData;

			@Override
			public void run() {
				// On any failure here jsonData stays null and the message is still sent; handler
				// then throws on json.optString, catches it and shows the error HUD.
				try {
					jsonString = HttpApi.readJson(postParam);
                    Log.i("123", jsonString);
					JSONTokener jsonTokener = new JSONTokener(jsonString);
					jsonData = (JSONObject) jsonTokener.nextValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The no-argument Handler was created while the activity was being constructed on
				// the main thread, so this message is handled there and the views can be touched.
				Message msg = new Message();
				msg.what = PersonalInfoActivity.this.DOWNLOAD_DATA;
				msg.obj = jsonData;
				handler.sendMessage(msg);
			}
		}).start();
	}
    Image image;
    /**
     * A field keeps a strong reference to the Picasso Target, which Picasso itself holds only
     * weakly, so the avatar callback is not lost to garbage collection.
     */
    Target avatarTarget;
    Handler handler = new Handler() {
        JSONObject json, page;
        String status;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                json = (JSONObject) msg.obj;
                // A status other than the three cases matches nothing, so the loading HUD is left
                // showing.
                status = json.optString("status");
                switch (status) {
                    case "ok":
                        page = json.optJSONObject("page");
                        // json.get throws if "posts" is missing, which ends in the error HUD; if
                        // "posts" is present but not an object, the profile is skipped and the HUD
                        // is simply dismissed.
                        if (json.get("posts") instanceof JSONObject) {
                            JSONObject data = json.optJSONObject("posts");
                            user = new User();
                            user.setUid(data.optString("uid"));
                            user.setAvatarUrl(data.optString("avatarUrl"));
                            user.setUsername(data.optString("username"));
                            user.setSummary(data.optString("summary"));
                            user.setIsFriend(data.optString("isFriend"));
                            user.setBirthYear(data.optString("birthYear"));
                            user.setPosition(data.optString("position"));
                            user.setIdentity(data.optString("identity"));
                            user.setSexCode(data.optString("sex"));
                            user.setHeight(data.optString("height"));
                            user.setWeight(data.optString("weight"));
                            user.setFav_place(data.optString("fav_place"));
                            user.setFav_area(data.optString("fav_area"));
                            user.setFav_city(data.optString("fav_city"));
                            // Supplies the current year for the age calculation below.
                            Calendar c = Calendar.getInstance();

                            // Each team goes both into a fresh list field, which the click
                            // listener reads, and into joinedTeamList, which the grid displays.
                            if (data.optJSONArray("joinedTeams") != null && data.optJSONArray("joinedTeams").length() > 0) {
                                list = new ArrayList<>();
                                for (int i = 0; i < data.optJSONArray("joinedTeams").length(); i++) {
                                    // An element that is not an object throws ClassCastException,
                                    // which the outer catch turns into the error HUD.
                                    JSONObject object = (JSONObject) data.optJSONArray("joinedTeams").get(i);
                                    FootballTeam team = new FootballTeam();
                                    team.setName(object.optString("name"));
                                    team.setTid(object.optString("id"));
                                    team.setLogoUrl(object.optString("logoUrl"));
                                    list.add(team);
                                    joinedTeamList.add(team);

                                }
                                user.add(list);
                                adapterTeam.notifyDataSetChanged();
                                gvJoinTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The team id is looked up by grid position in the list
                                        // field and opened in FootballTeamInfo as "tid".
                                        startActivity(new Intent(PersonalInfoActivity.this, FootballTeamInfo.class).putExtra("tid", list.get(position).getTid()));
                                    }
                                });

                            }
                            // Clubs take their id from "clubId" and are opened in FootballClubInfo
                            // as "cid", read by position from joinedClubList.
                            if (data.optJSONArray("joinedClubs") != null && data.optJSONArray("joinedClubs").length() > 0) {
                                for (int i = 0; i < data.optJSONArray("joinedClubs").length(); i++) {
                                    JSONObject object = (JSONObject) data.optJSONArray("joinedClubs").get(i);
                                    FootballTeam team = new FootballTeam();
                                    team.setName(object.optString("name"));
                                    team.setTid(object.optString("clubId"));
                                    team.setLogoUrl(object.optString("logoUrl"));
                                    joinedClubList.add(team);

                                }
                                adapterClub.notifyDataSetChanged();
                                gvJoinClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        startActivity(new Intent(PersonalInfoActivity.this, FootballClubInfo.class).putExtra("cid", joinedClubList.get(position).getTid()));
                                    }
                                });
                            }

                            // bannerAnimation runs only when at least one image exists, so it
                            // never gets an empty album from here.
                            if (data.optJSONArray("imageUrls") != null && data.optJSONArray("imageUrls").length() > 0) {
                                JSONArray jsa = data.optJSONArray("imageUrls");
                                for (int i = 0; i < jsa.length(); i++) {
                                    JSONObject object = jsa.getJSONObject(i);
                                    image = new Image();
                                    image.setId(object.optString("aid"));
                                    image.setImageUrl(object.optString("imageUrl"));
                                    albumData.add(image);

                                }
                                bannerAnimation(albumData);
                            }
                            // Falls back to the hint_no_summary string when the summary is null or
                            // empty.
                            tvSummary.setText(user.getSummary() != null && user.getSummary().length() > 0 ? user.getSummary() : getResources().getString(R.string.hint_no_summary));
                            tvHeight.setText(user.getHeight() != null && user.getHeight().length() > 0 ? user.getHeight() + "cm" : "");
                            // "0" leaves the age blank; otherwise age is the current year minus
                            // birthYear. An empty or non-numeric birthYear makes parseInt throw,
                            // so the fields below stay unset and the error HUD appears.
                            if (!data.optString("birthYear").equals("0"))
                                tvAge.setText(String.valueOf(c.get(Calendar.YEAR) - Integer.parseInt(data.optString("birthYear") + "")));
                            tvWeight.setText(user.getWeight() != null && user.getWeight().length() > 0 ? user.getWeight() + "kg" : "");
                            tvPosition.setText(user.getPosition() != null && user.getPosition().length() > 0 ? user.getPosition() : "");
                            // The favourite area is shown only when city, area and place are all
                            // non-empty, joined as "city - area - place".
                            if (user.getFav_city() != null
                                    && user.getFav_area() != null
                                    && user.getFav_place() != null
                                    && user.getFav_city().length() > 0
                                    && user.getFav_area().length() > 0
                                    && user.getFav_place().length() > 0) {
                                tvFavArea.setVisibility(View.VISIBLE);
                                tvFavArea.setText(user.getFav_city() + " - " + user.getFav_area() + " - " + user.getFav_place());
                            }
                            tvName.setText(user.getUsername());
                            if (user.getAvatarUrl().length() > 0)
                            Picasso.with(context).load(user.getAvatarUrl()).into(avatarTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    ivAvatar.setImageBitmap(bitmap);
                                    // The same bitmap is blurred by BlurImage to fill the header
                                    // background.
                                    ivAvatarBackground.setImageDrawable(BlurImage.BlurImages(bitmap, getContext()));
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });

                            // "self" hides the second button, "true" labels it for chatting and
                            // "false" for adding a friend; any other value leaves its label
                            // unchanged.
                            if (user.getIsFriend().equals("self"))
                                btnOperationTwo.setVisibility(View.GONE);
                            else {
                                if (user.getIsFriend().equals("true"))
                                    btnOperationTwo.setText(getString(R.string.action_talk));
                                else if (user.getIsFriend().equals("false"))
                                    btnOperationTwo.setText(getString(R.string.action_add_friend));
                            }
                        }

                        // Reached only when the "ok" branch finishes without an exception.
                        svProgressHUD.dismiss();
                        break;
                    case "empty":
                        svProgressHUD.showInfoWithStatus("没有找到相关信息");
                        break;
                    case "error":
                        svProgressHUD.showErrorWithStatus("发生错误,无法获取数据");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                svProgressHUD.showErrorWithStatus("发生错误,无法获取数据");
            }
        }
    };
    /**
     * Holds the teams from the latest download; the team grid click listener reads tids from it.
     */
    List<FootballTeam> list;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 轮播图
    private void bannerAnimation(List<Image> album) {
        ArrayList<ListData> list = new ArrayList<>();
        for (int i = 0; i < album.size(); i++) {
            ListData model = new ListData();
            model.setImageUrl(album.get(i).getImageUrl());
            model.setTitle("");
            model.setId(album.get(i).getId());
            list.add(model);
        }
        // Clears the container first, so each call replaces the previous album instead of stacking
        // another one.
        linAlbum.removeAllViews();
        bannerView = View.inflate(getContext(), R.layout.football_team_album_layout, null);
        // A single picture gets a plain image view 200 * App.getDensity() tall, e.g. 600 px at a
        // density of 3, cropped to fill.
        if(list.size() == 1){
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200 * App.getDensity()));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(getContext()).load(list.get(0).getImageUrl()).placeholder(R.drawable.loadding).into(imageView);
            linAlbum.addView(imageView);
        }else{
            // For two or more pictures, the banner inside the inflated layout scrolls through them
            // with a ZoomInEnter animation on the selected item.
            SimpleImageBanner sib = (SimpleImageBanner) ViewFindUtils.find(bannerView, R.id.list_head_viewpager);
            sib.setSelectAnimClass(ZoomInEnter.class);
            sib.setSource(list).startScroll();
            linAlbum.addView(bannerView);
        }
    }
}
