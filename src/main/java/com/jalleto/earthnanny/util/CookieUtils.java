/*
 * Gets an auth token as a "basic "-prefixed header value, either from the .AuthCookie cookie in
 * Ion's default cookie store or from a string kept under the key "cookie" in the private "spck"
 * preferences file. saveLocalCookie writes that preference, clearLocalCookie removes it, and
 * clearCookie empties Ion's cookie middleware. synWebViewCookies copies the stored token into the
 * WebView cookie jar as an .AuthCookie cookie for one URL, building the cookie string with
 * formatWebViewCookies.
 */
package com.jalleto.earthnanny.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.koushikdutta.ion.Ion;
import com.socks.library.KLog;

import java.net.HttpCookie;
import java.util.List;

public class CookieUtils {
    public final static String Authorization = "Authorization";
    /**
     * Scans the cookies in store order and stops at the first one named .AuthCookie. It returns an
     * empty string, not null, when nothing matches or reading the store throws.
     */
    public static String getCookie(Context context) {

        String result = "";
        String tokenName = ".AuthCookie";

        try {
            List<HttpCookie> cookiesManager = Ion.getDefault(context)
                    .getCookieMiddleware().getCookieManager().getCookieStore()
                    .getCookies();
            String tag="Authorization";
            Log.d(tag, "cookies length="+cookiesManager.size());
            for (int i = 0; i < cookiesManager.size(); i++) {
                String cookieName = cookiesManager.get(i).getName();
                Log.d(tag, "name="+cookieName);
                Log.d(tag, "length="+cookiesManager.get(i).getValue().length());

                if (cookieName.equals(tokenName)) {
                    // For a cookie value of abc the result is "basic abc".
                    result = "basic "+cookiesManager.get(i).getValue();
                    break;
                }
            }

        } catch (Exception e) {
            Log.d(Authorization, "Exception="+e.toString());
        }
        return result;
    }

    public static void clearLocalCookie(Context mContext) {
        SharedPreferences spck = mContext.getSharedPreferences("spck", Context.MODE_PRIVATE);
        spck.edit().remove("cookie").commit();
    }

    public static void clearCookie(Context context) {
        Ion.getDefault(context).getCookieMiddleware().clear();
    }


    /**
     * 用SharedPreferences持久化cookie
     */
    public static void saveLocalCookie(Context context, String cookie) {
        SharedPreferences spck = context.getSharedPreferences("spck", Context.MODE_PRIVATE);
        spck.edit().putString("cookie", cookie).commit();
    }
    /**
     * 用SharedPreferences获取cookie
     */
    public static String getLocalCookie(Context context) {
        SharedPreferences spck = context.getSharedPreferences("spck", Context.MODE_PRIVATE);
        String cookie=spck.getString("cookie", "");
        KLog.d("cookie======", "length="+cookie.length());
        // The prefix is added even when nothing is stored, so an empty preference yields "basic "
        // alone.
        return "basic "+cookie;
    }

    /**
     * 同步一下cookie
     */
    public static void synWebViewCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Existing WebView cookies are removed before the url is checked, so an empty url still
        // leaves the jar empty.
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);

        if (TextUtils.isEmpty(url)||context == null) {
            return;
        }

        cookieManager.setCookie(url, formatWebViewCookies(context));

        CookieSyncManager.getInstance().sync();

    }

    public static String formatWebViewCookies(Context context) {
        String result="";
        try {
            List<HttpCookie> cookiesManager = Ion.getDefault(context)
                    .getCookieMiddleware().getCookieManager().getCookieStore()
                    .getCookies();
            String tokenValue = "";
            String tag="Authorization";
            Log.d(tag, "cookies length="+cookiesManager.size());
            SharedPreferences spck = context.getSharedPreferences("spck", Context.MODE_PRIVATE);
            tokenValue=spck.getString("cookie", "");
            // The value comes from the stored preference, not from the Ion cookie list. A stored
            // token abc yields ".AuthCookie=abc;", and an empty store yields ".AuthCookie=;".
            result = ".AuthCookie="+tokenValue+";";


        } catch (Exception e) {
            Log.d(Authorization, "Exception="+e.toString());
        }
        return result;
    }
}
