/*
 * Supplies list rows, one per entry in data, each showing two image resources above a caption
 * built from the level and length lists. getView reuses a recycled row when one is given and
 * otherwise inflates the item layout, then fills it. It reads data, len and lvl at the same
 * position, so len and lvl need at least as many entries as data. getItem and getItemId both
 * return the position itself.
 */
package com.syberex.piccombocheat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LazyAdapter extends BaseAdapter {
    
    private Activity activity;
    private ArrayList<Integer> data;
    /**
     * Static, so every adapter shares one inflater, and each new instance overwrites it.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    private ArrayList<Integer> len;
    private ArrayList<String> lvl;
    
    public LazyAdapter(Activity a, ArrayList<Integer> d, ArrayList<Integer> l, ArrayList<String> lv) {
        activity = a;
        data=d;
        len = l;
        lvl = lv;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageLoader=new ImageLoader(activity.getApplicationContext());
        
        
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.item, null);
        
        vi.setMinimumHeight(80);
        
        
        ImageView image=(ImageView)vi.findViewById(R.id.image);
        ImageView image2=(ImageView)vi.findViewById(R.id.image2);
        
        TextView text=(TextView)vi.findViewById(R.id.text);
        
        // The second image is the resource right after the first one
        image.setImageResource(data.get(position));
        image2.setImageResource(data.get(position)+1);
        // For example, lvl "3" with len 12 gives "Level : 3\nLength : 12".
        String tv = "Level : "+lvl.get(position)+"\nLength : "+len.get(position);
        text.setText(tv);
        return vi;
    }
}
