// Replacement for the app's member and news web services: a small JDK HttpServer that answers
// /news/<en|sc|tc>/<Op> and /member/Account from stubs/data/news.json (state kept in memory),
// and serves the placeholder images under /uploads/ and plain pages for ads, articles and the
// password reset. Run alone: java xfaserver.XfaServer [port=8086] [dataDir=stubs/data]
package xfaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class XfaServer {

	private static XfaServer running;

	private final HttpServer server;
	private final ExecutorService pool;
	private final File uploads;
	private final List<Map<String, Object>> channels, stories, ads, comments, accounts;
	private final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
	private final Map<String, Object> app;
	private int lastCommentId;

	/**
	 * Starts the server, or returns the one this class already runs. When the port is taken (say by
	 * an instance that another class loader, such as a second Robolectric sandbox, started), that
	 * one keeps serving and the handle returned listens nowhere.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized XfaServer start(int port, File dataDir) throws IOException {
		if (running == null) {
			Map<String, Object> data = (Map<String, Object>) parse(new String(Files.readAllBytes(new File(dataDir, "news.json").toPath()), StandardCharsets.UTF_8), new int[1]);
			HttpServer server;
			try {
				server = HttpServer.create(new InetSocketAddress(port), 0);
			} catch (BindException e) {
				server = null;
			}
			running = new XfaServer(server, dataDir, data);
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		start(port, new File(args.length > 1 ? args[1] : "stubs/data"));
		System.out.println("XfaServer on http://localhost:" + port + "/");
	}

	@SuppressWarnings("unchecked")
	private XfaServer(HttpServer server, File dataDir, Map<String, Object> data) {
		this.server = server;
		uploads = new File(dataDir, "uploads");
		channels = (List<Map<String, Object>>) data.get("channels");
		stories = (List<Map<String, Object>>) data.get("stories");
		ads = (List<Map<String, Object>>) data.get("ads");
		comments = (List<Map<String, Object>>) data.get("comments");
		accounts = (List<Map<String, Object>>) data.get("accounts");
		app = (Map<String, Object>) data.get("app");
		for (Map<String, Object> c : comments)
			lastCommentId = Math.max(lastCommentId, Integer.parseInt((String) c.get("id")));
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "xfaserver");
			t.setDaemon(true);
			return t;
		});
		if (server != null) {
			server.setExecutor(pool);
			server.createContext("/", this::handle);
			server.start();
		}
	}

	public void stop() {
		synchronized (XfaServer.class) {
			if (server != null)
				server.stop(0);
			pool.shutdownNow();
			if (running == this)
				running = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.split("/");
			String site = "http://" + ex.getRequestHeaders().getFirst("Host");
			String type = "application/json; charset=utf-8";
			byte[] body = null;
			Map<String, String> p = params(ex);
			synchronized (this) {
				Object reply = null;
				Map<String, Object> item = parts.length != 3 ? null : find(parts[1].equals("ad") ? ads : parts[1].equals("article") ? stories : Collections.<Map<String, Object>>emptyList(), parts[2]);
				if (parts.length == 4 && parts[1].equals("news") && Arrays.asList("en", "sc", "tc").contains(parts[2])) {
					reply = news(parts[3], p, site);
				} else if (path.equals("/member/Account") && ex.getRequestMethod().equals("POST")) {
					reply = account(p);
				} else if (path.equals("/member/ResetPassword")) {
					type = "text/html; charset=utf-8";
					body = html("Reset password", "<p>Enter the e-mail of your account and we will send you a link to set a new password.</p>");
				} else if (item != null) {
					type = "text/html; charset=utf-8";
					body = html((String) item.get("title"), item.containsKey("imageurl") ? "<img src=\"" + site + item.get("imageurl") + "\">" : body(item, site));
				} else if (path.startsWith("/uploads/")) {
					File f = new File(uploads, path.substring(9));
					if (f.getCanonicalPath().startsWith(uploads.getCanonicalPath() + File.separator) && f.isFile()) {
						body = Files.readAllBytes(f.toPath());
						type = "image/png";
					}
				}
				if (reply != null)
					body = (reply instanceof String ? (String) reply : json(reply)).getBytes(StandardCharsets.UTF_8);
			}
			send(ex, body == null ? 404 : 200, body == null ? "text/plain" : type, body == null ? "Not found".getBytes() : body);
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", ("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object news(String op, final Map<String, String> p, String site) {
		final String id = p.get("id");
		switch (op) {
		case "TopTen":
		case "BreakingNews":
			return rows(stories(s -> Arrays.asList(((String) s.get("flag")).split(",")).contains(p.get("att"))), p);
		case "NewsList":
		case "CategoryNewsList":
			final String typeid = p.get("typeid");
			return rows(stories(s -> typeid.equals(s.get("typeid")) || typeid.equals(find(channels, (String) s.get("typeid")).get("reid"))), p);
		case "WeeklyNewsList":
			return rows(stories(s -> p.get("weeklyid").equals(s.get("weeklyid"))), p);
		case "QueryNewsList":
			final String q = p.get("keywords").trim().toLowerCase();
			return rows(stories(s -> !q.isEmpty() && (s.get("title") + "\n" + s.get("keywords") + "\n" + s.get("description")).toLowerCase().contains(q)), p);
		case "RelatedNewsList":
			final Map<String, Object> of = find(stories, id);
			return rows(stories(s -> of != null && s != of && s.get("typeid").equals(of.get("typeid"))), p);
		case "NewsContent":
			Map<String, Object> s = find(stories, id);
			if (s == null)
				return null;
			Map<String, Object> row = row(s);
			row.put("body", body(s, site));
			row.put("articleurl", site + "/article/" + id);
			return data(row);
		case "ADList":
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> ad : sorted(ads, "orderno"))
				if (ad.get("arctypeid").equals(p.get("arctypeId"))) {
					Map<String, Object> a = new LinkedHashMap<String, Object>(ad);
					a.put("adlink", site + ad.get("adlink"));
					list.add(a);
				}
			return data(list);
		case "PhotoGallery":
			Map<String, Object> g = find(stories, id);
			return data(g == null || g.get("photos") == null ? Collections.emptyList() : g.get("photos"));
		case "Category":
			List<Object> tops = new ArrayList<Object>();
			for (Map<String, Object> c : sorted(channels, "sortrank"))
				if (c.get("reid").equals(p.get("reid"))) {
					Map<String, Object> top = new LinkedHashMap<String, Object>(c);
					List<Object> subs = new ArrayList<Object>();
					for (Map<String, Object> sub : sorted(channels, "sortrank"))
						if (sub.get("reid").equals(c.get("id")))
							subs.add(sub);
					top.put("SubArctypeList", subs);
					tops.add(top);
				}
			return data(tops);
		case "CommentsList":
			List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : comments)
				if (c.get("aid").equals(p.get("aid")))
					cs.add(c);
			Collections.sort(cs, newest("dtime"));
			return data(page(cs, p));
		case "Comments":
			String msg = p.get("msg") == null ? "" : p.get("msg").trim();
			if (find(stories, p.get("aid")) == null || msg.isEmpty())
				return "false";
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("id", String.valueOf(++lastCommentId));
			c.put("aid", p.get("aid"));
			c.put("typeid", p.get("typeid"));
			c.put("username", p.get("username"));
			c.put("msg", msg);
			c.put("dtime", now());
			comments.add(c);
			return "true";
		case "SendZan":
			Map<String, Object> liked = find(stories, id);
			if (liked == null)
				return "false";
			liked.put("goodpost", ((Number) liked.get("goodpost")).intValue() + 1);
			return "true";
		case "AppVersion":
			Map<String, Object> v = new LinkedHashMap<String, Object>(app);
			v.put("downloadUrl", site + app.get("downloadUrl"));
			return data(v);
		}
		return null;
	}

	private Object account(Map<String, String> p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		Map<String, Object> a = user(p.get("LoginId"));
		String op = p.get("OpType");
		if ("Signin".equals(op)) {
			int status = a == null || !a.get("password").equals(decode(p.get("Password"))) ? 2 : ((Number) a.get("status")).intValue();
			if (status == 1 && !"".equals(a.get("effEnd")) && now().compareTo((String) a.get("effEnd")) > 0)
				status = 4;
			m.put("loginStatus", status);
			if (status == 1) {
				a.put("token", UUID.randomUUID().toString());
				m.put("token", a.get("token"));
				Map<String, Object> u = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "loginAccount", "name", "email", "effEnd" })
					u.put(k, a.get(k));
				m.put("account", u);
			}
		} else if ("AddLog".equals(op) || "ChangePassword".equals(op)) {
			boolean signedIn = a != null && a.get("token") != null && a.get("token").equals(p.get("token"));
			boolean change = "ChangePassword".equals(op);
			if (!signedIn) {
				m.put("status", 0);
				m.put("result", "Not signed in");
			} else if (change && !a.get("password").equals(decode(p.get("OldPassword")))) {
				m.put("status", 0);
				m.put("result", "Incorrect old password");
			} else {
				if (change)
					a.put("password", decode(p.get("NewPassword")));
				else
					logs.add(p);
				m.put("status", 1);
			}
		} else if ("Register".equals(op)) {
			m.put("status", 0);
			if (a != null || user(p.get("Email")) != null) {
				m.put("result", "FAIL");
			} else {
				Map<String, Object> u = new LinkedHashMap<String, Object>();
				u.put("loginAccount", p.get("LoginId"));
				u.put("email", p.get("Email"));
				u.put("password", decode(p.get("Password")));
				u.put("name", p.get("UserName"));
				u.put("status", 1);
				u.put("effEnd", "");
				accounts.add(u);
				m.put("result", "SUCCESS");
			}
		} else {
			return null;
		}
		return Collections.singletonMap("MessVO", m);
	}

	private Map<String, Object> user(String loginId) {
		for (Map<String, Object> a : accounts)
			if (loginId != null && (loginId.equals(a.get("loginAccount")) || loginId.equalsIgnoreCase((String) a.get("email"))))
				return a;
		return null;
	}

	private List<Map<String, Object>> stories(Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : stories)
			if (filter.test(s))
				list.add(s);
		Collections.sort(list, newest("pubdate"));
		return list;
	}

	private Object rows(List<Map<String, Object>> list, Map<String, String> p) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> s : page(list, p))
			rows.add(row(s));
		return data(rows);
	}

	private Map<String, Object> row(Map<String, Object> s) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "typeid", "id", "keywords", "title", "description", "litpic", "pubdate" })
			row.put(k, s.get(k));
		row.put("goodpost", String.valueOf(s.get("goodpost")));
		row.put("typename", find(channels, (String) s.get("typeid")).get("typename"));
		return row;
	}

	private static String body(Map<String, Object> s, String site) {
		String body = s.get("body") != null ? (String) s.get("body") : "<p>" + s.get("description") + "</p>";
		return body.replace("src=\"/", "src=\"" + site + "/");
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int index = p.containsKey("pageIndex") ? Integer.parseInt(p.get("pageIndex")) : 1;
		int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 10;
		int from = Math.max(0, Math.min(list.size(), (index - 1) * size));
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private static Comparator<Map<String, Object>> newest(final String key) {
		return (a, b) -> {
			int c = ((String) b.get(key)).compareTo((String) a.get(key));
			return c != 0 ? c : Integer.parseInt((String) b.get("id")) - Integer.parseInt((String) a.get("id"));
		};
	}

	private static List<Map<String, Object>> sorted(List<Map<String, Object>> list, final String key) {
		List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>(list);
		Collections.sort(copy, (a, b) -> Integer.parseInt(String.valueOf(a.get(key))) - Integer.parseInt(String.valueOf(b.get(key))));
		return copy;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
		for (Map<String, Object> m : list)
			if (m.get("id").equals(id))
				return m;
		return null;
	}

	private static Object data(Object o) {
		return Collections.singletonMap("Data", o);
	}

	private static byte[] html(String title, String body) {
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String decode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		if (ex.getRequestMethod().equals("POST")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			query += "&" + new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : query.split("&"))
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		return p;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** Writes JSON with every character outside printable ASCII escaped, so any reader charset works. */
	@SuppressWarnings("unchecked")
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<Object>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (!(o instanceof String))
			return String.valueOf(o);
		b.append('"');
		for (char c : ((String) o).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	/** Reads the JSON value at i[0] of s (objects, arrays, strings, integers, true, false, null). */
	static Object parse(String s, int[] i) {
		while (Character.isWhitespace(s.charAt(i[0])))
			i[0]++;
		char c = s.charAt(i[0]++);
		if (c == '{' || c == '[') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			List<Object> list = new ArrayList<Object>();
			while (true) {
				while (Character.isWhitespace(s.charAt(i[0])))
					i[0]++;
				char d = s.charAt(i[0]);
				if (d == '}' || d == ']') {
					i[0]++;
					return c == '{' ? map : list;
				}
				if (d == ',') {
					i[0]++;
				} else if (c == '[') {
					list.add(parse(s, i));
				} else {
					String key = (String) parse(s, i);
					while (s.charAt(i[0]++) != ':')
						;
					map.put(key, parse(s, i));
				}
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			while ((c = s.charAt(i[0]++)) != '"') {
				if (c == '\\') {
					c = s.charAt(i[0]++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16);
						i[0] += 4;
					} else if ("nrtbf".indexOf(c) >= 0) {
						c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
					}
				}
				b.append(c);
			}
			return b.toString();
		}
		int start = i[0] - 1;
		while (i[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(i[0])) < 0)
			i[0]++;
		String word = s.substring(start, i[0]);
		return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : (Object) Long.valueOf(word);
	}
}
