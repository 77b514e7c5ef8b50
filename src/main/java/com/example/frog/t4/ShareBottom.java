/*
 * Paints a fixed footer strip with a square logo at the left edge and a title and credit line to
 * its right. Near the right edge it draws a red and a blue short line, labelled "实况" and "预报", as
 * a legend. pre() must supply the size and scale before the first draw, because onDraw reads only
 * those fields and they start at zero.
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
import android.view.View;

public class ShareBottom extends View {

    private int height;
    private int width;
    private float scale;
    public ShareBottom(Context context) {
        super(context);

    }

    /**
     * Stores the strip's pixel size and the factor that every stroke width, text size and offset
     * is multiplied by; it does not request a redraw.
     */
    public void pre(int inheight,int inwidth,float inScale){

        height=inheight;
        width=inwidth;
        scale=inScale;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap is decoded again on every draw and stretched into a height-by-height square,
        // so the logo always spans the full strip height.
        Bitmap logo =  BitmapFactory.decodeResource(getResources(),R.drawable.tlog58);

        canvas.drawBitmap(logo,null,new RectF(0,0,height,height),null);

        PathEffect effects =new CornerPathEffect(10);

        Paint paint1=new Paint();
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(2*scale);
        paint1.setPathEffect(effects);
        paint1.setColor(Color.RED);

        Paint paint2=new Paint();
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2*scale);
        paint2.setPathEffect(effects);
        paint2.setColor(Color.BLUE);

        // With height 100 and scale 2 this line runs from width-190 to width-110 at y 25; the blue
        // line below mirrors it at y 75.
        Path path1=new Path();
        path1.moveTo(width-95*scale,height/4);
        path1.lineTo(width-55*scale,height/4);
        canvas.drawPath(path1,paint1);

        Path path2=new Path();
        path2.moveTo(width-95*scale,(float) (height*0.75));
        path2.lineTo(width-55*scale,(float) (height*0.75));
        canvas.drawPath(path2,paint2);

        Paint paint5=new Paint();
        paint5.setColor(Color.BLACK);
        paint5.setTextSize(17*scale);
        canvas.drawText("实况",width-56*scale,height/4+5*scale,paint5);
        canvas.drawText("预报",width-56*scale,height*3/4+5*scale,paint5);

        Paint paint3=new Paint();
        paint3.setColor(Color.BLACK);
        paint3.setTextSize(18*scale);
        // The text x positions start at height plus an offset so that they clear the square logo.
        canvas.drawText("中国空气质量预报",height+5*scale,height*1/3+4*scale,paint3);

        Paint paint4=new Paint();
        paint4.setColor(Color.BLACK);
        paint4.setTextSize(14*scale);
        canvas.drawText("By:示例工作室Sample",height+24*scale,height*3/4+3*scale,paint4);

    }

}
