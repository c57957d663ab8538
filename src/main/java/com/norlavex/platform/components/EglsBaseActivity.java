/*
 * Base of every SDK screen. Its lifecycle goes to EglsPlatformHelper's onPage*2 methods, which keep
 * the page stack, know the current page and, on create, call initData, initViews and
 * changeUI(null). The helper answers requests through handleResultFromHelper and shows or hides
 * the progress indicator here.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norlavex.platform.R;

public abstract class EglsBaseActivity extends Activity {

    private ProgressDialog progressDialog = null;

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void changeUI(View view);

    protected abstract void handleResultFromHelper(int state, int requestCode, int responseCode, String message);

    protected abstract void onPressCross(boolean isLogin);

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.egls_agp_text_loading));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** The back key does what the screen's close cross does, unless the screen handles it itself. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onPressCross(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EglsPlatformHelper.getInstance().onPageCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EglsPlatformHelper.getInstance().onPageStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EglsPlatformHelper.getInstance().onPageResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EglsPlatformHelper.getInstance().onPageResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EglsPlatformHelper.getInstance().onPagePause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EglsPlatformHelper.getInstance().onPageStop(this);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        EglsPlatformHelper.getInstance().onPageDestroy(this);
        super.onDestroy();
    }
}
