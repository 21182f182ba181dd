/*
 * Lets the user take or pick a new avatar photo, previews it and uploads it when save is pressed.
 * onClick starts the album or camera flow from PhotoActivity, onPhotoFinish previews the file it
 * returns, and onAction uploads that same file. The upload runs on a worker thread and passes the
 * parsed JSON reply to MyHandler, which acts on it on the UI thread according to "status". Storage
 * and camera permissions are requested in onCreate on API 23 and up, and a refusal closes the
 * screen.
 */
package com.solrovo.hexin.mine.userItemModify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.PhotoActivity;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangeHead extends PhotoActivity {

    private Button btnTakePhoto;
    private Button btnSelectPhoto;
    private ImageView ivHead;
    private HUD hud;
    /**
     * It is created with the activity on the main thread, so its messages are handled there. It
     * holds the activity only through a weak reference, so a late reply does not keep a closed
     * screen alive.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_change_head);
        setTitle("修改头像");
        hud = new HUD(this);

        ivHead = (ImageView) findViewById(R.id.head);
        btnTakePhoto = (Button) findViewById(R.id.take_photo);
        btnSelectPhoto = (Button) findViewById(R.id.user_photo);

        // This placeholder is set as the background, and onPhotoFinish later draws the decoded
        // bitmap as the image on top of it.
        ivHead.setBackgroundResource(R.drawable.avatar_default);

        setActionEnable(true);
        // This turns the title bar action into a save button, and pressing it calls onAction.
        setActionType(TitleBarActivity.ActionType.save);

        btnTakePhoto.setOnClickListener(this);
        btnSelectPhoto.setOnClickListener(this);

        // Runtime permission prompts exist only from API 23 (M). Request code 100 links the
        // outcome to doSomething or doFailSomething through PermissionGen's annotations.
        if (AppUtil.getSDKVersionNumber() >= Build.VERSION_CODES.M) {
            PermissionGen.with(this).addRequestCode(100).permissions("android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.CAMERA")
                    .request();
        }

    }

    @Override
    public void onActionBack() {
        super.onActionBack();
        setResult(RESULT_OK);
    }

    @Override
    protected void onAction() {
        if(CheckUtil.isNetworkConnected()){
            // getImageFile supplies the photo that onPhotoFinish previewed. When it is null
            // nothing is uploaded and an error HUD is shown instead.
            if (getImageFile()!=null){
                uploadImage(getImageFile());
            }else {
                hud.showErrorWithStatus(getString(R.string.toast_error));
            }
        }else {
            hud.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
        }
    }


    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base class can still handle its own views, and the
        // switch only adds the two photo buttons.
        super.onClick(v);
        switch (v.getId()){
            case R.id.user_photo:
                fromAlbum();
                break;
            case R.id.take_photo:
                takePhoto();
                break;
        }
    }


    @Override
    public void onPhotoFinish() {
        if (getImageFile()!=null){
            try {
                // in.close is in the finally block, so the stream is closed even when decoding
                // throws. Any failure is only printed and leaves the previous preview in place.
                InputStream in = getContentResolver().openInputStream(Uri.fromFile(getImageFile()));
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                ivHead.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            hud.showErrorWithStatus(getString(R.string.toast_error));
        }
    }


    private void uploadImage(final File file) {
        // The BlackCancel mask covers the screen during the upload, and MyHandler later replaces
        // it with a success or error message.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
        new Thread(new Runnable() {
            // These fields are set when the Runnable is built on the UI thread, so the request
            // uses the uid and token that were current when save was pressed.
            String token = App.currentUser.getToken();
            JSONObject myJson;
            String returnText = null;
            String uid = App.currentUser.getUid();

        @Override
        public void run() {
            try {
                // The query string goes out together with the image file, and uid and token
                // identify the user. The reply is read as a JSON object with a "status" field.
                String action = "action=update&type=userData&uid=" + uid + "&token=" + token;
                returnText = HttpApi.uploadImage(action, file);
                JSONTokener jsonParser = new JSONTokener(returnText);
                myJson = (JSONObject) jsonParser.nextValue();
                Message msg = new Message();
                msg.obj = myJson;
                // A message is sent only if the reply parses as JSON. On JSONException an error
                // is shown through the handler instead.
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hud.showErrorWithStatus(getString(R.string.toast_error));
                    }
                });
                Log.e("json", returnText);
            }
        }
    }).

    start();
}


@Override
public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){
    // Forwards the system result to PermissionGen, which calls the method annotated with the
    // matching request code.
    PermissionGen.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
}


/**
 * Nothing more is needed when every permission is granted, because the buttons are already wired.
 */
@PermissionSuccess(requestCode = 100)
public void doSomething(){
}


@PermissionFail(requestCode = 100)
public void doFailSomething(){
    hud.showInfoWithStatus("无法获取相机或相册相关权限, 请重试并允许");
    // The screen closes only when the user dismisses the message.
    hud.setOnDismissListener(new HUD.OnDismissListener() {
        @Override
        public void onDismiss() {
            finish();
        }
    });
}


private static class MyHandler extends Handler{

    private WeakReference<ChangeHead> weakReference;

    private MyHandler(ChangeHead changeHead) {
        weakReference = new WeakReference<>(changeHead);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final ChangeHead changeHead = weakReference.get();
        if (changeHead != null) {
            // A missing "status" is read as "", which matches no case, so the reply is ignored.
            String state = ((JSONObject) msg.obj).optString("status");
            switch (state) {
                case "ok":
                    // The broadcast goes out as soon as the server confirms, whether or not the
                    // success HUD is dismissed later.
                    changeHead.getContext().sendBroadcast(new Intent().setAction("updateUserLoginStatus"));
                    // The listener is registered before the success HUD is shown, so the screen
                    // finishes with result code 0 once that HUD is dismissed.
                    changeHead.hud.setOnDismissListener(new HUD.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Intent intent = new Intent();
                            changeHead.setResult(0, intent);
                            changeHead.finish();
                        }
                    });
                    // Appending "?rand=" and the current milliseconds gives an avatar URI that
                    // differs on every call. The same uid and username are used for the cache
                    // refresh and for the current user info.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(App.currentUser.getUid(), App.currentUser.getUsername(),
                            Uri.parse(App.currentUser.getAvatarUrl() + "?rand=" + System.currentTimeMillis())));
                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(App.currentUser.getUid(), App.currentUser.getUsername(),
                            Uri.parse(App.currentUser.getAvatarUrl() + "?rand=" + System.currentTimeMillis())));
                    changeHead.hud.showSuccessWithStatus(changeHead.getString(R.string.toast_modify_success));
                    break;
                case "error":
                    changeHead.hud.showErrorWithStatus(changeHead.getString(R.string.toast_error));
                    break;
                case "limit":
                    // A "limit" status sends the user through a new login with Action.reLogin.
                    Action.reLogin();
                    break;
            }
        }
    }
}

}
