/*
 * Draws the 28 entries of allpro as equal rows down the view and turns a finger's height into a
 * row index. A touch on a new row stores it in choose, calls the listener and puts the name in the
 * optional dialog TextView. Release or cancel resets choose to -1 and hides the dialog. Every
 * event ends in invalidate, so onDraw repaints with the chosen row in red.
 */
package com.example.frog.t4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The provinces of Sitchose, one row each; touching a row reports its index and shows its name.
 */
public class SideBar extends View {
    private static final String[] allpro = {"直辖市","安徽","福建","甘肃","广东","广西","贵州","海南","河北","河南","黑龙江","湖北","湖南","吉林","江苏","江西","辽宁","内蒙古","宁夏","青海","山东","山西","陕西","四川","西藏","新疆","云南","浙江"};
    private OnTouchingLetterChangedListener listener;
    private TextView mTextDialog;
    private int choose = -1;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(int s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        mTextDialog = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = (float) getHeight() / allpro.length;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text fills 80% of a row but never more than a third of the width.
        paint.setTextSize(Math.min(rowHeight * 0.8f, getWidth() / 3f));
        for (int i = 0; i < allpro.length; i++) {
            paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
            canvas.drawText(allpro[i], getWidth() / 2f, rowHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a 560-pixel view touched at y 290, 290 / 560 * 28 = 14.5, which truncates to row 14,
        // 江苏.
        int c = (int) (event.getY() / getHeight() * allpro.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < allpro.length) {
            choose = c;
            if (listener != null) {
                listener.onTouchingLetterChanged(c);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(allpro[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps the move and release events coming to this view.
        return true;
    }
}
