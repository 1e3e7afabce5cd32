// Part of the stand-in for the app's server: one path's handler.
package stubserver;

/**
 * Returns the reply's data: a JSONObject, JSONArray, String or Number, or null for "". A Fail becomes a ret-0 reply;
 * a Reply is sent as it is (status, content type, bytes). Any other exception is a 500.
 */
@FunctionalInterface
public interface Route {
	Object handle(Request req) throws Exception;
}
