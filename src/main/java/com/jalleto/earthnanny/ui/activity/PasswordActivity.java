/*
 * Changes the password. The three fields are checked against the saved account, then the whole
 * user record is posted to the update API with only the password replaced. Afterwards the new
 * password is stored locally and the user is sent to log in again.
 */
package com.jalleto.earthnanny.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.ui.fragment.UserFragment;
import com.jalleto.earthnanny.util.SimpleIon;

public class PasswordActivity extends BaseActivity {
    /**
     * The current password, which must equal the saved account's localPwd.
     */
    private EditText mEditOld;
    /**
     * The new password, 6 to 14 characters long.
     */
    private EditText mEditNew;
    /**
     * The new password repeated, which must equal mEditNew.
     */
    private EditText mEditNew2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        mEditOld = (EditText) findViewById(R.id.edit_password_old);
        mEditNew = (EditText) findViewById(R.id.edit_password);
        mEditNew2 = (EditText) findViewById(R.id.edit_password2);

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is reloaded on each click, so the comparison uses the localPwd saved
                // most recently.
                User user = AccountData.loadAccount(PasswordActivity.this);
                String password = mEditNew.getText().toString();
                // The checks run in order and only the first failure is shown: a wrong old
                // password, then a length outside 6 to 14 characters (5 or 15 fail, while 6 and 14
                // pass), then a confirmation that differs.
                if (!mEditOld.getText().toString().equals(user.localPwd)) {
                    Toast.makeText(PasswordActivity.this, "原密码输入错误...", Toast.LENGTH_SHORT).show();
                } else if (password.length() > 14 || password.length() < 6) {
                    Toast.makeText(PasswordActivity.this, "请输入6位-14位长度的密码", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(mEditNew2.getText().toString())) {
                    Toast.makeText(PasswordActivity.this, "输入的密码不一致...", Toast.LENGTH_SHORT).show();
                } else {
                    updatePassword(user, password);
                }
            }
        });
    }

    /**
     * The update call sends every field of the saved user, not only the password, with UserPwd set
     * to the new value. The numeric fields LogonTimes, UserSN and Status become strings by
     * appending an empty string.
     */
    private void updatePassword(final User user, final String password) {
        SimpleIon.createRequestFuture(this, Ion.with(this)
                        .load("POST", APIs.apiUpdate)
                        .setBodyParameter("PhotoFolder", user.PhotoFolder)
                        .setBodyParameter("presenterCode", user.presenterCode)
                        .setBodyParameter("UserId", user.UserId)
                        .setBodyParameter("UserName", user.UserName)
                        .setBodyParameter("UserPwd", password)
                        .setBodyParameter("RegDt", user.RegDt)
                        .setBodyParameter("NickName", user.NickName)
                        .setBodyParameter("Sex", user.Sex)
                        .setBodyParameter("LastLogDt", user.LastLogDt)
                        .setBodyParameter("LogonTimes", user.LogonTimes + "")
                        .setBodyParameter("UserSN", user.UserSN + "")
                        .setBodyParameter("Status", user.Status + "")
                        .setBodyParameter("Reference", user.Reference)
                        .asString(),
                new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object result) {
                        // The new password is written to the saved account only in this completion
                        // callback, so the next old-password check compares against it.
                        user.localPwd = password;
                        AccountData.saveAccount(PasswordActivity.this, user);
                        Toast.makeText(PasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        // The caller receives the result code UserFragment.KILLME. LoginActivity
                        // is then started so the user signs in with the new password, and this
                        // screen closes.
                        setResult(UserFragment.KILLME);
                        startActivity(new Intent(PasswordActivity.this, LoginActivity.class));
                        finish();
                    }
                });
    }
}
