/*
 * Bind screen for the logged-in account. It offers one button for each sign-in channel that
 * EglsPlatformHelper.startChannelBind counts as bindable (same publishment-area rules, same
 * switches, and in multi-bind mode without the channels the account has already bound); each
 * button signs in with that channel again through the helper's relogWith... methods, which bind
 * the new identity to the account. Where EGLS sign-in counts too, an email/phone form asks for a
 * verification code and binds the address with a password. The helper answers through
 * handleResultFromHelper: a bind success closes the screen, a failure shows its message.
 */
package com.norlavex.platform.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformBase;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.FormatUtil;

/**
 * Works in three steps that depend on each other: initData sets the show flags, initViews finds
 * and wires the buttons, and changeUI applies the flags to those buttons. changeUI therefore needs
 * both earlier steps to have run first.
 */
public class EglsChannelBindActivity extends EglsBaseActivity implements View.OnClickListener {

    private Button btnClose;
    private Button btnGoogle;
    private Button btnFacebook;
    private Button btnWeChat;
    private Button btnQQ;
    private Button btnLine;
    private Button btnCR;
    private LinearLayout llForm;
    private EditText etAccount;
    private Button btnSendCode;
    private EditText etCode;
    private EditText etPassword;
    private Button btnBind;

    /**
     * Which choices this screen offers, decided once in initData.
     */
    private boolean showForm;
    /**
     * Every flag starts false, so a channel outside the active area's branch stays hidden. For
     * example, KR never sets showForm, showWeChat, showQQ, showLine or showCR.
     */
    private boolean showGoogle;
    private boolean showFacebook;
    private boolean showWeChat;
    private boolean showQQ;
    private boolean showLine;
    private boolean showCR;

    @Override
    protected void initData() {
        // The rules of startChannelBind: CN binds EGLS accounts, WeChat and QQ; KR binds Google
        // and Facebook; every other area binds EGLS accounts, Google, Facebook, Crunchyroll and
        // LINE. In multi-bind mode a channel the account already holds is left out.
        boolean multiBind = EglsPlatformBase.isMultiBind();
        // The area checks run in order: CN first, then KR, then every other area. An app that
        // reports both CN and KR gets only the CN choices.
        if (EglsSupport.getInstance().isCNPublishment()) {
            // One form serves both mail and mobile, so in multi-bind mode either bound address
            // hides it; a bound phone alone is enough. Without multi-bind, the form shows whenever
            // EGLS sign-in is enabled.
            showForm = EglsPlatformBase.isEnableEglsSignIn
                    && !(multiBind && (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile()));
            showWeChat = EglsPlatformBase.isEnableWeChatSignIn && !(multiBind && EglsNative.isMultiBindWechat());
            showQQ = EglsPlatformBase.isEnableQQSignIn && !(multiBind && EglsNative.isMultiBindQQ());
        } else if (EglsSupport.getInstance().isKRPublishment()) {
            showGoogle = EglsPlatformBase.isEnableGoogleSignIn && !(multiBind && EglsNative.isMultiBindGoogle());
            showFacebook = EglsPlatformBase.isEnableFacebookSignIn && !(multiBind && EglsNative.isMultiBindFacebook());
        } else {
            showForm = EglsPlatformBase.isEnableEglsSignIn
                    && !(multiBind && (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile()));
            showGoogle = EglsPlatformBase.isEnableGoogleSignIn && !(multiBind && EglsNative.isMultiBindGoogle());
            showFacebook = EglsPlatformBase.isEnableFacebookSignIn && !(multiBind && EglsNative.isMultiBindFacebook());
            showCR = EglsPlatformBase.isEnableCRSignIn && !(multiBind && EglsNative.isMultiBindCR());
            showLine = EglsPlatformBase.isEnableLineSignIn && !(multiBind && EglsNative.isMultiBindLINE());
        }
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below. Otherwise they return null,
        // and the setOnClickListener calls throw.
        setContentView(R.layout.egls_agp_bind_layout);

        btnClose = findViewById(R.id.egls_bind_close);
        btnClose.setOnClickListener(this);
        // Every channel button is found and wired, even one that will be hidden. This lets
        // changeUI toggle each of them without null checks.
        btnGoogle = channelButton(R.id.egls_bind_google, R.string.egls_agp_text_google);
        btnFacebook = channelButton(R.id.egls_bind_facebook, R.string.egls_agp_text_facebook);
        btnWeChat = channelButton(R.id.egls_bind_wechat, R.string.egls_agp_text_wechat);
        btnQQ = channelButton(R.id.egls_bind_qq, R.string.egls_agp_text_qq);
        btnLine = channelButton(R.id.egls_bind_line, R.string.egls_agp_text_line);
        btnCR = channelButton(R.id.egls_bind_cr, R.string.egls_agp_text_cr);
        // The form fields are wired even while their container is GONE. Hiding llForm hides the
        // account, code and password fields and both form buttons together.
        llForm = findViewById(R.id.egls_bind_form);
        etAccount = findViewById(R.id.egls_bind_account);
        btnSendCode = findViewById(R.id.egls_bind_send_code);
        btnSendCode.setOnClickListener(this);
        etCode = findViewById(R.id.egls_bind_code);
        etPassword = findViewById(R.id.egls_bind_password);
        btnBind = findViewById(R.id.egls_bind_submit);
        btnBind.setOnClickListener(this);
    }

