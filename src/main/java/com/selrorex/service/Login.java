/*
 * Builds authenticated connections to the configured server: connect joins Prefs.server() with the
 * resource path and sets Basic authorization from the stored username and password, a Date header
 * from the current time and a User-Agent from Info.system(). get and post then fix the method, and
 * nothing is sent until a caller writes or reads.
 */
package com.selrorex.service;

import com.selrorex.storage.s3.S3Utils;
import com.selrorex.util.Info;
import com.selrorex.util.Prefs;
import com.selrorex.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Login
{
    private static HttpURLConnection connect(String resource) throws IOException
    {
        String username = Prefs.instance().username();
        String password = Prefs.instance().password();
        long time = System.currentTimeMillis();

        String url = Prefs.server() + resource;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization", "Basic " + StringUtils.toBase64(username + ":" + password));
        conn.setRequestProperty("Date", S3Utils.makeHttpDate(time));
        conn.setRequestProperty("User-Agent", Info.system().toString());
        return conn;
    }
    
    public static HttpURLConnection get(String resource) throws IOException
    {
        HttpURLConnection conn = connect(resource);
        conn.setRequestMethod("GET");
        return conn;
    }

    public static HttpURLConnection post(String resource) throws IOException
    {
        HttpURLConnection conn = connect(resource);
        // setDoOutput lets Controller.writeRequest get the output stream for a body.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        return conn;
    }
}
