/*
 * Keeps one Phoenix channel socket open for the app and connects it to the rest of the app in both
 * directions. Server events become package-scoped broadcasts, updates to the order and trade
 * lists, and admin notifications. In-app broadcasts become channel joins and subscription pushes.
 * onStartCommand registers the receivers, loads the default preferences, connects with the stored
 * auth token and login id, joins the "h" channel and sends the "s:n" subscription. Incoming
 * "n:order" and "n:trade" payloads are parsed into OrderItem and TradeItem objects and merged into
 * the static lists on Utils, and then a broadcast tells the screens to refresh. The socket and the
 * "h" channel are static, so every push in the process shares them.
 */
package in.bririlix.ray.ray_mobile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.app.MyFirebaseMessagingService;
import in.bririlix.ray.ray_mobile.fragments.HoldingPortfolioFragment;
import in.bririlix.ray.ray_mobile.fragments.PositionsPortfolioFragment;
import in.bririlix.ray.ray_mobile.model.OrderItem;
import in.bririlix.ray.ray_mobile.model.TradeItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.phoenixframework.channels.Channel;
import org.phoenixframework.channels.ChannelEvent;
import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;
import org.phoenixframework.channels.Socket;

/**
 * A started-only service in which all work begins in onStartCommand. That method can run again on
 * every start request, so its steps tolerate repetition: reciverMethod unregisters before
 * registering, and createSocket and socketMethod(String) skip topics that are already present on
 * the socket.
 */
public class SocketService extends Service {

    /**
     * Log tag for most diagnostic output; several channel callbacks print to standard output
     * instead.
     */
    private final String TAG = SocketService.class.getSimpleName();
    /**
     * Extra keys shared by every broadcast this service sends or receives, with a meaning that
     * depends on the action. In outgoing broadcasts EXTRA_UPDATE holds a boolean flag. The
     * watch-list receiver instead reads a topic string from it and its flag from EXTRA_UPDATE4.
     */
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1";
    public static final String EXTRA_KEY_UPDATE2 = "EXTRA_UPDATE2";
    public static final String EXTRA_KEY_UPDATE3 = "EXTRA_UPDATE3";
    public static final String EXTRA_KEY_UPDATE4 = "EXTRA_UPDATE4";
    /**
     * Action for price ticks sent by sendBroadCast from the "n:m" and "n:i" handlers.
     */
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.services.UPDATE";
    public static final String ACTION_MyUpdate_ORDDERS = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.order";
    /**
     * Action for snapshot quote payloads. The order, trade and order-list actions begin with this
     * same string, but IntentFilter matches actions exactly, so a filter for this action receives
     * none of them.
     */
    public static final String ACTION_MyUpdate_SNAPQUOTE = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE";
    /**
     * Trade refresh action. EXTRA_UPDATE is true, and EXTRA_UPDATE1 is true only when the local
     * trade list was empty and nothing was added to it.
     */
    public static final String ACTION_MyUpdate_TRADES = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.trades";
    /**
     * Sent by insertDataToList only with EXTRA_UPDATE true, after a finished order has been
     * inserted at index 0 of the completed list.
     */
    public static final String ACTION_MyUpdate_Completed_ORDERS = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.completedorders";
    /**
     * Sent by insertDataToList with EXTRA_UPDATE true after an insert at index 0 of the pending
     * list, and false after an in-place update or a removal.
     */
    public static final String ACTION_MyUpdate_Pending_ORDERS = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.pendingorders";
    /**
     * Set to the current time in milliseconds each time an "n:am" admin message is about to be
     * shown.
     */
    private static long time;
    private static int value;
    /**
     * Text of the last admin message handled. sendNotification compares new text with it, ignoring
     * case, to skip an immediate repeat. Because it is static, it lasts as long as the process and
     * not just one service instance.
     */
    private static String AdminMessage = "";

    /**
     * Default shared preferences and their editor. onStartCommand sets them before any socket
     * work, because the URL, the subscription payloads and the exchange lookups all read from
     * prefs1.
     */
    private SharedPreferences prefs1 = null;
    private SharedPreferences.Editor editor = null;


    /**
     * Receivers that reciverMethod creates and registers and that onDestroy unregisters. They stay
     * null in a new instance until its first onStartCommand.
     */
    private WatchListBroadcastReciver watchListBroadcastReciver = null;
    private AddInstrumentToWatchListBroadcastReciver addInstrumentToWatchListBroadcastReciver = null;
    private PositionsActivityBroadcastReciver positionsActivityBroadcastReciver = null;
    private PortFolioDetailActivityBroadcastReciver portFolioDetailActivityBroadcastReciver = null;
    private MarketBroadcastReciver marketBroadcastReciver = null;
    private SnapQuoteBroadcastReciver snapQuoteBroadcastReciver = null;
    private PositionsBroadcastReciver positionsBroadcastReciver = null;
    private HoldingsBroadcastReciver holdingsBroadcastReciver = null;
    private IndexBroadcastReciver indexBroadcastReciver = null;

    /**
     * Created while the service is constructed, which Android does on the main thread, so
     * runnables posted from the "n:am" handler run there.
     */
    private final Handler handler = new Handler();
    /**
     * Static so that a restarted service instance reuses an open connection. The channel field is
     * assigned only in createSocket, to the "h" channel, and push sends only through it.
     */
    public static Socket socket;
    public static Channel channel;
    private JSONArray completedOrdersArray=null;
    private JSONArray pendingOrdersArray=null;
    int count = 0;

