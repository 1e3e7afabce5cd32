/*
 * Wraps one private SharedPreferences file holding session, user, upgrade and notification
 * settings behind a lazily created singleton. Callers go through getInstance(), which builds the
 * instance on first use and then puts a fresh Editor in a static field on each call. Every setter
 * writes through that shared editor and commits at once, while getters read the preferences
 * directly with a fixed default. The preferences come from BaseApplication.getInstance(), so the
 * application object must exist before the first call.
 */
package com.mitador.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitador.commonlib.app.BaseApplication;

/**
 * CommonPreferenceUtils.java
 * 项目中所有共用配置项存放的工具类
 */
public class CommonPreferenceUtils {

	/**
	 * Name of the preferences file; changing it leaves previously saved values in the old file,
	 * unread.
	 */
	public static final String PREFERENCE_NAME = "kakacommonInfo";

	/**
	 * Static and assigned by the constructor, so it is shared by every instance and any subclass
	 * instance.
	 */
	protected static SharedPreferences mSharedPreferences;

	/**
	 * Replaced on every getInstance() call; setters reach it through this static field, not
	 * through the instance they are called on.
	 */
	protected static SharedPreferences.Editor editor;

	private static CommonPreferenceUtils mPreferenceUtils;

	/**
	 * 用户修改原因未知
	 */
	public static final int USER_ID_CHANGE_REASON_UNKNOWN = 0;

	/**
	 * 用户修改原因是登录
	 */
	public static final int USER_ID_CHANGE_REASON_LOGIN = 1;

	/**
	 * 用户修改原因是退出登录
	 */
	public static final int USER_ID_CHANGE_REASON_LOGOUT = 2;

	/**
	 * 用户修改原因是session过期
	 */
	public static final int USER_ID_CHANGE_REASON_SESSION_INVALID = 3;

	// --------------------其它需要使用的key-start------------------

	private final static String SHOP_ACCESSTOKEN = "shop_accesstoken";

	private final static String SHOP_TOKNEN = "shop_token";

	private final static String SESSION_ID = "sessionId";

	private final static String SERVER_ID = "serverId";

	private final static String USER_ID = "user_id";

	private final static String USER_ID_CHANGE_REASON = "user_id_change_reason";

	private final static String APP_VERSION = "app_version";

	private final static String APP_TYPE = "app_type";

	private final static String UPGRADE_APP_VERSION = "upgrade_app_version";

	private final static String UPGRADE_URL = "upgrade_url";

	private final static String UPGRADE_INFO = "upgrade_info";

	private final static String SECRET_KEY = "secret_key";

	private final static String FORCE_UPGRADE = "force_upgrade";
	/** 标识是否是ot商家 */
	private final static String ISOTBUSINESS = "isotBusiness";
	
	//--------------------其它需要使用的key-end/
	
	//通知开关设置-start//
	private final static String NOTIFICATOIN_SWITCH = "notification_switch";
	private final static String NOTIFICATOIN_VIBRATE_SWITCH = "notification_vibrate_switch";
	private final static String NOTIFICATOIN_SOUND_SWITCH = "notification_sound_switch";

	/**
	 * Protected so subclasses can be built; each construction reassigns the static
	 * mSharedPreferences.
	 */
	protected CommonPreferenceUtils() {

		mSharedPreferences = BaseApplication.getInstance().getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static CommonPreferenceUtils getInstance() {
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new CommonPreferenceUtils();
		}
		// A new Editor is taken on each call, so edits staged on the previous one but not
		// committed are dropped; the setters avoid this by committing immediately.
		editor = mSharedPreferences.edit();
		return mPreferenceUtils;
	}

	/**
	 * Android keeps only a weak reference to registered listeners, so the caller must hold its own
	 * reference for callbacks to keep arriving.
	 */
	public void registerListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mSharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	public void clear() {
		// Committed at once, like the setters: the next getInstance() replaces the editor and
		// would drop a clear that was only staged.
		editor.clear();
		editor.commit();
	}


	/**
	 * commit() writes to disk synchronously on the calling thread; its success flag is ignored
	 * here and in every setter.
	 */
	public void setSessionId(String sessionId) {
		editor.putString(SESSION_ID, sessionId);
		editor.commit();
	}

	public String getSessionId() {
		// String getters return an empty string when the key was never saved or clear() removed
		// it.
		return mSharedPreferences.getString(SESSION_ID, "");
	}

	public void setServerId(String serverId) {
		editor.putString(SERVER_ID, serverId);
		editor.commit();
	}

	public String getServerId() {
		return mSharedPreferences.getString(SERVER_ID, "");
	}

	public void setAccessToken(String accesstoken) {
		editor.putString(SHOP_ACCESSTOKEN, accesstoken);
		editor.commit();
	}

	public String getAccessToken() {
		return mSharedPreferences.getString(SHOP_ACCESSTOKEN, "");
	}
	
	public void setRongToken(String token) {
		editor.putString(SHOP_TOKNEN, token);
		editor.commit();
	}

