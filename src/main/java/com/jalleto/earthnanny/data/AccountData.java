/*
 * Keeps the signed-in user as one Java-serialized User object in a private file named ACCOUNT in
 * the app's files directory. isLogin reports whether that file exists, saveAccount replaces it,
 * loadAccount reads it back, and saveSafeAccount merges new profile fields into the stored copy
 * before rewriting it. loginOut removes it along with every other plain file there except the one
 * UserLocal writes.
 */
package com.jalleto.earthnanny.data;

import android.content.Context;

import com.jalleto.earthnanny.data.model.User;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AccountData {
    private static final String ACCOUNT = "ACCOUNT";
    /**
     * 注销
     */
    public static void loginOut(Context ctx){

        File dir = ctx.getFilesDir();
        String[]  fileNameList = dir.list();
        // Only regular files are deleted, so subdirectories stay. ACCOUNTLOCAL is spared, so the
        // UserLocal store outlives sign-out.
        for(String item:fileNameList){
            File file = new File(dir,item);
            if(file.exists()&&!file.isDirectory()&&!item.equals("ACCOUNTLOCAL"))
                file.delete();
        }
    }

    public static boolean isLogin(Context ctx) {
        File file = new File(ctx.getFilesDir(), ACCOUNT);
        return file.exists();
    }

    public static void saveAccount(Context ctx, User data) {
        File file = new File(ctx.getFilesDir(), ACCOUNT);
        // The old file is removed before writing, so if the write then fails, no ACCOUNT file
        // remains and isLogin returns false.
        if (file.exists())
            file.delete();
        try (ObjectOutputStream oos = new ObjectOutputStream(
                ctx.openFileOutput(ACCOUNT, Context.MODE_PRIVATE))) {
            oos.writeObject(data);
        } catch (Exception e) {
        }
    }

    public  static void saveSafeAccount(Context ctx, User data)
    {
        // loadAccount never returns null, so with no stored account this starts from an empty
        // User. Fields not copied below (Reference, presenterCode, Score, localPwd) keep their
        // stored values.
        User localUser = loadAccount(ctx);
        localUser.PhotoFolder = data.PhotoFolder;
        localUser.UserId = data.UserId;
        localUser.UserName = data.UserName;
        localUser.NickName = data.NickName;
        localUser.Sex = data.Sex;
        localUser.LogonTimes = data.LogonTimes;
        localUser.UserSN = data.UserSN;
        localUser.Status = data.Status;
        localUser.RegDt = data.RegDt;
        localUser.LastLogDt = data.LastLogDt;
        localUser.InfoId = data.InfoId;
        localUser.Addr = data.Addr;
        localUser.Zip = data.Zip;
        localUser.Tel = data.Tel;
        localUser.Mob = data.Mob;
        localUser.TrueName = data.TrueName;
        localUser.Mark = data.Mark;
        localUser.Photo = data.Photo;
        localUser.Addr2 = data.Addr2;
        localUser.Email =data.Email;
        localUser.QQ = data.QQ;
        localUser.dingNum = data.dingNum;
        saveAccount(ctx,localUser);
    }

    public static User loadAccount(Context ctx) {
        User data = null;
        File file = new File(ctx.getFilesDir(), ACCOUNT);
        if (file.exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(ctx.openFileInput(ACCOUNT))) {
                data = (User) ois.readObject();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // A missing file and a failed read both end here, so callers always get a User, empty when
        // nothing could be read.
        if (data == null) data = new User();
        return data;
    }
}
