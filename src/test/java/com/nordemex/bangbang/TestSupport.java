package com.nordemex.bangbang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nordemex.bangbang.activity.BaseActivity;
import com.nordemex.bangbang.activity.LoginActivity;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.util.Crypto;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.LoginModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the server stand-in around each test, as a fresh process of the app would meet it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    public static final String ACCOUNT = "13800000000";
    public static final String PASSWORD = "123456";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(URI.create(app.getString(R.string.api_base_url)).getPort());
        server.data.app_version.version_no = 109;
        // the host's media player plays the app's raw sounds and videos
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // statics live as long as the process: a new test is a new process
        for (String name : new String[]{"appVersionChecked", "mLoginModel", "userInfo", "mAlertDialog"}) {
            Field field = BaseActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        Field loginDialog = LoginActivity.class.getDeclaredField("mAlertDialog");
        loginDialog.setAccessible(true);
        loginDialog.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (background requests deliver there). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs the demo account in with the app's own request and stores it as LoginActivity does. */
    protected LoginModel storeLogin() {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        LoginModel model = ApiHelper.getApiService().login(ACCOUNT, Crypto.encrypt(PASSWORD + time), "0")
                .blockingFirst().data;
        ZyoSharePreference.setUserAccount(app, ACCOUNT);
        ZyoSharePreference.setUserPassword(app, PASSWORD);
        ZyoSharePreference.saveLoginInfo(app, model);
        return model;
    }

    /** The activity that the given one started last, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
