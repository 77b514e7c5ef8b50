/*
 * Renders one air-quality card: a coloured header with place names, the index value, a band label
 * and a timestamp, then a band-specific picture and a chart of values over x positions 0 to 168,
 * split into seven labelled columns. pre must be called first; it fixes the scale, chart geometry,
 * displayed value and Style that onDraw reads. Every plotted value is optionally remapped through
 * Cstander and turned into a y position by aqiheight, so the header, guide lines and curves share
 * one scale.
 */
package com.example.frog.t4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;

public class CellmainView extends View {
    private Context mcontext;
    private MainActivity.Celldata celldata;
    private int aqiValue;
    public int width;
    public int height;
    /**
     * Top of the chart in pixels; aqiheight maps an index of 500 to this y.
     */
    public float dis;
    /**
     * Chart height in pixels, split into six steps of all/6 (20 design units); all+dis is the
     * baseline where the index is 0.
     */
    public float all;
    public float H2w;
    /**
     * style and celldata are set only here and onDraw dereferences both, so this must run before
     * the first draw. With a width of 320, H2w is 1, dis is 50 and all is 120.
     */
    public void pre(int inheight,int inwidth,MainActivity.Celldata incelldata,String stander)
    {
        height=inheight;
        width=inwidth;
        H2w= (float)width/320;
        dis = 50*H2w;
        all = 120*H2w;
        celldata = incelldata;
        aqiValue=celldata.Naqi;
        // When stander equals this literal, raw values are shown; any other string sends the
        // header value and every plotted point through Cstander.
        if(stander.equals("美国标准")) {
            useRawAqi = true;
        }
        else {
            aqiValue = Cstander(celldata.Naqi);
            useRawAqi = false;
        }
        // Picks the band from the displayed value, so it follows the selected standard.
        style = new Style(aqiValue);
    }
    private boolean useRawAqi;
    private Style style;
    public CellmainView(Context context,AttributeSet attrs)
    {
        super(context, attrs);
        mcontext = context;
    }

