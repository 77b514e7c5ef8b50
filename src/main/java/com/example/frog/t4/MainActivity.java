/*
 * Main screen of an air-quality app. It loads saved city and area rows from the Carea table in
 * frog.db and builds one Celldata per row, each holding 169 hourly slots of observed and model
 * values cached in SharedPreferences. The rows are shown in a swipe list through MainSort.
 * updateData starts one DownSingleArea thread per row; each thread posts observation and model
 * requests, merges the JSON replies into that row, then posts message 1 so the handler passes the
 * list to asort.refresh on the UI thread. isblock is set by Ckblock on an accepted tap and cleared
 * by message 1 or onRestart, and until then further taps are refused.
 */
package com.example.frog.t4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Endpoint for every HTTP POST in this class; the case and style form fields choose the kind
	 * of request.
	 */
	static String URL = "http://www.aqi-host.example/index.php";
    /**
     * Sent as the vision field with each request; the VSN field of GetCheck's reply decides
     * whether the upgrade dialog appears.
     */
    static String VISION = "A_0.1";
    private Spinner spinner;
    /**
     * Hourly grid built by pretime: 169 Date slots and their formatted strings. Each Celldata
     * built afterwards shares these same objects, so slot j means the same hour in every row.
     */
    private Date[] Ftime;
    private List<String> FStime;
    /**
     * Ratio of screen width to a 320-pixel base; for example, a width of 720 gives 2.25.
     */
    float H2w;
    int width;
    int height;
    public SwipeListView mainlist;
    public MainSort asort;
    private Date sharedate;
    private Date freshdate;
    List<String> standList;
    public User USER;
    public List<Celldata> celldatalist=new ArrayList<Celldata>();
    /**
     * Last tapped row and a tap count for it; -99 means no tap yet, since no list position is
     * negative.
     */
    private int Chos_id=-99;
    private int Chos_ct=-99;
    /**
     * While true, taps on rows, on the add row and on share are refused.
     */
    boolean isblock=false;
    /**
     * True once a share has started; after that, a new share needs 10 seconds to have passed since
     * sharedate.
     */
    boolean isshare=false;
    public Freshtime freshtime=new Freshtime();
	/**
	 * Builds the screen in dependency order: User first for the saved standard, then allocdata so
	 * celldatalist is filled before MainSort receives it, then the listeners, and finally one
	 * initial download.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_main);
        USER=new User();
        WindowManager wm = getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        H2w=(float)(width/320.0);
        allocdata();
        mainlist=(SwipeListView)findViewById(R.id.mainlist);
        // Width of the swipe-revealed right view, scaled from 70 base pixels; with H2w at 2.25
        // this is floor(157.5) = 157.
        mainlist.mRightViewWidth=(int)Math.floor(70*H2w);
        asort=new MainSort(MainActivity.this, celldatalist,height,width,USER.Stander);
        asort.setOnRightItemClickListener(new MainSort.onRightItemClickListener() {  
            @Override  
            public void onRightItemClick(View v, int position) {  
               Toast.makeText(MainActivity.this,  "删除第  " +celldatalist.get(position).city+celldatalist.get(position).area, Toast.LENGTH_SHORT).show();  
               // The database row is deleted by its _id so the area does not return on the next
               // allocdata.
               SQLiteDatabase user_db=MainActivity.this.openOrCreateDatabase("frog.db",  MODE_PRIVATE, null);
               user_db.delete("Carea", "_id=?",new String[]{String.valueOf(celldatalist.get(position).id)});
               user_db.close();
               // Removal comes after the toast and the delete have read this position, because
               // removing shifts later rows down by one.
               celldatalist.remove(position);
               mainlist.refresh();  
               asort.refresh(celldatalist);
            }  
        });  
        asort.setOnMainItemClickListener(new MainSort.onMainItemClickListener() {
			
			@Override
			public void onMainItemClick(View v, int position) {
				// A refused tap does nothing at all.
				if(Ckblock())
				{
					// Trace: the first tap on row 3 sets Chos_id to 3 and the count to 1, opens
					// the row and resets the count to 0. A second tap on row 3 raises the count
					// back to 1, so each accepted tap opens the detail screen.
					if(Chos_id==position)
					{
						Chos_ct++;				
					}
					else
					{
						Chos_id=position;
						Chos_ct=1;
					}
					if(Chos_ct==1)
					{
						Chos_ct=0;
						Toast.makeText(MainActivity.this,  "查看"+celldatalist.get(position).city+celldatalist.get(position).area+"详情", Toast.LENGTH_SHORT).show();
						
						 // The chosen city and area are stored under the city and area keys of the
						 // User preferences before SitVIew starts.
						 USER.Savearea(celldatalist.get(position).city,celldatalist.get(position).area);
						 Intent intent = new Intent();  
					     intent.setClass(MainActivity.this, SitVIew.class);  
					     startActivity(intent);  
					}
			
				}
			}
		});
        asort.setOnBottomItemClickListener(new MainSort.onBottomItemClickListener() {
			
			@Override
			public void onBottomItemClick(View v, int position) {
				if(Ckblock())
				{
					Toast.makeText(MainActivity.this,  "增加地区", Toast.LENGTH_SHORT).show(); 
					Intent intent = new Intent();  
				    // The add screen can change Carea; onRestart reloads the rows when this screen
				    // returns.
				    intent.setClass(MainActivity.this, Sitchose.class);  
				    startActivity(intent);  
				}
			}
		});
       mainlist.setAdapter(asort);  
       spinner = (Spinner) findViewById(R.id.stander);  
       standList= new ArrayList<String>();
       // The saved standard goes first so that the spinner's initial position 0 matches it; only
       // these two standards are offered.
       if(USER.Stander.equals("美国标准"))
       {
           standList.add("美国标准");  
           standList.add("中国标准");  
       }else
       {
           standList.add("中国标准");  
           standList.add("美国标准");       	  
       }
       ArrayAdapter<String> spinadapter=new ArrayAdapter<String>(this,R.layout.spiner, standList);
       spinner.setAdapter(spinadapter);
       spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
           @Override  
           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        	   Toast.makeText(MainActivity.this, standList.get(position), Toast.LENGTH_SHORT).show();
        	   // The choice is applied to the adapter and saved through User.Cstander, so the next
        	   // launch starts with it.
        	   asort.changestander(standList.get(position));
        	   USER.Cstander(standList.get(position));
           }  
           @Override  
           public void onNothingSelected(AdapterView<?> parent) {  
          }  
       }); 
	Button buttonT=(Button) findViewById(R.id.share1);
    buttonT.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Shares only when no tap is pending. The first share runs at once; later ones run
            // only if more than 10000 ms have passed since sharedate, so a tap 8 seconds after the
            // last share is ignored.
            if(!isblock)
            {
        	if(!isshare)
        	{
        		isshare=true;
           	    Date ndate=new Date();
                sharedate=ndate;
                Toast.makeText(MainActivity.this," 开始分享", Toast.LENGTH_SHORT).show();
                showShare();
            }else
            {
            	 Date ndate=new Date();
                 if((ndate.getTime()-sharedate.getTime())>10000)
                 {
      	           Toast.makeText(MainActivity.this," 开始分享", Toast.LENGTH_SHORT).show();
                   showShare();
                   sharedate=ndate;
                   isshare=true;
                 }        	
            }
          }
        }
    });
	
	Button buttonFM=(Button) findViewById(R.id.mainreflash);
    buttonFM.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		   // Refresh is limited to once per 180000 ms (3 minutes), and freshdate being null means
		   // no manual refresh has happened yet. The toast shows on every tap, even when the
		   // download is skipped.
		   Date ndate=new Date();
		   boolean isfresh=false;
           Toast.makeText(MainActivity.this,"数据更新中", Toast.LENGTH_SHORT).show();
           if(freshdate==null)
           {
        	   isfresh=true;
           }else if((ndate.getTime()-freshdate.getTime())>180000)
           {
        	   isfresh=true;
           }
           if(isfresh)
           {
        	   freshdate=ndate;
               updateData();        	   
           }
      }
    });
    // Initial fetch for every row loaded by allocdata. freshdate is not set here, so the first
    // manual refresh always runs.
    updateData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		isblock=false;
		new Thread(new GetCheck()).start();
		allocdata();
		asort.refresh(celldatalist);
		updateData();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Returning false means the menu is not shown.
		return false;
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
	 * Builds 169 hourly slots: seven days of 24 hours plus one end slot. Dtime is the UTC day
	 * start of now minus 3 days and 8 hours, and slot j is Dtime plus j hours, so slot 168 falls
	 * exactly 168 hours after slot 0. The strings use the device's default time zone and serve
	 * both as SharedPreferences keys and as the keys matched against server JSON.
	 */
	private void pretime()
	{
		Ftime = new Date[169]; 
        FStime =new ArrayList<String>();   
		Date ndate=new Date();
		long l=24*60*60*1000;
		long ul=3*l+8*60*60*1000;
		long hl=60*60*1000;
		long Dtime=(long) (Math.floor(ndate.getTime()/l)*l)-ul;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    for(int j = 0; j <169; j++)
	    {
		  Date cc=new Date();
		  cc.setTime(j*hl+Dtime);
		  Ftime[j]=cc;  
		  String date = sDateFormat.format(Ftime[j]);
		  FStime.add(date);
	    }	
	}	
	
	// Downloads observation and model data for one area
	  public class DownSingleArea implements Runnable { 
			/**
			 * Request inputs are copied at construction on the UI thread, and run uses these
			 * copies for the sit and latime fields.
			 */
			public  Celldata celldata;
			public String city;
			public String area;
			public String otime;
			public String mtime;
		  /**
		   * otime is the time string of slot Cp; if no slot of a new row has held a valid reading,
		   * Cp is still 0 and the first slot's time is sent.
		   */
		  public DownSingleArea(Celldata incelldata)
		  {
			  celldata=incelldata;
			  city=celldata.city;
			  area=celldata.area;
			  otime=celldata.Stime.get(celldata.Cp);// time of the last valid observation
			  mtime=freshtime.time;
		  }

		@Override
		public void run() {
            String OstrResult = null;
            List<NameValuePair> Oparams = new ArrayList<NameValuePair>();  
            Oparams.add(new BasicNameValuePair("sit", city+area)); 
            Oparams.add(new BasicNameValuePair("case", "getobs"));
            Oparams.add(new BasicNameValuePair("style", "DATA"));
            Oparams.add(new BasicNameValuePair("latime", otime));
            Oparams.add(new BasicNameValuePair("vision", VISION));
            Oparams.add(new BasicNameValuePair("user", USER.user_id));
  
            HttpPost OhttpRequest = new HttpPost(URL);  
            try { 
                 OhttpRequest.setEntity(new UrlEncodedFormEntity(Oparams,HTTP.UTF_8));                 
                 HttpResponse OhttpResponse = new DefaultHttpClient().execute(OhttpRequest);  
                 if (OhttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
                           OstrResult = EntityUtils.toString(OhttpResponse.getEntity());
                           // Bodies of 10 characters or fewer are treated as carrying no data and
                           // skipped.
                           if(OstrResult.length()>10)
                           {
                           JSONObject json = new JSONObject(OstrResult);
                           celldata.obsupdate(json);
                           }
                 }
            } catch (Exception e) {
            }   	
		
            String MstrResult = null;
            List<NameValuePair> Mparams = new ArrayList<NameValuePair>();  
            Mparams.add(new BasicNameValuePair("sit", city+area)); 
            Mparams.add(new BasicNameValuePair("case", "getmod"));
            Mparams.add(new BasicNameValuePair("style", "DATA"));
            // mtime comes from freshtime.time, not from the row's own data.
            Mparams.add(new BasicNameValuePair("latime", mtime));
            Mparams.add(new BasicNameValuePair("vision", VISION));
            Mparams.add(new BasicNameValuePair("user", USER.user_id));
            
            HttpPost MhttpRequest = new HttpPost(URL);  
            try { 
                 MhttpRequest.setEntity(new UrlEncodedFormEntity(Mparams,HTTP.UTF_8));                 
                 HttpResponse MhttpResponse = new DefaultHttpClient().execute(MhttpRequest);  
                 if (MhttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
                           MstrResult = EntityUtils.toString(MhttpResponse.getEntity());
                           if(MstrResult.length()>10)
                           {
                           JSONObject json = new JSONObject(MstrResult);
                           celldata.modupdate(json);
                           }
                 }
            } catch (Exception e) {
            }   	
		  // Message.obtain reuses a pooled Message; what 1 asks the UI-thread handler to refresh
		  // the list and clear isblock.
		  Message msg=Message.obtain(); 
		  msg.what=1;
		  handler.sendMessage(msg);
		}  
	 }
	  
	  /**
	   * Holds the time string sent as latime in model requests; update replaces it.
	   */
	  public class Freshtime
	  {
		 public String time="2015-09-01 00:00:00";
		 public void update(String t)
		 {
			 time=t;
		 }
	  }	  
	  
     /**
      * One list row: city, area, Carea _id and two 169-slot arrays, Cobs for observations and Cmod
      * for model values, indexed like Stime. A value of 0 means no data, and pre treats
      * observations of 5 or less as invalid.
      */
     public class Celldata
     {
     /**
      * Cp, Ndate and Naqi describe the last slot with a valid observation.
      */
     public int Cp;
     public boolean ismod;
     public int Naqi;
	 public String city;
     public String area;
     public int id;
	 public int[] Cmod=new int[169];
	 public int[] Cobs=new int[169];
	 public  Date Ndate=new Date();
	 public List<Integer> Syobs=new ArrayList<Integer>();
	 public List<Integer> Eyobs=new ArrayList<Integer>();
	 public Date[] Ctime;
	 public List<String> Stime;
     /**
      * Must be built after pretime, since it takes Ftime and FStime by reference. Values load from
      * preferences files named city+area plus _obs or _mod, keyed by slot time string, with 0 for
      * any slot never stored.
      */
     public Celldata(String incity,String inarea,int inid)
     {
	    this.city=incity;
	    this.area=inarea;
	    this.id=inid;
	    Ctime=Ftime;
	    Stime=FStime;
	    String ofile=city+area+"_obs";
	    String mfile=city+area+"_mod";
	    SharedPreferences sharedPreferences = getSharedPreferences(ofile,MODE_PRIVATE);
	    SharedPreferences sharedPreferences1 = getSharedPreferences(mfile,MODE_PRIVATE);
	    for(int j = 0; j <169; j++)
	    {
		  Cobs[j]=sharedPreferences.getInt(Stime.get(j), 0);
		  Cmod[j]=sharedPreferences1.getInt(Stime.get(j), 0);
	    }	
	    pre();		 
     }
     
     /**
      * Scans Cobs once, keeping the last valid slot in Cp, Ndate and Naqi. Example: Cobs starting
      * 0,10,12,0,7,0 gives Syobs [1,4] and Eyobs [3,5], each end being the first invalid slot
      * after a run. A run that reaches slot 168 gets no end, so Eyobs can be one shorter than
      * Syobs. If no slot is valid, Cp, Ndate and Naqi keep their earlier values.
      */
     public void pre()
     {
    	 // rl is true while outside a run of valid observations; run starts go to Syobs, ends to Eyobs
    	 boolean rl=true;
    	 Syobs.clear();
    	 Eyobs.clear();
    	 for(int j=0;j<169;j++)
    	 {
    		 int aqi=Cobs[j];
    		 if(aqi>5)
    		 {
 			  	Ndate=Ctime[j];
 			  	Naqi=aqi;
 			  	Cp=j;
 			  	if(rl)
 			  	{
 			  		rl=false;
 			  		Syobs.add(j);
 			  	}
 		     }else
 		     {
 		    	 if(!rl)
 		    	 {
 		    		Eyobs.add(j);
 		    		 rl=true;
 		    	 }
 		     }
    	 }
    	 // ismod turns true when model slot 5 is positive and is never set back to false here.
    	 if(Cmod[5]>0)
    	 {
    		 ismod=true;
    	 }
     }
     
     /**
      * Each JSON key is a slot time string; keys not found in Stime are ignored, and each matching
      * value overwrites its slot. Only positive slots are written back, so a 0 never replaces a
      * value saved earlier; then pre recomputes the runs and the last valid reading. A
      * JSONException stops the merge, leaving the slots already copied in Cobs but skipping the
      * save and pre.
      */
     public void obsupdate(JSONObject json)
     {
    	 Iterator<String> iterator=json.keys();
 		try {  
 			while(iterator.hasNext()){
 			   String ctime=iterator.next();
 			   int aqi=json.getInt(ctime);
 			   int inx=Stime.indexOf(ctime);
 				  if((inx>-1)&&(inx<180))
 				  {
 					  Cobs[inx]=aqi;
 				  }
 			}
 		     String ofile=city+area+"_obs";
 		     SharedPreferences sharedPreferences = getSharedPreferences(ofile,MODE_PRIVATE);
 		     SharedPreferences.Editor editor = sharedPreferences.edit();
 		     for(int j = 0; j <169; j++)
 		     {
 		    	 if(Cobs[j]>0)
 		    	 {
 				editor.putInt(Stime.get(j),Cobs[j]);
 		    	 }
 			 }	
 			editor.commit();	
 			pre();
 		} catch (JSONException e) {
 	        Log.d("frog","DATA CHECK3:  "+e);
 		}	
     }
     
     /**
      * Uses the same key matching as obsupdate, but saves all 169 slots, zeros included, and sets
      * ismod instead of calling pre.
      */
     public void modupdate(JSONObject json)
     {
    	 Iterator<String> iterator=json.keys();
 		try {  
 			while(iterator.hasNext()){
 			   String ctime=iterator.next();
 			   int aqi=json.getInt(ctime);
 			   int inx=Stime.indexOf(ctime);
 				  if((inx>-1)&&(inx<180))
 				  {
 					  Cmod[inx]=aqi;
 				  }
 			}
 		     String mfile=city+area+"_mod";
 		     SharedPreferences sharedPreferences = getSharedPreferences(mfile,MODE_PRIVATE);
 		     SharedPreferences.Editor editor = sharedPreferences.edit();
 		     for(int j = 0; j <169; j++)
 		     {
 			editor.putInt(Stime.get(j),Cmod[j]);
 			 }	
 			editor.commit();	
 			ismod=true;
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}	
     }
    
     }

     /**
      * Settings in the User preferences file: the user id sent with every request, a forecast flag
      * and the chosen standard, defaulting to newuser, true and 美国标准 when nothing is saved.
      */
     public class User
     {
     public String user_id;
     public boolean isforecast;
     public String Stander;
     public User()
     {
 	    SharedPreferences sharedPreferences = getSharedPreferences("User",MODE_PRIVATE);
	    user_id=sharedPreferences.getString("user_id","newuser");
     	isforecast=sharedPreferences.getBoolean("isfore",true);
     	Stander=sharedPreferences.getString("stander","美国标准");
     }

     public void Cstander(String insd)
     {
    	 this.Stander=insd;
         SharedPreferences sharedPreferences = getSharedPreferences("User",Context.MODE_APPEND);   
         SharedPreferences.Editor editor = sharedPreferences.edit();
 	     editor.putString("stander",insd);
 	     editor.commit();
     }
     
     public void Savearea(String ct,String ar)
     {
   	    SharedPreferences sharedPreferences = getSharedPreferences("User",Context.MODE_APPEND);   
  	     SharedPreferences.Editor editor = sharedPreferences.edit();
          editor.putString("city",ct);
  	     editor.putString("area",ar);
  	     editor.commit();
       }
     
     }
     
	/**
	 * Initialises the share SDK on each call, then shows the one-key share panel whose image is
	 * mainscreenshot.png in the cache directory. A MainScreenshot is created just before it with
	 * the current rows, screen size and standard.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 oks.disableSSOWhenAuthorize();
		 String FILE_SAVEPATH =getCacheDir().getPath();
		 String pathfile=FILE_SAVEPATH+"/mainscreenshot.png";
		 new MainScreenshot(MainActivity.this, celldatalist,height,width,USER.Stander);
		 oks.setTitle(getString(R.string.share));
		 oks.setTitleUrl("http://sharesdk.cn");
		 oks.setText("说点什么吧");
		 oks.setImagePath(pathfile);
		 oks.setComment("我是测试评论文本");
		 oks.setSite(getString(R.string.app_name));
		 oks.show(this);
	 }
	
	/**
	 * Posts a version check with VISION and the user id. Only a 200 reply whose JSON VSN field is
	 * NO posts message 2, which opens the upgrade dialog; any failure or other answer leaves the
	 * screen unchanged.
	 */
	private class GetCheck implements Runnable{
		 
        @Override
        public void run() {
          String strResult = null;
          List<NameValuePair> params = new ArrayList<NameValuePair>();  
          params.add(new BasicNameValuePair("case", "vision")); 
          params.add(new BasicNameValuePair("style", "CHECK"));
          params.add(new BasicNameValuePair("vision", VISION));
          params.add(new BasicNameValuePair("user", USER.user_id));

          HttpPost httpRequest = new HttpPost(URL);  
          try { 
               httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));                 
               HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);  
               if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
                   strResult = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(strResult);
                String issoft=json.getString("VSN");
                if(issoft.equals("NO"))
                {
                    Message msg=Message.obtain(); 
		            msg.what=2;     
		            handler.sendMessage(msg);
                }
               }
          } catch (Exception e) {
          }  
        }  
     } 	
	
	/**
	 * Shown on the UI thread from handler message 2; confirming opens the download link in a
	 * viewing app and finishes this activity.
	 */
	protected void softUp() {
	      AlertDialog.Builder builder=new AlertDialog.Builder(MainActivity.this);
	      builder.setTitle("版本已过期");
	      builder.setMessage("您所使用的版本即将停止支持，请点击确认下载升级到最新版本。");  
	      builder.setPositiveButton("确认",new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        Uri uri=Uri.parse("https://www.aqi-host.example/APP/AQI_forecast.apk");
		        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
		        startActivity(intent);	  
		        finish();
			}
		});
	      
	      AlertDialog dlg=builder.create();
	      dlg.show();
	}	
    /**
     * Created with the activity on the main thread, so it runs there, and the worker threads reach
     * the UI only through it. Each DownSingleArea sends one message 1, so the list refreshes once
     * per finished row.
     */
    final Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what==1)
            {
            asort.refresh(celldatalist);
            isblock=false;
            }
            
            if(msg.what==2)
            {
            	softUp();
            }
        }
    };  
    
    /**
     * Starts one thread per row; the threads are neither limited nor joined, so rows finish in any
     * order and each reports on its own through message 1.
     */
    private void updateData()
    {
    	Log.d("frog","开始更新");
	     for(int j=0;j<celldatalist.size();j++)
	     {
	    	Celldata celldata=celldatalist.get(j);
	        new Thread(new DownSingleArea(celldata)).start();  
	     }
    }
    
    /**
     * Rebuilds the time grid and the row list from Carea in _id order. The cursor and database are
     * closed before the Celldata objects are built, and an empty table leaves celldatalist empty.
     * Older Celldata objects keep the previous grid, because pretime makes new arrays.
     */
    public void allocdata()
    {
      pretime();
      celldatalist.clear();
      SQLiteDatabase user_db=this.openOrCreateDatabase("frog.db",  MODE_PRIVATE, null);
      Cursor csit=user_db.rawQuery("SELECT * FROM Carea ORDER BY _id", null);
      int nsit=csit.getCount();
      String[] city=new String[nsit];
      String[] area=new String[nsit];
      int[] ids=new int[nsit];
      int ct=-1;
        while(csit.moveToNext()) {
        	ct++;
            ids[ct]=csit.getInt(csit.getColumnIndex("_id")); 
            area[ct]=csit.getString(csit.getColumnIndex("area"));
            city[ct]=csit.getString(csit.getColumnIndex("city"));
            Log.d("frog", "DIS2"+area[ct] + " " + city[ct]);
      }
      csit.close();
      user_db.close();
      for(int j=0;j<nsit;j++)
      {
 	    Celldata celldata=new Celldata(city[j],area[j],ids[j]);
 	    celldatalist.add(celldata);
       }
    }
    
    /**
     * Accepts a tap when isblock is false and sets it, so later taps are refused until the handler
     * or onRestart clears it. If already blocked, it sleeps 200 ms on the calling thread and
     * checks once more before refusing.
     */
    public boolean Ckblock()
    {
    	 if(isblock)
    	 {
    		 SystemClock.sleep(200);
    		 if(isblock)
    		 {
    			 return false;
    		 }else
    		 {
    	         isblock=true;
    	         return true;
    		 }
    	 }else
    	 {
 	         isblock=true;
 	         return true;
    	 }  	
    }
}
