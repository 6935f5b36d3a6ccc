/*
 * Asks a URL for an UpdateInfo object through Ion and maps the reply to a status: failure, newest
 * or newer. The callback attaches the caller's UpdateParam to the result, then hands the status
 * and info to a local listener. A newer versionCode opens a dialog whose positive button views the
 * APK URL. The newest status shows a toast only when the param asks for it, and any failure shows
 * a failure toast.
 */
package wang.jack.update.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Fetches the newest release's details as an UpdateInfo JSON object and compares its versionCode
 * with the installed one.
 */
public class HandyUpdate {
    /**
     * Status codes passed only from the Ion callback to the local listener.
     */
    private static final int STATUS_FAILED = -1;
    private static final int STATUS_NEWEST = 0;
    private static final int STATUS_NEWER = 1;

    public static void update(final Context context, String url, final UpdateParam updateParam) {
        final UpdateListener listener = new UpdateListener() {
            @Override
            public void onUpdate(int status, UpdateInfo updateInfo) {
                if (status == STATUS_NEWER) {
                    showUpdateDialog(context, updateInfo);
                } else if (status == STATUS_NEWEST) {
                    // The info is non-null on this branch, because only the failure path passes
                    // null.
                    if (updateInfo.getUpdateParam().isUpdatePrompt()) {
                        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        Ion.with(context).load(url).as(UpdateInfo.class).setCallback(new FutureCallback<UpdateInfo>() {
            @Override
            public void onCompleted(Exception e, UpdateInfo result) {
                // A network or parse error, or an empty body, both count as a failure, and no info
                // is passed on.
                if (e != null || result == null) {
                    listener.onUpdate(STATUS_FAILED, null);
                    return;
                }
                // Attached before the listener runs, so the NEWEST branch can read the prompt
                // flag.
                result.setUpdateParam(updateParam);
                // Uses a strict comparison, so equal codes count as newest; e.g. remote 9 against
                // installed 9 gives STATUS_NEWEST.
                listener.onUpdate(result.versionCode > installedVersionCode(context) ? STATUS_NEWER : STATUS_NEWEST, result);
            }
        });
    }

    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to 0 makes any positive remote versionCode count as newer.
            return 0;
        }
    }

    private static void showUpdateDialog(final Context context, final UpdateInfo updateInfo) {
        new AlertDialog.Builder(context).setTitle("发现新版本 " + updateInfo.versionName)
                .setMessage(updateInfo.appDescription)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands apkUrl to whatever handles ACTION_VIEW for that URI, such as a
                        // browser that downloads it.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.apkUrl)));
                    }
                })
                .setNegativeButton("以后再说", null).show();
    }
}
