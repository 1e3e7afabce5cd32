// Stands in for the app's server (its service at <host>/service): a small working replacement on the JDK's HTTP server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Routes are keyed by the path after /service; each area class adds its own in register(StubServer). */
public class StubServer {
	static final String PREFIX = "/service";
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Store store = new Store();
	private HttpServer http;
	private ExecutorService pool;

	private StubServer() {
		route("/file/get", StubServer::file);
		AccountRoutes.register(this);
		ProfileRoutes.register(this);
		CarRoutes.register(this);
		ServiceRoutes.register(this);
		VoucherRoutes.register(this);
		ShopRoutes.register(this);
		PayRoutes.register(this);
		OrderRoutes.register(this);
		CouponRoutes.register(this);
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.host());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** What HttpAsyncTask.host is set to. */
	public String host() {
		return "http://127.0.0.1:" + port() + PREFIX;
	}

	/** URL of a file kept by Store.putFile, served by GET /file/get. */
	public String fileUrl(String id) {
		return host() + "/file/get?id=" + id;
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	public Store store() {
		return store;
	}

	/** Adds a route; a path may be taken once only. */
	public void route(String path, Route route) {
		if (routes.put(path, route) != null) throw new IllegalStateException("route taken twice: " + path);
	}

	public Map<String, Route> routes() {
		return Collections.unmodifiableMap(routes);
	}

	private static Object file(Request req) throws Fail {
		Store.StoredFile f = req.store().files.get(req.field("id"));
		return f == null ? Reply.status(404, "文件不存在") : Reply.bytes(f.contentType, f.bytes);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String full = ex.getRequestURI().getPath();
			Route route = full.startsWith(PREFIX + "/") ? routes.get(full.substring(PREFIX.length())) : null;
			if (route == null) {
				send(ex, Reply.status(404, "Not Found"));
				return;
			}
			JSONObject reply;
			try {
				Request req = new Request(this, ex, full.substring(PREFIX.length()));
				Object data;
				synchronized (store) {
					data = route.handle(req);
				}
				if (data instanceof Reply) {
					send(ex, (Reply) data);
					return;
				}
				reply = Json.obj("ret", 1, "queryTime", System.currentTimeMillis(), "data", data == null ? "" : data);
			} catch (Fail f) {
				reply = Json.obj("ret", 0, "data", new JSONArray().put(Json.obj("code", f.code, "message", f.getMessage(), "extra", f.extra)));
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, Reply.status(500, String.valueOf(e)));
				return;
			}
			send(ex, Reply.bytes("application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8)));
		}
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.contentType);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}
}
