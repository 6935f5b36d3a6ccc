/*
 * Serializable advertisement record; every field, including click count and display order, is a
 * public String.
 */
package com.jalleto.earthnanny.data.model;

import java.io.Serializable;

public class Ads implements Serializable {
    public String Id;
    public String Title;
    public String Content;
    public String picUrl;
    public String picFolder;
    public String GoUrl;
    public String Click;
    public String showOrder;
}
