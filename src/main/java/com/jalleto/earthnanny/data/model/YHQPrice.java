/*
 * Serializable holder whose Price is kept as a string, not a number.
 */
package com.jalleto.earthnanny.data.model;

import java.io.Serializable;

public class YHQPrice implements Serializable {
    public String pubDt;
    public String Price;
}
