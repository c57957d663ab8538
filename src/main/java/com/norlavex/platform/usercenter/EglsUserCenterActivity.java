/*
 * User center: shows the logged-in account's nickname, its account type as the name of the
 * channel it signed in with, and its EGLS uid. "Switch account" hands over to
 * EglsPlatform.Account.eglsSwitch (which opens the sign-in screen) and closes this screen; it
 * shows only while the float menu's logout is enabled. The close button just closes it. Guest
 * accounts never get here: eglsUserCenter sends them to the bind flow instead.
 */
package com.norlavex.platform.usercenter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.beans.AccountInfo;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformBase;
import com.norlavex.platform.components.EglsPlatformHelper;

public class EglsUserCenterActivity extends EglsBaseActivity implements View.OnClickListener {

    private Button btnClose;
    private TextView tvNickname;
    private TextView tvType;
    private TextView tvUid;
    private Button btnSwitch;

    /**
     * The account shown; the facade opens this screen only for a logged-in account.
     */
    private AccountInfo account;

    @Override
    protected void initData() {
        account = EglsPlatformHelper.getInstance().getLoggedInAccount();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_usercenter_layout);

        btnClose = findViewById(R.id.egls_uc_close);
        btnClose.setOnClickListener(this);
        tvNickname = findViewById(R.id.egls_uc_nickname);
        tvType = findViewById(R.id.egls_uc_type);
        tvUid = findViewById(R.id.egls_uc_uid);
        btnSwitch = findViewById(R.id.egls_uc_switch);
        btnSwitch.setOnClickListener(this);
        btnSwitch.setVisibility(EglsPlatformBase.isEnableFloateMenuLogout ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void changeUI(View view) {
        tvNickname.setText(getString(R.string.egls_agp_uc_nickname, textOf(account.getNickname())));
        tvType.setText(getString(R.string.egls_agp_uc_type, channelName(account.getAccountType())));
        tvUid.setText(getString(R.string.egls_agp_uc_uid, textOf(account.getEglsUid())));
    }

    /**
     * The readable channel name of an account type; an unknown type is shown as it is.
     */
    private String channelName(String accountType) {
        switch (accountType) {
            case "0":
                return getString(R.string.egls_agp_text_guest);
            case "1":
                return getString(R.string.egls_agp_text_egls);
            case "2":
                return getString(R.string.egls_agp_text_google);
            case "3":
                return getString(R.string.egls_agp_text_facebook);
            case "4":
                return getString(R.string.egls_agp_text_wechat);
            case "5":
                return getString(R.string.egls_agp_text_qq);
            case "6":
                return getString(R.string.egls_agp_text_cr);
            case "8":
                return getString(R.string.egls_agp_text_line);
            default:
                return accountType;
        }
    }

    private static String textOf(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View view) {
        if (view == btnClose) {
            onPressCross(false);
        } else if (view == btnSwitch) {
            EglsPlatform.Account.eglsSwitch(this);
            finish();
        }
    }

    @Override
    protected void onPressCross(boolean isLogin) {
        finish();
    }

    @Override
    protected void handleResultFromHelper(int state, int requestCode, int responseCode, String message) {
        // This screen sends no requests; answers meant for other screens are not its business.
    }
}
