/*
 * Builds one Retrofit ApiService on first use and offers helpers for the base URL, MD5 tokens and
 * image URLs. The service's OkHttp client reads the saved account on every request, so a login
 * stored later is sent without rebuilding the client.
 */
package com.nordemex.bangbang.network;

import android.text.TextUtils;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.ZyoApplication;
import com.nordemex.bangbang.util.ZyoSharePreference;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiHelper {
    // 与H5页面约定的token密钥
    private static final String TOKEN_KEY = "bangbang-h5-token";
    /**
     * Created lazily by getApiService and reused for the life of the process.
     */
    private static ApiService apiService;

    public static String getBaseUrl() {
        return ZyoApplication.getInstance().getString(R.string.api_base_url);
    }

    /**
     * Synchronized so two threads calling at once cannot each build a service.
     */
    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            // 已登录账号随请求带上，服务端据此找到家庭
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request.Builder builder = chain.request().newBuilder();
                // The account is read per request, not when the client is built, so a login or
                // account change applies to the next call; an empty account sends no X-Account
                // header.
                String account = ZyoSharePreference.getUserAccount(ZyoApplication.getInstance());
                if (!TextUtils.isEmpty(account)) {
                    builder.header("X-Account", account);
                }
                return chain.proceed(builder.build());
            }).build();
            // The scalars converter is added before Gson, so String @Part values go out as plain
            // text rather than JSON-quoted strings; Retrofit also requires the base URL to end
            // with "/".
            apiService = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Returns the MD5 of uid + timestamp + TOKEN_KEY in UTF-8 as 32 lowercase hex digits;
     * BigInteger(1, …) reads the bytes as positive, and %032x restores leading zeros it drops, so
     * a digest starting 0x0a still yields 32 characters.
     */
    public static String getToken(String uid, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((uid + timestamp + TOKEN_KEY).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null, empty and "http…" paths pass through unchanged; relative paths are joined to the base
     * URL with one leading slash removed, e.g. "/img/a.png" becomes base + "img/a.png".
     */
    public static String getImgUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }
}
