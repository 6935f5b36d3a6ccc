/*
 * Serializable id and title pair for one category; Order keeps a list of these.
 */
package com.jalleto.earthnanny.data.model;

import java.io.Serializable;

public class Category implements Serializable{
    public String cId;
    public String cTitle;
}
