/*
 * Holds the current user's nickname, head icon and phone number in static fields that the whole
 * process shares. Each field starts as an empty string, the setters overwrite it, and clean resets
 * all three to empty.
 */
package com.mitador.haimacar.profile.util;

public class SelfInfo {
    private static String userNickname = "";
    private static String headIcon = "";
    private static String tel = "";

    public static String getUserNickname() {
        return userNickname;
    }

    public static void setUserNickname(String userNickname) {
        SelfInfo.userNickname = userNickname;
    }

    public static String getHeadIcon() {
        return headIcon;
    }

    public static void setHeadIcon(String headIcon) {
        SelfInfo.headIcon = headIcon;
    }

    public static String getTel() {
        return tel;
    }

    public static void setTel(String tel) {
        SelfInfo.tel = tel;
    }

    public static void clean(){
        userNickname = "";
        headIcon = "";
        tel = "";
    }
}
