/*
 * Turns incoming FCM messages into system notifications. A message with a notification payload
 * gets a simple notification that opens the splash screen, plus a broadcast limited to this
 * package. A data-only message is first saved as an ExeGeneratedAlertsItem in the alerts Realm,
 * then shown as a notification that opens BuySellActivity prefilled from the payload. Both paths
 * write the "notify" preference through the editor that onMessageReceived creates, so they depend
 * on running after it. The static counter value grows with each shown notification and supplies
 * the "+ N more.." text on older Android versions.
 */
package in.bririlix.ray.ray_mobile.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.BuySellActivity;
import in.bririlix.ray.ray_mobile.activities.SplashScreenActivity;
import in.bririlix.ray.ray_mobile.model.ExeGeneratedAlertsItem;

import io.realm.Realm;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    private NotificationManager mNotificationManager;
    /**
     * Not reassigned in this class, so the content text is the message followed by a newline and
     * this value.
     */
    private static String notificationStr="";
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * Public static flag. When true, the first path leaves the notification without a tap action,
     * and both paths pass it to the opened activity.
     */
    public static Boolean isAppOpen=false;
    /**
     * Shared by both notification paths and never reset in this class, so the "more" count keeps
     * rising for the life of the process.
     */
    public static int value=0;
    private SharedPreferences.Editor editor = null;
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.activities.FCM";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1";
    private NotificationCompat.Builder mBuilder;
    /**
     * Drawn once per message and used only by the data path; the notification-payload path draws
     * its own ids.
     */
    private int NOTIFICATION_ID ;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // randInt(1,1212) yields 1..1212 inclusive. A repeat with the same title replaces the
        // earlier notification, because notify matches on tag plus id.
        NOTIFICATION_ID =randInt(1,1212);
        remoteMessage.getData();
		// A notification payload takes precedence: if a message carries both, its data is neither
		// stored nor used.
		if (remoteMessage.getNotification() != null) {
			Log.e(TAG, remoteMessage.getNotification().getBody() + "----" + remoteMessage.getNotification().getTitle());
            sendNotification(remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getTitle());
            // setPackage restricts delivery to this app's own receivers.
            sendBroadcast(new Intent(ACTION_MyUpdate).addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA_KEY_UPDATE, true).setPackage(getPackageName()));
		} else if (!remoteMessage.getData().isEmpty()) {
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());
            // optString returns an empty string when "message" or "title" is missing.
            sendNotification(jsonObject.optString("message"), jsonObject.optString("title"), jsonObject);
		}


    }
    /**
     * Both bounds are inclusive; for example, min 1 and max 1212 give nextInt(1212) in 0..1211,
     * plus 1, so 1..1212.
     */
    private static int randInt(int min, int max) {

        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
    private void sendNotification(String data,String title) {
        try {
            editor.putBoolean("notify",true);
            editor.commit();

            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.avatar);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification.Builder mBuilder = null;
            mBuilder = new Notification.Builder(this);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(data+"\n"+notificationStr);
            mBuilder.setSmallIcon(R.mipmap.avatar);
            mBuilder.setSound(defaultSoundUri);
            mBuilder.setLargeIcon(icon).setPriority(Notification.PRIORITY_HIGH);
            Intent i = new Intent(getApplicationContext(), SplashScreenActivity.class);
            i.putExtra("isAppOpen",isAppOpen);
            PendingIntent.getActivity(this, 0, i, 0);
            // FLAG_ONE_SHOT makes the pending intent usable only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i,
                    PendingIntent.FLAG_ONE_SHOT);
            if(!isAppOpen) {
                mBuilder.setContentIntent(pendingIntent);
            }
            Notification.BigTextStyle bigText;
            // Branch order matters: exactly API 24 is handled first, then 26 and above, so the
            // final else covers API 25 and anything below 24.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                bigText = new Notification.BigTextStyle();
                bigText.setSummaryText(data);
                mBuilder.setStyle(bigText);
                // A fresh random id per call, so notifications that share a title stack instead of
                // replacing each other.
                mNotifyManager.notify(title,randInt(1,1212), mBuilder.build());
            } else if (Build.VERSION.SDK_INT >= 26) {
                bigText = new Notification.BigTextStyle();
                bigText.setSummaryText(data);
                // Channel settings apply only when the channel is first created. Later calls with
                // the same ID do not change its importance, lights or vibration.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "title", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mBuilder.setStyle(bigText);
                mNotifyManager.createNotificationChannel(notificationChannel);
                mNotifyManager.notify(title, randInt(1,1212), mBuilder.build());
            }
            else {
                // On these older versions, when the app is open all of this app's notifications
                // are cleared before the new one is posted.
                if(isAppOpen) {
                    mNotifyManager.cancelAll();
                }
                else{
                    mBuilder.setContentIntent(pendingIntent);
                }
                // Inside the final else, this is true only on API 25, since 24 and 26+ took the
                // earlier branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Example: with value 3, the summary becomes the message, three spaces, a
                    // newline, then "  + 3 more..".
                    if(value>= 1) {
                        bigText = new Notification.BigTextStyle().setSummaryText(data + "   " + "\n" + "  + " + value + " more..");
                    }
                    else {
                        bigText = new Notification.BigTextStyle().setSummaryText(data);
                    }
                    mBuilder.setStyle(bigText);
                } else {
                    if(value>=1) {
                        bigText = new Notification.BigTextStyle().bigText(data + "   " + "\n" + "  + " + value + " more..");
                    }
                    else {
                        bigText = new Notification.BigTextStyle().bigText(data);
                    }
                    mBuilder.setStyle(bigText);
                }
                // Fixed id 1 with the title as tag, so each new notification with the same title
                // replaces the previous one; the count text stands in for the replaced ones.
                mNotifyManager.notify(title,1, mBuilder.build());

            }
            // Skipped if anything above threw, since the exception jumps straight to the empty
            // catch.
            value=value+1;
        } catch (Exception e) {

        }
    }
    private void sendNotification(String data ,String title, final JSONObject jsonObject) {
        try {
            // executeTransaction commits synchronously on this thread before the notification is
            // built.
            Realm realm=Realm.getInstance(MyApplication.alertsRealmconfig);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    // A missing key is caught inside the transaction, so it still commits with a
                    // partly filled row. For example, if "price" is absent, trading_symbol through
                    // time are set and every later field keeps its default, including localTime.
                    try {
                        ExeGeneratedAlertsItem exeAlertsItem= bgRealm.createObject(ExeGeneratedAlertsItem.class);
                        exeAlertsItem.setTrading_symbol(jsonObject.getString("trading_symbol"));
                        exeAlertsItem.setSource(jsonObject.getString("source"));
                        exeAlertsItem.setOrdertype(jsonObject.getString("ordertype"));
                        exeAlertsItem.setTime(jsonObject.getString("time"));
                        exeAlertsItem.setPrice(jsonObject.getString("price"));
                        exeAlertsItem.setTitle(jsonObject.getString("title"));
                        exeAlertsItem.setToken(jsonObject.getString("token"));
                        exeAlertsItem.setLotsize(jsonObject.getString("lotsize"));
                        exeAlertsItem.setTriggerprice(jsonObject.getString("triggerprice"));
                        exeAlertsItem.setOrder_side(jsonObject.getString("order_side"));
                        exeAlertsItem.setMessage(jsonObject.getString("message"));
                        exeAlertsItem.setProducttpe(jsonObject.getString("producttpe"));
                        exeAlertsItem.setStrategy(jsonObject.getString("strategy"));
                        exeAlertsItem.setExchange(jsonObject.getString("exchange"));
                        exeAlertsItem.setLocalTime(System.currentTimeMillis());
                    } catch (JSONException e) {
                        Log.e(TAG, e + "  --");                    }
                }
            });
            Log.e(TAG, realm.where(ExeGeneratedAlertsItem.class).findAll().size() + "  --");
            realm.close();
        } catch (Exception e) {
            Log.e(TAG, e + "  --");
        }

        try {
            SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            Log.e(TAG, "**"+jsonObject.toString() );
            editor.putBoolean("notify",true);
            editor.commit();

            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification.Builder mBuilder = null;
            mBuilder = new Notification.Builder(this);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(data + "\n" + notificationStr);
            mBuilder.setSmallIcon(R.mipmap.avatar);
            mBuilder.setAutoCancel(true);
            mBuilder.setOngoing(false);
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);

            Intent i = new Intent(getApplicationContext(), BuySellActivity.class);
            i.putExtra("isAppOpen",isAppOpen);
            // getString throws on any missing key, and Long.parseLong throws if "token" is not
            // numeric. Either way the catch below swallows it, so no notification is shown and
            // value does not increase.
            i.putExtra("key",jsonObject.getString("order_side"))
                    .putExtra("strltp", jsonObject.getString("price"))
                    .putExtra("strpchange", "0")
                    .putExtra("exchangeCode", sharedPreferences.getString(jsonObject.getString("exchange"), ""))
                    .putExtra("exchange", jsonObject.getString("exchange"))
                    .putExtra("lotSize", jsonObject.getString("lotsize"))
                    .putExtra("trading_symbol", jsonObject.getString("trading_symbol"))
                    .putExtra("instrument_token", Long.parseLong(jsonObject.getString("token")));
            // Every alert uses request code 0 and the same target activity, so FLAG_UPDATE_CURRENT
            // rewrites the extras of the one shared pending intent. Tapping an older notification
            // opens BuySellActivity with the newest alert's values.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The same tap action is attached whether or not the app is open.
            if (isAppOpen) {
                mBuilder.setContentIntent(pendingIntent);

            } else {
                mBuilder.setContentIntent(pendingIntent);
            }
            Notification.BigTextStyle bigText;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                bigText = new Notification.BigTextStyle();
                bigText.setSummaryText(data);
                mBuilder.setStyle(bigText);
                // Uses the per-message id from onMessageReceived, so alerts with the same title
                // only replace each other when the random ids happen to match.
                mNotifyManager.notify(title, NOTIFICATION_ID, mBuilder.build());
            } else if (Build.VERSION.SDK_INT >= 26) {
                bigText = new Notification.BigTextStyle();
                bigText.setSummaryText(data);
                // Same channel ID as the other path, so whichever path runs first fixes the
                // channel's settings.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "title", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);

                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mBuilder.setStyle(bigText);
                mNotifyManager.createNotificationChannel(notificationChannel);
                mNotifyManager.notify(title, NOTIFICATION_ID, mBuilder.build());

            } else {
                if (isAppOpen) {

                    mBuilder.setContentIntent(pendingIntent);

                } else {
                    mBuilder.setContentIntent(pendingIntent);

                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if(value>= 1) {
                        bigText = new Notification.BigTextStyle().setSummaryText(data + "   " + "\n" + "  + " + value + " more..");
                    }
                    else {
                        bigText = new Notification.BigTextStyle().setSummaryText(data);
                    }
                    mBuilder.setStyle(bigText);
                } else {
                    if(value>=1) {
                        bigText = new Notification.BigTextStyle().bigText(data + "   " + "\n" + "  + " + value + " more..");
                    }
                    else {
                        bigText = new Notification.BigTextStyle().bigText(data);
                    }
                    mBuilder.setStyle(bigText);
                }
                // On older versions every alert with a given title shares id 1, so only the newest
                // stays visible.
                mNotifyManager.notify(title,1, mBuilder.build());

            }
            value=value+1;


        } catch (Exception e) {

        }
    }
}
