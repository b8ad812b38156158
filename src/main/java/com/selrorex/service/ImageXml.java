/*
 * Plain public-field holder for a width and height pair.
 */
package com.selrorex.service;

public class ImageXml
{
    public int width;

    public int height;
}
