/*
 * A small working stand-in for the Selrorex service (its maker's server, which can't be reached
 * from here) plus Amazon S3 (served by S3Proxy over jclouds' in-memory "transient" blob store).
 * It was written from the calls the client makes, not from the real server: accounts, albums
 * ("sources"), photos ("items"), themes, the user record, S3 request signing and feedback are all
 * kept in memory and worked out from what is sent. Nothing is persisted; a restart forgets all.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The service on one port (JDK HttpServer) and S3 on another (S3Proxy), both on 127.0.0.1 only.
 * Every request is handled under this object's lock, so the state needs no other locking.
 */
public class ServiceStandIn implements HttpHandler {
	/** How far, in milliseconds, a login's Date header may be off this server's clock. */
	private static final long MAX_SKEW = 15 * 60 * 1000L;

	/** The S3 access id handed to clients in the s3-id Pragma. */
	private static final String S3_ID = "STANDINACCESSID";

	/** The one bucket all users publish into, each under "username/". */
	private static final String BUCKET = "gallery";

	/** One user's account; tests may change any public field directly. */
	public static class Account {
		/** "trial", "basic" or "pro". */
		public String level = "trial";
		/** "active", "cancelled" or "eot". */
		public String status = "active";
		/** Days left in the term, or null when the term does not end. */
		public Integer daysLeft;
		/** The password given at registration. */
		public String password;
		/** The digest sent by the last /update/user, or null. */
		public String userDigest;
		/** Type ("source", "item", "theme") to List of {@link Record}. */
		final Map records = new HashMap();
	}

	/** One stored source, item or theme. */
	public static class Record {
		/** The client's key for it. */
		public String key;
		/** The id this server assigned at creation. */
		public String id;
		/** The digest last sent for it. */
		public String digest;
		/** The XML last sent for it. */
		public String body;
	}

	/** One message sent to /feedback. */
	public static class Feedback {
		/** The From header. */
		public String email;
		/** The summary field. */
		public String summary;
		/** The description field. */
		public String description;
		/** The logs field, or null when none was sent. */
		public String logs;
	}

	/** Username to {@link Account}. */
	private final Map accounts = new HashMap();
	/** Every {@link Feedback} received, oldest first. */
	private final List feedback = new ArrayList();
	/** The last id given to a source, item or theme; ids are unique across this server. */
	private long lastId = 0;
	/** Whether every request is answered 503, as when the real service is down. */
	private final boolean unavailable;
	/** The lowest client version /login/check accepts, or null for any. */
	private String minimumVersion;

	/** How far this server's clock is set ahead of the machine's, in milliseconds. */
	private long clockOffset;
	/** Key of the login "signature" (HMAC-SHA1 of the username). */
	private final String serverSecret = randomSecret();
	/** The S3 secret key: S3Proxy checks with it what /auth/... signs with it. */
	private final String s3Secret = randomSecret();

	/** The service's HTTP server, its threads, the S3 server and its blob store. */
	private HttpServer server;
	private ExecutorService executor;
	private S3Proxy s3;
	private BlobStoreContext blobContext;

	/** Use {@link #start}. */
	private ServiceStandIn(boolean unavailable) { this.unavailable = unavailable; }

	//
	// life cycle

