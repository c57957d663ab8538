/*
 * Sign-in screen. While the agreement is not yet accepted it first opens EglsCheckRulesActivity
 * (declining closes this screen too). Then the login mode decides: 0 shows the sign-in options,
 * 1 signs the last account in again when there is one, 2 signs in the last account or a guest at
 * once. The options page has one button per enabled channel (guest, EGLS account, Google,
 * Facebook, WeChat, QQ, LINE, Crunchyroll); the EGLS page asks for account and password, with an
 * area-code choice for phone sign-in, and fills in a remembered EGLS account. Every sign-in goes
 * through EglsPlatformHelper, which answers in handleResultFromHelper: a successful account query
 * closes the screen, a failure shows its message and the screen stays.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlavex.platform.R;
import com.norlavex.platform.beans.AccountInfo;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformBase;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

public class EglsSignInActivity extends EglsBaseActivity implements View.OnClickListener {

    private static final int REQUEST_CHECK_RULES = 7001;

    /**
     * Shown in the password field for a remembered account; it never leaves the screen, the
     * remembered (encoded) password is sent instead while the field is unchanged.
     */
    private static final String PASSWORD_MASK = "********";

    private TextView tvTitle;
    private LinearLayout llOptions;
    private Button btnGuest;
    private Button btnEgls;
    private Button btnGoogle;
    private Button btnFacebook;
    private Button btnWeChat;
    private Button btnQQ;
    private Button btnLine;
    private Button btnCR;
    private LinearLayout llEglsPage;
    private Button btnAreaCode;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnSubmit;
    private Button btnBack;

    /**
     * Ordinal of Action.UI: SIGN_IN_OPTIONS or SIGN_IN_EGLS.
     */
    private int pageAction;
    /**
     * The last signed-in account when it is an EGLS account (type "1"), else null.
     */
    private AccountInfo rememberedAccount;
    /**
     * False while the password field still holds the remembered account's mask.
     */
    private boolean passwordChanged;
    private boolean showAreaCode;

    @Override
    protected void initData() {
        pageAction = Action.UI.SIGN_IN_OPTIONS.ordinal();
        passwordChanged = false;
        AccountInfo last = EglsPlatformHelper.getInstance().getLoggedInAccount();
        rememberedAccount = (last != null && "1".equals(last.getAccountType())) ? last : null;

        // The area-code choice is offered for phone sign-in when the profile gave codes; a stale
        // or missing selection starts at the first code. The helper refuses a selection where
        // area codes do not apply (CN), and then no choice is shown.
        showAreaCode = false;
        if (EglsPlatformBase.isEnableMobileSignIn && Settings.areaCodeInfos.length > 0) {
            if (Settings.selectedAreaCodeIndex < 0 || Settings.selectedAreaCodeIndex >= Settings.areaCodeInfos.length) {
                EglsPlatformHelper.getInstance().setSelectedAreaCode(0);
            }
            showAreaCode = Settings.selectedAreaCodeIndex >= 0;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_signin_layout);

        tvTitle = findViewById(R.id.egls_signin_title);
        llOptions = findViewById(R.id.egls_signin_options);
        btnGuest = findViewById(R.id.egls_signin_guest);
        btnEgls = findViewById(R.id.egls_signin_egls);
        btnGoogle = findViewById(R.id.egls_signin_google);
        btnFacebook = findViewById(R.id.egls_signin_facebook);
        btnWeChat = findViewById(R.id.egls_signin_wechat);
        btnQQ = findViewById(R.id.egls_signin_qq);
        btnLine = findViewById(R.id.egls_signin_line);
        btnCR = findViewById(R.id.egls_signin_cr);
        llEglsPage = findViewById(R.id.egls_signin_egls_page);
        btnAreaCode = findViewById(R.id.egls_signin_area_code);
        etAccount = findViewById(R.id.egls_signin_account);
        etPassword = findViewById(R.id.egls_signin_password);
        btnSubmit = findViewById(R.id.egls_signin_submit);
        btnBack = findViewById(R.id.egls_signin_back);

        btnEgls.setText(getString(R.string.egls_agp_signin_with, getString(R.string.egls_agp_text_egls)));
        btnGoogle.setText(getString(R.string.egls_agp_signin_with, getString(R.string.egls_agp_text_google)));
        btnFacebook.setText(getString(R.string.egls_agp_signin_with, getString(R.string.egls_agp_text_facebook)));
        btnWeChat.setText(getString(R.string.egls_agp_signin_with, getString(R.string.egls_agp_text_wechat)));
        btnQQ.setText(getString(R.string.egls_agp_signin_with, getString(R.string.egls_agp_text_qq)));
        btnLine.setText(getString(R.string.egls_agp_signin_with, getString(R.string.egls_agp_text_line)));
        btnCR.setText(getString(R.string.egls_agp_signin_with, getString(R.string.egls_agp_text_cr)));

        btnGuest.setOnClickListener(this);
        btnEgls.setOnClickListener(this);
        btnGoogle.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnWeChat.setOnClickListener(this);
        btnQQ.setOnClickListener(this);
        btnLine.setOnClickListener(this);
        btnCR.setOnClickListener(this);
        btnAreaCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // The remembered account is filled in before the watcher is added, so only the player's
        // own edits count as a changed password. The mask stands only for a stored password.
        if (rememberedAccount != null) {
            etAccount.setText(AppUtil.deCode(rememberedAccount.getUserAccount()));
            if (!FormatUtil.isEmpty(rememberedAccount.getUserPassword())) {
                etPassword.setText(PASSWORD_MASK);
            }
        }
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EglsPlatformBase.isCheckedAgreement) {
            startActivityForResult(new Intent(this, EglsCheckRulesActivity.class), REQUEST_CHECK_RULES);
        } else {
            startLoginMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_RULES) {
            if (resultCode == RESULT_OK) {
                startLoginMode();
            } else {
                finish();
            }
        }
    }

    /**
     * Mode 0 leaves the options on screen; mode 1 signs the last account in when there is one;
     * mode 2 signs in the last account, or a guest when there is none (loginLastAccount decides).
     */
    private void startLoginMode() {
        int loginMode = EglsPlatformBase.getLoginMode();
        if (loginMode == 1) {
            if (EglsPlatformHelper.getInstance().getLoggedInAccount() != null) {
                showProgress();
                EglsPlatformHelper.getInstance().loginLastAccount(this, true);
            }
        } else if (loginMode == 2) {
            showProgress();
            EglsPlatformHelper.getInstance().loginLastAccount(this, true);
        }
    }

    /**
     * Switches the page (an Action.UI ordinal: SIGN_IN_OPTIONS or SIGN_IN_EGLS).
     */
    public void setAction(int uiOrdinal) {
        pageAction = uiOrdinal;
        changeUI(null);
    }

    /**
     * True makes sign-in use the typed password; a mask still in the field is cleared so the
     * player types one.
     */
    public void setPasswordChanged(boolean changed) {
        passwordChanged = changed;
        if (changed && etPassword != null && PASSWORD_MASK.equals(etPassword.getText().toString())) {
            etPassword.setText("");
        }
    }

    @Override
    protected void changeUI(View view) {
        if (pageAction == Action.UI.SIGN_IN_EGLS.ordinal()) {
            tvTitle.setText(R.string.egls_agp_signin_title_egls);
            llOptions.setVisibility(View.GONE);
            llEglsPage.setVisibility(View.VISIBLE);
            btnAreaCode.setVisibility(showAreaCode ? View.VISIBLE : View.GONE);
            btnAreaCode.setText(EglsPlatformHelper.getInstance().getAreaCodeForUI());
        } else {
            tvTitle.setText(R.string.egls_agp_signin_title_options);
            llEglsPage.setVisibility(View.GONE);
            llOptions.setVisibility(View.VISIBLE);
            btnGuest.setVisibility(EglsPlatformBase.isEnableGuestSignIn ? View.VISIBLE : View.GONE);
            btnEgls.setVisibility(EglsPlatformBase.isEnableEglsSignIn || EglsPlatformBase.isEnableMobileSignIn ? View.VISIBLE : View.GONE);
            btnGoogle.setVisibility(EglsPlatformBase.isEnableGoogleSignIn ? View.VISIBLE : View.GONE);
            btnFacebook.setVisibility(EglsPlatformBase.isEnableFacebookSignIn ? View.VISIBLE : View.GONE);
            btnWeChat.setVisibility(EglsPlatformBase.isEnableWeChatSignIn ? View.VISIBLE : View.GONE);
            btnQQ.setVisibility(EglsPlatformBase.isEnableQQSignIn ? View.VISIBLE : View.GONE);
            btnLine.setVisibility(EglsPlatformBase.isEnableLineSignIn ? View.VISIBLE : View.GONE);
            btnCR.setVisibility(EglsPlatformBase.isEnableCRSignIn ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
        if (view.equals(btnGuest)) {
            showProgress();
            helper.loginAsGuest(this, true);
        } else if (view.equals(btnEgls)) {
            setAction(Action.UI.SIGN_IN_EGLS.ordinal());
        } else if (view.equals(btnGoogle)) {
            showProgress();
            helper.loginWithGoogle(this, true);
        } else if (view.equals(btnFacebook)) {
            showProgress();
            helper.loginWithFacebook(this, true);
        } else if (view.equals(btnWeChat)) {
            showProgress();
            helper.loginWithWeChat(this, true);
        } else if (view.equals(btnQQ)) {
            showProgress();
            helper.loginWithQQ(this, true);
        } else if (view.equals(btnLine)) {
            showProgress();
            helper.loginWithLine(this, true);
        } else if (view.equals(btnCR)) {
            showProgress();
            helper.loginWithCR(this, true);
        } else if (view.equals(btnAreaCode)) {
            // Each tap moves to the next code, after the last back to the first.
            helper.setSelectedAreaCode((Settings.selectedAreaCodeIndex + 1) % Settings.areaCodeInfos.length);
            btnAreaCode.setText(helper.getAreaCodeForUI());
        } else if (view.equals(btnSubmit)) {
            submitAccount();
        } else if (view.equals(btnBack)) {
            onPressCross(false);
        }
    }

    /**
     * The remembered account signs in with its stored password while the name is its own and the
     * password field still holds the untouched mask; otherwise the typed name and password are sent (the helper
     * itself refuses an empty password).
     */
    private void submitAccount() {
        EglsPlatformHelper helper = EglsPlatformHelper.getInstance();
        String account = etAccount.getText().toString().trim();
        if (FormatUtil.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.egls_agp_signin_enter_account), Toast.LENGTH_SHORT).show();
            return;
        }
        if (rememberedAccount != null && !passwordChanged
                && PASSWORD_MASK.equals(etPassword.getText().toString())
                && account.equals(AppUtil.deCode(rememberedAccount.getUserAccount()))) {
            showProgress();
            helper.loginWithAccountInfo(this, true, rememberedAccount);
            return;
        }
        if (showAreaCode && FormatUtil.isPhoneNumber(account)) {
            account = helper.formatPhoneNumber(account);
        }
        showProgress();
        helper.loginWithAccount(this, account, etPassword.getText().toString(), true);
    }

    @Override
    protected void onPressCross(boolean isLogin) {
        // The EGLS page steps back to the options; the options page has no way out but signing in.
        if (pageAction == Action.UI.SIGN_IN_EGLS.ordinal()) {
            setAction(Action.UI.SIGN_IN_OPTIONS.ordinal());
        }
    }

    @Override
    protected void handleResultFromHelper(int state, int requestCode, int responseCode, String message) {
        // Only sign-in answers concern this screen: the guest, account and channel logins and the
        // account query that completes each of them. A closed screen no longer reacts.
        if (isFinishing() || requestCode < Action.Request.LOGIN_QUICK.ordinal()
                || requestCode > Action.Request.QUERY_ACCOUNT.ordinal()) {
            return;
        }
        if (state == 1 && responseCode == Action.Response.SUCCESS.ordinal()) {
            if (requestCode == Action.Request.QUERY_ACCOUNT.ordinal()) {
                hideProgress();
                finish();
            }
            return;
        }
        hideProgress();
        Toast.makeText(this, FormatUtil.isEmpty(message) ? getString(R.string.egls_agp_signin_failed) : message,
                Toast.LENGTH_SHORT).show();
    }
}