    /**
     * Returns null, so the service cannot be bound; it is driven by start requests and broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Step order matters. The receivers come first. prefs1 and the editor must be set before
     * socketMethod, because the connection URL is built from stored values. createSocket
     * reconnects only if the first attempt left no connected socket. addAllChannels sends the
     * subscription only when "h" is already among the socket's channels.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reciverMethod();
        prefs1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs1.edit();
        socketMethod();
        createSocket();
        addAllChannels();
        // START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
        // but unlike START_STICKY it does not guarantee that onStartCommand is called again.
        return Service.START_STICKY_COMPATIBILITY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the shared static socket, so any other code holding SocketService.socket
        // then sees a closed connection; a null socket or a disconnect failure is swallowed.
        try {
            socket.disconnect();
        } catch (Exception e) {
        }

        // All unregister calls share one try block, so if any of them fails, the calls after it
        // are skipped.
        try {
            unregisterReceiver(watchListBroadcastReciver);
            unregisterReceiver(addInstrumentToWatchListBroadcastReciver);
            unregisterReceiver(marketBroadcastReciver);
            unregisterReceiver(snapQuoteBroadcastReciver);
            unregisterReceiver(positionsBroadcastReciver);
            unregisterReceiver(positionsActivityBroadcastReciver);
            unregisterReceiver(portFolioDetailActivityBroadcastReciver);
            unregisterReceiver(holdingsBroadcastReciver);
            unregisterReceiver(indexBroadcastReciver);
        } catch (Exception e) {
        }
    }

    /**
     * Delegates to pushAll; the watch-list receiver calls it to resend the subscription on
     * request.
     */
    private void addAllChannels() {
        pushAll();
    }

