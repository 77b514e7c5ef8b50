/*
 * Renders a shareable image off-screen. The constructor stacks a centred header text, one
 * CellmainView per cell entry and a ShareBottom footer in a vertical LinearLayout. It draws that
 * layout into an ARGB bitmap, exposes the bitmap through an ImageView in oview, and writes it as a
 * PNG to the app cache at pathfile. Sizes are scaled from a 320-unit design width by widthScale,
 * and each child is placed by explicit layout() calls because the container is never measured or
 * attached to a window. All work happens in the constructor, so oview and pathfile are ready once
 * it returns.
 */
package com.example.frog.t4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MainScreenshot {
    private Context mContext;
    private List<MainActivity.Celldata> celldatalist;
    private int width,height;
    private String stander;
    public View oview;
    private String FILE_SAVEPATH;
    public String pathfile;
    private float widthScale;
    public MainScreenshot(Context context, List<MainActivity.Celldata> incelldatalist,int inheight,int inwidth,String instander)
    {
        mContext = context;
        celldatalist = incelldatalist;
        FILE_SAVEPATH = mContext.getCacheDir().getPath();
        pathfile = FILE_SAVEPATH+"/mainscreenshot.png";
        height = inheight;
        width = inwidth;
        stander = instander;
        // Floating ratio of the real width to 320. For width 640 it is 2.0, which makes the header
        // 80 px, each cell 360 px and the footer 120 px tall.
        widthScale = (float)(width/320.0);

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( (int)Math.floor(100*widthScale+celldatalist.size()*180*widthScale), width );
        linearLayout.setLayoutParams(lp2);
        linearLayout.setWillNotDraw(false);
        Log.d("frog", "share :" + linearLayout.getHeight());
        //SHOW TABSTANDER
        TextView tabstander = new TextView(mContext);
        tabstander.layout(0, 0, width, (int)Math.floor(40*widthScale));
        tabstander.setText(stander);
        tabstander.setTextSize(18*widthScale);
        tabstander.setBackgroundColor(Color.WHITE);
        tabstander.setGravity(Gravity.CENTER);
        linearLayout.addView(tabstander);
        //SHOW MAIN CELL
        for(int j = 0;j < celldatalist.size();j++)
        {
            CellmainView temp = new CellmainView(mContext);
            // Cell j starts below the header plus j cell heights. At scale 2.0, cell 1 covers 440
            // to 800.
            temp.layout(0,(int)Math.floor(40*widthScale+(180*widthScale)*j),width,    (int)Math.floor(40*widthScale+(180*widthScale)*(j+1)));
            temp.pre(height, width, celldatalist.get(j), stander);
            linearLayout.addView(temp);
        }
        //SHOW BOTTOM
        ShareBottom tabbottom = new ShareBottom(mContext);
        tabbottom.pre((int)(60*widthScale),  width, widthScale);
        tabbottom.setBackgroundColor(Color.WHITE);
        // The footer starts right after the last cell. With 3 cells at scale 2.0 it spans 1160 to
        // 1280.
        tabbottom.layout(0, (int)Math.floor(40*widthScale+celldatalist.size()*180*widthScale), width, (int)Math.floor(100*widthScale+celldatalist.size()*180*widthScale));
        linearLayout.addView(tabbottom);
        //SHOW ALL
        Bitmap b = Bitmap.createBitmap(width, (int)Math.floor(100*widthScale+celldatalist.size()*180*widthScale),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        linearLayout.draw(canvas);
        ImageView image = new ImageView(mContext);
        image.setImageBitmap(b);
        oview = image;
        //save
        File dir = new File(FILE_SAVEPATH);
        // Creates the cache directory if it is absent before the file is opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fout = null;
        try
        {
            fout = new FileOutputStream(pathfile);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // If the file could not be opened, nothing is written, and pathfile still names the old
        // file or none.
        if (null != fout) {
            try
            {
                // Each construction overwrites the same file, so only the latest screenshot is
                // kept.
                b.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
                fout.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
