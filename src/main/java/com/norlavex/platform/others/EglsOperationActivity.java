/*
 * Operation screen behind EglsPlatform.Social's openFacebookOperation, openFiveStarReview and
 * openLINEPromotion; the "activityType" extra picks the mode. The facade stores the game's
 * callbacks in the helper's callback slots before starting this screen, so each mode answers
 * through the slot its facade call used:
 * FACEBOOK_OPERATION - "join" (extra isEnableJoin) opens the fan page from meta-data
 * EGLS_FACEBOOK_FANS_URL and reports 0 to the account-query slot; "share" (extra isEnableShare)
 * shares the game's store link on Facebook and reports 0 / 1 / 2 (shared, cancelled, failed) to
 * the logout slot. APP_RATING - "rate" opens the game's store page and reports 0 to the
 * account-change slot, "later" reports 1. LINE_PROMOTION - "add" opens meta-data
 * EGLS_LINE_PROMOTION_URL and reports 0 to the channel-bind slot, "close" reports 1.
 * The screen closes once it has reported.
 */
package com.norlavex.platform.others;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.components.EglsTester;
import com.norlavex.support.facebook.FacebookHelper;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

public class EglsOperationActivity extends EglsBaseActivity implements View.OnClickListener {

    private static final String FACEBOOK_OPERATION = "FACEBOOK_OPERATION";
    private static final String APP_RATING = "APP_RATING";
    private static final String LINE_PROMOTION = "LINE_PROMOTION";

    private TextView tvMessage;
    private Button btnJoin;
    private Button btnShare;
    private Button btnRate;
    private Button btnLater;
    private Button btnAdd;
    private Button btnClose;

    private String activityType;
    private boolean isEnableJoin;
    private boolean isEnableShare;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        activityType = intent.getStringExtra("activityType");
        isEnableJoin = intent.getBooleanExtra("isEnableJoin", false);
        isEnableShare = intent.getBooleanExtra("isEnableShare", false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_operation_layout);

        tvMessage = findViewById(R.id.egls_op_message);
        btnJoin = findViewById(R.id.egls_op_join);
        btnJoin.setOnClickListener(this);
        btnShare = findViewById(R.id.egls_op_share);
        btnShare.setOnClickListener(this);
        btnRate = findViewById(R.id.egls_op_rate);
        btnRate.setOnClickListener(this);
        btnLater = findViewById(R.id.egls_op_later);
        btnLater.setOnClickListener(this);
        btnAdd = findViewById(R.id.egls_op_add);
        btnAdd.setOnClickListener(this);
        btnClose = findViewById(R.id.egls_op_close);
        btnClose.setOnClickListener(this);
    }

    @Override
    protected void changeUI(View view) {
        boolean facebook = FACEBOOK_OPERATION.equals(activityType);
        boolean rating = APP_RATING.equals(activityType);
        boolean line = LINE_PROMOTION.equals(activityType);
        if (facebook) {
            tvMessage.setText(R.string.egls_agp_op_facebook_message);
        } else if (rating) {
            tvMessage.setText(R.string.egls_agp_op_rating_message);
        } else if (line) {
            tvMessage.setText(R.string.egls_agp_op_line_message);
        }
        btnJoin.setVisibility(facebook && isEnableJoin ? View.VISIBLE : View.GONE);
        btnShare.setVisibility(facebook && isEnableShare ? View.VISIBLE : View.GONE);
        btnRate.setVisibility(rating ? View.VISIBLE : View.GONE);
        btnLater.setVisibility(rating ? View.VISIBLE : View.GONE);
        btnAdd.setVisibility(line ? View.VISIBLE : View.GONE);
        // Rating is left through "later"; the other modes have a close button.
        btnClose.setVisibility(rating ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == btnJoin) {
            openUrl(AppUtil.getAppMeta(this).getString("EGLS_FACEBOOK_FANS_URL"));
            report(EglsPlatformHelper.getInstance().getAccountQueryCallback(), 0, "join");
            finish();
        } else if (view == btnShare) {
            share();
        } else if (view == btnRate) {
            openUrl("market://details?id=" + getPackageName());
            report(EglsPlatformHelper.getInstance().getAccountChangeCallback(), 0, "rate");
            finish();
        } else if (view == btnAdd) {
            openUrl(AppUtil.getAppMeta(this).getString("EGLS_LINE_PROMOTION_URL"));
            report(EglsPlatformHelper.getInstance().getChannelBindCallback(), 0, "add");
            finish();
        } else if (view == btnLater || view == btnClose) {
            onPressCross(false);
        }
    }

    private void share() {
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        showProgress();
        FacebookHelper.getInstance().shareLink(this, link, new FacebookHelper.FacebookShareCallback() {
            @Override
            public void onSuccess() {
                shareDone(0, "share");
            }

            @Override
            public void onCancel() {
                shareDone(1, "cancel");
            }

            @Override
            public void onError(String error) {
                shareDone(2, error);
            }
        });
    }

    private void shareDone(int code, String message) {
        hideProgress();
        report(EglsPlatformHelper.getInstance().getLogoutCallback(), code, message);
        finish();
    }

    /**
     * Leaving without the offered action: rating reports 1 ("later"), the LINE promotion reports 1
     * ("close"); the Facebook page has nothing to report and just closes.
     */
    @Override
    protected void onPressCross(boolean isLogin) {
        if (APP_RATING.equals(activityType)) {
            report(EglsPlatformHelper.getInstance().getAccountChangeCallback(), 1, "later");
        } else if (LINE_PROMOTION.equals(activityType)) {
            report(EglsPlatformHelper.getInstance().getChannelBindCallback(), 1, "close");
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        onPressCross(false);
    }

    @Override
    protected void handleResultFromHelper(int state, int requestCode, int responseCode, String message) {
        // This screen sends no requests to the helper.
    }

    private static void report(OnSimpleActionCallback callback, int code, String message) {
        if (callback != null) {
            callback.onAction(code, message);
        }
    }

    private void openUrl(String url) {
        if (FormatUtil.isEmpty(url)) {
            EglsTester.printError("EglsOperationActivity -> openUrl():no url for " + activityType);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            EglsTester.printError("EglsOperationActivity -> openUrl():nothing opens " + url);
        }
    }
}