    /**
     * Sends "s:n" with client_id set to the stored login_id (or "" if none), but only once a
     * channel with topic "h" is present on the socket. If building the JsonNode fails, the error
     * is printed and nothing is sent. It runs from onStartCommand, from the "h" join reply and
     * from both watch-list receivers, so one start can send the subscription more than once.
     */
    private void pushAll() {
        if (hasTopic("h")) {

            try {
                JsonNode jsonNode = Utils.makeJsonObject("client_id", prefs1.getString("login_id", ""));
                push("s:n", jsonNode);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnects if needed. Then, only when no "h" topic exists yet, creates the channel, stores
     * it in the static field, joins it and binds its event handlers. Because the handlers are
     * attached only to a new channel, repeated starts do not stack duplicate handlers on "h".
     */
    void createSocket(){
        if (socket == null || !socket.isConnected()) {
            socketMethod();
        }

        if (!hasTopic("h")) {
            channel = SocketService.socket.chan("h", null);
            try {
                // Join replies: "ok" dismisses MainActivity's dialog if it is showing and calls
                // pushAll again, so the subscription is also sent after the server accepts the
                // join. "error" only dismisses the dialog and "ignore" only prints.
                channel.join()
                        .receive("ok", new IMessageCallback() {
                            @Override
                            public void onMessage(Envelope envelope) {
                                System.out.println("JOINED with " + envelope);
                                if (MainActivity.dialog1.isShowing()) {
                                    MainActivity.dialog1.dismiss();
                                }
                                pushAll();
                            }
                        })
                        .receive("ignore", new IMessageCallback() {
                            @Override
                            public void onMessage(Envelope envelope) {
                                System.out.println("IGNORE");
                            }
                        })
                        .receive("error", new IMessageCallback() {
                            @Override
                            public void onMessage(Envelope envelope) {
                                System.out.println("Error" + envelope);
                                if (MainActivity.dialog1.isShowing()) {
                                    MainActivity.dialog1.dismiss();
                                }

                            }
                        });
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // "n:m" tick: forwards ltp, pchange, change and instrument_token as strings with the
            // flag true. A missing field throws inside the try, so that tick is dropped without
            // any log.
            channel.on("n:m", new IMessageCallback() {
                @Override
                public void onMessage(Envelope envelope) {
                    try {
                        if (MainActivity.dialog1.isShowing()) {
                            MainActivity.dialog1.dismiss();
                        }

                        JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());
                        sendBroadCast(true, jsonObject.getString("ltp"), jsonObject.getString("pchange"), jsonObject.getString("change"), jsonObject.getString("instrument_token"));
                    } catch (Exception r) {
                    }

                }
            });

            // "n:i" tick: sends the same broadcast with the flag false and symbol_code in the
            // token position, so EXTRA_UPDATE is the only extra that separates index ticks from
            // instrument ticks.
            channel.on("n:i", new IMessageCallback() {
                @Override
                public void onMessage(Envelope envelope) {
                    try {
                        JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());
                        List<String> topic = new ArrayList<>(Arrays.asList(envelope.getTopic().split(":")));
                        sendBroadCast(false, jsonObject.getString("ltp"), jsonObject.getString("pchange"), jsonObject.getString("change"), jsonObject.getString("symbol_code"));

                    } catch (Exception r) {
                    }

                }
            });
            // "n:s" snapshot: forwards the whole payload as a string and reads only
            // instrument_token from it. A JSON error is printed and no broadcast is sent.
            channel.on("n:s", new IMessageCallback() {
                @Override
                public void onMessage(Envelope envelope) {
                    try {
                        JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());
                        sendBroadCastToSnapQuote(true, envelope.getPayload().toString(), jsonObject.getString("instrument_token"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Order and trade events are merged while holding the Utils.class lock, so on this
            // channel they do not interleave with other code that locks Utils.class while touching
            // the shared lists.
            channel.on("n:order", new IMessageCallback() {
                @Override
                public void onMessage(Envelope envelope) {
                    try {
                        JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());
                        synchronized (Utils.class) { insertDataToList(jsonObject); }
                    } catch (Exception r) {
                    }
                }
            });

            channel.on("n:trade", new IMessageCallback() {
                @Override
                public void onMessage(Envelope envelope) {
                    try {
                        JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());
                        Log.e(TAG + " TRADE ", jsonObject.toString());
                        synchronized (Utils.class) { insertDataToTrades(jsonObject); }

                    } catch (Exception r) {
                    }

                }
            });
        }
    }

    /**
     * Pushes one "s:m" message for each entry in positionItemlist and then in
     * positionItemlistNetwise. The exchange value comes from preferences, using the position's
     * exchange string as the key and "" as the default. For example, a position whose
     * getExchange() is "X" sends whatever is stored under the key "X". A failure on one item is
     * printed and the loop moves on.
     */
    private void addPositionsChannels() {
        if (!PositionsPortfolioFragment.positionItemlist.isEmpty()) {
            for (int i = 0; i < PositionsPortfolioFragment.positionItemlist.size(); i++) {
                try {
                    JsonNode jsonNode = Utils.makeJsonObject("exchange", "instrument_token", prefs1.getString(PositionsPortfolioFragment.positionItemlist.get(i).getExchange(), ""), PositionsPortfolioFragment.positionItemlist.get(i).getInstrument_token());
                    push("s:m", jsonNode);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!PositionsPortfolioFragment.positionItemlistNetwise.isEmpty()) {
            for (int j = 0; j < PositionsPortfolioFragment.positionItemlistNetwise.size(); j++) {
                try {
                    JsonNode jsonNode = Utils.makeJsonObject("exchange", "instrument_token", prefs1.getString(PositionsPortfolioFragment.positionItemlistNetwise.get(j).getExchange(), ""), PositionsPortfolioFragment.positionItemlistNetwise.get(j).getInstrument_token());
                    push("s:m", jsonNode);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same "s:m" push and exchange lookup for each entry of holdingItemlist; an empty list sends
     * nothing.
     */
    private void addHoldingsChannels() {
        if (!HoldingPortfolioFragment.holdingItemlist.isEmpty()) {
            for (int j = 0; j < HoldingPortfolioFragment.holdingItemlist.size(); j++) {
                try {
                    JsonNode jsonNode2 = Utils.makeJsonObject("exchange", "instrument_token", prefs1.getString(HoldingPortfolioFragment.holdingItemlist.get(j).getexchange(), ""), HoldingPortfolioFragment.holdingItemlist.get(j).getinstrument_token());
                    push("s:m", jsonNode2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs only when there is no socket or it is not connected. Any exception from building,
     * connecting or rejoining is logged and swallowed, so callers cannot assume a connected socket
     * afterwards.
     */
    private void socketMethod() {
        if (socket == null || !socket.isConnected()) {
            try {
                // For socketurl resource B, token T and login id L, the URL is B + T +
                // "&login_id=" + L. The token is appended directly to the resource string, with no
                // separator added here.
                String socketUri = getResources().getString(R.string.socketurl) + prefs1.getString("auth_token", "") + "&login_id=" + prefs1.getString("login_id", "");
                // Logs only the base resource, not the URL that carries the token.
                Log.i(TAG, "socketUri " + getResources().getString(R.string.socketurl));
                socket = new Socket(socketUri);
                socket.connect();
                // Rejoins the static "h" channel on the new connection.
                channel.joinPush();
            } catch (Exception e) {
                Log.i(TAG + " Exception", "" + e);
            }
        }
    }

    /**
     * Scans the socket's channels in order and stops at the first topic equal to the argument
     * ignoring case, so "H" and "h" count as the same topic. Needs a non-null socket.
     */
    private static Boolean hasTopic(String topic) {
        Boolean flag = false;
        List<Channel> channels = socket.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getTopic().equalsIgnoreCase(topic)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Joins an arbitrary topic, usually one sent by the watch-list receiver, and does nothing when
     * that topic is already on the socket. It stores the new channel in a local variable that
     * shadows the static field, so push() never sends on these channels. Every exception,
     * including one thrown during reconnection, is swallowed by the outer catch.
     */
    private void socketMethod(String topic) {
        try {
            if (socket == null || !socket.isConnected()) {
                socketMethod();
            }

            if (!hasTopic(topic)) {
                Channel channel = SocketService.socket.chan(topic, null);

                // Same join replies as on "h", except that "ok" does not resend the subscription.
                channel.join()
                        .receive("ok", new IMessageCallback() {
                            @Override
                            public void onMessage(Envelope envelope) {
                                System.out.println("JOINED with " + envelope);
                                if (MainActivity.dialog1.isShowing()) {
                                    MainActivity.dialog1.dismiss();
                                }
                            }
                        })
                        .receive("ignore", new IMessageCallback() {
                            @Override
                            public void onMessage(Envelope envelope) {
                                System.out.println("IGNORE");
                            }
                        })
                        .receive("error", new IMessageCallback() {
                            @Override
                            public void onMessage(Envelope envelope) {
                                System.out.println("Error" + envelope);
                                if (MainActivity.dialog1.isShowing()) {
                                    MainActivity.dialog1.dismiss();
                                }

                            }
                        });


                // Same tick handling as on "h", and it also logs each envelope.
                channel.on("n:m", new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                        Log.i(TAG, "MESSAGE ::" + envelope.toString());
                        try {
                            if (MainActivity.dialog1.isShowing()) {
                                MainActivity.dialog1.dismiss();
                            }
                            JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());

                            sendBroadCast(true, jsonObject.getString("ltp"), jsonObject.getString("pchange"), jsonObject.getString("change"), jsonObject.getString("instrument_token"));


                        } catch (Exception r) {
                        }

                    }
                });

                channel.on("n:s", new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                    }
                });

                // Admin message: the work is posted to the main-thread handler with a 100 ms
                // delay. It records the time, reads raw_message and shows it with the title and
                // tag "ADMIN". A payload without raw_message is dropped silently.
                channel.on("n:am", new IMessageCallback() {
                    @Override
                    public void onMessage(final Envelope envelope) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    time = System.currentTimeMillis();
                                    JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());
                                    sendNotification(jsonObject.getString("raw_message"), "ADMIN");
                                } catch (Exception e) {
                                }

                            }
                        }, 100);
                    }
                });

                channel.on("n:i", new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                        try {
                            JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());
                            List<String> topic = new ArrayList<String>(Arrays.asList(envelope.getTopic().split(":")));
                        } catch (Exception r) {
                        }
                    }
                });

                channel.on("n:u", new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(envelope.getPayload().toString());
                            List<String> topic = new ArrayList<String>(Arrays.asList(envelope.getTopic().split(":")));
                        } catch (Exception r) {

                        }
                    }
                });
                // Order and trade events here call the same merge methods as the "h" channel.
                channel.on("n:order", new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {

                        try {
                            JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());
                            insertDataToList(jsonObject);
                        } catch (Exception r) {
                        }
                    }
                });
                channel.on("n:trade", new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {

                        try {
                            JSONObject jsonObject = new JSONObject(envelope.getPayload().toString());
                            Log.e(TAG + " TRADE ", jsonObject.toString());
                            insertDataToTrades(jsonObject);

                        } catch (Exception r) {
                        }
                    }
                });

