/*
 * A base activity that gives every subclass screen a shared title bar with a back button, one
 * configurable action button and an optional overflow menu, and that reports resume and pause to
 * StatService. Subclasses put their content into the container through setView and set up the bar
 * with setTitle, setActionText, setActionType and setActionEnable. For the menu type,
 * setActionType looks up the overflow views, a MenuItem builds a column of rows, and addActionMenu
 * or setActionMenu places that column into the overflow menu. Taps on the action button show and
 * hide the menu through menuFlag, and taps on the mask or on an item hide it. setActionText must
 * come before setActionType(text), and setActionType(menu) must come before the menu setters,
 * because each of those reads state that the earlier call sets.
 */
package com.solrovo.hexin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrovo.hexin.view.TextButton;

public class TitleBarActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton btnPrev;
    private TextButton btnAction;
    private TextView tvTitle;
    /**
     * Both overflow fields stay null until setActionType(ActionType.menu) looks them up, so the
     * menu methods below depend on that call having run first.
     */
    private LinearLayout overflow_menu;
    private FrameLayout overflow_menu_area;
    private View menu_mask;
    private LinearLayout container;
    /**
     * Read by onAction; only the menu value gives the action button built-in behavior.
     */
    private ActionType type;
    /**
     * Read only when setActionType(text) runs, so changing it afterwards does not change the
     * button until setActionType is called again.
     */
    private String actionText;
    private Boolean menuFlag;
    /**
     * Holds the same object as this once onCreate has run; MenuItem builds its views with it, so
     * no MenuItem should be created before onCreate.
     */
    private Context context;
    /**
     * Uses the runtime class, so each subclass gets its own name rather than this base class's
     * name.
     */
    protected final String okTag = getClass().getName();

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view);
    }

    public enum ActionType {
        menu, save, edit, release, add, share, finish, group, user, text
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return to the foreground, so the flag follows whether
        // the menu is shown and the next action tap toggles it.
        menuFlag = overflow_menu_area == null || overflow_menu_area.getVisibility() != View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide nav_title, nav_prev, nav_action, container and menu_mask,
        // because each is looked up and cast straight away below.
        setContentView(R.layout.title_bar_single);
        // Set in onStart from the menu's visibility. In this class true means the overflow menu is hidden and the
        // next action tap shows it.
        menuFlag = false;
        // translucent status and navigation bars
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        tvTitle = (TextView) findViewById(R.id.nav_title);
        btnPrev = (ImageButton) findViewById(R.id.nav_prev);
        btnAction = (TextButton) findViewById(R.id.nav_action);
        container = (LinearLayout) findViewById(R.id.container);
        menu_mask = findViewById(R.id.menu_mask);
        // The action button starts hidden, so a subclass must call setActionEnable(true) to show
        // it even after it chooses a type.
        btnAction.setVisibility(View.GONE);
        btnPrev.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        menu_mask.setOnClickListener(this);
        context = this;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with StatService.onPause in onPause so that each foreground period is reported.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void setActionText(String text) {
        actionText = text;
    }

    /**
     * Only stores the type and restyles the button; the action tap itself is handled by onAction
     * or a subclass override of it.
     */
    public void setActionType(ActionType actionType) {
        type = actionType;
        switch (actionType) {
            case text: {
                btnAction.setImageDrawable(null);
                btnAction.setText(this.actionText);
                btnAction.setTextSize(App.getDensity() * 14);
                btnAction.setTextColor(R.color.white);
                break;
            }
            case release: {
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_mode_release_white_24dp));
                break;
            }
            case save: {
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_save_white_24dp));
                break;
            }
            case edit: {
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_24dp_white));
                break;
            }
            case menu: {
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white_24dp));
                // These lookups happen only for the menu type, so a layout without these ids works
                // for every other type.
                overflow_menu = (LinearLayout) findViewById(R.id.overflow_menu);
                overflow_menu_area = (FrameLayout) findViewById(R.id.overflow_menu_area);
                break;
            }
            case add: {
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_white_24dp));
                break;
            }
            case share: {
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_share_white_24dp));
                break;
            }
            case finish: {
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_white_24dp));
                break;
            }
            case user: {
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_user_24dp_white));
                break;
            }
            case group: {
                btnAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_group_24dp_white));
                break;
            }
        }

    }

    /**
     * An overload for String that writes into the custom title view instead of the window title.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int res) {
        tvTitle.setText(this.getString(res));
    }

    @Override
    public void onClick(View v) {
        // The back button, action button and mask all share this listener and are told apart by
        // view id.
        switch (v.getId()) {
            case R.id.nav_prev: {
                onActionBack();
                break;
            }
            case R.id.nav_action: {
                onAction();
                break;
            }
            case R.id.menu_mask: {
                hideMenu();
                break;
            }
        }
    }

    /**
     * Called from the mask tap; it sets menuFlag to true so that the next action tap opens the
     * menu again.
     */
    private void hideMenu() {
        overflow_menu_area.setVisibility(View.GONE);
        menuFlag = true;
    }

    /**
     * An inner class that uses the activity's context, resources and overflow area, so it can only
     * be created from an activity instance.
     */
    public class MenuItem {
        private OnMenuItemClickListener listener;
        /**
         * Counts the rows added so far; each row takes the current count as its view id, so the
         * rows are numbered 0, 1, 2 and so on.
         */
        private int id = 0;
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes only when a listener is set; without one, a tap on a row does
                // nothing.
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onMenuItemClick(v);
                    overflow_menu_area.setVisibility(View.GONE);
                    menuFlag = true;
                }
            }
        };
        /**
         * The value from App.getDensity() multiplies every size in this class; with a value of 3,
         * a row is 144 px high and has 60 px of side padding.
         */
        private int density = App.getDensity();
        private LinearLayout container;

        /**
         * Builds an empty vertical column aligned to the right with a right margin of ten density
         * units; addItem fills it and getMenu returns it.
         */
        public MenuItem() {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.RIGHT;
            container = new LinearLayout(context);
            linearParams.rightMargin = density * 10;
            container.setLayoutParams(linearParams);
            container.setBackgroundColor(getResources().getColor(R.color.backgroundSecond));
            container.setOrientation(LinearLayout.VERTICAL);
        }

        private TextView getTextView(String str) {
            TextView tv = new TextView(context);
            tv.setText(str);
            tv.setTextSize(16.0f);
            tv.setTextColor(context.getResources().getColor(R.color.fontPrimary));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            return tv;
        }

        private ImageView getImageView(@DrawableRes int resid) {
            ImageView iv = new ImageView(context);
            // The icon is a square of 18 density units, followed by a gap of 10 before the text.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(18 * density, 18 * density);
            lp.rightMargin = density * 10;
            iv.setLayoutParams(lp);
            iv.setImageResource(resid);
            return iv;
        }

        /**
         * Adds a text-only row whose tag the listener can read from the clicked view; for example,
         * the first call gets id 0 and a wrapped width, and the second gets id 1, full width and a
         * top margin of one density unit.
         */
        public void addItem(String to, String tag){
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(getTextView(to));
            int distance = density * 20;
            linearLayout.setPadding(distance, 0, distance, 0);
            linearLayout.setOnClickListener(clickListener);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.backgroundThird));
            linearLayout.setId(id);
            linearLayout.setTag(tag);
            LinearLayout.LayoutParams lp;
            // Only rows after the first fill the column width; the top margin leaves a one-unit
            // gap between rows that shows the column's background color.
            if (id > 0) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = density;
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.height = 48 * density;
            linearLayout.setLayoutParams(lp);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            // Increments after the id is assigned, so the next row's id is one higher and the
            // check above treats it as a later row.
            id++;
            container.addView(linearLayout);
        }

        /**
         * The same as the text-only addItem but laid out horizontally, with the icon placed before
         * the text; both versions share the id counter.
         */
        public void addItem(String to, @DrawableRes int resid, String tag) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp;
            if (id > 0) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = density;
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lp.height = 48 * density;
            linearLayout.setLayoutParams(lp);
            linearLayout.addView(getImageView(resid));
            linearLayout.addView(getTextView(to));
            int distance = density * 20;
            linearLayout.setPadding(distance, 0, distance, 0);
            linearLayout.setOnClickListener(clickListener);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.backgroundThird));
            linearLayout.setId(id);
            linearLayout.setTag(tag);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            id++;
            container.addView(linearLayout);
        }

        public void setOnItemClickListener(OnMenuItemClickListener listener) {
            this.listener = listener;
        }

        public OnMenuItemClickListener getOnItemClickListener() {
            return listener;
        }

        /**
         * Returns the column itself, ready to pass to addActionMenu or setActionMenu.
         */
        public LinearLayout getMenu() {
            return container;
        }
    }

    protected void setView(int layoutResId) {
        // Inflating with a null root drops the layout parameters of the layout's root, so the
        // match-parent parameters are set after adding.
        View view = LayoutInflater.from(this).inflate(layoutResId, null);
        container.addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void setView(View view) {
        container.addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Called for the back button; it finishes the activity unless a subclass overrides it.
     */
    protected void onActionBack() {
        this.finish();
    }

    /**
     * Only the menu type toggles the overflow area here; for any other type, a tap does nothing
     * unless a subclass overrides this method.
     */
    protected void onAction() {
        if (type == ActionType.menu) {
            if (menuFlag) {
                overflow_menu_area.setVisibility(View.VISIBLE);
                menuFlag = false;
            } else {
                overflow_menu_area.setVisibility(View.GONE);
                menuFlag = true;
            }
        }
    }

    /**
     * Shows or hides the action button; hiding uses GONE, so the button also gives up its space in
     * the bar.
     */
    protected void setActionEnable(Boolean enable) {
        if (enable) btnAction.setVisibility(View.VISIBLE);
        else btnAction.setVisibility(View.GONE);
    }

    /**
     * Appends to whatever the menu already holds, so calling this twice shows two columns.
     */
    public void addActionMenu(LinearLayout container) {
        overflow_menu.addView(container);
    }

    /**
     * Clears the menu first, so repeated calls replace the column rather than stacking it.
     */
    public void setActionMenu(LinearLayout container) {
        overflow_menu.removeAllViews();
        overflow_menu.addView(container);
    }

    /**
     * Returns the activity itself, as stored in onCreate; it is null before then.
     */
    protected Context getContext() {
        return this.context;
    }
}
