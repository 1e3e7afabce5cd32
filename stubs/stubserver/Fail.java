// Part of the stand-in for the app's server: an error reply {"ret":0,"data":[{"code","message"[,"extra"]}]}.
package stubserver;

public class Fail extends Exception {
	/** A refused request (the app shows the message). */
	public static final String ERROR = "400";
	/** Missing or stale session: the app drops its login. */
	public static final String SESSION = "500001";
	/** Forced upgrade; extra = {version,url,details}. */
	public static final String UPGRADE = "CommonMessage.Error071";

	public final String code;
	public final Object extra;

	public Fail(String message) {
		this(ERROR, message, null);
	}

	public Fail(String code, String message) {
		this(code, message, null);
	}

	public Fail(String code, String message, Object extra) {
		super(message);
		this.code = code;
		this.extra = extra;
	}
}
