/*
 * Lets the user pick an area: rows of table Pro in frog.db become groups of an ExpandableListView,
 * and each group expands into rows of table City with the same city. Typing in the filter box
 * re-queries Pro with a LIKE match and swaps the adapter's list. The side bar's index selects the
 * first group of that section in the fixed pro list. The text watcher and the layout listener set
 * the isentr and isKshow flags, then post message 1 so the handler shows the side bar only while
 * both are false. Tapping an area stores its city and area in Carea and closes the activity.
 */
package com.example.frog.t4;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

//选择所在城市界面

public class Sitchose extends Activity {
    /**
     * Assigned after the side bar listener is registered; that listener only reads it on a touch,
     * which comes after onCreate has returned.
     */
    private Sort adapter;
    private SideBar sideBar;
    private TextView dialog;
    private ClearEditText mClearEditText;
    private ExpandableListView expandableListView;
    /**
     * True after a text change that inserted characters, false after one that only deleted; one of
     * the two inputs to side bar visibility.
     */
    private boolean isentr = false;
    /**
     * True while the height check in onGlobalLayout judges the soft keyboard to be open.
     */
    private boolean isKshow = false;

    /**
     * Bound to the looper of the thread that builds the activity, so flag changes from both
     * listeners reach the side bar on the UI thread in arrival order.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // Either flag being true hides the side bar with GONE, so it takes no layout space
                // while typing or while the keyboard is up.
                if(!isentr && !isKshow){
                    sideBar.setVisibility(View.VISIBLE);
                }else{
                    sideBar.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sit_chose);
        // Loads every Pro row first so the adapter built below starts unfiltered.
        List<SortData> CityList = precity();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(int s) {
                // s is used as an index into the adapter's pro list; -1 means no current group has
                // that pro, so the selection is left as it was.
                int position = adapter.getPositionForSection(s);
                if(position != -1){
                    expandableListView.setSelectedGroup(position);
                }
            }
        });
        adapter = new Sort(Sitchose.this, CityList);
        expandableListView = (ExpandableListView) findViewById(R.id.lvcountry);
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(adapter);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-runs the per-pro query with the whole current text, not just the
                // inserted characters.
                List<SortData> Clist = changecity(s.toString());
                adapter.update(Clist);
                // count is the number of characters just inserted, so deleting from "ab" to "a"
                // gives count 0 and clears isentr even though text remains.
                if(count>0){
                    isentr = true;
                }else{
                    isentr = false;
                }
                // The message carries no flag values; the handler re-reads both fields when it
                // runs.
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sitmain);
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Estimates the keyboard height as root height minus filter box and frame heights:
                // with root 1920, box 100 and frame 900 the difference is 920, above 450, so the
                // keyboard counts as shown.
                int heightDiff = frameLayout.getRootView().getHeight()- mClearEditText.getHeight() - frameLayout.getHeight();
                if (heightDiff > 0.5*frameLayout.getHeight()) { // 软键盘显示
                    isKshow = true;
                }else { // 软键盘隐藏
                    isKshow = false;
                }
                // Posted on every layout pass, so visibility is re-evaluated whenever the frame is
                // laid out again.
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sit_chose, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //初始加载
    public List<SortData> precity(){
        // Opens the app-private frog.db, creating the file if absent, and closes it before
        // returning; table Pro must already exist or rawQuery throws.
        SQLiteDatabase user_db = openOrCreateDatabase("frog.db", Context.MODE_PRIVATE, null );
        List<SortData> sortDataList = new ArrayList<SortData>();
        user_db.beginTransaction();
        // Groups keep _id order; a pro label appears only on the first row of each pro, so later
        // rows of that pro have no label of their own.
        Cursor csit = user_db.rawQuery("SELECT * FROM Pro ORDER BY _id", null);
        while( csit.moveToNext() ) {
            SortData sortData = new SortData();
            String tcity = csit.getString(csit.getColumnIndex("city"));
            String tpro = csit.getString(csit.getColumnIndex("pro"));
            sortData.setCity(tcity);
            sortData.setPro(tpro);
            sortDataList.add(sortData);
        }
        csit.close();
        user_db.setTransactionSuccessful();
        user_db.endTransaction();
        user_db.close();
        return sortDataList;
    }

    //搜索过滤
    public List<SortData> changecity(String instr){
        SQLiteDatabase user_db = openOrCreateDatabase("frog.db", Context.MODE_PRIVATE, null );
        List<SortData> sortDataList = new ArrayList<SortData>();
        // Same order as the adapter's list, so results come out grouped by pro in section order;
        // rows whose pro is not in this list are never returned.
        String[] allpro = {"直辖市","安徽","福建","甘肃","广东","广西","贵州","海南","河北","河南","黑龙江","湖北","湖南","吉林","江苏","江西","辽宁","内蒙古","宁夏","青海","山东","山西","陕西","四川","西藏","新疆","云南","浙江"};
        user_db.beginTransaction();
        for(int i=0;i<allpro.length;i++){
            String sql = "SELECT * FROM Pro WHERE pro=? AND city LIKE ?";
            // instr is bound as a parameter, not spliced into the SQL, but % and _ typed by the
            // user still act as LIKE wildcards; an empty string gives %%, matching every non-null
            // city of that pro.
            Cursor csit = user_db.rawQuery(sql, new String[] {allpro[i], "%" + instr + "%"});
            while( csit.moveToNext() ) {
                SortData sortData = new SortData();
                String tcity = csit.getString(csit.getColumnIndex("city"));
                String tpro = csit.getString(csit.getColumnIndex("pro"));
                sortData.setCity(tcity);
                sortData.setPro(tpro);
                sortDataList.add(sortData);
            }
            csit.close();
        }
        user_db.setTransactionSuccessful();
        user_db.endTransaction();
        user_db.close();
        return sortDataList;
    }

    //相应的adapter
    public class Sort extends BaseExpandableListAdapter implements SectionIndexer
    {
        /**
         * Current groups, one per SortData; replaced as a whole by update.
         */
        private List<SortData> mlist = null;
        private Context mContext;
        /**
         * Index i of this array is section i for the SectionIndexer methods and for the index the
         * side bar passes in.
         */
        private String[] allpro;
        public Sort(Context context, List<SortData> list) {
            mlist = list;
            mContext = context;
            allpro = new String[]{"直辖市","安徽","福建","甘肃","广东","广西","贵州","海南","河北","河南","黑龙江","湖北","湖南","吉林","江苏","江西","辽宁","内蒙古","宁夏","青海","山东","山西","陕西","四川","西藏","新疆","云南","浙江"};
        }
        public void update(List<SortData> list) {
            mlist = list;
            // Makes the list ask again for counts and views against the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return mlist.size();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            // Children are not cached: each call opens frog.db and counts City rows whose city
            // equals this group's city.
            SQLiteDatabase user_db = openOrCreateDatabase("frog.db", Context.MODE_PRIVATE, null );
            Cursor csit = user_db.rawQuery("SELECT * FROM City WHERE city=?", new String[] {mlist.get(groupPosition).getCity()});
            int Ccount = csit.getCount();
            csit.close();
            user_db.close();
            return Ccount;
        }
        @Override
        public Object getGroup(int groupPosition) {
            return mlist.get(groupPosition).getCity();
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            SQLiteDatabase user_db = openOrCreateDatabase("frog.db", Context.MODE_PRIVATE, null );
            Cursor csit = user_db.rawQuery("SELECT * FROM City WHERE city=?",  new String[] {mlist.get(groupPosition).getCity()});
            // Repeats the getChildrenCount query and moves to childPosition, so that query's row
            // order decides which area each child index shows.
            csit.moveToPosition(childPosition);
            Areadata areadata = new Areadata();
            areadata.city  = csit.getString(csit.getColumnIndex("city"));
            areadata.area = csit.getString(csit.getColumnIndex("area"));
            csit.close();
            user_db.close();
            return areadata;
        }
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        @Override
        public boolean hasStableIds() {
            return false;
        }
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            final SortData tSortdata = mlist.get(groupPosition);
            ViewHolder viewHolder = null;
            // Inflated only when no recycled view is given; the holder kept in the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.sort, null);
                viewHolder.proTV = (TextView) convertView.findViewById(R.id.proid);
                viewHolder.cityTV = (TextView) convertView.findViewById(R.id.cityid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Label shows only on a section's first group: if groups 0 and 1 share the pro at
            // section 3, getPositionForSection(3) returns 0, so group 0 shows it and group 1 hides
            // it. An unlisted pro maps to section 0, whose first group cannot be this one, so its
            // label stays hidden.
            int section = getSectionForPosition(groupPosition);
            if (groupPosition == getPositionForSection(section)) {
                // Visibility is set in both branches because a recycled view keeps the previous
                // row's state.
                viewHolder.proTV.setVisibility(View.VISIBLE);
                viewHolder.proTV.setText(tSortdata.getPro());
            } else {
                viewHolder.proTV.setVisibility(View.GONE);
            }
            viewHolder.cityTV.setText(tSortdata.getCity());

            return convertView;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewsitHolder viewsitHolder = null;
            if (convertView == null) {
                viewsitHolder = new ViewsitHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.sit, null);
                viewsitHolder.sitTV = (TextView) convertView.findViewById(R.id.sitid);
                convertView.setTag(viewsitHolder);
            } else {
                viewsitHolder = (ViewsitHolder) convertView.getTag();
            }

