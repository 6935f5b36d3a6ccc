/*
 * Mutable holder for one app update's name, package, version, download URL and description, with
 * an UpdateParam attached through a setter.
 */
package wang.jack.update.library;

public class UpdateInfo {

    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String apkUrl;
    public String appDescription;

    private UpdateParam updateParam;

    public void setUpdateParam(UpdateParam updateParam) {
        this.updateParam = updateParam;
    }

    public UpdateParam getUpdateParam() {
        return updateParam;
    }
}
