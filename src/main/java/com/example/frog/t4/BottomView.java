/*
 * Draws a legend strip: a logo bitmap centred in the view, a short red line and a short blue line
 * each followed by a text label, and a black hairline along the top edge. Horizontal offsets and
 * sizes are given in 320-unit design coordinates and multiplied by H2w, which onDraw recomputes
 * from the width on every draw.
 */
package com.example.frog.t4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class BottomView extends View {
    public float H2w;

    public BottomView(Context context)
    {
        super(context);
    }

    public BottomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BottomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        Log.d("frog","CELLBOTTOM   "+height+"  "+width);
        // With a 640-pixel-wide view H2w is 2, so the red line runs from 30 to 110 pixels.
        H2w= (float)width/320;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tlog58);
        // The destination is a square whose side equals the view height, centred horizontally; the
        // resource is decoded again on each draw.
        canvas.drawBitmap(bitmap, null,new RectF(width/2-height/2,0,width/2+height/2,height),null);
        PathEffect effects = new CornerPathEffect(10);

        Paint RedPaint = new Paint();
        RedPaint.setStyle(Paint.Style.STROKE);
        RedPaint.setStrokeWidth(2*H2w);
        RedPaint.setPathEffect(effects);
        RedPaint.setColor(Color.RED);

        Paint BluePaint = new Paint();
        BluePaint.setStyle(Paint.Style.STROKE);
        BluePaint.setStrokeWidth(2*H2w);
        BluePaint.setPathEffect(effects);
        BluePaint.setColor(Color.BLUE);

        Path LRedPath = new Path();
        // Red on the left and blue on the right match the colours CellmainView uses for the
        // observed and model curves.
        LRedPath.moveTo(15*H2w, height/2);
        LRedPath.lineTo(55*H2w,height/2);
        canvas.drawPath(LRedPath, RedPaint);

        Path LBluePath = new Path();
        LBluePath.moveTo(width-95*H2w, height/2);
        LBluePath.lineTo(width-55*H2w,height/2);
        canvas.drawPath(LBluePath, BluePaint);

        Paint paintL = new Paint();
        paintL.setColor(Color.BLACK);
        paintL.setTextSize(19*H2w);
        canvas.drawText("实况",54*H2w, height/2+7*H2w, paintL);
        canvas.drawText("预报", width-56*H2w, height/2+7*H2w, paintL);

        Paint line1Paint = new Paint();
        line1Paint.setStyle(Paint.Style.STROKE);
        line1Paint.setStrokeWidth(1*H2w);
        line1Paint.setPathEffect(effects);
        line1Paint.setColor(Color.BLACK);

        Path L1Path = new Path();
        // At y = -1 only the part of the stroke that reaches below zero lands inside the view;
        // width+200 overshoots the right edge.
        L1Path.moveTo(0, -1);
        L1Path.lineTo(width+200,-1);
        canvas.drawPath(L1Path, line1Paint);
    }
}
