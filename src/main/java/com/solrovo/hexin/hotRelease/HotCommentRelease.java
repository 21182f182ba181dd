/*
 * Lets the user write and post a hot-comment text, optionally with pictures and a quoted item such
 * as news, a video, a match, a user or a team. The text goes out on a worker thread. MyHandler
 * then keeps the returned post id and starts one upload thread per picture, closing the screen
 * once every upload has answered ok. Pictures sit in Bimp's static lists: drr holds paths, bmp
 * holds decoded bitmaps, and max counts the decoded paths, which GridAdapter.loading advances. The
 * one-key sheet asks the server through check, and handler turns its answer, together with the
 * teams fetched into datas1, into quote fields or a MatchRelease launch.
 */
package com.solrovo.hexin.hotRelease;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.squareup.picasso.Picasso;
import com.solrovo.hexin.App;
import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;
import com.solrovo.hexin.activityRelease.MatchRelease;
import com.solrovo.hexin.api.HttpApi;
import com.solrovo.hexin.mine.entity.Team;
import com.solrovo.hexin.util.Action;
import com.solrovo.hexin.util.AppUtil;
import com.solrovo.hexin.util.CheckUtil;
import com.solrovo.hexin.util.HUD;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves as its own click listener, registered on the one-key button, and as the TextWatcher of
 * the content box, which strips unwanted characters and updates the remaining-character counter.
 */
public class HotCommentRelease extends TitleBarActivity implements View.OnClickListener, TextWatcher {
    /**
     * Holds whichever team-choice dialog showMyTeamDialog or showMyDialog built last, so the
     * option listeners inside it can dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * Post id taken from the "posts" field of the text-post reply; each uploadImage call sends it
     * as aid so the pictures attach to that post.
     */
    private String aId;
    private InputMethodManager input;
    private EditText releaseContent;
    private SVProgressHUD svProgressHUD;
    /**
     * Starts from the "quote" intent extra (false when absent) and is turned on later by the user
     * or team one-key choice or by a MatchRelease result; onAction uses it to choose releaseQuote
     * over release.
     */
    private Boolean withQuote;
    private GridView releaseImages;
    private GridAdapter adapter; // 自定义的适配器
    /**
     * Request code 0 for the camera capture; it must differ from request code 1, which
     * onActivityResult uses for MatchRelease.
     */
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * Target file of the current camera capture, written by photo and added to Bimp.drr when the
     * camera returns RESULT_OK.
     */
    private String path = "";
    private Context context;
    private AlertView alertView; //弹出单选组件

