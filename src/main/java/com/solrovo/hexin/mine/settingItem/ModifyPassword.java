/*
 * Reuses the inherited password-reset screen unchanged, replacing only its title with a
 * change-password heading.
 */
package com.solrovo.hexin.mine.settingItem;

import android.os.Bundle;

import com.solrovo.hexin.login.ForgetPassword;

public class ModifyPassword extends ForgetPassword {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改密码");
    }

}
