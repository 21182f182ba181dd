/*
 * Lets the user replace a team's logo with a new photo, taken or chosen through the PhotoActivity
 * base, preview it, and upload it on save. onPhotoFinish decodes getImageFile into the preview.
 * onAction uploads the same file on a worker thread, which posts the parsed JSON reply, or null on
 * failure, to a static handler. On "ok" it broadcasts "updateUserLoginStatus" and finishes once
 * the success HUD is dismissed. On Android M and above it requests storage and camera permissions
 * at start, and a refusal closes the screen.
 */
package com.solrovo.hexin.mine.teamItemModify;

import android.Manifest;
import android.app.Activity;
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

public class LogoChange extends PhotoActivity {
    /**
     * Static and holding only a weak reference, so a pending upload reply does not keep a finished
     * activity alive. If the activity has already been collected, the reply is ignored.
     */
    private final MyHandler handler = new MyHandler(this);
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
        // onClick below calls the base PhotoActivity onClick before dispatching on the button id.
        btnTakePhoto.setOnClickListener(this);
        btnSelectPhoto.setOnClickListener(this);
        // The current logo from the "url" extra is shown until a new photo replaces it.
        Picasso.with(this).load(getIntent().getStringExtra("url")).into(ivHead);
        if (AppUtil.getSDKVersionNumber() >= Build.VERSION_CODES.M) {
            // Request code 100 links this request to the @PermissionSuccess and @PermissionFail
            // methods below. The result reaches them through onRequestPermissionsResult.
            PermissionGen.with(this).addRequestCode(100).permissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA).request();
        }
    }

    @Override
    protected void onActionBack() {
        super.onActionBack();
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onAction() {
        if (CheckUtil.isNetworkConnected()) {
            if (getImageFile() != null) {
                uploadImage(getImageFile());
            } else {
                hud.showInfoWithStatus(getString(R.string.toast_error));
            }
        } else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }

    @Override
    public void onPhotoFinish() {
        if (getImageFile() != null) {
            try {
                // The stream is closed in the finally block even when decoding fails. decodeStream
                // returns null for data it cannot decode, which leaves the view without a bitmap.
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
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_photo:
                fromAlbum();
                break;
            case R.id.take_photo:
                takePhoto();
                break;
            default:
                break;
        }
    }

    //上传队徽
    private void uploadImage(final File file) {
        // The BlackCancel mask lets the user dismiss the HUD; the upload thread continues
        // regardless.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            String token = App.currentUser.getToken();
            String uid = App.currentUser.getUid();
            String returnText = null;
            // Stays null when the upload or the parse throws, and the handler then shows the error
            // HUD.
            JSONObject myJson;

            @Override
            public void run() {
                try {
                    String url = "action=update&type=team&targetTeamId="+getIntent().getStringExtra("tid")+"&token=" + token
                            + "&uid=" + uid;
                    returnText = HttpApi.uploadImage(url, file);
                    JSONTokener jsonParser = new JSONTokener(returnText);
                    // A reply that is valid JSON but not an object fails this cast. The exception
                    // is caught and myJson stays null.
                    myJson = (JSONObject) jsonParser.nextValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on every path, so the handler always sees the outcome, either a JSONObject
                // or null.
                Message msg = new Message();
                msg.obj = myJson;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Nothing is needed on grant; the buttons already work.
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
    }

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

    //静态handler防止内存泄漏
    private static class MyHandler extends Handler {
        private WeakReference<LogoChange> weakReference;

        private MyHandler(LogoChange logoChange) {
            weakReference = new WeakReference<>(logoChange);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LogoChange logoChange = weakReference.get();
            if (null != logoChange) {
                // Covers the null sent when the upload or parse threw.
                if (!(msg.obj instanceof JSONObject)) {
                    logoChange.hud.showErrorWithStatus(logoChange.getString(R.string.toast_error));
                    return;
                }
                // Only "ok", "error" and "limit" are handled; any other status does nothing.
                switch (((JSONObject) msg.obj).optString("status")) {
                    case "ok":
                        // Broadcast so that other screens listening for this action can refresh.
                        logoChange.getContext().sendBroadcast(new Intent().setAction("updateUserLoginStatus"));
                        // The listener is set before the success HUD is shown, so the result is
                        // set and the activity closed only after the message is dismissed.
                        logoChange.hud.setOnDismissListener(new HUD.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                logoChange.setResult(0, new Intent());
                                logoChange.finish();
                            }
                        });
                        logoChange.hud.showSuccessWithStatus("队徽保存成功");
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
}
