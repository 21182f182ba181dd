/*
 * Manages a club's photo album for the club id passed as the "cid" extra: it loads the album into
 * a grid, opens a full-screen viewer on tap, uploads a photo from the camera or gallery, and
 * deletes a multi-selected set on the server. Each network call runs on its own thread and posts a
 * JSON object to MyHandler with what set to 1, 2 or 3 (load, upload, remove); the handler then
 * updates album, imageUrl, the adapter and the HUD on the main thread. album and imageUrl are kept
 * index-aligned, and isSelect maps grid positions to selected flags while delete mode is on.
 */
package com.solrovo.hexin.mine.fansItemModify;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ClubAlbumChange extends TitleBarActivity {
    private String cid;
    private LinearLayout layout_multiple;
    private Button btnDelete;
    private Button btnCancel;

    private Image image;
    private HUD hud;
    private List<Image> album = new ArrayList<>();
    private GridAdapter adapter;
    private NoScrollGridView gridView_album;
    /**
     * Keys are grid positions starting at 0; every album position is set to false when delete mode
     * starts, and the map is cleared by cancel().
     */
    private HashMap<Integer, Boolean> isSelect;
    /**
     * When true, taps toggle selection instead of opening the viewer, and the delete/cancel bar is
     * shown.
     */
    private Boolean isMultiple = false;
    /**
     * Holds one URL per album entry in the same order, so a grid position is also a valid index
     * for the image viewer.
     */
    private ArrayList<String> imageUrl = new ArrayList<>();

    private MyHandler myHandler;
    /**
     * These three values are the literal cases 1, 2 and 3 that MyHandler.handleMessage switches
     * on.
     */
    private final int DOWNLOAD_IMAGE = 1;
    private final int UPLOAD_IMAGE = 2;
    private final int REMOVE_IMAGE = 3;

    public ClubAlbumChange() {
        // Handler() binds to the looper of the thread building the activity, so handleMessage runs
        // there and may touch views.
        myHandler = new MyHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_album_change);
        setTitle("相册管理");

        hud = new HUD(this);
        cid = getIntent().getStringExtra("cid");

        setActionEnable(true);
        setActionType(TitleBarActivity.ActionType.edit);

        isSelect = new HashMap<>();
        gridView_album = (NoScrollGridView) findViewById(R.id.show_image);
        layout_multiple = (LinearLayout) findViewById(R.id.operation);
        btnDelete = (Button) findViewById(R.id.delete);
        btnCancel = (Button) findViewById(R.id.cancel);
        // This only starts a thread, and its result is handled on the main looper after onCreate
        // returns, so the adapter below already exists when notifyDataSetChanged is called.
        loadAlbum();
        // ArrayAdapter keeps this album list as its backing list, so adapter.remove and
        // adapter.clear also change album.
        adapter = new GridAdapter(this, R.layout.team_item_image_grid, album);
        gridView_album.setAdapter(adapter);
        gridView_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final ImageView ivSelector = (ImageView) view.findViewById(R.id.multiple_choice);
                if (isMultiple) {
                    // The map holds an entry for every position only after delete mode is entered
                    // through the action sheet, which fills it with false.
                    if (isSelect.get(position)) {
                        isSelect.put(position, false);
                        // Only the tapped view's marker is changed here; the adapter never sets
                        // that marker, and cancel() rebuilds the grid to clear them all.
                        ivSelector.setVisibility(View.GONE);
                    } else {
                        isSelect.put(position, true);
                        ivSelector.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Works because imageUrl is in the same order as the grid's album entries.
                    imageBrowser(position, imageUrl);
                }
            }
        });
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        if (AppUtil.getSDKVersionNumber() >= Build.VERSION_CODES.M) {
            // Request code 100 routes the result to the @PermissionSuccess and @PermissionFail
            // methods below.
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
                showAlert();
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.delete:
                // A null or empty id list means nothing is selected, so no request is sent.
                if (getAid() != null && getAid().length() > 0) {
                    remove(getAid());
                } else {
                    hud.showInfoWithStatus("您没有选择需要删除的图片");
                }
                break;
            case R.id.cancel:
                cancel();
                break;
        }
    }

    @Override
    public void onAction() {
        showAlert();
    }

    public void showAlert() {
        // Item positions 0, 1 and 2 map to the cases below; any choice is ignored while offline.
        new AlertView("上传图片或删除", null, "取消", null, new String[]{"相机拍摄", "从相册选择", "删除"}, getContext(), AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (CheckUtil.isNetworkConnected()) {
                    switch (position) {
                        case 0:
                            actionCapture();
                            break;
                        case 1:
                            actionAlbum();
                            break;
                        case 2:
                            // Filling every position with false lets the tap handler and getAid
                            // read a flag for each one.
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

    public void actionCapture() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes to temp.jpg in the capture directory, and onActivityResult reads
            // that same path back for request code 2.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtil.getStorageCapture() + "temp.jpg")));
            // Request code 2 selects the camera branch in onActivityResult.
            startActivityForResult(intent, 2);
        } else {
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
        }
    }

    public void actionAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 selects the gallery branch in onActivityResult.
        startActivityForResult(intent, 1);
    }


    /**
     * Walks positions from highest to lowest and joins the ids of selected entries; e.g. with
     * positions 0 and 2 selected and ids "5" and "9", it gives "9,5". After the trailing comma is
     * cut off, it returns null when nothing was selected.
     */
    public String getAid() {
        String aid = "";
        for (int i = isSelect.size() - 1; i >= 0; i--) {
            if (isSelect.get(i).equals(true)) {
                aid = aid + album.get(i).getId() + ",";
            }
        }
        if (aid.length() > 0 && aid.length() > 0) {
            return aid.substring(0, aid.length() - 1);
        } else {
            return null;
        }

    }

    /**
     * Runs from the highest position down, so each removal shifts only entries already checked;
     * e.g. with 1 and 3 selected out of 5, index 3 goes first and index 1 still points at the
     * right item.
     */
    private void delete() {
        for (int i = isSelect.size() - 1; i >= 0; i--) {
            if (isSelect.get(i).equals(true)) {
                // adapter.remove also removes the entry from album, and the next line removes the
                // matching URL, keeping the two lists aligned.
                adapter.remove(album.get(i));
                imageUrl.remove(i);
                adapter.notifyDataSetChanged();
                isSelect.remove(i);
            }
        }
        cancel();
    }

    private void cancel() {
        isSelect.clear();
        setMultiple(false);
        // Setting the adapter again clears the grid's recycled views, so every item is rebuilt
        // with its selection marker at the layout default.
        gridView_album.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File image;
        String imagePath;
        switch (requestCode) {
            case 1:

                if (resultCode == RESULT_OK) {
                    // Gallery results arrive as a content URI, which is turned into a file path
                    // before upload.
                    Uri uri = data.getData();

                    if ((imagePath = getImagePath(uri)) != null) {
                        image = new File(imagePath);
                        upload(image);
                    } else {
                        hud.showErrorWithStatus("获取图片出现错误");
                    }

                }
                break;

            case 2:

                if (resultCode == RESULT_OK) {
                    // No Uri is read from data here, because the capture went to the fixed file
                    // named in actionCapture.
                    image = new File(AppUtil.getStorageCapture() + "temp.jpg");
                    upload(image);
                }
                break;
        }
    }

    /**
     * Queries the URI and reads the MediaStore DATA column of the first row. It returns null when
     * the cursor is null or empty, or when that column is absent.
     */
    private String getImagePath(Uri uri) {
        String imagePath = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    imagePath = cursor.getString(index);
                }
            }
            cursor.close();
        }

        return imagePath;
    }


    // 图片浏览
    protected void imageBrowser(int index, ArrayList<String> imageUrl) {
        Intent intent = new Intent(getContext(), ImageViewer.class);
        // The full URL list and a start index are passed, so the viewer can page through the whole
        // album.
        intent.putExtra("image_urls", imageUrl);
        intent.putExtra("image_index", index);
        getContext().startActivity(intent);
    }

    /**
     * Fetches on a background thread and posts the parsed object as DOWNLOAD_IMAGE. If the request
     * or parsing throws, a stack trace is printed and an error status replaces the overlay.
     */
    private void loadAlbum() {
        if (CheckUtil.isNetworkConnected()) {
            // The mask overlay stays up until the handler dismisses it or replaces it with a
            // status.
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String json = HttpApi.readJson("action=getData&type=clubAlbum&targetClubId=" + cid);
                        JSONTokener jsonTokener = new JSONTokener(json);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                        Message msg = new Message();
                        msg.obj = jsonObject;
                        msg.what = DOWNLOAD_IMAGE;
                        myHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Posted to the handler so the HUD is changed on the main thread rather
                        // than on this worker.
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

    private void setMultiple(Boolean b) {
        this.isMultiple = b;

        // The operation bar holding the delete and cancel buttons is shown only in delete mode.
        if (isMultiple) {
            layout_multiple.setVisibility(View.VISIBLE);
        } else {
            layout_multiple.setVisibility(View.GONE);
        }

    }

    private Boolean getMultiple() {
        return isMultiple;
    }

    private void upload(final File image) {
        // An upload always leaves delete mode first.
        setMultiple(false);
        hud.showWithProgress("后台上传中, 请稍后", SVProgressHUD.SVProgressHUDMaskType.Black);

        new Thread(new Runnable() {

            // uid and token are read when the runnable is built on the calling thread, before the
            // worker starts.
            private String uid = App.currentUser.getUid();
            private String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    String param = "action=upload&type=clubAlbum&targetClubId=" + cid + "&uid=" + uid + "&token=" + token;
                    // The response body is parsed as one JSON object and handed to the handler as
                    // an UPLOAD_IMAGE message.
                    String returnText = HttpApi.uploadImage(param, image);
                    JSONTokener jsonTokener = new JSONTokener(returnText);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = UPLOAD_IMAGE;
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
    }

    /**
     * Sends the comma-joined ids from getAid and posts the reply as REMOVE_IMAGE; local entries
     * are removed only after the server answers "ok".
     */
    private void remove(final String aid) {
        new Thread(new Runnable() {

            private String uid = App.currentUser.getUid();
            private String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    String json = HttpApi.readJson("action=remove&type=clubAlbum&targetClubId=" + cid + "&uid=" + uid + "&token=" + token + "&aid=" + aid);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = REMOVE_IMAGE;
                    // The sent ids travel in the message bundle, so the handler knows which
                    // entries the server removed.
                    msg.getData().putString("aid", aid);
                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionGen calls the annotated method whose request code matches.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        // Without these permissions, the activity closes once the user dismisses the notice.
        hud.showInfoWithStatus("无法获取相机或相册相关权限, 请重试并允许");
        hud.setOnDismissListener(new HUD.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }

    /**
     * listAlbum is the same list object as the activity's album, so both names see the same
     * entries.
     */
    private class GridAdapter extends ArrayAdapter<Image> {
        private List<Image> listAlbum = new ArrayList<>();
        private int resourceId;
        private ViewHold viewHold;
        private Image image;


        public GridAdapter(Context context, int item_published_grid, List<Image> album) {
            super(context, item_published_grid, album);
            this.resourceId = item_published_grid;
            listAlbum = album;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item is taken from listAlbum by position, which grows as the handler appends
            // posts.
            image = listAlbum.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHold = new ViewHold();
                viewHold.ivAlbum = (ImageView) convertView.findViewById(R.id.item_grid_image);
                viewHold.ivSelector = (ImageView) convertView.findViewById(R.id.multiple_choice);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            viewHold.ivSelector.setTag(position);
            if (album.size() > 0) {
                Picasso.with(getContext()).load(image.getImageUrl()).into(viewHold.ivAlbum);
            }

            return convertView;

        }

        class ViewHold {
            ImageView ivAlbum;
            ImageView ivSelector;
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive;
     * messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ClubAlbumChange> weakReference;

        private MyHandler(ClubAlbumChange clubAlbumChange) {
            weakReference = new WeakReference<ClubAlbumChange>(clubAlbumChange);
        }

        @Override
        public void handleMessage(Message msg) {
            int deleteResult = 0;
            super.handleMessage(msg);
            ClubAlbumChange clubAlbumChange = weakReference.get();
            if (clubAlbumChange != null) {
                JSONObject data = (JSONObject) msg.obj;
                // Stays -1 for any unlisted status string, which matches no case below, so nothing
                // happens.
                int statusCode = -1;
                switch (msg.what) {
                    case 1:
                        switch (data.optString("status")) {
                            case "ok":
                                statusCode = 0;
                                break;
                            case "empty":
                                statusCode = 1;
                                break;
                            case "limit":
                                statusCode = 2;
                                break;
                        }
                        switch (statusCode) {
                            case 0:

                                // Each post is appended to both album and imageUrl, which keeps
                                // their indexes aligned for the viewer and for delete().
                                for (int index = 0; index < data.optJSONArray("posts").length(); index++) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) data.optJSONArray("posts").get(index);
                                        Log.i("123", jsonObject.toString());
                                        clubAlbumChange.image = new Image();
                                        clubAlbumChange.image.setId(jsonObject.optString("aid"));
                                        clubAlbumChange.image.setImageUrl(jsonObject.optString("imageUrl"));
                                        clubAlbumChange.imageUrl.add(jsonObject.optString("imageUrl"));
                                        clubAlbumChange.album.add(clubAlbumChange.image);
                                        clubAlbumChange.adapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                // The overlay from loadAlbum is removed only after every post has
                                // been added.
                                clubAlbumChange.hud.dismiss();
                                break;
                            case 1:
                                clubAlbumChange.hud.showInfoWithStatus(clubAlbumChange.getString(R.string.toast_album_empty));
                                break;
                            case 2:
                                // A "limit" status sends the user to log in again.
                                Action.reLogin();
                                break;
                        }
                        break;
                    case 2:
                        switch (data.optString("status")) {
                            case "ok":
                                statusCode = 0;
                                break;
                            case "overflow":
                                statusCode = 1;
                                break;
                            case "limit":
                                statusCode = 2;
                                break;
                            case "error":
                                statusCode = 3;
                                break;
                        }
                        switch (statusCode) {
                            case 0:
                                // A successful upload empties album through the adapter and clears
                                // imageUrl, then reloads the full album from the server instead of
                                // adding one item.
                                clubAlbumChange.adapter.clear();
                                clubAlbumChange.imageUrl.clear();
                                clubAlbumChange.loadAlbum();
                                clubAlbumChange.hud.showSuccessWithStatus("上传成功");
                                break;
                            case 1:
                                clubAlbumChange.hud.showInfoWithStatus("到达相册上限,无法继续上传");
                                break;
                            case 2:
                                Action.reLogin();
                                break;
                            // The last case, so no break is needed.
                            case 3:
                                clubAlbumChange.hud.showErrorWithStatus(clubAlbumChange.getString(R.string.toast_error));
                        }
                        break;
                    case 3:
                        String status = data.optString("status");
                        switch (status) {
                            case "ok":
                                deleteResult = 0;
                                break;
                            case "error":
                                deleteResult = 1;
                                break;
                            case "limit":
                                deleteResult = 2;
                                break;
                            default:
                                // Unknown statuses become -1, which no case below handles.
                                deleteResult = -1;
                                break;
                        }
                        switch (deleteResult) {
                            case 0:
                                // The selection is reset to the ids that were sent before
                                // delete() runs.
                                List<String> removedIds = Arrays.asList(msg.getData().getString("aid").split(","));
                                clubAlbumChange.isSelect.clear();
                                for (int i = 0; i < clubAlbumChange.album.size(); i++) {
                                    // An entry is marked only when its id is among those sent;
                                    // e.g. with aid "9,5", the positions holding ids 9 and 5
                                    // become true and all others false.
                                    clubAlbumChange.isSelect.put(i, removedIds.contains(String.valueOf(clubAlbumChange.album.get(i).getId())));
                                }
                                // delete() removes the marked entries from album and imageUrl from
                                // the highest position down, then leaves delete mode through
                                // cancel().
                                clubAlbumChange.delete();
                                clubAlbumChange.hud.showSuccessWithStatus("删除成功");
                                break;
                            case 1:
                                clubAlbumChange.hud.showErrorWithStatus("删除失败");
                                break;
                            case 2:
                                // A "limit" status sends the user to log in again, just as in the
                                // load and upload branches.
                                Action.reLogin();
                                break;
                        }
                        break;
                }
            }
        }
    }
}
