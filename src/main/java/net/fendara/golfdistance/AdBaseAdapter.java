/*
 * Fills list rows from a list of app entries, each a map of string fields keyed AppName, AppTitle,
 * AppDesc, PkgId, LinkUrl and ImgSrc. getView inflates the row layout only when it gets no view to
 * reuse, caches the row's children in a ViewHolder kept as the view's tag, and then fills them
 * from the map at that position. It hides the title and description when they are empty. When the
 * image address is long enough, a SimpleImageloader task downloads and decodes the picture off the
 * UI thread and sets it on that row's ImageView. The list itself can be replaced with setArrayList
 * and read back with getArrayList.
 */
package net.fendara.golfdistance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Html;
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
 * 광고 정보 리스트 어댑터
 */
public class AdBaseAdapter extends BaseAdapter
{
    private final String TAG = "AdBaseAdapter";

    //Constant for text view length
    final int MAX_TITLE_LEN = 60;
    /**
     * Link and image strings shorter than this many characters count as absent; for example, a
     * 9-character string is neither shown nor loaded.
     */
    final int MIN_URL_LEN = 10;
    
    //참조 변수들
    private Context mContext = null;
    /**
     * Holder of the row most recently bound by getView; each call reassigns it, so it only means
     * something within that call.
     */
    private ViewHolder mViewHolder = null;
    private LayoutInflater mLayoutInflater = null;
    
    //정보
    private ArrayList<HashMap<String, String>> mArrayListAppInfo = null;
    private String mSearch;
    
    //리스트 아이템 뷰
    class ViewHolder
    {
        /**
         * Child views of one row, looked up once when the row is inflated so that a reused row
         * skips the findViewById calls.
         */
        public LinearLayout layout = null;
        public ImageView image_data = null;
        public TextView appname = null;
        public TextView apptitle = null;
        public TextView appdesc = null;
        public TextView imgsrc = null;
        public TextView pkgid = null;
        public TextView linkurl = null;
    }

    /**
     * The given list is kept as is, not copied, so getCount and getView read whatever the caller
     * later puts in it.
     */
    public AdBaseAdapter(Context context, ArrayList<HashMap<String, String>> arr, String searchword)
    {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mArrayListAppInfo = arr;
        mSearch = searchword;
    }

    
    @Override
    public int getViewTypeCount()
    {
        // getItemViewType returns the position itself, so every position is its own view type and
        // a view is only reused for the same position; this count bounds those types.
        return 5000;
    }
    
    @Override
    public int getCount()
    {
        return mArrayListAppInfo.size();
    }