    public CellmainView(Context context)
    {
        super(context);
        mcontext = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //UP PART
        Paint upBpaint = new Paint();
        upBpaint.setColor(style.upBcolor);
        upBpaint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect(0, 0, width,(int)(45*H2w));
        canvas.drawRect(rect,upBpaint);

        Paint titleP = new Paint();
        titleP.setColor(style.Charcolor);
        titleP.setShadowLayer(1, -1, -1, style.CharBcolor);
        titleP.setTextSize(21*H2w);
        canvas.drawText(celldata.city, H2w, 21*H2w, titleP);

        Paint titlePL2 = new Paint();
        titlePL2.setColor(style.Charcolor);
        titlePL2.setShadowLayer(1, -1, -1, style.CharBcolor);
        titlePL2.setTextSize(12*H2w);
        canvas.drawText(celldata.area, H2w, 40*H2w, titlePL2);

        Paint pointP = new Paint();
        pointP.setTextAlign(Paint.Align.CENTER);
        pointP.setColor(style.Charcolor);
        pointP.setShadowLayer(1, -1, -1, style.CharBcolor);
        pointP.setTextSize(22*H2w);
        String Saqi=String.valueOf(aqiValue);
        canvas.drawText(Saqi, width/2 , 22*H2w, pointP);

        Paint pointPL2 = new Paint();
        pointPL2.setTextAlign(Paint.Align.CENTER);
        pointPL2.setColor(style.Charcolor);
        pointPL2.setShadowLayer(1, -1, -1, style.CharBcolor);
        pointPL2.setTextSize(13*H2w);
        canvas.drawText(style.Std, width/2 , 37*H2w, pointPL2);

        //time

        SimpleDateFormat HMformat = new SimpleDateFormat("HH:mm");
        String Dhm=HMformat.format(celldata.Ndate);
        SimpleDateFormat Dayformat = new SimpleDateFormat("yyyy-MM-dd");
        String Day=Dayformat.format(celldata.Ndate);

        Paint timeP = new Paint();
        timeP.setTextAlign(Paint.Align.RIGHT);
        timeP.setColor(style.Charcolor);
        timeP.setShadowLayer(1, -1, -1, style.CharBcolor);
        timeP.setTextSize(17*H2w);
        canvas.drawText(Dhm, width - 5 * H2w, 22 * H2w, timeP);

        Paint dateP = new Paint();
        dateP.setTextAlign(Paint.Align.RIGHT);
        dateP.setColor(style.Charcolor);
        dateP.setShadowLayer(1, -1, -1, style.CharBcolor);
        dateP.setTextSize(14*H2w);
        canvas.drawText(Day, width - 5 * H2w, 40 * H2w, dateP);

        Bitmap bitmap = style.Bpic;
        // The picture spans 45 to 180 design units; the date labels' baseline, all+dis+10, is also
        // 180, so they sit on its bottom edge.
        canvas.drawBitmap(bitmap, null,new RectF(0,45*H2w,width,180*H2w),null);

        float xdis = 5*H2w;

        Paint LbackP = new Paint();
        Paint LqianP = new Paint();
        PathEffect leffects = new CornerPathEffect(10);
        LbackP.setStyle(Paint.Style.STROKE);
        LbackP.setStrokeWidth((float)(1.5*H2w));
        LbackP.setPathEffect(leffects);
        LbackP.setColor(Color.WHITE);
        LbackP.setAntiAlias(true);//设置画笔的锯齿效果
        LqianP.setStyle(Paint.Style.STROKE);
        LqianP.setStrokeWidth(1*H2w);
        LqianP.setPathEffect(leffects);
        LqianP.setColor(Color.BLACK);
        LqianP.setAntiAlias(true);
        // Each chart line is stroked twice, first with the wider white paint and then with the
        // narrower coloured one, leaving a white halo over the picture.
        canvas.drawLine(xdis, all+dis,width-xdis, all+dis, LbackP);
        canvas.drawLine(xdis, all+dis,width-xdis, all+dis, LqianP);

        //// BLACK LINE
        for (int i=0;i<8;i++)
        {
            Path LPath = new Path();
            // Eight ticks at i/7 of the inner width bound seven columns; at width 320 they fall
            // every 44.29 pixels from 5 to 315.
            LPath.moveTo(i*(width-2*xdis)/7+xdis, all+dis);
            LPath.lineTo(i*(width-2*xdis)/7+xdis, all+dis-8*H2w);
            canvas.drawPath(LPath,LbackP);
            canvas.drawPath(LPath,LqianP);
        }

        // The dash effect is swapped in only after the ticks, so only the guide lines are dashed,
        // including their white underlay.
        PathEffect dashPathEffect=new DashPathEffect(new float[]{7, 3},0);
        LbackP.setPathEffect(dashPathEffect);
        LqianP.setPathEffect(dashPathEffect);

        // Guide lines sit 1 to 6 steps of all/6 above the baseline, which aqiheight maps to the
        // values 50, 100, 150, 200, 300 and 500; their colours match the Style bands that end at
        // those values.
        LqianP.setColor(Color.rgb(0,228,0));
        Path LLPath = new Path();
        LLPath.moveTo( xdis, all+dis-20*H2w);
        LLPath.lineTo( width-xdis,all+dis-20*H2w);
        canvas.drawPath(LLPath,LbackP);
        canvas.drawPath(LLPath,LqianP);

        LqianP.setColor(Color.rgb(255,255,0));
        Path LLPath1 = new Path();
        LLPath1.moveTo( xdis, all+dis-40*H2w);
        LLPath1.lineTo( width-xdis,all+dis-40*H2w);
        canvas.drawPath(LLPath1,LbackP);
        canvas.drawPath(LLPath1,LqianP);

        LqianP.setColor(Color.rgb(255,126,0));
        Path LLPath2 = new Path();
        LLPath2.moveTo( xdis, all+dis-60*H2w);
        LLPath2.lineTo( width-xdis,all+dis-60*H2w);
        canvas.drawPath(LLPath2,LbackP);
        canvas.drawPath(LLPath2,LqianP);

        LqianP.setColor(Color.rgb(255,0,0));
        Path LLPath3 = new Path();
        LLPath3.moveTo( xdis, all+dis-80*H2w);
        LLPath3.lineTo( width-xdis,all+dis-80*H2w);
        canvas.drawPath(LLPath3,LbackP);
        canvas.drawPath(LLPath3,LqianP);

        LqianP.setColor(Color.rgb(153,0,76));
        Path LLPath4 = new Path();
        LLPath4.moveTo( xdis, all+dis-100*H2w);
        LLPath4.lineTo( width-xdis,all+dis-100*H2w);
        canvas.drawPath(LLPath4,LbackP);
        canvas.drawPath(LLPath4,LqianP);

        LqianP.setColor(Color.rgb(126,0,35));
        Path LLPath5 = new Path();
        LLPath5.moveTo( xdis, all+dis-120*H2w);
        LLPath5.lineTo( width-xdis,all+dis-120*H2w);
        canvas.drawPath(LLPath5,LbackP);
        canvas.drawPath(LLPath5,LqianP);

        int []Cobs;
        int [] Cmod;
        List<Integer> Syobs;
        List<Integer> Eyobs;
        Cobs=celldata.Cobs;
        Cmod=celldata.Cmod;
        Syobs=celldata.Syobs;
        Eyobs=celldata.Eyobs;
        //画模型
        PathEffect Meffects = new CornerPathEffect(10);
        Paint BMpaint = new Paint();
        BMpaint.setStyle(Paint.Style.STROKE);
        BMpaint.setStrokeWidth(2*H2w);
        BMpaint.setPathEffect(Meffects);
        BMpaint.setColor(Color.BLUE);
        BMpaint.setAntiAlias(true);

        Paint BMWIpaint = new Paint();
        BMWIpaint.setStyle(Paint.Style.STROKE);
        BMWIpaint.setStrokeWidth(3*H2w);
        BMWIpaint.setPathEffect(Meffects);
        BMWIpaint.setColor(Color.WHITE);
        BMWIpaint.setAntiAlias(true);

        // The model curve reads indices 0 to 168, so Cmod needs at least 169 entries.
        if (celldata.ismod) {
            Path Mpath = new Path();
            float xl,yl;
            xl=xdis;
            if(useRawAqi)
                yl=aqiheight( Cmod[0]);
            else
                yl=aqiheight( Cstander(Cmod[0]));

            Mpath.moveTo(xl, yl);
            for (int j = 1; j < 169; j++) {
                // Index j sits at j/168 of the inner width; j = 84 at width 320 gives 5 +
                // 84*310/168 = 160, the centre.
                xl=j*(width-2*xdis)/168+xdis;
                if(useRawAqi)
                    yl=aqiheight( Cmod[j]);
                else
                    yl=aqiheight( Cstander(Cmod[j]));
                // Points at or above 40 design units from the top are skipped: values of 0 or less
                // (height -1) and raw values of 600 or more. The line then runs straight from the
                // last kept point to the next one. The first point is not checked.
                if(yl>40*H2w)
                    Mpath.lineTo(xl, yl);
            }
            canvas.drawPath(Mpath,BMWIpaint);
            canvas.drawPath(Mpath,BMpaint);
        }

        //观测
        Paint BOpaint = new Paint();
        BOpaint.setStyle(Paint.Style.STROKE);
        BOpaint.setStrokeWidth(2*H2w);
        BOpaint.setPathEffect(Meffects);
        BOpaint.setColor(Color.RED);
        BOpaint.setAntiAlias(true);

        Paint BOWIpaint = new Paint();
        BOWIpaint.setStyle(Paint.Style.STROKE);
        BOWIpaint.setStrokeWidth(3*H2w);
        BOWIpaint.setPathEffect(Meffects);
        BOWIpaint.setColor(Color.WHITE);
        BOWIpaint.setAntiAlias(true);

        // Syobs and Eyobs are parallel lists of start and end indices into Cobs, and each pair
        // becomes its own path, so gaps between pairs stay blank. The end index is exclusive:
        // start 10 and end 13 draws through 10, 11 and 12.
        for (int k=0;k<Syobs.size();k++)
        {
            Path Opath = new Path();
            int stp = Syobs.get(k);
            int edp = Eyobs.get(k);
            float xl = stp * (width - 2 * xdis) / 168 + xdis;
            float yl;
            if(useRawAqi)
                 yl = aqiheight(Cobs[stp]);
            else
                 yl = aqiheight(Cstander(Cobs[stp]));
            Opath.moveTo(xl, yl);
            for (int j = stp + 1; j < edp; j++) {
                xl = j * (width - 2* xdis) / 168 + xdis;
                if(useRawAqi)
                    yl=aqiheight( Cobs[j]);
                else
                    yl=aqiheight( Cstander(Cobs[j]));
                Opath.lineTo(xl, yl);
            }
            canvas.drawPath(Opath,BOWIpaint);
            canvas.drawPath(Opath,BOpaint);
        }

        // current point marker
        if(celldata.Naqi>1) {
            float rx=(celldata.Cp*(width - 2 *  xdis) / 168 +  xdis);
            float ry;
            if(useRawAqi)
                 ry=aqiheight( Cobs[celldata.Cp]);
            else
                ry=aqiheight( Cstander(Cobs[celldata.Cp]));

            Paint rpt = new Paint();
            rpt.setAntiAlias(true);//非锯齿；
            rpt.setStyle(Paint.Style.FILL);
            rpt.setColor(Color.WHITE);
            canvas.drawCircle(rx, ry, 4*H2w, rpt);
            rpt.setColor(Color.RED);
            canvas.drawCircle(rx, ry, 3*H2w, rpt);
            rpt.setColor(Color.WHITE);
            canvas.drawCircle(rx, ry, (float)(1.5*H2w), rpt);
            }

        SimpleDateFormat Lformat = new SimpleDateFormat("MM-dd");
        for (int i=0;i<7;i++)
        {
            // Index 24*i + 12 is the middle of each column between the ticks, so Ctime needs at
            // least 157 entries.
            int j=i*24+12;
            String Lday=Lformat.format(celldata.Ctime[j]);

            Paint LtimeP = new Paint();
            LtimeP.setTextAlign(Paint.Align.CENTER);
            LtimeP.setColor(Color.WHITE);
            LtimeP.setShadowLayer(1, -1, -1, Color.BLACK);
            LtimeP.setTextSize(11*H2w);
            float xl=j*(width-2*xdis)/168+xdis;
            canvas.drawText(Lday, xl,all+dis+10*H2w, LtimeP);
        }
    }
    /**
     * Piecewise-linear mapping from value to y: 0 to 200 covers the lower four steps, 200 to 300
     * one step, and 300 to 500 the top step. With H2w 1, a value of 100 gives 50 + 2*20 +
     * (100/50)*20 = 130. Values of 0 or less return -1, and values above 500 land above dis.
     */
    float aqiheight(int aqiIn)           //AQI ->长度
    {
        float ht=-1;
        float spc=all/6;
        float aqi=aqiIn;
        if (aqi>300)
            ht=dis+(500-aqi)/200*spc;
        else
        if (aqi>200)
            ht=dis+(spc+(300-aqi)/100*spc);
        else
        if (aqi>0)
            ht=dis+(spc*2+(200-aqi)/50*spc);
        return ht;
    }

