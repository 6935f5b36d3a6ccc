/*
 * Registers a new account: it collects a phone number, a password typed twice and an SMS code,
 * checks them on the client, then posts them to the registration API. A separate button asks the
 * server to text the code. onCreate first clears any saved account and stored cookie, so
 * registration always starts from an empty session. On success, the returned User is saved through
 * AccountData with the typed password attached as localPwd. A dialog then offers an immediate
 * login, which stores the session cookie and opens HomeActivity, or a switch to LoginActivity.
 */
package com.jalleto.earthnanny.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.socks.library.KLog;
import com.jalleto.earthnanny.R;
import com.jalleto.earthnanny.data.AccountData;
import com.jalleto.earthnanny.data.api.APIs;
import com.jalleto.earthnanny.data.model.DataResult;
import com.jalleto.earthnanny.data.model.User;
import com.jalleto.earthnanny.ui.activity.base.BaseActivity;
import com.jalleto.earthnanny.util.CookieUtils;
import com.jalleto.earthnanny.util.SimpleIon;
import com.jalleto.earthnanny.util.Utils;

import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
    private EditText mEditPhone;
    private EditText mEditPassword;
    private EditText mEditPassword2;
    /**
     * Holds the SMS code the user types; its text is sent as smsKey and must be non-empty before
     * regist runs.
     */
    private EditText mEditYanzheng;
    /**
     * Starts getYanzheng, which asks the server to send a code to the number currently in
     * mEditPhone.
     */
    private Button mBtnYanzheng;
    private Button mBtnRegist;
    private TextView mTextLogin;
    private CheckBox mCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        // Views are bound first, then the stored account and local cookie are cleared, so no
        // earlier session carries into the requests made here.
        initView();
        AccountData.loginOut(this);
        CookieUtils.clearLocalCookie(this);
    }

    private void initView() {
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mEditPassword2 = (EditText) findViewById(R.id.edit_password2);
        mEditYanzheng = (EditText) findViewById(R.id.edit_yanzheng);
        mBtnYanzheng = (Button) findViewById(R.id.btn_yanzheng);
        mBtnRegist = (Button) findViewById(R.id.btn_regist);
        mTextLogin = (TextView) findViewById(R.id.text_login);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);

        mBtnYanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code request is stopped with the 11-digit-number toast whenever
                // Utils.isPhoneNum returns true for the typed text; only a false result reaches
                // getYanzheng.
                if (Utils.isPhoneNum(mEditPhone.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                getYanzheng();
            }
        });
        mBtnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order, and only the first failing one shows a toast: the
                // phone test, password length 6 to 14 inclusive, a non-empty code, a matching
                // second password, then the agreement checkbox. For example, a 5-character
                // password stops at the length check even if the two entries also differ.
                if (Utils.isPhoneNum(mEditPhone.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                } else if (mEditPassword.getText().toString().length() > 14 || mEditPassword.getText().toString().length() < 6) {
                    Toast.makeText(RegistActivity.this, "请输入6位-14位长度的密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mEditYanzheng.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (!mEditPassword.getText().toString().equals(mEditPassword2.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "输入的密码不一致...", Toast.LENGTH_SHORT).show();
                } else if (!mCheckBox.isChecked()) {
                    Toast.makeText(RegistActivity.this, "请同意并愿意接受《地保姆》用户协议", Toast.LENGTH_SHORT).show();
                } else {
                    regist(mEditPhone.getText().toString(), mEditPassword.getText().toString(), mEditYanzheng.getText().toString());
                }
            }
        });
        mTextLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes this screen, returning to the activity beneath it in the back stack.
                finish();
            }
        });
    }

    /**
     * Posts UserName, UserPwd and smsKey to the register endpoint and parses the body as
     * DataResult<User>; SimpleIon.createRequestFuture decides when the callback runs and what
     * object it receives.
     */
    private void regist(final String userName, final String password, String smsnum) {
        SimpleIon.RequestCallback callback = new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                KLog.d(object.toString());
                // Casts the delivered object to a List and takes its first element as the new
                // User, so this relies on SimpleIon passing a non-empty list of User.
                User user = (User) ((List) object).get(0);
                // The typed password is attached as localPwd before saving, so AccountData stores
                // it alongside the fields the server returned.
                user.localPwd = password;
                AccountData.saveAccount(RegistActivity.this, user);
                // The positive button logs in at once with the same credentials; the negative one
                // opens LoginActivity and closes this screen.
                new AlertDialog.Builder(RegistActivity.this)
                        .setTitle("提示").setMessage("注册成功,是否直接登录？")
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                directLogin(userName, password);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivity(new Intent(RegistActivity.this, LoginActivity.class));
                                finish();
                            }
                        }).show();
            }
        };
        // The anonymous TypeToken subclass keeps the full generic type DataResult<User> at
        // runtime, so Gson can deserialize the body into it.
        SimpleIon.createRequestFuture(this, Ion.with(this)
                .load(APIs.apiRegister)
                .setBodyParameter("UserName", userName)
                .setBodyParameter("UserPwd", password)
                .setBodyParameter("smsKey", smsnum)
                .as(new TypeToken<DataResult<User>>() {
                }), callback);
    }

    /**
     * Logs in under a progress dialog, keeps the session cookie from the response headers, and
     * opens HomeActivity when a body comes back.
     */
    private void directLogin(String userName, String password) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在登陆中...");
        dialog.show();
        Ion.with(this)
                .load(APIs.apiLogin)
                .setLogging("Login", Log.VERBOSE)
                .setBodyParameter("UserName", userName)
                .setBodyParameter("UserPwd", password)
                .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // The dialog is closed first on every outcome, whether the request failed or
                // succeeded.
                if (dialog.isShowing()) dialog.cancel();
                if (e != null) {
                    Toast.makeText(RegistActivity.this, "请检查网络连接..." + e.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    //得到list<cookie>
                    String ck = result.getHeaders().getHeaders().get("Set-Cookie");
                    // With no Set-Cookie header there is no session to store, so the flow stops
                    // here and stays on this screen.
                    if (ck == null) {
                        Toast.makeText(RegistActivity.this, "出错啦...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // HttpCookie.parse can return several cookies from one header value; only the
                    // value of the first one is saved through CookieUtils.
                    List<HttpCookie> httpCookies = HttpCookie.parse(ck);
                    CookieUtils.saveLocalCookie(RegistActivity.this, httpCookies.get(0).getValue());
                    String resultS = result.getResult();
                    // The cookie is saved before the body is checked, so a null body leaves the
                    // cookie stored but does not open HomeActivity.
                    if (resultS == null) {
                        Toast.makeText(RegistActivity.this, "出错啦...", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(RegistActivity.this, HomeActivity.class));
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Requests an SMS code for the typed number with an 8000 ms timeout and reads the reply as a
     * JSON string.
     */
    private void getYanzheng() {
        Ion.with(this)
                .load("POST", APIs.apiSendSMS)
                .setTimeout(8000)
                .setBodyParameter("", mEditPhone.getText().toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Toast.makeText(RegistActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                KLog.d(result);
                                JSONObject object = new JSONObject(result);
                                String s = object.optString("code");
                                // A code field equal to "400" is treated as an existing user and
                                // ends the method with a long toast. Any other code, a missing
                                // code, or a body that fails to parse as JSON falls through to the
                                // code-sent toast.
                                if (!TextUtils.isEmpty(s) && s.equals("400")) {
                                    Toast.makeText(RegistActivity.this, "此用户已存在", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            Toast.makeText(RegistActivity.this, "短信验证码已发送至您的手机...", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
