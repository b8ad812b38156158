/*
 * Carries one album or folder to the server as XML: SelrorexService fills the public fields and
 * toString serializes them with XStream under a source element.
 */
package com.selrorex.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.ArrayList;
import java.util.List;

public class SourceXml
{
    public long id;
    
    public long parentId;
    
    public String key;
    
    public String name;
    
    public String comments;
    
    public String theme;
    
    public boolean privat;
    
    public String digest;
    
    public int position;
    
    public String type;
    
    public final List items = new ArrayList();
    
    public String toString()
    {
        XStream xstream = new XStream(new DomDriver());
        xstream.alias("source", SourceXml.class);
        // Aliasing String makes each photo id string in items serialize as an id element.
        xstream.alias("id", String.class);
        
        return xstream.toXML(this);
    }
}
