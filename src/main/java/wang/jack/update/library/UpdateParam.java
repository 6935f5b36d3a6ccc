/*
 * Holds the options of one update check; for now just whether to prompt when already current, set
 * through its Builder.
 */
package wang.jack.update.library;

import android.content.Context;

/**
 * Options of an update check.
 */
public class UpdateParam {
    private boolean updatePrompt;

    /**
     * Whether to tell the user when the installed version is already the newest.
     */
    public boolean isUpdatePrompt() {
        return updatePrompt;
    }

    public static class Builder {
        /**
         * build() returns this same instance, so setters called after build still change the
         * object already handed out.
         */
        private UpdateParam param = new UpdateParam();

        public Builder(Context context) {
        }

        public Builder setUpdatePrompt(boolean updatePrompt) {
            param.updatePrompt = updatePrompt;
            return this;
        }

        public UpdateParam build() {
            return param;
        }
    }
}
