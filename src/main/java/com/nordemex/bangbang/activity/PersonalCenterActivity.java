/*
 * Runs a personal screen with three tabs: a radio group swaps one freshly inflated layout into a
 * single frame, rebinds the view fields for that layout and loads its data. The account tab fills
 * name, avatar, sex, birthday and grade from the selected student. On confirm it either uploads a
 * pending avatar or sends the edited profile through ApiRequest, then stores the result with
 * ZyoSharePreference. A new avatar comes from a picker dialog, then the gallery or camera, then
 * the crop activity, and onActivityResult chains those steps. The news tab lists items that open a
 * detail screen with the item's URL.
 */
package com.nordemex.bangbang.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.adapter.NewsListAdapter;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.network.ApiRequest;
import com.nordemex.bangbang.network.BaseSubscriber;
import com.nordemex.bangbang.util.Tool;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.BodyParam;
import com.nordemex.bangbang.vo.LoginModel;
import com.nordemex.bangbang.vo.NewsModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MultipartBody;

/**
 * Every tab registers this activity as its click listener, so the single onClick below dispatches
 * for all of them by view id.
 */
public class PersonalCenterActivity extends BaseActivity{

    private RadioGroup mTabRg;
    private FrameLayout mMainFrame;

    /**
     * This and the other account-tab views are reassigned each time that tab is inflated, so they
     * refer to the views in mMainFrame only while the account tab is shown.
     */
    private EditText mStudNameEt;
    private RadioGroup mSexRg;

    private LinearLayout mPickDateLl;

    private Spinner mGradeSp;
    private Button mCancelBtn;
    private Button mConfirmBtn;
    private ImageView mHeaderAvatarIv;
    private ImageView mAvatarIv;
    private TextView mAccountTv;
    private TextView mBirthdayTv;
    private ImageView mQrCodeIv;
    private TextView mAppVersionTv;
    private Button mPrivacyBtn;
    private ImageButton mBackBtn;

    /**
     * Target file for camera output. Each onCreate gives it a new cache path, and it is deleted
     * once a crop result arrives.
     */
    private static File mTakeFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        initView();
        // Seeds the date picker with today. Each pick writes back into this calendar, so reopening
        // the picker starts at the last chosen date.
        mCalendar = Calendar.getInstance();
        // The path is the cache directory plus tmp_ and the current millisecond count, which keeps
        // names distinct between creations.
        mTakeFile = new File(TextUtils.concat(Tool.getCacheDir(this).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());

        mBackBtn.setOnClickListener(this);

        // The listener is attached before the account tab is checked below, so that programmatic
        // check fires it and inflates the account layout on start.
        mTabRg.setOnCheckedChangeListener( (radioGroup, id) ->{
            switch (id){
                case R.id.account_info_rb:
                    validAccountInfoView();
                    break;
                case R.id.news_rb:
                    validNewsView();
                    break;
                case R.id.about_us_rb:
                    validAboutUsView();
                    break;
                default:
                    break;
            }
        });

        ((RadioButton)findViewById(R.id.account_info_rb)).setChecked(true);
        // The header avatar and account text live in the activity layout, outside the swapped
        // frame, so they persist across tab changes.
        refreshAvatarAndAccount();
    }

    /**
     * Binds only views of the activity layout. Each tab's views are bound when its layout is
     * inflated.
     */
    private void initView(){
        mBackBtn = findViewById(R.id.back_btn);
        mHeaderAvatarIv = findViewById(R.id.student_avatar_iv);
        mAccountTv = findViewById(R.id.account_tv);
        mTabRg = findViewById(R.id.personal_center_rg);
        mMainFrame = findViewById(R.id.personal_center_main_frame);
    }

