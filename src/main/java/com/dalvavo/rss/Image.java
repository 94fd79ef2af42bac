package com.dalvavo.rss;

/**
 * The image of an RSS channel.
 */
public class Image {

}