                // CLOSE and ERROR events only print the envelope; nothing on this path reconnects
                // or rejoins.
                channel.on(ChannelEvent.CLOSE.getPhxEvent(), new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                        System.out.println("CLOSED: " + envelope.toString());
                    }
                });

                channel.on(ChannelEvent.ERROR.getPhxEvent(), new IMessageCallback() {
                    @Override
                    public void onMessage(Envelope envelope) {
                        System.out.println("ERROR: " + envelope.toString());
                    }
                });

            }

        } catch (Exception e) {
        }
    }

    /**
     * The first argument is the event name, such as "s:n" or "s:m", not a channel topic. If the
     * socket is down it tries to reconnect first, but it pushes either way and always on the
     * static "h" channel. IOException from the channel reaches the caller.
     */
    private void push(String topic, JsonNode log_message) throws IOException {
        if (socket == null || !socket.isConnected()) {
            socketMethod();
            channel.push(topic, log_message);

        } else {
            channel.push(topic, log_message);
        }
    }

    /**
     * Joins a channel whose topic is the instrument token, reconnecting first if needed. It does
     * not consult hasTopic, binds only printing callbacks and keeps no reference to the channel.
     * Any exception is logged.
     */
    private void snapQuoteData(String instrument_token) {
        Channel channel1 = null;
        if (socket == null || !socket.isConnected()) {
            try {
                socketMethod();
            } catch (Exception e) {
            }
        }
        try {
            channel1 = SocketService.socket.chan(instrument_token, null);
            channel1.join()
                    .receive("ignore", new IMessageCallback() {
                        @Override
                        public void onMessage(Envelope envelope) {
                            System.out.println("IGNORE");
                        }
                    })
                    .receive("ok", new IMessageCallback() {
                        @Override
                        public void onMessage(Envelope envelope) {
                            System.out.println("JOINED with " + envelope);
                        }
                    });
            channel1.on(ChannelEvent.CLOSE.getPhxEvent(), new IMessageCallback() {
                @Override
                public void onMessage(Envelope envelope) {
                    System.out.println("CLOSED: " + envelope.toString());
                }
            });

            channel1.on(ChannelEvent.ERROR.getPhxEvent(), new IMessageCallback() {
                @Override
                public void onMessage(Envelope envelope) {
                    System.out.println("ERROR: " + envelope.toString());
                }
            });
        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e));
        }
    }

    /**
     * Unregisters the current receivers first, so a repeated onStartCommand does not register the
     * same objects twice, and then creates fresh ones. On the first start of an instance the
     * fields are null, so the first unregister fails and the shared catch skips the rest. Nothing
     * is lost, because none of that instance's receivers is registered yet.
     */
    private void reciverMethod() {
        try {
            unregisterReceiver(watchListBroadcastReciver);
            unregisterReceiver(addInstrumentToWatchListBroadcastReciver);
            unregisterReceiver(marketBroadcastReciver);
            unregisterReceiver(snapQuoteBroadcastReciver);
            unregisterReceiver(positionsBroadcastReciver);
            unregisterReceiver(positionsActivityBroadcastReciver);
            unregisterReceiver(portFolioDetailActivityBroadcastReciver);
            unregisterReceiver(holdingsBroadcastReciver);
            unregisterReceiver(indexBroadcastReciver);
        } catch (Exception r) {
        }

        // All registrations share one try block, so if one step throws, the receivers after it
        // stay unregistered.
        try {
            watchListBroadcastReciver = new WatchListBroadcastReciver();
            IntentFilter broadcastFilter = new IntentFilter("in.bririlix.ray.ray_mobile.adapter.RecyclerViewAdapter.UPDATE");
            // An intent matches a filter only if every category it carries appears in the filter;
            // adding CATEGORY_DEFAULT lets broadcasts that carry that category through.
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerAppReceiver(watchListBroadcastReciver, broadcastFilter);


            addInstrumentToWatchListBroadcastReciver = new AddInstrumentToWatchListBroadcastReciver();
            IntentFilter broadcastFilter1 = new IntentFilter("in.bririlix.ray.ray_mobile.adapter.UPDATE.INSTRUMENT");
            broadcastFilter1.addCategory(Intent.CATEGORY_DEFAULT);
            registerAppReceiver(addInstrumentToWatchListBroadcastReciver, broadcastFilter1);

            marketBroadcastReciver = new MarketBroadcastReciver();
            IntentFilter broadcastFilter3 = new IntentFilter("in.bririlix.ray.ray_mobile.activities.BuySellActivity");
            broadcastFilter3.addCategory(Intent.CATEGORY_DEFAULT);
            registerAppReceiver(marketBroadcastReciver, broadcastFilter3);

            snapQuoteBroadcastReciver = new SnapQuoteBroadcastReciver();
            IntentFilter broadcastFilter4 = new IntentFilter("in.bririlix.ray.ray_mobile.fragments.SnapQuoteFragment");
            broadcastFilter4.addCategory(Intent.CATEGORY_DEFAULT);
            registerAppReceiver(snapQuoteBroadcastReciver, broadcastFilter4);

            positionsBroadcastReciver = new PositionsBroadcastReciver();
            IntentFilter broadcastFilter6 = new IntentFilter("in.bririlix.ray.ray_mobile.adapter.PositionsPortfolioFragment.UPDATE1");
            broadcastFilter6.addCategory(Intent.CATEGORY_DEFAULT);
            registerAppReceiver(positionsBroadcastReciver, broadcastFilter6);

            positionsActivityBroadcastReciver = new PositionsActivityBroadcastReciver();
            IntentFilter broadcastFilter7 = new IntentFilter("in.bririlix.ray.ray_mobile.activities.PositionPortfolioActivity");
            broadcastFilter7.addCategory(Intent.CATEGORY_DEFAULT);
            registerAppReceiver(positionsActivityBroadcastReciver, broadcastFilter7);

            portFolioDetailActivityBroadcastReciver = new PortFolioDetailActivityBroadcastReciver();
            IntentFilter broadcastFilter8 = new IntentFilter("in.bririlix.ray.ray_mobile.activities.PortfolioDetailActivity");
            broadcastFilter8.addCategory(Intent.CATEGORY_DEFAULT);
            registerAppReceiver(portFolioDetailActivityBroadcastReciver, broadcastFilter8);


            holdingsBroadcastReciver = new HoldingsBroadcastReciver();
            IntentFilter broadcastFilter9 = new IntentFilter("in.bririlix.ray.ray_mobile.adapter.HoldingPortfolioFragment.UPDATE1");
            broadcastFilter9.addCategory(Intent.CATEGORY_DEFAULT);
            registerAppReceiver(holdingsBroadcastReciver, broadcastFilter9);

            indexBroadcastReciver = new IndexBroadcastReciver();
            IntentFilter broadcastFilter10 = new IntentFilter("in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity");
            broadcastFilter10.addCategory(Intent.CATEGORY_DEFAULT);
            registerAppReceiver(indexBroadcastReciver, broadcastFilter10);


        } catch (Exception r) {
        }
    }

    /**
     * On API 33 and above the receivers are registered as not exported, so other apps cannot
     * deliver to them. Below 33 the two-argument form is used, which takes no export flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * The extra positions do not follow the parameter order: UPDATE3 carries the token and UPDATE4
     * the change. For example, ltp "101.5", pchange "0.4", change "0.40" and token "2885" give
     * UPDATE1 "101.5", UPDATE2 "0.4", UPDATE3 "2885" and UPDATE4 "0.40". setPackage limits
     * delivery to this app.
     */
    private void sendBroadCast(Boolean s, String ltp, String pchange, String change, String instrument_token) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_MyUpdate);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE, s);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE1, ltp);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE2, pchange);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE3, instrument_token);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE4, change);
        sendBroadcast(broadcastIntent);
    }


    /**
     * Reads its flag from EXTRA_UPDATE4 and its topic from EXTRA_UPDATE, the reverse of the other
     * receivers, so senders of this action must use these keys. If the flag is true, the
     * subscription is resent. If it is false or missing, the topic is joined through
     * socketMethod(String).
     */
    private class WatchListBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean s = intent.getBooleanExtra(EXTRA_KEY_UPDATE4, false);
            String ins = intent.getStringExtra(EXTRA_KEY_UPDATE);
            if (s) {
                addAllChannels();
            } else {
                socketMethod(ins);
            }
        }
    }

    /**
     * Only the boolean in EXTRA_UPDATE changes behaviour: true resends the "s:n" subscription and
     * false only logs.
     */
    private class AddInstrumentToWatchListBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean s = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
            String ins = intent.getStringExtra(EXTRA_KEY_UPDATE1);
            String c_id = intent.getStringExtra(EXTRA_KEY_UPDATE2);

            if (s) {
                Log.e(TAG, "PUSH ::: " + s);
                pushAll();

            } else {
                Log.e(TAG, "PUSH :: " + s);
            }
        }
    }

    private class PositionsBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Boolean s = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
            } catch (Exception e) {
            }
        }
    }

    private class PositionsActivityBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Boolean s = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
                String ltp = intent.getStringExtra(EXTRA_KEY_UPDATE1);
                String pchange = intent.getStringExtra(EXTRA_KEY_UPDATE2);

                if (s) {
                }
            } catch (Exception e) {
            }
        }
    }

    private class PortFolioDetailActivityBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Boolean s = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
                String ltp = intent.getStringExtra(EXTRA_KEY_UPDATE1);
                String pchange = intent.getStringExtra(EXTRA_KEY_UPDATE2);

                if (s) {
                }
            } catch (Exception e) {
            }
        }
    }

    private class HoldingsBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Boolean s = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);

                if (s) {
                }
            } catch (Exception e) {
            }
        }
    }


    private class IndexBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Boolean s = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);

                if (s) {
                }
            } catch (Exception e) {
            }

        }
    }


    private class MarketBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Boolean s = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
                String ltp = intent.getStringExtra(EXTRA_KEY_UPDATE1);

                if (s) {
                }
            } catch (Exception e) {
            }
        }
    }

    private class SnapQuoteBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.e(TAG, "snapww");
                Boolean s = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false);
                String ltp = intent.getStringExtra(EXTRA_KEY_UPDATE1);
                String pchange = intent.getStringExtra(EXTRA_KEY_UPDATE2);

                if (s) {
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Carries the flag in EXTRA_UPDATE, the raw payload string in EXTRA_UPDATE1 for the receiver
     * to parse, and the token in EXTRA_UPDATE2.
     */
    private void sendBroadCastToSnapQuote(Boolean s, String data, String instrument_token) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_MyUpdate_SNAPQUOTE);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE, s);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE1, data);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE2, instrument_token);
        sendBroadcast(broadcastIntent);
    }

    /**
     * The pending, completed and trade broadcasts share one layout: the insert flag in
     * EXTRA_UPDATE and isAsyncNeed in EXTRA_UPDATE1. Only the action differs.
     */
    private void sendBroadCastToPendingOrder(Boolean s, Boolean isAsyncNeed) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_MyUpdate_Pending_ORDERS);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE, s);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE1, isAsyncNeed);
        sendBroadcast(broadcastIntent);
    }

    private void sendBroadCastToCompletedOrder(Boolean s, Boolean isAsyncNeed) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_MyUpdate_Completed_ORDERS);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE, s);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE1, isAsyncNeed);
        sendBroadcast(broadcastIntent);
    }

    private void sendBroadCastToTrades(Boolean s, Boolean isAsyncNeed) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_MyUpdate_TRADES);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE, s);
        broadcastIntent.putExtra(EXTRA_KEY_UPDATE1, isAsyncNeed);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Merges one order event into the pending and completed lists. When both lists are empty, the
     * event is only logged and dropped. Any missing field or other exception aborts the merge and
     * is logged with " SS ".
     */
    private void insertDataToList(JSONObject jsonObject) {
        Log.e(TAG, jsonObject.toString());


        if (!Utils.ordersArrayListPending.isEmpty() || !Utils.ordersArrayListComplete.isEmpty()) {
            try {
                String order_status = jsonObject.getString("order_status");
                // These four statuses, compared ignoring case, count as finished and move the
                // order toward the completed list; any other status updates or adds a pending
                // entry.
                if (order_status.equalsIgnoreCase("rejected") || order_status.equalsIgnoreCase("cancelled") ||
                        order_status.equalsIgnoreCase("complete") || order_status.equalsIgnoreCase("cancelled after market order")) {
                    Boolean flag2 = false;
                    if (!Utils.ordersArrayListComplete.isEmpty()) {
                        // An order already in the completed list is refreshed in place. flag2 then
                        // stops a second copy from being added below.
                        for (OrderItem c : Utils.ordersArrayListComplete) {
                            if (c.getOms_order_id() != null && c.getOms_order_id().equalsIgnoreCase(jsonObject.getString("oms_order_id"))) {
                                flag2 = true;
                                jsonInsert(jsonObject, c, "completed_orders");
                                break;
                            }
                        }
                    }

                    if (!Utils.ordersArrayListPending.isEmpty()) {
                        for (final OrderItem pending : Utils.ordersArrayListPending) {
                            if (pending.getOms_order_id() != null && pending.getOms_order_id().equalsIgnoreCase(jsonObject.getString("oms_order_id"))) {
                                // Removing inside the for-each loop is followed straight away by
                                // break, so the iterator is never advanced after the list has
                                // changed.
                                Utils.ordersArrayListPending.remove(pending);
                                sendBroadCastToPendingOrder(false, false);
                                break;
                            }
                        }
                    }

                    // Adds a new completed entry only if no match was found and the list head does
                    // not already have this oms_order_id. Example: pending holds order "A1" and an
                    // event arrives with order "A1" and status "complete". "A1" is not in the
                    // completed list, so it is removed from pending and a (false, false) pending
                    // broadcast is sent. It is then inserted at index 0 of completed and a (true,
                    // false) completed broadcast is sent.
                    if (!flag2 && (Utils.ordersArrayListComplete.isEmpty() || !(Utils.ordersArrayListComplete.get(0).getOms_order_id().equalsIgnoreCase(jsonObject.getString("oms_order_id"))))) {
                        Utils.ordersArrayListComplete.add(0, jsonInsert(jsonObject, "completed_orders"));
                        sendBroadCastToCompletedOrder(true, false);
                    }

                } else {

                    // Not finished: refresh the matching pending entry in place and send (false,
                    // false), or, when there is no match, insert a new entry at index 0 and send
                    // (true, false).
                    Boolean flag = false;
                    for (OrderItem p : Utils.ordersArrayListPending) {
                        if (p.getOms_order_id() != null && p.getOms_order_id().equalsIgnoreCase(jsonObject.getString("oms_order_id"))) {
                            flag = true;
                            jsonInsert(jsonObject, p, "pending_orders");
                            sendBroadCastToPendingOrder(false, false);
                            break;
                        }
                    }

                    if (!flag) {
                        Utils.ordersArrayListPending.add(0, jsonInsert(jsonObject, "pending_orders"));
                        sendBroadCastToPendingOrder(true, false);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, " SS " + e);
            }
        }
    }

    /**
     * Deduplicates only against the newest trade. For example, with head trade_id "T9", a repeat
     * "T9" is ignored and "T10" is inserted at index 0 with a (true, false) broadcast. When the
     * list is empty nothing is added, and the broadcast is (true, true).
     */
    private void insertDataToTrades(JSONObject jsonObject) {
        if (!Utils.tradeList.isEmpty()) {
            try {
                if (!Utils.tradeList.get(0).gettrade_id().equalsIgnoreCase(jsonObject.getString("trade_id"))) {
                    Utils.tradeList.add(0, jsonInsertToTrades(jsonObject));
                    sendBroadCastToTrades(true, false);
                }
            } catch (Exception e) {
                Log.e(TAG, " TR " + e);
            }

        } else {
            sendBroadCastToTrades(true, true);
        }


    }

    /**
     * Builds a new OrderItem from the payload inside one try block. Each org.json getter throws on
     * a missing or mistyped key, so filling stops at the first such key, yet the partly filled
     * item is still returned and inserted. Order entry time is copied from exchange_time. Unlike
     * the in-place variant, this one sets neither nest_request_id nor the leg indicator.
     */
    private static OrderItem jsonInsert(JSONObject jsonObject, String pending_orders) {
        OrderItem orderItem = new OrderItem();
        try {
            orderItem.setOrderState(pending_orders);
            orderItem.setValidity(jsonObject.getString("validity"));
            orderItem.setUser_order_id(jsonObject.getString("user_order_id"));
            orderItem.setTrigger_price(jsonObject.getString("trigger_price"));
            orderItem.setTransaction_type(jsonObject.getString("transaction_type"));
            orderItem.setTrading_symbol(jsonObject.getString("trading_symbol"));
            orderItem.setProduct(jsonObject.getString("product"));
            orderItem.setOrder_type(jsonObject.getString("order_type"));
            orderItem.setOrder_status(jsonObject.getString("order_status"));
            orderItem.setOms_order_id(jsonObject.getString("oms_order_id"));
            orderItem.setLogin_id(jsonObject.getString("login_id"));
            orderItem.setExchange_order_id(jsonObject.getString("exchange_order_id"));
            orderItem.setExchange(jsonObject.getString("exchange"));
            orderItem.setClient_id(jsonObject.getString("client_id"));
            orderItem.setRemaining_quantity(jsonObject.getInt("remaining_quantity"));
            orderItem.setQuantity(jsonObject.getInt("quantity"));
            orderItem.setPrice(jsonObject.getDouble("price"));
            orderItem.setLotsize(jsonObject.getDouble("lotsize"));
            orderItem.setInstrument_token(jsonObject.getLong("instrument_token"));
            orderItem.setFilled_quantity(jsonObject.getInt("filled_quantity"));
            orderItem.setExchange_time(jsonObject.getLong("exchange_time"));
            orderItem.setDisclosed_quantity(jsonObject.getInt("disclosed_quantity"));
            orderItem.setAverage_price(jsonObject.getDouble("average_price"));
            if (jsonObject.getString("rejection_reason") != null) {
                orderItem.setRejection_reason(jsonObject.getString("rejection_reason"));
            }
            orderItem.setOrder_entry_time(jsonObject.getLong("exchange_time"));
        } catch (Exception e) {
        }
        return orderItem;
    }

    /**
     * Same partial-fill rule as jsonInsert. filled_quantity is read as a long and stored as text,
     * so 50 becomes "50". A partly filled item is still returned.
     */
    private static TradeItem jsonInsertToTrades(JSONObject jsonObject) {
        TradeItem tradeItem = new TradeItem();
        try {
            tradeItem.setuser_order_id(jsonObject.getString("user_order_id"));
            tradeItem.settransaction_type(jsonObject.getString("transaction_type"));
            tradeItem.settrading_symbol(jsonObject.getString("trading_symbol"));
            tradeItem.settrade_price((jsonObject.getDouble("trade_price")));
            tradeItem.settrade_id(jsonObject.getString("trade_id"));
            tradeItem.setproduct(jsonObject.getString("product"));
            tradeItem.setoms_order_id(jsonObject.getString("oms_order_id"));
            tradeItem.setinstrument_token(jsonObject.getLong("instrument_token"));
            tradeItem.setfilled_quantity(String.valueOf(jsonObject.getLong("filled_quantity")));
            tradeItem.setexchange_time(jsonObject.getLong("exchange_time"));
            tradeItem.setexchange_order_id(jsonObject.getString("exchange_order_id"));
            tradeItem.setexchange(jsonObject.getString("exchange"));
        } catch (Exception e) {
        }
        return tradeItem;
    }

    /**
     * Updates an existing OrderItem in place, so its position and identity in the list do not
     * change. It also sets nest_request_id (an int turned into text) and clears the leg indicator.
     * It never sets the order entry time, so that keeps its earlier value. Errors stop filling
     * midway and are logged.
     */
    private static void jsonInsert(JSONObject jsonObject, OrderItem orderItem, String pending_orders) {
        try {
            orderItem.setOrderState(pending_orders);
            orderItem.setValidity(jsonObject.getString("validity"));
            orderItem.setUser_order_id(jsonObject.getString("user_order_id"));
            orderItem.setTrigger_price(jsonObject.getString("trigger_price"));
            orderItem.setTransaction_type(jsonObject.getString("transaction_type"));
            orderItem.setTrading_symbol(jsonObject.getString("trading_symbol"));
            orderItem.setProduct(jsonObject.getString("product"));
            orderItem.setOrder_type(jsonObject.getString("order_type"));
            orderItem.setOrder_status(jsonObject.getString("order_status"));
            orderItem.setOms_order_id(jsonObject.getString("oms_order_id"));
            orderItem.setNest_request_id(String.valueOf(jsonObject.getInt("nest_request_id")));
            orderItem.setLogin_id(jsonObject.getString("login_id"));
            orderItem.setExchange_order_id(jsonObject.getString("exchange_order_id"));
            orderItem.setExchange(jsonObject.getString("exchange"));
            orderItem.setClient_id(jsonObject.getString("client_id"));
            orderItem.setRemaining_quantity(jsonObject.getInt("remaining_quantity"));
            orderItem.setQuantity(jsonObject.getInt("quantity"));
            orderItem.setPrice(jsonObject.getDouble("price"));
            orderItem.setLotsize(jsonObject.getDouble("lotsize"));
            orderItem.setInstrument_token(jsonObject.getLong("instrument_token"));
            orderItem.setFilled_quantity(jsonObject.getInt("filled_quantity"));
            orderItem.setExchange_time(jsonObject.getLong("exchange_time"));
            orderItem.setDisclosed_quantity(jsonObject.getInt("disclosed_quantity"));
            orderItem.setAverage_price(jsonObject.getDouble("average_price"));
            orderItem.setLegOrderIndicator("");
            if (jsonObject.getString("rejection_reason") != null) {
                orderItem.setRejection_reason(jsonObject.getString("rejection_reason"));
            }
        } catch (Exception e) {
            Log.e("SocketService",e.toString());
        }
    }

    /**
     * Writes "notify" = true with a synchronous commit before anything else, even when the message
     * turns out to be a repeat and is not shown. The notification uses the avatar icon, the
     * default notification sound, auto-cancel and high priority.
     */
    private void sendNotification(String p,String ADMIN) {

        editor.putBoolean("notify", true);
        editor.commit();

        Notification.Builder builder = new Notification.Builder(this);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.avatar);
        Uri alarmSound =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setContentTitle(ADMIN);
        builder.setContentText(p);
        builder.setSmallIcon(R.mipmap.avatar);
        builder.setSound(alarmSound);
        builder.setAutoCancel(true);
        builder.setLargeIcon(icon).setPriority(Notification.PRIORITY_HIGH);
        // On API 26 and above the channel id comes from MyFirebaseMessagingService, so admin
        // messages share that channel. Creating a channel whose id already exists does not change
        // its importance.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID, "title", NotificationManager.IMPORTANCE_HIGH));
            builder.setChannelId(MyFirebaseMessagingService.NOTIFICATION_CHANNEL_ID);
        }

        // On API 24 and above the text goes in as summary text; older versions use bigText so the
        // whole message can expand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            builder.setStyle(new Notification.BigTextStyle().setSummaryText(p));

            // Skipped when the text equals the previous admin message ignoring case, so "Market
            // closed" followed by "MARKET CLOSED" shows only once. Each shown message uses the tag
            // "ADMIN" and a random id from 1 to 2000, so it replaces an earlier one only if the
            // same id is drawn.
            if(p.equalsIgnoreCase(AdminMessage)){
                }else{
                notificationManager.notify(ADMIN, randInt(1,2000), builder.build());
            }

        } else{

            builder.setStyle(new Notification.BigTextStyle().bigText(p));

            if(p.equalsIgnoreCase(AdminMessage)){
            }else{
                notificationManager.notify(ADMIN, randInt(1,2000), builder.build());
            }
        }

        // Updated whether or not the message was shown, so only back-to-back repeats are
        // suppressed: A, A, B, A shows A, B, A.
        AdminMessage = p;


    }

    /**
     * With min 1 and max 2000, the bound is 2000, nextInt gives 0 to 1999, and adding 1 gives 1 to
     * 2000. A new Random is created on every call.
     */
    private static int randInt(int min, int max) {

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = new Random().nextInt((max - min) + 1) + min;

        return randomNum;
    }
}
