/*
 * Turns the stock seek bar on its side. Measurement and size callbacks swap width and height,
 * drawing rotates the canvas a quarter turn, and touch handling computes progress from the
 * vertical position itself. The change listener is kept in a private field instead of being handed
 * to the base class, so start, change and stop callbacks reach it only through onTouchEvent here.
 */
package com.android.eqra.fobeid.ui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.android.eqra.fobeid.utility.SysConstants;

public class VerticalSeekBar extends AppCompatSeekBar {

    private OnSeekBarChangeListener onChangeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes height as width and width as height, so the base class lays out its track along
        // the view's long vertical side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size calculation after each progress change so the base class places
        // the thumb again on the rotated track.
        onSizeChanged (getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if the view were horizontal by swapping the specs, then swaps the measured
        // result back so the view reports a tall, narrow size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by 90 degrees turns the horizontal drawing vertical, and translating by minus
        // the width shifts it back into the visible area.
        c.rotate(90f);
        c.translate(0f, -getWidth());
        super.onDraw(c);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled bar consumes nothing, so the touch goes on to parent views.
        if(!isEnabled()) {
            return false;
        }

        int progress;

        // getAction is not masked, so secondary-pointer actions match no case; they and any other
        // unmatched action are still consumed by the final return true.
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(onChangeListener != null) {
                    onChangeListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                if(onChangeListener != null) {
                    onChangeListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_MOVE:
                // The base class handles the move first, and then the progress it set is replaced
                // by one computed from the y coordinate.
                super.onTouchEvent(ev);

                // With getMax 100, a touch at y 25 on a 200-pixel height gives 100 - (int) 12.5 =
                // 88, which the next line flips to MAX_SEEKBAR_SIZE - 88.
                progress = getMax() - (int) (getMax() * ev.getY() / getHeight());

                //--update: High to Low, Low to High
                progress = SysConstants.MAX_SEEKBAR_SIZE - progress;
                // A drag past either end gives a y outside the view's height, so the result is
                // clamped to 0..MAX_SEEKBAR_SIZE.
                progress = (progress < 0) ? 0 : progress;
                progress = (progress > SysConstants.MAX_SEEKBAR_SIZE) ? SysConstants.MAX_SEEKBAR_SIZE : progress;

                setProgress(progress);

                if (onChangeListener != null) {
                    onChangeListener.onProgressChanged(this, progress, true);
                }
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                setPressed(false);
                setSelected(false);
                break;
        }
        return true;
    }
}
