/*
 * Lets the signed-in user view and edit a contact record. Each time the screen resumes,
 * loadContact posts the socket token and fills the text fields, the radio group and the submit
 * label from the reply. submitContact validates the fields, turns the checked radio button into
 * four 0/1 flags and posts them. The ButterKnife binding in initContent has to exist before any of
 * this touches the views, and onDestroy releases it. A reply to the submission shows a toast and
 * closes the screen, except when a success reply carries empty data.
 */
package com.zalveren.miaolive.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.google.android.material.textfield.TextInputEditText;
import com.zalveren.miaolive.base.BaseActivity;
import com.zalveren.miaolive.net.BaseSocket;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.net.JsonResponseParser;
import com.zalveren.miaolive.net.ResponseCallback;
import com.zalveren.miaolive.model.Contact;
import com.zalveren.miaolive.model.Response;
import com.zalveren.miaolive.util.JsonUtils;
import com.zalveren.miaolive.util.TextUtil;
import com.zalveren.miaolive.util.ToastUtil;

import mg.com.mlive.mliveapp.R;

public class MyContactActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.contact_name)
    TextInputEditText contactNameEt;
    @BindView(R.id.contact_phone)
    TextInputEditText contactPhoneEt;
    @BindView(R.id.contact_mail)
    TextInputEditText contactMailEt;
    @BindView(R.id.contact_rg)
    RadioGroup mRadioGroup;
    @BindView(R.id.contact_msg_id)
    TextInputEditText contactMsgIdEt;
    @BindView(R.id.contact_submit_bt)
    AppCompatButton contactSubmit;
    @BindView(R.id.contact_line_rb)
    RadioButton lineRb;
    @BindView(R.id.contact_wechat_rb)
    RadioButton weChatRb;
    @BindView(R.id.contact_talk_rb)
    RadioButton talkRb;
    @BindView(R.id.contact_app_rb)
    RadioButton appRb;
    /**
     * Set by ButterKnife.bind in initContent and null until then, which is why onDestroy checks it
     * before unbinding.
     */
    private Unbinder unbinder;

    @Override
    public String getTitleText() {
        return getString(R.string.my_contact);
    }

    @Override
    public void initContent() {

        // The layout must be set before binding, because the binding looks up every annotated view
        // in it and fails on any that is missing.
        setContentView(R.layout.activity_contact);

        unbinder = ButterKnife.bind(this);

        // Pressing the keyboard's done action on the last field submits without tapping the
        // button.
        contactMsgIdEt.setOnEditorActionListener(this::handleEditorAction);

        mRadioGroup.setOnCheckedChangeListener(MyContactActivity::onRadioCheckedChange);
    }

    /**
     * Returns true only for IME_ACTION_DONE, so only that action is consumed; other actions, such
     * as next, keep their default handling.
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitContact();
        }
        return actionId == EditorInfo.IME_ACTION_DONE;
    }

    @Override
    public boolean useToolbar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that, once a reply arrives, the server's copy replaces
        // whatever is in the fields.
        loadContact();
    }

    private void loadContact() {
        ApiRequest request = new ApiRequest("https://home.streamhub.example/userInfo/ContactShow");
        request.putParam("token", BaseSocket.getInstance().getToken());

        HttpUtil.postForm(request, new HttpCallback<String>(){
            @Override
            protected void onSuccess(int code, String data) {
                // A code other than 100, or an empty body, means no saved contact: the button
                // reads submit and no option is selected, while the text fields keep whatever they
                // held.
                if (code != 100 || TextUtils.isEmpty(data)) {
                    contactSubmit.setText(R.string.contact_submit);
                    mRadioGroup.clearCheck();
                    return;
                }

                // A body that does not parse leaves the whole form untouched, including the button
                // label.
                Contact contact = JsonUtils.fromJsonOrNull(data, Contact.class);
                if (contact == null) {
                    return;
                }

                String userName = contact.getUserName();
                // Null or empty values become an empty string; the cursor moves to the end of the
                // name, for example offset 5 for a five-letter name.
                contactNameEt.setText(TextUtils.isEmpty(userName) ? "" : contact.getUserName());
                contactNameEt.setSelection(TextUtils.isEmpty(userName) ? 0 : userName.length());
                String phoneNo = contact.getPhoneNo();
                contactPhoneEt.setText(TextUtils.isEmpty(phoneNo) ? "" : contact.getPhoneNo());
                String eMail = contact.geteMail();
                contactMailEt.setText(TextUtils.isEmpty(eMail) ? "" : contact.geteMail());
                String msgId = contact.getMsgId();
                contactMsgIdEt.setText(TextUtils.isEmpty(msgId) ? "" : contact.getMsgId());
                // Clearing first removes an old selection when every flag is 0; if several flags
                // are 1, the RadioGroup keeps only the last one set, so with line and app both 1
                // the app button ends up checked.
                mRadioGroup.clearCheck();
                lineRb.setChecked(contact.getIsLine() == 1);
                weChatRb.setChecked(contact.getIsWeChat() == 1);
                talkRb.setChecked(contact.getIsKakaoTalk() == 1);
                appRb.setChecked(contact.getIsWhatsApp() == 1);
                // After a saved contact has been shown, the button reads update instead of submit.
                contactSubmit.setText(R.string.contact_update);
            }
        });
    }

    /**
     * Reached through the debounced listener that the binding class sets on the submit button; the
     * id check ignores any other view this listener is attached to.
     */
    @OnClick(R.id.contact_submit_bt)
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contact_submit_bt) {
            submitContact();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure with a single toast, so
     * problems are reported one at a time. The name and the message id need at least three
     * characters: "Al" fails and "Ali" passes. The phone only has to be non-empty, while the mail
     * must be non-empty and pass TextUtil.isValidEmail.
     */
    private void submitContact() {
        String name = contactNameEt.getText().toString();
        String phone = contactPhoneEt.getText().toString();
        String mail = contactMailEt.getText().toString();
        String appId = contactMsgIdEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(R.string.name_empty);
            return;
        } else if (name.length() < 3) {
            ToastUtil.showToast(R.string.characters_more);
            return;
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(R.string.phone_empty);
            return;
        } else if (TextUtils.isEmpty(mail)) {
            ToastUtil.showToast(R.string.mail_empty);
            return;
        } else if (!TextUtil.isValidEmail(mail)) {
            ToastUtil.showToast(R.string.mailbox_incorrect);
            return;
        } else if (TextUtils.isEmpty(appId)) {
            ToastUtil.showToast(R.string.appid_empty);
            return;
        } else if (appId.length() < 3) {
            ToastUtil.showToast(R.string.contact_app_id_tip);
            return;
        }
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls to default and
        // sends all four flags as 0; otherwise exactly one flag becomes 1, so a checked
        // contact_talk_rb sends 1 only in the third flag.
        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        int isLine = 0;
        int isWeChat = 0;
        int isKakaoTalk = 0;
        int isWhatsApp = 0;

        switch (checkedId) {
            case R.id.contact_line_rb:
                isLine = 1;
                break;
            case R.id.contact_wechat_rb:
                isWeChat = 1;
                break;
            case R.id.contact_talk_rb:
                isKakaoTalk = 1;
                break;
            case R.id.contact_app_rb:
                isWhatsApp = 1;
                break;
            default:
                break;
        }

        // The parameter keys are sent exactly as written, and their spelling differs from the
        // model getters (for example username and isWhatsapp).
        ApiRequest request = new ApiRequest("https://home.streamhub.example/userInfo/AddUserContact");
        request.putParam("username", name);
        request.putParam("phoneNo", phone);
        request.putParam("eMail", mail);
        request.putParam("msgId", appId);
        request.putParam("isLine", isLine);
        request.putParam("isWeChat", isWeChat);
        request.putParam("isKakaotalk", isKakaoTalk);
        request.putParam("isWhatsapp", isWhatsApp);

        // JsonResponseParser turns the encrypted post's reply into a Response carrying a code,
        // data and msg.
        HttpUtil.postEncrypted(request, new ResponseCallback<Response>(new JsonResponseParser()){
            @Override
            public void onSuccess(Response response) {
                // On code 100 the data string is shown as the toast; if it is empty, the method
                // returns before finish and the screen stays open. Any other code shows msg and
                // closes the screen.
                if (response.getCode() == 100) {
                    String data = response.getData();
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    ToastUtil.showToast(data);
                } else {
                    ToastUtil.showToast(response.getMsg());
                }
                finish();
            }

            @Override
            public void onError(Throwable error) {
                // The superclass handler runs first, then the error text is shown and the screen
                // closes, so a failed send also discards the form.
                super.onError(error);
                ToastUtil.showToast(error.getMessage());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound view fields and removes the submit click listener.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    // Selection changes need no handling here; the checked id is read on submit.
    private static void onRadioCheckedChange(RadioGroup group, int checkedId) {
        switch (checkedId) {
            default:
                return;
        }
    }
}
