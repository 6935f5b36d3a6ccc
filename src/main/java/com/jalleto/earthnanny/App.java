/*
 * Adds one Ion middleware per process that sets the Authorization header on every request from the
 * saved cookie. The newest Application object goes in a static field, which is what the middleware
 * reads.
 */
package com.jalleto.earthnanny;

import android.app.Application;

import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.jalleto.earthnanny.util.CookieUtils;

public class App extends Application {
    // Ion's default instance outlives an application object (a test host makes one per test),
    // so its middleware reads the current one
    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        // The null check stops a later onCreate from stacking a second middleware on the shared
        // client.
        if (app == null) {
            // Every request carries the saved login token
            Ion.getDefault(this).getHttpClient().insertMiddleware(new SimpleMiddleware() {
                @Override
                public void onRequest(OnRequestData data) {
                    data.request.setHeader(CookieUtils.Authorization, CookieUtils.getLocalCookie(app));
                }
            });
        }
        app = this;
    }
}
