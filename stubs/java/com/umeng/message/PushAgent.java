// Stands in for the Umeng push service, which can't be reached here: it accepts the calls and sends nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    public static PushAgent getInstance(Context context) {
        return new PushAgent();
    }

    public void enable() {
    }

    public void addAlias(String alias, String type) throws Exception {
    }
}