    /**
     * Loads student.avatar_url through ApiHelper.getImgUrl into the header at 300x300 and shows
     * ic_avatar on error. It is called again after a successful upload to show the new image.
     */
    private void refreshAvatarAndAccount(){
        LoginModel.Student student = getSelectStudent();
        Glide.with(this)
             .load(ApiHelper.getImgUrl(student.avatar_url))
             .override(300, 300)
                .error(R.drawable.ic_avatar)
             .into(mHeaderAvatarIv);

        String account = ZyoSharePreference.getUserAccount(this);
        mAccountTv.setText(account);

    }

    /**
     * Inflating a fresh layout on every visit means edits not yet confirmed are dropped when
     * switching tabs and back. loadAccountInfoData then refills the new fields from the stored
     * student.
     */
    private void validAccountInfoView(){
        mMainFrame.removeAllViews();
        View layout = View.inflate(this, R.layout.fragment_account_info, null);
        mAvatarIv = layout.findViewById(R.id.student_avatar_iv);
        mStudNameEt = layout.findViewById(R.id.student_name_et);
        mSexRg = layout.findViewById(R.id.baby_sex_rg);
        mPickDateLl = layout.findViewById(R.id.pick_birthday_ll);
        mBirthdayTv = layout.findViewById(R.id.student_birthday_tv);
        mGradeSp = layout.findViewById(R.id.student_grade_sp);
        mCancelBtn = layout.findViewById(R.id.cancel_edit_btn);
        mConfirmBtn = layout.findViewById(R.id.confirm_edit_btn);

        mAvatarIv.setOnClickListener(this);
        mPickDateLl.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mMainFrame.addView(layout);

        loadAccountInfoData();
    }

    /**
     * The list and adapter exist only once the news tab has been shown, and loadNewsData depends
     * on the adapter.
     */
    private RecyclerView mListRv;
    private NewsListAdapter mNewsListAdapter;
    private void validNewsView(){
        mMainFrame.removeAllViews();
        View layout = View.inflate(this, R.layout.fragment_news, null);
        SwipeRefreshLayout swipeRl = layout.findViewById(R.id.swipe_refresh_layout);
        swipeRl.setOnRefreshListener(() ->{
            loadNewsData();
            swipeRl.setRefreshing(false);
        });

        mListRv = layout.findViewById(R.id.news_list_rv);
        // Tapping an item starts NewsDtlActivity with the item's news_url under WebViewActivity's
        // extra key.
        mNewsListAdapter = new NewsListAdapter(this, news -> {
            Intent intent = new Intent(PersonalCenterActivity.this, NewsDtlActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_NAME_WEB_VIEW_URL, news.news_url);
            startActivity(intent);
        });
        mListRv.setHasFixedSize(true);
        mListRv.setLayoutManager(new LinearLayoutManager(this));
        mListRv.setAdapter(mNewsListAdapter);
        // The adapter is attached before the request starts because the response handler calls
        // setData on it.
        loadNewsData();
        mMainFrame.addView(layout);
    }

    private void validAboutUsView(){
        mMainFrame.removeAllViews();
        View layout = View.inflate(this, R.layout.fragment_about_us, null);
        mAppVersionTv = layout.findViewById(R.id.app_version_tv);
        mPrivacyBtn = layout.findViewById(R.id.privacy_btn);
        mQrCodeIv = layout.findViewById(R.id.qr_code_iv);

        mPrivacyBtn.setOnClickListener(this);
        mQrCodeIv.setOnClickListener(this);

        mMainFrame.addView(layout);

        loadAboutUsData();

    }

