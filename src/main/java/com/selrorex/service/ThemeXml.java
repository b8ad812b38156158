/*
 * Holds a theme's fields and turns them into XML in toString, using XStream with "theme" as the
 * root element name.
 */
package com.selrorex.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class ThemeXml
	{
	
	public long id;
	public String key;
	public String name;
	public String base;
	public String css;
	
	public String digest;
	
	//
	// io
	
	public String toString ()
		{
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("theme", ThemeXml.class);
		
		return xstream.toXML(this);
		}

	}
