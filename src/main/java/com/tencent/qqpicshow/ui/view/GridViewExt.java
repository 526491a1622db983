/*
 * Grid view that reports two things about scrolling. Touch events pass through a GestureDetector
 * whose scroll callback, for mostly vertical drags of at least 50 px, posts a debounced message.
 * That message sends a local broadcast with action intent_scroll_direction_change and an up or
 * down extra. Separately, the view is its own scroll listener: it times how quickly the first
 * visible item changes and tells an optional listener whether movement is fast, slow or stopped.
 */
package com.tencent.qqpicshow.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.GridView;

import com.tencent.qqpicshow.Configuration;

public class GridViewExt extends GridView implements AbsListView.OnScrollListener {
    public static final int DIRECTION_DOWN = 0;
    public static final int DIRECTION_UP = 1;
    /**
     * Extra key that carries DIRECTION_UP or DIRECTION_DOWN in the direction broadcasts.
     */
    public static final String INTENT_SCROLL_DIRECTION = "intent_scroll_direction";
    /**
     * Milliseconds between first-visible-item changes at or under which movement counts as fast.
     */
    private final static int STANDARD_ITEM_CHANGED_TIME = 100;
    private boolean closeScrollNotify = false;
    private final int UP_SCORLL = 0;
    private final int DOWN_SCORLL = 1;
    private final int SCORLL_DIS = 50;
    private final int NOTIFY_DELAY = 50;
    Intent downIntent;
    MyGestureListener myGestureListener;
    Intent upIntent;
    private int yPos;
    private GestureDetector mGestureDetector;
    /**
     * Created with the view, so it posts to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UP_SCORLL:
                    LocalBroadcastManager.getInstance(Configuration.getApplication()).sendBroadcast(upIntent);
                    break;
                case DOWN_SCORLL:
                    LocalBroadcastManager.getInstance(Configuration.getApplication()).sendBroadcast(downIntent);
                    break;
            }
        }
    };
    private int delta = 1;
    private int mFirstVisibleItem;
    private long mFirstItemChangeTime;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private OnMovingStateChangedListener onMovingStateChangedListener;

    public GridViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 marks that no scroll has been seen yet; the first onScroll records a baseline instead
        // of reporting.
        mFirstItemChangeTime = -1;
        mFirstVisibleItem = -1;
        init();
        setOnScrollListener(this);
    }

    /**
     * Straight-line distance in pixels between the gesture's down event and the current event,
     * e.g. (0,0) to (30,40) gives 50.
     */
    final double calculateDistance(MotionEvent e1, MotionEvent e2) {
        float x1 = e1.getX();
        float y1 = e1.getY();
        float x2 = e2.getX();
        float y2 = e2.getY();
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    private void checkIfFirstVisibleItemChanged(int firstVisibleItem) {
        if (mFirstVisibleItem != firstVisibleItem) {
            // Example: changes at 1000 ms and 1060 ms give 60, so FAST_MOVING; changes at 1000 and
            // 1250 give 250, so SLOW_MOVING. Exactly 100 ms still counts as fast.
            long timeSinceLastItemChange = System.currentTimeMillis() - mFirstItemChangeTime;

            MovingState msg = MovingState.FAST_MOVING;
            if (timeSinceLastItemChange > STANDARD_ITEM_CHANGED_TIME)
                msg = MovingState.SLOW_MOVING;

            if (null != this.onMovingStateChangedListener)
                this.onMovingStateChangedListener.onMovingStateChanged(msg);

            // The time resets only when the item changes, so each report measures one step of the
            // first visible item.
            initFirstItemValues(firstVisibleItem);
        }
    }

    private void init() {
        downIntent = new Intent("intent_scroll_direction_change");
        downIntent.putExtra(INTENT_SCROLL_DIRECTION, DIRECTION_DOWN);
        upIntent = new Intent("intent_scroll_direction_change");
        upIntent.putExtra(INTENT_SCROLL_DIRECTION, DIRECTION_UP);
        myGestureListener = new MyGestureListener(this);
        mGestureDetector = new GestureDetector(getContext(), myGestureListener);
    }

    private void initFirstItemValues(int firstVisibleItem) {
        mFirstVisibleItem = firstVisibleItem;
        mFirstItemChangeTime = System.currentTimeMillis();
    }

    final void notifyDown() {
        // Removing both kinds before posting means only the last direction within 50 ms is
        // broadcast, and a quick reversal cancels the earlier one.
        mHandler.removeMessages(DOWN_SCORLL);
        mHandler.removeMessages(UP_SCORLL);
        mHandler.sendEmptyMessageDelayed(DOWN_SCORLL, NOTIFY_DELAY);
    }

    final void notifyUp() {
        mHandler.removeMessages(UP_SCORLL);
        mHandler.removeMessages(DOWN_SCORLL);
        mHandler.sendEmptyMessageDelayed(UP_SCORLL, NOTIFY_DELAY);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With notifications closed the detector sees no events, but the grid still scrolls as
        // usual.
        if (!this.closeScrollNotify)
            mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.mFirstVisibleItem < 0) {
            initFirstItemValues(firstVisibleItem);
        } else
            checkIfFirstVisibleItemChanged(firstVisibleItem);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.mScrollState = scrollState;
        // Only the idle state is reported here; starting a touch scroll or fling sends nothing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && null != this.onMovingStateChangedListener)
            this.onMovingStateChangedListener.onMovingStateChanged(MovingState.STOP_MOVING);
    }

    public void setCloseScorllNotify(boolean b) {
        closeScrollNotify = b;
    }

    public void setOnMovingStateChangedListener(OnMovingStateChangedListener listener) {
        this.onMovingStateChangedListener = listener;
    }

    public enum MovingState {
        FAST_MOVING, SLOW_MOVING, STOP_MOVING;
    }

    public static interface OnMovingStateChangedListener {
        public void onMovingStateChanged(GridViewExt.MovingState state);
    }

    static class MyGestureListener implements GestureDetector.OnGestureListener {
        private final GridViewExt gridView;

        MyGestureListener(GridViewExt gridView) {
            this.gridView = gridView;
        }


        public boolean onDown(MotionEvent motionevent) {
            return false;
        }

        public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent motionevent) {
        }

        public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float distanceX, float distanceY) {
            // Every branch returns false, so the detector never consumes the event. Horizontally
            // dominant moves and moves under 50 px from the down point send nothing.
            if (Math.abs(distanceX) > Math.abs(distanceY))
                return false;
            if (this.gridView.calculateDistance(motionevent, motionevent1) < 50D)
                return false;
            // The detector gives distanceY as previous minus current y, so a positive value means
            // the finger moved up the screen.
            if (distanceY > 0.0F) {
                this.gridView.notifyUp();
            } else {
                this.gridView.notifyDown();
            }
            return false;
        }

        public void onShowPress(MotionEvent motionevent) {
        }

        public boolean onSingleTapUp(MotionEvent motionevent) {
            return false;
        }

    }
}
