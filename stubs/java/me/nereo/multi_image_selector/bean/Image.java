// Stands in for the multi-image-selector library's Image bean: one chosen image.
package me.nereo.multi_image_selector.bean;

/**
 * Holds only path and keeps Object's equals, unlike the library's Image, which also has name and
 * time and counts two images equal when their paths match.
 */
public class Image {
    public String path;
}
