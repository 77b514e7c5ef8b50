/*
 * Draws an air-quality panel: a colored header with city, area, the shown index value, its
 * category label, time and date, then a background picture and a chart of 168 hourly slots over
 * seven days. The chart has level lines, a model curve, observed segments and a dot for the
 * current slot. pre must run before the first draw, because it sets the scale, the cell data, the
 * shown value and both Style objects that onDraw reads. Cslocal maps a touch x to a slot, switches
 * the header to that slot and turns on a crosshair; Nolocal returns to the current reading. When
 * the standard is not the US one, every value goes through Cstander before it is shown or plotted.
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
import java.util.Date;
import java.util.List;

public class SItmainView extends View {
    /**
     * Crosshair position in pixels, together with locatedX; set by Cslocal and drawn only while
     * hasLocation is true.
     */
    private float locatedY;
    private boolean hasLocation;
    /**
     * True when the selected slot's value came from Cmod rather than Cobs; it picks which label
     * onDraw writes beside the time.
     */
    private boolean isForecast;
    private float locatedX;
    public int width;
    public int height;
    /**
     * Slot arrays are read at indexes up to 168, so Cobs, Cmod and Ctime need at least 169
     * entries.
     */
    private SitVIew.ACelldata celldata;
    /**
     * Chart top in pixels, with the baseline at dis+all; H2w scales a 320-wide layout, so at width
     * 320 H2w is 1, dis 50 and all 120.
     */
    public float dis;
    public float all;
    public float H2w;
    /**
     * Value shown in the header and used to build style; it has already been converted by Cstander
     * when not in US mode.
     */
    private int aqi;
    /**
     * style follows the shown value and sets the header colors and label; style1 is built only in
     * pre and supplies the background picture.
     */
    private Style style;
    private Style style1;
    private Date Ndate;
    private Context mcontext;
    private boolean isUsStandard;

    public void pre(int inheight, int inwidth, SitVIew.ACelldata incelldata,String stander){
        hasLocation=false;
        this.height=inheight;
        this.width= inwidth;
        this.H2w=(float)(width/320.0);
        this.dis=50*H2w;
        this.all=120*H2w;
        this.celldata=incelldata;
        aqi=celldata.Naqi;
        Ndate=celldata.Ndate;
        // Only an exact match with this literal selects US mode; any other string sends values
        // through Cstander.
        if (stander.equals("美国标准")){
            isUsStandard=true;
        }else {
            aqi= Cstander(celldata.Naqi);
            isUsStandard=false;
        }
        style=new Style(aqi);
        style1=new Style(aqi);
    }

    public SItmainView(Context context, AttributeSet paramAttributes) {
        super(context, paramAttributes);
        this.mcontext=context;
    }
    /**
     * Changes only the shown date for slot local; aqi keeps its previous value, so the header
     * number and colors stay as they were.
     */
    public void  Olocal(int local){
        Ndate=celldata.Ctime[local];
        style=new Style(aqi);
        invalidate();
    }
    /**
     * Returns the slot nearest to inx that has a positive observation or model value, and updates
     * the header and crosshair; returns 0 when no slot qualifies.
     */
    public int Cslocal(float inx,float iny){
        int local=0;
        float xdis=5*H2w;
        float mdis=99999;
        float tlocX=0;
        boolean forecast=isForecast;
        // Scans slots 1 to 168, so slot 0 is never picked; a positive observation is preferred
        // over the model value, and a slot with neither is skipped.
        for (int j=1;j<169;j++){
            // At width 320, xdis is 5 and slots are 310/168, about 1.85 pixels, apart, so slot 84
            // sits at x 160.
            float xl=(width-2*xdis)/168*j+xdis;
            float distance=Math.abs(xl-inx);
            if(distance<mdis){
                if(celldata.Cobs[j]>0){
                    local=j;
                    forecast=false;
                    mdis=distance;
                    tlocX=xl;
                }else {
                    if(celldata.Cmod[j]>0){
                        local=j;
                        forecast=true;
                        mdis=distance;
                        tlocX=xl;
                    }
                }

            }
        }
        // A hit needs the nearest usable slot to be under one pixel from inx; otherwise no state
        // changes, and the 0 returned cannot be mistaken for a hit because slot 0 is never chosen.
        if(local>-1&&mdis<1){
            hasLocation=true;
            isForecast=forecast;
            if(isForecast){
                aqi=celldata.Cmod[local];
            }else {
               aqi=celldata.Cobs[local];
            }
            locatedX= tlocX;
            // locatedY is computed from the converted value before aqi is overwritten with it, so
            // the marker and the header show the same number.
            if (isUsStandard){
                locatedY=aqiToHeight(aqi);
            }else {
                locatedY=aqiToHeight(Cstander(aqi));
                aqi=Cstander(aqi);
            }
            Ndate=celldata.Ctime[local];
            style=new Style(aqi);
            invalidate();
        }else {
            local=0;
        }
        return local;
    }
    /**
     * Hides the crosshair and restores the header to Naqi and Ndate, converting the same way pre
     * does.
     */
    public void Nolocal(){
        hasLocation=false;
        aqi=isUsStandard?celldata.Naqi:Cstander(celldata.Naqi);
        Ndate=celldata.Ndate;
        style=new Style(aqi);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 定义画笔
        Paint paint0 = new Paint();
        paint0.setColor(style.upBcolor);// 画笔颜色
        paint0.setStyle(Paint.Style.FILL);// 设置画笔模式为实心
        // The header band is 45 units tall; the picture below spans 45 to 180 units and sits
        // behind the chart, whose baseline is at 170.
        canvas.drawRect(new Rect(0,0,width,(int)(45*H2w)), paint0);
        Paint paint1 = new Paint();
        paint1.setColor(style.Charcolor);// 画笔颜色
        paint1.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint1.setTextSize(21* H2w);
        canvas.drawText(celldata.city, H2w,21* H2w, paint1);
        Paint paint2 = new Paint();
        paint2.setColor(style.Charcolor);// 画笔颜色
        paint2.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint2.setTextSize(12* H2w);
        canvas.drawText(celldata.area, H2w,40* H2w, paint2);

        Paint paint3 = new Paint();
        paint3.setTextAlign(Paint.Align.CENTER);
        paint3.setColor(style.Charcolor);
        paint3.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint3.setTextSize(22* H2w);
        String Saqi=String.valueOf(aqi);
        canvas.drawText(Saqi, width/2,22* H2w, paint3);
        Paint paint31 = new Paint();
        paint31.setTextAlign(Paint.Align.CENTER);
        paint31.setColor(style.Charcolor);
        paint31.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint31.setTextSize(13* H2w);
        canvas.drawText(style.Std, width/2,37* H2w, paint31);

        // Both formats use the default locale and time zone.
        SimpleDateFormat HMformat=new SimpleDateFormat("HH:mm");
        String Dhm=HMformat.format(Ndate);
        SimpleDateFormat Dayformat=new SimpleDateFormat("yyyy-MM-dd");
        String Day=Dayformat.format(Ndate);
        Paint paint5 = new Paint();
        paint5.setTextAlign(Paint.Align.RIGHT);
        paint5.setColor(style.Charcolor);
        paint5.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint5.setTextSize(17* H2w);
        canvas.drawText(Dhm, width-5*H2w,22* H2w, paint5);
        Paint paint4 = new Paint();
        paint4.setTextAlign(Paint.Align.RIGHT);
        paint4.setColor(style.Charcolor);
        paint4.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
        paint4.setTextSize(14* H2w);
        canvas.drawText(Day, width-5*H2w,40* H2w, paint4);

        // Uses style1, so the picture matches the value set in pre and does not change when a slot
        // is selected.
        Bitmap bitmap=style1.Bpic;
        canvas.drawBitmap(bitmap,null,new RectF(0,45*H2w,width,180*H2w),null);

        float xdis=5*H2w;
        Paint Lpt1=new Paint(),Lpt2=new Paint();
        // The corner radius of 10 is in raw pixels and is not scaled by H2w.
        PathEffect Petp=new CornerPathEffect(10);
        Lpt1.setStyle(Paint.Style.STROKE);
        Lpt1.setStrokeWidth((float)(1.5*H2w));
        Lpt1.setPathEffect(Petp);
        Lpt1.setColor(Color.WHITE);
        Lpt1.setAntiAlias(true);
        Lpt2.setStyle(Paint.Style.STROKE);
        Lpt2.setStrokeWidth(1* H2w);
        Lpt2.setPathEffect(Petp);
        Lpt2.setColor(Color.BLACK);
        Lpt2.setAntiAlias(true);
		// baseline of the chart with tick marks
        canvas.drawLine(xdis,all+dis,width-xdis,all+dis,Lpt1);
        canvas.drawLine(xdis,all+dis,width-xdis,all+dis,Lpt2);

        // Eight ticks split the axis into seven equal day spans of 24 slots each.
        for (int i=0;i<8;i++){
            Path Lpath=new Path();
			// 在原来的基础上设定起始点位置
            Lpath.moveTo(i*(width-2*xdis)/7+xdis,all+dis);
			// 再根据经过的两个点，进行绘制，这里直接会移动到第一个点位置，然后在绘制一条线
            Lpath.lineTo(i*(width-2*xdis)/7+xdis,all+dis-8*H2w);
            canvas.drawPath(Lpath, Lpt1);
            canvas.drawPath(Lpath, Lpt2);
        }
        // dashed horizontal lines for each AQI level
        PathEffect Petp1=new DashPathEffect(new float[]{7,3}, 0);
        // Dashes are 7 pixels on and 3 off; the same effect is reused later for the crosshair.
        Lpt1.setPathEffect(Petp1);
        Lpt2.setPathEffect(Petp1);
        // Level lines rise from the baseline in steps of 20 units, which aqiToHeight maps to 50,
        // 100, 150, 200, 300 and 500; each color matches the Style band that ends at that line.
        Lpt2.setColor(Color.rgb(0, 228, 0));
        Path Lpath = new Path();
        Lpath.moveTo(xdis,all+dis-20*H2w);
        Lpath.lineTo(width-xdis,all+dis-20*H2w);
        canvas.drawPath(Lpath, Lpt1);
        canvas.drawPath(Lpath, Lpt2);

        Lpt2.setColor(Color.rgb(255, 255, 0));
        Path Lpath1 = new Path();
        Lpath1.moveTo(xdis, all + dis - 40 * H2w);
        Lpath1.lineTo(width - xdis, all + dis - 40 * H2w);
        canvas.drawPath(Lpath1, Lpt1);
        canvas.drawPath(Lpath1, Lpt2);
		
        Lpt2.setColor(Color.rgb(255, 126, 0));
        Path Lpath2 = new Path();
        Lpath2.moveTo(xdis,all+dis-60*H2w);
        Lpath2.lineTo(width-xdis,all+dis-60*H2w);
        canvas.drawPath(Lpath2, Lpt1);
        canvas.drawPath(Lpath2, Lpt2);
		
        Lpt2.setColor(Color.rgb(255, 0, 0));
        Path Lpath3 = new Path();
        Lpath3.moveTo(xdis,all+dis-80*H2w);
        Lpath3.lineTo(width-xdis,all+dis-80*H2w);
        canvas.drawPath(Lpath3, Lpt1);
        canvas.drawPath(Lpath3, Lpt2);
		
        Lpt2.setColor(Color.rgb(153, 0, 76));
        Path Lpath4 = new Path();
        Lpath4.moveTo(xdis,all+dis-100*H2w);
        Lpath4.lineTo(width-xdis,all+dis-100*H2w);
        canvas.drawPath(Lpath4, Lpt1);
        canvas.drawPath(Lpath4, Lpt2);
		
        Lpt2.setColor(Color.rgb(126, 0, 35));
        Path Lpath5 = new Path();
        Lpath5.moveTo(xdis,all+dis-120*H2w);
        Lpath5.lineTo(width-xdis,all+dis-120*H2w);
        canvas.drawPath(Lpath5, Lpt1);
        canvas.drawPath(Lpath5, Lpt2);
		// model and observation curves
        int[] Cobs=celldata.Cobs;int[] Cmod=celldata.Cmod; List<Integer>
                Syobs=celldata.Syobs;List<Integer> Eyobs=celldata.Eyobs;

        PathEffect Peo11 = new CornerPathEffect(10);
        Paint Pm1=new Paint(),Pm2=new Paint();
        Pm1.setStyle(Paint.Style.STROKE);
        Pm1.setStrokeWidth(2* H2w);
        Pm1.setPathEffect(Peo11);
        Pm1.setColor(Color.BLUE);
        Pm1.setAntiAlias(true);

        Pm2.setStyle(Paint.Style.STROKE);
        Pm2.setStrokeWidth(3* H2w);
        Pm2.setPathEffect(Peo11);
        Pm2.setColor(Color.WHITE);
        Pm2.setAntiAlias(true);
        // The model curve runs from slot 2 through 168; the wide white stroke goes first so the
        // blue line keeps a white edge.
        if(celldata.ismod){
            Path Mpath = new Path();
            float xl=(width-2*xdis)/168*2+xdis;
            float yl;
            if (isUsStandard){
                // aqiToHeight returns -1 for values of 0 or less, which places such points above
                // the top of the view.
                yl=aqiToHeight(Cmod[2]);
            }else {
                yl=aqiToHeight(Cstander(Cmod[2]));
            }
            Mpath.moveTo(xl,yl);
            for (int j=3;j<169;j++){
                xl=(width-2*xdis)/168*j+xdis;
                if (isUsStandard){
                    yl=aqiToHeight(Cmod[j]);
                }else {
                    yl=aqiToHeight(Cstander(Cmod[j]));
                }

                Mpath.lineTo(xl,yl);
            }
            canvas.drawPath(Mpath, Pm2);
            canvas.drawPath(Mpath, Pm1);
        }
        Paint Po1=new Paint(),Po2=new Paint();
        Po1.setStyle(Paint.Style.STROKE);
        Po1.setStrokeWidth(2* H2w);
        Po1.setPathEffect(Peo11);
        Po1.setColor(Color.RED);
        Po1.setAntiAlias(true);
        Po2.setStyle(Paint.Style.STROKE);
        Po2.setStrokeWidth(3* H2w);
        Po2.setPathEffect(Peo11);
        Po2.setColor(Color.WHITE);
        Po2.setAntiAlias(true);

        // Each Syobs/Eyobs pair is one observed run, with the start included and the end excluded,
        // so the pair (10, 15) draws slots 10 to 14; Eyobs needs at least as many entries as
        // Syobs.
        for(int k=0;k<Syobs.size();k++){
            Path Opath = new Path();
            int stp=Syobs.get(k);int edp=Eyobs.get(k);
            float xl=(width-2*xdis)/168*stp+xdis;
            float yl;
            if (isUsStandard){
                yl=aqiToHeight(Cobs[stp]);
            }else {
                yl=aqiToHeight(Cstander(Cobs[stp]));
            }
            Opath.moveTo(xl,yl);
            for(int j=stp+1;j<edp;j++){
                xl=(width-2*xdis)/168*j+xdis;
                if (isUsStandard){
                    yl=aqiToHeight(Cobs[j]);
                }else {
                    yl=aqiToHeight(Cstander(Cobs[j]));
                }

                Opath.lineTo(xl,yl);
            }
            canvas.drawPath(Opath, Po2);
            canvas.drawPath(Opath, Po1);
        }
        Paint rpt=new Paint();
        rpt.setAntiAlias(true);
        rpt.setStyle(Paint.Style.FILL);
        // The current dot at slot Cp is drawn only when Naqi is above 1; three circles give a
        // white ring, a red fill and a white center.
        if(celldata.Naqi>1){

            float rx=(width-2*xdis)/168*celldata.Cp+xdis;
            float ry;
            if (isUsStandard){
                ry=aqiToHeight(Cobs[celldata.Cp]);
            }else {
                ry=aqiToHeight(Cstander(Cobs[celldata.Cp]));
            }

            rpt.setColor(Color.WHITE);
            canvas.drawCircle(rx, ry, 4*H2w, rpt);
            rpt.setColor(Color.RED);
            canvas.drawCircle(rx, ry, 3*H2w, rpt);
            rpt.setColor(Color.WHITE);
            canvas.drawCircle(rx, ry, (float) (1.5* H2w), rpt);
        }
        SimpleDateFormat Lformat=new SimpleDateFormat("MM-dd");
        for (int i=0;i<7;i++){
            // Labels sit at the middle of each day span: slots 12, 36, and so on up to 156, just
            // below the baseline.
            int j=i*24+12;
            String Lday=Lformat.format(celldata.Ctime[j]);
            Paint paintL = new Paint();
            paintL.setTextAlign(Paint.Align.CENTER);
            paintL.setColor(Color.WHITE);
            paintL.setShadowLayer(1f, -1f, -1f,Color.BLACK);
            paintL.setTextSize(11* H2w);
            float xl=(width-2*xdis)/168*j+xdis;
            canvas.drawText(Lday, xl,all+dis+10* H2w, paintL);
        }
        // Draws a horizontal dashed line at locatedY and a vertical one from dis to the baseline,
        // then a dot, and a label picked by isForecast placed 60 units in from the right edge.
        if (hasLocation){
            Paint Cpt1=new Paint(),Cpt2=new Paint();
            Cpt1.setStyle(Paint.Style.STROKE);
            Cpt1.setStrokeWidth(2*H2w);
            Cpt1.setPathEffect(Petp1);
            Cpt1.setColor(Color.WHITE);
            Cpt1.setAntiAlias(true);
            Cpt2.setStyle(Paint.Style.STROKE);
            Cpt2.setStrokeWidth(1* H2w);
            Cpt2.setPathEffect(Petp1);
            Cpt2.setColor(Color.BLACK);
            Cpt2.setAntiAlias(true);
            Path Cpath = new Path();
            Path Cpath1 =new Path();
            Cpath.moveTo(xdis,locatedY);
            Cpath.lineTo(width-xdis,locatedY);
            Cpath1.moveTo(locatedX,dis);
            Cpath1.lineTo(locatedX,all+dis);
            canvas.drawPath(Cpath, Cpt1);
            canvas.drawPath(Cpath, Cpt2);
            canvas.drawPath(Cpath1, Cpt1);
            canvas.drawPath(Cpath1, Cpt2);
            rpt.setColor(Color.WHITE);
            canvas.drawCircle(locatedX, locatedY, 4*H2w, rpt);
            rpt.setColor(Color.BLACK);
            canvas.drawCircle(locatedX, locatedY, 3*H2w, rpt);
            rpt.setColor(Color.WHITE);
            canvas.drawCircle(locatedX, locatedY, (float) (1.5* H2w), rpt);
            Paint paintc = new Paint();
            paintc.setTextAlign(Paint.Align.RIGHT);
            paintc.setColor(style.Charcolor);
            paintc.setShadowLayer(1f, -1f, -1f,style.CharBcolor);
            paintc.setTextSize(18* H2w);
            if (isForecast){
                canvas.drawText("预测", width-60*H2w,22*H2w, paintc);
            }else {
                canvas.drawText("实况", width-60*H2w,22*H2w, paintc);
            }
        }
    }
    /**
     * Maps a value to y on six equal bands of spc = all/6: 0 to 200 takes four bands (50 per
     * band), 200 to 300 one, and 300 to 500 one. At width 320, a value of 75 gives
     * 50+40+(125/50)*20 = 140, halfway between the 50 and 100 lines. Values of 0 or less return
     * -1, and values above 500 land above dis.
     */
    float aqiToHeight(int value){
        float ht=-1;
        float spc=all/6;
        float aqi=value;
        if (aqi>300){
            ht=dis+(500-aqi)/200*spc;
        }else if(aqi>200){
            ht=dis+spc+(300-aqi)/100*spc;
        }else if(aqi>0){
            ht=dis+2*spc+(200-aqi)/50*spc;
        }
        return ht;
    }
    /**
     * Converts in two piecewise-linear steps: value to an intermediate num through the first
     * table, then num to the result through the second, rounded up. Tracing 100: the 50 to 100 row
     * gives num = 15+50*0.5 = 40, then the 35 to 75 row gives 50+5*1.25 = 56.25, which returns 57.
     * Inputs above 500 fix num at 500, and upper limits such as <100.1 keep an integer boundary
     * value in the lower row.
     */
    int Cstander(int value){
        double Aqi_num=value;
        double Cqi_num = 0,num = 0;
        if (Aqi_num <50.1)  num =Aqi_num *0.3;
        if ((Aqi_num >50) & (Aqi_num <100.1))  num =   15 + (Aqi_num -50)*0.5;
        if ((Aqi_num >100) & (Aqi_num <150.1))  num =  40+ (Aqi_num -100)*0.5;
        if ((Aqi_num >150) & (Aqi_num <200.1))  num =   65+ (Aqi_num -150)*1.7;
        if ((Aqi_num >200) & (Aqi_num <300.1))  num =   150+ (Aqi_num -200)*1.0;
        if ((Aqi_num >300) & (Aqi_num <500.1))  num =   250+ (Aqi_num -300)*1.25;
        if (Aqi_num >500)  num =  500;
        if (num <35.1)  Cqi_num =   num *1.4285714285714286;
        if ((num >35) & (num <75.1))  Cqi_num =  50+ (num -35)*1.25;
        if ((num >75) & (num <115.1))  Cqi_num =    100+ (num -75)*1.25;
        if ((num >115) & (num <150.1))  Cqi_num =   150+ (num -115)*1.4285714285714286;
        if ((num >150) & (num <250.1))  Cqi_num = 200+ (num -150)*1.0;
        if ((num >250) & (num <350.1))  Cqi_num = 300+ (num -250)*1.0;
        if ((num >350) & (num <500.1))  Cqi_num =  400+ (num -350)*0.6666666666666666;
        return (int) Math.ceil(Cqi_num);
    }
    /**
     * Picks the header color, text and shadow colors, background drawable and category label for
     * bands up to 50, 51 to 100, 101 to 150, 151 to 200, 201 to 300 and above 300. It is an inner
     * class because it reads mcontext, and each construction decodes a drawable.
     */
    public class Style{
        public int upBcolor;
        public int CharBcolor;
        public int Charcolor;
        public Bitmap Bpic;
        public String Std;
        public Style(int aqi){
            if(aqi<51){
                upBcolor=Color.rgb(0, 228, 0);
                Charcolor= Color.BLACK;
                CharBcolor= Color.WHITE;
                Bpic=readBitMap(mcontext,R.drawable.lv1i);
                Std="优";
            }else if(aqi<101){
                upBcolor=Color.rgb(255, 255, 0);
                Charcolor= Color.BLACK;
                CharBcolor= Color.WHITE;
                Bpic=readBitMap(mcontext,R.drawable.lv2i);
                Std="良";
            }else if(aqi<151){
                upBcolor=Color.rgb(255, 126, 0);
                Charcolor= Color.BLACK;
                CharBcolor= Color.WHITE;
                Bpic=readBitMap(mcontext,R.drawable.lv3i);
                Std="轻度污染";
            }else if(aqi<201){
                upBcolor=Color.rgb(255, 0, 0);
                Charcolor= Color.WHITE;
                CharBcolor= Color.BLACK;
                Bpic=readBitMap(mcontext,R.drawable.lv4i);
                Std="中度污染";
            }else  if(aqi<301){
                upBcolor=Color.rgb(153, 0, 76);
                Charcolor= Color.WHITE;
                CharBcolor= Color.BLACK;
                Bpic=readBitMap(mcontext,R.drawable.lv5i);
                Std="重度污染";
            }else {
                upBcolor=Color.rgb(126, 0, 35);
                Charcolor= Color.WHITE;
                CharBcolor= Color.BLACK;
                Bpic=readBitMap(mcontext,R.drawable.lv6i);
                Std="严重污染";
            }
        }
    }
    /**
     * RGB_565 stores 2 bytes per pixel with no alpha, which is half of ARGB_8888.
     */
    public static Bitmap readBitMap(Context context, int resId){
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // These flags let the platform reclaim the pixel memory on versions that honor them.
        opt.inPurgeable = true;
    opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bm =BitmapFactory.decodeStream(is,null,opt);
        // A failed close is ignored because decoding has already finished; decodeStream returns
        // null when the data cannot be decoded.
        try { is.close(); } catch (IOException e) { }
    return bm;
}
}