	public String getRongToken() {
		return mSharedPreferences.getString(SHOP_TOKNEN, "");
	}
	public void setIsBusiness(boolean isOtBusiness){
		// Stored under the isotBusiness key and read back by isOtBusiness(), which defaults to
		// false.
		editor.putBoolean(ISOTBUSINESS, isOtBusiness);
		editor.commit();
	}
	public boolean isOtBusiness(){
	return	mSharedPreferences.getBoolean(ISOTBUSINESS, false);
	}
	
	/**
	 * Writes the id and its change reason in one commit, so both land together; for example
	 * setUserId("", USER_ID_CHANGE_REASON_LOGOUT) stores an empty id with reason 2.
	 */
	public void setUserId(String userId,int changeReason) {
		editor.putString(USER_ID, userId);
		editor.putInt(USER_ID_CHANGE_REASON, changeReason);
		editor.commit();
	}

	public String getUserId() {
		return mSharedPreferences.getString(USER_ID, "");
	}

	/**
	 *
	 * @return <br>{@link #USER_ID_CHANGE_REASON_LOGIN}:登录。<br>{@link #USER_ID_CHANGE_REASON_LOGOUT}:退出登录。<br>{@link #USER_ID_CHANGE_REASON_SESSION_INVALID}:session过期。
	 */
	public int getUserIdChangeReason() {
		// A user id never set through setUserId reads as USER_ID_CHANGE_REASON_UNKNOWN (0).
		return mSharedPreferences.getInt(USER_ID_CHANGE_REASON, USER_ID_CHANGE_REASON_UNKNOWN);
	}

	public void setAppVersion(String appVersion) {
		editor.putString(APP_VERSION, appVersion);
		editor.commit();
	}

	public String getAppVersion() {
		return mSharedPreferences.getString(APP_VERSION, "");
	}

	public void setAppType(String type) {
		editor.putString(APP_TYPE, type);
		editor.commit();
	}

	public String getAppType() {
		return mSharedPreferences.getString(APP_TYPE, "");
	}

	public void setUpgradeAppVersion(String version) {
		editor.putString(UPGRADE_APP_VERSION, version);
		editor.commit();
	}

	public String getUpgradeAppVersion() {
		return mSharedPreferences.getString(UPGRADE_APP_VERSION, "");
	}

	public void setUpgradeUrl(String url) {
		editor.putString(UPGRADE_URL, url);
		editor.commit();
	}

	public String getUpgradeUrl() {
		return mSharedPreferences.getString(UPGRADE_URL, "");
	}

	public void setUpgradeInfo(String info) {
		editor.putString(UPGRADE_INFO, info);
		editor.commit();
	}

	public String getUpgradeInfo() {
		return mSharedPreferences.getString(UPGRADE_INFO, "");
	}

	public void setForceUpgrade(boolean forceUpgrade) {
		editor.putBoolean(FORCE_UPGRADE, forceUpgrade);
		editor.commit();
	}

	public boolean getForceUpgrade() {
		return mSharedPreferences.getBoolean(FORCE_UPGRADE, false);
	}

	public void setSecretKey(String secretKey) {
		// Stored as plain text in the private preferences file like every other value here.
		editor.putString(SECRET_KEY, secretKey);
		editor.commit();
	}

	public String getSecretKey() {
		return mSharedPreferences.getString(SECRET_KEY, "");
	}

	/**
	 * 设置通知开关
	 * 
	 * @param onoff
	 *            true开 ，false关
	 */
	public void setNotificatoinSwitch(boolean onoff) {
		editor.putBoolean(NOTIFICATOIN_SWITCH, onoff);
		editor.commit();
	}

	/**
	 * 是否设置通知开关
	 * 
	 * @return true开 ，false关
	 */
	public boolean getNotificatoinSwitch() {
		// Defaults to true, so notifications count as enabled until turned off; the vibrate and
		// sound switches below use the same default.
		return mSharedPreferences.getBoolean(NOTIFICATOIN_SWITCH, true);
	}

	/**
	 * 设置通知是否振动
	 * 
	 * @param onoff
	 *            true开 ，false关
	 */
	public void setNotificatoinVibrateSwitch(boolean onoff) {
		editor.putBoolean(NOTIFICATOIN_VIBRATE_SWITCH, onoff);
		editor.commit();
	}

	/**
	 * 是否设置通知振动开关
	 * 
	 * @return true开 ，false关
	 */
	public boolean getNotificatoinVibrateSwitch() {
		return mSharedPreferences.getBoolean(NOTIFICATOIN_VIBRATE_SWITCH, true);
	}

	/**
	 * 设置通知是否声音
	 * 
	 * @param onoff
	 *            true开 ，false关
	 */
	public void setNotificatoinSoundSwitch(boolean onoff) {
		editor.putBoolean(NOTIFICATOIN_SOUND_SWITCH, onoff);
		editor.commit();
	}

	/**
	 * 是否设置通知声音开关
	 * 
	 * @return true开 ，false关
	 */
	public boolean getNotificatoinSoundSwitch() {
		return mSharedPreferences.getBoolean(NOTIFICATOIN_SOUND_SWITCH, true);
	}
	
}
