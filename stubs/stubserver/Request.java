// Part of the stand-in for the app's server: one request's path, form fields (query, urlencoded or multipart), files and JSON body.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");
	private final StubServer server;
	private final HttpExchange exchange;
	private final String path;
	private final byte[] body;
	private final Map<String, List<String>> fields = new HashMap<String, List<String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	Request(StubServer server, HttpExchange exchange, String path) throws IOException {
		this.server = server;
		this.exchange = exchange;
		this.path = path;
		body = exchange.getRequestBody().readAllBytes();
		form(exchange.getRequestURI().getRawQuery());
		String type = header("Content-Type").toLowerCase(Locale.ROOT);
		if (type.startsWith("multipart/form-data")) multipart(boundary(header("Content-Type")));
		else if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.ISO_8859_1));
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	/** The path after /service, e.g. "/user/login.do". */
	public String path() {
		return path;
	}

	/** First value of a text field, "" if missing. */
	public String field(String name) {
		List<String> v = fields.get(name);
		return v == null ? "" : v.get(0);
	}

	/** Every value of a repeated text field, in the order sent. */
	public List<String> fields(String name) {
		List<String> v = fields.get(name);
		return v == null ? Collections.<String>emptyList() : Collections.unmodifiableList(v);
	}

	/** Bytes of a file part, null if none was sent. */
	public byte[] file(String name) {
		return files.get(name);
	}

	/** The JSON body (the `jsonobject` field is sent as the whole body). */
	public JSONObject json() throws Fail {
		try {
			return new JSONObject(new String(body, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new Fail("请求数据格式不正确");
		}
	}

	/** A request header, "" if missing. */
	public String header(String name) {
		String v = exchange.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	/** The logged-in user from HM-userId / HM-accessToken; Fail 500001 when missing or stale. */
	public Store.User user() throws Fail {
		Store.User u = store().sessionUser(header("HM-userId"), header("HM-accessToken"));
		if (u == null) throw new Fail(Fail.SESSION, "登录已失效，请重新登录");
		return u;
	}

	public Store store() {
		return server.store();
	}

	public StubServer server() {
		return server;
	}

	private void add(String name, String value) {
		fields.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
	}

	private void form(String text) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			add(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) return p.substring(9).replace("\"", "");
		}
		return "";
	}

	private void multipart(String boundary) {
		if (boundary.isEmpty()) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return;
			start = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int headEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd);
			if (end < 0) return;
			String head = new String(body, start, headEnd + 2 - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
			for (String line : head.split("\r\n")) {
				if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
				Matcher n = NAME.matcher(line.substring(20));
				if (!n.find()) continue;
				if (FILENAME.matcher(line).find()) files.put(n.group(1), content);
				else add(n.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}
}
