/*
 * Retrofit interface for the server's endpoints, each path relative to the base URL and each
 * returning an Observable of the ApiResult envelope. The observables are cold, so nothing is sent
 * until something subscribes, as ApiRequest does. Query, form, JSON-body and multipart styles are
 * mixed from endpoint to endpoint.
 */
package com.nordemex.bangbang.network;

import com.nordemex.bangbang.vo.ApiResult;
import com.nordemex.bangbang.vo.AppVersion;
import com.nordemex.bangbang.vo.BodyParam;
import com.nordemex.bangbang.vo.GameLog;
import com.nordemex.bangbang.vo.LevelInfo;
import com.nordemex.bangbang.vo.LoginModel;
import com.nordemex.bangbang.vo.LotteryConfig;
import com.nordemex.bangbang.vo.NewsModel;
import com.nordemex.bangbang.vo.RankConfig;
import com.nordemex.bangbang.vo.UserInfo;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {

    @GET("api/app/version")
    Observable<ApiResult<AppVersion>> getAppVersion(@Query("platform") String platform, @Query("package_name") String packageName);

    @GET("api/user/info")
    Observable<ApiResult<UserInfo>> getUserInfo(@Query("uid") String uid);

    /**
     * BodyParam objects are written as JSON by the Gson converter, with their field names as keys.
     */
    @POST("api/sms/code")
    Observable<ApiResult<String>> sendVerificationCode(@Body BodyParam.SendVerCode body);

    @POST("api/account/reset_password")
    Observable<ApiResult<LoginModel>> resetPassword(@Body BodyParam.ResetPasswordRequest body);

    /**
     * The String parts go out as plain text through the scalars converter; the photo part is built
     * by Tool.createPartFromPart under the form name "photo".
     */
    @Multipart
    @POST("api/student/add")
    Observable<ApiResult<LoginModel>> addChildren(@Part("name") String name, @Part("birthday") String birthday,
                                                  @Part("code_person_sex") String gender, @Part("code_class_t1") String grade,
                                                  @Part MultipartBody.Part photo);

    /**
     * Sent as URL-encoded form fields; the tests pass Crypto.encrypt(password + timestamp) as
     * password and "0" as the login type.
     */
    @FormUrlEncoded
    @POST("api/account/login")
    Observable<ApiResult<LoginModel>> login(@Field("account") String account, @Field("password") String password,
                                            @Field("login_type") String loginType);

    @POST("api/account/register")
    Observable<ApiResult<LoginModel>> register(@Body BodyParam.RegisterRequest body);

    @GET("api/config/lottery")
    Observable<ApiResult<LotteryConfig>> getLotteryConfig(@Query("activity_id") int activityId);

    @GET("api/config/rank")
    Observable<ApiResult<RankConfig>> getRankConfig(@Query("activity_id") int activityId);

    @GET("api/level/list")
    Observable<ApiResult<LevelInfo>> getLevelList(@Query("uid") String uid);

    /**
     * The student id is sent under the query name uid; level number and lesson id select a single
     * lesson's report.
     */
    @GET("api/game/log")
    Observable<ApiResult<GameLog>> getGameLog(@Query("uid") String studentId, @Query("level_no") int levelNo, @Query("lesn_id") int lesnId);

    @GET("api/news/list")
    Observable<ApiResult<NewsModel>> getNewsList();

    /**
     * Multipart like addChildren: uid as a text part plus the image file part.
     */
    @Multipart
    @POST("api/student/avatar")
    Observable<ApiResult<String>> postUserAvatar(@Part("uid") String uid, @Part MultipartBody.Part photo);

    @POST("api/student/update")
    Observable<ApiResult<LoginModel>> updateUserInfo(@Body BodyParam.UpdateUserRequest body);
}
