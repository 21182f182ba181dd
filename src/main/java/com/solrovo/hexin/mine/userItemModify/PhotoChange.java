/*
 * Manages the current user's photo album. It loads the album from the server into a grid, adds a
 * photo taken with the camera or picked from the gallery, and deletes several chosen photos at
 * once. Three worker-thread requests (load, upload and remove) each post their parsed JSON reply
 * to MyHandler, tagged with DOWNLOAD_IMAGE, UPLOAD_IMAGE or REMOVE_IMAGE, and the handler updates
 * the screen on the main thread. album, imageUrl and isSelect are kept parallel by position: album
 * feeds GridAdapter, imageUrl feeds the full-screen viewer, and isSelect marks which positions are
 * chosen in multiple-choice mode. After a successful upload, album and imageUrl are cleared and
 * reloaded, while a successful remove drops the chosen positions locally without reloading.
 */
package com.solrovo.hexin.mine.userItemModify;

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
import java.util.HashMap;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PhotoChange extends TitleBarActivity {
    /**
     * Backing list of GridAdapter, so adapter.remove and adapter.clear change this same list.
     */
    private ArrayList<Image> album = new ArrayList<Image>();
    /**
     * Scratch field that the load handler refills with each new Image before appending it to
     * album.
     */
    private Image image;
    private HUD hud;
    private GridAdapter adapter;
    private NoScrollGridView gridView_album;
    private LinearLayout layout_multiple;
    private Button btnDelete;
    private Button btnCancel;
    /**
     * True while the delete bar is shown, during which grid taps toggle selection instead of
     * opening the viewer.
     */
    private Boolean isMultiple = false;
    /**
     * Maps position to a chosen flag. It is filled with false for every album position when
     * multiple-choice mode starts, and emptied by cancel.
     */
    private HashMap<Integer, Boolean> isSelect;
    /**
     * Image addresses in the same order as album. The whole list is passed to the viewer, with the
     * tapped position as the start index.
     */
    private ArrayList<String> imageUrl = new ArrayList<String>();

    /**
     * Put in Message.what. MyHandler compares against the literals 1, 2 and 3, so these constants
     * must keep these numbers.
     */
    private final int DOWNLOAD_IMAGE = 1;
    private final int UPLOAD_IMAGE = 2;
    private final int REMOVE_IMAGE = 3;

    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_album_change);
        setTitle("个人相册管理");
        hud = new HUD(this);
        setActionEnable(true);
        setActionType(ActionType.edit);
        isSelect = new HashMap<Integer, Boolean>();
        gridView_album = (NoScrollGridView) findViewById(R.id.show_image);
        layout_multiple = (LinearLayout) findViewById(R.id.operation);
        btnDelete = (Button) findViewById(R.id.delete);
        btnCancel = (Button) findViewById(R.id.cancel);

        // loadAlbum only starts a thread here. Its reply is handled on the main thread after
        // onCreate returns, so adapter is already set when the handler fills album and notifies
        // it.
        loadAlbum();
        adapter = new GridAdapter(this, R.layout.team_item_image_grid, album);
        gridView_album.setAdapter(adapter);
        gridView_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView ivSelector = (ImageView) view.findViewById(R.id.multiple_choice);
                if (isMultiple) {
                    // In multiple-choice mode this toggles the flag and shows or hides the tick
                    // icon of the tapped cell. Unboxing isSelect.get needs an entry for every
                    // position, which the delete option of showAlert puts in.
                    if (isSelect.get(position)) {
                        isSelect.put(position, false);
                        ivSelector.setVisibility(View.GONE);
                    } else {
                        isSelect.put(position, true);
                        ivSelector.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Outside multiple-choice mode, opens the viewer at the tapped index of
                    // imageUrl.
                    imageBrowser(position, imageUrl);
                }
            }
        });

        // Both buttons of the delete bar are routed to this activity's onClick override.
        btnDelete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // On Android M and later, asks at runtime for storage and camera permissions under request
        // code 100. The answer arrives through onRequestPermissionsResult and reaches doSomething
        // or doFailSomething.
        if (AppUtil.getSDKVersionNumber() >= Build.VERSION_CODES.M) {
            PermissionGen.with(this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .request();
        }

        // A long press opens the same action sheet as the title-bar action. Returning true
        // consumes the long press, so no item click follows it.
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
        // super.onClick runs first so the base class still gets its own views; only the two
        // delete-bar buttons are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            case R.id.delete:
                // getAid rebuilds the string on every call and returns null when no flag is true.
                if (getAid() == null || getAid().length() <= 0) {
                    hud.showInfoWithStatus("您没有选择需要删除的图片");
                } else {
                    // Sends the comma-joined ids. The grid changes only after the server replies
                    // "ok".
                    remove(getAid());
                }
                break;
        }
    }

    @Override
    public void onAction() {
        showAlert();
    }

    /**
     * Action sheet whose options, by index, are 0 camera, 1 gallery and 2 enter delete mode. Each
     * option first needs a network connection, even entering delete mode.
     */
    public void showAlert() {
        new AlertView(
                "上传图片或删除",
                null,
                "取消",
                null,
                new String[]{"相机拍摄", "从相册选择", "删除"},
                getContext(),
                AlertView.Style.ActionSheet,
                new OnItemClickListener() {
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
                                    // Choosing delete again while already in the mode keeps the
                                    // current choices. Otherwise every position gets false, so
                                    // isSelect has one entry per album item.
                                    if (!getMultiple()) {
                                        setMultiple(true);
                                        for (int i = 0; i < album.size(); i++) {
                                            isSelect.put(i, false);
                                        }
                                    }
                                    break;
                            }
                        } else
                            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
                    }
                }).show();
    }

    /**
     * Asks the camera to write the full image to the fixed file temp.jpg in capture storage.
     * Request code 2 makes onActivityResult read that same path back, and the same path is used
     * for every capture.
     */
    public void actionCapture() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppUtil.getStorageCapture() + "temp.jpg")));
            startActivityForResult(intent, 2);
        } else
            Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
    }

    /**
     * Gallery pick of any image type with request code 1. The reply carries a content Uri, which
     * getImagePath turns into a file path.
     */
    public void actionAlbum() {
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * Walks the positions from highest to lowest, joins the ids of the chosen ones with commas and
     * drops the trailing comma. For example, flags {0:true, 1:false, 2:true} with ids 11, 12 and
     * 13 give "13,11".
     */
    public String getAid() {
        String aid = "";
        // Uses isSelect.size() as the number of positions, which works because its keys run from 0
        // to n-1 with no gaps.
        for (int i = isSelect.size() - 1; i >= 0; i--) {
            if (isSelect.get(i).equals(true)) {
                aid += album.get(i).getId() + ",";
            }
        }
        return (aid.length() > 0) ? aid.substring(0, aid.length() - 1) : null;
    }

    /**
     * Applies a confirmed removal locally, from the highest position down, so that removing one
     * entry does not shift the positions still to be visited; then leaves multiple-choice mode.
     */
    private void delete() {
        for (int i = isSelect.size() - 1; i >= 0; i--) {
            if (isSelect.get(i).equals(true)) {
                adapter.remove(album.get(i));
                adapter.notifyDataSetChanged();
                // remove with an int argument removes by index, keeping imageUrl in step with
                // album.
                imageUrl.remove(i);
                isSelect.remove(i);
            }
        }
        cancel();
    }

    /**
     * Clears every flag and hides the bar. Setting the adapter again makes the grid drop the cells
     * whose tick icons onItemClick had changed directly.
     */
    private void cancel() {
        isSelect.clear();
        setMultiple(false);
        gridView_album.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Gallery result. Only RESULT_OK is handled, so a cancelled pick leaves the screen as
            // it was.
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // getImagePath gives null when there is no cursor or it has no row; then an
                    // error is shown and nothing is uploaded.
                    String imagePath = getImagePath(uri);
                    if (imagePath != null) {
                        File image = new File(imagePath);
                        upload(image);
                    } else {
                        hud.showErrorWithStatus("获取图片出现错误");
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // Camera result: reads the file that actionCapture told the camera to write.
                    File image = new File(AppUtil.getStorageCapture() + "temp.jpg");
                    upload(image);
                }
                break;
        }
    }

    /**
     * Queries the content resolver for the Uri and reads the DATA column of the first row. A
     * cursor that was returned is closed whether or not it had a row.
     */
    private String getImagePath(Uri uri) {
        String imagePath = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return imagePath;
    }

    /**
     * Passes the whole address list and the start index to ImageViewer.
     */
    protected void imageBrowser(int position, ArrayList<String> imageUrls) {
        Intent intent = new Intent(getContext(), ImageViewer.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", position);
        getContext().startActivity(intent);
    }

    /**
     * Does not clear album or imageUrl itself, since the handler appends to them. A caller that
     * reloads must clear both first, as the upload branch of MyHandler does.
     */
    private void loadAlbum() {
        if (CheckUtil.isNetworkConnected()) {
            hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String json = HttpApi.readJson("action=getData" +
                                "&type=userImage" +
                                "&uid=" + App.currentUser.getUid());
                        JSONTokener jsonTokener = new JSONTokener(json);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        Message msg = new Message();
                        msg.obj = jsonObject;
                        // Tagged DOWNLOAD_IMAGE (1), so MyHandler's first branch parses the posts.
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
        } else
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
    }

    /**
     * Only shows or hides the delete and cancel bar; isSelect is left as it is.
     */
    private void setMultiple(Boolean b) {
        isMultiple = b;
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
     * Leaves multiple-choice mode first, then sends the file with a progress HUD shown.
     */
    private void upload(final File image) {
        setMultiple(false);
        hud.showWithProgress("后台上传中, 请稍后", SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            // Field initialisers of the anonymous Runnable run when it is constructed, so uid and
            // token are read on the calling thread before start().
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    String param = "action=upload" +
                            "&type=userImage" +
                            "&uid=" + uid +
                            "&token=" + token;

                    String returnText = HttpApi.uploadImage(param, image);
                    JSONTokener jsonTokener = new JSONTokener(returnText);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    // Tagged UPLOAD_IMAGE (2) for the second branch of MyHandler.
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

    private void remove(final String aid) {
        // The mask keeps the selection and the delete button still until the reply has come.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            String uid = App.currentUser.getUid();
            String token = App.currentUser.getToken();

            @Override
            public void run() {
                try {
                    String json = HttpApi.readJson("action=remove" +
                            "&type=userImage" +
                            "&uid=" + uid +
                            "&token=" + token +
                            "&aid=" + aid);
                    // Logs the raw reply under the tag "123" before parsing it.
                    Log.i("123", json);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    // Tagged REMOVE_IMAGE (3); the local lists change only if MyHandler sees "ok".
                    msg.what = REMOVE_IMAGE;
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the answer to PermissionGen, which calls the method annotated for request code
        // 100 according to success or failure.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        // 成功获取权限,不需要做什么
    }

    /**
     * When permission is refused, shows a message and closes the screen once that message is
     * dismissed.
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        hud.showInfoWithStatus("无法获取相机或相册相关权限, 请重试并允许");
        hud.setOnDismissListener(new HUD.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }

    private static class MyHandler extends Handler {
        private WeakReference<PhotoChange> weakReference;

        private MyHandler(PhotoChange photoChange) {
            weakReference = new WeakReference<PhotoChange>(photoChange);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each status code starts at -1, which no case below matches, so a status not listed
            // leaves the screen as it is.
            int downloadStatus = -1;
            int removeStatus = -1;
            int uploadStatus = -1;

            final PhotoChange photoChange = weakReference.get();
            if (photoChange != null) {
                JSONObject data = (JSONObject) msg.obj;
                switch (msg.what) {
                    case 1:
                        String dataString = data.optString("status");
                        switch (dataString) {
                            case "ok":
                                downloadStatus = 0;
                                break;
                            case "empty":    //相册为空
                                downloadStatus = 1;
                                break;
                            case "limit":    //未登录
                                downloadStatus = 2;
                                break;
                        }
                        switch (downloadStatus) {
                            case 0:
                                // Each entry of "posts" becomes an Image with its id and imageUrl,
                                // appended to album and imageUrl at the same position.
                                // data.optJSONArray is looked up again on each pass.
                                for (int index = 0; index < data.optJSONArray("posts").length(); index++) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) data.optJSONArray("posts").get(index);
                                        photoChange.image = new Image();
                                        photoChange.image.setId(jsonObject.optString("id"));
                                        photoChange.image.setImageUrl(jsonObject.optString("imageUrl"));
                                        photoChange.imageUrl.add(jsonObject.optString("imageUrl"));
                                        photoChange.album.add(photoChange.image);
                                        photoChange.adapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The load mask is dismissed only after every post has been added.
                                photoChange.hud.dismiss();
                                break;
                            case 1:
                                // "empty" only shows a message; album and imageUrl are left
                                // untouched.
                                photoChange.hud.showInfoWithStatus(photoChange.getString(R.string.toast_album_empty));
                                break;
                            case 2:
                                Action.reLogin();
                                break;
                        }
                        break;
                    case 2:
                        String dataString1 = data.optString("status");
                        switch (dataString1) {
                            case "ok":
                                uploadStatus = 0;
                                break;
                            case "overflow":    //超过相册上限
                                uploadStatus = 1;
                                break;
                            case "limit":    //未登录
                                uploadStatus = 2;
                                break;
                            case "error":
                                uploadStatus = 3;
                                break;
                        }
                        switch (uploadStatus) {
                            case 0:
                                // adapter.clear also empties album, since that list backs the
                                // adapter. imageUrl is cleared to match, and loadAlbum then
                                // refills both.
                                photoChange.adapter.clear();
                                photoChange.imageUrl.clear();
                                photoChange.loadAlbum();
                                photoChange.hud.showSuccessWithStatus("上传成功");
                                break;
                            case 1:
                                photoChange.hud.showInfoWithStatus("到达相册上限,无法继续上传");
                                break;
                            case 2:
                                Action.reLogin();
                                break;
                            case 3:
                                photoChange.hud.showErrorWithStatus(photoChange.getString(R.string.toast_error));
                                break;
                        }
                        break;
                    case 3:
                        String dataString2 = data.optString("status");
                        switch (dataString2) {
                            case "ok":
                                removeStatus = 0;
                                break;
                            case "error":    //删除失败
                                removeStatus = 1;
                                break;
                            case "limit":    //未登录
                                removeStatus = 2;
                                break;
                        }
                        switch (removeStatus) {
                            case 0:
                                // Applies the removal locally using the same isSelect flags that
                                // built the aid string, then leaves multiple-choice mode.
                                photoChange.delete();
                                photoChange.hud.showSuccessWithStatus("删除成功");
                                break;
                            case 1:
                                photoChange.hud.showErrorWithStatus("删除失败");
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

    /**
     * Binds each Image's address into a grid cell with Picasso and shares the album list with the
     * activity. The image and viewHold fields are overwritten on each getView call, so they hold
     * only the latest cell.
     */
    private class GridAdapter extends ArrayAdapter<Image> {
        private List<Image> listAlbum = new ArrayList<Image>();
        private Image image;
        private int resourceId;
        private ViewHold viewHold;

        /**
         * item_published_grid is the cell layout resource id passed in from onCreate.
         */
        public GridAdapter(Context context, int item_published_grid, List<Image> album) {
            super(context, item_published_grid, album);
            this.resourceId = item_published_grid;
            this.listAlbum = album;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            image = listAlbum.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
                viewHold = new ViewHold();
                viewHold.ivAlbum = (ImageView) convertView.findViewById(R.id.item_grid_image);
                viewHold.ivSelector = (ImageView) convertView.findViewById(R.id.multiple_choice);
                // The holder is stored as the view tag so that recycled cells skip findViewById.
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            // The tick view gets its position as a tag on every bind, because recycled cells move
            // between positions.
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
}
