/*
 * Holds the app settings and converts them to and from one '|'-separated string, the kind
 * BizCom.SaveCfgInfo stores. Both constructors start from defaults, and the string form then
 * overrides fields by position. toString writes the fields in the same order, so its output parses
 * back into the same fields.
 */
package net.fendara.golfdistance;

import android.util.Log;

import java.util.Locale;

public class CfgInfo {
    private final String TAG = "CfgInfo";
    public String Version;
    public double HeightValue;
    public String HeightUnit;
    public String DistanceUnit;
    public int HeightIndex;
    public boolean KeepScreenOn;
    public boolean DescribeOn;

    /**
     * A long that is 0 by default, kept as the eighth and last item of the string form.
     */
    public long RewardTimeLimit;

    public CfgInfo()
    {
        initInfo();
    }

    public CfgInfo(String cfg)
    {
        initInfo(cfg);
    }

    /**
     * Defaults: the 2.1 m height at index 0 matches the first entry LoadDefaultHeight builds.
     */
    public void initInfo ()
    {
        Version = "1.0";
        HeightValue = 2.1;
        HeightUnit = C.unitMeter;
        DistanceUnit = C.unitMeter;
        HeightIndex = 0;
        KeepScreenOn = true;
        DescribeOn = true;

        RewardTimeLimit = 0;
    }

    // Parses the '|' separated form produced by toString()
    public void initInfo (String cfg)
    {
        if (cfg == null) {
            initInfo();
        }
        else {

            // Defaults are set first, so a string with fewer items keeps defaults for the missing
            // trailing fields: "1.0|3.5" sets only Version and HeightValue.
            initInfo();
            try {
                // split takes a regex, so the pipe is escaped. Trailing empty items are dropped,
                // so "1.0|3.5|" also gives two items.
                String[] CfgItems = cfg.split("\\|");
                int nCount = CfgItems.length;
                if (nCount > 0) Version = CfgItems[0];
                if (nCount > 1) HeightValue = Double.parseDouble(CfgItems[1]);
                if (nCount > 2) HeightUnit = CfgItems[2];
                if (nCount > 3) DistanceUnit = CfgItems[3];
                if (nCount > 4) HeightIndex = Integer.valueOf(CfgItems[4]);
                // Boolean.valueOf gives true only for "true" in any case; any other text gives
                // false without an error.
                if (nCount > 5) KeepScreenOn = Boolean.valueOf(CfgItems[5]);
                if (nCount > 6) DescribeOn = Boolean.valueOf(CfgItems[6]);
                if (nCount > 7) RewardTimeLimit = Long.valueOf(CfgItems[7]);
            }
            catch (Exception e)
            {
                Log.e(TAG, String.format("Parsing Error : %s", cfg));
                // A bad number, such as "abc" for HeightValue, resets every field to defaults,
                // including fields already parsed.
                initInfo();
            }
        }
    }

    public String toString()
    {
        // %f writes six decimals, with a point in every locale so that parseDouble reads it back.
        // The defaults format as "1.0|2.100000|m|m|0|true|true|0", and field order must match
        // initInfo(String).
        return String.format(Locale.US, "%s|%f|%s|%s|%d|%s|%s|%s",
                Version,
                HeightValue,
                HeightUnit,
                DistanceUnit,
                HeightIndex,
                String.valueOf(KeepScreenOn),
                String.valueOf(DescribeOn),
                String.valueOf(RewardTimeLimit)
        );
    }
}
