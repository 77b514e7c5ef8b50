/*
 * Runs the app's start screen, which decides from the "user_id" entry in the "User" preferences
 * whether first-run setup or server registration is still needed. On the first launch a worker
 * thread stores default settings and loads the bundled city.xml, pro.xml, sitspot.xml and
 * sitscot.xml assets into the SQLite file frog.db and two preference files. The same thread then
 * posts a device-derived ID to the server and saves the reply as the user ID. Worker threads
 * report back through a Handler, and message code 2 opens MainActivity and closes this screen.
 */
package com.example.frog.t4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StartActivity extends Activity {
    /**
     * Both registration runnables use URL as the POST target and send VISION as the "vision" form
     * field.
     */
    static String URL="http://www.frogserver.example/index.php";
    static String VISION="A_0.1";
    /**
     * Built in a field initializer, so it is tied to the UI thread's looper, and handleMessage
     * runs on the main thread even when worker threads send the message.
     */
    final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Log.d("frog",String.valueOf(msg.what));
            // Code 2 is the only message that moves on to the main screen; any other code is only
            // logged.
            if(msg.what==2)toMain();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);

        // The "ERR" default means nothing has been stored yet, "newuser" means defaults are seeded
        // but registration has not yet succeeded, and any other value is the ID the server
        // returned.
        SharedPreferences shared0=getSharedPreferences("User", MODE_PRIVATE);
        String user_id=shared0.getString("user_id", "ERR");
        if(user_id.equals("ERR"))
        {
            // The toast appears only on the very first launch, before the long asset import
            // starts.
            Toast.makeText(StartActivity.this, "初始化....", Toast.LENGTH_SHORT).show();
            new Thread(new PreUser()).start();
        } else if(user_id.equals("newuser"))
        {
            // A later launch with "newuser" still stored retries only the registration, because
            // PreUser skips seeding for this value.
            new Thread(new PreUser()).start();
        } else {
            toMain();
        }
    }
    private void toMain(){
        Intent intent=new Intent();
        intent.setClass(StartActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing the start screen keeps the Back button from returning to it from MainActivity.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /*for pro and citys*/
    public void preCitys(){
        // Runs on the PreUser worker thread and has four separate try blocks, one per asset file,
        // so a parse or insert error in one is logged and the remaining files are still processed.
        DocumentBuilder builder;
        Element root;
        Element sitElement;
        Element childElement;
        // These are declared outside the loops and never reset, so a sit element that lacks a
        // child keeps the previous sit's value, e.g. a second sit with no area element is stored
        // with the first sit's area.
        String m_pro=null;
        String m_city=null;
        String m_area=null;
        String sitData=null;
        String cotData=null;
        //SQLite part
        SQLiteDatabase user_db=this.openOrCreateDatabase("frog.db", Context.MODE_PRIVATE, null);
        // Dropping and recreating both tables makes a rerun replace the rows instead of adding
        // duplicates.
        user_db.execSQL("DROP TABLE IF EXISTS City");
        user_db.execSQL("DROP TABLE IF EXISTS Pro");
        user_db.execSQL("CREATE TABLE Pro (_id INTEGER PRIMARY KEY AUTOINCREMENT,pro varchar,city varchar)");
        user_db.execSQL("CREATE TABLE City (_id INTEGER PRIMARY KEY AUTOINCREMENT,city varchar,area varchar)");
        try{
            DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
            builder=factory.newDocumentBuilder();
            Document doc=builder.parse(getAssets().open("city.xml"));
            root=doc.getDocumentElement();
            NodeList nodeList=root.getElementsByTagName("sit");
            // All City inserts go into one transaction, so they are written together rather than
            // one commit per row.
            user_db.beginTransaction();
            int i;
            for(int j=0;j<nodeList.getLength();j++){
                sitElement=(Element) nodeList.item(j);
                NodeList sitChildNodeList=sitElement.getChildNodes();
                for(i=0;i<sitChildNodeList.getLength();i++){
                    if(sitChildNodeList.item(i).getNodeType()==Node.ELEMENT_NODE){
                        childElement=(Element) sitChildNodeList.item(i);
                        // An element with no text has no first child, so this throws a
                        // NullPointerException; the catch below then ends the import of the rest
                        // of that file.
                        String childValueStr=sitChildNodeList.item(i).getFirstChild().getNodeValue();
                        String childNameStr=childElement.getNodeName();
                        if(childNameStr.equals("city"))m_city=childValueStr;
                        if(childNameStr.equals("area"))m_area=childValueStr;
                    };
                }
                // One row is written per sit element, after all of its child elements have been
                // scanned.
                user_db.execSQL("INSERT INTO City VALUES (null,?,?)",new String[]{m_city,m_area});
            }
            // Marking success makes endTransaction commit the inserts instead of rolling them
            // back.
            user_db.setTransactionSuccessful();
            user_db.endTransaction();
        }catch (Exception e){
            e.printStackTrace();
            Log.d("frog", "EE: " + e);
        };
        //XML 解析部分
        try{
            DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
            builder=factory.newDocumentBuilder();
            Document doc=builder.parse(getAssets().open("pro.xml"));
            root=doc.getDocumentElement();
            NodeList nodeList=root.getElementsByTagName("sit");

            // The Pro inserts run outside a transaction, so each row is committed on its own and
            // rows written before an error stay in the table.
            for(int j=0;j<nodeList.getLength();j++){
                sitElement=(Element) nodeList.item(j);
                NodeList sitChildNodeList=sitElement.getChildNodes();
                for(int i=0;i<sitChildNodeList.getLength();i++){
                    if(sitChildNodeList.item(i).getNodeType()==Node.ELEMENT_NODE){
                        childElement=(Element) sitChildNodeList.item(i);
                        String childValueStr=sitChildNodeList.item(i).getFirstChild().getNodeValue();
                        String childNameStr=childElement.getNodeName();
                        if(childNameStr.equals("pro"))m_pro=childValueStr;
                        if(childNameStr.equals("city"))m_city=childValueStr;
                    };
                }
                user_db.execSQL("INSERT INTO Pro VALUES (null,?,?)",new String[]{m_pro,m_city});
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("frog", "EE: " + e);
        };
        // The database is needed only by the two SQL passes; the last two files are written to
        // preferences.
        user_db.close();
        //sits and sitscot, two dictionaries needed;
        try{
            DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
            builder=factory.newDocumentBuilder();
            Document doc=builder.parse(getAssets().open("sitspot.xml"));
            root=doc.getDocumentElement();
            NodeList nodeList=root.getElementsByTagName("sit");
            // "Sits" maps each pot value to its city text; when a pot repeats, the later sit
            // overwrites the earlier entry.
            SharedPreferences shared=getSharedPreferences("Sits", MODE_PRIVATE);
            SharedPreferences.Editor editor=shared.edit();
            for(int j=0;j<nodeList.getLength();j++){
                sitElement=(Element) nodeList.item(j);
                NodeList sitChildNodeList=sitElement.getChildNodes();
                for(int i=0;i<sitChildNodeList.getLength();i++){
                    if(sitChildNodeList.item(i).getNodeType()==Node.ELEMENT_NODE){
                        childElement=(Element) sitChildNodeList.item(i);
                        String childValueStr=sitChildNodeList.item(i).getFirstChild().getNodeValue();
                        String childNameStr=childElement.getNodeName();
                        if(childNameStr.equals("pot"))m_city=childValueStr;
                        if(childNameStr.equals("city"))sitData=childValueStr;
                    };
                }
                editor.putString(m_city, sitData);
            }
            // All entries are written in one commit, so an exception before this point leaves none
            // of this file's entries saved.
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
            Log.d("frog", "EE: " + e);
        };
        try{
            DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
            builder=factory.newDocumentBuilder();
            Document doc=builder.parse(getAssets().open("sitscot.xml"));
            root=doc.getDocumentElement();
            NodeList nodeList=root.getElementsByTagName("sit");
            // "Sitscot" maps each city name to an integer taken from its cot element.
            SharedPreferences shared= getSharedPreferences("Sitscot", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor= shared.edit();
            for(int j=0;j<nodeList.getLength();j++){
                sitElement=(Element) nodeList.item(j);
                NodeList sitChildNodeList=sitElement.getChildNodes();
                for(int i=0;i<sitChildNodeList.getLength();i++){
                    if(sitChildNodeList.item(i).getNodeType()==Node.ELEMENT_NODE){
                        childElement=(Element) sitChildNodeList.item(i);
                        String childValueStr=sitChildNodeList.item(i).getFirstChild().getNodeValue();
                        String childNameStr=childElement.getNodeName();
                        if(childNameStr.equals("cot"))cotData=childValueStr;
                        if(childNameStr.equals("city"))m_city=childValueStr;
                    };
                }
                // A cot value that is missing or not a number, such as "12a", throws
                // NumberFormatException, and nothing from this file is committed.
                int cot=Integer.valueOf(cotData).intValue();
                editor.putInt(m_city, cot);
            }
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
            Log.d("frog", "EE: " + e);
        };
    }


    /**
     * Performs only the registration request that PreUser also performs, and then always posts
     * code 2.
     */
    public class GetUser implements Runnable{
        @Override
        public void run() {
            //生成ID
            final TelephonyManager tm = (TelephonyManager) StartActivity.this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // String concatenation turns a null ID into the text "null", so the UUID is still
            // built from the hash of "null". The same inputs give the same UUID on every launch,
            // so each retry sends the same device ID.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
            String deviceId = deviceUuid.toString();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("case", "Anewuser"));
            params.add(new BasicNameValuePair("style", "USER"));
            params.add(new BasicNameValuePair("vision", VISION));
            params.add(new BasicNameValuePair("andriod", deviceId));
            HttpPost httpRequest=new HttpPost(URL);
            try{
                Log.d("frog", URL);
                httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                // This call blocks until the server answers, which is why it runs on a worker
                // thread; network errors go to the catch below.
                HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
                if(httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
                    // The whole response body is stored as the user ID without any parsing.
                    String strResult= EntityUtils.toString(httpResponse.getEntity());
                    SharedPreferences shared=getSharedPreferences("User", Context.MODE_APPEND);
                    SharedPreferences.Editor editor=shared.edit();
                    editor.putString("user_id", strResult);
                    editor.commit();
                }
            } catch (Exception e){
                // After a failure "user_id" is left unchanged, so the next launch tries again.
                Log.d("frog","DIS2"+e);
            }
            // Posted whether or not registration succeeded, so the app always reaches the main
            // screen.
            Message m2=Message.obtain();
            m2.what=2;
            handler.sendMessage(m2);
        }
    }
    /**
     * Started from onCreate when no server ID is stored yet; it checks the stored state again,
     * because another run may have changed it in the meantime.
     */
    private class PreUser implements Runnable{
        @Override
        public void run() {
            boolean isgetuser=false;
            SharedPreferences shared0=getSharedPreferences("User", MODE_PRIVATE);
            String user_id=shared0.getString("user_id", "ERR");
            if(user_id.equals("ERR"))
            {
                SharedPreferences.Editor editor=shared0.edit();
                // "newuser" is committed before the import starts, so any later launch takes the
                // registration-only branch, even if this import did not complete.
                editor.putString("user_id", "newuser");
                editor.putString("stander","美国标准");
                editor.putBoolean("isfore", true);
                editor.commit();
                isgetuser=true;
                //init pro citys
                preCitys();
                SQLiteDatabase user_db=openOrCreateDatabase("frog.db", Context.MODE_PRIVATE, null);
                // Carea is recreated with two fixed starting rows every time this branch runs.
                user_db.execSQL("DROP TABLE IF EXISTS Carea");
                user_db.execSQL("CREATE TABLE Carea (_id INTEGER PRIMARY KEY AUTOINCREMENT,city varchar,area varchar)");
                user_db.execSQL("INSERT INTO Carea VALUES (null,?,?)", new Object[]{"北京", "全市平均"});
                user_db.execSQL("INSERT INTO Carea VALUES (null,?,?)", new Object[]{"上海", "全市平均"});
                user_db.close();
            }
            else if(user_id.equals("newuser"))
            {
                // The defaults are already stored, so only the registration is repeated.
                isgetuser=true;
            }
            else
            {
                // Reached when a server ID was stored after onCreate read the preferences; in that
                // case the thread goes straight to the main screen and sends no request.
                Message m2=Message.obtain();
                m2.what=2;
                handler.sendMessage(m2);
            }
            if(isgetuser) {
                //生成ID
                final TelephonyManager tm = (TelephonyManager) StartActivity.this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                final String tmDevice, tmSerial, androidId;
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
                androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
                String deviceId = deviceUuid.toString();
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("case", "Anewuser"));
                params.add(new BasicNameValuePair("style", "USER"));
                params.add(new BasicNameValuePair("vision", VISION));
                params.add(new BasicNameValuePair("andriod", deviceId));
                HttpPost httpRequest=new HttpPost(URL);
                try{
                    Log.d("frog", URL);
                    httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
                    if(httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
                        String strResult= EntityUtils.toString(httpResponse.getEntity());
                        // This writes to the same "User" preferences file that onCreate reads on
                        // the next launch.
                        SharedPreferences shared=getSharedPreferences("User", Context.MODE_APPEND);
                        SharedPreferences.Editor editor=shared.edit();
                        editor.putString("user_id", strResult);
                        editor.commit();
                    }
                } catch (Exception e){
                    Log.d("frog","DIS2"+e);
                }
                // Sent after every registration attempt, whether it succeeded or failed.
                Message m2=Message.obtain();
                m2.what=2;
                handler.sendMessage(m2);
            }

        }
    }
}
