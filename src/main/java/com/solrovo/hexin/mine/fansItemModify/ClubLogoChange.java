/*
 * Replaces a club's logo. The current logo is loaded from the "url" extra, the user takes or picks
 * a new image through the base class's photo helpers, and saving uploads that image file for the
 * club in the "cid" extra. On Android 6.0 and later it asks for storage and camera permissions at
 * start and closes the screen if they are refused. The upload runs on a worker thread and always
 * reports back through a weakly held handler, which receives a null reply when the request or
 * parsing failed.
 */
package com.solrovo.hexin.mine.fansItemModify;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.PhotoActivity;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ClubLogoChange extends PhotoActivity {
    private ImageView ivHead;
    private Button btnTakePhoto;
    private Button btnSelectPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_logo_change);
        setTitle("修改队徽");
        setActionEnable(true);
        setActionType(TitleBarActivity.ActionType.save);
        ivHead = (ImageView) findViewById(R.id.head);
        btnTakePhoto = (Button) findViewById(R.id.take_photo);
        btnSelectPhoto = (Button) findViewById(R.id.user_photo);
        btnTakePhoto.setOnClickListener(this);
        btnSelectPhoto.setOnClickListener(this);

        // Shows the current logo until a new image is chosen.
        Picasso.with(this)
                .load(getIntent().getStringExtra("url"))
                .into(ivHead);

        // android 6.0 权限申请
        if (AppUtil.getSDKVersionNumber() >= Build.VERSION_CODES.M) {
            // Request code 100 ties this request to the two annotated callbacks at the end of the
            // class.
            PermissionGen.with(this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .request();
        }
    }

    @Override
    protected void onActionBack() {
        super.onActionBack();
        setResult(RESULT_OK);
    }

    @Override
    protected void onAction() {
        if (CheckUtil.isNetworkConnected()) {
            // getImageFile() is null until a photo has been taken or picked, so saving before that
            // only shows the error notice.
            if (getImageFile() != null) {
                uploadImage(getImageFile());
            } else {
                hud.showInfoWithStatus(getString(R.string.toast_error));
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    /**
     * Runs when the base class has an image, then decodes the file and shows it as a preview. Read
     * or decode failures are only printed and leave the old preview in place; the stream is closed
     * in finally either way.
     */
    @Override
    public void onPhotoFinish() {

        if (getImageFile() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(Uri.fromFile(getImageFile()));
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    ivHead.setImageBitmap(bitmap);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hud.showErrorWithStatus(getString(R.string.toast_error));
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; this class then handles only its two photo buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_photo:
                fromAlbum();
                break;
            case R.id.take_photo:
                takePhoto();
                break;
        }
    }

    /**
     * Token and uid are read into the runnable's fields when it is built on the calling thread,
     * before the worker starts. Any failure in the upload or parsing leaves myJson null, and the
     * message is still sent so the handler can report the error.
     */
    private void uploadImage(final File file) {
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);

        new Thread(new Runnable() {
            String token = App.currentUser.getToken();
            String returnText = null;
            String uid = App.currentUser.getUid();
            JSONObject myJson;

            @Override
            public void run() {
                try {
                    String url = "action=update&type=club&targetClubId=" + getIntent().getStringExtra("cid") + "&token=" + token + "&uid=" + uid;
                    returnText = HttpApi.uploadImage(url, file);

                    JSONTokener jsonParser = new JSONTokener(returnText);
                    myJson = (JSONObject) jsonParser.nextValue();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = myJson;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Made with the activity on the main thread, so the upload's reply is handled there.
     */
    private final MyHandler handler = new MyHandler(this);

    private static class MyHandler extends Handler {
        private WeakReference<ClubLogoChange> weakReference;
        private MyHandler(ClubLogoChange logoChange) {
            weakReference = new WeakReference<>(logoChange);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ClubLogoChange logoChange = weakReference.get();
            if (logoChange != null) {
                JSONObject myJson = (JSONObject) msg.obj;
                // A null reply means the upload or the parsing failed in the worker.
                if (myJson == null) {
                    logoChange.hud.showErrorWithStatus(logoChange.getString(R.string.toast_error));
                    return;
                }
                switch (myJson.optString("status")) {
                    case "ok":
                        // The broadcast lets receivers of "updateUserLoginStatus" refresh. Once
                        // the success message closes, the caller gets RESULT_CANCELED with an
                        // empty intent.
                        logoChange.getContext().sendBroadcast(new Intent().setAction("updateUserLoginStatus"));
                        logoChange.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                logoChange.setResult(RESULT_CANCELED, new Intent());
                                logoChange.finish();
                            }
                        });
                        logoChange.hud.showSuccessWithStatus("会徽保存成功");
                        break;
                    case "error":
                        logoChange.hud.showErrorWithStatus(logoChange.getString(R.string.toast_error));
                        break;
                    case "limit":
                        Action.reLogin();
                        break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's answer to PermissionGen, which calls the method annotated with the
        // matching request code, 100 here.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
    }

    // 失败后需要做的事
    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        hud.showInfoWithStatus("无法获取相机或相册相关权限, 请重试并允许");
        // The screen finishes once this notice is dismissed.
        hud.setOnDismissListener(new HUD.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }
}
