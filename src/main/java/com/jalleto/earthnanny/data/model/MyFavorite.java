/*
 * Favorite-entry record that combines favorite fields (f prefix) with the favorited product's
 * fields (p prefix), mirroring most of Product. Unlike Product, it is not Serializable, so it
 * cannot be written with ObjectOutputStream.
 */
package com.jalleto.earthnanny.data.model;

public class  MyFavorite {
    public String fId;
    public String fProductId;
    public String fUserId;
    public String fLevel;
    public String faddDt;
    public String fOpt;
    public String fOptInt;
    public String fMark;
    public String pPhotos;
    public String pLat;
    public String pLon;
    public String pAddress;
    public String pShengshi;
    public String pShengshiCode;
    public String pCode;
    public String pId;
    public String pPublisherId;
    public String pContent;
    public String pTitle;
    public int pType;
    public String pCategory;
    public int pStatus;
    /**
     * Prices and counts here are int, while pNowPrice is a String, matching Product's field types.
     */
    public int pMallPrice;
    public int pStockCount;
    public int pShellCount;
    public String pNowPrice;
    public String pStartDt;
    public String pPubDt;
    public String pCategory1;
    public String pCategory2;
    public String pFreezeTime;
    public String pKeyWords;
    public String pEditDt;
    public String pDis;
    public int pRecommand;

}
