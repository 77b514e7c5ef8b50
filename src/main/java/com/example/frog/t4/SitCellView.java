/*
 * Draws one row that shows two stations side by side, each half filled with a colour band for its
 * index value and labelled with the station text and the value. pre() supplies both station
 * records, the standard string, the size and the scale. local() then picks which entry of each
 * record's Sobs array is shown and redraws. When the standard is not "美国标准", each raw value first
 * goes through Cstander; either way, the result chooses the colours through the inner Style class.
 * A null record leaves its half plain white.
 */
package com.example.frog.t4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SitCellView extends View {
    /**
     * onDraw compares this against "美国标准", so it must be non-null whenever either record is
     * non-null.
     */
    private String stander;
    private SitVIew.Sitinfo sitinfo1;
    private SitVIew.Sitinfo sitinfo2;
    /**
     * Rebuilt for each half on every draw, so after a draw it holds the colours of the last half
     * painted.
     */
    private Style style;
    private boolean isline;
    int local;
    int height;
    int width;
    /**
     * Scale factor from pre(); every size and offset in onDraw is a multiple of it.
     */
    float H2w;
    public SitCellView(Context context) {
        super(context);
    }
    public SitCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SitCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void pre(SitVIew.Sitinfo insitinfo1,SitVIew.Sitinfo insitinfo2,String instander,int inheight,int inwidth,float inScale){
        stander=instander;
        height=inheight;
        width=inwidth;
        H2w=inScale;
        sitinfo1=insitinfo1;
        sitinfo2=insitinfo2;
        isline=false;
    }
    /**
     * Sets the index used in both Sobs arrays and requests a redraw, so both halves switch to that
     * entry together.
     */
    public void local(int inlocal){
        local=inlocal;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Row height is 30 scaled units rounded down; for example, H2w 1.5 gives 45 pixels.
        int cellhei = (int) Math.floor(H2w*30);
        if (sitinfo1==null){
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new Rect(0, 0, width/2, cellhei), paint);

        } else {
        int[] sobs1= sitinfo1.Sobs;
        int Aqi;
        if (stander.equals("美国标准")){
            // local must be a valid index into Sobs, otherwise this throws; pre() does not set it,
            // so it stays 0 until local() is called.
            Aqi=sobs1[local];}
        else {
            Aqi=Cstander(sobs1[local]);
        }
        style=new Style(Aqi);

        Paint paint0 = new Paint();
        paint0.setColor(style.upBcolor);
        paint0.setStyle(Paint.Style.FILL);
        canvas.drawRect(new Rect(0, 0, width/2, cellhei), paint0);

        Paint paint1=new Paint();
        paint1.setColor(style.Charcolor);
        paint1.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint1.setTextSize(15*H2w);

        canvas.drawText(sitinfo1.sit,3*H2w,21*H2w,paint1);

        Paint paint2=new Paint();
        paint2.setColor(style.Charcolor);
        paint2.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint2.setTextSize(15*H2w);
        paint2.setTextAlign(Paint.Align.RIGHT);
        // A value of 0 or below, converted or not, shows a dash instead of a number, which matches
        // Style's no-data colour for values below 1.
        if(Aqi>0){
            canvas.drawText(String.valueOf(Aqi),width/2-10*H2w,21*H2w,paint2);}
        else {
            canvas.drawText("—",width/2-10*H2w,21*H2w,paint2);

        }

            Paint paint5 = new Paint();
            // 圆滑效果
            PathEffect effects =new CornerPathEffect(10);
            paint5.setStyle(Paint.Style.STROKE);
            paint5.setStrokeWidth(2*H2w);
            paint5.setPathEffect(effects);

            paint5.setColor(getResources().getColor(R.color.sitln));
            paint5.setAntiAlias(true);


            // Vertical divider at the middle, drawn only when the left record exists; it extends
            // to twice the row height, past the filled band.
            Path path5 = new Path();
            path5.moveTo(width / 2, 0);
            path5.lineTo(width / 2, cellhei * 2);
            canvas.drawPath(path5, paint5);
        }


        if (sitinfo2==null) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new Rect(width/2, 0, width, cellhei), paint);

        }else{
        int[] sobs2= sitinfo2.Sobs;
            int Aqi2;
            if (stander.equals("美国标准")){
                Aqi2=sobs2[local];}
            else {
                Aqi2=Cstander(sobs2[local]);
            }
        style=new SitCellView.Style(Aqi2);

        Paint paint0 = new Paint();
        paint0.setColor(style.upBcolor);
        paint0.setStyle(Paint.Style.FILL);
        canvas.drawRect(new Rect(width/2, 0, width, cellhei), paint0);


        Paint paint1=new Paint();
        paint1.setColor(style.Charcolor);
        paint1.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint1.setTextSize(15*H2w);

        // Same layout as the left half, shifted right by width/2.
        canvas.drawText(sitinfo2.sit, width/2+3*H2w, 21*H2w, paint1);

        Paint paint2=new Paint();
        paint2.setColor(style.Charcolor);
        paint2.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint2.setTextSize(15*H2w);
        paint2.setTextAlign(Paint.Align.RIGHT);
        if(Aqi2>0){
            canvas.drawText(String.valueOf(Aqi2),width-10*H2w, 21*H2w, paint2);}
        else {
            canvas.drawText("—", width-10*H2w, 21*H2w, paint2);
        }

        }

    }

    /**
     * Two-stage piecewise-linear mapping: the input first maps onto an intermediate scale (cqi1),
     * and a second table maps that onto the returned scale (cqi2), rounded up. For 100, cqi1 = 15
     * + 50*0.5 = 40, then cqi2 = 50 + 5*50/40 = 56.25, returned as 57. Inputs above 500 give cqi1
     * 500 and cqi2 500, and 0 gives 0.
     */
    int Cstander(int aqi1){



        double Aqi_num=aqi1;
        double cqi1=0;
        double cqi2=0;


        // For integer inputs at most one of these branches applies, because pairs such as <50.1
        // and >50 overlap only between integers.
        if(Aqi_num<50.1){cqi1=0.3*Aqi_num;}
        if(Aqi_num>50&Aqi_num<100.1){cqi1=15+(Aqi_num-50)*0.5;}
        if(Aqi_num>100&Aqi_num<150.1){cqi1=40+(Aqi_num-100)*0.5;}
        if(Aqi_num>150&Aqi_num<200.1){cqi1=65+(Aqi_num-150)*1.7;}
        if(Aqi_num>200&Aqi_num<300.1){cqi1=150+Aqi_num-200;}
        if(Aqi_num>300&Aqi_num<500.1){cqi1=250+(Aqi_num-300)*1.25;}
        if(Aqi_num>500){cqi1=500;}



        if(cqi1<35.1){cqi2=cqi1*(50.0/35.0);}
        if(cqi1>35&cqi1<75.1){cqi2=50+(cqi1-35)*(100.0-50.0)/(75.-35.0);}
        if(cqi1>75&cqi1<115.1){cqi2=100+(cqi1-75)*(50.0)/(115.-75.0);}
        if(cqi1>115&cqi1<150.1){cqi2=150+(cqi1-115)*(50.0)/(150.-115.0);}
        if(cqi1>150&cqi1<250.1){cqi2=200+(cqi1-150)*((300.0-200.0)/(250.-150.0));}
        if(cqi1>250&cqi1<350.1){cqi2=300+(cqi1-250)*(100.0/100.);}
        if(cqi1>350&cqi1<500.1){cqi2=400+(cqi1-350)*(50.0/75);}

        return (int) Math.ceil(cqi2);
    }


    /**
     * Non-static, so it can reach the view's resources for the no-data colour. Bands are below 1,
     * 1–50, 51–100, 101–150, 151–200, 201–300 and above 300. The top three use white text with a
     * black shadow; the rest use black text with a white shadow.
     */
    public class Style {
        public int upBcolor;
        public int Charcolor;
        public int CharBcolor;

        public Style(int aqi){

            if(aqi<1){
                upBcolor = getResources().getColor(R.color.nosit);
                Charcolor = Color.BLACK;
                CharBcolor= Color.WHITE;
            }else if(aqi<51){
                upBcolor = Color.rgb(0,228,0);
                Charcolor = Color.BLACK;
                CharBcolor= Color.WHITE;
            } else if(aqi<101){
                upBcolor = Color.rgb(255,255,0);
                Charcolor = Color.BLACK;
                CharBcolor= Color.WHITE;
            }else if(aqi<151){
                upBcolor = Color.rgb(255,126,0);
                Charcolor = Color.BLACK;
                CharBcolor= Color.WHITE;
            }else if(aqi<201){
                upBcolor = Color.rgb(255,0,0);
                Charcolor = Color.WHITE;
                CharBcolor= Color.BLACK;
            }else if(aqi<301){
                upBcolor = Color.rgb(153,0,76);
                Charcolor = Color.WHITE;
                CharBcolor= Color.BLACK;
            }else {
                upBcolor = Color.rgb(126,0,35);
                Charcolor = Color.WHITE;
                CharBcolor= Color.BLACK;
            }
        }

    }



}