    /**
     * Also serves cancel: it rewrites every field from the selected student. With no student
     * selected it returns early and the fields keep whatever they hold. A touch listener set at
     * the end returns true, consuming touches so the dropdown cannot open, whenever student.source
     * is non-empty.
     */
    public void loadAccountInfoData(){
        LoginModel.Student student = getSelectStudent();
        if (student == null)
            return;

        mStudNameEt.setText(student.getStudentName());
        Glide.with(this)
             .load(ApiHelper.getImgUrl(student.avatar_url))
             .override(300, 300)
             .error(R.drawable.ic_avatar)
             .into(mAvatarIv);

        // Any sex code other than M or W leaves the group as inflated with nothing checked, so
        // confirm would stop at the sex check.
        if ("M".equals(student.code_person_sex))
            mSexRg.check(R.id.boy_rb);
        else if ("W".equals(student.code_person_sex))
            mSexRg.check(R.id.girl_rb);
        mBirthdayTv.setText(student.birthday);

        // Positions 0, 1 and 2 must stay aligned with the DB, ZB and XB codes used in the switch
        // below and in onClick.
        String[] grades = new String[]{"\u5e7c\u513f\u56ed\u5927\u73ed", "\u5e7c\u513f\u56ed\u4e2d\u73ed", "\u5e7c\u513f\u56ed\u5c0f\u73ed"};

        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.common_spinner_item_02, R.id.common_spinner_item_tv, grades);
        adapter.setDropDownViewResource(R.layout.common_spinner_item_02);
        mGradeSp.setAdapter(adapter);
        // Objects.toString maps a null code to an empty string, since a switch on a null String
        // throws. Null or any unknown code falls to default and leaves the spinner's initial
        // selection.
        switch(Objects.toString(student.code_class_t1, "")){
            case "DB":
                mGradeSp.setSelection(0, false);
                break;
            case "ZB":
                mGradeSp.setSelection(1, false);
                break;
            case "XB":
                mGradeSp.setSelection(2, false);
                break;
            default:break;
        }

