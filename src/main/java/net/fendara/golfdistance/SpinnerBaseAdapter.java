/*
 * Supplies spinner rows from a list of height maps, showing each entry's name and its height
 * joined to its unit. The list is read on every bind, so changes to it show after the spinner
 * redraws.
 */
package net.fendara.golfdistance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpinnerBaseAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ArrayList<HashMap<String, String>> mHeightList;

    static class ViewHolder
    {
        TextView textView_HeightName;
        TextView textView_HeightDisp;
    }

    /**
     * results must be an ArrayList of string maps. The cast checks only the ArrayList part, so a
     * wrong element type fails when a row is bound.
     */
    public SpinnerBaseAdapter(Context context, Object results)
    {
        mHeightList = (ArrayList<HashMap<String, String>>) results;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount(){ return mHeightList.size(); }

    @Override
    public Object getItem(int index) { return mHeightList.get(index); }

    @Override
    public long getItemId(int index)
    {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_height, null);
            viewHolder = new ViewHolder();
            viewHolder.textView_HeightName = (TextView) convertView.findViewById(R.id.lih_tv_height_name);
            viewHolder.textView_HeightDisp = (TextView) convertView.findViewById(R.id.lih_tv_height_disp);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String Height = mHeightList.get(index).get(C.H_HEIGHT);                  // Height
        String Unit = mHeightList.get(index).get(C.H_UNIT);                      // Unit
        // Height and unit are joined with no space: height "12.5" with unit "m" shows "12.5m". A
        // missing key prints as "null".
        String strHeight = String.format("%s%s", Height, Unit);
        String strHeightName = mHeightList.get(index).get(C.H_NAME);

        viewHolder.textView_HeightName.setText(strHeightName);
        viewHolder.textView_HeightDisp.setText(strHeight);

        return convertView;
    }
}
