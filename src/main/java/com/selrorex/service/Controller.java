/*
 * Talks to the server about one kind of record, named by name: the constructor fetches every known
 * key with its server id and digest, and create, update and remove post text to paths built from
 * that name. The static helpers write a request body, check the status and read the reply, and
 * callers must write before checking, as create does. The encodeS3Auth methods post signing text
 * to the server's auth paths and return what it sends back.
 */
package com.selrorex.service;

import com.selrorex.util.Base64;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Controller
{

    private String name = null;

    /**
     * Key to digest, taken from the third field of each digest line.
     */
    private Map keyHashes = new HashMap();

    /**
     * Key to server id, taken from the second field.
     */
    private Map keyIds = new HashMap();

    public Controller(String name) throws IOException
    {
        this.name = name;
        load();
    }

    private void load() throws IOException
    {
        // The list path is the plural of name, e.g. "item" reads /digest/items.
        HttpURLConnection conn = Login.get("/digest/" + name + "s");
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = reader.readLine();
            while (line != null)
            {
                // Splits on single spaces into key, id and digest: "k1 42 d" maps k1 to id 42 and
                // digest d; fewer than three fields throws ArrayIndexOutOfBoundsException, extra
                // fields are ignored and a repeated key keeps its last line.
                String[] part = line.split(" ");
                keyIds.put(part[0], part[1]);
                keyHashes.put(part[0], part[2]);
                line = reader.readLine();
            }
        }
        finally
        {
            // In finally, so the connection is released even when reading throws.
            conn.disconnect();
        }
    }

    public String getId(String key)
    {
        return (String) keyIds.get(key);
    }

    public String getDigest(String key)
    {
        return (String) keyHashes.get(key);
    }

    /**
     * Returns ids whose keys are absent from keys, working on a copy so keyIds stays intact; with
     * {a=1, b=2} and keys [a] the result is [2].
     */
    public Collection getUnmatchedIds(Collection keys)
    {
        Map copyKeyIds = new HashMap(keyIds);
        copyKeyIds.keySet().removeAll(keys);
        return copyKeyIds.values();
    }

    /**
     * The reply body, with line breaks dropped, is taken as the new record's id.
     */
    public String create(String data) throws Exception
    {
        HttpURLConnection conn = Login.post("/create/" + name);
        writeRequest(conn, data);
        checkResponse(conn);

        return readResponse(conn);
    }

    public void update(String data) throws Exception
    {
        HttpURLConnection conn = Login.post("/update/" + name);
        writeRequest(conn, data);
        checkResponse(conn);
    }

    public void remove(String id) throws Exception
    {
        HttpURLConnection conn = Login.post("/remove/" + name);
        writeRequest(conn, id);
        checkResponse(conn);
    }

    /**
     * getResponseCode sends the request, so the body must be written first; any status of 300 or
     * above, redirects included, becomes an IOException naming the URL.
     */
    public static void checkResponse(HttpURLConnection conn) throws IOException
    {
        int code = conn.getResponseCode();
        if (code >= 300)
        {
            throw new IOException("HTTP Error " + code + " : " + conn.getURL());
        }
    }

    public static void writeRequest(HttpURLConnection conn, String data) throws IOException
    {
        BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
        // Encoded as UTF-8; closing the buffered stream flushes it and ends the body.
        byte[] bytes = data.getBytes("UTF-8");
        bos.write(bytes);
        bos.close();
    }

    /**
     * Joins lines without separators, so a reply of 12 followed by a newline yields "12".
     */
    public static String readResponse(HttpURLConnection conn) throws IOException
    {
        StringBuffer response = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line = reader.readLine();
        while (line != null)
        {
            response.append(line);
            line = reader.readLine();
        }
        reader.close();
        return response.toString();
    }

    public static List readResponseLines(HttpURLConnection conn) throws IOException
    {
        List lines = new ArrayList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line = reader.readLine();
        while (line != null)
        {
            lines.add(line);
            line = reader.readLine();
        }
        reader.close();
        return lines;
    }

    /**
     * The text before the first newline, lowercased, picks the path: a first line PUT posts to
     * /auth/put; text with no newline throws StringIndexOutOfBoundsException.
     */
    public static String encodeS3Auth(String auth) throws IOException
    {
        String method = auth.substring(0, auth.indexOf('\n')).toLowerCase();
        HttpURLConnection conn = Login.post("/auth/" + method);
        writeRequest(conn, auth);
        checkResponse(conn);
        return readResponse(conn);
    }

    public static Map encodeS3Auth(String method, List auths) throws IOException
    {
        HttpURLConnection conn = Login.post("/auth/" + method + "s");

        // write base64 encoded auths to server
        StringBuffer buf = new StringBuffer();
        for (Iterator iter = auths.iterator(); iter.hasNext();)
        {
            String auth = (String) iter.next();
            // Base64 of the UTF-8 bytes keeps newlines inside an auth from breaking the
            // one-per-line framing.
            buf.append(Base64.encode(auth.getBytes("UTF-8"))).append("\n");
        }
        writeRequest(conn, buf.toString());
        checkResponse(conn);

        // read encoded auths from server, one per line
        List encoded = readResponseLines(conn);
        // Replies are paired with auths by position, so the counts must agree exactly.
        if (encoded.size() != auths.size())
        {
            throw new IllegalStateException("Number of encoded auths does not match auths");
        }

        // map each auth to its encoded value
        Map authEncoded = new HashMap();
        // Duplicate auths collapse into one entry holding the later reply.
        for (int i = 0; i < auths.size(); i++)
        {
            authEncoded.put(auths.get(i), encoded.get(i));
        }
        return authEncoded;
    }
}
