/*
 * Models one photo source, such as an event, folder, events folder, smart album or regular album
 * as told by its type string, placed in a tree through parent and holding child albums and photos.
 * Comments, theme choice and the enabled, private and custom-theme flags are read and written
 * through ObjectWithPreferences groups under this source's key. Photo selection is stored on each
 * Photo against this source. digest folds the settings and the enabled photo keys into one string,
 * which SelrorexService sends with the album.
 */
package com.selrorex.iphoto;

import com.selrorex.util.ObjectWithPreferences;
import com.selrorex.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Source extends ObjectWithPreferences
{
    private String key;
    private String parentKey;
    private String type;
    private String name;
    private int position;

    /**
     * Assigned from outside; a null parent marks a root, which getRoot relies on to stop.
     */
    public Source parent;
    /**
     * Child Source objects; isEnabled walks them, so a folder counts as enabled when any
     * descendant is.
     */
    public List albums = new ArrayList();
    /**
     * Photo objects; each one answers per source whether it is enabled, via isEnabled(this).
     */
    public List photos = new ArrayList();

    public Source(String key, String parentKey, String type, String name, int position)
    {
        this.key = key;
        this.parentKey = parentKey;
        this.type = type;
        this.name = name;
        this.position = position;
    }

    public String getKey()
    {
        return key;
    }

    public String getParentKey()
    {
        return parentKey;
    }

    /**
     * type must be non-null for these checks; each is an exact, case-sensitive match, so a type
     * other than the five strings makes every check false.
     */
    public boolean isEvent()
    {
        return type.equals("Event");
    }

    public boolean isFolder()
    {
        return type.equals("Folder");
    }

    public boolean isEventsFolder()
    {
        return type.equals("Events");
    }

    public boolean isSmartAlbum()
    {
        return type.equals("Smart");
    }

    public boolean isAlbum()
    {
        return type.equals("Regular");
    }

    public String getName()
    {
        return name;
    }

    public int getPosition()
    {
        return position;
    }

    public Source getRoot()
    {
        // Recurses up the parent links until one is null, so a source two levels down returns its
        // grandparent.
        return parent == null? this : parent.getRoot();
    }

    public String getComments()
    {
        return (String) objectForKeyInGroup(key, "source-comments");
    }

    public void setComments(String comments)
    {
        setObjectForKeyInGroup(comments, key, "source-comments");
    }

    public String getThemeKey()
    {
        Theme theme = getTheme();
        return theme == null? null : theme.getKey();
    }

    public Theme getTheme()
    {
        // Only the theme key is stored, so a key with no registered theme comes back from
        // Themes.getThemeByKey as null.
        String key = (String) objectForKeyInGroup(getKey(), "source-themes");
        return Themes.getThemeByKey(key);
    }

    public void setTheme(Theme theme)
    {
        // A null theme is passed on as a null key.
        String key = theme == null? null : theme.getKey();
        setObjectForKeyInGroup(key, getKey(), "source-themes");
    }

    /**
     * Builds a new list in photos order; changing the result does not touch photos.
     */
    public List getEnabledPhotos()
    {
        List list = new ArrayList();

        Iterator iter = photos.iterator();
        while (iter.hasNext())
        {
            Photo photo = (Photo) iter.next();
            if (photo.isEnabled(this))
            {
                list.add(photo);
            }
        }
        return list;
    }

    public boolean hasEnabledPhotos()
    {
        Iterator iter = photos.iterator();
        while (iter.hasNext())
        {
            Photo photo = (Photo) iter.next();
            if (photo.isEnabled(this))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursive: a folder whose albums hold one enabled album is enabled even if its own flag is
     * off.
     */
    public boolean isEnabled()
    {
        Iterator iter = albums.iterator();
        while (iter.hasNext())
        {
            Source album = (Source) iter.next();
            if (album.isEnabled())
            {
                return true;
            }
        }
        // Reached only when no child album is enabled; a source with no albums depends on its own
        // flag alone.
        return groupContainsKey("enabled-sources", key);
    }

    /**
     * Sets only this source's own flag; a folder with an enabled child still reports enabled after
     * setEnabled(false).
     */
    public void setEnabled(boolean enabled)
    {
        setGroupContainsKey("enabled-sources", enabled, key);
    }

    public boolean useCustomTheme()
    {
        return groupContainsKey("sources-with-custom-themes", key);
    }

    public void setUseCustomTheme(boolean useCustomTheme)
    {
        setGroupContainsKey("sources-with-custom-themes", useCustomTheme, key);
    }

    public boolean isPrivate()
    {
        return groupContainsKey("private-sources", key);
    }

    public void setPrivate(boolean isPrivate)
    {
        setGroupContainsKey("private-sources", isPrivate, key);
    }

    /**
     * Marks each photo for this source only; the same photo in another source keeps its own state.
     */
    public void selectAll()
    {
        Iterator iter = photos.iterator();
        while (iter.hasNext())
        {
            Photo photo = (Photo) iter.next();
            photo.setEnabled(this, true);
        }
    }

    public void selectNone()
    {
        Iterator iter = photos.iterator();
        while (iter.hasNext())
        {
            Photo photo = (Photo) iter.next();
            photo.setEnabled(this, false);
        }
    }

    public String digest()
    {
        StringBuffer buffer = new StringBuffer();

        // Fields are joined with | in a fixed order; the theme field appears only when
        // useCustomTheme is on, so switching it alters the string even if the theme is unchanged.
        buffer.append(Utils.nonNull(parentKey));
        buffer.append("|").append(Utils.nonNull(name));
        buffer.append("|").append(Utils.nonNull(getComments()));
        if (useCustomTheme())
        {
            buffer.append("|").append(Utils.nonNull(getThemeKey()));
        }
        buffer.append("|").append(isPrivate());
        buffer.append("|").append(Utils.nonNull(new Integer(position)));

        // Enabled photo keys follow in list order, so reordering, adding or toggling a photo
        // changes the digest.
        Iterator iter = photos.iterator();
        while (iter.hasNext())
        {
            Photo photo = (Photo) iter.next();
            if (photo.isEnabled(this))
            {
                buffer.append("|").append(photo.getKey());
            }
        }

        // The joined text is reduced with Utils.digestString; SelrorexService puts the result in
        // SourceXml.digest.
        return Utils.digestString(buffer.toString());
    }
}
