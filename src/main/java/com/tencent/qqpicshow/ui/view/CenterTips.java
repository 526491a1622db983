/*
 * Shows short text tips over an activity by adding inflated layouts to its window content and
 * hiding them again after a delay. Each show method runs on the UI thread. It reuses a view found
 * in the window under the layout's id or inflates and adds one, sets the text, then cancels the
 * pending fade and posts a fresh FadeRunnable on that view. The mView and hideTipsRunnable fields
 * are shared by all four kinds of tip, so they refer to whichever tip was shown last, and
 * dismissTips and the fade act on that view.
 */
package com.tencent.qqpicshow.ui.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.qqpicshow.util.Util;
import com.tentcent.qqpicshow.demoji.R;

public class CenterTips {

    /**
     * Width of the centered tip in dp, converted to pixels with Util.dip2px when the view is first
     * added.
     */
    int WIDTH_INDP = 280;
    Activity mActivity;
    View mView;

    /**
     * The fade most recently posted. FadeRunnable compares itself against this to decide whether
     * it may hide the view, so every show replaces it.
     */
    FadeRunnable hideTipsRunnable = null;

    public CenterTips(Activity mActivity) {
        this.mActivity = mActivity;
    }


    /**
     * Toast-like tip near the bottom that is fully hidden about 3500 ms after the call: a 3000 ms
     * delay, then the 500 ms fade.
     */
    public void customTipsAsToas(final String info) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mView = mActivity.getWindow().findViewById(R.id.tips_as_toast);
                if (mView == null) {
                    mView = LayoutInflater.from(mActivity).inflate(R.layout.qvip_emoji_toast, null);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    // Lifts the tip a third of the screen height above the bottom edge, e.g. 640
                    // px on a screen 1920 px tall. These params are set only when the view is
                    // first added.
                    lp.setMargins(0, 0, 0, Configuration.getScreenHeight(mActivity) / 3);
                    mActivity.getWindow().addContentView(mView, lp);
                }

                TextView tipsText = ((TextView) mView.findViewById(R.id.tips_text));
                tipsText.setText(info);
                mView.setVisibility(View.VISIBLE);
                // Drops the earlier fade so a repeated tip gets its full 3000 ms again instead of
                // vanishing on the old schedule.
                mView.removeCallbacks(hideTipsRunnable);
                hideTipsRunnable = new FadeRunnable(CenterTips.this, null);
                mView.postDelayed(hideTipsRunnable, 3000);

            }
        });
    }

    /**
     * Hides only the view shown most recently, at once and without the fade animation.
     */
    public void dismissTips() {
        if (mView != null && mView.getVisibility() == View.VISIBLE) {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the resource id to a drawable before delegating, so the id must name a drawable
     * resource.
     */
    public void show(final String info, int icon, final Listener listener) {
        show(info, mActivity.getResources().getDrawable(icon), listener);
    }

    /**
     * Centered tip with an optional icon that starts fading 2000 ms after the call; the listener
     * is called when the fade starts, not when it ends.
     */
    public void show(final String info, final Drawable icon, final Listener listener) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mView = mActivity.getWindow().findViewById(R.id.id_activity_center_tips);
                if (mView == null) {
                    mView = LayoutInflater.from(mActivity).inflate(R.layout.qvip_emoji_center_fading_tips, null);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Util.dip2px(mActivity, WIDTH_INDP),
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    mActivity.getWindow().addContentView(mView, lp);
                }

                TextView tipsText = ((TextView) mView.findViewById(R.id.left_tips_text));
                ImageView tipsIcon = ((ImageView) mView.findViewById(R.id.left_tips_icon));

                // The icon view may be absent from the layout. A null icon hides it and clears any
                // drawable left from an earlier tip.
                if (tipsIcon != null) {
                    if (icon != null) {
                        tipsIcon.setVisibility(View.VISIBLE);
                        tipsIcon.setBackgroundDrawable(icon);
                    } else {
                        tipsIcon.setVisibility(View.GONE);
                        tipsIcon.setBackgroundDrawable(null);
                    }
                }

                tipsText.setText(info);
                mView.removeCallbacks(hideTipsRunnable);
                hideTipsRunnable = new FadeRunnable(CenterTips.this, listener);
                mView.setVisibility(View.VISIBLE);
                mView.postDelayed(hideTipsRunnable, 2000);
            }
        });
    }

    /**
     * The top offset in pixels takes effect only when the view is first added; later calls reuse
     * the existing layout params.
     */
    public void showClickTips(final String info, final int icon, final int top) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView = mActivity.getWindow().findViewById(R.id.id_activity_free_tips);
                if (mView == null) {
                    mView = LayoutInflater.from(mActivity).inflate(R.layout.qvip_emoji_free_fading_tips, null);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                    lp.setMargins(0, top, 0, 0);
                    mActivity.getWindow().addContentView(mView, lp);
                }

                TextView tipsText = ((TextView) mView.findViewById(R.id.tips_text));
                tipsText.setText(info);
                mView.setVisibility(View.VISIBLE);
                mView.removeCallbacks(hideTipsRunnable);
                hideTipsRunnable = new FadeRunnable(CenterTips.this, null);
                mView.postDelayed(hideTipsRunnable, 3000);

            }
        });
    }

    public void showFail(String info) {

        show(info, R.drawable.qvip_emoji_left_tips_icon_fail, null);

    }

    /**
     * margin is applied left and right and top above the tip, both only when the view is first
     * added; the fade starts after 2000 ms.
     */
    public void showTopTips(final String info, final int margin, final int top) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mView = mActivity.getWindow().findViewById(R.id.id_activity_top_tips);
                if (mView == null) {
                    mView = LayoutInflater.from(mActivity).inflate(R.layout.qvip_emoji_top_fading_tips, null);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                    lp.setMargins(margin, top, margin, 0);
                    mActivity.getWindow().addContentView(mView, lp);
                }

                TextView tipsText = ((TextView) mView.findViewById(R.id.left_tips_text));

                tipsText.setText(info);
                mView.removeCallbacks(hideTipsRunnable);
                hideTipsRunnable = new FadeRunnable(CenterTips.this, null);
                mView.setVisibility(View.VISIBLE);
                mView.postDelayed(hideTipsRunnable, 2000);

            }
        });
    }

    /**
     * Fades out the view that tips.mView holds when it runs, over 500 ms, then hides that view,
     * unless a later call has shown it again meanwhile.
     */
    public static class FadeRunnable implements Runnable {
        final CenterTips tips;
		private Listener listener;
        public FadeRunnable(CenterTips tips, Listener listener) {
            this.tips = tips;
            this.listener = listener;
        }

        /**
         * Reads tips.mView when it runs rather than the view it was posted on, so it fades
         * whichever tip is current at that moment.
         */
        public void run() {
            final View view = tips.mView;
            if (view != null) {
                Animation ani = new AlphaAnimation(1f, 0);

                ani.setDuration(500);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Also hides the view when a different view has since become current; only
                        // a newer show of this same view keeps it visible.
                        if (tips.mView != view || tips.hideTipsRunnable == FadeRunnable.this) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                view.startAnimation(ani);
            }
			
			// Fires as soon as the fade starts, with a null argument, even when there was no view
			// to fade.
			if(listener != null){
				listener.onUpdate(null);
			}
        }
    }
}
