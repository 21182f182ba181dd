/*
 * Lets a user build a team line-up on a board and upload a picture of it. Team members are fetched
 * from the server on a background thread and shown in a one-row horizontal grid. A long press
 * moves a member from the grid (`list`) onto the board as a draggable tile, and dragging a tile
 * past the board edges sends it back. Tiles, their bounds and their users are tied together by
 * view id across `views`, `viewBounds` and `list2`. The save action captures the board as a JPEG,
 * uploads it and reports the result through `handler`.
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.models.User;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.CircleImageView;
import com.solrovo.hexin.util.HUD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddPlayBook extends TitleBarActivity implements View.OnLongClickListener {

	private LayoutInflater inflater;
	/**
	 * Tiles currently on the board, in the order they were added; a view's id is its row in
	 * viewBounds and its slot in list2.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Rows are indexed by board view id and hold left, top, right and bottom. Ids are reused once
	 * a view leaves the board, so fewer than 80 players can be on the board at once.
	 */
	private int[][] viewBounds = new int[80][4];
	FrameLayout mainLayout;
	int nextViewId;
	int itemCount = 0;
	/**
	 * Raw screen coordinates of the previous touch event, so each move applies only the delta
	 * since then.
	 */
	int lastX;
	int lastY;
	int screenHeight;
	int screenWidth;
	/**
	 * Board size, read in onWindowFocusChanged; both stay 0 until the window first gets focus.
	 */
	int layoutWidth;
	int layoutHeight;
	private GridView gView;
	DisplayMetrics displayMetrics;
	private GVAdapter adapter;
	/**
	 * Users shown in the grid; the adapter holds this same list, so edits here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<User> list = new ArrayList<User>();
	/**
	 * Users on the board, indexed by their tile's view id.
	 */
	private ArrayList<User> list2 = new ArrayList<User>();
	private HUD hud;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_playbook);

		setTitle("战术板");
		setActionType(ActionType.save);
		setActionEnable(true);

		gView = (GridView) findViewById(R.id.gv);
		displayMetrics = this.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		// The drag handler uses this as the bottom screen limit, 50 px less than the display
		// height.
		screenHeight = displayMetrics.heightPixels - 50;
		hud = new HUD(this);
		mainLayout = (FrameLayout) findViewById(R.id.fla);
		// The fetch is asynchronous and its result is handled later on the main thread, so adapter
		// is assigned before the user list is filled.
		loadUser();
		adapter = new GVAdapter(list, this);
		gView.setAdapter(adapter);
		gView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				LinearLayout lin = new LinearLayout(AddPlayBook.this);
				lin.setOrientation(LinearLayout.VERTICAL);
				lin.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				TextView text = new TextView(AddPlayBook.this);
				CircleImageView imageView = new CircleImageView(AddPlayBook.this);
				text.setText(list.get(arg2).getUsername());
				text.setTextSize(10f);
				text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				text.setTextColor(Color.WHITE);
				String avatarUrl = list.get(arg2).getAvatarUrl();
				Picasso.with(AddPlayBook.this)
						.load(avatarUrl == null || avatarUrl.trim().isEmpty() ? null : avatarUrl)
						.into(imageView);
				lin.addView(imageView);
				lin.addView(text);
				lin.setOnTouchListener(listener);
				nextViewId = freeViewId();
				lin.setId(nextViewId);
				// The id is the smallest one not used on the board, so it is at most list2.size().
				// A freed id's slot is overwritten, otherwise list2 grows by one.
				if (nextViewId < list2.size()) {
					list2.set(nextViewId, list.get(arg2));
				} else {
					list2.add(list.get(arg2));
				}
				list.remove(arg2);
				views.add(lin);
				mainLayout.addView(lin);
				adapter.notifyDataSetChanged();
				// Starting bounds for the new tile: left 100 and top layoutHeight - 400; for
				// example, a 1000 px board gives top 600. The third and fourth values are later
				// passed to setMargins as right and bottom margins.
				viewBounds[views.get(views.size() - 1).getId()][0] = 100;
				viewBounds[views.get(views.size() - 1).getId()][1] = layoutHeight - 400;
				viewBounds[views.get(views.size() - 1).getId()][2] = 200;
				viewBounds[views.get(views.size() - 1).getId()][3] = layoutHeight - 300;
				adapter.notifyDataSetChanged();
				// Any layout pass repositions children from their LayoutParams, discarding moves
				// made with v.layout during drags. So every tile's stored bounds are written back
				// as margins here.
				for (int j = 0; j < views.size(); j++) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(150, 300);
					params.setMargins(viewBounds[views.get(j).getId()][0],
							viewBounds[views.get(j).getId()][1], viewBounds[views.get(j).getId()][2],
							viewBounds[views.get(j).getId()][3]);
					views.get(j).setLayoutParams(params);
				}
				nextViewId++;

				return true;
			}

		});
	}

	/**
	 * Fetches the team members for the "tid" intent extra and posts the parsed JSON to handler as
	 * what 1. Failures are only printed, and with no network a HUD message is shown instead.
	 */
	private void loadUser(){
		if(CheckUtil.isNetworkConnected()){
			new Thread(new Runnable(){
	
				@Override
				public void run() {
					try {
						String json = HttpApi.readJson("action=getData&type=footballTeamUsers&tid=" + getIntent().getStringExtra("tid"));
						JSONTokener jsonTokener = new JSONTokener(json);
		                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
		                Message msg = new Message();
		                msg.obj = jsonObject;
		                msg.what = 1;
		                handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}).start();
		}else{
			hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
		}
	}
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread and may touch views
	 * and the HUD.
	 */
	private Handler handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
    				case 1:
    					JSONObject data = (JSONObject) msg.obj;
						try {
	    					// Users are added only when "posts" is an array; a missing "posts" key
	    					// throws JSONException, which is printed.
	    					if(data.get("posts") instanceof JSONArray){
	    						for(int i = 0; i < data.getJSONArray("posts").length(); ++i){
	    							JSONObject json = (JSONObject) data.getJSONArray("posts").get(i);
	    							User user = new User();
	    							user.setAvatarUrl(json.optString("avatarUrl"));
	    							user.setUsername(json.optString("username"));
	    							user.setSummary(json.optString("summary"));
	    							user.setUid(json.optString("uid"));
	    							list.add(user);
	               				}
	    						
	    						inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
	    						getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    						
	    						float density = displayMetrics.density;
	    						int length = list.size();
	    						// Sizes the grid as one row with one column per user; with density
	    						// 2 and 5 users, the grid is 1100 px wide with 200 px columns and
	    						// 10 px spacing.
	    						int allWidth = (int) (110 * length * density);
	    						int itemWidth = (int) (100 * density);
	    				    	
	    						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.FILL_PARENT);
	    						gView.setLayoutParams(params);
	    						gView.setColumnWidth(itemWidth); 
	    				    	gView.setHorizontalSpacing(10); 
	    				    	gView.setStretchMode(GridView.NO_STRETCH);
	    				    	gView.setNumColumns(length);
	    				    	
	    				    	adapter.notifyDataSetChanged();
	    					}
						} catch (JSONException e) {
							e.printStackTrace();
						}
    					break;
    				// Upload reply: status "ok" shows success and closes the activity once that
    				// HUD is dismissed; any other status shows failure.
    				case 8:
    					try {
    						hud.dismiss();
    						String result = (String) msg.obj;
    						Log.i("123", result);
    						JSONObject response = new JSONObject(result);
    						if(response.optString("status").equals("ok")){
    							hud.showInfoWithStatus("上传成功");
    							hud.setOnDismissListener(new HUD.OnDismissListener() {
									
									@Override
									public void onDismiss() {
										finish();
									}
								});
    						}else{
    							hud.showInfoWithStatus("上传失败");
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    					break;

    				default:
    					break;
    			}
    		}
    };
	
	/**
	 * getItem and getItemId both return the position, and each getView call inflates a new item
	 * view.
	 */
	class GVAdapter extends BaseAdapter {

		private List<User> list;
		private Context context;

		public GVAdapter(ArrayList<User> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_playbook, null);
			TextView tView = (TextView) view.findViewById(R.id.tv_item_playbook);
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_playbook);
			// Blank URLs become null because Picasso rejects an empty path string but accepts
			// null.
			String avatarUrl = list.get(arg0).getAvatarUrl();
			Picasso.with(context)
					.load(avatarUrl == null || avatarUrl.trim().isEmpty() ? null : avatarUrl)
					.into(imageView);
			String string = list.get(arg0).getUsername();
			tView.setText(string);
			return view;
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The board has no size until it is laid out, which is why its size is read here rather
		// than in onCreate.
		layoutWidth = mainLayout.getWidth() ;
		layoutHeight = mainLayout.getHeight();
	}

	boolean change = false;
	public View.OnTouchListener listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
	
					// 移动当前view
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
	
					// 判断是否超过屏幕
	
					if (left < 0) {
						right = left + v.getWidth();
					}
	
					if (right > screenWidth) {
						left = right - v.getWidth();
					}
	
					if (top < 0) {
						bottom = top + v.getHeight();
					}
	
					if (bottom > screenHeight) {
						top = bottom - v.getHeight();
					}
	
					v.layout(left, top, right, bottom);
	
					// Stored so the margins reapplied below and on the next long press keep the
					// tile where it was dragged.
					viewBounds[v.getId()][0] = left;
					viewBounds[v.getId()][1] = top;
					viewBounds[v.getId()][2] = right;
					viewBounds[v.getId()][3] = bottom;
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					if (change) {
						adapter.notifyDataSetChanged();
						change = false;
					}
					break;
			}

			// Views dragged out of the board go back into the grid list
			for (int j = 0; j < views.size(); j++) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(150, 300);
				// A tile stays if its left and top are above -30 and its right and bottom are
				// below the board size plus 50. For example, with layoutWidth 1080, a right edge
				// of 1140 exceeds 1130 and the tile is removed.
				if (viewBounds[views.get(j).getId()][0] > -30 && viewBounds[views.get(j).getId()][1] > -30
						&& viewBounds[views.get(j).getId()][2] < layoutWidth + 50
						&& viewBounds[views.get(j).getId()][3] < layoutHeight + 50) {
					params.setMargins(viewBounds[views.get(j).getId()][0],
							viewBounds[views.get(j).getId()][1], viewBounds[views.get(j).getId()][2],
							viewBounds[views.get(j).getId()][3]);
					views.get(j).setLayoutParams(params);
				} else {
					Log.i("123", viewBounds[views.get(j).getId()][0] + "--" + viewBounds[views.get(j).getId()][1] + "--" + viewBounds[views.get(j).getId()][2] + "--" + viewBounds[views.get(j).getId()][2]);
					// The tile is hidden, not detached from mainLayout. Dropping it from views
					// frees its id for freeViewId, and its list2 slot is overwritten on reuse.
					views.get(j).setVisibility(View.GONE);
					User user = list2.get(views.get(j).getId());
					views.remove(j);
					// Steps back because removal shifts the next tile into index j.
					j--;
					list.add(user);
					onlyOne();
					adapter.notifyDataSetChanged();
				}
			}

			return true;
		}

	};

	/**
	 * Removes entries whose username matches another entry's, keeping the earlier one when the
	 * duplicate comes later. For example, [A, B, A] becomes [A, B].
	 */
	private void onlyOne() {
		for (int t = 0; t < list.size(); t++) {
			User user = list.get(t);
			for (int p = 0; p < list.size(); p++) {
				User user2 = list.get(p);
				if (t != p) {
					if (user.getUsername().equals(user2.getUsername())) {
						list.remove(p);
						p--;
					}
				}
			}
		}

	}

	/**
	 * Returns the smallest non-negative id not used by any tile in views; with ids {0, 1, 3}, it
	 * returns 2. The loop always ends because views is finite.
	 */
	private int freeViewId() {
		int id = 0;
		while (true) {
			boolean used = false;
			for (View view : views) {
				if (view.getId() == id) {
					used = true;
				}
			}
			if (!used) {
				return id;
			}
			id++;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	@Override
	protected void onAction() {
		super.onAction();
		jietu();
	}
	
	// Captures the board layout as a JPEG file and uploads it
	private void jietu(){
		mainLayout.setDrawingCacheEnabled(true);
		mainLayout.buildDrawingCache();
		// The cache bitmap is copied because turning the cache off destroys it.
		Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
		mainLayout.setDrawingCacheEnabled(false);
		Bitmap.CompressFormat format=Bitmap.CompressFormat.JPEG;
		int quality=100;
		OutputStream stream=null;
		try {
		// Written to one fixed path on external storage, replacing the previous capture each time.
		stream=new FileOutputStream(Environment.getExternalStorageDirectory() + "/playbook");
		} catch (FileNotFoundException e) {
		e.printStackTrace() ;
		hud.showInfoWithStatus("上传失败");
		return;
		}
		try {
		// Compression or close errors are only printed, and the upload still goes ahead with
		// whatever the file holds.
		bitmap.compress(format,quality,stream);
		stream.close() ;
		} catch (IOException e) {
		e.printStackTrace();
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/playbook");
		upload(file);
	}
	
	private void upload(final File image) {
		hud.showWithProgress("后台上传中, 请稍后", SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
        	// The user id and token are read when the Runnable is built on the main thread, before
        	// the worker starts.
        	String uid = App.currentUser.getUid();
        	String token = App.currentUser.getToken();
        	
            @Override
            public void run() {
                try {
                    String param = "action=upload&type=footballBoard&targetTeamId=" + getIntent().getStringExtra("tid")
                    			+ "&uid=" + uid + "&token=" + token;
                    
                    String returnText = HttpApi.uploadImage(param, image);
                    Message mse = new Message();
                    // The reply is passed to handler as what 8 whether or not the server accepted
                    // it. On an exception the progress HUD is closed and a failure message shown.
                    mse.what = 8;
                    mse.obj = returnText;
                    handler.sendMessage(mse);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted through handler so the HUD is changed on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            hud.showInfoWithStatus("上传失败");
                        }
                    });
                }
            }
        }).start();
    }
}