    /**
     * Labels the button with the bind text built around the channel's name, and makes this screen
     * its click listener. The id must exist in the layout, or setText fails on null.
     */
    private Button channelButton(int id, int channelName) {
        Button button = findViewById(id);
        button.setText(getString(R.string.egls_agp_bind_channel, getString(channelName)));
        button.setOnClickListener(this);
        return button;
    }

    @Override
    protected void changeUI(View view) {
        // GONE rather than INVISIBLE, so hidden channels take no room and the remaining buttons
        // close up.
        btnGoogle.setVisibility(showGoogle ? View.VISIBLE : View.GONE);
        btnFacebook.setVisibility(showFacebook ? View.VISIBLE : View.GONE);
        btnWeChat.setVisibility(showWeChat ? View.VISIBLE : View.GONE);
        btnQQ.setVisibility(showQQ ? View.VISIBLE : View.GONE);
        btnLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
        btnCR.setVisibility(showCR ? View.VISIBLE : View.GONE);
        llForm.setVisibility(showForm ? View.VISIBLE : View.GONE);
    }

    /**
     * Views are matched by identity against the fields. A view this screen does not hold falls
     * through every branch and does nothing.
     */
    @Override
    public void onClick(View view) {
        EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
        if (view == btnClose) {
            onPressCross(false);
        } else if (view == btnGoogle) {
            // The progress indicator shown here stays until handleResultFromHelper hides it on an
            // answer.
            showProgress();
            helper.relogWithGoogle(this);
        } else if (view == btnFacebook) {
            showProgress();
            helper.relogWithFacebook(this);
        } else if (view == btnWeChat) {
            showProgress();
            helper.relogWithWeChat(this);
        } else if (view == btnQQ) {
            showProgress();
            helper.relogWithQQ(this);
        } else if (view == btnLine) {
            showProgress();
            helper.relogWithLine(this);
        } else if (view == btnCR) {
            showProgress();
            helper.relogWithCR(this);
        } else if (view == btnSendCode) {
            // The account is trimmed, so a field holding only spaces is refused before any
            // progress is shown.
            String account = etAccount.getText().toString().trim();
            if (FormatUtil.isEmpty(account)) {
                toast(getString(R.string.egls_agp_bind_need_account));
                return;
            }
            showProgress();
            // Only the address goes to the helper. Both captcha answers, for mobile and for mail,
            // are handled in handleResultFromHelper.
            helper.requestBindCaptcha(account);
        } else if (view == btnBind) {
            String account = etAccount.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            // Unlike the account and the code, the password is taken untrimmed.
            String password = etPassword.getText().toString();
            // The checks run in field order and stop at the first missing value, so each toast
            // names exactly one field.
            if (FormatUtil.isEmpty(account)) {
                toast(getString(R.string.egls_agp_bind_need_account));
            } else if (FormatUtil.isEmpty(code)) {
                toast(getString(R.string.egls_agp_bind_need_code));
            } else if (FormatUtil.isEmpty(password)) {
                toast(getString(R.string.egls_agp_bind_need_password));
            } else {
                showProgress();
                // Input that FormatUtil.isPhoneNumber accepts goes to mobile binding; any other
                // text goes to mail binding.
                if (FormatUtil.isPhoneNumber(account)) {
                    helper.bindMobileAccount(account, code, password);
                } else {
                    helper.bindMailAccount(account, code, password);
                }
            }
        }
    }

    @Override
    protected void onPressCross(boolean isLogin) {
        // Closes the screen without a result and without calling the helper, whatever isLogin
        // holds.
        finish();
    }

    @Override
    protected void handleResultFromHelper(int state, int requestCode, int responseCode, String message) {
        // A failed state or a non-SUCCESS response is reported first, whichever request it
        // answers. An empty message falls back to the generic bind-failed text.
        if (state != 1 || responseCode != Action.Response.SUCCESS.ordinal()) {
            hideProgress();
            toast(FormatUtil.isEmpty(message) ? getString(R.string.egls_agp_bind_failed) : message);
        } else if (isBindRequest(requestCode)) {
            hideProgress();
            finish();
        } else if (requestCode == Action.Request.CAPTCHA_SEND_FOR_MOBILE_BIND.ordinal()
                || requestCode == Action.Request.CAPTCHA_SEND_FOR_MAIL_BIND.ordinal()) {
            // A sent code keeps the screen open so the user can type it in. Any other successful
            // answer is ignored and leaves the progress indicator as it is.
            hideProgress();
            toast(getString(R.string.egls_agp_bind_code_sent));
        }
    }

    /**
     * Compares against enum ordinals, just as handleResultFromHelper's other checks do. The
     * helper's request codes must use the same Action.Request numbering.
     */
    private static boolean isBindRequest(int requestCode) {
        return requestCode == Action.Request.BIND_MOBILE.ordinal()
                || requestCode == Action.Request.BIND_MAIL.ordinal()
                || requestCode == Action.Request.BIND_THIRD_WE_CHAT.ordinal()
                || requestCode == Action.Request.BIND_THIRD_QQ.ordinal()
                || requestCode == Action.Request.BIND_THIRD_GOOGLE.ordinal()
                || requestCode == Action.Request.BIND_THIRD_FACEBOOK.ordinal()
                || requestCode == Action.Request.BIND_THIRD_CR.ordinal()
                || requestCode == Action.Request.BIND_THIRD_LINE.ordinal();
    }

    private void toast(String text) {
        // Shows the text briefly over this screen; both the form checks and the helper's answers
        // use it.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
