/*
 * Manages a team's photo album. It fetches the image list for the team id passed in the intent and
 * shows it in a grid. The user can add a photo from the camera or gallery, or select several
 * photos and delete them. Network calls run on background threads and post parsed JSON back to
 * MyHandler, which dispatches on message code 1 (load), 2 (upload) or 3 (remove). The album list,
 * the parallel imageUrl list and the isSelect map are all indexed by grid position, so loading,
 * deleting and the full-screen viewer depend on them staying aligned. A successful upload clears
 * both lists and reloads the whole album from the server.
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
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
import java.util.HashMap;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AlbumChange extends TitleBarActivity {

    /**
     * Team id read from the "tid" intent extra and sent with every load, upload and remove
     * request.
     */
    private String tid;
    private NoScrollGridView gridView_album;
    private GridAdapter adapter;
    /**
     * Backing list handed to the GridAdapter, so adapter.remove and adapter.clear change this same
     * list; entry i matches imageUrl entry i.
     */
    private List<Image> album = new ArrayList<>();
    /**
     * Scratch reference the handler reuses while building each loaded Image before appending it to
     * album.
     */
    private Image image;
    private Button btnDelete, btnCancel;
    private LinearLayout layout_multiple;
    /**
     * Grid position to selected flag. The delete option in showAlert fills it with false for every
     * position, and cancel clears it; getAid and delete treat its keys as 0..size()-1.
     */
    private HashMap<Integer, Boolean> isSelect;
    /**
     * True while the delete/cancel bar is visible; taps then toggle selection instead of opening
     * the viewer.
     */
    private Boolean isMultiple = false;
    /**
     * Image URLs in the same order as album, passed whole to the viewer so it can page between
     * images.
     */
    private ArrayList<String> imageUrl = new ArrayList<>();
    /**
     * DOWNLOAD_IMAGE is the request code for the gallery pick, UPLOAD_IMAGE the request code for
     * the camera, and REMOVE_IMAGE (3) tags delete replies for MyHandler.
     */
    private final int DOWNLOAD_IMAGE = 1;
    private final int UPLOAD_IMAGE = 2;
    private final int REMOVE_IMAGE = 3;
    private HUD hud;
    /**
     * Built during activity construction on the main thread, so its messages and posted runnables
     * run on the UI thread; it holds the activity only weakly.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setView(R.layout.activity_album_change);
        setTitle("相册管理");

        hud = new HUD(this);
        tid = getIntent().getStringExtra("tid");
        setActionEnable(true);
        setActionType(ActionType.edit);
        isSelect = new HashMap<>();
        gridView_album = (NoScrollGridView) findViewById(R.id.show_image);
        layout_multiple = (LinearLayout) findViewById(R.id.operation);
        btnDelete = (Button) findViewById(R.id.delete);
        btnCancel = (Button) findViewById(R.id.cancel);
        // Safe to call before the adapter exists, because the reply reaches the main-thread
        // handler only after onCreate has returned and the adapter has been assigned.
        loadAlbum();
        adapter = new GridAdapter(this, R.layout.team_item_image_grid, album);
        gridView_album.setAdapter(adapter);

        gridView_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap flips isSelect for that position and shows or hides the
                // check mark on that cell directly; otherwise it opens the viewer at that
                // position.
                ImageView ivSelector = (ImageView) view.findViewById(R.id.multiple_choice);
                if (isMultiple) {
                    // The Boolean is unboxed here, so the entry for this position must already
                    // have been filled by the delete option in showAlert.
                    if (isSelect.get(position)) {
                        isSelect.put(position, false);
                        ivSelector.setVisibility(View.GONE);
                    } else {
                        isSelect.put(position, true);
                        ivSelector.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageBrowser(position, imageUrl);
                }
            }
        });
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // On API 23 and later, asks for storage and camera permissions with request code 100; the
        // outcome reaches the @PermissionSuccess or @PermissionFail method carrying the same code.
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
        // A long press opens the same action sheet as the title-bar action; returning true
        // consumes the event so no click follows.
        gridView_album.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showAlert();
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.delete:
                // The ids go to the server first; the local removal happens only when the handler
                // receives an "ok" reply.
                if (getAid() != null && getAid().length() > 0) {
                    remove(getAid());
                } else {
                    hud.showInfoWithStatus("您没有选择需要删除的图片");
                }
                break;
        }
    }

    @Override
    public void onAction() {
        showAlert();
    }

    /**
     * Action sheet: position 0 opens the camera, 1 the gallery, and 2 enters selection mode with
     * every position unselected. When offline, only a notice is shown.
     */
    public void showAlert() {
        new AlertView("上传图片或删除", null, "取消", null,
                new String[]{"相机拍摄", "从相册选择", "删除"},
                getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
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
                            // The guard keeps a selection that is already in progress from being
                            // reset when delete is chosen again.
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

    //相机拍照
    public void actionCapture() {
        // The camera writes the full image to temp.jpg in the capture directory, and
        // onActivityResult reads that same path after RESULT_OK. Each capture overwrites the
        // previous file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtil.getStorageCapture() + "temp.jpg")));
            startActivityForResult(openCameraIntent, UPLOAD_IMAGE);
        } else {
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
        }
    }

    //调用系统相册
    public void actionAlbum() {
        // The gallery returns a content Uri, which getImagePath turns into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, DOWNLOAD_IMAGE);
    }

    /**
     * 获取要删除的图片 aid
     *
     * @return aid
     */
    public String getAid() {
        // Walks positions from highest to lowest, so with positions 0 and 2 selected the result is
        // "id2,id0". The trailing comma is cut off, and null is returned when nothing is selected,
        // which onClick treats as "no images chosen".
        String aid = "";
        for (int i = isSelect.size() - 1; i >= 0; i--) {
            if (isSelect.get(i).equals(true)) {
                aid += album.get(i).getId() + ",";
            }
        }
        return aid.length() > 0 && aid.length() > 0 ? aid.substring(0, (aid.length() - 1)) : null;
    }

    /**
     * 本地删除图片
     */
    private void delete() {
        // Runs only after the server confirms the removal. Going from high to low index keeps
        // lower positions valid: with 1 and 3 selected, removing 3 first leaves item 1 in place,
        // whereas removing 1 first would shift the old item 3 to index 2. adapter.remove also
        // drops the item from album, and imageUrl.remove(i) keeps the URL list aligned with it.
        for (int i = isSelect.size() - 1; i >= 0; i--) {
            if (isSelect.get(i).equals(true)) {
                adapter.remove(album.get(i));
                imageUrl.remove(i);
                adapter.notifyDataSetChanged();
                isSelect.remove(i);
            }
        }
        cancel();
    }

    /**
     * 取消
     */
    private void cancel() {
        // Clears the selection, hides the bar, and reattaches the adapter so the grid rebuilds its
        // cells without the check marks set by taps.
        isSelect.clear();
        setMultiple(false);
        gridView_album.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The gallery result carries a Uri that needs a path lookup. The camera result is read
        // from the file given as EXTRA_OUTPUT, so its data Intent is not used.
        switch (requestCode) {
            case DOWNLOAD_IMAGE:
                // Without RESULT_OK the gallery pick was cancelled and data may be null.
                if (resultCode == Activity.RESULT_OK) {      //ResultCode为-1

                    //相册里选取图片中获得Uri
                    Uri uri = data.getData();
                    //调用自定义的getImagePath()方法,获得图片的存储实地址,用于创建File对象
                    String imagePath = getImagePath(uri);
                    // The path is null when the query finds no row or no DATA column.
                    if (imagePath != null) {
                        File image = new File(imagePath);
                        upload(image);
                    } else {
                        hud.showErrorWithStatus("获取图片出现错误");
                    }
                }
                break;
            case UPLOAD_IMAGE:
                // On cancel nothing is uploaded.
                if (resultCode == Activity.RESULT_OK) {
                    File image = new File(AppUtil.getStorageCapture() + "temp.jpg");
                    upload(image);
                }
        }
    }


    //根据Uri获取图片的实际存储路径
    private String getImagePath(Uri uri) {
        // Queries the Uri's row and reads the MediaStore DATA column. It returns null if the
        // cursor is null, empty or lacks that column, and any non-null cursor is closed before
        // returning.
        String imagePath = null;
        ContentResolver resolver = this.getContentResolver();

        //cursor相当于一个数组
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                //如果cursor不为空,将数组的指针移至第一位

                //得到它的下标，
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                //获取对应的路径
                if (index >= 0) {
                    imagePath = cursor.getString(index);
                }
            }

            //请求完毕,关闭cursor
            cursor.close();
        }
        return imagePath;
    }

    /**
     * 显示大图
     *
     * @param position 当前点击的图片位置
     * @param images   图片地址列表
     */
    protected void imageBrowser(int position, ArrayList<String> images) {

        // The index equals the grid position because imageUrl is kept in album order.
        Intent intent = new Intent(getContext(), ImageViewer.class);
        intent.putExtra("image_urls", images);
        intent.putExtra("image_index", position);
        getContext().startActivity(intent);
    }

    /**
     * 请求相册
     */
    private void loadAlbum() {
        // Shows a blocking HUD, fetches the album JSON on a background thread and sends it with
        // what = 1. The handler only appends, so callers must clear album and imageUrl first to
        // avoid duplicates, as the upload success branch does. A reply that is not a JSON object
        // fails the cast and takes the error path.
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures print a stack trace and show an error through the handler.
                        String json = HttpApi.readJson("action=getData&type=footballTeamAlbum&tid=" + tid);
                        JSONTokener jsonTokener = new JSONTokener(json);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Message msg = new Message();
                        msg.obj = jsonObject;
                        msg.what = 1;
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
     * 多图操作， 设置多图状态
     *
     * @param b 开始批处理状态
     */
    private void setMultiple(Boolean b) {
        // Only toggles the bottom bar and the tap mode; isSelect is left as it is.
        isMultiple = b;
        if (isMultiple) {
            layout_multiple.setVisibility(View.VISIBLE);
        } else {
            layout_multiple.setVisibility(View.GONE);
        }
    }

    /**
     * 多图操作， 获取多图状态
     *
     * @return 开始批处理状态
     */
    private Boolean getMultiple() {
        return isMultiple;
    }

    /**
     * 上传图片
     *
     * @param image 本地图片
     */
    private void upload(final File image) {
        // Leaves selection mode before uploading. The server reply is sent to the handler with
        // what = 2.
        setMultiple(false);
        hud.showWithProgress("后台上传中, 请稍后", SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            // These fields are initialised when the Runnable is constructed on the calling thread,
            // before the worker thread starts.
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    String param = "action=upload&type=footballTeamAlbum&tid=" + tid + "&uid=" + uid + "&token=" + token;
                    String returnText = HttpApi.uploadImage(param, image);
                    JSONTokener jsonTokener = new JSONTokener(returnText);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 2;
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
     * 请求删除相册图片
     *
     * @param aid 要删除的图片,可一张,可多张
     */
    private void remove(final String aid) {
        // The mask blocks selection changes and cancel until the server replies.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        // Same pattern as upload, with the comma-separated ids from getAid. The reply is tagged
        // REMOVE_IMAGE, and any exception shows a delete-failed error instead.
        new Thread(new Runnable() {

            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {

                try {
                    String json = HttpApi.readJson("action=remove&type=footballTeamAlbum&tid=" + tid
                            + "&uid=" + uid + "&token=" + token
                            + "&aid=" + aid);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Nothing further is needed once the permissions are granted.
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        // When permission is denied, shows a notice and finishes the activity once that notice is
        // dismissed.
        hud.showInfoWithStatus("无法获取相机或相册相关权限, 请重试并允许");
        hud.setOnDismissListener(new HUD.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }

    /**
     * Holds the same list object as album, so listAlbum, album and the ArrayAdapter's data always
     * agree.
     */
    private class GridAdapter extends ArrayAdapter<Image> {

        private List<Image> listAlbum = new ArrayList<>();
        private int resourceId;

        private ViewHold viewHold;
        private Image image;

        public GridAdapter(Context context, int item_published_grid, List<Image> album) {
            super(context, item_published_grid, album);
            resourceId = item_published_grid;
            listAlbum = album;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // Reuses convertView through the ViewHold tag and records the position on the selector
            // view. The selector's visibility is not set here; only taps and cancel change it.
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

            // When album is empty, no image load is started.
            if (album.size() > 0) {
                Picasso.with(getContext()).load(image.getImageUrl()).into(viewHold.ivAlbum);
            }

            return convertView;
        }

        class ViewHold {
            ImageView ivAlbum, ivSelector;
        }
    }

    /**
     * Static, and holds the activity through a WeakReference, so queued replies do not keep a
     * closed activity alive; if it has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<AlbumChange> weakReference;

        private MyHandler(AlbumChange albumChange) {
            weakReference = new WeakReference<>(albumChange);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AlbumChange albumChange = weakReference.get();

            if (albumChange != null) {

                // obj is always the JSONObject parsed by one of the three background calls, and
                // what says which call sent it.
                JSONObject data = (JSONObject) msg.obj;
                String status;

                switch (msg.what) {
                    case 1:
                        int login;
                        // Load reply: "ok" maps to 0, "empty" to 1 and "limit" to 2; any other
                        // status maps to -1, which has no branch below.
                        status = data.optString("status");
                        switch (status) {
                            default:
                                login = -1;
                                break;
                            case "ok":
                                login = 0;
                                break;
                            case "empty":
                                login = 1;
                                break;
                            case "limit":
                                login = 2;
                                break;
                        }
                        switch (login) {
                            case 0:
                                // Each post becomes an Image appended to album, and its URL to
                                // imageUrl, in the same order, which keeps the two lists
                                // index-aligned.
                                for (int postIndex = 0; postIndex < data.optJSONArray("posts").length(); postIndex++) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) data.optJSONArray("posts").get(postIndex);
                                        albumChange.image = new Image();
                                        albumChange.image.setId(jsonObject.optString("id"));
                                        albumChange.image.setImageUrl(jsonObject.optString("imageUrl"));
                                        albumChange.imageUrl.add(jsonObject.optString("imageUrl"));
                                        albumChange.album.add(albumChange.image);
                                        albumChange.adapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                albumChange.hud.dismiss();
                                break;

                            case 1:
                                albumChange.hud.showInfoWithStatus(albumChange.getString(R.string.toast_album_empty));
                                break;
                            case 2:
                                Action.reLogin();
                                break;
                        }
                        break;
                    case 2:
                        // Upload reply: "ok" maps to 0, "overflow" (album full) to 1, "limit" to 2
                        // and "error" to 3.
                        switch (data.optString("status")) {
                            default:
                                login = -1;
                                break;
                            case "ok":
                                login = 0;
                                break;
                            case "overflow":
                                login = 1;
                                break;
                            case "limit":
                                login = 2;
                                break;
                            case "error":
                                login = 3;
                                break;
                        }
                        switch (login) {
                            case 0:
                                // On success the whole album is reloaded: clear empties the shared
                                // album list, imageUrl is emptied, and loadAlbum fetches the
                                // server's current list.
                                albumChange.adapter.clear();
                                albumChange.imageUrl.clear();
                                albumChange.loadAlbum();
                                albumChange.hud.showSuccessWithStatus("上传成功");
                                break;
                            case 1:
                                albumChange.hud.showInfoWithStatus("到达相册上限,无法继续上传");
                                break;
                            case 2:
                                Action.reLogin();
                                break;
                            case 3:
                                albumChange.hud.showErrorWithStatus(albumChange.getString(R.string.toast_error));
                                break;
                        }
                        break;
                    case 3:
                        // Remove reply: "ok" applies the current selection locally through delete,
                        // which then leaves selection mode; "limit" dismisses the HUD before
                        // reLogin, and any other status just dismisses it.
                        status = data.optString("status");
                        switch (status) {
                            default:
                                login = -1;
                                break;
                            case "ok":
                                login = 0;
                                break;
                            case "error":
                                login = 1;
                                break;
                            case "limit":
                                login = 2;
                                break;
                        }
                        switch (login) {
                            case 0:
                                albumChange.delete();
                                albumChange.hud.showSuccessWithStatus("删除成功");
                                break;

                            case 1:
                                albumChange.hud.showErrorWithStatus("删除失败");
                                break;

                            case 2:
                                albumChange.hud.dismiss();
                                Action.reLogin();
                                break;

                            default:
                                albumChange.hud.dismiss();
                                break;
                        }
                        break;
                }

            }
        }
    }
}