        // The grade can't be changed for students that come from a source
        mGradeSp.setOnTouchListener((v, event) -> ! TextUtils.isEmpty(student.source));
    }

    /**
     * Also triggered by pull to refresh. A non-null response replaces the adapter's items with
     * news_list, and a null one leaves the list as it was.
     */
    public void loadNewsData(){
        showProgressDialog(R.string.loading);
        new ApiRequest<>(ApiHelper.getApiService().getNewsList(),
                new BaseSubscriber<NewsModel>(this, true, true){
                    @Override
                    public void onNext(NewsModel newsModel) {
                        if (newsModel == null)
                            return;
                        mNewsListAdapter.setData(newsModel.news_list);
                    }
                });
    }

    /**
     * Writes the version label followed by a fixed version string. Nothing is set when no student
     * is selected.
     */
    public void loadAboutUsData() {
            LoginModel.Student student = getSelectStudent();
            if (student == null)
                return;
            mAppVersionTv.setText(TextUtils.concat(getString(R.string.app_version_code), "1.0.9"));
    }

    /**
     * Acts only while an avatar is pending, meaning mTmpUserPic is non-null. It uploads the file
     * at mImgPath, the last cropped image, as a multipart part for the selected student's uid. A
     * non-null URL clears the pending marker, is stored on the student, mLoginModel is saved and
     * the header is redrawn.
     */
    private void updateUserAvatar(){
        if (mTmpUserPic == null)
            return;
        MultipartBody.Part body = Tool.createPartFromPart(new File(mImgPath));
        showProgressDialog(R.string.loading);
        new ApiRequest<>(ApiHelper.getApiService().postUserAvatar(getSelectStudent().uid, body), new BaseSubscriber<String>(this, true, true){
            @Override
            public void onNext(String newAvatarUrl) {
                if (newAvatarUrl == null)
                    return;
                mTmpUserPic = null;
                getSelectStudent().avatar_url = newAvatarUrl;
                ZyoSharePreference.saveLoginInfo(PersonalCenterActivity.this, mLoginModel);
                refreshAvatarAndAccount();
            }
        });
    }
    /**
     * Snapshot of the account form taken in onClick on confirm. updateUserInfo reads only these
     * fields, so they must be filled first.
     */
    private String mStudName;
    private String mBirthDay;
    private Calendar mCalendar;
    private String mCodeSex;
    private String mCodeClassT1;

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Builds the request from the snapshot fields and the selected uid. A non-null LoginModel
     * replaces mLoginModel, is saved and shows the success toast. A null one leaves local state
     * unchanged.
     */
    @Override
    public void updateUserInfo(){
        showProgressDialog(R.string.loading);
        BodyParam.UpdateUserRequest updateUserRequest = new BodyParam.UpdateUserRequest();
        updateUserRequest.uid = getSelectStudent().uid;
        updateUserRequest.name = mStudName;
        updateUserRequest.code_person_sex = mCodeSex;
        updateUserRequest.birthday = mBirthDay;
        updateUserRequest.code_class_t1 = mCodeClassT1;

        new ApiRequest<>(ApiHelper.getApiService().updateUserInfo(updateUserRequest),
                new BaseSubscriber<LoginModel>(this, true, true){
            @Override
            public void onNext(LoginModel loginModel) {
                dismissDialog();
                if (loginModel == null)
                    return;
                mLoginModel = loginModel;
                ZyoSharePreference.saveLoginInfo(PersonalCenterActivity.this, mLoginModel);
                showToast(R.string.edit_success);
            }
        });
    }


    /**
     * The base handler runs first and the keyboard is hidden before the id switch, for every
     * click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Tool.hideKeyboard(this);
        switch(v.getId()){
            case R.id.confirm_edit_btn:
                // Trimming makes whitespace-only names count as empty in the checks below.
                mStudName = mStudNameEt.getText().toString().trim();
                mBirthDay = mBirthdayTv.getText().toString();

                // Resetting to null first means an unchecked group, which reports -1, leaves the
                // code null so validation rejects it.
                mCodeSex = null;
                switch(mSexRg.getCheckedRadioButtonId()){
                    case R.id.boy_rb:
                        mCodeSex = "M";
                        break;
                    case R.id.girl_rb:
                        mCodeSex = "W";
                        break;
                    default:
                        break;
                }

                // Maps spinner positions back to grade codes. A position outside 0 to 2, such as
                // -1 with no selection, keeps null.
                mCodeClassT1 = null;
                switch (mGradeSp.getSelectedItemPosition()) {
                    case 0:
                        mCodeClassT1 = "DB";
                        break;
                    case 1:
                        mCodeClassT1 = "ZB";
                        break;
                    case 2:
                        mCodeClassT1 = "XB";
                        break;
                    default:
                        break;
                }


                // A pending avatar takes precedence: confirm uploads it and skips both validation
                // and the profile update. After the upload clears the marker, a second confirm
                // validates and saves the text fields.
                if (mTmpUserPic != null){
                    updateUserAvatar();
                    break;
                }else if (TextUtils.isEmpty(mStudName)){
                    showToast(R.string.please_input_baby_nickname);
                }else if (TextUtils.isEmpty(mCodeSex)){
                    showToast(R.string.please_input_baby_sex);
                }else if (TextUtils.isEmpty(mBirthDay)){
                    showToast(R.string.please_input_baby_birthday);
                }else if (TextUtils.isEmpty(mCodeClassT1)){
                    showToast(R.string.please_input_baby_grade);
                }else{
                    updateUserInfo();
                }
                break;
            // The which index follows the ways array, so case 0 is the gallery and case 1 the
            // camera.
            case R.id.student_avatar_iv:
                // 没有相机时只能从相册选择
                String[] ways = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        ? new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)}
                        : new String[]{getString(R.string.pick_pic)};
                new AlertDialog.Builder(PersonalCenterActivity.this)
                        .setTitle(R.string.select_get_file_way)
                        .setAdapter(new ArrayAdapter<String>(PersonalCenterActivity.this,
                                        android.R.layout.select_dialog_item,
                                        ways),
                                (dialog, which) ->  {
                                    switch(which){
                                        case 0:
                                            Intent pickPicIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            startActivityForResult(pickPicIntent, REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
                                            break;
                                        case 1:
                                            Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // The camera writes into mTakeFile through a
                                            // FileProvider URI whose authority is the package name
                                            // plus .fileprovider. The same URI is rebuilt when the
                                            // result arrives.
                                            takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                    FileProvider.getUriForFile(PersonalCenterActivity.this, getPackageName() + ".fileprovider", mTakeFile));
                                            startActivityForResult(takePicIntent, REQUEST_CODE_TAKE_PIC);
                                            break;
                                        default:break;
                                    }
                                } )
                        .show();
                break;
            case R.id.back_btn:
                backToMainPage();
                break;
            case R.id.cancel_edit_btn:
                // Drops the pending avatar and refills every field from the stored student,
                // discarding unsaved edits.
                mTmpUserPic = null;
                loadAccountInfoData();
                break;
            case R.id.pick_birthday_ll:
                DatePickerDialog dialog = new DatePickerDialog(this, (datePicker, year, month, day) -> {
                    mCalendar.set(Calendar.YEAR, year);
                    // DatePicker months and Calendar.MONTH are both zero-based, so the value
                    // passes through unchanged before yyyy-MM-dd formatting.
                    mCalendar.set(Calendar.MONTH, month);
                    mCalendar.set(Calendar.DAY_OF_MONTH, day);
                    mBirthdayTv.setText(sdf.format(mCalendar.getTime()));
                },
                        mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),  mCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.privacy_btn:
                String strUrl = getString(R.string.privacy_url);
                // Opens the privacy URL string resource with ACTION_VIEW in whichever app handles
                // it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
                break;
            case R.id.qr_code_iv:
                followAccount();
                break;
            default:
                break;
        }
    }

    /**
     * A non-null value marks an avatar as pending upload. It is set when a gallery or camera
     * result arrives and cleared on crop failure, cancel or successful upload. The upload itself
     * reads mImgPath.
     */
    private File mTmpUserPic;
    /**
     * Local path of the most recent successful crop, and the file that updateUserAvatar sends.
     */
    private String mImgPath;

    /**
     * Chains the avatar flow: a gallery or camera result marks an avatar pending and starts the
     * cropper at a 1:1 aspect. The crop result then previews the image and records its path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri result;
        switch(requestCode) {
            // A failed or cancelled crop clears the pending marker, so the next confirm goes on to
            // the profile update. The camera file is deleted in both outcomes.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult activityResult = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    result = activityResult.getUri();
                    mImgPath = result.getPath();
                    Glide.with(PersonalCenterActivity.this)
                            .load(new File(result.getPath()))
                            .error(R.drawable.ic_avatar)
                            .override(300, 300)
                            .into(mAvatarIv);
                }else
                    mTmpUserPic = null;

                if (mTakeFile.exists())
                    mTakeFile.delete();
                break;
            case REQUEST_CODE_PICK_IMAGE_FROM_GALLERY:
                if (resultCode == RESULT_OK){
                    result = data.getData();
                    mTmpUserPic = new File(TextUtils.concat(Tool.getCacheDir(this).getAbsolutePath(), "/", String.valueOf(System.currentTimeMillis()), ".jpg").toString());
                    CropImage.activity(result).setAspectRatio(1, 1).start(this);
                }
                break;
            case REQUEST_CODE_TAKE_PIC:
                if (resultCode == RESULT_OK){
                    // The capture URI is rebuilt from mTakeFile for the cropper because the camera
                    // wrote there through EXTRA_OUTPUT.
                    Uri uri = FileProvider.getUriForFile(PersonalCenterActivity.this, getPackageName() + ".fileprovider", mTakeFile);
                    mTmpUserPic = new File(TextUtils.concat(Tool.getCacheDir(this).getAbsolutePath(), "/", String.valueOf(System.currentTimeMillis()), ".jpg").toString());
                    CropImage.activity(uri).setAspectRatio(1, 1).start(this);
                }
                break;
            default:
                break;
        }
    }
}
