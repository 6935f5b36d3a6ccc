/*
 * Plain holder for a message's content, distance and time, all Strings.
 */
package com.jalleto.earthnanny.data.model;

public class NearbyMessage {
    public String content;
    public String distance;
    public String time;
}