    @Override
    public HashMap<String, String> getItem(int position)
    {
        HashMap<String, String> ret = null;
        
        try
        {
            // An out-of-range position is caught and logged, and the method returns null instead
            // of throwing.
            ret = mArrayListAppInfo.get(position);
        }
        catch(Exception e)
        {
            Log.e(TAG, "ERROR:getItem " + e.getMessage());
        }
        
        return ret;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public int getItemViewType(int nPosition)
    {
        return nPosition;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // With an empty list the view passed in, which may be null, is returned unchanged and
        // nothing is bound.
        if(mArrayListAppInfo.size() == 0)
        {
            Log.e(TAG, "DATA MIGHT BE CLEARED.");
            return convertView;
        }
        
        
        //리스트 행 아이템 생성
        if(convertView == null)
        {
            // New row: inflate the layout, look up each child once and store the holder as the
            // view's tag so that the else branch can fetch it again when the view is reused.
            mViewHolder = new ViewHolder();

            convertView = mLayoutInflater.inflate(R.layout.list_item_info, null);
            mViewHolder.layout = (LinearLayout) convertView.findViewById(R.id.adlist_layout);
            mViewHolder.image_data = (ImageView) convertView.findViewById(R.id.list_iv_imgsrc);
            mViewHolder.appname = (TextView) convertView.findViewById(R.id.list_tv_appname);
            mViewHolder.apptitle = (TextView) convertView.findViewById(R.id.list_tv_apptitle);
            mViewHolder.appdesc = (TextView) convertView.findViewById(R.id.list_tv_appdesc);
            mViewHolder.imgsrc = (TextView) convertView.findViewById(R.id.list_tv_imgsrc);
            mViewHolder.pkgid = (TextView) convertView.findViewById(R.id.list_tv_pkgid);
            mViewHolder.linkurl = (TextView) convertView.findViewById(R.id.list_tv_linkurl);
            
            convertView.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        
        //App Name
        mViewHolder.appname.setText(getItem(position).get("AppName"));
        mViewHolder.appname.setTextSize(35);        //AppName text size

        
        //Title(Overview)       
        String str_title = getItem(position).get("AppTitle");
        // HTML markup and entities are reduced to plain text before the length is measured, so the
        // limit counts visible characters.
        str_title = Html.fromHtml(str_title).toString();        
        int len_title = str_title.length();
        // Titles over 60 characters keep only the first 60, followed by "..."; a 75-character
        // title becomes 63 characters.
        if(len_title > MAX_TITLE_LEN)
        {
            String str_after = str_title.substring(0, MAX_TITLE_LEN);   //60자 까지만 자른다.
            str_after += "...";     //자른 60 글자 이후에 ... 생성.
            str_title = str_after;  //str 로 재 설정.
        }
        
        // The title shows only when it is neither the literal text "null" nor empty; otherwise
        // GONE removes it from the row's layout.
        if(       !str_title.equals("null")
               && !str_title.isEmpty()
               && len_title != 0
          )
        {
            mViewHolder.apptitle.setVisibility(View.VISIBLE);        
            
            //스트링 설정.
            mViewHolder.apptitle.setText(str_title);
            mViewHolder.apptitle.setTextColor(Color.GRAY);
            mViewHolder.apptitle.setTextSize(20);
        }
        else
        {
            mViewHolder.apptitle.setVisibility(View.GONE);
        }
        
        
        //Description
        String str_desc = getItem(position).get("AppDesc");
        // The description is shown exactly as given, with no HTML conversion or cutting, unless it
        // is null, empty or the text "null".
        if(       str_desc != null
               && str_desc.equals("null") == false
               && str_desc.isEmpty() == false
               )
         {
            mViewHolder.appdesc.setVisibility(View.VISIBLE);
            mViewHolder.appdesc.setText(str_desc);
            mViewHolder.appdesc.setTextColor(Color.LTGRAY);
         }
         else
         {
             mViewHolder.appdesc.setVisibility(View.GONE);
         }


        //PckageID
        mViewHolder.pkgid.setText(getItem(position).get("PkgId"));
        
        
        //LinkUrl
        String str_linkurl = getItem(position).get("LinkUrl");
        // Link addresses that are null or shorter than MIN_URL_LEN are blanked rather than shown.
        if(str_linkurl == null
           ||
           str_linkurl == ""
           ||
           str_linkurl.length() < MIN_URL_LEN
           )
        {
           mViewHolder.linkurl.setText("");
        }
        else
        {
           mViewHolder.linkurl.setText(str_linkurl);
        }
        

        //Image
        String str_image = getItem(position).get("ImgSrc");
        // Without a usable image address the address text is hidden and no load starts; the
        // ImageView is not touched in this branch.
        if(str_image == null
                ||
                str_image == ""
                ||
                str_image.length() < MIN_URL_LEN
                )
        {
            mViewHolder.imgsrc.setText("");
            mViewHolder.imgsrc.setVisibility(View.GONE);
        }
        else
        {
            mViewHolder.imgsrc.setText(str_image);
            // Each bind starts its own task. The task keeps this row's ImageView, and the bitmap
            // is set there when the download finishes.
            SimpleImageloader simpleimageloader = new SimpleImageloader(mViewHolder.image_data);
            simpleimageloader.execute(str_image);
        }
        
        return convertView;
    }    
    
    /**
     * Replaces the list that getCount, getItem and getView read.
     */
    public void setArrayList(ArrayList<HashMap<String, String>> _arr)
    {
        mArrayListAppInfo = _arr;
    }
    
    public ArrayList<HashMap<String, String>> getArrayList()
    {
        return mArrayListAppInfo;
    }
    

    /**
     * 조회한 기사정보 리스트 초기화
     */
    private void free()
    {
        // Drops every reference the adapter holds; after this, getCount and getView would
        // dereference a null list.
        Log.d(TAG, "AdBaseAdapter free...");

        mViewHolder = null;
        mLayoutInflater = null;
        mArrayListAppInfo = null;
        mContext = null;
    }
    

    /**
     * 이미지 로딩
     */
    class SimpleImageloader extends AsyncTask<String, Void, Bitmap>
    {
        ImageView bmImage;

        public SimpleImageloader(ImageView bmImage)
        {
            this.bmImage = bmImage;
        }

        /**
         * Runs on a background thread: opens the address as a stream and decodes it, and
         * try-with-resources closes the stream; any failure is logged and yields null.
         */
        protected Bitmap doInBackground(String... urls)
        {
            String urldisplay = urls[0];
            Bitmap mBitmap = null;
            try (InputStream in = new URL(urldisplay).openStream())
            {
                mBitmap = BitmapFactory.decodeStream(in);
            }
            catch (Exception e)
            {
                Log.e("Error", e.getMessage());
            }
            return mBitmap;
        }

        /**
         * Runs on the UI thread, so the view can be changed here; a null result from a failed load
         * clears the image.
         */
        protected void onPostExecute(Bitmap result)
        {
            bmImage.setImageBitmap(result);
        }
    }
    
}