    /**
     * Works in two piecewise-linear stages: the input's band gives an intermediate num, then num's
     * band gives the output, which is rounded up. Band limits pair > x with < x.1, so each integer
     * input hits exactly one first-stage band. For 100, num = (100-50)*0.5+15 = 40, then
     * (40-35)*1.25+50 = 56.25, returned as 57. Inputs above 500 are treated as 500, and 0 returns
     * 0.
     */
    int Cstander(int aqiIn)               //---->国家标准
    {
        double Aqi_num=aqiIn;
        double Cqi_num=0;
        double num=0;
        if(Aqi_num < 50.1) num = Aqi_num*0.3;
        if(Aqi_num > 50  & Aqi_num < 100.1) num = (Aqi_num-50) * 0.5 + 15;
        if(Aqi_num > 100 & Aqi_num < 150.1) num = (Aqi_num-100) * 0.5+ 40;
        if(Aqi_num > 150 & Aqi_num < 200.1) num =(Aqi_num-150) * 1.7+ 65;
        if(Aqi_num > 200 & Aqi_num < 300.1) num =Aqi_num-200 + 150;
        if(Aqi_num > 300 & Aqi_num < 500.1) num =(Aqi_num-300) * 1.25 + 250;
        if(Aqi_num > 500 ) num =500.0;
        if(num<35.1)Cqi_num=num * 1.4285714285714286;
        if(num > 35&  num < 75.1) Cqi_num = (num-35) * 1.25 + 50;
        if(num > 75& num < 115.1) Cqi_num= (num-75) * 1.25+ 100;
        if(num > 115& num < 150.1) Cqi_num =(num-115) * 1.4285714285714286+ 150;
        if(num > 150& num < 250.1)Cqi_num =num - 150 + 200;
        if(num > 250& num < 350.1)Cqi_num =num - 250 + 300;
        if(num > 350& num < 500.1)Cqi_num=(num -350) * 0.6666666666666666  + 400;
        return (int)Math.ceil(Cqi_num);
    }

