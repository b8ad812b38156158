/*
 * Holds the application-wide theme catalogue in a static MultiMap keyed by group name: fixed basic
 * and polished themes, plus custom themes loaded from CustomTheme when the class loads. Lookups by
 * key, name or group scan this map, and Source stores only theme keys, which it resolves here
 * through getThemeByKey. Adding or deleting a custom theme changes the custom group, re-sorts it
 * on add, and notifies registered listeners, either by a method name handed to Utils.invoke or,
 * for ThemeAddedListener targets, by themeAdded.
 */
package com.selrorex.iphoto;

import com.selrorex.util.Log;
import com.selrorex.util.MultiMap;
import com.selrorex.util.StringUtils;
import com.selrorex.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Themes
{
    public static final String BASIC = "Basic Themes";

    public static final String POLISHED = "Polished Themes";

    public static final String CUSTOM = "Custom Themes";

    /**
     * Must match a key registered in the static block, or getDefaultTheme returns null.
     */
    public static final String DEFAULT = "basic.silver";

    /**
     * Maps each listener object to the name of the method to call; as a HashMap it holds one
     * method per target and gives no fixed notification order.
     */
    private static Map listeners = new HashMap();

    private static MultiMap themes = new MultiMap();
    /**
     * Runs once when the class is first used; every lookup below depends on this catalogue.
     */
    static
    {
        themes.add(BASIC, new StandardTheme("basic.alice", "Basic Alice"));
        themes.add(BASIC, new StandardTheme("basic.antique", "Basic Antique"));
        themes.add(BASIC, new StandardTheme("basic.blue", "Basic Blue"));
        themes.add(BASIC, new StandardTheme("basic.earth", "Basic Earth"));
        themes.add(BASIC, new StandardTheme("basic.gold", "Basic Gold"));
        themes.add(BASIC, new StandardTheme("basic.lavender", "Basic Lavender"));
        themes.add(BASIC, new StandardTheme("basic.metal", "Basic Metal"));
        themes.add(BASIC, new StandardTheme("basic.mint", "Basic Mint"));
        themes.add(BASIC, new StandardTheme("basic.natural", "Basic Natural"));
        themes.add(BASIC, new StandardTheme("basic.sandy", "Basic Sandy"));
        themes.add(BASIC, new StandardTheme("basic.silver", "Basic Silver"));
        themes.add(BASIC, new StandardTheme("basic.tomato", "Basic Tomato"));
        themes.add(BASIC, new StandardTheme("basic.yellow", "Basic Yellow"));

        themes.add(POLISHED, new StandardTheme("polished.earth", "Polished Earth"));
        themes.add(POLISHED, new StandardTheme("polished.fire", "Polished Fire"));
        themes.add(POLISHED, new StandardTheme("polished.lapis", "Polished Lapis"));
        themes.add(POLISHED, new StandardTheme("polished.metal", "Polished Metal"));
        themes.add(POLISHED, new StandardTheme("polished.sky", "Polished Sky"));
        themes.add(POLISHED, new StandardTheme("polished.water", "Polished Water"));
        themes.add(POLISHED, new StandardTheme("polished.wind", "Polished Wind"));

        CustomTheme.fixKeys();
        // The sort below needs the custom theme objects to be mutually comparable, or
        // Collections.sort throws ClassCastException.
        themes.addAll(CUSTOM, CustomTheme.getThemes());

        // sort custom themes
        Collections.sort(themes.get(CUSTOM));
    }

    public static List getThemeGroups()
    {
        return themes.keys();
    }

    public static List getCustomThemes()
    {
        return themes.get(CUSTOM);
    }

    public static List getThemes(String group)
    {
        return themes.get(group);
    }

    /**
     * Checks groups in the order keys() gives and returns the first whose list contains the theme
     * by equals; null when no group does.
     */
    public static String getGroup(Theme theme)
    {
        Iterator keys = themes.keys().iterator();
        while (keys.hasNext())
        {
            String name = (String) keys.next();
            List group = themes.get(name);
            if (group.contains(theme))
            {
                return name;
            }
        }
        return null;
    }

    public static Theme getDefaultTheme()
    {
        return getThemeByKey(DEFAULT);
    }

    public static boolean isCustom(String group)
    {
        return CUSTOM.equals(group);
    }

    /**
     * Linear scan over every theme in all groups; the first match wins and null means none, e.g.
     * DEFAULT resolves to Basic Silver.
     */
    public static Theme getThemeByKey(String key)
    {
        Iterator iter = themes.values().iterator();
        while (iter.hasNext())
        {
            Theme theme = (Theme) iter.next();
            if (StringUtils.equals(key, theme.getKey()))
            {
                return theme;
            }
        }
        return null;
    }

    /**
     * Same scan by display name; names are not checked for uniqueness, so the first theme bearing
     * the name is returned.
     */
    public static Theme getThemeByName(String name)
    {
        Iterator iter = themes.values().iterator();
        while (iter.hasNext())
        {
            Theme theme = (Theme) iter.next();
            if (StringUtils.equals(name, theme.getName()))
            {
                return theme;
            }
        }
        return null;
    }

    /**
     * The theme is added and the group re-sorted before listeners run, so a listener reading
     * getCustomThemes already sees it in place.
     */
    public static void addCustomTheme(String name)
    {
        CustomTheme theme = CustomTheme.create(name);
        themes.add(CUSTOM, theme);

        // sort custom themes
        Collections.sort(themes.get(CUSTOM));

        notifyListeners();
        notifyThemeAddedListeners(theme);
    }

    /**
     * Calls theme.delete before dropping it from the custom group; only the method-name listeners
     * are told, not ThemeAddedListener.
     */
    public static void deleteCustomTheme(CustomTheme theme)
    {
        theme.delete();
        themes.get(CUSTOM).remove(theme);
        notifyListeners();
    }

    /**
     * Registering the same target again replaces its method name; a ThemeAddedListener must be
     * registered here as well to get themeAdded.
     */
    public static void addListener(Object target, String method)
    {
        listeners.put(target, method);
    }

    private static void notifyListeners()
    {
        Iterator iter = listeners.keySet().iterator();
        while (iter.hasNext())
        {
            // The try sits inside the loop, so one failing listener is logged and the remaining
            // ones still run.
            try
            {
                Object target = iter.next();
                String method = (String) listeners.get(target);
                Utils.invoke(target, method);
            } catch (Exception e)
            {
                Log.error("error while notifying Themes listeners", e);
            }
        }
    }

    private static void notifyThemeAddedListeners(CustomTheme theme)
    {
        Iterator iter = listeners.keySet().iterator();
        while (iter.hasNext())
        {
            Object target = iter.next();
            // Only targets implementing ThemeAddedListener are called; an exception from
            // themeAdded is not caught here and reaches addCustomTheme.
            if (target instanceof ThemeAddedListener)
            {
                ((ThemeAddedListener) target).themeAdded(theme);
            }
        }
    }
}
