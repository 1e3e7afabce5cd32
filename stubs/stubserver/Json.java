// Part of the stand-in for the app's server: builds reply objects without checked exceptions.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class Json {
	/** obj("key", value, "key2", value2...); a null value leaves its key out. */
	public static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** o.put(key, value) without the checked exception. */
	public static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