    /**
     * Bands end at 50, 100, 150, 200 and 300, with everything higher in the last band. The upper
     * four bands use white text with a black shadow and the lower two use black text with a white
     * shadow. Each construction decodes a fresh background bitmap.
     */
    public class Style
    {
        public int upBcolor;
        public int Charcolor;
        public int CharBcolor;
        public String Std;
        public Bitmap Bpic;
        public Style(int aqi)
        {
            if (aqi<51)
            {
                upBcolor=Color.rgb(0,228,0);
                Charcolor=Color.BLACK;
                CharBcolor=Color.WHITE;
                Bpic=readBitMap(mcontext,R.drawable.lv1i);
                Std="优";
            }
            else if (aqi<101)
            {
                upBcolor=Color.rgb(255,255,0);
                Charcolor=Color.BLACK;
                CharBcolor=Color.WHITE;
                Bpic=readBitMap(mcontext,R.drawable.lv2i);
                Std="良";
            }
            else if (aqi<151)
            {
                upBcolor=Color.rgb(255,126,0);
                Charcolor=Color.BLACK;
                CharBcolor=Color.WHITE;
                Bpic=readBitMap(mcontext,R.drawable.lv3i);
                Std="轻度污染";
            }
            else  if (aqi<201)
            {
                upBcolor=Color.rgb(255,0,0);
                Charcolor=Color.WHITE;
                CharBcolor=Color.BLACK;
                Bpic=readBitMap(mcontext,R.drawable.lv4i);
                Std="中度污染";
            }
            else  if (aqi<301)
            {
                upBcolor=Color.rgb(153,0,76);
                Charcolor=Color.WHITE;
                CharBcolor=Color.BLACK;
                Bpic=readBitMap(mcontext,R.drawable.lv5i);
                Std="重度污染";
            }
            else
            {
                upBcolor = Color.rgb(126, 0, 35);
                Charcolor = Color.WHITE;
                CharBcolor = Color.BLACK;
                Bpic = readBitMap(mcontext, R.drawable.lv6i);
                Std="严重污染";
            }
        }
    }
        /**
         * Decodes the image as RGB_565, two bytes per pixel with no alpha, and requests a
         * purgeable bitmap. A failure while closing the stream is ignored, and the decoded bitmap
         * is still returned.
         */
        public static Bitmap readBitMap(Context context, int resId){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
    //获取资源图片
            InputStream is = context.getResources().openRawResource(resId);
            Bitmap bm = BitmapFactory.decodeStream(is,null,opt);
            try { is.close(); } catch (IOException e) { }
            return bm;
        }

}
