/*
 * Plain holder for one wallet record, with public mutable fields and no behavior.
 */
package com.jalleto.earthnanny.data.model;

public class Wallet {
     public String   Ticket;
    public String    Id;
    public String    UserId;
    public String    UserName;
    public String   Score;
     /**
      * Only Money is numeric; every other field is a string.
      */
     public int  Money;
     public String   FreezeMoney;
     public String lastUpDt;
     public String MoneyText;
}
