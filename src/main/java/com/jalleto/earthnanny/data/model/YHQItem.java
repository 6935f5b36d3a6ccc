/*
 * Serializable holder for one item record; every field is a public string, with no validation.
 */
package com.jalleto.earthnanny.data.model;

import java.io.Serializable;

public class YHQItem implements Serializable {

    public String iProId;
    public String iCategoryId;
    public String iTitle;
    public String iMainPhoto;
    public String iPhotots;
    public String iContent;
    public String iModDt;
}
