/*
 * Shows a centered loading panel with a progress bar and optional text over an activity's window,
 * which stays until dismissTips hides it. The panel is inflated and added to the window once per
 * instance and kept in mView, so later calls only update the text and make it visible again.
 */
package com.tencent.qqpicshow.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.util.Util;
import com.tentcent.qqpicshow.demoji.R;

public class LoadingView {

    int WIDTH_INDP = 280;
    Activity mActivity;
    View mView;

    public LoadingView(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void dismissTips() {
        if (mView != null && mView.getVisibility() == View.VISIBLE) {
            mView.setVisibility(View.GONE);
        }
    }

    public void show(final String info, final Listener listener) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The view is cached in the field instead of being looked up in the window, so two
                // instances add two separate panels.
                if (mView == null) {
                    mView = LayoutInflater.from(mActivity).inflate(R.layout.qvip_emoji_center_loading_tips, null);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Util.dip2px(mActivity, WIDTH_INDP),
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    mActivity.getWindow().addContentView(mView, lp);
                }

                TextView tipsText = ((TextView) mView.findViewById(R.id.left_tips_text));
                ProgressBar pb = (ProgressBar) mView.findViewById(R.id.progress);

                // Null, empty or whitespace-only text hides the label and leaves only the progress
                // bar.
                if (info == null || info.trim().equals("")) {
                    tipsText.setVisibility(View.GONE);
                } else {
                    tipsText.setText(info);
                    tipsText.setVisibility(View.VISIBLE);
                }
                mView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showLoadingView(String text) {
        show(text, null);
    }
}
