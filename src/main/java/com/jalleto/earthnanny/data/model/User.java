/*
 * Serializable user profile stored in the ACCOUNT file by AccountData. It declares no
 * serialVersionUID, so changing its fields makes previously stored files unreadable, and
 * loadAccount then returns an empty User.
 */
package com.jalleto.earthnanny.data.model;

import java.io.Serializable;

public class User implements Serializable {
	public String UserId;
    public String Reference;
    public String presenterCode;
    public int Score;
	public int QQ;
	public String UserName;
	public String NickName;
	/**
	 * Defaults to an empty string, so Sex on a fresh User is non-null while the other String
	 * fields start null.
	 */
	public String Sex="";
	public int LogonTimes;
	public int Status;
	public int UserSN;
	public String RegDt;
	public String LastLogDt;
	public String Addr;
	public String Zip;
	public String Tel;
	public String Mob;
	public String Email;
	public String Mark;
	public String InfoId;
	public String PhotoFolder;
	public String Addr2;
	public String Photo;
	public String TrueName;
	public int dingNum;
    public String localPwd;
}