    /**
     * Used by the one-key flow and the team-list handler, while svProgressHUD covers posting and
     * uploads.
     */
    public HUD hud;
    private LinearLayout quote_area;
    private ImageView ivQuoteImage;
    private TextView tvQuoteTitle;
    private TextView tvQuoteSummary;
    private ImageView ivVideoPlay;
    /**
     * Quote fields come from the launching intent or from one-key choices; releaseQuote sends
     * quoteType and quoteId, while title, image and summary feed the preview.
     */
    private String quoteType;
    private String quoteId;
    private String quoteImageUrl;
    private String quoteTitle;
    private Button btnOneKeyRelease;
    private TextView tvZhao;
    private TextView tvOne;
    private TextView tvtwo;
    private LinearLayout llone;
    private TextView tvNum;
    /**
     * Receives worker-thread results: what 1 (UPLOAD_DATA) after the text post, what 2
     * (UPLOAD_IMAGES) after each picture.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Image URLs returned by successful uploads, added in the order the ok replies arrive.
     */
    private List<String> listImage = new ArrayList<String>();
    private File imageFile;
    /**
     * These values must match the case labels 1 and 2 in MyHandler.handleMessage.
     */
    private final int UPLOAD_DATA = 1;
    private final int UPLOAD_IMAGES = 2;
    /**
     * Only used for the remaining-character counter that afterTextChanged writes into tvNum.
     */
    private int mMaxLength = 127; //EditText限制的最大字数
    /**
     * Copy of Bimp.drr taken when the text post succeeds; upload threads index into it, and its
     * size is the number of ok uploads needed before the screen closes.
     */
    private List<String> list;  //图片列表
    /**
     * Held by uploadImage around its pause, upload and parse, so concurrent upload threads send
     * pictures one at a time.
     */
    final Lock lock = new ReentrantLock(); //定义锁
    /**
     * Successful picture uploads so far; also the insert index into listImage.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, including those in ininGoneUI just
        // below.
        setView(R.layout.hot_comment_release);
        setTitle("发表热论");
        ininGoneUI();
        this.hud = new HUD(this);
        releaseContent = (EditText) findViewById(R.id.release_content);
        quote_area = (LinearLayout) findViewById(R.id.quote_area);
        ivQuoteImage = (ImageView) findViewById(R.id.quote_image);
        tvQuoteTitle = (TextView) findViewById(R.id.quote_title);
        tvQuoteSummary = (TextView) findViewById(R.id.quote_summary);
        ivVideoPlay = (ImageView) findViewById(R.id.quote_video_play);
        btnOneKeyRelease = (Button) findViewById(R.id.oneKey);
        btnOneKeyRelease.setOnClickListener(this);
        // Starts the team fetch at once; its reply fills datas1 through mHandlers, and handler
        // reads datas1 when the server answers check.
        downloadTeamData();
        tvNum = (TextView) findViewById(R.id.num);


        svProgressHUD = new SVProgressHUD(this);

        withQuote = getIntent().getBooleanExtra("quote", false);

        // In quote mode the preview area shows the quoted item's title, summary and image taken
        // from the intent extras.
        if (withQuote) {
            quote_area.setVisibility(View.VISIBLE);

            quoteType = getIntent().getStringExtra("quoteType");
            quoteId = getIntent().getStringExtra("quoteId");
            quoteImageUrl = getIntent().getStringExtra("quoteImageUrl");
            quoteTitle = getIntent().getStringExtra("quoteTitle");
            quoteSummary = getIntent().getStringExtra("quoteSummary");
            tvQuoteTitle.setText(quoteTitle);
            tvQuoteSummary.setText(quoteSummary);

            // A non-empty URL loads the remote image; a null or empty URL falls back to the
            // bundled default news picture.
            if (quoteImageUrl != null && quoteImageUrl.length() > 0)
                Picasso.with(getApplicationContext()).load(quoteImageUrl).into(ivQuoteImage);
            else
                Picasso.with(getContext()).load(R.drawable.default_news_image).into(ivQuoteImage);

            // Only "video" shows the play overlay. It also blanks quoteSummary to one space, but
            // after the summary text view was already set, so the preview keeps the passed
            // summary. Types other than the five listed leave the overlay as the layout has it.
            switch (quoteType) {

                case "news":
                    ivVideoPlay.setVisibility(View.GONE);
                    break;

                case "video":
                    ivVideoPlay.setVisibility(View.VISIBLE);
                    quoteSummary = " ";
                    break;

                case "match":
                    ivVideoPlay.setVisibility(View.GONE);
                    break;
                case "user":
                    ivVideoPlay.setVisibility(View.GONE);
                    break;
                case "team":
                    ivVideoPlay.setVisibility(View.GONE);
                    break;
            }
        }

        // Turns on the title-bar action as a release button; onAction below is its override.
        setActionEnable(true);
        setActionType(ActionType.release);


        releaseContent.addTextChangedListener(this);
        // Focus is requested before showSoftInput so the keyboard opens for the content box.
        releaseContent.requestFocus();
        //流氓方法，强制弹出软键盘
        input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        input.showSoftInput(releaseContent, 0);


        // Runtime permissions are only requested on API 23 and up; the outcome returns through
        // onRequestPermissionsResult to the methods annotated with request code 100.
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

        // Builds the image grid last, once the input method manager it uses on taps is set.
        Init();
    }

    /**
     * One-key choice, "match", "user" or "team"; set in the action sheet listener before check
     * runs, and read again by handler when the server answers.
     */
    String type;

    //初始化控件
    private void ininGoneUI() {
        // These views need the layout from setView, so onCreate calls this right after it.
        llone = (LinearLayout) findViewById(R.id.ll_yijian);
        tvZhao = (TextView) findViewById(R.id.tv_hot_fabu_type);
        tvOne = (TextView) findViewById(R.id.tv_hot_fabu_one);
        tvtwo = (TextView) findViewById(R.id.tv_hot_fabu_two);
    }

