/*
 * Serializable description of one attached file: identifiers, name, directory, extension, two
 * thumbnail names, publisher and date. Only the file type is an int.
 */
package com.jalleto.earthnanny.data.model;

import java.io.Serializable;

public class Attouchment implements Serializable{
	public String aId;
	public String aCode;
	public String aFileName;
	public int aFileType;  //附件类型
	public String aDt;
	public String aMark;
	public String aPubLisherId;
	public String aThumName1;
	public String aThumName2;
	public String aDirectory;
	public String aFileExt;
}
