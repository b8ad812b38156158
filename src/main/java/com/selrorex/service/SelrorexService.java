/*
 * Pushes local albums, photos and custom themes to the server. Construction loads one Controller
 * per record kind, each fetching the server's key-to-id and digest lists, plus the user's digest.
 * create and update turn a local object into XML whose id comes from those lists or from ids
 * created in this session, with 0 for a record not yet known, and post it through the matching
 * controller. The static quick methods skip this state and fetch fresh data themselves.
 */
package com.selrorex.service;

import com.selrorex.iphoto.CustomTheme;
import com.selrorex.iphoto.Photo;
import com.selrorex.iphoto.Source;
import com.selrorex.util.Log;
import com.selrorex.util.StringUtils;

import java.net.HttpURLConnection;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelrorexService
{
    public Controller albums = null;
    
    public Controller photos = null;
    
    public Controller themes = null;
    
    /**
     * Ids returned by create calls in this session, consulted when the lists loaded at
     * construction lack a key.
     */
    private Map albumKeyIds = new HashMap();
    
    private Map photoKeyIds = new HashMap();
    
    private Map themeKeyIds = new HashMap();
    
    /**
     * The user's digest as the server reported it at construction.
     */
    private String userDigest;
    
    /**
     * Set by shouldUpdateUser and sent by updateUser, so updateUser must follow it; before that it
     * is null.
     */
    private UserXml user;
    
    public SelrorexService() throws Exception
    {
        albums = new Controller("source");
        photos = new Controller("item");
        themes = new Controller("theme");

        HttpURLConnection conn = Login.get("/digest/user");
        Controller.checkResponse(conn);
        userDigest = Controller.readResponse(conn);
    }

    public boolean shouldUpdateUser()
    {
        user = new UserXml();
        // Any difference from the server digest, including a null one, means an update is due.
        return !user.digest.equals(userDigest);
    }
    
    public void updateUser() throws Exception
    {
        Log.log("updating user");
        HttpURLConnection conn = Login.post("/update/user");
        Controller.writeRequest(conn, user.toString());
        Controller.checkResponse(conn);
    }

    /**
     * Builds and sends a fresh UserXml with no digest comparison.
     */
    public static void quickUpdateUser() throws Exception
    {
        Log.log("quick updating user");
        UserXml user = new UserXml();
        HttpURLConnection conn = Login.post("/update/user");
        Controller.writeRequest(conn, user.toString());
        Controller.checkResponse(conn);
    }

    public void create(Source album) throws Exception
    {
        // Recording the id lets later toXML calls name this album as a parent before any reload.
        String id = albums.create(toXML(album));
        albumKeyIds.put(album.getKey(), id);
    }

    public void update(Source album) throws Exception
    {
        albums.update(toXML(album));
    }

    public void create(Photo photo) throws Exception
    {
        String id = photos.create(toXML(photo));
        photoKeyIds.put(photo.getKey(), id);
    }

    public void update(Photo photo) throws Exception
    {
        photos.update(toXML(photo));
    }

    public void create(CustomTheme theme) throws Exception
    {
        String id = themes.create(toXML(theme));
        themeKeyIds.put(theme.getKey(), id);
    }

    public void update(CustomTheme theme) throws Exception
    {
        themes.update(toXML(theme));
    }
    
    /**
     * Builds its own Controller, so each call fetches the theme list again; an empty or absent id
     * means create, otherwise update, and the new id is not kept.
     */
    public static void quickPublish(CustomTheme theme) throws Exception
    {
        Controller themes = new Controller("theme");

        String id = themes.getId(theme.getKey());
        ThemeXml xml = new ThemeXml();
        xml.id = StringUtils.isEmpty(id) ? 0L : Long.parseLong(id);
        xml.key = theme.getKey();
        xml.name = theme.getName();
        xml.base = theme.getBaseKey();
        xml.css = theme.getCSS();
        xml.digest = theme.digest();
        
        if (xml.id == 0)
        {
            themes.create(xml.toString());        
        } else
        {
            themes.update(xml.toString());        
        }
    }

    private String toXML(Source album)
    {
        SourceXml xml = new SourceXml();
        xml.id = getAlbumId(album.getKey());
        xml.key = album.getKey();
        // A root or a parent with no known id gives parentId 0.
        xml.parentId = getAlbumId(album.getParentKey());
        xml.name = album.getName();
        xml.comments = album.getComments();
        if (album.useCustomTheme())
        {
            xml.theme = album.getThemeKey();
        }
        xml.privat = album.isPrivate();
        xml.digest = album.digest();
        xml.position = album.getPosition();
        
        // Only folders are sent as folder; events, smart albums and regular albums all go as
        // album.
        xml.type = album.isFolder()? "folder" : "album";
        
        Iterator iter = album.photos.iterator();
        while (iter.hasNext())
        {
            Photo photo = (Photo) iter.next();
            // Enabled photos are listed by server id, so photos need creating first; one with no
            // id yet is listed as 0.
            if (photo.isEnabled(album))
            {
                xml.items.add(String.valueOf(getPhotoId(photo.getKey())));
            }
        }
        
        return xml.toString();
    }

    private String toXML(Photo photo)
    {
        ItemXml xml = new ItemXml();
        xml.id = getPhotoId(photo.getKey());
        xml.key = photo.getKey();
        xml.title = photo.title;
        xml.comments = photo.comments;
        // Copied into a java.sql.Date; a null date stays null.
        xml.date = photo.date == null? null : new Date(photo.date.getTime());
        xml.digest = photo.digest();
        xml.timestamp = photo.getTimestamp();
        xml.type = "photo";
        xml.width = photo.getSize().getWidth();
        xml.height = photo.getSize().getHeight();
        return xml.toString();
    }
    
    private String toXML(CustomTheme theme)
    {
        ThemeXml xml = new ThemeXml();
        xml.id = getThemeId(theme.getKey());
        xml.key = theme.getKey();
        xml.name = theme.getName();
        xml.base = theme.getBaseKey();
        xml.css = theme.getCSS();
        xml.digest = theme.digest();
        return xml.toString();
    }

    /**
     * Controller ids take precedence over session ids; a key known to neither gives 0, and a
     * non-numeric id throws NumberFormatException.
     */
    private long getAlbumId(String key)
    {
        String id = albums.getId(key);
        if (StringUtils.isEmpty(id))
        {
            id = (String) albumKeyIds.get(key);
        }
        return StringUtils.isEmpty(id)? 0 : Long.parseLong(id);
    }

    private long getPhotoId(String key)
    {
        String id = photos.getId(key);
        if (StringUtils.isEmpty(id))
        {
            id = (String) photoKeyIds.get(key);
        }
        return StringUtils.isEmpty(id)? 0 : Long.parseLong(id);
    }

    private long getThemeId(String key)
    {
        String id = themes.getId(key);
        if (StringUtils.isEmpty(id))
        {
            id = (String) themeKeyIds.get(key);
        }
        return StringUtils.isEmpty(id)? 0 : Long.parseLong(id);
    }
}
