/*
 * Callback that receives an update status code together with that update's details.
 */
package wang.jack.update.library;

public interface UpdateListener {
    void onUpdate(int status,UpdateInfo updateInfo);
}
