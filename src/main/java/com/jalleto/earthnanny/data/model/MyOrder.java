/*
 * Order record that joins order fields (o prefix) with the ordered product's fields (p prefix).
 * Every field is a String, including the prices, counts, status and type that Product holds as
 * int, so these values must be parsed before numeric use or before being copied into a Product. It
 * is not Serializable.
 */
package com.jalleto.earthnanny.data.model;

public class  MyOrder {
    public String oSn;
    public String oId;
    public String pId;
    public String oUserId;
    /**
     * Status is a String here, unlike Product.pStatus, so compare it as text.
     */
    public String oStatus;
    public String oCreatDt;
    public String oPayOption;
    public String oAmountShould_payment;
    public String oAmountActual_payment;
    public String oTherPayment1;
    public String oTherPayment2;
    public String oTherPayment3;
    public String oPayDt;
    public String oCancelDt;
    public String oComplateDt;
    public String oMark1;
    public String oMark2;
    public String oMark3;
    public String pCategory1;
    public String pCategory2;
    public String pCategory;
    public String cTitle;
    public String pLat;
    public String pLon;
    public String pTitle;
    public String pNowPrice;
    public String pMallPrice;
    public String pPubDt;
    public String pStartDt;
    public String pEndDt;
    public String pKeyWords;
    public String pPhotos;
    public String pShengshiCode;
    public String pShengshi;
    public String pAddress;
    public String pCode;
    public String pEditDt;
    public String pStockCount;
    public String pShellCount;
    public String pStatus;
    public String pRecommand;
    public String pType;
    public String oPayType;

}
