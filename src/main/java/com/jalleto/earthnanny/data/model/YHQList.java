/*
 * Plain holder pairing a category id with its title string.
 */
package com.jalleto.earthnanny.data.model;

public class YHQList {
    public String categoryId;
    public String cateTitle;
}
