/*
 * Lets the user edit the selected student's profile. loadData copies name, avatar, sex, birthday
 * and grade from the student into the form. Tapping the avatar opens an image cropper whose result
 * is previewed and remembered in mImgPath, and the confirm button either uploads that pending
 * image or validates and sends the text fields. Cancel clears the pending image and reloads the
 * form. Successful responses update the student or login model held statically on BaseActivity and
 * save it through ZyoSharePreference, with mImgPath as the state shared by the result handler,
 * cancel and confirm.
 */
package com.nordemex.bangbang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.activity.BaseActivity;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.network.ApiRequest;
import com.nordemex.bangbang.network.BaseSubscriber;
import com.nordemex.bangbang.util.Tool;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.BodyParam;
import com.nordemex.bangbang.vo.LoginModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import okhttp3.MultipartBody;

public class AccountInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes handled in onActivityResult; the avatar dialog in this class launches the
     * cropper under CROP_IMAGE_ACTIVITY_REQUEST_CODE instead.
     */
    private static final int PICK_IMAGE_REQUEST = 1001;
    private static final int TAKE_PIC_REQUEST = 1002;

    private ImageView mAvatarIv;
    private EditText mStudNameEt;
    private RadioGroup mSexRg;
    private LinearLayout mPickDayLl;
    private TextView mBirthdayTv;
    private Spinner mGradeSp;
    private Button mCancelBtn;
    private Button mConfirmBtn;

    /**
     * Holds the last picked birthday; it starts at the current date, not at the student's stored
     * birthday, and seeds the date picker.
     */
    private Calendar mCalendar;
    /**
     * Formats dates as year-month-day with zero-padded month and day, the form sent as the
     * birthday.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private File mTmpUserPic;

    /**
     * Path of a pending avatar image chosen but not yet uploaded; when non-empty, confirm uploads
     * it instead of saving the text fields.
     */
    private String mImgPath;

    public static AccountInfoFragment newInstance() {
        return new AccountInfoFragment();
    }

    /**
     * Static, so all instances share it and the most recent onActivityCreated decides its value;
     * deleted after a crop result.
     */
    private static File mTakeFile;
    private File testFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);
        mAvatarIv = view.findViewById(R.id.student_avatar_iv);
        mStudNameEt = view.findViewById(R.id.student_name_et);
        mSexRg = view.findViewById(R.id.baby_sex_rg);
        mPickDayLl = view.findViewById(R.id.pick_birthday_ll);
        mBirthdayTv = view.findViewById(R.id.student_birthday_tv);
        mGradeSp = view.findViewById(R.id.student_grade_sp);
        mCancelBtn = view.findViewById(R.id.cancel_edit_btn);
        mConfirmBtn = view.findViewById(R.id.confirm_edit_btn);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCalendar = Calendar.getInstance();
        mAvatarIv.setOnClickListener(this);
        mPickDayLl.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // Names a timestamped file under Tool's cache directory; the file itself is not created
        // here.
        mTakeFile = new File(Tool.getCacheDir(mBaseActivity).getAbsolutePath() + "/tmp_" + System.currentTimeMillis());

        // Fills the form once here; loadData is not called again on resume, so edits in progress
        // stay when the user returns to the screen.
        loadData();
    }

    @Override
    public void loadData() {
        LoginModel.Student student = mBaseActivity.getSelectStudent();
        // Without a selected student the form keeps its layout defaults and no sex button is
        // checked.
        if (student == null) {
            return;
        }
        mStudNameEt.setText(student.getStudentName());

        Glide.with(mBaseActivity)
                .load(ApiHelper.getImgUrl(student.avatar_url))
                .override(300, 300)
                .error(R.drawable.ic_avatar)
                .into(mAvatarIv);

        // Only the code W checks the girl button; any other value, including null, checks boy.
        if ("W".equals(student.code_person_sex)) {
            mSexRg.check(R.id.girl_rb);
        } else {
            mSexRg.check(R.id.boy_rb);
        }

        mBirthdayTv.setText(student.birthday);

        // Spinner positions 0, 1 and 2 map to the codes DB, ZB and XB here and in the confirm
        // handler, so changing the list order means changing both mappings.
        String[] grades = {"幼儿园大班", "幼儿园中班", "幼儿园小班"};
        ArrayAdapter adapter = new ArrayAdapter<>(mBaseActivity, R.layout.common_spinner_item_02, R.id.common_spinner_item_tv, grades);
        adapter.setDropDownViewResource(R.layout.common_spinner_item_02);
        mGradeSp.setAdapter(adapter);

        // A missing or unknown code leaves the spinner on its first entry.
        switch (Objects.toString(student.code_class_t1, "")) {
            case "DB":
                // The false argument selects the item without animating the change.
                mGradeSp.setSelection(0, false);
                break;
            case "ZB":
                mGradeSp.setSelection(1, false);
                break;
            case "XB":
                mGradeSp.setSelection(2, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.student_avatar_iv:
                PackageManager packageManager = mBaseActivity.getPackageManager();
                // Without a camera only the gallery is offered.
                String[] ways = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        ? new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)}
                        : new String[]{getString(R.string.pick_pic)};
                AlertDialog dialog = new AlertDialog.Builder(mBaseActivity)
                        .setTitle(R.string.select_get_file_way)
                        .setAdapter(new ArrayAdapter<>(mBaseActivity, android.R.layout.select_dialog_item,
                                ways), (dialog1, which) -> {
                            // Both positions launch the cropper with guidelines shown and a 35:50
                            // aspect ratio; its result returns to onActivityResult under
                            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                            switch (which) {
                                case 0:
                                    startActivityForResult(CropImage.activity()
                                                    .setGuidelines(CropImageView.Guidelines.ON)
                                                    .setAspectRatio(35, 50)
                                                    .getIntent(getContext()),
                                            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                                    break;
                                case 1:
                                    startActivityForResult(CropImage.activity()
                                                    .setGuidelines(CropImageView.Guidelines.ON)
                                                    .setAspectRatio(35, 50)
                                                    .getIntent(getContext()),
                                            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
                                    break;
                                default:
                                    break;
                            }
                        })
                        .show();
                break;
            case R.id.pick_birthday_ll:
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored as is; the
                // formatter prints it one higher, so 4 appears as 05.
                new DatePickerDialog(mBaseActivity, (view, year, monthOfYear, dayOfMonth) -> {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    mBirthdayTv.setText(sdf.format(mCalendar.getTime()));
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.cancel_edit_btn:
                // Reverts the fields and avatar view from the selected student and drops the
                // pending image.
                mImgPath = null;
                loadData();
                break;
            case R.id.confirm_edit_btn:
                // A pending avatar takes precedence: this tap only uploads it, and the text fields
                // are sent on a later confirm once the upload has cleared mImgPath.
                if (!TextUtils.isEmpty(mImgPath)) {
                    updateUserAvatar();
                } else {
                    String studName = mStudNameEt.getText().toString().trim();
                    String birthday = mBirthdayTv.getText().toString();
                    // Stays null when no radio button is checked, which the checks below reject.
                    String sex = null;
                    switch (mSexRg.getCheckedRadioButtonId()) {
                        case R.id.boy_rb:
                            sex = "M";
                            break;
                        case R.id.girl_rb:
                            sex = "W";
                            break;
                        default:
                            break;
                    }
                    String grade = null;
                    // Reverses the mapping used in loadData; a position outside 0 to 2, such as -1
                    // when nothing is selected, leaves grade null.
                    switch (mGradeSp.getSelectedItemPosition()) {
                        case 0:
                            grade = "DB";
                            break;
                        case 1:
                            grade = "ZB";
                            break;
                        case 2:
                            grade = "XB";
                            break;
                        default:
                            break;
                    }
                    // Checks run in the order name, sex, birthday, grade; the first empty one
                    // shows its toast and the break ends the click without sending a request.
                    if (TextUtils.isEmpty(studName)) {
                        Tool.toastMsg(mBaseActivity, R.string.please_input_baby_nickname);
                        break;
                    }
                    if (TextUtils.isEmpty(sex)) {
                        Tool.toastMsg(mBaseActivity, R.string.please_input_baby_sex);
                        break;
                    }
                    if (TextUtils.isEmpty(birthday)) {
                        Tool.toastMsg(mBaseActivity, R.string.please_input_baby_birthday);
                        break;
                    }
                    if (TextUtils.isEmpty(grade)) {
                        Tool.toastMsg(mBaseActivity, R.string.please_input_baby_grade);
                        break;
                    }
                    updateUserInfo(studName, sex, birthday, grade);
                }
                break;
            default:
                break;
        }
    }

    private void updateUserAvatar() {
        if (TextUtils.isEmpty(mImgPath)) {
            return;
        }
        MultipartBody.Part part = Tool.createPartFromPart(new File(mImgPath));
        String uid = mBaseActivity.getSelectStudent().uid;
        // The image file is sent as a multipart part together with the selected student's uid.
        ApiRequest<String> apiRequest = new ApiRequest<>(
                ApiHelper.getApiService().postUserAvatar(mBaseActivity.getSelectStudent().uid, part),
                new BaseSubscriber<String>(mBaseActivity, true, true) {
                    @Override
                    public void onNext(String imgUrl) {
                        // A null URL leaves the stored avatar and mImgPath unchanged, so the next
                        // confirm tries the upload again.
                        if (imgUrl == null) {
                            return;
                        }
                        // Updates the in-memory selected student, so later loadData calls here and
                        // in AboutUsFragment request the new URL.
                        AccountInfoFragment.this.mBaseActivity.getSelectStudent().avatar_url = imgUrl;
                        // Uploaded: the next confirm saves the text fields.
                        mImgPath = null;

                        // Saves the shared BaseActivity.mLoginModel through ZyoSharePreference.
                        ZyoSharePreference.saveLoginInfo(AccountInfoFragment.this.mBaseActivity, BaseActivity.mLoginModel);
                    }
                });
    }

    private void updateUserInfo(String studName, String sex, String birthday, String grade) {
        // The dialog opened here is closed in onNext below.
        mBaseActivity.showProgressDialog(R.string.loading);
        BodyParam.UpdateUserRequest requestBody = new BodyParam.UpdateUserRequest();
        requestBody.uid = mBaseActivity.getSelectStudent().uid;
        requestBody.name = studName;
        requestBody.code_person_sex = sex;
        requestBody.birthday = birthday;
        requestBody.code_class_t1 = grade;

        ApiRequest<LoginModel> apiRequest = new ApiRequest<>(
                ApiHelper.getApiService().updateUserInfo(requestBody),
                new BaseSubscriber<LoginModel>(mBaseActivity, true, true) {
                    @Override
                    public void onNext(LoginModel loginModel) {
                        // Closed before the null check, so an empty response still ends the
                        // loading state.
                        BaseActivity.dismissDialog();
                        if (loginModel != null) {
                            // Replaces the whole shared login model with the server's copy before
                            // saving it.
                            BaseActivity.mLoginModel = loginModel;
                            ZyoSharePreference.saveLoginInfo(AccountInfoFragment.this.mBaseActivity, BaseActivity.mLoginModel);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PIC_REQUEST:

                if (resultCode == Activity.RESULT_OK) {
                    // Builds a content URI for mTakeFile through the authority formed from the
                    // package name plus .fileprovider, and previews it.
                    Uri uri = FileProvider.getUriForFile(mBaseActivity, mBaseActivity.getPackageName() + ".fileprovider", mTakeFile);

                    mTmpUserPic = new File(Tool.getCacheDir(mBaseActivity).getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                    testFile = new File(mBaseActivity.getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");

                    // mImgPath becomes a new timestamped .jpg path under the activity's cache
                    // directory, which marks an avatar as pending for the next confirm.
                    mImgPath = mBaseActivity.getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    Glide.with(this)
                            .load(uri)
                            .override(300, 300)
                            .error(R.drawable.ic_avatar)
                            .into(mAvatarIv);
                }
                break;
            case PICK_IMAGE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Previews the returned image URI and, as in the branch above, sets mImgPath
                    // to a new timestamped cache path.
                    Uri selectedImage = data.getData();
                    mTmpUserPic = new File(Tool.getCacheDir(mBaseActivity).getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                    testFile = new File(mBaseActivity.getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                    mImgPath = mBaseActivity.getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    Glide.with(this)
                            .load(selectedImage)
                            .override(300, 300)
                            .error(R.drawable.ic_avatar)
                            .into(mAvatarIv);
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // The cropped image's file path becomes the pending avatar and is previewed
                    // from that file.
                    mImgPath = resultUri.getPath();
                    Glide.with(this)
                            .load(new File(resultUri.getPath()))
                            .override(300, 300)
                            .error(R.drawable.ic_avatar)
                            .into(mAvatarIv);

                } else {
                    // On cancel or error mImgPath keeps any earlier pending image.
                    mTmpUserPic = null;
                }
                // Runs after both outcomes, removing mTakeFile if anything was written to it.
                if (mTakeFile.exists()) {
                    mTakeFile.delete();
                }
                break;
            default:
                break;
        }
    }
}
