/*
 * Built-in theme whose preview is the application image named by its key.
 */
package com.selrorex.iphoto;

import com.apple.cocoa.application.NSImage;

public class StandardTheme extends Theme
{
    public StandardTheme(String key, String name)
    {
        super(key, name);
    }

    public NSImage getPreview()
    {
        return NSImage.imageNamed(getKey());
    }
}
