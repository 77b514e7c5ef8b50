/*
 * Adapter for a list that shows one CellmainView row per cell entry, followed by a single footer
 * row. getCount adds one for the footer, and getItemViewType tells cell rows from the footer.
 * getView reuses recycled views through a tag holder of the matching kind, rebinding data, scaled
 * sizes and click handlers each time. Taps on a row's left or right part, or on the footer text,
 * are passed with the row position to whichever listener was set. refresh and changestander
 * replace the data or the shared stander string and redraw every row.
 */
package com.example.frog.t4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainSort extends BaseAdapter {
    private List<MainActivity.Celldata> celldatalist;
    public Context acontext;
    private float widthScale;
    private int width;
    private int height;
    private String stander;
    /**
     * Listeners start null, so clicks before a setter call are ignored.
     */
    private onRightItemClickListener mRightListener = null;
    private onMainItemClickListener mMainListener = null;
    private onBottomItemClickListener mBottomListener = null;
    /**
     * Caches the child views of a cell row so that a recycled row skips findViewById.
     */
    final class ViewHolder{
        CellmainView cellmainView;
        TextView righttext;
        RelativeLayout item_left;
        RelativeLayout item_right;
    }
    /**
     * Does the same for the footer row's text and container.
     */
    final class Vbottom{
        TextView bottomTXT;
        LinearLayout bottom;
    }
    public MainSort(Context incontext, List<MainActivity.Celldata> incelldatalist,int inheight,int inwidth,String insd){
        this.acontext = incontext;
        // Keeps its own copy so later changes to the caller's list only show after refresh.
        this.celldatalist = new ArrayList<>();
        this.celldatalist.addAll(incelldatalist);
        this.height = inheight;
        this.width = inwidth;
        widthScale = (float)(width/320.0);
        stander = insd;
    }
    public void refresh(List<MainActivity.Celldata> incelldatalist)
    {
        celldatalist.clear();
        celldatalist.addAll(incelldatalist);
        notifyDataSetChanged();
    }
    public void changestander(String insd)
    {
        stander = insd;
        notifyDataSetChanged();
    }
    /**
     * One more than the cell count, for the footer. An empty list still shows the footer alone.
     */
    public int getCount() { return celldatalist.size()+1; }
    /**
     * No item objects or ids are exposed. Listeners receive the position instead, which indexes
     * celldatalist for cell rows.
     */
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return 0; }
    /**
     * Positions 0 to n-1 are cells (type 0) and position n is the footer (type 1). With 3 cells,
     * position 3 is the footer.
     */
    public int getItemViewType(int position) {
        // 判斷類型
        if (position < celldatalist.size())
        return 0;
        else
            return 1;
    }
    /**
     * Must match the two values from getItemViewType, so the list keeps separate recycle pools and
     * a convertView always carries the holder kind of its row.
     */
    public int getViewTypeCount() {
        // item布局类型总数
        return 2;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Vbottom vbottom = null;
        // 获得当前item的类型
        int type = getItemViewType(position);
        if(position < celldatalist.size())
        {
            if (convertView != null && type != 1)
            {
                holder = (ViewHolder) convertView.getTag();
            }
            else
            {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(acontext).inflate(R.layout.cellview,null);
                holder.cellmainView = (CellmainView)convertView.findViewById(R.id.cellview);
                holder.righttext = (TextView)convertView.findViewById(R.id.item_right_txt);
                holder.item_left = (RelativeLayout)convertView.findViewById(R.id.leftpart);
                holder.item_right= (RelativeLayout)convertView.findViewById(R.id.rightpart);
                convertView.setTag(holder);
            }
            // Rebinds on every call because a recycled holder still carries the previous row's
            // data and stander.
            holder.cellmainView.pre(height,width,celldatalist.get(position),stander);  //pre, main body
            holder.cellmainView.invalidate();
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int)Math.floor(180*widthScale));
            // The left part is 180 scaled units tall. With width 480 the scale is 1.5, giving 270
            // px, and the right part is 105 px wide.
            holder.item_left.setLayoutParams(param1);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                    (int)Math.floor(70*widthScale), LinearLayout.LayoutParams.MATCH_PARENT);
            holder.item_right.setLayoutParams(param2);
            // A fresh listener per bind captures this call's position, so a recycled view reports
            // its current row rather than the one it first showed.
            holder.item_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRightListener != null) {
                        mRightListener.onRightItemClick(v,position);
                    }
                }
            });
            holder.item_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMainListener != null) {
                        mMainListener.onMainItemClick(v,position);
                    }
                }
            });
        }
        else
        {
            if (convertView != null && type != 0)
            {
                vbottom = (Vbottom) convertView.getTag();
            }
            else
            {
                vbottom = new Vbottom();
                convertView = LayoutInflater.from(acontext).inflate(R.layout.bottom,null);
                vbottom.bottomTXT = (TextView)convertView.findViewById(R.id.moresit);
                vbottom.bottom = (LinearLayout) convertView.findViewById(R.id.bottom);
                convertView.setTag(vbottom);
            }
            // Footer text is at least 40 scaled units tall and spans the full width.
            vbottom.bottomTXT.setMinimumHeight((int)Math.floor(40*widthScale));
            vbottom.bottomTXT.setMinimumWidth(width);
            vbottom.bottomTXT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBottomListener != null) {
                        // Here position is always celldatalist.size(), the footer's index.
                        mBottomListener.onBottomItemClick(v,position);
                    }
                }
            });
        }
        return convertView;
    }
    public void setOnRightItemClickListener(onRightItemClickListener lis) {  mRightListener = lis;  }
    public void setOnMainItemClickListener(onMainItemClickListener lis) {  mMainListener = lis;  }
    public void setOnBottomItemClickListener(onBottomItemClickListener lis) {  mBottomListener = lis;  }
    public interface onRightItemClickListener { void onRightItemClick(View v,int position);}
    public interface onMainItemClickListener { void onMainItemClick(View v,int position);}
    public interface onBottomItemClickListener { void onBottomItemClick(View v,int position);}
}
