/*
 * Receives themes Themes.addCustomTheme creates, if registered through Themes.addListener.
 */
package com.selrorex.iphoto;

public interface ThemeAddedListener
{
    public void themeAdded(CustomTheme theme);
}
