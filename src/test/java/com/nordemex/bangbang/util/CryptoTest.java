/*
 * Checks against the test server that login accepts only a password encrypted together with a
 * current yyyyMMddHHmmss timestamp, and that ApiHelper.getToken is repeatable and changes when
 * either the uid or the time changes.
 */
package com.nordemex.bangbang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.nordemex.bangbang.TestSupport;
import com.nordemex.bangbang.network.ApiHelper;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CryptoTest extends TestSupport {

    private String login(String password, long millis) {
        // The timestamp uses the default locale and time zone and is appended to the plain
        // password before encryption.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(millis));
        return ApiHelper.getApiService().login(ACCOUNT, Crypto.encrypt(password + time), "0").blockingFirst().message;
    }

    @Test
    public void serverTakesOnlyAFreshEncryptedPassword() {
        long now = System.currentTimeMillis();
        assertEquals("登录成功", login(PASSWORD, now));
        // A timestamp an hour old must be refused as expired even with the right password.
        assertEquals("请求已过期，请检查手机时间", login(PASSWORD, now - 3600_000));
        assertEquals("密码错误", login("654321", now));
    }

    @Test
    public void tokenDependsOnUidAndTime() {
        String token = ApiHelper.getToken("10001", "20240101120000");
        assertEquals(token, ApiHelper.getToken("10001", "20240101120000"));
        assertNotEquals(token, ApiHelper.getToken("10002", "20240101120000"));
        assertNotEquals(token, ApiHelper.getToken("10001", "20240101120001"));
    }
}
