package com.selrorex.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.sql.Date;

/**
 * XStream writes this as an "item" element, with one child element per public field.
 */
public class ItemXml
{
    public long id;
    
    public String key;

    public String title;

    public String comments;

    public Date date;
    
    public String timestamp;
    
    public String type;

    public int width;

    public int height;
    
    public String digest;

    /**
     * A new XStream is built on every call. SelrorexService sends this text as the create and update
     * body.
     */
    public String toString()
    {
        XStream xstream = new XStream(new DomDriver());
        xstream.alias("item", ItemXml.class);

        return xstream.toXML(this);
    }
}
