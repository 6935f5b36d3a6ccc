/*
 * Generic response wrapper with a status code, a message and a list of T results; it is not
 * Serializable.
 */
package com.jalleto.earthnanny.data.model;

import java.util.List;

public class DataResult<T> {
    public int code;
    public String message;
    public List<T> result;
}
