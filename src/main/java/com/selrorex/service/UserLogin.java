package com.selrorex.service;

import com.selrorex.storage.s3.S3;
import com.selrorex.util.Info;
import com.selrorex.util.Log;
import com.selrorex.util.Prefs;
import com.selrorex.util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Handles user registration and verification with the Selrorex service.
 */
public class UserLogin
	{
	/**
	 * The platform's default trust manager, loaded in the static initializer. The anonymous
	 * manager below forwards every check to it, so it must be set before any handshake.
	 */
	private static X509TrustManager systemTrust;
	private static TrustManager[] trustManagers = new TrustManager[] {
		    new X509TrustManager() {
		        public X509Certificate[] getAcceptedIssuers() {
		            return systemTrust.getAcceptedIssuers();
		        }
		        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		            systemTrust.checkClientTrusted(certs, authType);
		        }
		        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		        	Log.log("### SSL Handshake");
		        	systemTrust.checkServerTrusted(certs, authType);
		        }
		    }
		};
	// only consulted when the standard host name check has already failed
	private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
	    public boolean verify(String urlHostName, SSLSession session) {
	        System.out.println("Warning: URL Host: "+urlHostName+" vs. "+session.getPeerHost());
	        // Returning false rejects any connection whose host name does not match the
	        // certificate.
	        return false;
	    }
	};
		  
	  static {
	    try {
	      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	      // A null KeyStore makes the factory use the platform's default trust material.
	      tmf.init((KeyStore)null);
	      systemTrust = (X509TrustManager)tmf.getTrustManagers()[0];
	      SSLContext sc = SSLContext.getInstance("SSL");
	      sc.init(null, trustManagers, new SecureRandom());
	      // These defaults apply to every HttpsURLConnection opened later in the process, not only
	      // this class's. On any setup error they stay as they were, and the failure is only
	      // logged.
	      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	      HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	    } catch (Exception e) {
	    	Log.error("error setting up certificate validation", e);
	    }
	  }
	  
	private int code;
	private String level;
	private String status;
	private String daysLeft;
	private String signature;
	
	//
	// statics
	
	public static boolean sendFeedback (String email, String summary, String description, String logs)
		throws IOException
		{
		String url = Prefs.server() + "/feedback";
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("User-Agent", Info.system().toString());
		conn.setRequestProperty("From", email);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setDoOutput(true);
		
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
		try
			{
			writer.write("summary=");
			// Each value is URL-encoded as UTF-8 so that characters such as & and = cannot split
			// the form body; logs is added only when it has content.
			writer.write(URLEncoder.encode(summary, "UTF-8"));
			writer.write("&description=");
			writer.write(URLEncoder.encode(description, "UTF-8"));
			if (StringUtils.hasContent(logs))
				{
				writer.write("&logs=");
				writer.write(URLEncoder.encode(logs, "UTF-8"));
				}
			}
		finally
			{
			writer.close();
			}
		
		// getResponseCode finishes the request after the body has been closed; only an exact 200
		// counts as success.
		return conn.getResponseCode() == 200;
		}
	
	public static UserLogin login ()
		throws IOException
		{
		Log.logln("checking login with selrorex");
		
		HttpURLConnection conn = Login.get("/login/check");
		
		return new UserLogin(conn);
		}
	
	public static UserLogin register (String username, String password, String email)
		throws IOException
		{
		Log.logln("registering with selrorex");
		
		String url = Prefs.server() + "/login/register";
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setRequestProperty("User-Agent", Info.system().toString());
		// Credentials are sent as HTTP Basic auth, the base64 of "username:password", and the
		// email goes in the From header.
		conn.setRequestProperty("Authorization", "Basic " + StringUtils.toBase64(username + ":" + password));
		conn.setRequestProperty("From", email);
		
		return new UserLogin(conn);
		}
	
	private static String getPragma (HttpURLConnection conn, String token)
		{
		List pragmas = (List)conn.getHeaderFields().get("Pragma");
		if (pragmas != null)
			{
			Iterator iter = pragmas.iterator();
			while (iter.hasNext())
				{
				String value = (String)iter.next();
				if (value.startsWith(token))
					return value.substring(value.indexOf("=") + 1);
				}
			}
			
		return null;
		}
	
	//
	// constructors
	
	private UserLogin (HttpURLConnection conn)
		throws IOException
		{
		Log.log("creating UserLogin");
		
		try
			{
			// Any exception here is caught and logged, so fields not yet read keep their defaults:
			// code 0 and null strings.
			code = conn.getResponseCode();
			level = getPragma(conn, "level");
			status = getPragma(conn, "status");
			daysLeft = getPragma(conn, "term-days-left");
			signature = getPragma(conn, "signature");
			
			Prefs.instance().setSignature(signature);
			
			S3.setId(getPragma(conn, "s3-id"));
			S3.setHost(getPragma(conn, "s3-host"));
			S3.setBucket(getPragma(conn, "s3-bucket"));
			}
		catch (Exception e)
			{
			Log.error("error getting login", e);
			}
		}
	
	//
	// status
	
	public boolean succeeded ()
		{ return code == 200; }
	
	/**
	 * Each check compares the stored status code exactly; a code of 0 left by a failed read
	 * matches none of them.
	 */
	public boolean invalidPassword ()
		{ return code == 401; }
	public boolean publisherRejected ()
		{ return code == 403; }
	public boolean usernameNotFound ()
		{ return code == 404; }
	public boolean usernameTaken ()
		{ return code == 409; }
	
	public boolean invalidDate ()
		{ return code == 412; }
	public boolean unavailable ()
		{ return code == 503; }
	
	//
	// user
	
	public boolean isTrial ()
		{ return level.equalsIgnoreCase("trial"); }
	public boolean isBasic ()
		{ return level.equalsIgnoreCase("basic"); }
	public boolean isPro ()
		{ return level.equalsIgnoreCase("pro"); }
	
	public boolean isActive ()
		{ return status.equalsIgnoreCase("active"); }
	public boolean isCancelled ()
		{ return status.equalsIgnoreCase("cancelled"); }
	public boolean isExpired ()
		{ return status.equalsIgnoreCase("eot"); }
	
	public boolean termWillEnd ()
		{ return daysLeft != null; }
	/**
	 * Fewer than 15 days left counts as soon, e.g. "14" gives true and "15" false; termHasEnded is
	 * true only for negative values.
	 */
	public boolean termWillEndSoon ()
		{ return termWillEnd() && (termDaysLeft() < 15); }
	public boolean termHasEnded ()
		{ return termWillEnd() && (termDaysLeft() < 0); }
	/**
	 * Check termWillEnd first: parseInt throws NumberFormatException for null or non-numeric text.
	 */
	public int termDaysLeft ()
		{ return Integer.parseInt(daysLeft); }
	/**
	 * Adds 15 days to the term, e.g. -3 term days gives 12 gallery days.
	 */
	public int galleryDaysLeft ()
		{ return 15 + termDaysLeft(); }
	
	public String sign ()
		{ return signature; }
	
	}
