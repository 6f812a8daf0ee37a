/*
 * Stand-in for the vendor's servers (nsns.vendor.example, content.example, books.example,
 * upload.example, push.vendor.example, dbms.vendor.example) and the Weibo API (api.weibo.com).
 * One small HTTP server on 127.0.0.1:80 and, with TLS for api.weibo.com and upload.example, :443.
 * Every answer is computed from the request and the sample data in stubs/data; the hosts file
 * stubs/hosts sends the app's hosts here. Tests call ensureStarted(); main() runs it alone.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentServer implements HttpHandler {
	/** Set once a server answers in this JVM (shared by every class loader). */
	static final String STARTED = "stubs.server.started";

	final File dataDir;
	final JSONObject lists, heads, weibo;
	final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> albums = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> statuses = new LinkedHashMap<String, JSONObject>();
	/** Comments per article, newest first: the data file's, then the posted ones in front. */
	final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	final AtomicLong nextUid = new AtomicLong(10001);
	/** What the app sent: feedback, news tips with their pictures, shares. */
	final List<Map<String, Object>> stored = new ArrayList<Map<String, Object>>();

	ContentServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		lists = read("lists.json");
		heads = lists.getJSONObject("heads");
		weibo = read("weibo.json");
		index(read("articles.json").getJSONArray("articles"), articles);
		index(read("books.json").getJSONArray("books"), books);
		index(read("albums.json").getJSONArray("albums"), albums);
		index(weibo.getJSONArray("statuses"), statuses);
	}

	JSONObject read(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
	}

	static void index(JSONArray a, Map<String, JSONObject> into) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			into.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
		}
	}

	/** Starts the server once per JVM; a server already listening on the ports is taken as started. */
	public static void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			try {
				start();
			} catch (BindException e) {
				System.out.println("stub server: ports already taken, using the server there");
			} catch (Exception e) {
				throw new IllegalStateException("stub server did not start", e);
			}
			System.setProperty(STARTED, "true");
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.setProperty(STARTED, "true");
		Thread.currentThread().join();
	}

	static void start() throws Exception {
		ContentServer handler = new ContentServer(new File(System.getProperty("stubs.data", "stubs/data")));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		// The key made by the build is also the clients' trust store.
		String keys = System.getProperty("javax.net.ssl.trustStore");
		HttpsServer https = null;
		if (keys != null && new File(keys).isFile()) {
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(keys)) {
				store.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pass);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			tls.createSSLEngine(); // sets up the TLS classes now, before a Robolectric sandbox adds its provider
			try {
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			} catch (IOException e) {
				http.stop(0); // give :80 back too
				throw e;
			}
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", handler);
			https.setExecutor(http.getExecutor());
		} else {
			System.out.println("stub server: no key store (-Djavax.net.ssl.trustStore), so no TLS on :443");
		}
		http.start();
		if (https != null) {
			https.start();
		}
		System.out.println("stub server listening on 127.0.0.1:80" + (https != null ? " and :443" : ""));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			if ("/api_v2.php".equals(path)) {
				api(ex, p);
			} else if ("/offline_zip.php".equals(path)) {
				JSONObject album = albums.get(need(p, "gid"));
				if (album == null) {
					fail(ex, 404, "no such album");
				} else {
					String host = ex.getRequestHeaders().getFirst("Host");
					json(ex, 200, new JSONObject().put("url", "http://" + (host == null ? "nsns.vendor.example" : host)
							+ "/offline/manhua_" + album.getString("id") + ".zip"));
				}
			} else if (path.startsWith("/offline/manhua_") && path.endsWith(".zip")) {
				zip(ex, path.substring("/offline/manhua_".length(), path.length() - 4));
			} else if ("/wb/api_v2.php".equals(path)) {
				account(ex, p);
			} else if ("/wb/bind_v2.php".equals(path)) {
				// the sign-in stand-in: the account at service sname of the device uid
				String sname = need(p, "sname"), uid = need(p, "uid");
				json(ex, 200, new JSONObject().put("userid", sname + uid).put("username", sname + "用户" + uid));
			} else if ("/api/upimg.php".equals(path)) {
				upload(ex, p);
			} else if ("/2/statuses/user_timeline.json".equals(path)) {
				timeline(ex, p);
			} else if ("/2/comments/show.json".equals(path)) {
				// No access_token is asked for here either, whereas the public Weibo API refuses
				// comments/show calls that lack one.
				JSONObject s = statuses.get(need(p, "id"));
				if (s == null) {
					weiboError(ex, "target weibo does not exist!", 20101);
				} else {
					JSONArray all = weibo.getJSONObject("comments").optJSONArray(s.getString("id"));
					json(ex, 200, new JSONObject().put("comments", page(all == null ? new JSONArray() : all, p)));
				}
			} else {
				file(ex, path);
			}
		} catch (IllegalArgumentException e) {
			fail(ex, 400, e.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
			fail(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** main + /api_v2.php: lists, albums, catalogues, articles, comments, feedback, short links. */
	void api(HttpExchange ex, Map<String, String> p) throws Exception {
		String action = need(p, "action");
		if ("list".equals(action) || "piclist".equals(action)) {
			String sa = need(p, "sa");
			List<JSONObject> items = columnItems(sa);
			if (items == null) {
				fail(ex, 404, "no such column");
				return;
			}
			int offset = number(p, "offset", 0);
			JSONArray list = slice(items, offset, number(p, "count", 20));
			for (int i = 0; "piclist".equals(action) && i < list.length(); i++) {
				list.put(i, pick(list.getJSONObject(i), "id", "title", "icon"));
			}
			JSONObject o = new JSONObject();
			JSONObject head = heads.optJSONObject(sa);
			if ("list".equals(action) && head != null && offset == 0) {
				JSONObject a = articles.get(head.getString("article"));
				o.put("head", pick(a, "id", "title", "des").put("icon", head.getString("icon")));
			}
			json(ex, 200, o.put("list", list));
		} else if ("picture".equals(action)) {
			JSONObject album = albums.get(need(p, "gid"));
			if (album == null) {
				fail(ex, 404, "no such album");
				return;
			}
			JSONArray a = new JSONArray().put(pick(album, "id", "title", "des", "icon", "author", "adddate"));
			JSONArray pages = album.getJSONArray("pages");
			for (int i = 0; i < pages.length(); i++) {
				a.put(pick(pages.getJSONObject(i), "id", "title", "des", "icon").put("author", album.getString("author"))
						.put("adddate", album.getString("adddate")));
			}
			json(ex, 200, a);
		} else if ("jplist".equals(action)) {
			JSONObject book = books.get(need(p, "id"));
			if (book == null) {
				fail(ex, 404, "no such book");
				return;
			}
			JSONObject o = new JSONObject().put("head", pick(book, "bookname", "bookuser", "bookdate", "bookdes", "bookicon"));
			JSONArray groups = book.getJSONArray("groups");
			for (int g = 0; g < groups.length(); g++) {
				JSONArray chapters = new JSONArray();
				for (int i = 0; i < groups.getJSONArray(g).length(); i++) {
					chapters.put(pick(articles.get(groups.getJSONArray(g).getString(i)), "id", "title", "adddate"));
				}
				o.put("list" + (g + 1), chapters);
			}
			json(ex, 200, o);
		} else if ("article".equals(action)) {
			JSONObject a = articles.get(need(p, "id"));
			if (a == null) {
				send(ex, 404, "text/html; charset=utf-8", "<html><body>no such article</body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/html; charset=utf-8", articlePage(a, p.get("fontsize")).getBytes(StandardCharsets.UTF_8));
			}
		} else if ("commentlist".equals(action)) {
			String id = need(p, "id");
			if (!articles.containsKey(id)) {
				fail(ex, 404, "no such article");
				return;
			}
			synchronized (comments) {
				List<JSONObject> all = commentsOf(id);
				json(ex, 200, new JSONObject().put("list", slice(all, number(p, "offset", 0), number(p, "count", 10)))
						.put("totals", String.valueOf(all.size())));
			}
		} else if ("wzpl".equals(action)) {
			String id = p.get("id"), content = p.get("content"), name = p.get("name");
			if (!articles.containsKey(id) || blank(content)) {
				json(ex, 200, code("0", "评论失败"));
				return;
			}
			synchronized (comments) {
				commentsOf(id).add(0, new JSONObject().put("name", blank(name) ? "网友" : name).put("content", content)
						.put("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			}
			json(ex, 200, code("1", "评论成功"));
		} else if ("suggest".equals(action)) {
			if (blank(p.get("content"))) {
				json(ex, 200, code("0", "反馈内容不能为空"));
				return;
			}
			keep("suggest", p, null);
			json(ex, 200, code("1", "感谢您的反馈"));
		} else if ("shorturl".equals(action)) {
			String id = need(p, "id");
			if (!articles.containsKey(id)) {
				fail(ex, 404, "no such article");
				return;
			}
			json(ex, 200, new JSONObject().put("url", "http://nsns.vendor.example/api_v2.php?action=article&id=" + id));
		} else {
			fail(ex, 400, "unknown action");
		}
	}

	/**
	 * The items of column sa, in list form; a type (xiaoshuo, yule, mhtx, sblt) gives the items of
	 * all its columns, "home" the picked articles and albums with their sugfrom; null when unknown.
	 */
	List<JSONObject> columnItems(String sa) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		if ("home".equals(sa)) {
			JSONArray home = lists.getJSONArray("home");
			for (int i = 0; i < home.length(); i++) {
				JSONObject h = home.getJSONObject(i);
				int from = h.getInt("sugfrom");
				JSONObject it = from == 0 ? articleItem(articles.get(h.getString("id"))) : albumItem(albums.get(h.getString("id")));
				items.add(it.put("sugfrom", from));
			}
			return items;
		}
		JSONObject columns = lists.getJSONObject("columns");
		List<String> chosen = new ArrayList<String>();
		for (Iterator<String> it = columns.keys(); it.hasNext();) {
			String col = it.next();
			if (sa.equals(columns.getString(col))) {
				chosen.add(col);
			}
		}
		if (chosen.isEmpty()) {
			if (!columns.has(sa)) {
				return null;
			}
			chosen.add(sa);
		}
		for (JSONObject a : articles.values()) {
			if (chosen.contains(a.optString("sa"))) {
				items.add(articleItem(a));
			}
		}
		for (JSONObject b : books.values()) {
			if (chosen.contains(b.getString("sa"))) {
				items.add(new JSONObject().put("id", b.getString("id")).put("title", b.getString("bookname"))
						.put("des", b.getString("bookdes")).put("quote", b.getString("bookuser"))
						.put("adddate", b.getString("bookdate")).put("icon", b.getString("bookicon")));
			}
		}
		for (JSONObject g : albums.values()) {
			if (chosen.contains(g.getString("sa"))) {
				items.add(albumItem(g));
			}
		}
		return items;
	}

	static JSONObject articleItem(JSONObject a) throws Exception {
		return pick(a, "id", "title", "des", "quote", "adddate", "icon");
	}

	static JSONObject albumItem(JSONObject g) throws Exception {
		return pick(g, "id", "title", "des", "adddate", "icon").put("quote", g.getString("author"));
	}

	/** Article page with the script functions the reader calls: nightMode(), dayMode(), fontSize(s). */
	static String articlePage(JSONObject a, String fontsize) throws Exception {
		String size = "s".equals(fontsize) || "b".equals(fontsize) ? fontsize : "m";
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\">\n<title>" + html(a.getString("title")) + "</title>\n"
				+ "<style>body{color:#222;background:#fff;margin:12px} body.night{color:#bbb;background:#111}"
				+ " body.s{font-size:14px} body.m{font-size:17px} body.b{font-size:21px} img{max-width:100%}"
				+ " .info{color:#888;font-size:12px}</style>\n"
				+ "<script>var night = false, size = '" + size + "';\n"
				+ "function show() { document.body.className = (night ? 'night ' : '') + size; }\n"
				+ "function nightMode() { night = true; show(); }\n"
				+ "function dayMode() { night = false; show(); }\n"
				+ "function fontSize(s) { size = s; show(); }</script>\n</head>\n<body class=\"" + size + "\">\n<h2>"
				+ html(a.getString("title")) + "</h2>\n<p class=\"info\">" + html(a.getString("quote")) + " "
				+ html(a.getString("adddate")) + "</p>\n");
		if (a.has("image")) {
			sb.append("<p><img src=\"").append(a.getString("image")).append("\"></p>\n");
		}
		JSONArray text = a.getJSONArray("text");
		for (int i = 0; i < text.length(); i++) {
			sb.append("<p>").append(html(text.getString(i))).append("</p>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	/** The comic zip: list<gid>.json with the page icons, and each page named by FileUtils.converPathToName. */
	void zip(HttpExchange ex, String gid) throws Exception {
		JSONObject album = albums.get(gid);
		if (album == null) {
			fail(ex, 404, "no such album");
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			JSONArray pages = album.getJSONArray("pages"), list = new JSONArray();
			for (int i = 0; i < pages.length(); i++) {
				String icon = pages.getJSONObject(i).getString("icon");
				list.put(new JSONObject().put("icon", icon));
				zip.putNextEntry(new ZipEntry(FileUtils.converPathToName(icon)));
				zip.write(Files.readAllBytes(new File(dataDir, icon).toPath()));
			}
			zip.putNextEntry(new ZipEntry("list" + gid + ".json"));
			zip.write(list.toString().getBytes(StandardCharsets.UTF_8));
		}
		send(ex, 200, "application/zip", bytes.toByteArray());
	}

	/** push host /wb/api_v2.php: registration (a new uid each time) and sharing to a bound account. */
	void account(HttpExchange ex, Map<String, String> p) throws Exception {
		String action = need(p, "action");
		if ("reg".equals(action)) {
			json(ex, 200, new JSONObject().put("uid", String.valueOf(nextUid.getAndIncrement())));
		} else if ("share".equals(action)) {
			if (blank(p.get("sname")) || blank(p.get("userid")) || blank(p.get("content"))) {
				json(ex, 200, code("0", "分享失败"));
				return;
			}
			keep("share", p, null);
			json(ex, 200, code("1", "分享成功"));
		} else {
			fail(ex, 400, "unknown action");
		}
	}

	/** upload host: a news tip (dec, user, sjhm, e and an optional picture filedata), multipart or form. */
	void upload(HttpExchange ex, Map<String, String> p) throws Exception {
		byte[] picture = null;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(),
					type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			for (Map.Entry<String, byte[]> e : parts.entrySet()) {
				if ("filedata".equals(e.getKey())) {
					picture = e.getValue();
				} else {
					p.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
				}
			}
		}
		if (blank(p.get("dec")) || blank(p.get("user")) || blank(p.get("sjhm")) || p.get("e") == null) {
			json(ex, 200, code("2", "信息不完整"));
			return;
		}
		keep("upimg", p, picture);
		json(ex, 200, code("1", "提交成功"));
	}

	/** Parts by name: each part's body between its blank line and the next boundary. */
	static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = find(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length;
			int next = find(body, mark, start);
			int headEnd = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int n = head.indexOf("name=\"");
			if (n >= 0) {
				String name = head.substring(n + 6, head.indexOf('"', n + 6));
				int end = next - 2; // the CRLF before the boundary
				parts.put(name, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end)));
			}
			at = next;
		}
		return parts;
	}

	static int find(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** api.weibo.com /2/statuses/user_timeline.json: the user's statuses, newest first, by page. */
	void timeline(HttpExchange ex, Map<String, String> p) throws Exception {
		// Only the uid is checked here. The public Weibo API requires an access_token for
		// statuses/user_timeline, but this stub answers any caller without one. It also ignores
		// since_id and max_id and pages only by page and count.
		String uid = need(p, "uid");
		if (!weibo.getJSONObject("users").has(uid)) {
			weiboError(ex, "User does not exists!", 20003);
			return;
		}
		JSONArray mine = new JSONArray();
		for (JSONObject s : statuses.values()) {
			if (uid.equals(s.getString("uid"))) {
				mine.put(status(s, true));
			}
		}
		json(ex, 200, new JSONObject().put("statuses", page(mine, p)).put("total_number", mine.length()));
	}

	JSONObject status(JSONObject s, boolean withRetweet) throws Exception {
		String id = s.getString("id");
		JSONObject user = weibo.getJSONObject("users").getJSONObject(s.getString("uid"));
		JSONObject o = pick(s, "id", "created_at", "text", "source", "thumbnail_pic", "bmiddle_pic")
				.put("user", pick(user, "name", "profile_image_url").put("id", Long.parseLong(s.getString("uid"))));
		JSONArray said = weibo.getJSONObject("comments").optJSONArray(id);
		int reposts = 0;
		for (JSONObject other : statuses.values()) {
			if (id.equals(other.optString("retweeted_status"))) {
				reposts++;
			}
		}
		o.put("comments_count", said == null ? 0 : said.length()).put("reposts_count", reposts);
		if (withRetweet && s.has("retweeted_status")) {
			o.put("retweeted_status", status(statuses.get(s.getString("retweeted_status")), false));
		}
		return o;
	}

	/** Weibo paging: page from 1, count per page (default 20). */
	static JSONArray page(JSONArray all, Map<String, String> p) throws Exception {
		int page = number(p, "page", 1), count = number(p, "count", 20);
		if (page < 1) {
			throw new IllegalArgumentException("page starts at 1");
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			items.add(all.getJSONObject(i));
		}
		return slice(items, (page - 1) * count, count);
	}

	/** Any other path: the file of that path under the data folder. */
	void file(HttpExchange ex, String path) throws Exception {
		File f = new File(dataDir, path).getCanonicalFile();
		if (!f.getPath().startsWith(dataDir.getCanonicalPath() + File.separator) || !f.isFile()) {
			fail(ex, 404, "not found");
			return;
		}
		String name = f.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json; charset=utf-8"
				: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	List<JSONObject> commentsOf(String id) throws Exception {
		List<JSONObject> list = comments.get(id);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			JSONArray given = articles.get(id).optJSONArray("comments");
			for (int i = 0; given != null && i < given.length(); i++) {
				list.add(given.getJSONObject(i));
			}
			comments.put(id, list);
		}
		return list;
	}

	void keep(String what, Map<String, String> p, byte[] file) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(p);
		row.put("what", what);
		if (file != null) {
			row.put("file", file);
		}
		synchronized (stored) {
			stored.add(row);
		}
		System.out.println("stub server stored " + what + ": " + p.keySet());
	}

	static JSONArray slice(List<JSONObject> items, int offset, int count) {
		JSONArray a = new JSONArray();
		for (int i = offset; i < Math.min(items.size(), offset + count); i++) {
			a.put(items.get(i));
		}
		return a;
	}

	/** A new object with those keys of o that o has. */
	static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys) {
			if (o.has(k)) {
				r.put(k, o.get(k));
			}
		}
		return r;
	}

	/** The query and a form body (POST), decoded as UTF-8; the body's values win. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
		}
		return p;
	}

	static void decode(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static String need(Map<String, String> p, String key) {
		String v = p.get(key);
		if (blank(v)) {
			throw new IllegalArgumentException("missing " + key);
		}
		return v;
	}

	static int number(Map<String, String> p, String key, int otherwise) {
		String v = p.get(key);
		if (blank(v)) {
			return otherwise;
		}
		int n = Integer.parseInt(v.trim()); // NumberFormatException is an IllegalArgumentException: 400
		if (n < 0) {
			throw new IllegalArgumentException(key + " below 0");
		}
		return n;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static JSONObject code(String code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	static void fail(HttpExchange ex, int status, String msg) throws IOException {
		json(ex, status, "{\"code\":\"0\",\"msg\":" + JSONObject.quote(msg) + "}");
	}

	static void weiboError(HttpExchange ex, String error, int code) throws Exception {
		json(ex, 400, new JSONObject().put("error", error).put("error_code", code)
				.put("request", ex.getRequestURI().getPath()));
	}

	static void json(HttpExchange ex, int status, Object o) throws IOException {
		send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
