/*
 * Settings screen: one listener class maps each button's view id to a sub-screen, a cache-clearing
 * confirmation or logout. The logout and safe-center buttons are shown only when a user is logged
 * in at creation time. A static settingActivity field exposes the live instance from onCreate
 * until that same instance is destroyed. Clearing the cache empties the picasso-cache folder and
 * the storage-root folder, but only when the picasso-cache folder exists.
 */
package com.solrovo.hexin.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.mine.settingItem.AboutUs;
import com.solrovo.hexin.mine.settingItem.Business;
import com.solrovo.hexin.mine.settingItem.Feedback;
import com.solrovo.hexin.mine.settingItem.More;
import com.solrovo.hexin.mine.settingItem.PushSetting;
import com.solrovo.hexin.mine.settingItem.SafeCenter;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;

import java.io.File;

public class SettingActivity extends TitleBarActivity {
    /**
     * Holds no state, so the separate instance given to each button behaves the same as a shared
     * one.
     */
    class settingClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                case R.id.safe:
                    intent = new Intent(getContext(),SafeCenter.class);
                    startActivity(intent);
                    break;
                case R.id.push:
                    intent = new Intent(getContext(),PushSetting.class);
                    startActivity(intent);
                    break;
                case R.id.clear:
                    new AlertView("清理缓存", "您是否要清理缓存",
                            "取消",
                            new String[]{"确定"},
                            null,
                            getContext(), AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Only position 0, the single "确定" button, starts clearing; any other
                            // position does nothing.
                            switch (position){
                                case 0:
                                    clearImageDiskcache();
                                    break;
                            }
                        }
                    }).show();
                    break;
                case R.id.feedback:
                    intent = new Intent(getContext(), Feedback.class);
                    startActivity(intent);
                    break;
                case R.id.business:
                    intent = new Intent(getContext(), Business.class);
                    startActivity(intent);
                    break;
                case R.id.about:
                    intent = new Intent(getContext(), AboutUs.class);
                    startActivity(intent);
                    break;
                case  R.id.help:
                    intent = new Intent(getContext(), More.class);
                    startActivity(intent);
                    break;
                case R.id.logout_exit:
                    // The logout call runs before finish, so this screen closes only after the
                    // logout call returns.
                    Action.logout();
                    finish();
                    break;
            }
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed.
     */
    public static SettingActivity settingActivity;
    private Button bvSafe, bvPush, bvClear, bvFeedback, bvAbout, bvHelp, bvExit,bvBusiness;
    private SVProgressHUD svProgressHUD;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingActivity = this;
        svProgressHUD = new SVProgressHUD(this);

        setView(R.layout.activity_setting);
        bvSafe = (Button) findViewById(R.id.safe);
        bvPush = (Button) findViewById(R.id.push);
        bvClear = (Button) findViewById(R.id.clear);
        bvFeedback = (Button) findViewById(R.id.feedback);
        bvAbout = (Button) findViewById(R.id.about);
        bvHelp = (Button) findViewById(R.id.help);
        bvExit = (Button) findViewById(R.id.logout_exit);
        bvBusiness=(Button) findViewById(R.id.business);
        bvSafe.setOnClickListener(new settingClickListener());
        bvPush.setOnClickListener(new settingClickListener());
        bvClear.setOnClickListener(new settingClickListener());
        bvFeedback.setOnClickListener(new settingClickListener());
        bvAbout.setOnClickListener(new settingClickListener());
        bvExit.setOnClickListener(new settingClickListener());
        bvBusiness.setOnClickListener(new settingClickListener());
        bvHelp.setOnClickListener(new settingClickListener());
        // The login state is checked once, here; logging in or out elsewhere does not update these
        // buttons until the screen is recreated.
        if(CheckUtil.isLogin()){
            bvExit.setVisibility(View.VISIBLE);
            bvSafe.setVisibility(View.VISIBLE);
        }else{
            bvExit.setVisibility(View.GONE);
            bvSafe.setVisibility(View.GONE);
        }
        setTitle(R.string.action_setting);

    }

    @Override
    protected void onDestroy() {
        // If a newer instance has already replaced the static reference, that reference is left in
        // place.
        if (settingActivity == this) {
            settingActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true only when picasso-cache exists as a directory. In that case the success HUD is
     * shown, and then the storage root's contents and the cache contents are deleted on the
     * calling thread. Otherwise nothing is deleted, not even under the storage root, and the HUD
     * is just dismissed.
     */
    public boolean clearImageDiskcache(){
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        boolean isClear = false;
        Log.d("=====SettingActivity",getApplicationContext().getCacheDir()+"");
        File cacheDir = new File(getApplicationContext().getCacheDir(),"picasso-cache");
        if(cacheDir.exists() && cacheDir.isDirectory()){
            svProgressHUD.showSuccessWithStatus("清理成功");
            isClear = true;
            File exCacheDir = new File(AppUtil.getStorageRoot());
            deleteAllFiles(exCacheDir);
            deleteAllFiles(cacheDir);
        } else {
            svProgressHUD.dismiss();
        }
        return isClear;
    }
    /**
     * Deletes depth-first: each subdirectory is emptied before its own delete, so that delete can
     * succeed. root itself is kept. A null from listFiles (root not a directory or not listable)
     * means nothing is deleted, and failed deletes are ignored.
     */
    private void deleteAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();

                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        // For a plain file listFiles returns null, so this recursive call returns
                        // at once and only the delete below acts.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
    }

}
