/*
 * Static helpers shared across the app: an MD5 hex digest, throttled interstitial ad loading and
 * showing, a plain-text share chooser, Java-serialization storage of config maps, height lists, an
 * ad date and a config string under a caller-given directory, and Geocoding URL building. The ad
 * methods share the lazily created mInterstitialAd and the LAST_ADMOB_TIME and TEST_DEVICE_ID
 * statics. When no ad is ready, showAdmobInterstitial falls back to loadAdmobInterstitial, so the
 * ad can only appear on a later call. The map and list loaders read into a temporary object and
 * change the caller's collection only after a successful read.
 */
package net.fendara.golfdistance;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class BizCom {
    private static final String TAG = "BizCom";

    public static CfgInfo mCfgInfo;
    public static ArrayList<HashMap<String, String>> mHeightList;

    /**
     * Computed once from the device's ANDROID_ID in loadAdmobInterstitial and reused afterwards.
     */
    public static String TEST_DEVICE_ID;
    /**
     * When true, showAdmobInterstitial returns at once; loadAdmobInterstitial does not check this
     * flag.
     */
    public static boolean IS_ADMOB_OFF = false;
    public static boolean IS_ADMOB_TESTING = false;

    /**
     * Wall-clock milliseconds of the last shown interstitial. It starts at 0, so the first checked
     * call is never held back by the 60-second gap.
     */
    public static long LAST_ADMOB_TIME;
    public static int LAST_ADMOB_CNT = 0;

    /**
     * Created with the Context of the first load call and reused for every later load and show.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters, two per digest byte, or an empty string if MD5 is unavailable.
     */
    static public final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff") instead of
                // the sign-extended "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // toHexString drops leading zeros, so byte 0x0A gives "a"; padding makes it "0a"
                // and keeps every byte at exactly two characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "ERROR:" + e.getMessage());
        }
        return "";
    }

    /**
     * rewarded is compared with System.currentTimeMillis(), and while it lies in the future
     * nothing is shown or loaded. If no ad is loaded yet, this call only starts a load.
     */
    public static void showAdmobInterstitial(Context ctx, boolean checking, long rewarded) {
        if (IS_ADMOB_OFF) return;
        if (rewarded > System.currentTimeMillis()) return;
        // Example: last shown at T, and a checked call at T+30,000 ms gives 30,000 < 60,000, so it
        // returns; at T+61,000 it goes on. Unchecked calls skip the gap.
        if (checking && (System.currentTimeMillis()-LAST_ADMOB_TIME) < (60*1000)) return;

        if (mInterstitialAd != null && BizCom.mInterstitialAd.isLoaded()) {
            BizCom.mInterstitialAd.show();
            // Sets the start point that the 60-second gap in the checking branch measures from.
            LAST_ADMOB_TIME = System.currentTimeMillis();
            LAST_ADMOB_CNT = 0;
        }
        else {
            loadAdmobInterstitial(ctx, rewarded);
        }
    }

    public static void loadAdmobInterstitial(Context ctx, long rewarded){
        if (rewarded > System.currentTimeMillis()) return;

        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(ctx);

            // Every callback is empty, so finished loads, failures and closes trigger nothing
            // here; a new ad is requested only when show or load is called again.
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }

                public void onAdFailedToLoad(int errorCode) {
                }

                public void onAdOpened() {
                }

                public void onAdClosed() {
                }

                public void onAdLeftApplication() {
                }
            });
            mInterstitialAd.setAdUnitId(C.ADMOB_ID_INTERSTITIAL);
        }

        // When an ad is already loaded, no new request is made, so the ready ad stays available
        // for show.
        if (mInterstitialAd != null && !BizCom.mInterstitialAd.isLoaded()) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // The ANDROID_ID digest is uppercased, so "0a1f..." becomes "0A1F..."; it is added as
            // a test device only when IS_ADMOB_TESTING is set.
            if (TEST_DEVICE_ID == null) TEST_DEVICE_ID = BizCom.md5(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
            if (IS_ADMOB_TESTING) adRequestBuilder.addTestDevice(TEST_DEVICE_ID);
            BizCom.mInterstitialAd.loadAd(adRequestBuilder.build());
        }
    }

    /**
     * Opens the system chooser, headed by title, for apps that accept a plain-text ACTION_SEND.
     * The context must be able to start activities.
     */
    static public void sendMsgForSharing(Context context, String title, String sharesubj, String sharebody){
        Log.i(TAG, "Sharing message:" + sharebody);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sharesubj);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharebody);
        context.startActivity(Intent.createChooser(sharingIntent, title));
    }

    /**
     * Overwrites <pFilePath>/Config.AdDate with Utils.GetDate() as one serialized String, which
     * GetAdDate reads back. Failures are only logged.
     */
    public static void SaveAdDate(String pFilePath)
    {
        try {
            String today = Utils.GetDate();
            String FileName = pFilePath + "/Config.AdDate";
            FileOutputStream fos = new FileOutputStream(FileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(today);
            oos.close();
            Log.i(TAG, String.format("광고 허용일자 저장 완료(%s)(%s)", FileName, today));
        }
        catch(Exception e)
        {
            Log.e(TAG, "ERROR:"+e.getMessage());
        }
    }

    /**
     * Returns the date saved by SaveAdDate, or an empty string when the file is missing,
     * unreadable or does not hold a String.
     */
    public static String GetAdDate(String FilePath)
    {
        String sAdDate = "";
        try {
            String FileName = FilePath + "/Config.AdDate";
            FileInputStream fis = new FileInputStream(FileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            sAdDate = (String) ois.readObject();
            ois.close();
        }
        catch (Exception e) {}
        return sAdDate;
    }

    /**
     * Serializes the whole map to <pFilePath>/Config.<pFileKey>, replacing any earlier file. Each
     * key has its own file, which LoadConfig reads with the same key.
     */
    public static void SaveConfig(String pFilePath, String pFileKey, HashMap<String,String> pConfigMap)
    {
        try {
            String FileName = pFilePath + "/Config." + pFileKey;
            FileOutputStream fos = new FileOutputStream(FileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(pConfigMap);
            oos.close();
            Log.i(TAG, String.format("환경설정 저장 완료(%s)(%d)", FileName, pConfigMap.size() ));
        }
        catch(Exception e)
        {
            Log.e(TAG, "ERROR:"+e.getMessage());
        }
    }

    public static void LoadConfig(String FilePath, String FileKey, HashMap<String,String> ConfigMap)
    {
        HashMap<String,String> LoadConfigMap = new HashMap<>();
        try {
            String FileName = FilePath + "/Config." + FileKey;
            // Reading into LoadConfigMap first means a missing or corrupt file throws before
            // ConfigMap is cleared, so the caller's map keeps its current entries.
            try (FileInputStream fis = new FileInputStream(FileName)) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                LoadConfigMap = (HashMap<String,String>)ois.readObject();
                ois.close();
            }

            // The caller's map is refilled in place rather than replaced, so every reference to it
            // sees the loaded values.
            ConfigMap.clear();
            for (String strKey : LoadConfigMap.keySet()) {
                ConfigMap.put(strKey, LoadConfigMap.get(strKey));
            }
            Log.i(TAG, String.format("환경설정 로딩 완료:(%s)(Count:%d)", FileName, ConfigMap.size()));
            for (String strKey : ConfigMap.keySet()) {
                Log.i(TAG, String.format("환경설정:%s(%s)", strKey, ConfigMap.get(strKey)));
            }
        }
        catch (Exception e) {}
    }

    /**
     * Writes the list and its maps to <FilePath>/Height.<FileKey>, the same path LoadHeight reads.
     */
    public static  void  SaveHeight(Context context, String FilePath, String FileKey, ArrayList<HashMap<String,String>> HeightList)
    {
        try {
            String FileName = FilePath + "/Height." + FileKey;
            try (FileOutputStream fos = new FileOutputStream(FileName)) {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(HeightList);
                oos.close();
            }
            Log.i(TAG, String.format("HEIGHT 저장 완료(%s)(%d)", FileName, HeightList.size() ));
        }
        catch(Exception e)
        {
            Log.e(TAG, "ERROR:"+e.getMessage());
        }
    }

    public static void LoadHeight(Context context, String FilePath, String FileKey, ArrayList<HashMap<String,String>> HeightList)
    {
        ArrayList<HashMap<String,String>>  LoadHeightList = new ArrayList<>();
        try {
            String FileName = FilePath + "/Height." + FileKey;
            // As in LoadConfig, a failed read throws before HeightList is cleared and is only
            // logged.
            try (FileInputStream fis = new FileInputStream(FileName)) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                LoadHeightList = (ArrayList<HashMap<String,String>>)ois.readObject();
                ois.close();
            }

            HeightList.clear();
            for (int i=0; i < LoadHeightList.size(); i++) {
                HeightList.add(LoadHeightList.get(i));
            }
            Log.i(TAG, String.format("HEIGHT 로딩 완료:FileName(%s), ListSize(%d)", FileName, HeightList.size()));
        }
        catch (Exception e) {
            Log.e(TAG, "ERROR:FAILED TO READ HEIGHT - "+e.getMessage());
        }

        // Fall back to the built-in heights when nothing could be loaded
        if (HeightList.size() == 0) {
            // Empty covers a saved empty list, or a failed read while the list was already empty.
            // A failed read on a non-empty list keeps its items and adds no defaults.
            LoadDefaultHeight(context, HeightList);
        }
    }

    /**
     * Replaces the list with three meter entries in order: cfg_default_height1 at 2.1,
     * cfg_default_height2 at 1.7, cfg_default_height0 at 1.0. Heights are stored as strings, like
     * every map value here.
     */
    public static void LoadDefaultHeight(Context context, ArrayList<HashMap<String,String>> HeightList)
    {
        try {
            HeightList.clear();
            HashMap<String, String> CfgDataItem ;
            CfgDataItem = new HashMap<>();
            CfgDataItem.put(C.H_NAME, context.getResources().getString(R.string.cfg_default_height1));
            CfgDataItem.put(C.H_HEIGHT, "2.1");
            CfgDataItem.put(C.H_UNIT, C.unitMeter);
            HeightList.add(CfgDataItem);

            CfgDataItem = new HashMap<>();
            CfgDataItem.put(C.H_NAME, context.getResources().getString(R.string.cfg_default_height2));
            CfgDataItem.put(C.H_HEIGHT, "1.7");
            CfgDataItem.put(C.H_UNIT, C.unitMeter);
            HeightList.add(CfgDataItem);

            CfgDataItem = new HashMap<>();
            CfgDataItem.put(C.H_NAME, context.getResources().getString(R.string.cfg_default_height0));
            CfgDataItem.put(C.H_HEIGHT, "1.0");
            CfgDataItem.put(C.H_UNIT, C.unitMeter);
            HeightList.add(CfgDataItem);
            Log.i(TAG, String.format("DEFAULT HEIGHT 로딩 완료:(Count:%d)", HeightList.size()));
        }
        catch (Exception e) {
            Log.e(TAG, "ERROR:FAILED TO READ DEFAULT HEIGHT - "+e.getMessage());
        }
    }

    /**
     * Stores one serialized String in <pFilePath>/Config.CfgInfo. LoadCfgInfo reads it back, and
     * CfgInfo(String) parses the pipe-separated form.
     */
    public static void SaveCfgInfo(String pFilePath, String cfg)
    {
        try {
            String FileName = pFilePath + "/Config.CfgInfo";
            FileOutputStream fos = new FileOutputStream(FileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(cfg);
            oos.close();
        }
        catch(Exception e)
        {
            Log.e(TAG, "ERROR:"+e.getMessage());
        }
    }

    /**
     * Returns null, not an empty string, when the file cannot be read; CfgInfo(String) turns null
     * into defaults.
     */
    public static String LoadCfgInfo(String FilePath)
    {
        String sCfgInfo = null;
        try {
            String FileName = FilePath + "/Config.CfgInfo";
            FileInputStream fis = new FileInputStream(FileName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            sCfgInfo = (String) ois.readObject();
            ois.close();
        }
        catch (Exception e) {}
        return sCfgInfo;
    }

    /**
     * URL-encodes query as UTF-8 ("a b" becomes "a+b") and appends it to a Geocoding JSON request;
     * locale is appended without encoding. If encoding throws, the raw query is used.
     */
    public static String GetSearchUrl(String query, String locale) {
        try {
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) { }

        String url = "https://maps.googleapis.com/maps/api/geocode/json?language=" + locale + "&address=" + query;
        return url;
    }

    /**
     * Copies every character except Hangul syllables unchanged, so slashes, colons and query marks
     * keep their meaning. Null or empty input returns null, and on an exception the input comes
     * back unchanged.
     */
    public static String Encode_URL_Kor(String URL)
    {
        if (URL == null || URL.isEmpty()) return null;

        try {
            StringBuffer sbuf = new StringBuffer();
            for (int sCnt = 0; sCnt < URL.length(); sCnt++) {
                // Only Hangul syllables are percent-encoded
                if (URL.charAt(sCnt) >= 0xAC00 && URL.charAt(sCnt) <= 0xD7AF) {
                    // Each syllable is three bytes in UTF-8, so one character becomes three %XX
                    // escapes.
                    sbuf.append(URLEncoder.encode(Character.toString(URL.charAt(sCnt)), "UTF-8"));
                }
                else {
                    sbuf.append(URL.charAt(sCnt));
                }
            }
            return sbuf.toString();
        }
        catch(Exception e){
            Log.e(TAG, "ERROR:Failed to Encode_URL"+e.getMessage());
        }
        return URL;
    }

}
