/*
 * Shows the page of intent extra "url" in an EglsWebView under a close button. When extra
 * "clientAction" names a web payment (Action.Step MYCARD_WEB_PAY, EC_WEB_PAY, EB_WEB_PAY),
 * closing the page (close button or back) reports onCancel to the SDK purchase handler, since
 * nothing was paid here; then the page finishes.
 */
package com.norlavex.support.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norlavex.support.R;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.views.EglsWebView;

/**
 * Both ways of leaving, the close button and back, go through closePage, so a web payment is
 * reported cancelled whichever one the user takes.
 */
public class EglsBrowserAcitivity extends Activity {
    private EglsWebView webView;
    /**
     * Holds the ordinal of an Action.Step. The default -1 matches no Step, so a page opened
     * without the extra is never treated as a web payment.
     */
    private int clientAction = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientAction = getIntent().getIntExtra("clientAction", -1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Button closeButton = new Button(this);
        closeButton.setText(R.string.egls_agp_browser_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        root.addView(closeButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new EglsWebView(this);
        // A height of 0 with weight 1 lets the web view take all the height the wrap-content close
        // button leaves free.
        root.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);

        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the web view blank, and the close button still works.
        if (!FormatUtil.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Does not call super. Back never steps through the web view's history; it always closes
        // the page.
        closePage();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Cleared after destroy so that a later onDestroy skips the already destroyed view.
            webView = null;
        }
        super.onDestroy();
    }

    private boolean isWebPayment() {
        // The extra carries Step ordinals, so MYCARD_WEB_PAY is 4, EC_WEB_PAY is 5 and EB_WEB_PAY
        // is 6. Any of 0 to 3, or the default -1, is not a web payment.
        return clientAction == Action.Step.MYCARD_WEB_PAY.ordinal()
                || clientAction == Action.Step.EC_WEB_PAY.ordinal()
                || clientAction == Action.Step.EB_WEB_PAY.ordinal();
    }

    private void closePage() {
        // A second tap or back press while the page is already finishing returns here, so onCancel
        // is reported at most once.
        if (isFinishing()) {
            return;
        }
        if (isWebPayment() && EglsSupport.getInstance().isHaveSDKPurchaseHandler()) {
            // isPurchase is true because the page was opened for a payment.
            EglsSupport.getInstance().getSDKPurchaseHandler().onCancel(this, true);
        }
        // Checked again because the handler receives this activity and might finish it itself.
        if (!isFinishing()) {
            finish();
        }
    }
}
