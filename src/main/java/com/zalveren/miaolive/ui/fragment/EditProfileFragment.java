/*
 * Shows the current user's avatar, nickname, idx, gender, signature and online time, and sends
 * edits for each field through a different path. Nickname and signature taps post an
 * EventEditAction for another subscriber to handle. Gender picks go to BaseSocket.changeGender.
 * Avatar taps pass through a permission request into ImageGridActivity, and the chosen file is
 * uploaded over HTTP. Changes come back two ways: UserSession calls onUserInfoChanged once
 * onViewCreated registers this fragment as its listener, and EventBus delivers EventEditSex and
 * EventExInfo on the main thread after onCreate registers it; onDestroy clears both registrations.
 */
package com.zalveren.miaolive.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalveren.miaolive.callback.LifecycleCallback;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.util.FrescoHelper;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.model.ImageItem;
import com.zalveren.miaolive.model.UploadHead;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.model.event.EventEditAction;
import com.zalveren.miaolive.model.event.EventEditPhoto;
import com.zalveren.miaolive.model.event.EventEditSex;
import com.zalveren.miaolive.model.event.EventExInfo;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.picker.ImageLoaderImpl;
import com.zalveren.miaolive.picker.PickerConfig;
import com.zalveren.miaolive.third.permission.EasyPermission;
import com.zalveren.miaolive.ui.activity.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mg.com.mlive.mliveapp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the signed-in user's profile. Edits are posted as EventEditAction or sent through
 * BaseSocket, and results come back through EventBus events and the onUserInfoChanged callback.
 */
public class EditProfileFragment extends Fragment implements View.OnClickListener, LifecycleCallback, EasyPermission.PermissionCallback {

    /**
     * Request code used to start ImageGridActivity; onActivityResult only runs the upload when the
     * result comes back with this code.
     */
    private static final int REQUEST_CODE_CHOOSE = 100;
    private SimpleDraweeView headImage;
    private TextView nicknameText;
    private TextView sexText;
    private TextView signText;
    private TextView liveTimeText;
    private TextView reviewingText;
    private ViewGroup idxLayout;
    private RelativeLayout sexLayout;
    /**
     * User read from UserSession in onViewCreated. When it is null the views are never bound, and
     * both onResume and the upload path return early.
     */
    private User user;
    /**
     * Set in onAttach and cleared in onDetach, so the upload callback can check that the fragment
     * still has an activity before it shows a toast.
     */
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registers this fragment as the session's user-info listener and reads the user in one
        // chained call; the listener stays set until onDestroy.
        user = UserSession.getInstance().setUserInfoListener(this).getUser();

        // With no user the method returns before any findViewById, so the view fields stay null
        // and no row gets a click listener.
        if (user == null) {
            return;
        }

        RelativeLayout headLayout = view.findViewById(R.id.user_head_layout);
        headImage = view.findViewById(R.id.user_head);
        RelativeLayout nicknameLayout = view.findViewById(R.id.nickname_layout);
        nicknameText = view.findViewById(R.id.nickname);
        TextView idxText = view.findViewById(R.id.idx);
        sexText = view.findViewById(R.id.sex);
        RelativeLayout signLayout = view.findViewById(R.id.sign_layout);
        signText = view.findViewById(R.id.sign);
        reviewingText = view.findViewById(R.id.tv_reviewing);
        idxLayout = view.findViewById(R.id.idx_layout);
        sexLayout = view.findViewById(R.id.sex_layout);
        liveTimeText = view.findViewById(R.id.liveTime);

        // The online value is treated as minutes and shown in hours: 90 becomes 90 / 60.0 = 1.5,
        // formatted by formatOneDecimal with "(h)" appended. Zero shows a bare "0".
        if (user.getOnline() == 0) {
            liveTimeText.setText("0");
        } else {
            liveTimeText.setText(TextUtil.formatOneDecimal(user.getOnline() / 60.0f) + "(h)");
        }

        if ("".equals(user.getPhoto())) {
            headImage.setImageURI(Uri.parse("res:///" + R.drawable.my_photo));
        } else {
            FrescoHelper.loadRoundedImage(getContext(), user.getPhoto(), headImage, 10f);
        }
        nicknameText.setText(user.getNickname());
        idxText.setText(String.valueOf(user.getIdx()));
        String[] sexArr = getResources().getStringArray(R.array.sex);
        // A sex value of 0 shows the first entry of R.array.sex, and every other value shows the
        // second.
        sexText.setText(user.getSex() == 0 ? sexArr[0] : sexArr[1]);
        signText.setText(user.getSign());

        headLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        idxLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the avatar asks for storage and camera access first. onPermissionsGranted
            // below opens the picker, and onPermissionsDenied shows the settings prompt.
            case R.id.user_head_layout:
                EasyPermission.with(this).setRequestCode(100)
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .setMessage(getString(R.string.permission_explanation))
                        .request();
                break;
            // The nickname is not edited here. The posted action string tells the subscriber which
            // editor to open, and the signature row below does the same with its own string.
            case R.id.nickname_layout:
                EventEditAction eventEditAction = new EventEditAction();
                eventEditAction.setAction("edit_action_nick");
                EventBus.getDefault().post(eventEditAction);
                break;
            case R.id.sex_layout:
                showGenderDialog();
                break;
            case R.id.sign_layout:
                EventEditAction eventEditSign = new EventEditAction();
                eventEditSign.setAction("edit_action_sign");
                EventBus.getDefault().post(eventEditSign);
                break;
            case R.id.idx_layout:
                // Copies the idx as plain text, reading it fresh from UserSession rather than from
                // the cached user field, then confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", String.valueOf(UserSession.getInstance().getUser().getIdx()));
                cmb.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.copy_idx_success, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserInfoChanged() {
        // runOnUiThread needs an activity, so the update is dropped when the fragment is detached.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the latest user from UserSession instead of the user field, so the rows
                // show the values after the change. The photo is set here as a plain URI, not
                // through FrescoHelper's rounded loading.
                User user = UserSession.getInstance().getUser();
                nicknameText.setText(user.getNickname());
                signText.setText(user.getSign());
                headImage.setImageURI(Uri.parse(user.getPhoto()));
                String[] sexArr = getResources().getStringArray(R.array.sex);
                sexText.setText(user.getSex() == 0 ? sexArr[0] : sexArr[1]);
            }
        });
    }

    /**
     * LifecycleCallback also reports cash and grade changes. This screen shows neither, so this
     * method and onGradeLevelChanged below do nothing.
     */
    @Override
    public void onCashChanged() {

    }

    @Override
    public void onGradeLevelChanged() {

    }

    @Subscribe
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate lets both onEvent subscribers receive events for the whole
        // fragment lifetime; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (user == null) return;
        // Maps the stored check-head status to the label: 1 shows reviewing, 2 shows rejected, and
        // any other value hides it. The EventExInfo handler uses the same mapping.
        if (user.getnCheckHeadStatus() == 1) {
            reviewingText.setText(getActivity().getString(R.string.reviewing));
            reviewingText.setVisibility(View.VISIBLE);
        } else if (user.getnCheckHeadStatus() == 2) {
            reviewingText.setText(getActivity().getString(R.string.rejected));
            reviewingText.setVisibility(View.VISIBLE);
        } else {
            reviewingText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the session listener and the EventBus registration, so neither calls back into
        // this fragment after it is destroyed.
        UserSession.getInstance().setUserInfoListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The upload runs only when resultCode is 1004, an intent with extras came back, and the
        // request code is REQUEST_CODE_CHOOSE.
        if (resultCode == 1004 && data != null && data.getExtras() != null) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                // Only the path of the first selected item is used, even though openImagePicker
                // turns on multi-select.
                List<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                final String headUrl = imageItems.get(0).path;

                if (user == null) return;

                // The request carries the socket token and the user idx as params. The picture is
                // attached as the "picture" part, and the call is made only when the file exists
                // and is non-empty; otherwise nothing is sent.
                ApiRequest request = new ApiRequest("https://upload.example/UserInfo/Upload");
                request.putParam("token", BaseSocket.getInstance().getToken());
                request.putParam("userIdx", String.valueOf(user.getIdx()));
                File imgFile = new File(headUrl);
                if (imgFile.exists() && imgFile.length() > 0) {
                    if (imgFile.exists() && imgFile.length() > 0) {
                        request.addFile("picture", imgFile);
                    }
                    HttpUtil.get(request, new HttpCallback<String>() {
                        @Override
                        protected void onSuccess(int code, String json) {
                            // On code 100 the JSON is parsed into UploadHead. The small picture
                            // becomes the new photo, and the big picture falls back to the small
                            // one when empty: with bigPic "" and smallPic "a.jpg", both fields of
                            // the posted EventEditPhoto are "a.jpg".
                            if (code == 100) {
                                UploadHead uploadHead = JsonUtils.fromJsonOrNull(json, UploadHead.class);
                                String smallPic = uploadHead.getSmallPic();

                                EventEditPhoto eventEditPhoto = new EventEditPhoto();
                                eventEditPhoto.setPhoto(smallPic);
                                String bigPic = uploadHead.getBigPic();
                                eventEditPhoto.setBigPic(TextUtils.isEmpty(bigPic) ? smallPic : bigPic);
                                EventBus.getDefault().post(eventEditPhoto);

                                BaseSocket.getInstance().updateHeadPhoto(smallPic);
                                if (activity != null) {
                                    Toast.makeText(activity, R.string.upload_success, Toast.LENGTH_SHORT).show();
                                }
                                BaseSocket.getInstance().updateHeadPhoto(smallPic);
                            } else if (code == 120 || code == 118) {
                                reviewingText.setVisibility(View.VISIBLE);
                                reviewingText.setText(R.string.reviewing);
                                if (code == 120 && activity != null) {
                                    Toast.makeText(activity, R.string.upload_success, Toast.LENGTH_LONG).show();
                                }
                            }
                            // Runs for codes 100, 120 and 118, after the branches above.
                            if (code == 100 || code == 120 || code == 118) {
                                // All three accepted codes set the session's check-head status to
                                // 1, the reviewing state.
                                UserSession.getInstance().setCheckHeadStatus(1);
                            }
                        }
                    });
                }
            }
        }

        // For request code 16061 only the storage permission is checked again. If it is held the
        // picker opens; otherwise a failure toast is shown.
        if (requestCode == 16061) {
            if (EasyPermission.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openImagePicker();
            } else {
                Toast.makeText(getActivity(), R.string.setting_permission_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets up the shared PickerConfig instance, then starts ImageGridActivity for
     * REQUEST_CODE_CHOOSE; the intent carries no extras of its own.
     */
    private void openImagePicker() {

        PickerConfig imagePicker = PickerConfig.getInstance();
        imagePicker.setMultiSelect(true);
        imagePicker.setImageLoader(new ImageLoaderImpl());
        imagePicker.setCrop(false);
        // Picked images are limited to 800 by 800 with cropping off, yet a crop size is still set:
        // 320dp converted to pixels, e.g. 640 px at density 2.0.
        imagePicker.setMaxWidth(800);
        imagePicker.setMaxHeight(800);

        int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
        imagePicker.setCropWidth(defaultWidth);
        imagePicker.setCropHeight(defaultHeight);

        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Opens the picker without checking requestCode or the granted list; this class makes only
        // the one permission request.
        openImagePicker();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shows the app-settings dialog with the same explanation text; the cancel listener only
        // shows a no-permission toast.
        EasyPermission.showAppSettingsDialog(this, getString(R.string.permission_explanation),
                R.string.setting, R.string.cancel, (dialog, which) ->
                        Toast.makeText(getActivity(), R.string.no_permission, Toast.LENGTH_SHORT).show(), perms);
    }

    private void showGenderDialog() {
        // The choices are fixed English strings, not R.array.sex. "Boy" sends 1 and "Girl" sends
        // 0, and the shown gender changes only when an EventEditSex event arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setItems(new String[]{"Boy", "Girl"}, (dialog, which) -> {
            if (which == 0) {
                BaseSocket.getInstance().changeGender(1);
            } else {
                BaseSocket.getInstance().changeGender(0);
            }
        });
        builder.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEditSex editSex) {
        // A gender of 1 shows the male string, and any other value shows female.
        if (editSex.getGender() == 1) {
            sexText.setText(getResources().getString(R.string.male));
        } else {
            sexText.setText(getResources().getString(R.string.female));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventExInfo exInfo) {
        // Stores the status in the session before updating the label, so a later onResume sees it.
        // Values other than 0, 1 and 2 leave the label as it was.
        UserSession.getInstance().setCheckHeadStatus(exInfo.getnCheckHeadStatus());
        switch (exInfo.getnCheckHeadStatus()) {
            case 0:
                reviewingText.setVisibility(View.GONE);
                break;
            case 2:
                reviewingText.setVisibility(View.VISIBLE);
                reviewingText.setText(getResources().getString(R.string.rejected));
                break;
            case 1:
                reviewingText.setVisibility(View.VISIBLE);
                reviewingText.setText(getResources().getString(R.string.reviewing));
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
