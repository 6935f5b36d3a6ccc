/*
 * Serializable feedback record with title and content, reply text, replier and reply date, a
 * numeric State, and attachment names as a String array.
 */
package com.jalleto.earthnanny.data.model;

import java.io.Serializable;

public class Feedback implements Serializable {
    public String suggesId; //主键
    public String UserId;
    public String Title;
    public String Content;
    public String reContent;
    public String reManager;
    public String reDt;
    public String pubDt;
    public int State;
    public String Opt;
    public String optInt;
    public String Mark;
    public String UploadFolder;
    public String[] AttachmentsArray;
}
