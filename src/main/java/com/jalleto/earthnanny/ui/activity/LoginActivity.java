/*
 * Handles login by phone number and password. Opening the screen signs out the stored account and
 * clears both cookie stores. The login button checks the input and then posts UserName and UserPwd
 * to APIs.apiLogin. On a good reply it saves the first User together with the typed password,
 * stores the ".AuthCookie" value taken from the Set-Cookie headers, and opens HomeActivity.
 * isError is static, so any screen can use it to show a server message that comes back in the
 * "result" array.
 */
package com.jalleto.earthnanny.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.jalleto.earthnanny.util.Utils;

import java.net.HttpCookie;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	EditText mEditPhone, mEditPassword;
	Button mBtnLogin;
	TextView mTextF;
	TextView mTextRegist;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		initView();

		// Each visit to the login screen starts signed out: the saved account and the local and
		// stored cookies are cleared before any new login.
		AccountData.loginOut(this);
		CookieUtils.clearLocalCookie(this);
		CookieUtils.clearCookie(this);
	}

	private void initView() {

		mEditPhone = (EditText) findViewById(R.id.edit_phone);
		mEditPassword = (EditText) findViewById(R.id.edit_password);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTextF = (TextView) findViewById(R.id.text_forget);
		mTextRegist = (TextView) findViewById(R.id.text_regist);

		// Register and forget-password links open their screens on top of this one and do not
		// finish it, so Back returns here.
		mTextRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegistActivity.class));
			}
		});

		mTextF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPWDActivity.class);
				startActivity(intent);
			}
		});

		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Utils.isPhoneNum(mEditPhone.getText().toString())) {
					Toast.makeText(LoginActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
				} else {
					// The password is valid only for lengths 6 to 14 inclusive: 5 or 15 characters
					// shows the length toast, and 6 or 14 go on to login.
					if (mEditPassword.getText().toString().length() > 14
							|| mEditPassword.getText().toString().length() < 6) {
						Toast.makeText(LoginActivity.this, "请输入6位-14位长度的密码", Toast.LENGTH_SHORT).show();
					} else {
						login(mEditPhone.getText().toString(), mEditPassword.getText().toString());
					}
				}
			}
		});
	}

	private void login(final String name, final String password) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在登陆中...");
		progressDialog.show();

		// Both fields go out as form body parameters, with verbose logging tagged "Login";
		// withResponse keeps the headers so the Set-Cookie values can be read after parsing.
		Ion.with(this).load(APIs.apiLogin).setLogging("Login", Log.VERBOSE)
				.setBodyParameter("UserName", name).setBodyParameter("UserPwd", password)
				.asString().withResponse().setCallback(new FutureCallback<Response<String>>() {

					@Override
					public void onCompleted(Exception e, Response<String> result) {
						// The dialog is closed before any result check, so it goes away on network
						// errors, null bodies and parse failures alike.
						if (progressDialog.isShowing())
							progressDialog.cancel();
						if (e != null) {
							Toast.makeText(LoginActivity.this, "请检查网络连接..." + e.toString(), Toast.LENGTH_SHORT)
									.show();
							return;
						}
						String resultS = result.getResult();
						if (resultS == null) {
							Toast.makeText(LoginActivity.this, "出错啦...", Toast.LENGTH_SHORT).show();
							return;
						}

						try {
							if (!TextUtils.isEmpty(resultS)) {
								KLog.d("LoginActivity", "result=" + resultS);
								// A reply with a one-element "result" array holding a non-empty
								// Message is treated as a server error: the message is shown and
								// no login happens.
								if (isError(LoginActivity.this, resultS))
									return;
								DataResult<User> user = new Gson().fromJson(resultS,
										new TypeToken<DataResult<User>>() {
										}.getType());
								// 登录结果
								if (user != null && user.result != null) {
									// An empty result list ends the callback silently: no toast
									// and no navigation.
									if (!user.result.isEmpty()) {
										User u = user.result.get(0);
										// The typed password is stored on the user as localPwd
										// before the account is saved.
										u.localPwd = password;
										AccountData.saveAccount(LoginActivity.this, u);
										// 获取cookie保存
										List<String> ck = result.getHeaders().getHeaders().getAll("Set-Cookie");
										// The account is already saved at this point, so a reply
										// without any Set-Cookie header still leaves it stored and
										// only shows an error toast.
										if (ck == null || ck.size() == 0) {
											Toast.makeText(LoginActivity.this, "出错啦...", Toast.LENGTH_SHORT).show();
											return;
										}
										String ckValue = "";
										// Each header may hold several cookies. The break leaves
										// only the inner loop, so if more than one header carries
										// ".AuthCookie", the last one found is what stays saved.
										for (int i = 0; i < ck.size(); i++) {
											List<HttpCookie> httpCookies = HttpCookie.parse(ck.get(i));
											for (int j = 0; j < httpCookies.size(); j++) {
												KLog.d(httpCookies.get(j).getName(), "***");
												if (httpCookies.get(j).getName().equals(".AuthCookie")) {
													ckValue = httpCookies.get(j).getValue();
													CookieUtils.saveLocalCookie(LoginActivity.this, ckValue);
													break;
												}
											}
										}
										// HomeActivity opens whenever Set-Cookie headers exist,
										// even if none of them was ".AuthCookie"; finishing this
										// screen keeps it out of the back stack.
										startActivity(new Intent(LoginActivity.this, HomeActivity.class));
										LoginActivity.this.finish();
									}
								}
							}
						} catch (Exception ee) {
							if (ee != null)
								KLog.d(ee);
							Toast.makeText(LoginActivity.this, "登录出错啦", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Parses the body as a JSON object and looks only at its "result" array. It returns true just
	 * when that array has exactly one entry with a non-empty "Message". For example,
	 * {"result":[{"Message":"x"}]} shows "x" and returns true, while a missing array, two entries,
	 * or an entry without Message returns false.
	 */
	public static boolean isError(Context context, String result) {
		try {
			JSONArray array = new JSONObject(result).optJSONArray("result");
			if (array == null) {
				return false;
			}
			if (array.length() == 1) {
				for (int i = 0; i < array.length(); i++) {
					String message = array.optJSONObject(i).optString("Message");
					if (!TextUtils.isEmpty(message)) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						return true;
					}
				}
			}

			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

}
