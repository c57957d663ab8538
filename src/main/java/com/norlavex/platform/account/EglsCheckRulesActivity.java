/*
 * Agreement screen opened by the sign-in screen while the agreement is not yet accepted. It shows
 * the user agreement and the operation policy (Settings.agreementText and policyText, a loading
 * text until EglsPlatformHelper has fetched them; the helper calls refreshAgreement and
 * refreshOperationPolicy when they arrive). "Agree" marks the agreement as checked, tells the SDK
 * action handler and returns RESULT_OK; "Decline" (or the back key) tells the handler and returns
 * RESULT_CANCELED, which closes the sign-in screen too.
 */
package com.norlavex.platform.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformBase;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;

public class EglsCheckRulesActivity extends EglsBaseActivity implements View.OnClickListener {

    private TextView tvAgreement;
    private TextView tvPolicy;
    private Button btnAgree;
    private Button btnDecline;

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_rules_layout);

        tvAgreement = findViewById(R.id.egls_rules_agreement);
        tvPolicy = findViewById(R.id.egls_rules_policy);
        btnAgree = findViewById(R.id.egls_rules_agree);
        btnAgree.setOnClickListener(this);
        btnDecline = findViewById(R.id.egls_rules_decline);
        btnDecline.setOnClickListener(this);
    }

    @Override
    protected void changeUI(View view) {
        refreshAgreement();
        refreshOperationPolicy();
    }

    /**
     * Shows the agreement text as loaded now.
     */
    public void refreshAgreement() {
        tvAgreement.setText(Settings.agreementText);
    }

    /**
     * Shows the operation policy text as loaded now.
     */
    public void refreshOperationPolicy() {
        tvPolicy.setText(Settings.policyText);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnAgree)) {
            EglsPlatformBase.isCheckedAgreement = true;
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler().onHandleAgreement(true);
            }
            setResult(RESULT_OK);
            finish();
        } else if (view.equals(btnDecline)) {
            onPressCross(false);
        }
    }

    @Override
    protected void onPressCross(boolean isLogin) {
        // Leaving the screen without agreeing is a decline.
        if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
            EglsSupport.getInstance().getSDKActionHandler().onHandleAgreement(false);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void handleResultFromHelper(int state, int requestCode, int responseCode, String message) {
        // No request starts from this screen.
    }
}
