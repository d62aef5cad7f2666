/*
 * Constants and a few mutable statics shared across the app: package names, unit abbreviations,
 * keys for config maps and height entry maps, ad unit ids, the display unit and two vertical
 * positions.
 */
package net.fendara.golfdistance;

public class C {
    public static final String FAMILY_APP_MAP_DISTANCE = "net.fendara.mapdistance";
    public static final String PRO_VERSION_IDENTIFIER  = "net.fendara.golfdistancepro";

    public static final String unitFeet = "ft";
    public static final String unitYard = "yd";
    public static final String unitMeter = "m";
    public static final String unitInch = "in";
    /**
     * Mutable; it starts as meters, the same default CfgInfo uses for DistanceUnit.
     */
    public static String DisplayUnit = unitMeter;

    public static final String FENDARA_AD_URL = "http://ads.example/data/selfad.xml";

    public static final String CFG_GPS_AGREEMENT = "GPS";
    public static final String CFG_SCREEN_YN = "SCREEN";
    public static final String CFG_DESC_YN = "DESC";
    public static final String CFG_HEIGHT = "HEIGHT";
    public static final String CFG_UNIT = "UNIT";
    public static final String CFG_POSITION = "POSITION";

    /**
     * Keys of each height entry built by LoadDefaultHeight. H_HEIGHT has the same text as
     * CFG_HEIGHT but names a field in a different map.
     */
    public static final String H_NAME = "NAME";
    public static final String H_HEIGHT = "HEIGHT";
    public static final String H_UNIT = "UNIT";

    public static final String EMAIL = "support@mail.example";

    /**
     * Mutable statics that both start at 0; nothing in this class updates them.
     */
    public static float PrevPositionY = 0;
    public static float CurrPositionY = 0;

    public static final String ADMOB_ID_INTERSTITIAL = "<ADMOB_INTERSTITIAL_UNIT_ID>";
    public static final String ADMOB_ID_REWARDED = "<ADMOB_REWARDED_UNIT_ID>";
    public static final String ADMOB_ID_REWARDED_TEST = "ca-app-pub-3940256099942544/5224354917";
}
