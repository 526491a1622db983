/*
 * Square image view that shows an animated GIF for the id given to setId, getting the frame
 * animation from its own GifHelper. play first calls stop, which releases the current drawable's
 * cache entry and shows a static image. It then shows the helper's drawable and starts it, or a
 * placeholder or loading image when the helper returns none. An overflow flag shows the fail image
 * instead, and play does nothing more when no id is set.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.qqpicshow.util.GifHelper;
import com.tentcent.qqpicshow.demoji.R;

public class GifShowView extends ImageView {
    public boolean isPlaying;
    private int position;
    private GifAnimationDrawable animationdrawable;
    private Paint mPlayingPaint;
    private String id; // 当前播放中的gif id;
    private GifHelper gifHelper;

    public GifShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();

        gifHelper = new GifHelper();
    }

    public GifShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();

        gifHelper = new GifHelper();
    }

    public GifShowView(Context context) {
        super(context);
        initPaint();

        gifHelper = new GifHelper();
    }

    public int getPosition() {
        return position;
    }

    public void initPaint() {
        mPlayingPaint = new Paint();
        mPlayingPaint.setStrokeWidth(10);
        mPlayingPaint.setColor(Color.rgb(249, 198, 49));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width from the parent's spec and passes it as an exact spec for both
        // dimensions, so the view is square: a 300 px width gives 300 x 300 whatever height was
        // offered.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int specMode = View.MeasureSpec.EXACTLY;
        int specWidth = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), specMode);
        super.onMeasure(specWidth, specWidth);
    }

    public void play(boolean isOverSeq, BitmapDrawable placeholderOfGif, Handler mHandler, int focusGifId) {

        if (isOverSeq) {
            setImageResource(R.drawable.qvip_emoji_qvip_emoji_bg_load_fail);
        } else if (!TextUtils.isEmpty(id)) {// id 是空的情况下，不加载了

            // stop clears animationdrawable, so the null check below always passes and each play
            // fetches a drawable from the helper.
            stop(isOverSeq, placeholderOfGif);
            if (animationdrawable == null)
                animationdrawable = gifHelper.getAnimationDrawable(id, mHandler, focusGifId);

            if (animationdrawable != null) {
                setImageDrawable(animationdrawable);
                animationdrawable.start();
            } else {
                if (placeholderOfGif != null) {
                    setImageDrawable(placeholderOfGif);
                } else {
                    setImageResource(R.drawable.qvip_emoji_bg_loading);
                }
            }
        }

        // Set on every call, including the fail image and an empty id, where no animation starts.
        isPlaying = true;

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A placeholder takes priority over the fail image. A live drawable is stopped and its cache
     * entry, under the id it was decoded for, released; a recycled one is only dropped.
     */
    public void stop(boolean isOverSeq, Drawable placeholderOfGif) {
        if (placeholderOfGif != null) {
            setImageDrawable(placeholderOfGif);
        } else if (isOverSeq) {
            setImageResource(R.drawable.qvip_emoji_qvip_emoji_bg_load_fail);
        } else {
            setImageResource(R.drawable.qvip_emoji_bg_loading);
        }
        if (animationdrawable != null && !animationdrawable.isRecycled()) {
        	animationdrawable.stop();
            gifHelper.removeSpecifiedCache(animationdrawable.getId());
		}
        animationdrawable = null;
        isPlaying = false;
    }

}