	/**
	 * Starts the service and the S3 server. A port of 0 picks a free port. An unavailable service
	 * answers 503 to every request (S3 still runs).
	 */
	public static ServiceStandIn start(int servicePort, int s3Port, boolean unavailable) throws Exception {
		quietLogging();
		ServiceStandIn standIn = new ServiceStandIn(unavailable);
		try {
			standIn.blobContext = ContextBuilder.newBuilder("transient")
				.credentials("standin", "standin").build(BlobStoreContext.class);
			standIn.blobStore().createContainerInLocation(null, BUCKET);
			standIn.s3 = S3Proxy.builder()
				.blobStore(standIn.blobStore())
				.endpoint(URI.create("http://127.0.0.1:" + s3Port))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, S3_ID, standIn.s3Secret)
				.build();
			standIn.s3.start();
			for (int i = 0; i < 500 && !"STARTED".equals(standIn.s3.getState()); i++) Thread.sleep(10);

			standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", servicePort), 0);
			standIn.server.createContext("/", standIn);
			standIn.executor = Executors.newCachedThreadPool();
			standIn.server.setExecutor(standIn.executor);
			standIn.server.start();
			return standIn;
		} catch (Exception e) {
			standIn.stop();
			throw e;
		}
	}

	/** Stops both servers; the stored data is dropped with this object. */
	public void stop() {
		if (server != null) server.stop(0);
		if (executor != null) executor.shutdownNow();
		try {
			if (s3 != null) s3.stop();
		} catch (Exception e) {
			System.err.println("stopping S3Proxy: " + e);
		}
		if (blobContext != null) blobContext.close();
	}

	/** Keeps S3Proxy's Jetty and jclouds from logging every request at debug level. */
	private static void quietLogging() {
		String[] names = { "org.gaul", "org.jclouds", "org.eclipse.jetty" };
		for (int i = 0; i < names.length; i++) {
			Object logger = org.slf4j.LoggerFactory.getLogger(names[i]);
			if (logger instanceof ch.qos.logback.classic.Logger)
				((ch.qos.logback.classic.Logger) logger).setLevel(ch.qos.logback.classic.Level.WARN);
		}
	}

	//
	// access for tests and the command line

	/** The service's base URL, e.g. "http://127.0.0.1:8080". */
	public String serviceUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

	/** The S3 host and port as sent in the s3-host Pragma, e.g. "127.0.0.1:8081". */
	public String s3Host() { return "127.0.0.1:" + s3.getPort(); }

	/** The in-memory blob store behind S3, to list or read what was uploaded. */
	public BlobStore blobStore() { return blobContext.getBlobStore(); }

	/** The bucket users publish into. */
	public String bucket() { return BUCKET; }

	/**
	 * Makes /login/check answer 403 to clients whose User-Agent version is below v (dotted
	 * numbers, e.g. "1.2"); null accepts every version.
	 */
	public synchronized void setMinimumVersion(String v) { minimumVersion = v; }

	/** Sets this server's clock ahead of the machine's by the given milliseconds. */
	public synchronized void setClockOffset(long millis) { clockOffset = millis; }

	/** The live account of a user, or null. */
	public synchronized Account account(String username) { return (Account) accounts.get(username); }

	/** A copy of a user's stored {@link Record}s of one type ("source", "item" or "theme"). */
	public synchronized List records(String username, String type) {
		Account account = account(username);
		return account == null ? new ArrayList() : new ArrayList(records(account, type));
	}

	/** A copy of every {@link Feedback} received, oldest first. */
	public synchronized List feedback() { return new ArrayList(feedback); }

	//
	// requests

	/** Reads the request, answers it under the lock, and writes the answer. */
	public void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Object[] answer;
			synchronized (this) {
				answer = answer(ex, new String(body, "UTF-8"));
			}
			byte[] out = ((String) answer[1]).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(((Integer) answer[0]).intValue(), out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Works out one request: returns { Integer status, String body }. */
	private Object[] answer(HttpExchange ex, String body) throws Exception {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		String[] part = path.split("/");
		if (unavailable) return reply(503, "service unavailable");
		if (path.equals("/feedback"))
			return method.equals("POST") ? feedback(ex, body) : reply(405, method + " not allowed");
		if (part.length != 3) return reply(404, "no such resource: " + path);
		String verb = part[1], what = part[2];
		boolean get = verb.equals("digest") || verb.equals("login");
		if (!method.equals(get ? "GET" : "POST")) return reply(405, method + " not allowed on " + path);
		if (path.equals("/login/register")) return register(ex);

		String[] auth = basicAuth(ex);
		if (auth == null) return reply(401, "Basic authorization required");
		Account account = (Account) accounts.get(auth[0]);
		if (path.equals("/login/check")) {
			Date date = parseDate(ex.getRequestHeaders().getFirst("Date"));
			if (date == null || Math.abs(date.getTime() - System.currentTimeMillis() - clockOffset) > MAX_SKEW)
				return reply(412, "missing or wrong Date");
		}
		if (account == null) return reply(404, "unknown user " + auth[0]);
		if (!account.password.equals(auth[1])) return reply(401, "wrong password");
		if (path.equals("/login/check")) {
			if (!versionAccepted(ex.getRequestHeaders().getFirst("User-Agent")))
				return reply(403, "publisher version too old");
			addPragmas(ex, auth[0], account);
			return reply(200, "");
		}

		if (verb.equals("digest")) return digest(account, what);
		if (verb.equals("auth")) return sign(what, body);
		if (what.equals("user") && verb.equals("update")) {
			Element root = parseXml(body, "user");
			if (root == null) return reply(400, "expected <user> XML");
			account.userDigest = child(root, "digest");
			return reply(200, "");
		}
		if (!(what.equals("source") || what.equals("item") || what.equals("theme")))
			return reply(404, "no such resource: " + path);
		if (verb.equals("create")) return create(account, what, body);
		if (verb.equals("update")) return update(account, what, body);
		if (verb.equals("remove")) return remove(account, what, body.trim());
		return reply(404, "no such resource: " + path);
	}

	/** POST /feedback (no login): a form with summary, description and optional logs. */
	private Object[] feedback(HttpExchange ex, String body) throws Exception {
		Map form = new HashMap();
		String[] pairs = body.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
					URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
		}
		Feedback f = new Feedback();
		f.email = ex.getRequestHeaders().getFirst("From");
		f.summary = (String) form.get("summary");
		f.description = (String) form.get("description");
		f.logs = (String) form.get("logs");
		if (isEmpty(f.summary) || isEmpty(f.description))
			return reply(400, "summary and description are required");
		feedback.add(f);
		return reply(200, "");
	}

	/** GET /login/register: the Basic credentials are the new account's. */
	private Object[] register(HttpExchange ex) {
		String[] auth = basicAuth(ex);
		if (auth == null || auth[0].length() == 0 || auth[1].length() == 0)
			return reply(400, "username and password required");
		if (accounts.containsKey(auth[0])) return reply(409, "username taken");
		Account account = new Account();
		account.password = auth[1];
		accounts.put(auth[0], account);
		addPragmas(ex, auth[0], account);
		return reply(200, "");
	}

	/** The login answer: the account's state and where and as whom to reach S3. */
	private void addPragmas(HttpExchange ex, String username, Account account) {
		List pragmas = new ArrayList();
		pragmas.add("level=" + account.level);
		pragmas.add("status=" + account.status);
		if (account.daysLeft != null) pragmas.add("term-days-left=" + account.daysLeft);
		pragmas.add("signature=" + hmac(serverSecret, username));
		pragmas.add("s3-id=" + S3_ID);
		pragmas.add("s3-host=" + s3Host());
		pragmas.add("s3-bucket=" + BUCKET);
		for (Iterator iter = pragmas.iterator(); iter.hasNext();)
			ex.getResponseHeaders().add("Pragma", (String) iter.next());
	}

	/** GET /digest/sources|items|themes: "key id digest" lines; GET /digest/user: the digest. */
	private Object[] digest(Account account, String what) {
		if (what.equals("user")) return reply(200, account.userDigest == null ? "" : account.userDigest);
		if (!(what.equals("sources") || what.equals("items") || what.equals("themes")))
			return reply(404, "no such digest: " + what);
		StringBuffer buf = new StringBuffer();
		for (Iterator iter = records(account, what.substring(0, what.length() - 1)).iterator(); iter.hasNext();) {
			Record r = (Record) iter.next();
			buf.append(word(r.key)).append(' ').append(r.id).append(' ').append(word(r.digest)).append('\n');
		}
		return reply(200, buf.toString());
	}

	/** POST /create/TYPE: stores the XML under a new id and answers that id. */
	private Object[] create(Account account, String type, String body) {
		Element root = parseXml(body, type);
		if (root == null) return reply(400, "expected <" + type + "> XML");
		Record r = new Record();
		r.id = String.valueOf(++lastId);
		r.key = child(root, "key");
		r.digest = child(root, "digest");
		r.body = body;
		records(account, type).add(r);
		return reply(200, r.id);
	}

	/** POST /update/TYPE: replaces the digest and XML of the record named by id, else by key. */
	private Object[] update(Account account, String type, String body) {
		Element root = parseXml(body, type);
		if (root == null) return reply(400, "expected <" + type + "> XML");
		Record r = find(account, type, child(root, "id"), null);
		if (r == null) r = find(account, type, null, child(root, "key"));
		if (r == null) return reply(404, "no such " + type);
		if (child(root, "key") != null) r.key = child(root, "key");
		r.digest = child(root, "digest");
		r.body = body;
		return reply(200, "");
	}

	/** POST /remove/TYPE: the body is the id. */
	private Object[] remove(Account account, String type, String id) {
		Record r = find(account, type, id, null);
		if (r == null) return reply(404, "no such " + type + ": " + id);
		records(account, type).remove(r);
		return reply(200, "");
	}

	/**
	 * POST /auth/put|get|delete signs one S3 string-to-sign; /auth/puts|deletes sign base64 lines,
	 * one signature line per line. The string's method line must match the path.
	 */
	private Object[] sign(String what, String body) {
		boolean many = what.endsWith("s");
		String method = (many ? what.substring(0, what.length() - 1) : what).toUpperCase();
		if (!(method.equals("PUT") || method.equals("GET") || method.equals("DELETE")) || (many && method.equals("GET")))
			return reply(404, "no such signer: " + what);
		List strings = new ArrayList();
		if (!many) {
			strings.add(body);
		} else {
			String[] lines = body.split("\n");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].trim().length() == 0) continue;
				try {
					strings.add(new String(Base64.getDecoder().decode(lines[i].trim()), "UTF-8"));
				} catch (Exception e) {
					return reply(400, "line " + (i + 1) + " is not base64");
				}
			}
		}
		StringBuffer buf = new StringBuffer();
		for (Iterator iter = strings.iterator(); iter.hasNext();) {
			String s = (String) iter.next();
			if (!s.startsWith(method + "\n")) return reply(400, "not a " + method + " string to sign");
			buf.append(hmac(s3Secret, s)).append(many ? "\n" : "");
		}
		return reply(200, buf.toString());
	}

	//
	// helpers

	/** An answer for {@link #handle}: { Integer status, String body }. */
	private static Object[] reply(int code, String body) { return new Object[] { Integer.valueOf(code), body }; }

	/** A user's live list of records of one type. */
	private static List records(Account account, String type) {
		List list = (List) account.records.get(type);
		if (list == null) {
			list = new ArrayList();
			account.records.put(type, list);
		}
		return list;
	}

	/** The record with this id, or (id null) this key. */
	private static Record find(Account account, String type, String id, String key) {
		for (Iterator iter = records(account, type).iterator(); iter.hasNext();) {
			Record r = (Record) iter.next();
			if (id != null ? id.equals(r.id) : key != null && key.equals(r.key)) return r;
		}
		return null;
	}

	/** { username, password } from a Basic Authorization header, or null. */
	private static String[] basicAuth(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) return null;
		try {
			String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), "UTF-8");
			int colon = pair.indexOf(':');
			return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
		} catch (Exception e) {
			return null;
		}
	}

	/** An RFC 1123 date, or null. */
	private static Date parseDate(String s) {
		if (s == null) return null;
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		f.setLenient(false);
		try {
			return f.parse(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether "Selrorex/1.2.3 (...)" is at least the minimum version; all pass without one. */
	private boolean versionAccepted(String agent) {
		if (minimumVersion == null) return true;
		if (agent == null || agent.indexOf('/') < 0) return false;
		String version = agent.substring(agent.indexOf('/') + 1).trim().split(" ")[0];
		String[] have = version.split("\\."), need = minimumVersion.split("\\.");
		for (int i = 0; i < Math.max(have.length, need.length); i++) {
			int h = i < have.length ? number(have[i]) : 0, n = i < need.length ? number(need[i]) : 0;
			if (h != n) return h > n;
		}
		return true;
	}

	/** The leading digits of s as a number, 0 if none. */
	private static int number(String s) {
		int end = 0;
		while (end < s.length() && end < 9 && Character.isDigit(s.charAt(end))) end++;
		return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
	}

	/** Parses XML whose root element must be named root; null if it is not such XML. */
	private static Element parseXml(String xml, String root) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Element e = f.newDocumentBuilder().parse(in).getDocumentElement();
			return e.getTagName().equals(root) ? e : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The trimmed text of parent's first direct child element of that name, or null. */
	private static String child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				return n.getTextContent().trim();
		return null;
	}

	/** s as one space-free word for a digest line ("-" when empty). */
	private static String word(String s) { return isEmpty(s) ? "-" : s.replace(' ', '_'); }

	/** Whether s is null or blank. */
	private static boolean isEmpty(String s) { return s == null || s.trim().length() == 0; }

	/** base64(HMAC-SHA1(key, data)). */
	private static String hmac(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException("HmacSHA1 unavailable", e);
		}
	}

	/** 30 random bytes in base64; each start makes new secrets. */
	private static String randomSecret() {
		byte[] b = new byte[30];
		new SecureRandom().nextBytes(b);
		return Base64.getEncoder().encodeToString(b);
	}

	//
	// command line

	/** Usage: ServiceStandIn [servicePort [s3Port [unavailable]]]; runs until killed. */
	public static void main(String[] args) throws Exception {
		int servicePort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int s3Port = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
		boolean unavailable = args.length > 2 && args[2].equalsIgnoreCase("unavailable");
		ServiceStandIn standIn = start(servicePort, s3Port, unavailable);
		System.out.println("service stand-in: " + standIn.serviceUrl() + (unavailable ? " (answering 503)" : ""));
		System.out.println("S3 (S3Proxy):     http://" + standIn.s3Host() + "/" + standIn.bucket());
		System.out.println("Point the program at it with -Dselrorex.server=" + standIn.serviceUrl());
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}
}
