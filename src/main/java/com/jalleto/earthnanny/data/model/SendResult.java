/*
 * Holds one send result with a file, error fields and a fee.
 */
package com.jalleto.earthnanny.data.model;

public class SendResult {
    public String pid;
    public String file;
    public String errmsg;
    public int error;
    public int fee;

    /**
     * Returns only file, so converting a SendResult to a string yields its file value, or null
     * when file is unset.
     */
    @Override
    public String toString() {
        return file;
    }

}
