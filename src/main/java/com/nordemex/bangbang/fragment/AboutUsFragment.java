/*
 * Shows the About screen: the selected student's avatar, the app version label and a privacy
 * button that opens a web page. Views are bound in onCreateView and the click listener is attached
 * once the activity exists. onResume reloads the avatar and version text each time the fragment
 * comes to the foreground.
 */
package com.nordemex.bangbang.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.vo.LoginModel;

public class AboutUsFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mAvatarIv;
    private TextView mAppVersionTv;
    private Button mPrivacyBtn;

    public static AboutUsFragment newInstance() {
        return new AboutUsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        mAvatarIv = view.findViewById(R.id.student_avatar_iv);
        mAppVersionTv = view.findViewById(R.id.app_version_tv);
        mPrivacyBtn = view.findViewById(R.id.privacy_btn);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPrivacyBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, in addition to whatever super.onResume
        // refreshes.
        loadData();
    }

    @Override
    public void loadData() {
        LoginModel.Student student = mBaseActivity.getSelectStudent();
        // With no selected student neither the avatar nor the version text is filled in, so both
        // keep their layout defaults.
        if (student == null) {
            return;
        }
        // Loads the avatar scaled to 300x300; a failed load shows the ic_avatar drawable instead.
        Glide.with(mBaseActivity)
                .load(ApiHelper.getImgUrl(student.avatar_url))
                .override(300, 300)
                .error(R.drawable.ic_avatar)
                .into(mAvatarIv);

        // The label is the app_version_code string followed directly by the fixed text 1.0.9.
        mAppVersionTv.setText(TextUtils.concat(getString(R.string.app_version_code), "1.0.9"));
    }

    @Override
    public void onClick(View v) {
        // Forwards the click to the hosting activity first, then handles this screen's own button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.privacy_btn:
                String url = getString(R.string.privacy_url);
                // ACTION_VIEW hands the privacy URL to whatever app the system chooses to open it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            default:
                break;
        }
    }
}
