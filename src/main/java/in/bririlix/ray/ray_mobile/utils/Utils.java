/*
 * Static helpers, plus static fields that hold process-wide state: the selected instrument values,
 * the order and trade lists, and flags such as the transaction-password check. The helpers cover
 * input validation, applying Lato typefaces from assets, device naming, and formatting epoch
 * seconds in the Asia/Kolkata zone. They also cover price rounding (four decimals for the CDS
 * segment, two otherwise), compact K/Lac/Cr numbers, small Jackson trees, and
 * subscribe/unsubscribe message text. deleteStaticValues empties the shared lists here and in
 * several fragments in one call.
 */
package in.bririlix.ray.ray_mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CaseFormat;

import in.bririlix.ray.ray_mobile.fragments.ActiveFragment;
import in.bririlix.ray.ray_mobile.fragments.AlertsFragment;
import in.bririlix.ray.ray_mobile.fragments.GainersFragment;
import in.bririlix.ray.ray_mobile.fragments.HoldingPortfolioFragment;
import in.bririlix.ray.ray_mobile.fragments.PositionsPortfolioFragment;
import in.bririlix.ray.ray_mobile.fragments.WatchListFragment;
import in.bririlix.ray.ray_mobile.model.OrderItem;
import in.bririlix.ray.ray_mobile.model.TradeItem;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";
    public static Boolean isNotConnectedShown = false;
    public static final int TIMEOUT = 10000;
    /**
     * Details of the selected instrument, shared across screens as strings and empty until
     * assigned. lotSize is text too, so callers must parse it before doing arithmetic.
     */
    public static String code = "";
    public static String exchangeCode = "";
    public static String exchange = "";
    public static String symbol = "";
    public static String lotSize = "";
    public static String CONTRACT_UPDATE_TIME = "08:30";

    public static Boolean isTransactionPasswordVerified = false;
    /**
     * Cleared by deleteStaticValues together with the pending list and tradeList.
     */
    public static List<OrderItem> ordersArrayListComplete = new ArrayList<>();
    public static ArrayList<OrderItem> ordersArrayListPending = new ArrayList<>();

    public static ArrayList<TradeItem> tradeList = new ArrayList<>();


    /**
     * Each key is the smallest value that takes its suffix. format uses floorEntry to find the
     * largest key that is not above the value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    static {
        // 1_00_000 is 100,000 and 1_00_00_000 is 10,000,000; the underscores only group the
        // digits.
        suffixes.put(1_000L, "K");
        suffixes.put(1_00_000L, "Lac");
        suffixes.put(1_00_00_000L, "Cr");
    }

    public static boolean isValidEmailAddress(String emailAddress) {
        Pattern pattern;
        Matcher mather;
        // The local part allows letters, digits and common symbols. The domain is either a
        // bracketed four-part dotted number or dot-separated labels that end in a label of at
        // least two letters.
        String EMAIL_PATTERN = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        mather = pattern.matcher(emailAddress);
        return mather.matches();
    }

    public static Boolean checkSpecialCharaterInPassword(String password) {
        // Any character other than a letter, digit or space counts as special. CASE_INSENSITIVE
        // extends a-z to A-Z, so "Abc 12" gives false and "abc!" gives true.
        String PASSWORD_PATTERN = "[^a-z0-9 ]";
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(password);
        return matcher.find();
    }

    public static void appfont(TextView txt, Activity act) {
        // There is no try block here, so a failure to load the asset reaches the caller.
        Typeface face = Typeface.createFromAsset(act.getAssets(),
                "Lato-Light.ttf");
        txt.setTypeface(face);
    }

    public static void appfont(RadioButton txt, Activity act) {
        Typeface face = Typeface.createFromAsset(act.getAssets(),
                "Lato-Light.ttf");
        txt.setTypeface(face);
    }

    public static void appfont(TextView txt, Context act) {
        Typeface face = Typeface.createFromAsset(act.getAssets(),
                "Lato-Light.ttf");
        txt.setTypeface(face);
    }

    public static void appfontForSnapquote(TextView txt, Context act) {
        Typeface face = Typeface.createFromAsset(act.getAssets(),
                "Lato-Regular.ttf");
        txt.setTypeface(face);
    }

    public static String camelCaseMethod(String constantName) {
        // For example, ORDER_TYPE becomes OrderType.
        return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, constantName);
    }

    public static void appfontForSnapquoteTitle(TextView txt, Context act) {
        // Any exception is swallowed, so the view keeps its previous typeface.
        try {
            Typeface face = Typeface.createFromAsset(act.getAssets(),
                    "Lato-Medium.ttf");
            txt.setTypeface(face);
        } catch (Exception e) {

        }
    }

    public static void appfontMedium(TextView txt, Context act) {
        try {
            Typeface face = Typeface.createFromAsset(act.getAssets(),
                    "Lato-Medium.ttf");
            txt.setTypeface(face);
        } catch (Exception e) {

        }
    }

    public static void appfontBold(TextView txt, Context act) {
        try {
            Typeface face = Typeface.createFromAsset(act.getAssets(),
                    "Lato-Bold.ttf");
            txt.setTypeface(face);
        } catch (Exception e) {

        }
    }

    public static void appfontSemiBold(TextView txt, Context act) {
        try {
            Typeface face = Typeface.createFromAsset(act.getAssets(),
                    "Lato-Semibold.ttf");
            txt.setTypeface(face);
        } catch (Exception e) {

        }
    }

    public static void appfont(EditText txt, Activity act) {
        try {
            Typeface face = Typeface.createFromAsset(act.getAssets(),
                    "Lato-Light.ttf");
            txt.setTypeface(face);
        } catch (Exception ignored) {
        }
    }

    public static void appfont(EditText txt, Context act) {
        try {
            Typeface face = Typeface.createFromAsset(act.getAssets(),
                    "Lato-Light.ttf");
            txt.setTypeface(face);
        } catch (Exception ignored) {
        }
    }

    /**
     * Buttons get the semibold face, where the other appfont overloads use light.
     */
    public static void appfont(Button txt, Activity act) {
        try {
            Typeface face = Typeface.createFromAsset(act.getAssets(),
                    "Lato-Semibold.ttf");
            txt.setTypeface(face);
        } catch (Exception ignored) {
        }
    }

    public static void appfontTitle(TextView txt, Activity act) {
        try {
            Typeface face = Typeface.createFromAsset(act.getAssets(),
                    "Lato-Regular.ttf");
            txt.setTypeface(face);
        } catch (Exception ignored) {
        }
    }

    public static void appfontTitle(TextView txt, Context act) {
        try {
            Typeface face = Typeface.createFromAsset(act.getAssets(),
                    "Lato-Regular.ttf");
            txt.setTypeface(face);
        } catch (Exception ignored) {
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "acme" with model "acme X1" gives "Acme X1",
        // while model "Z9" gives "Acme Z9". In the second branch only the manufacturer is
        // capitalized.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start and after each whitespace character. A non-letter
     * leaves the flag pending, so "1st try" becomes "1St Try". Null or empty input is returned
     * unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }


    /**
     * The value is taken as epoch seconds and multiplied by 1000 for Date. A new formatter is
     * built on each call, and output is in Asia/Kolkata time, so 0 gives "1970-01-01 05:30:00".
     */
    public static String TimeConverter(long milliseconds) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = new Date(milliseconds * 1000);
        return simpledateformat.format(date);
    }

    public static String DateConverter(long milliseconds) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = new Date(milliseconds * 1000);
        return simpledateformat.format(date);
    }

    /**
     * HH is the 24-hour clock, so an input of 0 gives "05:30:00".
     */
    public static String TimeToHH(long epoch) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm:ss");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = new Date(epoch * 1000);
        return simpledateformat.format(date);
    }

    /**
     * Two-digit hour of day in Asia/Kolkata, from "00" to "23".
     */
    public static String TimeToH(long epoch) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("HH");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = new Date(epoch * 1000);
        return simpledateformat.format(date);
    }

    /**
     * Two-digit minute in Asia/Kolkata. The half-hour zone offset shifts it from the UTC minute,
     * so 0 gives "30".
     */
    public static String TimeToM(long epoch) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("mm");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = new Date(epoch * 1000);
        return simpledateformat.format(date);
    }

    public static String TimeToHHmm(long epoch) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = new Date(epoch * 1000);
        return simpledateformat.format(date);
    }

    /**
     * Day-first date, so 0 gives "01/01/1970".
     */
    public static String TimeToddMMyyyy(long epoch) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = new Date(epoch * 1000);
        return simpledateformat.format(date);
    }

    /**
     * Reverses dd/MM/yyyy HH:mm text in Asia/Kolkata into epoch seconds, with no seconds part. For
     * example, "01/01/1970 05:30" gives 0. Null or unparseable input is caught and also returns 0.
     */
    public static long convertBackToEpoch(String givenTimeStamp) {
        Log.e(TAG, "" + givenTimeStamp);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            Date date = sdf.parse(givenTimeStamp);
            Log.e(TAG, givenTimeStamp + "   " + date.getTime() / 1000L);
            return date.getTime() / 1000L;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return 0;
        }
    }

    public static String precisionToTwo(Double value) {
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        return String.format("%.2f", value);
    }

    public static String round(double val, String segment) {
        try {
            // valueOf goes through the double's shortest decimal text, so 2.675 rounds half-up to
            // 2.68.
            BigDecimal bd = BigDecimal.valueOf(val);
            int decimalplaces = 2;
            // A null segment, NaN or infinity throws inside the try, and the method returns "0".
            if (segment.equalsIgnoreCase("CDS")) {
                decimalplaces = 4;
            }
            bd = bd.setScale(decimalplaces, RoundingMode.HALF_UP);
            return String.valueOf(bd);
        } catch (Exception e) {
            return String.valueOf(0);
        }
    }

    public static Double roundToZero(double value) {
        // Unlike round, this uses the exact binary value of the double and has no try. NaN or
        // infinity therefore throws to the caller. HALF_UP sends 2.5 to 3.0 and -2.5 to -3.0.
        BigDecimal bd = new BigDecimal(value);
        int decimalplaces = 0;
        bd = bd.setScale(decimalplaces, RoundingMode.HALF_UP);
        return Double.parseDouble(bd + "");

    }


    public static String roundNewForTickSize(double val, String segment) {
        try {
            BigDecimal bd = new BigDecimal(val);
            int decimalplaces = 2;

            // Snap to the tick size: 0.0005 for CDS, 0.05 otherwise
            if (segment.equalsIgnoreCase("CDS")) {
                // Snaps to multiples of 0.0005. For example, 74.12345 × 2000 = 148246.9, which
                // rounds to 148247, and 148247 / 2000 gives 74.1235.
                bd = new BigDecimal(Math.round(val * 2000.0) / 2000.0);
                decimalplaces = 4;
            }else {
                // Snaps to multiples of 0.05. For example, 101.23 × 20 = 2024.6, which rounds to
                // 2025, and 2025 / 20 gives 101.25.
                bd = new BigDecimal(Math.round(val * 20.0) / 20.0);
            }
            // The division result may not be exact in binary. Setting the scale turns it back into
            // the intended 2 or 4 decimal digits.
            bd = bd.setScale(decimalplaces, RoundingMode.HALF_UP);
            return String.valueOf(bd);
        } catch (Exception e) {
            return String.valueOf(0);
        }
    }

    public static String roundPercentage(double val) {
        try {
            BigDecimal bd = BigDecimal.valueOf(val);
            int decimalplaces = 2;
            // DOWN truncates toward zero, so 12.349 gives 12.34 and -1.239 gives -1.23.
            bd = bd.setScale(decimalplaces, RoundingMode.DOWN);
            return String.valueOf(bd);
        } catch (Exception e) {
            return String.valueOf(0);
        }
    }

    /**
     * Builds a two-key object with org.json, then re-parses its text into a Jackson tree. If sub
     * equals token, the second put overwrites the first. If parsing fails, the result is null.
     */
    public static JsonNode makeJsonObject(String token, String sub, String v, String lt) {
        JSONObject loginJson = new JSONObject();
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = null;
        try {
            loginJson.put(token, v);
            loginJson.put(sub, lt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            rootNode = objectMapper.readTree(loginJson.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rootNode;
    }

    /**
     * Single-key form of the method above, with the same null result when parsing fails.
     */
    public static JsonNode makeJsonObject(String token, String v) {
        JSONObject loginJson = new JSONObject();
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = null;
        try {
            loginJson.put(token, v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            rootNode = objectMapper.readTree(loginJson.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rootNode;
    }

    /**
     * All the clears share one try block. If one list throws, for example because it is null, the
     * lists after it stay filled.
     */
    public static void deleteStaticValues(){
        try {
            WatchListFragment.mDataSet.clear();
            Utils.ordersArrayListComplete.clear();
            Utils.ordersArrayListPending.clear();
            PositionsPortfolioFragment.positionItemlist.clear();
            PositionsPortfolioFragment.positionItemlistNetwise.clear();
            HoldingPortfolioFragment.holdingItemlist.clear();
            Utils.tradeList.clear();
            AlertsFragment.ItemList.clear();
            GainersFragment.gainersArrayList.clear();
            GainersFragment.losersArrayList.clear();
            ActiveFragment.activeArrayList.clear();
        } catch (Exception e) {
            Log.e(TAG,"removeStaticValues");
        }
    }

    /**
     * Compact display with one truncated decimal: 999 gives "999", 1500 gives "1.5K", 1999 gives
     * "1.9K", 1234567 gives "12.3Lac" and 250000000 gives "25.0Cr".
     */
    public static String format(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        // Negative values recurse on their magnitude, so -1500 gives "-1.5K".
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Never null here, because value is at least 1000 and 1000 is the smallest key.
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the key keeps one extra digit. For 1234567 with key 100000,
        // 1234567 / 10000 = 123, and 123 / 10 gives 12.3.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        return (truncated / 10d) + suffix;
    }

    public static String subscriptionText(int market, Long scrip, String type) {
        try {
            // Produces an object with "a" set to "subscribe", "m" set to type, and "v" holding one
            // [market, scrip] pair. For example, market 1 and scrip 22 give "v":[[1,22]]. Any
            // failure returns an empty string.
            JSONObject subscribe = new JSONObject()
                    .put("a", "subscribe")
                    .put("m", type)
                    .put("v", new JSONArray()
                            .put((new JSONArray().
                                    put(market).put(scrip))));
            return subscribe.toString();
        } catch (Exception e) {
            return "";
        }


    }

    public static String unSubscriptionText(int market, Long scrip, String type) {
        try {
            // Same shape as subscriptionText, but with "a" set to "unsubscribe".
            JSONObject unSubscribe = new JSONObject()
                    .put("a", "unsubscribe")
                    .put("m", type)
                    .put("v", new JSONArray()
                            .put((new JSONArray().
                                    put(market).put(scrip))));
            return unSubscribe.toString();
        } catch (Exception e) {
            return "";
        }


    }
}
