package com.nordemex.bangbang.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;
import com.nordemex.bangbang.activity.ParentSpaceActivity;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.LoginModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FragmentsTest extends TestSupport {

    private ParentSpaceActivity host;

    private Fragment attach(Fragment fragment) {
        storeLogin();
        host = Robolectric.buildActivity(ParentSpaceActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void accountInfoSavesAnEditOnTheServer() {
        Fragment form = attach(AccountInfoFragment.newInstance());
        EditText name = form.requireView().findViewById(R.id.student_name_et);
        assertEquals("王小明", name.getText().toString());

        name.setText(" ");
        form.requireView().findViewById(R.id.confirm_edit_btn).performClick();
        assertEquals(host.getString(R.string.please_input_baby_nickname), toast());
        name.setText("王大明");
        form.requireView().findViewById(R.id.confirm_edit_btn).performClick();
        waitUntil(() -> "王大明".equals(ZyoSharePreference.getLoginInfo(app, LoginModel.class).stud_list.get(0).name));
        assertEquals("王大明", server.data.accounts.get(0).stud_list.get(0).name);
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensThePrivacyPage() {
        Fragment about = attach(AboutUsFragment.newInstance());
        assertEquals("版本号：1.0.9", ((TextView) about.requireView().findViewById(R.id.app_version_tv)).getText().toString());

        about.requireView().findViewById(R.id.privacy_btn).performClick();
        Intent privacy = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(host.getString(R.string.privacy_url), privacy.getDataString());
    }
}
