/*
 * Stores one name and pwd pair as a Java-serialized object in the private file ACCOUNTLOCAL, apart
 * from the ACCOUNT file used by AccountData. saveAccount replaces the file, loadAccount reads it
 * back, and deleteAc removes it.
 */
package com.jalleto.earthnanny.data.model;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

//本地账号储存
public class UserLocal implements Serializable {
    public String name;
    public String pwd;

    /**
     * Must match the literal that AccountData.loginOut excludes from deletion; if only one of them
     * is renamed, sign-out erases this file.
     */
    public static final String ACCOUNTLOCAL = "ACCOUNTLOCAL";

    public UserLocal(String n,String p){
        this.name = n;
        this.pwd = p;
    }
    /**
     * Leaves both fields null; loadAccount returns such an instance when nothing could be read.
     */
    public UserLocal(){

    }

    //删除本地账号
    public static void deleteAc(Context ctx) {

        File file = new File(ctx.getFilesDir(), ACCOUNTLOCAL);
        if (file.exists())
            file.delete();
    }

    //保存本地账号
    public static void saveAccount(Context ctx, UserLocal data) {
        File file = new File(ctx.getFilesDir(), ACCOUNTLOCAL);
        // Deleting first means a failed write leaves no file, so the next loadAccount yields an
        // empty UserLocal.
        if (file.exists())
            file.delete();
        try (ObjectOutputStream oos = new ObjectOutputStream(
                ctx.openFileOutput(ACCOUNTLOCAL, Context.MODE_PRIVATE))) {
            oos.writeObject(data);
        } catch (Exception e) {
        }
    }


    //获取本地账号
    public static UserLocal loadAccount(Context ctx) {
        UserLocal data = null;
        File file = new File(ctx.getFilesDir(), ACCOUNTLOCAL);
        if (file.exists()) {
            try (ObjectInputStream ois = new ObjectInputStream(ctx.openFileInput(ACCOUNTLOCAL))) {
                data = (UserLocal) ois.readObject();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // Never returns null; callers tell a missing account apart by checking name or pwd for
        // null.
        if (data == null) data = new UserLocal();
        return data;
    }
}
