/*
 * Shows the account-security menu, in which the mobile row is hidden and only the password row
 * acts, opening ModifyPassword. The static safeCenter field lets other code reach the screen that
 * is currently alive.
 */
package com.solrovo.hexin.mine.settingItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solrovo.hexin.R;
import com.solrovo.hexin.TitleBarActivity;

public class SafeCenter extends TitleBarActivity {

    private LinearLayout linMobile;

    private LinearLayout linPassword;

    /**
     * Points to the most recently created instance; it is set in onCreate and cleared in onDestroy.
     */
    public static SafeCenter safeCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so the reference exists for the whole life of this
        // instance.
        safeCenter = this;
        setView(R.layout.safe_center);

        linMobile = (LinearLayout) findViewById(R.id.modify_mobile);
        linPassword = (LinearLayout) findViewById(R.id.modify_password);

        // The hidden mobile row keeps its listener, but its id falls to the default case in
        // onClick.
        linMobile.setVisibility(View.GONE);

        linMobile.setOnClickListener(this);
        linPassword.setOnClickListener(this);

        setTitle("帐号安全");
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points here, so destroying an older instance after
        // a newer one was created keeps the newer reference.
        if (safeCenter == this) {
            safeCenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.modify_password:
                startActivity(new Intent(getContext(), ModifyPassword.class));
                break;
            default:
                break;
        }
    }
}
