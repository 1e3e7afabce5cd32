/*
 * Keeps this app's saved settings in one private SharedPreferences file: first-run flags, city,
 * login name, nickname and icon, a cached car-type string, two sets of car fields and a per-user
 * car list. Callers go through getInstance(), which builds the single object on first use and
 * hands out a fresh Editor each time. Each setter puts its value and commits at once. The paired
 * choose-server and coupon-server methods copy fields between the static holders CarInfo and
 * CouponPackagesOrderComm and the file, in both directions.
 */
package com.mitador.haimacar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mitador.haimacar.app.MyApplication;
import com.mitador.haimacar.couponpackages.util.CouponPackagesOrderComm;
import com.mitador.haimacar.mycars.util.CarMember;
import com.mitador.haimacar.ui.util.CarInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferenceUtils {
    public static final String PREFERENCE_NAME = "haima_cusromer_saveInfo";
    /**
     * Filled once by the private constructor and shared by every method; all the getters read from
     * it directly.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Static and replaced on every getInstance() call, so a setter works only after getInstance()
     * has run at least once.
     */
    private static SharedPreferences.Editor editor;
    private static PreferenceUtils mPreferenceUtils;
    private static String FRIST_PREF = "first_pref";
    private static String ISLOGIN = "islogin";
    private static String FRIST_OPEN_CARTYPE = "first_open_carType";
    private static String CARTYPE_CONTENT = "carType_content";

    /**
     * Needs MyApplication.getInstance() to return a live application object, because it opens the
     * preferences file from it.
     */
    private PreferenceUtils() {
        mSharedPreferences = MyApplication.getInstance().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Not synchronized: two threads making the first call together could each build an object, but
     * both point the static fields at the same file.
     */
    public static PreferenceUtils getInstance() {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new PreferenceUtils();
        }
        editor = mSharedPreferences.edit();
        return mPreferenceUtils;
    }

    public void setFrist_PREF(boolean isFirst) {
        editor.putBoolean(FRIST_PREF, isFirst);
        editor.commit();
    }

    /**
     * Returns true until setFrist_PREF(false) has been committed, so a fresh install reads as a
     * first run.
     */
    public boolean isFrist_PREF() {
        return mSharedPreferences.getBoolean(FRIST_PREF, true);
    }
    public void setIsLogin(boolean isLogin) {
        editor.putBoolean(ISLOGIN, isLogin);
        editor.commit();
    }


    private static final String CITY = "city";

    public void setCity(String cityid) {
        editor.putString(CITY, cityid);
        editor.commit();
    }

    public String getCity() {
        // Gives "" when no city has been saved.
        return mSharedPreferences.getString(CITY, "");
    }


    private static final String LOGIN_USERNAME = "login_username";

    public void setUserName(String username) {
        editor.putString(LOGIN_USERNAME, username);
        editor.commit();
    }

    public String getUserName(){
        return mSharedPreferences.getString(LOGIN_USERNAME,"");
    }

    private static final String LOGIN_PASSWORD = "login_password";
    // kept in memory only, for the login form of this run; no clear copy stays in the file
    private String password = "";

    /**
     * Removing the key on every call leaves the file with no entry under it after any call, while
     * getPassword() serves the in-memory value.
     */
    public void setPassword(String password) {
        this.password = password;
        editor.remove(LOGIN_PASSWORD);
        editor.commit();
    }

    public String getPassword(){
        return password;
    }


    private static final String LOGIN_USER_NICKNAME = "login_user_nickname";

    public void setUserNickname(String nickname) {
        editor.putString(LOGIN_USER_NICKNAME, nickname);
        editor.commit();
    }

    public String getUserNickname(){
        return mSharedPreferences.getString(LOGIN_USER_NICKNAME,"");
    }

    private static final String LOGIN_USER_ICON = "login_user_icon";

    public void setUserIcon(String iconUrl) {
        editor.putString(LOGIN_USER_ICON, iconUrl);
        editor.commit();
    }

    public String getUserIcon(){
        return mSharedPreferences.getString(LOGIN_USER_ICON,"");
    }

    public void setFristOpenCarType(boolean isFrist) {
        editor.putBoolean(FRIST_OPEN_CARTYPE, isFrist);
        editor.commit();

    }
    public boolean isFristOpenCarType() {
        return mSharedPreferences.getBoolean(FRIST_OPEN_CARTYPE, true);
    }
    public void setCarTypeContent(String carTypeContent) {
        editor.putString(CARTYPE_CONTENT, carTypeContent);
        editor.commit();
    }
    public String getCarTypeContent() {
        return mSharedPreferences.getString(CARTYPE_CONTENT, "");
    }


    private static final String CHOOSE_SERVER_IMAGE = "choose_server_image";
    private static final String CHOOSE_SERVER_NAME = "choose_server_name";
    private static final String CHOOSE_SERVER_DISPLACEMENT = "choose_server_displacement";
    private static final String CHOOSE_SERVER_TIME = "choose_server_time";
    private static final String CHOOSE_SERVER_APPEARTIME = "choose_server_appearTime";
    private static final String CHOOSE_SERVER_RUNLENGTH = "choose_server_runlength";
    private static final String CHOOSE_SERVER_CONFIGID = "choose_server_configId";

    /**
     * Reads the seven current values from CarInfo and writes them in a single commit, so they are
     * stored together.
     */
    public void setChooseServer(){
        editor.putString(CHOOSE_SERVER_CONFIGID,CarInfo.getCarId());
        editor.putString(CHOOSE_SERVER_IMAGE,CarInfo.getCarImage());
        editor.putString(CHOOSE_SERVER_NAME,CarInfo.getCarName());
        editor.putString(CHOOSE_SERVER_DISPLACEMENT,CarInfo.getCarLength());
        editor.putString(CHOOSE_SERVER_TIME,CarInfo.getCarTime());
        editor.putString(CHOOSE_SERVER_APPEARTIME,CarInfo.getCarAppearTime());
        editor.putString(CHOOSE_SERVER_RUNLENGTH,CarInfo.getCarRunLength());
        editor.commit();
    }

    /**
     * Copies the saved values back into CarInfo. Id, image, name, displacement and appear time are
     * always overwritten, and unsaved keys give "". Run length and time are only filled in when
     * CarInfo has none yet.
     */
    public void getChooseServer(){
        CarInfo.setCarId(getChooseServerConfigId());
        CarInfo.setCarImage(getChooseServerImage());
        CarInfo.setCarName(getChooseServerName());
        CarInfo.setCarLength(getChooseServerDisplacement());
        CarInfo.setCarAppearTime(getChooseServerAppeartime());
        // For example, if CarInfo already holds a run length of "20000" and the file holds
        // "15000", CarInfo keeps "20000". If CarInfo's value is empty, it takes "15000".
        if (TextUtils.isEmpty(CarInfo.getCarRunLength())){
            CarInfo.setCarRunLength(getChooseServerRunlength());
        }
        if (TextUtils.isEmpty(CarInfo.getCarTime())){
            CarInfo.setCarTime(getChooseServerTime());
        }
    }

    public String getChooseServerConfigId(){return mSharedPreferences.getString(CHOOSE_SERVER_CONFIGID,"");}

    public String getChooseServerAppeartime(){return mSharedPreferences.getString(CHOOSE_SERVER_APPEARTIME,"");}

    public String getChooseServerImage(){
        return mSharedPreferences.getString(CHOOSE_SERVER_IMAGE,"");
    }

    public String getChooseServerName(){
        return mSharedPreferences.getString(CHOOSE_SERVER_NAME,"");
    }

    public String getChooseServerTime(){
        return mSharedPreferences.getString(CHOOSE_SERVER_TIME,"");
    }

    public String getChooseServerDisplacement(){
        return mSharedPreferences.getString(CHOOSE_SERVER_DISPLACEMENT,"");
    }

    public String getChooseServerRunlength(){
        return mSharedPreferences.getString(CHOOSE_SERVER_RUNLENGTH,"");
    }

    private static final String COUPON_SERVER_IMAGE = "coupon_server_image";
    private static final String COUPON_SERVER_NAME = "coupon_server_name";
    private static final String COUPON_SERVER_DISPLACEMENT = "coupon_server_displacement";
    private static final String COUPON_SERVER_CONFIGID = "coupon_server_configId";
    private static final String COUPON_SERVER_BRANDID = "coupon_server_brandId";

    /**
     * Writes five values from CouponPackagesOrderComm with one commit.
     */
    public void setCouponServer(){
        editor.putString(COUPON_SERVER_CONFIGID,CouponPackagesOrderComm.getCarConfigId());
        editor.putString(COUPON_SERVER_BRANDID,CouponPackagesOrderComm.getBrandId());
        editor.putString(COUPON_SERVER_IMAGE,CouponPackagesOrderComm.getCarImage());
        editor.putString(COUPON_SERVER_NAME,CouponPackagesOrderComm.getCarName());
        editor.putString(COUPON_SERVER_DISPLACEMENT,CouponPackagesOrderComm.getDisplacement());
        editor.commit();
    }

    /**
     * Overwrites all five fields in CouponPackagesOrderComm with the stored values, using "" for
     * any key never saved.
     */
    public void getCouponServer(){
        CouponPackagesOrderComm.setCarConfigId(getCouponServerConfigId());
        CouponPackagesOrderComm.setBrandId(getCouponServerBrandId());
        CouponPackagesOrderComm.setCarImage(getCouponServerImage());
        CouponPackagesOrderComm.setCarName(getCouponServerName());
        CouponPackagesOrderComm.setDisplacement(getCouponServerDisplacement());
    }

    public String getCouponServerConfigId(){return mSharedPreferences.getString(COUPON_SERVER_CONFIGID,"");}
    public String getCouponServerBrandId(){return mSharedPreferences.getString(COUPON_SERVER_BRANDID,"");}
    public String getCouponServerImage(){
        return mSharedPreferences.getString(COUPON_SERVER_IMAGE,"");
    }
    public String getCouponServerName(){
        return mSharedPreferences.getString(COUPON_SERVER_NAME,"");
    }
    public String getCouponServerDisplacement(){
        return mSharedPreferences.getString(COUPON_SERVER_DISPLACEMENT,"");
    }

    private static final String MYCAR_LIST = "mycar_list";

    /**
     * Rebuilds the whole stored set: it keeps the entries of other users, adds entries for the
     * current user from the list, and writes the result back.
     */
    public void setMyCarList(List<CarMember> list){
        Set<String> setlist = new HashSet<String>();
        // other users' cars on this phone stay
        for (String car : mSharedPreferences.getStringSet(MYCAR_LIST, setlist)) {
            if (!car.endsWith("," + getUserName())) setlist.add(car);
        }
        // When the list is empty, only the other users' entries are written back, so the current
        // user's stored cars are cleared.
        if (list.size()>0) {
            for (int i = 0; i < list.size() - 1; i++) {
                // stored as "<car>,<username>"
                setlist.add(list.get(i).getCarMember()+","+getUserName());
            }
        }
        editor.putStringSet(MYCAR_LIST,setlist);
        editor.commit();
    }

    /**
     * Returns only the entries whose last comma-separated part equals the current login name, in
     * HashSet order, which is not the order they were saved in. It returns an empty list when
     * nothing is stored.
     */
    public List<CarMember> getMyCarList(){
        List<CarMember> list = new ArrayList<>();
        Set<String> setlist = new HashSet<>();
        setlist = mSharedPreferences.getStringSet(MYCAR_LIST,setlist);
        if (setlist.size()>0){
            String datalist[] = setlist.toArray(new String[setlist.size()]);
            for (int i = 0 ; i < datalist.length; i++){
                // For example, "A123,alice" splits into ["A123", "alice"], and it matches when
                // getUserName() returns "alice".
                String devide[] = datalist[i].split(",");
                if(devide[devide.length-1].equals(getUserName())){
                    // The whole stored string, including its ",username" suffix, is passed to
                    // CarMember.
                    list.add(new CarMember(datalist[i]));
                }
            }
            return list;
        }else {
            return list;
        }
    }



}