    //监听一键发布按钮
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.oneKey:  //跳出一键发布选择界面
                //强制隐藏键盘
                final Timer timer = new Timer();
                // The keyboard is hidden from a Timer task with zero delay, and the timer cancels
                // itself after that single run.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        InputMethodManager m = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.hideSoftInputFromWindow(releaseContent.getWindowToken(), 0);
                        timer.cancel();
                    }
                }, 0);
                // Positions 0, 1 and 2 map to "match", "user" and "team", and each choice is
                // checked with the server before it takes effect.
                alertView = new AlertView("请选择发布类型", null, "取消", null, new String[]{"约战", "寻组织", "招队员"}, getContext(), AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object object, int position) {
                        switch (position) {
                            // For a match the tag row stays hidden; its texts are set only when
                            // MatchRelease returns to onActivityResult.
                            case 0:
                                llone.setVisibility(View.GONE);
                                // This HUD is shown again by check and is dismissed by handler on
                                // "ok" or "limit", or replaced by its info message on "maxLimit".
                                hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
                                type = "match";
                                check(type);
                                break;
                            // For user and team the tag row is filled at once, before check's
                            // server reply; a team post with no teams hides it again in handler.
                            case 1:
                                type = "user";
                                check(type);
                                llone.setVisibility(View.VISIBLE);
                                tvOne.setText("查看详情");
                                tvtwo.setText("来我战队");
                                tvZhao.setBackgroundColor(getResources().getColor(R.color.blue));
                                tvZhao.setText("找");
                                break;
                            case 2:
                                type = "team";
                                check(type);
                                tvOne.setText("查看详情");
                                tvtwo.setText("我来加入");
                                llone.setVisibility(View.VISIBLE);
                                tvZhao.setBackgroundColor(getResources().getColor(R.color.orange));
                                tvZhao.setText("招");
                                break;
                        }
                    }
                });
                alertView.show();
                break;
        }
    }


    private void downloadTeamData() {
        // The uid is read on the calling thread before the worker starts.
        final String uid = App.currentUser.getUid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // json stays null when the request throws, and mHandlers then leaves datas1 as it
                // was.
                String json = null;
                try {
                    // Team-list request for the current user; the raw reply is parsed later on the
                    // main thread.
                    json = HttpApi.readJson("action=getData&type=userAllTeamList&uid=" + uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = json;
                // arg1, not what, marks this as the team-list reply, since mHandlers switches on
                // arg1.
                msg.arg1 = 1;
                // Sent through mHandlers so parsing and changes to datas1 happen on the main
                // thread.
                mHandlers.sendMessage(msg);
                Log.i("123", String.valueOf(json));
            }
        }).start();
    }

    /**
     * 过滤掉换行等字符
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Deletes every slash, newline and tab; for example "a/b\nc\td" becomes "abcd". The
        // pattern is compiled on each call.
        String regEx = "[/\n\t]"; // 要过滤掉的字符
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("");// 这里把所有要过滤的字符删除
    }

    // 初始化图片网格
    public void Init() {
        releaseImages = (GridView) findViewById(R.id.release_images);
        releaseImages.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // update already starts decoding any paths in Bimp.drr on a background thread, before the
        // grid is given the adapter.
        adapter = new GridAdapter(this);
        adapter.update();
        // context is first assigned here, and MyHandler later uses it for its toasts.
        context = this;
        releaseImages.setAdapter(adapter);
        releaseImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // getCount is the bitmap count plus one, so the last position is the add tile; with
            // three pictures, positions 0 to 2 are pictures and 3 opens the picker.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //点击的是添加图片按钮
                if (position == Bimp.bmp.size()) {
                    input.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                    // Option 0 takes a photo through photo(); option 1 opens AlbumPicActivity.
                    alertView = new AlertView("选择图片", null, "取消", null, new String[]{"拍照", "从相册中选择"}, getContext(), AlertView.Style.ActionSheet
                            , new com.bigkoo.alertview.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object object, int position) {
                            switch (position) {
                                case 0:
                                    photo();  //调用相机拍照
                                    break;
                                case 1:
                                    Intent intent = new Intent(getContext(),
                                            AlbumPicActivity.class);
                                    startActivity(intent);
                                    break;
                            }
                        }
                    });
                    alertView.show();
                } else {
                    // Tapping a picture opens PhotoActivity with its grid index as "ID".
                    Intent intent = new Intent(HotCommentRelease.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    //文字即将发送变换时执行
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Length of the content after filtering, set in onTextChanged and read by afterTextChanged.
     */
    private int textLength = 0;

    //文字发送变化时执行
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Provisional value; it is replaced below by the real length after filtering.
        textLength = before + count;
        String editable = releaseContent.getText().toString();
        String str = stringFilter(editable);
        // setText fires this watcher again, but the new text has nothing left to strip, so the
        // nested call changes nothing and the recursion stops; the caret is then moved back to the
        // end.
        if (!editable.equals(str)) {
            releaseContent.setText(str);
            // 设置新的光标所在位置
            releaseContent.setSelection(releaseContent.length());
        }
        //删除换行符后再次更新文字发送长度
        textLength = releaseContent.length();

    }

    //文字发生变化后执行
    @Override
    public void afterTextChanged(Editable s) {

        // With 27 characters left after filtering, tvNum shows 127 minus 27, that is 100.
        tvNum.setText(String.valueOf(mMaxLength - textLength));

    }

    //重写activity的ondestroy方法,再不需要他的时候清空他
    @Override
    protected void onDestroy() {
        super.onDestroy();
        new PhotoActivity().bmp.clear();
        new PhotoActivity().drr.clear();
        new PhotoActivity().del.clear();
        // Bimp state is static and outlives this activity; max goes back to 0 as the lists are
        // cleared, so the next loading pass starts at the first path of an empty list.
        Bimp.max = 0;
        Bimp.bmp.clear();
        Bimp.drr.clear();

        Log.d("Hot", "onDestroy");
    }

    //发布点击事件
    @Override
    public void onAction() {
        // Checks the network first, then that the content is non-empty; each failure shows its own
        // info message and sends nothing.
        if (CheckUtil.isNetworkConnected()) {
            if (releaseContent.getText().toString().length() > 0) {
                if (!withQuote)
                    release();
                else
                    releaseQuote();
            } else
                svProgressHUD.showInfoWithStatus("您好像没有写内容");
        } else
            svProgressHUD.showInfoWithStatus(getString(R.string.toast_network_connection_failed));
    }


    public String getString(String s) {
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i++) {
                s.charAt(i);
            }
        }
        return path;
    }

    @Override
    protected void onRestart() {
        // Re-runs loading on return from another activity, so paths added to Bimp.drr since the
        // last pass get decoded and the grid is refreshed.
        adapter.update();
        super.onRestart();
    }

    /**
     * Asks the camera app to write a JPEG into /myimage on external storage, named after the
     * current time in milliseconds, and waits for the result under TAKE_PICTURE.
     */
    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        // The camera writes into this folder but does not make it.
        file.getParentFile().mkdirs();
        // path is kept so onActivityResult can add it to Bimp.drr, since the result intent itself
        // is not read for the file.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The result comes back to onActivityResult with requestCode TAKE_PICTURE.
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Shows Bimp.bmp as a grid with a trailing add tile; handler and loading keep it in step with
     * Bimp.drr.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Public entry for a refresh; it simply starts another loading pass.
         */
        public void update() {
            loading();
        }

        /**
         * Created on the main thread with the adapter, so loading's worker can send what 1 here
         * and the grid is refreshed on the main thread.
         */
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * One extra item for the add tile.
         */
        public int getCount() {
            return (Bimp.bmp.size() + 1);
        }

        /**
         * The grid click listener works from positions alone, so items and ids are not needed.
         */
        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflated rows keep their ViewHolder in the tag, so recycled rows skip findViewById.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // At position 9 there are already nine pictures in positions 0 to 8, so the add tile
            // is hidden and the grid offers no more adding.
            if (position == Bimp.bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.bmp.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Decodes paths from Bimp.drr starting at index Bimp.max, adding each bitmap to Bimp.bmp,
         * saving a copy through FileUtils and notifying after every picture. With three paths and
         * max 1, it decodes paths 1 and 2, max becomes 3, and the final notify ends the loop.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        // Stops when every path has a bitmap; this last message refreshes the grid
                        // even when nothing new was decoded.
                        if (Bimp.max == Bimp.drr.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            try {
                                String path = Bimp.drr.get(Bimp.max);
                                System.out.println(path);
                                Bitmap bm = Bimp.revitionImageSize(path);
                                Bimp.bmp.add(bm);
                                // The saved copy takes the file's base name, so
                                // "/sdcard/myimage/123.jpg" is stored as "123".
                                String newStr = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));
                                FileUtils.saveBitmap(bm, "" + newStr);
                                // max advances only after the bitmap is added, so bmp and drr stay
                                // aligned index for index.
                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            } catch (IOException e) {

                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two request codes arrive here: TAKE_PICTURE from the camera and 1 from MatchRelease.
        switch (requestCode) {
            case TAKE_PICTURE:
                // A new photo is kept only while fewer than 9 paths are
                // listed, so the grid never exceeds the 9 it can show.
                if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                    // path is the file photo() named; a cancelled capture leaves drr unchanged.
                    Bimp.drr.add(path);
                }
                break;
            // MatchRelease answers with result code 1 and the chosen match as releaseType,
            // quoteTitle and quoteId; this switches the post to quote mode and shows the match tag
            // row.
            case 1:
                if (resultCode == 1) {
                    quoteType = data.getStringExtra("releaseType");
                    quoteTitle = data.getStringExtra("quoteTitle");
                    quoteId = data.getStringExtra("quoteId");
                    llone.setVisibility(View.VISIBLE);
                    Log.i("123", quoteType + quoteTitle + quoteId);
                    tvZhao.setText("约");
                    tvOne.setText("查看详情");
                    tvtwo.setText("我来应战");
                    withQuote = true;
                }
                break;
        }

    }

    /**
     * Set from the intent, the video case, or the typed text in the one-key handlers; releaseQuote
     * does not send it.
     */
    private String quoteSummary = "";

    /**
     * Same request as release plus quoteId, the url-encoded quoteType, and quoteSummary sent as
     * the word "null"; quoteId is appended as is. The parsed reply goes to mHandler as
     * UPLOAD_DATA, and any exception, including a reply that is not a JSON object, shows the error
     * HUD on the main thread.
     */
    private void releaseQuote() {
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);
        new Thread(new Runnable() {
            String json;
            JSONObject myJson;

            @Override
            public void run() {
                String s = releaseContent.getText().toString();
                try {
                    // Content, city and area are url-encoded so spaces, ampersands and non-ASCII
                    // text cannot break the query; uid and token are appended unencoded.
                    String content = URLEncoder.encode(s, "utf-8");
                    String uid = App.currentUser.getUid();
                    String city = URLEncoder.encode(App.getCity(), "utf8");
                    String area = URLEncoder.encode(App.getArea(), "utf8");
                    String token = App.currentUser.getToken();
                    String summary = "null";
                    String type = URLEncoder.encode(quoteType, "utf8");

                    String param = "action=setData&type=hotComment&content=" + content + "&city=" + city + "&area=" + area + "&uid=" + uid + "&token=" + token + "&quoteId=" + quoteId + "&quoteType=" + type + "&quoteSummary=" + summary;
                    json = HttpApi.readJson(param);
                    Log.i("123", json);
                    JSONTokener jsonParser = new JSONTokener(json);
                    // nextValue returns whatever JSON value the reply starts with; the cast throws
                    // if it is not an object, which lands in the catch below.
                    myJson = (JSONObject) jsonParser.nextValue();

                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = UPLOAD_DATA;
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The error HUD is posted to mHandler so it is shown on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            svProgressHUD.showErrorWithStatus(getString(R.string.toast_error));
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Posts the text without a quote; the reply handling is the same as in releaseQuote.
     */
    private void release() {
        svProgressHUD.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);

        new Thread() {
            String json;
            JSONObject myJson;

            @Override
            public void run() {
                String s = releaseContent.getText().toString();
                try {
                    String content = URLEncoder.encode(s, "utf-8");
                    String uid = App.currentUser.getUid();
                    String city = URLEncoder.encode(App.getCity(), "utf8");
                    String area = URLEncoder.encode(App.getArea(), "utf8");
                    String token = App.currentUser.getToken();
                    String param = "action=setData&type=hotComment&content=" + content + "&city=" + city + "&area=" + area + "&uid=" + uid + "&token=" + token;
                    json = HttpApi.readJson(param);
                    JSONTokener jsonParser = new JSONTokener(json);
                    myJson = (JSONObject) jsonParser.nextValue();

                    Message msg = new Message();
                    msg.obj = myJson;
                    msg.what = UPLOAD_DATA;
                    mHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            svProgressHUD.showErrorWithStatus(getString(R.string.toast_error));
                        }
                    });
                }
            }
        }.start();

    }

    //上传到服务器
    @SuppressLint("LongLogTag")
    private synchronized void uploadImage(int i) {
        // Uploads picture i of list and reports the reply to mHandler as UPLOAD_IMAGES. The method
        // is synchronized and also takes lock, so calls run one at a time, each after a one-second
        // pause; three pictures take at least three seconds in total.
        lock.lock();// 加锁
        try {
            Thread.sleep(1000);
            Log.d("result _HotcommentRelease", Thread.currentThread().getName() + "+i=" + i);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String token = App.currentUser.getToken();
        String uid = App.currentUser.getUid().toString();
        // A reply that cannot be read leaves this empty object, which the handler shows as a failed
        // upload.
        JSONObject myJson = new JSONObject();
        // imageFile is a field shared by the upload threads; it is set and read only inside the
        // locked part.
        imageFile = new File(list.get(i));
        Log.d("result _HotcommentRelease", "" + imageFile);
        String url = "action=upload&type=hotCommentImage&aid=" + aId + "&token=" + token + "&uid=" + uid;
        // HttpApi.uploadImage returns the reply text, which is parsed below.
        String returnText = HttpApi.uploadImage(url, imageFile);

        try {
            JSONTokener jsonParser = new JSONTokener(returnText);
            myJson = (JSONObject) jsonParser.nextValue();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lock is released before the message is sent, so the next upload can start while the
        // handler deals with this one.
        lock.unlock();

        Message msg = new Message();
        msg.obj = myJson;
        msg.what = UPLOAD_IMAGES;
        mHandler.sendMessage(msg);


    }

    //Handler 通知更新列表
    private static class MyHandler extends Handler {
        //持有弱引用HotCommentRelease，GC回收时会被回收掉.
        private WeakReference<HotCommentRelease> weakReference;

        private MyHandler(HotCommentRelease hotCommentRelease) {
            weakReference = new WeakReference<HotCommentRelease>(hotCommentRelease);
        }

        @Override
        public void handleMessage(Message msg) {
            final HotCommentRelease hotCommentRelease = weakReference.get();
            String status;
            JSONObject json;

            switch (msg.what) {
                case 1:
                    json = (JSONObject) msg.obj;
                    // status is empty when the field is missing, and none of the branches below
                    // treats an empty status as ok.
                    status = json.optString("status");
                    // optString returns an empty string rather than null when "posts" is missing,
                    // so aId is always overwritten.
                    if (json.optString("posts") != null) {
                        hotCommentRelease.aId = json.optString("posts");
                    }
                    // A post with pictures goes on uploading them, and case 2 closes the screen.
                    // Otherwise success and failure both broadcast and close the screen.
                    if (status.equals("ok") && Bimp.drr.size() > 0) {
                        // The picture paths are copied so that later changes to Bimp.drr cannot
                        // shift the indexes the threads use.
                        hotCommentRelease.list = new ArrayList<String>(Bimp.drr);
                        for (int i = 0; i < hotCommentRelease.list.size(); i++) {
                            // Each thread gets its own final copy of the index.
                            final int n = i;
                            new Thread(new Runnable() {
                                public void run() {
                                    hotCommentRelease.uploadImage(n);
                                }
                            }).start();
                        }
                    } else if (status.equals("ok")) {
                        Toast.makeText(hotCommentRelease.context, hotCommentRelease.getString(R.string.release_success), Toast.LENGTH_SHORT).show();
                        hotCommentRelease.updateBroadcast();
                        hotCommentRelease.finish();

                    } else {
                        Toast.makeText(hotCommentRelease.context, "发表失败", Toast.LENGTH_SHORT).show();
                        hotCommentRelease.updateBroadcast();
                        hotCommentRelease.finish();
                    }
                    break;
                // Each ok reply stores its image URL and raises count, and all uploads are done
                // when count reaches list.size. With three pictures, the third ok makes count 3
                // and the screen closes. A failed upload shows an error but leaves the screen
                // open, since count then never reaches the total.
                case 2:
                    json = (JSONObject) msg.obj;
                    if (json.optString("status").equals("ok")) {
                        // The URL goes in at position count, which always equals the list's
                        // current size, so this appends.
                        hotCommentRelease.listImage.add(hotCommentRelease.count, json.optJSONObject("posts").optString("imageUrl"));
                        hotCommentRelease.count = hotCommentRelease.count + 1;
                        if (hotCommentRelease.count == hotCommentRelease.list.size()) {
                            // The progress HUD is dismissed before the success message is shown.
                            hotCommentRelease.svProgressHUD.dismiss();
                            hotCommentRelease.svProgressHUD.showSuccessWithStatus("发布成功");

                            hotCommentRelease.updateBroadcast();
                            hotCommentRelease.finish();
                        }
                    } else {
                        hotCommentRelease.svProgressHUD.showErrorWithStatus(hotCommentRelease.getContext().getString(R.string.release_failed));
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Sends the "updateHotComment" action as an ordered broadcast with no receiver permission;
     * MyHandler calls it on every path that finishes the screen.
     */
    private void updateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("updateHotComment");
        getApplicationContext().sendOrderedBroadcast(intent, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionGen routes the result to doSomething or doFailSomething by request code 100.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {

    }

    /**
     * Without camera or storage permission the screen shows a notice and closes once that HUD is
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

    /**
     * Touches not consumed by a view hide the keyboard; while a view has focus the hide result is
     * returned and super is not called.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //收起键盘
        if (getCurrentFocus() != null) {
            /***       隐藏软键盘         **/
            InputMethodManager mInputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // hideSoftInputFromWindow returns whether the keyboard was actually hidden, and that
            // becomes the touch result.
            return mInputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    //检查是否能发布约战、索组织、招队员
    private void check(final String type) {
        // Asks the server whether this user may make a one-key post of the given type; the parsed
        // reply goes to handler with what 0, and any failure, including a non-object reply, shows
        // the error HUD on the main thread.
        hud.showWithMaskType(SVProgressHUD.SVProgressHUDMaskType.Black);

        new Thread(new Runnable() {
            String jsonText;
            JSONTokener jsonTokener;
            JSONObject json;
            Message msg;

            @Override
            public void run() {
                try {

                    String uid = App.currentUser.getUid();
                    String token = App.currentUser.getToken();
                    // oneKeyType carries the chosen type, and uid and token identify the user.
                    jsonText = HttpApi.readJson("action=check&type=oneKeyRelease&oneKeyType=" + type + "&token=" + token + "&uid=" + uid);
                    Log.i("123", jsonText);
                    jsonTokener = new JSONTokener(jsonText);
                    json = (JSONObject) jsonTokener.nextValue();
                    msg = new Message();
                    msg.obj = json;
                    // handler reads the type field, not this parameter; the action sheet sets the
                    // field to the same value just before calling check.
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("json", String.valueOf(jsonText));
                    handler.post(new Runnable() {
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
     * Acts on the check reply by status: "ok" sets up the chosen type, "maxLimit" says only one
     * post a day is allowed, and "limit" sends the user to log in again. Other statuses do
     * nothing.
     */
    protected Handler handler = new Handler() {
        private JSONObject data;

        @Override
        public void handleMessage(Message msg) {
            data = (JSONObject) msg.obj;
            switch (data.optString("status")) {

                case "ok":
                    hud.dismiss();
                    // For a match, no teams shows an error, one team goes straight to MatchRelease
                    // with request code 1, and two or more open the team dialog.
                    if (type.equals("match")) {
                        if (datas1.size() < 1) {
                            hud.showErrorWithStatus("您还没创建球队，请您创建一支球队");
                            break;
                        }
                        // The single team is passed as the Serializable extra "team".
                        if (datas1.size() == 1) {
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(0)
                                    )
                                    , 1);
                            break;
                        }
                        showMyDialog();

                        break;
                    }
                    // For a user post the quote is the current user: name, avatar, uid and the
                    // text typed so far.
                    if (type.equals("user")) {
                        quoteType = "user";
                        quoteTitle = App.currentUser.getUsername();
                        quoteImageUrl = App.currentUser.getAvatarUrl();
                        quoteSummary = releaseContent.getText().toString();
                        quoteId = App.currentUser.getUid();
                        withQuote = true;
                        break;
                    }
                    // For a team post, one team is quoted directly, two or more open the choice
                    // dialog, and none shows an error and hides the tag row; withQuote is set true
                    // before the team count is checked.
                    if (type.equals("team")) {
                        quoteType = "team";
                        withQuote = true;
                        if (datas1.size() > 0) {
                            if (datas1.size() >= 2) {
                                //调用多队伍对话框
                                showMyTeamDialog();

                            } else {
                                quoteTitle = datas1.get(0).getName();
                                quoteImageUrl = datas1.get(0).getLogoUrl();
                                quoteSummary = releaseContent.getText().toString();
                                quoteId = datas1.get(0).getId() + "";
                            }
                        } else {
                            hud.showErrorWithStatus("您还没创建球队，请您创建一支球队");
                            llone.setVisibility(View.GONE);
                        }

                    }

                    break;
                // The daily allowance is used up, so the info message replaces the progress HUD.
                case "maxLimit":
                    hud.showInfoWithStatus("一天只能发布一条");
                    break;
                case "limit":
                    // The HUD is dismissed before handing over to Action.reLogin.
                    hud.dismiss();
                    Action.reLogin();

                    break;
            }
        }
    };

    //两个队伍选择
    private void showMyTeamDialog() {
        // Offers only the first two teams of datas1 and hides rows three to five; picking one
        // copies that team into the quote fields.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_onekey, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is kept in alertDialog so the option listeners can dismiss it.
        alertDialog = builder.setView(dialogView).create();
        alertDialog.show();
        TextView tvOne = (TextView) dialogView.findViewById(R.id.tv_onekey_one);
        final TextView tvTwo = (TextView) dialogView.findViewById(R.id.tv_onekey_two);
        TextView tvType = (TextView) dialogView.findViewById(R.id.tv_dialog_onekey_type);
        tvType.setText("请选择招收队员的队伍");
        LinearLayout ll3 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_three);
        LinearLayout ll4 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_four);
        LinearLayout ll5 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_five);
        ll3.setVisibility(View.GONE);
        ll4.setVisibility(View.GONE);
        ll5.setVisibility(View.GONE);
        tvOne.setText(datas1.get(0).getName());
        tvTwo.setText(datas1.get(1).getName());

        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                quoteTitle = datas1.get(0).getName();
                quoteImageUrl = datas1.get(0).getLogoUrl();
                // The summary is the text in the box at the moment the team is picked.
                quoteSummary = releaseContent.getText().toString();
                quoteId = datas1.get(0).getId() + "";
            }
        });
        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                quoteTitle = datas1.get(1).getName();
                quoteImageUrl = datas1.get(1).getLogoUrl();
                quoteSummary = releaseContent.getText().toString();
                quoteId = datas1.get(1).getId() + "";
            }
        });
    }

    //自定义的对话框
    private void showMyDialog() {
        // Shows up to five teams; each listener opens MatchRelease for its team with request code
        // 1, and rows beyond the team count are hidden.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_onekey, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alertDialog = builder.setView(dialogView).create();
        alertDialog.show();
        TextView tvOne = (TextView) dialogView.findViewById(R.id.tv_onekey_one);
        TextView tvTwo = (TextView) dialogView.findViewById(R.id.tv_onekey_two);
        TextView tvthree = (TextView) dialogView.findViewById(R.id.tv_onekey_three);
        TextView tvFour = (TextView) dialogView.findViewById(R.id.tv_onekey_four);
        TextView tvFive = (TextView) dialogView.findViewById(R.id.tv_onekey_five);
        LinearLayout ll3 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_three);
        LinearLayout ll4 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_four);
        LinearLayout ll5 = (LinearLayout) dialogView.findViewById(R.id.ll_onekey_five);
        // Rows one and two are filled before the switch, since handler calls this only with two or
        // more teams.
        tvOne.setText(datas1.get(0).getName());
        tvTwo.setText(datas1.get(1).getName());
        switch (datas1.size()) {
            case 2:  //两个队伍
                tvOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(0)
                                    )
                                    , 1);
                        }
                    }
                });
                tvTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(1)
                                    )
                                    , 1);
                        }
                    }
                });
                // With two teams, rows three to five are hidden.
                ll3.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                ll5.setVisibility(View.GONE);
                break;
            case 3:
                tvthree.setText(datas1.get(2).getName());

                tvOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(0)
                                    )
                                    , 1);
                        }
                    }
                });
                tvTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(1)
                                    )
                                    , 1);
                        }
                    }
                });
                tvthree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(2)
                                    )
                                    , 1);
                        }
                    }
                });
                ll5.setVisibility(View.GONE);
                ll4.setVisibility(View.GONE);
                break;

            case 4:
                tvthree.setText(datas1.get(2).getName());
                tvFour.setText(datas1.get(3).getName());

                tvOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(0)
                                    )
                                    , 1);
                        }
                    }
                });
                tvTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(1)
                                    )
                                    , 1);
                        }
                    }
                });
                tvthree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(2)
                                    )
                                    , 1);
                        }
                    }
                });
                tvFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(3)
                                    )
                                    , 1);
                        }
                    }
                });

                ll5.setVisibility(View.GONE);
                break;
            case 5:
                tvthree.setText(datas1.get(2).getName());
                tvFour.setText(datas1.get(3).getName());
                tvFive.setText(datas1.get(4).getName());

                tvOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(0)
                                    )
                                    , 1);
                        }
                    }
                });
                tvTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(1)
                                    )
                                    , 1);
                        }
                    }
                });
                tvthree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(2)
                                    )
                                    , 1);
                        }
                    }
                });
                tvFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(3)
                                    )
                                    , 1);
                        }
                    }
                });
                tvFive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alertDialog.dismiss();
                            startActivityForResult(new Intent(getContext(),
                                            MatchRelease.class).putExtra("team",
                                            (Serializable) datas1.get(4)
                                    )
                                    , 1);
                        }
                    }
                });
                // With five teams every row stays visible.
                break;

        }
    }

    /**
     * Teams where the current user is captain or admin, rebuilt from each ok team-list reply.
     */
    private ArrayList<Team> datas1 = new ArrayList<>();
    /**
     * Parses the team list sent by downloadTeamData, which marks it with arg1 1.
     */
    private Handler mHandlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The HUD is dismissed on every message, whatever arrives.
            hud.dismiss();
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    try {
                        String json = (String) msg.obj;
                        // A failed request leaves datas1 as it was.
                        if (json == null) {
                            break;
                        }
                        // getString, getInt and getJSONArray throw when a field is missing; the
                        // catch below then leaves datas1 with whatever was added before the error.
                        if (new JSONObject(json).getString("status").equals("ok")) {
                            // The list is cleared only when the reply is ok, so a reply with
                            // another status keeps the previous teams.
                            datas1.clear();
                            JSONArray jsarr = new JSONObject(json).getJSONArray("posts");

                            for (int i = 0; i < jsarr.length(); i++) {
                                JSONObject js = jsarr.getJSONObject(i);
                                Log.i("123", js.toString());
                                Team team = new Team();
                                team.setId(js.getInt("id"));
                                team.setName(js.getString("name"));
                                team.setLogoUrl(js.getString("logoUrl"));
                                team.setCount(js.getInt("count"));
                                team.setAvgAge(js.getString("avgAge"));
                                // A team is kept when either flag is 1; for example isCaptain 0
                                // and isAdmin 1 still adds it.
                                if (js.getInt("isCaptain") == 1 || js.getInt("isAdmin") == 1) {
                                    datas1.add(team);
                                }


                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

            }
        }
    };

}
