/*
 * Lists, adds to and deletes the tactic-board images of one team, whose id comes from the "tid"
 * intent extra. Each time the screen resumes, loadAlbum fetches the board list on a worker thread
 * and passes the parsed JSON to MyHandler, which fills the album and imageUrl lists on the main
 * thread. The album list is shared with GridAdapter, so changes to it show in the grid after
 * notifyDataSetChanged. An action sheet either opens AddPlayBook or switches the grid into
 * multiple mode. In multiple mode, taps mark positions in isSelect, and the delete button sends
 * the joined ids to remove. The grid entries are removed locally only after the server answers
 * "ok".
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.hotRelease.NoScrollGridView;
import com.solrovo.hexin.imageViewer.ImageViewer;
import com.solrovo.hexin.models.Image;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayBookChange extends TitleBarActivity {

    private GridAdapter adapter;
    private NoScrollGridView gridView_album;
    private HUD hud;
    private Image image;
    /**
     * The same list object is handed to GridAdapter, so adding to album or calling adapter.clear()
     * and adapter.remove() changes both the activity's list and the grid's data.
     */
    private List<Image> album = new ArrayList<>();
    private String tid;
    private LinearLayout layout_multiple;
    private Button btnDelete;
    private Button btnCancel;
    private Boolean isMultiple = false;
    /**
     * Maps a grid position to whether it is marked for deletion; a missing key counts as unmarked.
     * It is only read while isMultiple is true.
     */
    private HashMap<Integer, Boolean> isSelect;
    /**
     * Kept parallel to album, in the same order, so a grid position is also the index of that
     * image's url for the viewer.
     */
    private ArrayList<String> imageUrl = new ArrayList<>();
    /**
     * These what codes match the cases 1, 2 and 3 in MyHandler.handleMessage.
     */
    private final int DOWNLOAD_IMAGE = 1;
    private final int UPLOAD_IMAGE = 2;
    private final int REMOVE_IMAGE = 3;
    /**
     * Created while the activity is built on the main thread, so handleMessage and posted
     * runnables run there.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_album_change);
        setTitle("战术板管理");
        hud = new HUD(this);
        tid = getIntent().getStringExtra("tid");
        setActionEnable(true);
        setActionType(ActionType.edit);
        isSelect = new HashMap<>();
        gridView_album = (NoScrollGridView) findViewById(R.id.show_image);
        layout_multiple = (LinearLayout) findViewById(R.id.operation);
        btnDelete = (Button) findViewById(R.id.delete);
        btnCancel = (Button) findViewById(R.id.cancel);
        adapter = new GridAdapter(this, R.layout.team_item_image_grid, album);
        gridView_album.setAdapter(adapter);
        gridView_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selector icon is taken from the tapped cell itself, so its visibility flips
                // at once without redrawing the grid.
                ImageView ivSelector = (ImageView) view.findViewById(R.id.multiple_choice);
                if (isMultiple) {
                    if (Boolean.TRUE.equals(isSelect.get(position))) {
                        isSelect.put(position, false);
                        ivSelector.setVisibility(View.GONE);
                    } else {
                        isSelect.put(position, true);
                        ivSelector.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Outside multiple mode a tap opens the viewer at the same index in imageUrl,
                    // which relies on imageUrl staying aligned with album.
                    imageBrowser(position, imageUrl);
                }
            }
        });
        // Both buttons are handled in this activity's onClick below.
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The runtime request is made only on API 23 and later; request code 100 ties the result
        // to the @PermissionSuccess(requestCode = 100) method.
        if (AppUtil.getSDKVersionNumber() >= Build.VERSION_CODES.M) {
            PermissionGen.with(this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    )
                    .request();
        }
        gridView_album.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the same action sheet as the title-bar action; returning true
                // consumes the press, so no item click follows it.
                showAlert();
                return true;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so PermissionGen can call the annotated method that matches the
        // request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from AddPlayBook, so the grid and the url list are
        // emptied before reloading; otherwise every image would appear twice.
        adapter.clear();
        // Removing a list's own elements from itself empties it.
        imageUrl.removeAll(imageUrl);
        loadAlbum();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.delete:
                // getAid returns null when nothing is marked, so in that case a notice is shown
                // and no request is sent.
                if (getAid() != null && getAid().length() > 0) {
                    remove(getAid());
                } else {
                    hud.showInfoWithStatus("您没有选择需要删除的战术板");
                }
                break;
        }
    }

    @Override
    public void onAction() {
        showAlert();
    }

    public void showAlert() {
        // In the action sheet, position 0 is the add button and position 1 is the delete button.
        // The cancel button is passed separately and is not handled in the switch below.
        new AlertView("上传战术板图片或删除", null, "取消", null, new String[]{"添加战术板", "删除"}, getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            public void onItemClick(Object o, int position) {
                // Both choices need the network; without it, only a notice is shown.
                if (CheckUtil.isNetworkConnected()) {
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(PlayBookChange.this, AddPlayBook.class);
                            intent.putExtra("tid", tid);
                            startActivity(intent);
                            break;
                        case 1:
                            // Entering multiple mode seeds one false entry per current album
                            // position. Choosing delete again while already in multiple mode keeps
                            // the existing marks.
                            if (!getMultiple()) {
                                setMultiple(true);
                                for (int i = 0; i < album.size(); i++) {
                                    isSelect.put(i, false);
                                }
                            }
                            break;
                    }
                } else {
                    hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                }
            }
        }).show();
    }

    public String getAid() {
        // Builds the comma-separated ids of the selected boards for the remove request, walking
        // positions from last to first. A position missing from isSelect counts as not selected.
        // Example: positions 0 and 2 selected with ids "7" and "9" give "9,7". Returns null when
        // nothing is selected.
        String aid = "";
        for (int i = album.size() - 1; i >= 0; i--) {
            if (Boolean.TRUE.equals(isSelect.get(i))) {
                aid += (album.get(i).getId() + ",");
            }
        }
        // The substring drops the trailing comma, turning "9,7," into "9,7".
        return (aid.length() > 0 && aid.length() > 0) ? aid.substring(0, aid.length() - 1) : null;
    }

    private void delete() {
        // Walking from the last index down means that removing entry i never shifts the lower
        // indices that are still to be checked.
        for (int i = album.size() - 1; i >= 0; i--) {
            if (Boolean.TRUE.equals(isSelect.get(i))) {

                // adapter.remove also removes the item from album, since both share one backing
                // list.
                adapter.remove(album.get(i));
                adapter.notifyDataSetChanged();
                // keep the viewer's url list in step with the grid
                if (i < imageUrl.size()) {
                    imageUrl.remove(i);
                }

                isSelect.remove(i);
            }
        }
        // Leaves multiple mode, clears the selections and hides the delete/cancel bar once the
        // local list matches the server.
        cancel();
    }

    private void cancel() {
        isSelect.clear();
        setMultiple(false);
        // Setting the adapter again makes the grid rebuild its cells from the layout. This clears
        // selector icons left visible by taps, because getView never changes their visibility.
        gridView_album.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the "_data" column of the first row the content resolver returns for the uri. It
     * returns null when the query yields no cursor or no rows, and closes the cursor in all other
     * cases.
     */
    private String getImagePath(Uri uri) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int imageColumnIndex = cursor.getColumnIndex("_data");
                path = cursor.getString(imageColumnIndex);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * The viewer receives the whole url list plus the start index, so it can page through every
     * board from the tapped one.
     */
    protected void imageBrowser(int position, ArrayList<String> imageUrls) {
        Intent intent = new Intent(getContext(), ImageViewer.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", position);
        getContext().startActivity(intent);
    }

    /**
     * 命令的handler，用来收取消息
     */
    private static class MyHandler extends Handler {
        private WeakReference<PlayBookChange> weakReference;

        private MyHandler(PlayBookChange playBookChange) {
            weakReference = new WeakReference<>(playBookChange);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final PlayBookChange playBookChange = weakReference.get();
            if (playBookChange != null) {
                // Runnables given to post() run directly and do not reach handleMessage, so only
                // the JSON messages sent by sendMessage arrive here.
                JSONObject data = (JSONObject) msg.obj;
                switch (msg.what) {
                    case 1:
                        // The status text is first mapped to a number; any status not listed
                        // leaves -1, and the second switch then does nothing.
                        int status = -1;
                        switch (data.optString("status")) {
                            case "ok":
                                status = 0;
                                break;
                            case "empty":
                                status = 1;
                                break;
                            case "limit":
                                status = 2;
                                break;
                        }
                        switch (status) {
                            case 0:
                                // Each post becomes an Image in album and a url in imageUrl at the
                                // same index. The grid is refreshed after each one, and the
                                // progress HUD is dismissed after the loop.
                                for (int i = 0; i < data.optJSONArray("posts").length(); i++) {
                                    try {
                                        JSONObject obj = (JSONObject) data.optJSONArray("posts").get(i);
                                        playBookChange.image = new Image();
                                        playBookChange.image.setId(obj.optString("id"));
                                        playBookChange.image.setImageUrl(obj.optString("imageUrl"));
                                        playBookChange.imageUrl.add(obj.optString("imageUrl"));
                                        playBookChange.album.add(playBookChange.image);
                                        playBookChange.adapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                playBookChange.hud.dismiss();
                                break;
                            case 1:
                                playBookChange.hud.showInfoWithStatus("亲，暂无战术板赶紧上传~");
                                break;
                            case 2:
                                // A "limit" status sends the user to log in again; the same
                                // mapping appears in the upload and remove branches.
                                Action.reLogin();
                                break;
                        }
                        break;
                    // Handles what code 2, the upload result. On "ok" the grid is cleared and
                    // reloaded from the server; "overflow" means the board limit has been reached.
                    case 2:
                        status = -1;
                        switch (data.optString("status")) {
                            case "ok":
                                status = 0;
                                break;
                            case "overflow":
                                status = 1;
                                break;
                            case "limit":
                                status = 2;
                                break;
                            case "error":
                                status = 3;
                                break;
                        }
                        switch (status) {
                            case 0:
                                playBookChange.adapter.clear();
                                playBookChange.loadAlbum();
                                playBookChange.hud.showSuccessWithStatus("上传成功");
                                break;
                            case 1:
                                playBookChange.hud.showInfoWithStatus("到达战术板上限,无法继续上传");
                                break;
                            case 2:
                                Action.reLogin();
                                break;
                            case 3:
                                playBookChange.hud.showErrorWithStatus(playBookChange.getString(R.string.toast_error));
                                break;
                        }
                        break;
                    case 3:
                        status = -1;
                        switch (data.optString("status")) {
                            case "ok":
                                status = 0;
                                break;
                            case "error":
                                status = 1;
                                break;
                            case "limit":
                                status = 2;
                                break;
                        }
                        switch (status) {
                            case 0:
                                // delete() reads isSelect, so the marks made before the request
                                // must still be in place when this reply arrives.
                                playBookChange.delete();
                                playBookChange.hud.showSuccessWithStatus("删除成功");
                                break;
                            case 1:
                                playBookChange.hud.showErrorWithStatus("删除失败");
                                break;
                            case 2:
                                Action.reLogin();
                                break;
                        }
                        break;
                }
            }
        }
    }

    private void loadAlbum() {
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            // Network I/O runs off the main thread. The parsed reply goes to the handler, created
            // with the activity on the main thread, so the UI is updated there. On any exception
            // an error notice is posted instead.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The query names the team, the current user's uid and token;
                        // HttpApi.readJson performs the request on this worker thread.
                        String json = HttpApi.readJson("action=getData&type=footballBoard&targetTeamId=" + tid + "&uid=" + App.currentUser.getUid() + "&token=" + App.currentUser.getToken());
                        Log.i("123", json);
                        JSONTokener jsonTokener = new JSONTokener(json);
                        // If the reply is not a JSON object, the cast throws. The catch block
                        // below then shows the error notice instead of sending a message.
                        JSONObject temp = (JSONObject) jsonTokener.nextValue();
                        Message msg = new Message();
                        msg.obj = temp;
                        msg.what = DOWNLOAD_IMAGE;
                        myHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hud.showErrorWithStatus(getString(R.string.toast_error));
                            }
                        });
                    }
                }
            }).start();
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    /**
     * As an inner class it reads the activity's album; listAlbum refers to that same list.
     */
    private class GridAdapter extends ArrayAdapter<Image> {

        private List<Image> listAlbum = new ArrayList<>();
        private ViewHold viewHold;
        private int resourceId;
        private Image image;

        public GridAdapter(Context context, int item_published_grid, List<Image> objects) {
            super(context, item_published_grid, objects);
            this.resourceId = item_published_grid;
            this.listAlbum = objects;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            image = listAlbum.get(position);
            // A new cell is inflated only when no recycled view is offered. Its two image views
            // are cached in a ViewHold stored as the view's tag, so later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHold = new ViewHold();
                viewHold.ivAlbum = (ImageView) convertView.findViewById(R.id.item_grid_image);
                viewHold.ivSelector = (ImageView) convertView.findViewById(R.id.multiple_choice);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            // The selector icon is tagged with its current position, which changes when a recycled
            // cell is reused.
            viewHold.ivSelector.setTag(position);
            if (album.size() > 0) {
                // Picasso loads the board image from its url into the cell's image view.
                Picasso.with(getContext())
                        .load(image.getImageUrl())
                        .into(viewHold.ivAlbum);
            }
            return convertView;
        }

        class ViewHold {
            ImageView ivAlbum;
            ImageView ivSelector;
        }
    }

    /**
     * Besides setting the flag, it shows the delete/cancel bar in multiple mode and hides it
     * otherwise.
     */
    private void setMultiple(Boolean b) {
        this.isMultiple = b;
        if (isMultiple) {
            layout_multiple.setVisibility(View.VISIBLE);
        } else {
            layout_multiple.setVisibility(View.GONE);
        }
    }

    private Boolean getMultiple() {
        return isMultiple;
    }

    /**
     * 根据id删除战术板信息
     */
    private void remove(String aid) {
        // The uid and token are read when this Runnable is created, on the calling thread, before
        // the worker starts. The reply is sent as REMOVE_IMAGE; any exception posts a failure
        // notice to the main thread.
        new Thread(new Runnable() {
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    String json = HttpApi.readJson("action=remove&type=footballBoard&targetTeamId=" + tid + "&uid=" + uid + "&token=" + token + "&aid=" + aid);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject temp = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = temp;
                    msg.what = REMOVE_IMAGE;
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hud.showErrorWithStatus("删除失败");
                        }
                    });
                }
            }
        }).start();
    }
}
