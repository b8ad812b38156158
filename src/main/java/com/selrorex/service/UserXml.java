/*
 * Copies the user's site settings from Prefs and the system info when constructed, and turns them
 * into XML in toString using XStream with "user" as the root element name. The constructor fills
 * every field before it computes digest, a base64 hash of those values, so a change to any setting
 * gives a different digest.
 */
package com.selrorex.service;

import com.selrorex.util.HashMD5;
import com.selrorex.util.Info;
import com.selrorex.util.Prefs;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

public class UserXml
	{
	
	public String agent;
	public String email;
	public String title;
	public String subtitle;
	public String description;
	public String theme;
	public boolean folders;
	public boolean markdown;
	public String uacct;
	public long storage;
	
	public String digest;
	
	public UserXml ()
		{
		agent = Info.system().toString();
		email = Prefs.instance().email();
		title = Prefs.instance().siteTitle();
		subtitle = Prefs.instance().siteSubtitle();
		description = Prefs.instance().siteDescription();
		theme = Prefs.instance().siteTheme();
		// folders is the inverse of the ignore-folders preference.
		folders = ! Prefs.instance().ignoreFoldersWhenPublishing();
		markdown = Prefs.instance().useMarkdown();
		uacct = Prefs.instance().uacct();
		storage = Prefs.instance().storage();
		
		digest = digest();
		}
	
	//
	// io
	
	public String toString ()
		{
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("user", UserXml.class);
		
		return xstream.toXML(this);
		}
	
	private String digest ()
		{
		// Fields are appended in a fixed order with no separators; changing the order changes
		// every digest.
		StringBuffer buf = new StringBuffer();
		buf.append(agent);
		buf.append(email);
		buf.append(title);
		buf.append(subtitle);
		buf.append(description);
		buf.append(theme);
		buf.append(folders);
		buf.append(markdown);
		buf.append(uacct);
		buf.append(storage);
		
		return HashMD5.digestB64(buf.toString());
		}

	}
