package net.fendara.golfdistance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Menu list whose rows show the "MenuTitle" text and a drawable from "MenuImgSrc".
 */
public class MenuBaseAdapter extends BaseAdapter {
    // Private Field
    final private String TAG = "MenuBaseAdapter";
    /**
     * A single shared holder field; it always refers to the holder of the most recent getView
     * call.
     */
    private ViewHolder viewHolder = null;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private ArrayList<HashMap<String, String>> mArrayListMenuInfo = null;

    public MenuBaseAdapter(Context context, ArrayList<HashMap<String, String>> listData) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mArrayListMenuInfo = listData;
    }

    @Override
    public int getCount() {
        return mArrayListMenuInfo.size();
    }

    /**
     * An out-of-range position is logged and returns null instead of throwing.
     */
    @Override
    public HashMap<String, String> getItem(int position)
    {
        HashMap<String, String> item = null;
        try
        {
            item = mArrayListMenuInfo.get(position);
        }catch(Exception ex){
            Log.e(TAG, "ERROR:getItem " + ex.getMessage());
        }
        return item;
    }

    /**
     * @param position The position of the item within the adapter's data set of the item whose object we want.
     * @return 要对象的位置
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // One view type per position, so the menu must stay under 5000 rows.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 5000;
    }

    /**
     * @param position    The position of the item within the adapter's data set of the item whose view we want.
     * @param convertview The old view to reuse, if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // With an empty list the given convertview is returned unchanged, and it may be null.
        if (mArrayListMenuInfo.size() == 0) {
            Log.e(TAG, "DATA MIGHT BE CLEARED.");
            return convertview;
        }
        if (convertview == null) {
            viewHolder = new ViewHolder();
            convertview = mLayoutInflater.inflate(R.layout.list_item_menu, null);
            viewHolder.layout = (LinearLayout)convertview.findViewById(R.id.menulist_layout);
            viewHolder.image_data = (ImageView) convertview.findViewById(R.id.menu_iv_imgsrc);
            viewHolder.menutitle = (TextView) convertview.findViewById(R.id.menu_tv_title);
            viewHolder.menuid = (TextView) convertview.findViewById(R.id.menu_tv_id);
            convertview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertview.getTag();
        }

        String menuTitle = getItem(position).get("MenuTitle");
        viewHolder.menutitle.setText(menuTitle);
        viewHolder.menutitle.setTextSize(22.0f);
        viewHolder.menutitle.setTextColor(Color.parseColor("#FFFFF0"));

        // MenuImgSrc must hold a drawable resource id as decimal text; anything else makes
        // parseInt throw NumberFormatException.
        int id = Integer.parseInt(getItem(position).get("MenuImgSrc"));
        viewHolder.image_data.setImageResource(id);

        return convertview;
    }

    /**
     * Replaces the list without notifying, so the caller must call notifyDataSetChanged.
     */
    public void setArrayList(ArrayList<HashMap<String, String>> aList) {
        mArrayListMenuInfo = aList;
    }
    public ArrayList<HashMap<String, String>> getArrayList() {
        return mArrayListMenuInfo;
    }

    class ViewHolder {
        public LinearLayout layout = null;
        public ImageView image_data = null;
        public TextView menutitle = null;
        public TextView menuid = null;
    }

    private void free() {
        Log.d(TAG, "MenuBaseAdapter free...");
        viewHolder = null;
        mLayoutInflater = null;
        mArrayListMenuInfo = null;
        mContext = null;
    }

    /**
     * Downloads a bitmap on a background thread and sets it on the UI thread. A failed download
     * yields null, which clears the image.
     */
    class SimpleImageloader extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public SimpleImageloader(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mBitmap = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                mBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
            return mBitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
