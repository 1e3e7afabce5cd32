// Part of the stand-in for the app's server: its in-memory state (users, sessions, SMS codes, files, per-area state).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/** Routes run one at a time, holding this object's lock. */
public class Store {
	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	/** access token → user id */
	public final Map<String, Long> sessions = new HashMap<String, Long>();
	/** purpose + " " + mobile → the code last sent */
	public final Map<String, Code> codes = new HashMap<String, Code>();
	/** mobile → text of the last SMS sent to it */
	public final Map<String, String> lastSms = new HashMap<String, String>();
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();
	public long codeLifetimeMillis = 5 * 60 * 1000;
	/** From data/version.properties; url may be a path under the service. */
	public String latestVersion, minimumVersion, versionUrl, versionDetails;
	private final SecureRandom random = new SecureRandom();
	private long lastId;

	public Store() {
		Properties v = Data.properties("version.properties");
		latestVersion = v.getProperty("latest");
		minimumVersion = v.getProperty("minimum");
		versionUrl = v.getProperty("url");
		versionDetails = v.getProperty("details");
	}

	public static class User {
		public final long id;
		public final long registeredAt = System.currentTimeMillis();
		public String mobile, nickName, referralCode;
		public String headIcon = "";
		/** the referral code given at registration, "" if none */
		public String referredBy = "";
		private String salt, hash;

		User(long id) {
			this.id = id;
		}

		public void setPassword(String password) {
			salt = Long.toHexString(new SecureRandom().nextLong());
			hash = sha256(salt + password);
		}

		public boolean checkPassword(String password) {
			return hash.equals(sha256(salt + password));
		}
	}

	public static class Code {
		public final String code;
		public final long sentAt = System.currentTimeMillis(), expiresAt;

		Code(String code, long lifetime) {
			this.code = code;
			expiresAt = sentAt + lifetime;
		}
	}

	public static class StoredFile {
		public final String contentType;
		public final byte[] bytes;

		StoredFile(String contentType, byte[] bytes) {
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** Per-area state: one instance of each class (public no-argument constructor), made on first use. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T area(Class<T> type) {
		return (T) areas.computeIfAbsent(type, t -> {
			try {
				return t.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Ids shared by all areas: 1, 2, 3... */
	public synchronized long nextId() {
		return ++lastId;
	}

	public String randomDigits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(random.nextInt(10));
		return b.toString();
	}

	public String randomPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 8; i++) b.append(chars.charAt(random.nextInt(chars.length())));
		return b.toString();
	}

	public User addUser(String mobile, String password) {
		User u = new User(nextId());
		u.mobile = mobile;
		u.nickName = "车主" + mobile.substring(mobile.length() - 4);
		u.setPassword(password);
		do {
			u.referralCode = (1 + random.nextInt(9)) + randomDigits(7);
		} while (userByReferralCode(u.referralCode) != null);
		users.put(u.id, u);
		return u;
	}

	public User userByMobile(String mobile) {
		for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
		return null;
	}

	public User userByReferralCode(String code) {
		for (User u : users.values()) if (u.referralCode.equals(code)) return u;
		return null;
	}

	/** Opens a session: the new access token. */
	public String login(User u) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(token, u.id);
		return token;
	}

	public User sessionUser(String userId, String token) {
		Long id = sessions.get(token);
		return id != null && String.valueOf(id).equals(userId) ? users.get(id) : null;
	}

	/** What the SMS gateway would send: written to the log. */
	public void sms(String mobile, String text) {
		lastSms.put(mobile, text);
		System.out.println("SMS to " + mobile + ": " + text);
	}

	public void sendCode(String purpose, String mobile) {
		Code c = new Code(randomDigits(6), codeLifetimeMillis);
		codes.put(purpose + " " + mobile, c);
		sms(mobile, "验证码 " + c.code + "，" + codeLifetimeMillis / 60000 + "分钟内有效。");
	}

	/** Checks and uses up the code last sent to mobile for purpose. */
	public void checkCode(String purpose, String mobile, String code) throws Fail {
		Code c = codes.get(purpose + " " + mobile);
		if (c == null) throw new Fail("请先获取验证码");
		if (System.currentTimeMillis() > c.expiresAt) {
			codes.remove(purpose + " " + mobile);
			throw new Fail("验证码已过期，请重新获取");
		}
		if (!c.code.equals(code)) throw new Fail("验证码错误");
		codes.remove(purpose + " " + mobile);
	}

	/** The code last sent to mobile for any purpose, null if none is pending. */
	public String lastCode(String mobile) {
		Code last = null;
		for (Map.Entry<String, Code> e : codes.entrySet())
			if (e.getKey().endsWith(" " + mobile) && (last == null || e.getValue().sentAt >= last.sentAt)) last = e.getValue();
		return last == null ? null : last.code;
	}

	/** Keeps bytes to serve at StubServer.fileUrl(id); returns the id. */
	public String putFile(String contentType, byte[] bytes) {
		String id = String.valueOf(nextId());
		files.put(id, new StoredFile(contentType, bytes));
		return id;
	}

	static String sha256(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
