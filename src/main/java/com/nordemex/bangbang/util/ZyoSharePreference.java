/*
 * Wraps one private SharedPreferences file holding login state: the LoginModel as JSON, the saved
 * account, password and login type, and typed get/set helpers for other keys. Every write uses
 * apply, so later reads in the same process see it at once while the disk write happens in the
 * background. ApiHelper reads the account here on every request.
 */
package com.nordemex.bangbang.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nordemex.bangbang.vo.LoginModel;

public class ZyoSharePreference {
    private static final String SP_NAME = "zyo_share_preference";
    private static final String SP_KEY_LOGIN_INFO = "SP_KEY_LOGIN_INFO";
    private static final String SP_KEY_USER_ACCOUNT = "SP_KEY_USER_ACCOUNT";
    private static final String SP_KEY_USER_PASSWORD = "SP_KEY_USER_PASSWORD";
    private static final String SP_KEY_LOGIN_TYPE = "SP_KEY_LOGIN_TYPE";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static <T> T getLoginInfo(Context context, Class<T> clazz) {
        String json = getSp(context).getString(SP_KEY_LOGIN_INFO, null);
        // Returns null when nothing has been saved, e.g. after clearUserInfo; the class parameter
        // sets the type Gson builds.
        return json == null ? null : new Gson().fromJson(json, clazz);
    }

    public static void saveLoginInfo(Context context, LoginModel loginModel) {
        // Gson writes only fields, so a LoginModel is stored as its stud_list array.
        getSp(context).edit().putString(SP_KEY_LOGIN_INFO, new Gson().toJson(loginModel)).apply();
    }

    public static void setValue(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static void setValue(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static void setValue(Context context, String key, long value) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static void setValue(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Missing keys read as 0, and in the methods below as 0 or false, so an unset key can't be
     * told apart from a stored zero.
     */
    public static int getIntValue(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static long getLongValue(Context context, String key) {
        return getSp(context).getLong(key, 0);
    }

    public static boolean getBooleanValue(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static String getUserAccount(Context context) {
        // The empty default makes ApiHelper send no X-Account header before any login.
        return getSp(context).getString(SP_KEY_USER_ACCOUNT, "");
    }

    public static void setUserAccount(Context context, String account) {
        setValue(context, SP_KEY_USER_ACCOUNT, account);
    }

    public static String getUserPassword(Context context) {
        return getSp(context).getString(SP_KEY_USER_PASSWORD, "");
    }

    public static void setUserPassword(Context context, String password) {
        setValue(context, SP_KEY_USER_PASSWORD, password);
    }

    public static String getLoginType(Context context) {
        // Defaults to "0", the login type the tests pass to login.
        return getSp(context).getString(SP_KEY_LOGIN_TYPE, "0");
    }

    public static void setLoginType(Context context, String loginType) {
        setValue(context, SP_KEY_LOGIN_TYPE, loginType);
    }

    // 退出登录：清除登录信息和所选宝贝，保留账号密码便于再次登录
    public static void clearUserInfo(Context context) {
        // The two selected-baby keys are literal strings here, so they must match the names used
        // where they are written; account, password and login type stay, so ApiHelper keeps
        // sending X-Account after logout.
        getSp(context).edit()
                .remove(SP_KEY_LOGIN_INFO)
                .remove("SP_KEY_SELECT_BABY_INDEX")
                .remove("SP_KEY_SELECT_BABY_UID")
                .apply();
    }
}