            // Every bind opens the database again through getChild.
            final Areadata areadata = (Areadata)getChild(groupPosition, childPosition);
            viewsitHolder.sitTV.setText(" " + areadata.area);
            viewsitHolder.sitTV.setTextColor(Color.argb(255, 255, 0, 0));
            // A new listener is attached on each bind so it captures this row's areadata rather
            // than that of the row the view was recycled from.
            viewsitHolder.sitTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        SQLiteDatabase user_db = openOrCreateDatabase("frog.db", Context.MODE_PRIVATE, null);
                        // Positional VALUES requires Carea to have exactly three columns, filled
                        // as null, city, area.
                        user_db.execSQL("INSERT INTO Carea VALUES (null,?,?)", new Object[]{areadata.city, areadata.area});
                        user_db.close();
                        // No result is set here; the choice is recorded only in Carea.
                        finish();
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object[] getSections() {
            // No section labels are supplied; section indices come from allpro through the side
            // bar.
            return new Object[0];
        }

        /**
         * Returns the first group whose province equals allpro[sectionIndex]; -1 when none matches.
         * sectionIndex must be within allpro.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < mlist.size(); i++) {
                if (allpro[sectionIndex].equals(mlist.get(i).getPro())) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Linear search for the group's pro; 0 when it is absent, the same index as the first
            // listed pro.
            for (int i = 0; i < allpro.length; i++) {
                if (mlist.get(position).getPro().equals(allpro[i])) {
                    return i;
                }
            }
            return 0;
        }
        final class ViewHolder {
            TextView proTV;
            TextView cityTV;
        }
        final class ViewsitHolder {
            TextView sitTV;
        }
        final class Areadata {
            String city;
            String area;
        }
    }
}
