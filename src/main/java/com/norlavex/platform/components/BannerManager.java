/*
 * The banner shown when the game comes to the front: a dialog with a web page and a close button.
 * When the game allows it, a "do not show again" box is offered; once it is ticked when the dialog
 * closes, no banner is shown again while the process runs.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.norlavex.platform.R;
import com.norlavex.support.views.EglsWebView;

public class BannerManager {

    /**
     * Created lazily on the first getInstance call, under the class lock.
     */
    private static BannerManager instance = null;

    private Dialog dialog = null;
    /**
     * Never reset once set, so every later show returns at once for the rest of the process.
     */
    private boolean neverShow = false;

    private BannerManager() {
    }

    public static synchronized BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    public void show(Activity activity, String url, boolean switchEnabled) {
        if (neverShow) {
            return;
        }
        // An older banner closes first; its dismiss listener still sees it as the current dialog,
        // clears the field, and a ticked box on it sets neverShow, though this new banner is still
        // shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final Dialog banner = new Dialog(activity);
        banner.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        EglsWebView webView = new EglsWebView(activity);
        webView.loadUrl(url);
        // 320 dp becomes pixels for the screen density, e.g. 2.0 gives 640 px; the cast drops any
        // fraction.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
                activity.getResources().getDisplayMetrics());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        // Final so the dismiss listener can read it; null means the box is not offered, so
        // neverShow cannot be set.
        final CheckBox never;
        if (switchEnabled) {
            never = new CheckBox(activity);
            never.setText(R.string.egls_agp_banner_never);
            root.addView(never);
        } else {
            never = null;
        }

        Button close = new Button(activity);
        close.setText(R.string.egls_agp_banner_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                banner.dismiss();
            }
        });
        root.addView(close);

        // Runs on every way the dialog closes (button, back key, outside touch, dismiss calls), so
        // the box is read whatever closed it.
        banner.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (never != null && never.isChecked()) {
                    neverShow = true;
                }
                // A banner replaced earlier must not clear the newer one's reference.
                if (dialog == banner) {
                    dialog = null;
                }
            }
        });
        banner.setContentView(root);
        dialog = banner;
        banner.show();
    }

    /**
     * Dismissing here runs the listener too, so a ticked box still takes effect.
     */
    public void dismiss(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
