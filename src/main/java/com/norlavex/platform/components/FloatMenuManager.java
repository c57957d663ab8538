/*
 * The floating SDK menu: a small labelled button laid over the top-left corner of an activity's
 * content while an account is logged in. Tapping it opens the user center (or the bind flow for a
 * guest) through EglsPlatform.Account.eglsUserCenter.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norlavex.platform.R;

public class FloatMenuManager {

    /** View tag of the menu button. */
    public static final String TAG = "egls_float_menu";

    private static FloatMenuManager instance = null;

    private boolean showEnabled = true;

    private FloatMenuManager() {
    }

    public static synchronized FloatMenuManager getInstance() {
        if (instance == null) {
            instance = new FloatMenuManager();
        }
        return instance;
    }

    public void setShowEnabled(boolean enable) {
        showEnabled = enable;
    }

    /** Adds the button to the activity's content unless disabled, logged out or already there. */
    public void showFloatMenu(final Activity activity) {
        if (!showEnabled || EglsPlatformHelper.getInstance().getLoggedInAccount() == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null || content.findViewWithTag(TAG) != null) {
            return;
        }
        Button button = new Button(activity);
        button.setTag(TAG);
        button.setText(R.string.egls_agp_float_menu);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EglsPlatform.Account.eglsUserCenter(activity);
            }
        });
        content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void hideFloatMenu(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        View button = content.findViewWithTag(TAG);
        if (button != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }
}
