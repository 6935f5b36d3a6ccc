/*
 * Shows a dialog saying the login has expired, whose one button starts LoginActivity.
 */
package com.jalleto.earthnanny.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.jalleto.earthnanny.ui.activity.LoginActivity;

public class CommonDialog {
    /**
     * Tells the user that the login has expired and offers to log in again.
     */
    public static void showUnautorized(final Context context) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("登录已过期，请重新登录")
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen that showed the dialog stays open underneath LoginActivity.
                        // The context must be one that can show an AlertDialog.
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }).show();
    }
}
