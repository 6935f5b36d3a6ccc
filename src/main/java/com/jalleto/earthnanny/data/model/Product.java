/*
 * Serializable product record with location, title and content, type, category levels, status, an
 * integer mall price and stock counts, a String current price, dates, contact details and a list
 * of attachments.
 */
package com.jalleto.earthnanny.data.model;

import java.io.Serializable;
import java.util.List;

public class Product  implements Serializable {
    public String oId;
    public String pId;
    public String pLat;
    public String pLon;
    public String pAddress;
    public String pTitle;
    public String pContent;
    public int pType;
    public String pCategory;
    public int pStatus;
    public int pMallPrice;
    public int pStockCount;
    public int pShellCount;
    public String pNowPrice;
    public String pPhotos;
    public String pStartDt;
    public String pEndDt;
    public String pPubDt;
    public String pShengshi;
    public String pShengshiCode;
    public String pCategory1;
    public String pCategory2;
    public String pFreezeTime;
    public String pKeyWords;
    public String pCode;
    public String pEditDt;
    public String pDis;
    public int pRecommand;
    public String pPublisherId;
    public String pTel;
    public String pContact;
    /**
     * Serializing a Product also writes each Attouchment in this list, which works because
     * Attouchment is Serializable.
     */
    public List<Attouchment> Attouchments;
}
