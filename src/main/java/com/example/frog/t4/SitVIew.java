/*
 * Shows air-quality history for the user's chosen city area and its monitoring sites on a fixed
 * timeline of 169 hourly slots. onCreate builds that timeline, loads the saved user settings and
 * cached hourly values from SharedPreferences, sets up the chart view and a site list with two
 * sites per row, then starts worker threads. Each worker POSTs to the server, merges the returned
 * JSON map of time string to value into the cached arrays, saves them and posts a message to
 * handler. Message 1 recomputes the default selected hour after area data arrives, and message 2
 * refreshes the site list. Touches move the selected hour (local), and lifting the finger restores
 * the default (olocal).
 */
package com.example.frog.t4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SitVIew extends Activity {
    private SItmainView      cellmainView;
    private ListView         listView;
    private SitSort          sitSort;
    /**
     * Settings are loaded once in onCreate; city and area prefix every preference file name and
     * every request's "sit" value.
     */
    private AUser            AUSER;
    private ACelldata        areadata;
    /**
     * Holds one Sitinfo per saved site name, in the same order as sitlist; the adapter reads it by
     * index, two per row.
     */
    private List<Sitinfo>    sitdatalist = new ArrayList<Sitinfo>();
    private List<String>     sitlist     = new ArrayList<String>();
    static  String           URL         = "http://www.airdata.example/index.php";
    static  String           VISION      = "A_0.1";
    /**
     * Ftime and FStime hold the 169 hourly slots built by pretime. ACelldata and Sitinfo use the
     * FStime strings both as preference keys and to map server JSON keys to array indexes, so
     * pretime must run before either is constructed.
     */
    private Date[]           Ftime;
    private List<String>     FStime;
    private String           Acity;
    /**
     * Screen width relative to a 320-pixel baseline; a 720-pixel-wide screen gives 2.25, so the
     * 180-unit header becomes 405 pixels tall.
     */
    float            pixelScale;
    int width, height;
    /**
     * local is the hour slot currently highlighted in every list row; olocal is the default slot
     * it returns to when a touch ends.
     */
    int local,olocal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sit_view);

        WindowManager wm = getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        pixelScale = (float) (width / 320.0);
        AUSER = new AUser();
        // pretime must come before localdata, and so must AUSER, because localdata builds
        // ACelldata and Sitinfo from FStime and AUSER.city/area.
        pretime();
        localdata();
        cellmainView = (SItmainView) findViewById(R.id.sitview_main);
        cellmainView.pre(height,width,areadata,AUSER.Stander);

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.floor(180 * pixelScale));
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.sitview_Lmain);
        linearLayout.setLayoutParams(lp1);

        listView = (ListView) findViewById(R.id.sitview_sitlist);
        sitSort = new SitSort(this);
        listView.setAdapter(sitSort);
        // Runs last, after the adapter is attached, because the worker threads post messages that
        // call notifyDataSetChanged on sitSort.
        updateData();

    }
    /**
     * The handler is created during activity construction on the main thread, so handleMessage
     * runs there while the workers only post messages.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Sent by Downareadata after areadata.pre has refreshed Eyobs; uses the same rule as
            // localdata. With Eyobs = [3, 6], local becomes 5, the last slot of the latest
            // completed run of observations.
            if (msg.what == 1) {
                 if(areadata.Eyobs.size()>0){
                     local = areadata.Eyobs.get(areadata.Eyobs.size()-1)-1;
                     if(local<0){local = 0;}
                 olocal = local;}
                 else{
                     // With no completed run, slot 1 is used as the default.
                     local = 1;
                     olocal = local;
                 }
                cellmainView.Olocal(olocal);
            }
            // Sent once by each Downdetaildata, whether or not its download succeeded.
            if(msg.what == 2){
                 sitSort.notifyDataSetChanged();
            }
        }
    };
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cslocal maps the touch point to a slot; only a positive result triggers a row
                // redraw, although local keeps whatever value was returned.
                local = cellmainView.Cslocal(event.getX(),event.getY());
                if(local>0){
                    sitSort.notifyDataSetChanged();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                local = cellmainView.Cslocal(event.getX(),event.getY());
                if(local>0){
                    sitSort.notifyDataSetChanged();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the finger restores the default slot and clears the chart's touch marker
                // before the rows are redrawn.
                local = olocal;
                cellmainView.Nolocal();
                sitSort.notifyDataSetChanged();
                break;

        }
        return super.onTouchEvent(event);
    }
        @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sit_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Area-level cache with observed values (Cobs) and model values (Cmod), one per slot. Ctime
     * and Stime refer to the activity's Ftime and FStime lists instead of holding their own.
     */
    public class ACelldata{
        public Date          Ndate;
        public Date[]        Ctime;
        public int[]         Cmod;
        public int[]         Cobs;
        public int           Cp;
        public boolean       ismod;
        public List<Integer> Syobs;
        public List<Integer> Eyobs;
        public int id;
        public int Naqi;
        public String area;
        public String city;
        public List<String> Stime;
        /**
         * Loads both arrays from the files city+area+"_obs" and city+area+"_mod", reading missing
         * keys as 0, then derives the summary fields through pre.
         */
        public  ACelldata(String incity,String inarea,int inid){

            Cmod = new int[169];
            Cobs = new int[169];
            Ndate = new Date();
            Syobs = new ArrayList<Integer>();
            Eyobs = new ArrayList<Integer>();
            city = incity;
            area = inarea;
            id = inid;
            Ctime = Ftime;
            Stime = FStime;
            String ofile = city + area + "_obs";
            String mfile = city + area + "_mod";
            SharedPreferences  sharedPreferences = getSharedPreferences(ofile, MODE_PRIVATE);
            SharedPreferences  sharedPreferences1 = getSharedPreferences(mfile, MODE_PRIVATE);
            for(int j=0;j<169;j++){
                Cobs[j] = sharedPreferences.getInt(Stime.get(j),0);
                Cmod[j] = sharedPreferences1.getInt(Stime.get(j),0);
            }
            pre();
        }
        /**
         * Scans Cobs once. For the latest slot above 5 it records Cp, Ndate and Naqi; Syobs gets
         * the first slot of each run above 5, and Eyobs gets the slot just after each run.
         * Example: values 0,40,50,0,0,60 and then zeros give Syobs [1,5], Eyobs [3,6], Cp 5.
         */
        public void pre(){
            boolean rl = true;
            Syobs.clear();
            Eyobs.clear();
            for(int j=0;j<169;j++){
                int aqi = Cobs[j];
                // Values from 0 to 5 are treated as having no observation.
                if(aqi>5){
                    Ndate = Ctime[j];
                    Naqi = aqi;
                    Cp = j;
                    if(rl){rl = false;Syobs.add(j);}
                }else{
                    // An end is recorded only when a run stops inside the timeline; a run that
                    // reaches slot 168 has a start in Syobs but no matching entry in Eyobs.
                    if(rl==false){
                        rl = true;
                        Eyobs.add(j);
                    }
                }
            }
            // ismod is only ever set to true here, never reset to false.
            if(Cmod[5]>0){
                ismod =  true;
            }
        }
        /**
         * Called from a worker thread. JSON keys that are not one of the timeline strings are
         * ignored, and indexOf never returns more than 168.
         */
        public void obsupdate(JSONObject json) {
            Iterator<String> iterator = json.keys();
            String ctime;
            int aqi,inx;
            try {
                while (iterator.hasNext()) {
                    ctime = iterator.next();
                    aqi = json.getInt(ctime);
                    inx = Stime.indexOf(ctime);
                    if(inx>-1&&inx<180){
                        Cobs[inx] = aqi;
                    }
                }
                String ofile = city + area + "_obs";
                SharedPreferences sharedPreferences = getSharedPreferences(ofile, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Only positive values are written, so zero slots leave any earlier stored value
                // for that key untouched.
                for (int j = 0; j < 169; j++) {
                    if(Cobs[j]>0) {editor.putInt(Stime.get(j), Cobs[j]);}
                }
                editor.commit();
                // Recomputes the summary after saving so that the handler's message 1 reads fresh
                // Eyobs values.
                pre();
            } catch (JSONException e) {

            }
        }
        /**
         * Unlike obsupdate, this writes every slot, zeros included, and sets ismod without
         * recomputing anything.
         */
        public void modupdate(JSONObject json) {
            Iterator<String> iterator = json.keys();
            String ctime;
            int aqi,inx;
            try {
                while (iterator.hasNext()) {
                    ctime = iterator.next();
                    aqi = json.getInt(ctime);
                    inx = Stime.indexOf(ctime);
                    if(inx>-1&&inx<180){
                        Cmod[inx] = aqi;
                    }
                }
                String mfile = city + area + "_mod";
                SharedPreferences sharedPreferences = getSharedPreferences(mfile, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (int j = 0; j < 169; j++) {
                     editor.putInt(Stime.get(j), Cmod[j]);
                }
                editor.commit();
                ismod = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Per-site cache of observed values, stored in the file city+sit+"_sit" and keyed by FStime
     * strings.
     */
    public class Sitinfo{
        public String Cdate;
        public String sit;
        public int[]  Sobs;
        public String city;
        public Sitinfo(String incity,String insit){
            Sobs = new int[169];
            // Cdate starts at the first slot and moves to the last slot holding a positive value;
            // Downdetaildata sends it as "latime".
            Cdate = FStime.get(0);
            sit = insit;
            city = incity;
            String ofile = city + sit + "_sit";
            SharedPreferences  sharedPreferences = getSharedPreferences(ofile, MODE_PRIVATE);
            for(int j=0;j<169;j++){
               Sobs[j] = sharedPreferences.getInt(FStime.get(j),0);
                if(Sobs[j]>0){
                    Cdate = FStime.get(j);
                }
            }
        }
        /**
         * Same merge-and-save as the area version, but Cdate is not advanced, so it stays at the
         * value set at construction.
         */
        public void obsupdate(JSONObject json) {
            Iterator<String> iterator = json.keys();
            String ctime;
            int aqi,inx;
            try {
                while (iterator.hasNext()) {
                    ctime = iterator.next();
                    aqi = json.getInt(ctime);
                    inx = FStime.indexOf(ctime);
                    if(inx>-1&&inx<180){
                        Sobs[inx] = aqi;
                    }
                }
                String ofile = city + sit + "_sit";
                SharedPreferences sharedPreferences = getSharedPreferences(ofile, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                for (int j = 0; j < 169; j++) {
                    if(Sobs[j]>0) {editor.putInt(FStime.get(j), Sobs[j]);}
                }
                editor.commit();
            } catch (JSONException e) {

            }
        }
    }
    /**
     * Reads the "User" preference file and falls back to fixed defaults for absent keys, such as
     * "newuser" for user_id and forecasts switched on.
     */
    public class AUser{
        public  String user_id;
        public String Stander;
        public int area_id;
        public  boolean isforecast;
        public  String city;
        public  String area;
        public AUser(){
            SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
            user_id = sharedPreferences.getString("user_id", "newuser");
            isforecast = sharedPreferences.getBoolean("isfore", true);
            Stander = sharedPreferences.getString("stander", "美国标准");
            city = sharedPreferences.getString("city", "上海");
            area = sharedPreferences.getString("area", "全市平均");
        }
    }

    /**
     * Rebuilds the area cache and the site lists from scratch. It must run after pretime and after
     * AUSER is set.
     */
    public void localdata(){
        sitlist.clear();sitdatalist.clear();
        areadata = new ACelldata(AUSER.city, AUSER.area, 0);
        if(areadata.Eyobs.size()>0){
            local = areadata.Eyobs.get(areadata.Eyobs.size()-1)-1;
            if(local<0){local = 0;}
        olocal = local;}
        else{
            local = 1;
        olocal = local;}
        SharedPreferences sharedPreferences = getSharedPreferences("Sits", MODE_PRIVATE);
        SharedPreferences sharedPreferences1 = getSharedPreferences("Sitscot", MODE_PRIVATE);
        // The site count comes from "Sitscot" under city+area, and each name from "Sits" under
        // city+area+"_"+index; a count of 0 leaves both lists empty.
        int nsit = sharedPreferences1.getInt(AUSER.city + AUSER.area, 0);
        for (int j = 0; j < nsit; j++) {
            String sit = sharedPreferences.getString(AUSER.city + AUSER.area + "_" + j, null);
            sitlist.add(sit);
            Sitinfo sitinfo = new Sitinfo(AUSER.city, sit);
            sitdatalist.add(sitinfo);
        }
    }
    /**
     * Starts one area thread and one thread per site; they run at the same time and may finish in
     * any order.
     */
    private void updateData() {
        new Thread(new Downareadata()).start();
       for(int j = 0;j<sitdatalist.size();j++){
            Sitinfo sitinfo = sitdatalist.get(j);
            new Thread(new Downdetaildata(sitinfo)).start();
        }
    }
    /**
     * l is one day in ms (86,400,000). Flooring now to a multiple of l gives the current UTC
     * midnight, and 80 hours are taken off it. Slot j is j hours later, so slot 168 falls 88 hours
     * after that midnight. The strings use the device's default time zone.
     */
    private void pretime() {
        Ftime = new Date[169];
        FStime = new ArrayList<String>();
        Date ndate = new Date();
        long l = 24 * 60 * 60 * 1000;
        long ul = 80 * 60 * 60 * 1000;
        long hl = 60 * 60 * 1000;
        long Dtime = (long) Math.floor(ndate.getTime() / l) * l - ul;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date;
        for (int j = 0; j < 169; j++) {
            Date cc = new Date();
            cc.setTime(j * hl + Dtime);
            Ftime[j] = cc;
            date = sDateFormat.format(Ftime[j]);
            FStime.add(date);
        }
    }
    /**
     * Fetches new observations for one site with the "getsitobs" request, passing the site's
     * latest cached hour as "latime".
     */
    public class Downdetaildata implements Runnable {
        private Sitinfo sitinfo;
        public Downdetaildata( Sitinfo insitinfo){
            sitinfo = insitinfo;
        }
        @Override
        public void run() {
            String sit    = sitinfo.sit;
            String ntime  = sitinfo.Cdate;
            List<NameValuePair> Oparams    = new ArrayList<NameValuePair>();
            Oparams.add(new BasicNameValuePair("sit", AUSER.city + sit));
            Oparams.add(new BasicNameValuePair("case", "getsitobs"));
            Oparams.add(new BasicNameValuePair("style", "DATA"));
            Oparams.add(new BasicNameValuePair("latime", ntime));
            Oparams.add(new BasicNameValuePair("vision", VISION));
            Oparams.add(new BasicNameValuePair("user", AUSER.user_id));
            HttpPost OhttpRequest = new HttpPost(URL);
            HttpResponse OhttpResponse;
            try {
                OhttpRequest.setEntity(new UrlEncodedFormEntity(Oparams, "UTF-8"));
                OhttpResponse = new DefaultHttpClient().execute(OhttpRequest);
                if (OhttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String OstrResult = EntityUtils.toString(OhttpResponse.getEntity());
                    // Bodies of 10 characters or fewer are skipped without changing the cache.
                    if(OstrResult.length()>10){
                        JSONObject json = new JSONObject(OstrResult);
                        sitinfo.obsupdate(json);
                    }
                }

            } catch (Exception e) {

            }
            Message msg = Message.obtain();
            msg.obj = "IT";
            msg.what = 2;
            handler.sendMessage(msg);
        }

    }
    /**
     * Makes two requests one after the other for the area: observations first, then model values.
     */
    public class Downareadata implements Runnable {
        @Override
        public void run() {
            String Oresult,Mresult;
            List<NameValuePair> Oparams    = new ArrayList<NameValuePair>();
            Oparams.add(new BasicNameValuePair("sit", AUSER.city + AUSER.area));
            Oparams.add(new BasicNameValuePair("case", "getobs"));
            Oparams.add(new BasicNameValuePair("style", "DATA"));
            // Asks from the slot of the latest observation (Cp); Cp stays 0 when the cache holds
            // no value above 5.
            Oparams.add(new BasicNameValuePair("latime", areadata.Stime.get(areadata.Cp)));
            Oparams.add(new BasicNameValuePair("vision", VISION));
            Oparams.add(new BasicNameValuePair("user", AUSER.user_id));
            HttpPost OhttpRequest = new HttpPost(URL);
            HttpResponse OhttpResponse;
            try {
                OhttpRequest.setEntity(new UrlEncodedFormEntity(Oparams, "UTF-8"));
                OhttpResponse = new DefaultHttpClient().execute(OhttpRequest);
                if (OhttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Oresult = EntityUtils.toString(OhttpResponse.getEntity());
                    if(Oresult.length()>10){
                        JSONObject json = new JSONObject(Oresult);
                        areadata.obsupdate(json);
                    }
                }

            } catch (Exception e) {

            }

            // The model request runs whatever the observation request's outcome, with a fixed
            // "latime".
            List<NameValuePair> Mparams    = new ArrayList<NameValuePair>();
            Mparams.add(new BasicNameValuePair("sit", AUSER.city + AUSER.area));
            Mparams.add(new BasicNameValuePair("case", "getmod"));
            Mparams.add(new BasicNameValuePair("style", "DATA"));
            Mparams.add(new BasicNameValuePair("latime", "2015-09-01 00:00:00"));
            Mparams.add(new BasicNameValuePair("vision", VISION));
            Mparams.add(new BasicNameValuePair("user", AUSER.user_id));
            HttpPost MhttpRequest = new HttpPost(URL);
            HttpResponse MhttpResponse;
            try {
                MhttpRequest.setEntity(new UrlEncodedFormEntity(Mparams, "UTF-8"));
                MhttpResponse = new DefaultHttpClient().execute(MhttpRequest);
                if (MhttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Mresult = EntityUtils.toString(MhttpResponse.getEntity());
                    if(Mresult.length()>10){
                        JSONObject json = new JSONObject(Mresult);
                        areadata.modupdate(json);
                    }
                }
            } catch (Exception e) {
            }
            // Message 1 is sent whether or not either request succeeded.
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }

    }

    /**
     * Adapter that lays out the sites two per row.
     */
    public class SitSort extends BaseAdapter {
        public Context acontext;
        public SitSort(Context incontext){acontext = incontext;}
        public int getCount() {
            // Rounds up so that an odd site goes alone in the last row; 5 sites give ceil(2.5) = 3
            // rows.
            return  (int) Math.ceil(sitdatalist.size()/2.0f);
        }
        public Object getItem(int position) {
            // No item object is exposed; getView reads sitdatalist directly.
            return null;
        }
        public long getItemId(int position) {
            return position;
        }
        final class Viewholder {
            public SitCellView  sitCellView;
            public RelativeLayout relativeLayout;

        }

        public View getView(int position, View convertView, ViewGroup parent){
            Viewholder viewholder ;
            if(convertView==null){
                viewholder = new Viewholder();
                convertView = LayoutInflater.from(acontext).inflate(R.layout.sitcell, null);
                viewholder.sitCellView = (SitCellView) convertView.findViewById(R.id.sitview_cell);
                viewholder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.sitview_Lcell);
                convertView.setTag(viewholder);
            }else{
                viewholder = (Viewholder) convertView.getTag();
            }
            Sitinfo isitinfo1 ;
            if((position *2)<sitdatalist.size()){
                isitinfo1 = sitdatalist.get(position* 2);
            }else{
                isitinfo1 = null;
            }
            Sitinfo isitinfo2;
            // In the last row of an odd count the second cell gets null.
            if((position*2+1)<sitdatalist.size()){
                isitinfo2 = sitdatalist.get(position* 2+1);
            }else{
                isitinfo2 = null;
            }
            // Every bind passes the current local, so notifyDataSetChanged moves the highlight on
            // all visible rows.
            viewholder.sitCellView.pre(isitinfo1,isitinfo2,AUSER.Stander,height,width,pixelScale);
            viewholder.sitCellView.local(local);
            viewholder.sitCellView.invalidate();
            // Row height scales with the screen; the 30 units come to 67 pixels at a pixelScale of
            // 2.25.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.floor(30 * pixelScale));
            viewholder.relativeLayout.setLayoutParams(lp1);

            return convertView;
        }

    }
}
