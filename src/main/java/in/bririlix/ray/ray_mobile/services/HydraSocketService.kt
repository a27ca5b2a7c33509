/*
 * Keeps a market-data socket (HydraSocket) and a Phoenix channel socket open for the app, and
 * turns what arrives on them into broadcasts limited to this package. Screens ask for subscribe or
 * unsubscribe by broadcasting an action named after themselves. A registered receiver handles that
 * broadcast, or on the first start the open callback replays the "type" extra. Either way a
 * matching helper sends subscription text through hydraSocket. Market messages are routed by their
 * "mode" field to one of four broadcast actions, while order and trade notifications from the
 * Phoenix channel update the shared lists in Utils before a list-change broadcast goes out.
 * onStartCommand must run first: it sets prefs1 and creates hydraSocket, which every helper
 * dereferences with !!.
 */
package `in`.bririlix.ray.ray_mobile.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.IBinder
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log

import `in`.bririlix.ray.ray_mobile.R
import `in`.bririlix.ray.ray_mobile.fragments.HoldingPortfolioFragment
import `in`.bririlix.ray.ray_mobile.fragments.PositionsPortfolioFragment
import `in`.bririlix.ray.ray_mobile.fragments.WatchListFragment
import `in`.bririlix.ray.ray_mobile.hydrasocket.HydraSocket
import `in`.bririlix.ray.ray_mobile.hydrasocket.IErrorCallback
import `in`.bririlix.ray.ray_mobile.hydrasocket.IMessageCallback
import `in`.bririlix.ray.ray_mobile.hydrasocket.ISocketOpenCallback
import `in`.bririlix.ray.ray_mobile.model.OrderItem
import `in`.bririlix.ray.ray_mobile.model.TradeItem
import `in`.bririlix.ray.ray_mobile.utils.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject
import org.phoenixframework.channels.Channel
import org.phoenixframework.channels.Envelope
import org.phoenixframework.channels.Socket
import org.phoenixframework.channels.IErrorCallback as PhoenixErrorCallback
import org.phoenixframework.channels.IMessageCallback as PhoenixMessageCallback
import org.phoenixframework.channels.ISocketOpenCallback as PhoenixOpenCallback

/**
 * PreferenceManager from android.preference and String.toUpperCase are deprecated APIs used
 * throughout the class; the suppression covers their warnings for all members at once.
 */
@Suppress("DEPRECATION")
class HydraSocketService : Service() {
    /**
     * Action names and extra keys here are the contract with the screens that send and receive
     * these broadcasts, so changing a string breaks delivery silently rather than at compile time.
     */
    companion object {
        /**
         * Used only as the Log tag.
         */
        private var TAG = HydraSocketService::class.java.name
        /**
         * Sent for market messages with mode 4; EXTRA_KEY_UPDATE1 carries the whole message JSON
         * text and EXTRA_KEY_UPDATE2 its token.
         */
        const val ACTION_MyUpdate_SNAPQUOTE = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE"
        /**
         * Sent for mode 10 messages, with the full JSON text in EXTRA_KEY_UPDATE1.
         */
        const val ACTION_MyUpdate_ExchangeMessages = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.ExchangeMessages"
        /**
         * Sent for mode 9 messages, with the full JSON text in EXTRA_KEY_UPDATE1.
         */
        const val ACTION_MyUpdate_MarketStatus = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.MarketStatus"
        /**
         * The six keys are positional and their meaning depends on the action. For
         * ACTION_MyUpdate, UPDATE1 is ltp, UPDATE2 pchange, UPDATE3 token, UPDATE4 change and
         * UPDATE5 exchange. In incoming requests UPDATE is the subscribe (true) or unsubscribe
         * (false) flag, and UPDATE1 and UPDATE2 carry a token and an exchange code. The watch-list
         * receiver is the exception: it reads its flag from UPDATE4.
         */
        const val EXTRA_KEY_UPDATE = "EXTRA_UPDATE"
        const val EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1"
        const val EXTRA_KEY_UPDATE2 = "EXTRA_UPDATE2"
        const val EXTRA_KEY_UPDATE3 = "EXTRA_UPDATE3"
        const val EXTRA_KEY_UPDATE4 = "EXTRA_UPDATE4"
        const val EXTRA_KEY_UPDATE5 = "EXTRA_UPDATE5"
        /**
         * The pending, completed and trade actions each carry two Booleans: UPDATE is true when a
         * new item went into the list and false when an existing one changed or was removed, and
         * UPDATE1 is the isAsyncNeed argument.
         */
        const val ACTION_MyUpdate_Pending_ORDERS = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.pendingorders"
        const val ACTION_MyUpdate_Completed_ORDERS = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.completedorders"
        const val ACTION_MyUpdate_TRADES = "in.bririlix.ray.ray_mobile.services.SocketService.UPDATE.trades"
        /**
         * Sent for every mode 2 tick; index tokens get an extra copy with the flag set to false.
         */
        const val ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.services.HydraSocketService.UPDATE"
        /**
         * Exposed as a plain static field for Java callers; set true on every onStartCommand and
         * false in onDestroy.
         */
        @JvmField
        var isHydraSocketRunning = false
    }

    /**
     * Null until the first onStartCommand, and its non-null state is what marks later starts as
     * "already running"; created once per service instance and closed in onDestroy.
     */
    private var hydraSocket :HydraSocket ?= null
    /**
     * Holds auth_token and login_id for the Phoenix URL, and maps an upper-cased exchange name to
     * a numeric exchange code as text. Lookups default to "1", so an exchange with no stored code
     * is subscribed with code 1.
     */
    internal var prefs1: SharedPreferences? = null
    /**
     * Each receiver field keeps the last registered instance so that intializeReceivers and
     * onDestroy can unregister exactly that object before it is replaced.
     */
    private var watchListBroadcastReceiver: WatchListBroadcastReceiver? = null
    private var holdingsBroadcastReceiver: HoldingsBroadcastReceiver? = null
    private var portFolioDetailActivityBroadcastReciver: PortFolioDetailActivityBroadcastReciver? = null
    private var positionsBroadcastReceiver: PositionsBroadcastReceiver? = null
    private var positionsActivityBroadcastReciver: PositionsActivityBroadcastReciver? = null
    private var addInstrumentToWatchListBroadcastReceiver: AddInstrumentToWatchListBroadcastReceiver? = null
    private var snapQuoteBroadcastReceiver: SnapQuoteBroadcastReceiver? = null
    private var orderFormBroadcastReceiver: OrderFormBroadcastReceiver? = null
    private var ltpSnapQuoteBroadcastReceiver:LtpSnapQuoteBroadcastReceiver ?= null


    /**
     * Built inside initialize from the auth token and login id; internal so the nested open
     * callback can reach it.
     */
    internal var pheonixSocket: Socket ?= null
    /**
     * Assigned by PhoenixSocketOpenCallback each time the Phoenix socket opens, replacing any
     * earlier channel.
     */
    internal var pheonixChannel: Channel ?= null

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Returning null refuses binding; clients interact only through start intents and broadcasts.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Runs on every startService. The first call creates hydraSocket and connects on a background
     * coroutine. Later calls skip creation, re-register the receivers and forward the start intent
     * as a broadcast of its "type", so a screen's request is served either way.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Must be set before initialize is launched, because initialize and its callbacks read
        // prefs1 with !!.
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this)
        isHydraSocketRunning = true


        // Captured before the null check, so on the very first start it is false and the "type"
        // request is left to the socket open callback instead of being broadcast to receivers that
        // could not yet send anything.
        val running = hydraSocket != null
        if (hydraSocket == null) {
            hydraSocket = HydraSocket(resources.getString(R.string.hydra_socketurl))
            // Connecting runs on the IO dispatcher to stay off the main thread; the first start's
            // intent must be non-null, since its "type" extra is read again once the socket opens.
            GlobalScope.launch(Dispatchers.IO) {
                initialize(intent!!)
            }
        }

        // Runs on every start, replacing receivers rather than adding duplicates, so a broadcast
        // is handled once no matter how often the service was started.
        intializeReceivers()
        // a later start's subscription goes to the receivers, as the screen's broadcast of the same type does
        if (running) intent?.getStringExtra("type")?.let { sendBroadcast(Intent(it).putExtras(intent).setPackage(packageName)) }

        // If the process is killed the system does not recreate the service by itself; a screen
        // has to start it again.
        return START_NOT_STICKY
    }

    /**
     * Builds and connects both sockets, then attaches their callbacks; any exception during setup
     * is swallowed, which leaves the sockets in whatever state they reached.
     */
    fun initialize(intent: Intent){
        try {
            // The auth token is appended right after the socketurl resource with no separator,
            // followed by "&login_id=" and the login id; a missing preference contributes an empty
            // string instead of failing.
            pheonixSocket = Socket(resources.getString(R.string.socketurl)+prefs1!!.getString("auth_token", "")+"&login_id="+prefs1!!.getString("login_id", ""))
            hydraSocket!!.connect()
            pheonixSocket!!.connect()

            // When the market socket opens, the start intent's "type" is mapped to the same helper
            // that the receiver for that action would call, so the first screen's request is sent
            // only once the socket can carry it.
            hydraSocket!!.onOpen(object : ISocketOpenCallback {
                override fun onOpen() {
                    // Exchange messages are always subscribed once the socket is open
                    hydraSocket!!.subscribe("{\"a\": \"subscribe\", \"v\": [1,2,3,4,6], \"m\": \"exchange_messages\"}")
                    // Read from the intent captured at the first start, so later starts do not
                    // change what is replayed here.
                    val type = intent.getStringExtra("type")

                    type?.let {
                        // Only the eight listed actions are handled; any other type, including the
                        // watch-list adapter's RecyclerViewAdapter.UPDATE action, does nothing on
                        // open.
                        when (type) {

                            "in.bririlix.ray.ray_mobile.adapter.PositionsPortfolioFragment.UPDATE1" ->{
                                positionsPortfolioFragmentSubscription(intent)
                            }
                            "in.bririlix.ray.ray_mobile.adapter.UPDATE.INSTRUMENT" ->  {
                                watchlistSubscriptions(intent)
                            }
                            "in.bririlix.ray.ray_mobile.adapter.HoldingPortfolioFragment.UPDATE1" ->{
                                holdingPortfolioFragmentSubscription(intent)
                            }

                            "in.bririlix.ray.ray_mobile.activities.PortfolioDetailActivity" ->{
                                portFolioDetailActivitySubscription(intent)
                            }

                            "in.bririlix.ray.ray_mobile.activities.PositionPortfolioActivity" ->{
                                positionPortfolioActivitySubscription(intent)
                            }

                            "in.bririlix.ray.ray_mobile.fragments.SnapQuoteFragment" ->{
                                snapQuoteFragmentSubscription(intent)
                            }

                            "in.bririlix.ray.ray_mobile.activities.BuySellActivity" ->{
                                buySellActivitySubscription(intent)
                            }

                            "in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity" ->{
                                snapQuoteActivitySubscription(intent)
                            }
                        }
                    }


                }
            }).onMessage(object : IMessageCallback {
                // Parses each text frame as JSON and dispatches on "mode". A frame that is not
                // JSON, lacks "mode" or lacks any field the branch reads is dropped silently by
                // the outer catch.
                override fun onMessage(payload: String) {
                    try {
                        val jsonObject = JSONObject(payload)
                        // Modes 2, 4, 9 and 10 each go to a different broadcast; every other mode
                        // is ignored.
                        when(jsonObject.getInt("mode")){
                            2 ->{
                                var token = jsonObject.getString("token")
                                // The value is discarded, but the read still requires the field: a
                                // mode 2 frame without volume_traded throws and no broadcast is
                                // sent for it.
                                jsonObject.getString("volume_traded")
                                var ltp = jsonObject.getString("ltp")
                                var change = jsonObject.getString("change")
                                var pchange = jsonObject.getString("pchange")
                                val exchange = jsonObject.getString("exchange")
                                // For the two index tokens named in resources a broadcast with the
                                // flag false is sent first, and then, as for every token, one with
                                // true. An index tick therefore yields two broadcasts in that
                                // order, while any other token yields one.
                                if(token == resources.getString(R.string.index_token_one) || token == resources.getString(R.string.index_token_two)){
                                    sendBroadCast(false,ltp,pchange,change,token,exchange)
                                }
                                sendBroadCast(true,ltp,pchange,change,token,exchange)
                            }
                            // The inner catch only guards the token read, which the outer catch
                            // would also cover; a frame without "token" sends nothing.
                            4 ->{
                                try {
                                    val tk = jsonObject.getString("token")
                                    sendBroadCastToSnapQuote(true, jsonObject.toString(), tk)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                            }
                            10 ->{
                                sendBroadCastToExchangeMessages(true, jsonObject.toString())
                            }
                            9 ->{
                                sendBroadCastToMarketStatus(true, jsonObject.toString())
                            }
                        }
                    }
                    catch (e: Exception) {
                    }
                }
            }).onError(IErrorCallback { })

            // Only the open callback does work: it creates and joins the channel. The message and
            // error lambdas ignore their input.
            pheonixSocket!!.onOpen(PhoenixSocketOpenCallback(this))
                    .onMessage(PhoenixMessageCallback { })
                    .onError(PhoenixErrorCallback { })

        } catch (e: Exception) {

        }
    }

    /**
     * Ignores every error reason it is given.
     */
    internal object HydraSocketErrorCallback : IErrorCallback {
        override fun onError(reason: String) {
        }
    }

    /**
     * Holds the service so that the channel, created only once the Phoenix socket is open, can be
     * stored on it and its notifications can update the service's lists.
     */
    internal class PhoenixSocketOpenCallback(private val hydraService: HydraSocketService) : PhoenixOpenCallback {
        override fun onOpen() {
            // Topic "h" joined with no payload; a reconnect runs this again and the field then
            // points at the new channel.
            hydraService.pheonixChannel = hydraService.pheonixSocket!!.chan("h", null)

            try {
                // Only an "ok" join reply triggers the "s:n" push, whose payload
                // Utils.makeJsonObject builds from the key client_id and the stored login id. The
                // "ignore" and "error" replies are accepted and dropped.
                hydraService.pheonixChannel!!.join()
                        .receive("ok") { envelope ->
                            hydraService.pheonixChannel!!.push("s:n", Utils.makeJsonObject("client_id", hydraService.prefs1!!.getString("login_id", "")))
                        }
                        .receive("ignore") { envelope ->
                        }
                        .receive("error") { envelope ->
                        }
            } catch (e: Exception) {
            }

            // Handlers are registered after join is sent and independently of its reply. Each
            // payload is reparsed from its text form, and any failure drops that notification.
            hydraService.pheonixChannel!!.on("n:order") { message ->
                try {
                    // Both the order and trade handlers lock the Utils class object, so list
                    // updates from the two events never interleave with each other or with other
                    // code that locks the same monitor.
                    synchronized(Utils::class.java) { hydraService.insertDataToList(JSONObject(message.payload.toString())) }
                } catch (e: Exception) {
                }

            }

            // Trade notifications follow the same locking and error-dropping rule as orders.
            hydraService.pheonixChannel!!.on("n:trade") { message ->
                try {
                    synchronized(Utils::class.java) { hydraService.insertDataToTrades(JSONObject(message.payload.toString())) }
                } catch (e: Exception) {
                }
            }

        }
    }

    /**
     * Ignores every envelope it receives.
     */
    internal object PhoenixSocketMessageCallback : PhoenixMessageCallback {
        override fun onMessage(message: Envelope) {
        }
    }

    /**
     * Ignores every error reason it receives.
     */
    internal object PhoenixSocketErrorCallback : PhoenixErrorCallback {
        override fun onError(reason: String) {

        }
    }

    /**
     * Subscribes compact_marketdata for each holding. The exchange name is upper-cased and looked
     * up in prefs, so "nse" reads key "NSE", and a missing key gives code 1. A non-numeric code or
     * token throws out of the loop, and the holdings after it are not subscribed.
     */
    private fun pushHoldingsList(){
        if(HoldingPortfolioFragment.holdingItemlist.size>0) {
            for(countItems in HoldingPortfolioFragment.holdingItemlist) {
                hydraSocket!!.subscribe(Utils.subscriptionText(prefs1!!.getString(countItems.getexchange().toUpperCase(),"1")!!.toInt(), countItems.getinstrument_token().toLong(),"compact_marketdata"))
            }
        }
    }

    // Unsubscription messages are sent through the same subscribe call
    private fun unPushHoldingsList(){
        // The same lookup as pushHoldingsList, so an instrument is unsubscribed under the same
        // exchange code it was subscribed with.
        if(HoldingPortfolioFragment.holdingItemlist.size>0) {
            for(countItems in HoldingPortfolioFragment.holdingItemlist) {
                hydraSocket!!.subscribe(Utils.unSubscriptionText(prefs1!!.getString(countItems.getexchange().toUpperCase(),"1")!!.toInt(), countItems.getinstrument_token().toLong(),"compact_marketdata"))
            }
        }
    }

    /**
     * Walks both position lists in turn; an instrument present in both is subscribed twice, and an
     * empty list contributes nothing.
     */
    private fun pushPositionsList(){
        if(PositionsPortfolioFragment.positionItemlist.size>0) {
            for(countItems in PositionsPortfolioFragment.positionItemlist) {
                hydraSocket!!.subscribe(Utils.subscriptionText(prefs1!!.getString(countItems.exchange.toUpperCase(),"1")!!.toInt(), countItems.instrument_token.toLong(),"compact_marketdata"))
            }
        }
        if(PositionsPortfolioFragment.positionItemlistNetwise.size>0) {
            for(countItems in PositionsPortfolioFragment.positionItemlistNetwise) {
                hydraSocket!!.subscribe(Utils.subscriptionText(prefs1!!.getString(countItems.exchange.toUpperCase(),"1")!!.toInt(), countItems.instrument_token.toLong(),"compact_marketdata"))
            }
        }
    }

    /**
     * Mirrors pushPositionsList over both lists, so each subscribe sent there is matched by one
     * unsubscribe.
     */
    private fun unPushPositionsList(){
        if(PositionsPortfolioFragment.positionItemlist.size>0) {
            for(countItems in PositionsPortfolioFragment.positionItemlist) {
                hydraSocket!!.subscribe(Utils.unSubscriptionText(prefs1!!.getString(countItems.exchange.toUpperCase(),"1")!!.toInt(), countItems.instrument_token.toLong(),"compact_marketdata"))
            }
        }
        if(PositionsPortfolioFragment.positionItemlistNetwise.size>0) {
            for(countItems in PositionsPortfolioFragment.positionItemlistNetwise) {
                hydraSocket!!.subscribe(Utils.unSubscriptionText(prefs1!!.getString(countItems.exchange.toUpperCase(),"1")!!.toInt(), countItems.instrument_token.toLong(),"compact_marketdata"))
            }
        }
    }


    /**
     * Subscribes every watch-list row, then always subscribes the two index tokens on exchange
     * code 1, even when the list is empty.
     */
    fun pushWatchList(){
        try{
            // A failure on one row is logged and ends the loop, but the index subscriptions below
            // are outside the try and still run.
            if(WatchListFragment.mDataSet.size>0){
                for(countItem in WatchListFragment.mDataSet){
                    Log.e(TAG,countItem.symbol)
                    hydraSocket!!.subscribe(Utils.subscriptionText(prefs1!!.getString(countItem.exchange.toUpperCase(),"1")!!.toInt(),countItem.code.toLong(),"compact_marketdata"))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG,e.toString())
        }
        hydraSocket!!.subscribe(Utils.subscriptionText(1, resources.getString(R.string.index_token_one).toLong(),"compact_marketdata"))
        hydraSocket!!.subscribe(Utils.subscriptionText(1, resources.getString(R.string.index_token_two).toLong(),"compact_marketdata"))
    }
    /**
     * Unregisters any receiver from an earlier start, then registers fresh instances. Each
     * unregister has its own try, so a receiver that was never registered, as on the first start
     * when the fields are null, does not stop the rest.
     */
    private fun intializeReceivers(){
        try {
            this.unregisterReceiver(watchListBroadcastReceiver)
        } catch (e: Exception) {

        }

        try {
            this.unregisterReceiver(holdingsBroadcastReceiver)
        } catch (e: Exception) {

        }

        try {
            this.unregisterReceiver(portFolioDetailActivityBroadcastReciver)
        } catch (e: Exception) {

        }

        try {
            this.unregisterReceiver(positionsBroadcastReceiver)
        } catch (e: Exception) {

        }


        try {
            this.unregisterReceiver(positionsActivityBroadcastReciver)
        } catch (e: Exception) {

        }

        try {
            this.unregisterReceiver(addInstrumentToWatchListBroadcastReceiver)
        } catch (e: Exception) {

        }


        try {
            this.unregisterReceiver(snapQuoteBroadcastReceiver)
        } catch (e: Exception) {

        }

        try {
            this.unregisterReceiver(ltpSnapQuoteBroadcastReceiver)
        } catch (e: Exception) {

        }


        try {
            unregisterReceiver(orderFormBroadcastReceiver)
        } catch (e: Exception) {

        }

        // All registrations share one try, so an exception on one skips every registration after
        // it. Each filter adds CATEGORY_DEFAULT; a sender's intent matches as long as all of its
        // categories are in the filter, including an intent that has none.
        try {
            watchListBroadcastReceiver = WatchListBroadcastReceiver()
            // The only filter whose receiver reads its flag from EXTRA_KEY_UPDATE4 instead of
            // EXTRA_KEY_UPDATE.
            val intentFilter = IntentFilter("in.bririlix.ray.ray_mobile.adapter.RecyclerViewAdapter.UPDATE")
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
            registerReceiver(watchListBroadcastReceiver, intentFilter)

            positionsBroadcastReceiver = PositionsBroadcastReceiver()
            val intentFilter10 = IntentFilter("in.bririlix.ray.ray_mobile.adapter.PositionsPortfolioFragment.UPDATE1")
            intentFilter10.addCategory(Intent.CATEGORY_DEFAULT)
            registerReceiver(positionsBroadcastReceiver, intentFilter10)

            positionsActivityBroadcastReciver = PositionsActivityBroadcastReciver()
            val intentFilter4 = IntentFilter("in.bririlix.ray.ray_mobile.activities.PositionPortfolioActivity")
            intentFilter4.addCategory(Intent.CATEGORY_DEFAULT)
            registerReceiver(positionsActivityBroadcastReciver, intentFilter4)

            holdingsBroadcastReceiver = HoldingsBroadcastReceiver()
            val intentFilter11 = IntentFilter("in.bririlix.ray.ray_mobile.adapter.HoldingPortfolioFragment.UPDATE1")
            intentFilter11.addCategory(Intent.CATEGORY_DEFAULT)
            registerReceiver(holdingsBroadcastReceiver, intentFilter11)

            portFolioDetailActivityBroadcastReciver = PortFolioDetailActivityBroadcastReciver()
            val intentFilter12 = IntentFilter("in.bririlix.ray.ray_mobile.activities.PortfolioDetailActivity")
            intentFilter12.addCategory(Intent.CATEGORY_DEFAULT)
            registerReceiver(portFolioDetailActivityBroadcastReciver, intentFilter12)

            addInstrumentToWatchListBroadcastReceiver = AddInstrumentToWatchListBroadcastReceiver()
            val intentFilter7 = IntentFilter("in.bririlix.ray.ray_mobile.adapter.UPDATE.INSTRUMENT")
            intentFilter7.addCategory(Intent.CATEGORY_DEFAULT)
            registerReceiver(addInstrumentToWatchListBroadcastReceiver, intentFilter7)

            ltpSnapQuoteBroadcastReceiver = LtpSnapQuoteBroadcastReceiver()
            val intentFilter3 = IntentFilter("in.bririlix.ray.ray_mobile.activities.SnapQuoteActivity")
            intentFilter3.addCategory(Intent.CATEGORY_DEFAULT)
            registerReceiver(ltpSnapQuoteBroadcastReceiver, intentFilter3)


            snapQuoteBroadcastReceiver = SnapQuoteBroadcastReceiver()
            val intentFilter1 = IntentFilter("in.bririlix.ray.ray_mobile.fragments.SnapQuoteFragment")
            intentFilter1.addCategory(Intent.CATEGORY_DEFAULT)
            registerReceiver(snapQuoteBroadcastReceiver, intentFilter1)

            orderFormBroadcastReceiver = OrderFormBroadcastReceiver()
            val intentFilter6 = IntentFilter("in.bririlix.ray.ray_mobile.activities.BuySellActivity")
            intentFilter6.addCategory(Intent.CATEGORY_DEFAULT)
            registerReceiver(orderFormBroadcastReceiver, intentFilter6)
        } catch (ex: Exception) {

        }
    }

    /**
     * The argument order differs from the key numbering. A tick with ltp "10.5", pchange "1.2",
     * change "0.1", token "123" and exchange "X" becomes UPDATE1 "10.5", UPDATE2 "1.2", UPDATE3
     * "123", UPDATE4 "0.1", UPDATE5 "X".
     */
    private fun sendBroadCast(bool: Boolean?, ltp: String, pchange: String, change: String, instrumentCode: String, exchange: String) {
        val intent = Intent()
        intent.action = ACTION_MyUpdate
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(packageName)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra(EXTRA_KEY_UPDATE, bool)
        intent.putExtra(EXTRA_KEY_UPDATE1, ltp)
        intent.putExtra(EXTRA_KEY_UPDATE2, pchange)
        intent.putExtra(EXTRA_KEY_UPDATE3, instrumentCode)
        intent.putExtra(EXTRA_KEY_UPDATE4, change)
        intent.putExtra(EXTRA_KEY_UPDATE5, exchange)
        sendBroadcast(intent)
    }

    /**
     * glCode is the message's token, letting a receiver ignore quotes for instruments it is not
     * showing.
     */
    private fun sendBroadCastToSnapQuote(bool: Boolean?, data: String, glCode: String) {
        val intent = Intent()
        intent.action = ACTION_MyUpdate_SNAPQUOTE
        intent.setPackage(packageName)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra(EXTRA_KEY_UPDATE, bool)
        intent.putExtra(EXTRA_KEY_UPDATE1, data)
        intent.putExtra(EXTRA_KEY_UPDATE2, glCode)
        sendBroadcast(intent)
    }

    /**
     * Passes the raw frame through; parsing is left to the receivers.
     */
    private fun sendBroadCastToExchangeMessages(bool: Boolean?, data: String) {
        val intent = Intent()
        intent.action = ACTION_MyUpdate_ExchangeMessages
        intent.setPackage(packageName)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra(EXTRA_KEY_UPDATE, bool)
        intent.putExtra(EXTRA_KEY_UPDATE1, data)
        sendBroadcast(intent)
    }

    /**
     * Passes the raw frame through; parsing is left to the receivers.
     */
    private fun sendBroadCastToMarketStatus(bool: Boolean?, data: String) {
        val intent = Intent()
        intent.action = ACTION_MyUpdate_MarketStatus
        intent.setPackage(packageName)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra(EXTRA_KEY_UPDATE, bool)
        intent.putExtra(EXTRA_KEY_UPDATE1, data)
        sendBroadcast(intent)
    }

    // Orders in a final state move from the pending list to the completed list
    internal fun insertDataToList(dataObject: JSONObject) {
        // Called under the Utils class lock from the "n:order" channel handler.
        Log.e(TAG,dataObject.toString())
        // Nothing is stored until at least one order list already has content, so notifications
        // that arrive before the lists are first filled are dropped.
        if (!Utils.ordersArrayListPending.isEmpty() || !Utils.ordersArrayListComplete.isEmpty()) {
            try {
                val orderStatus = dataObject.getString("order_status")
                // These four statuses, compared ignoring case, count as final; any other status is
                // treated as a pending order.
                if (orderStatus.equals("rejected", ignoreCase = true) || orderStatus.equals("cancelled", ignoreCase = true) || orderStatus.equals("complete", ignoreCase = true) || orderStatus.equals("cancelled after market order", ignoreCase = true)) {
                    var doInsert = false
                    // A final order already in the completed list is updated in place, and
                    // doInsert keeps it from being added a second time.
                    if (!Utils.ordersArrayListComplete.isEmpty()) {
                        for (oItem in Utils.ordersArrayListComplete) {
                            if (oItem.oms_order_id != null && oItem.oms_order_id.equals(dataObject.getString("oms_order_id"), ignoreCase = true)) {
                                jsonInsert(dataObject, oItem, "completed_orders")
                                doInsert = true
                                break
                            }
                        }
                    }
                    // A final order is also taken out of the pending list if it is still there,
                    // and the pending screen is told with flag false.
                    if (!Utils.ordersArrayListPending.isEmpty()) {
                        for (oItem in Utils.ordersArrayListPending) {
                            if (oItem.oms_order_id != null && oItem.oms_order_id.equals(dataObject.getString("oms_order_id"), ignoreCase = true)) {

                                // The loop breaks right after the remove, so iteration never
                                // continues over the changed list; only the first match is
                                // removed.
                                Utils.ordersArrayListPending.remove(oItem)
                                sendBroadCastToPendingOrder(false, false)
                                break
                            }
                        }
                    }
                    // For a final order not yet in the completed list, a new item goes to the
                    // front. With completed [A], a completed update for B gives [B, A] and a
                    // completed broadcast with flag true.
                    if (!doInsert) {

                        // The head check also stops a second insert when the same order id is
                        // already at the front of the list.
                        if (Utils.ordersArrayListComplete.isEmpty() || !Utils.ordersArrayListComplete[0].oms_order_id.equals(dataObject.getString("oms_order_id"), ignoreCase = true)) {
                            Utils.ordersArrayListComplete.add(0, jsonInsert(dataObject, "completed_orders"))
                            sendBroadCastToCompletedOrder(true, false)
                        }
                    }
                } else {
                    // For a non-final status an existing pending item is updated in place with
                    // flag false; otherwise a new item is put at the front with flag true.
                    var doInsert = false
                    if (!Utils.ordersArrayListPending.isEmpty()) {
                        for (oItem in Utils.ordersArrayListPending) {
                            if (oItem.oms_order_id != null && oItem.oms_order_id.equals(dataObject.getString("oms_order_id"), ignoreCase = true)) {
                                jsonInsert(dataObject, oItem, "pending_orders")
                                doInsert = true
                                sendBroadCastToPendingOrder(false, false)
                                break
                            }
                        }
                    }
                    if (!doInsert) {

                        // The two-argument jsonInsert builds the new item, so even a partly parsed
                        // order is still added.
                        Utils.ordersArrayListPending.add(0, jsonInsert(dataObject, "pending_orders"))
                        sendBroadCastToPendingOrder(true, false)
                    }
                }
            } catch (e: Exception) {

            }

        }
    }

    /**
     * Called under the Utils class lock from the "n:trade" channel handler.
     */
    internal fun insertDataToTrades(dataObject: JSONObject) {
        // Trades are stored only when the trade list already has items; otherwise nothing is
        // stored and a broadcast with both flags true goes out.
        if (!Utils.tradeList.isEmpty()) {
            try {
                // A trade whose id matches the current head is skipped, so a repeated notification
                // of the latest trade is not added twice; ids are compared ignoring case.
                if (!Utils.tradeList[0].gettrade_id().equals(dataObject.getString("trade_id"), ignoreCase = true)) {
                    Utils.tradeList.add(0, jsonInsertToTrades(dataObject))
                    sendBroadCastToTrades(true, false)
                }
            } catch (e: Exception) {

            }

        } else {
            sendBroadCastToTrades(true, true)
        }

    }

    /**
     * Builds a new OrderItem field by field. The first missing or mistyped field ends filling, and
     * the partly filled item is still returned, with every later field at its default.
     */
    private fun jsonInsert(dataObject: JSONObject, orderState: String): OrderItem {
        val oItem = OrderItem()
        try {
            oItem.orderState = orderState
            oItem.validity = dataObject.getString("validity")
            oItem.user_order_id = dataObject.getString("user_order_id")
            oItem.trigger_price = dataObject.getString("trigger_price")
            oItem.transaction_type = dataObject.getString("transaction_type")
            oItem.trading_symbol = dataObject.getString("trading_symbol")
            oItem.product = dataObject.getString("product")
            oItem.order_type = dataObject.getString("order_type")
            oItem.order_status = dataObject.getString("order_status")
            oItem.oms_order_id = dataObject.getString("oms_order_id")
            oItem.login_id = dataObject.getString("login_id")
            oItem.exchange_order_id = dataObject.getString("exchange_order_id")
            oItem.exchange = dataObject.getString("exchange")
            oItem.client_id = dataObject.getString("client_id")
            oItem.remaining_quantity = dataObject.getInt("remaining_quantity")
            oItem.quantity = dataObject.getInt("quantity")
            oItem.price = dataObject.getDouble("price")
            oItem.lotsize = dataObject.getDouble("lotsize")
            oItem.instrument_token = dataObject.getLong("instrument_token")
            oItem.filled_quantity = dataObject.getInt("filled_quantity")
            oItem.exchange_time = dataObject.getLong("exchange_time")
            oItem.disclosed_quantity = dataObject.getInt("disclosed_quantity")
            oItem.average_price = dataObject.getDouble("average_price")
            // getString throws when the key is absent, so an update without rejection_reason also
            // leaves order_entry_time unset.
            if (dataObject.getString("rejection_reason") != null)
                oItem.rejection_reason = dataObject.getString("rejection_reason")
            // The entry time is taken from exchange_time, and only for new items; the update
            // overload leaves the earlier entry time in place.
            oItem.order_entry_time = dataObject.getLong("exchange_time")
        } catch (ex: Exception) {

        }

        return oItem
    }

    /**
     * Like jsonInsert: the first failing field stops filling, and the partial TradeItem is
     * returned and still inserted.
     */
    private fun jsonInsertToTrades(dataObject: JSONObject): TradeItem {
        val tItem = TradeItem()
        try {
            tItem.setuser_order_id(dataObject.getString("user_order_id"))
            tItem.settransaction_type(dataObject.getString("transaction_type"))
            tItem.settrading_symbol(dataObject.getString("trading_symbol"))
            tItem.settrade_price(dataObject.getDouble("trade_price"))
            tItem.settrade_id(dataObject.getString("trade_id"))
            tItem.setproduct(dataObject.getString("product"))
            tItem.setoms_order_id(dataObject.getString("oms_order_id"))
            tItem.setinstrument_token(dataObject.getLong("instrument_token"))
            // Read as a number and stored as its decimal text, so "5" and 5 in the payload both
            // become "5".
            tItem.setfilled_quantity(dataObject.getLong("filled_quantity").toString())
            tItem.setexchange_time(dataObject.getLong("exchange_time"))
            tItem.setexchange_order_id(dataObject.getString("exchange_order_id"))
            tItem.setexchange(dataObject.getString("exchange"))
        } catch (ex: Exception) {

        }

        return tItem
    }

    /**
     * Updates an existing item in place. Unlike the builder above it also sets nest_request_id and
     * clears legOrderIndicator, but never touches order_entry_time. A failing field is logged and
     * leaves that field and all later ones with their old values.
     */
    private fun jsonInsert(dataObject: JSONObject, oItem: OrderItem, orderState: String) {
        try {
            oItem.orderState = orderState
            oItem.validity = dataObject.getString("validity")
            oItem.user_order_id = dataObject.getString("user_order_id")
            oItem.trigger_price = dataObject.getString("trigger_price")
            oItem.transaction_type = dataObject.getString("transaction_type")
            oItem.trading_symbol = dataObject.getString("trading_symbol")
            oItem.product = dataObject.getString("product")
            oItem.order_type = dataObject.getString("order_type")
            oItem.order_status = dataObject.getString("order_status")
            oItem.oms_order_id = dataObject.getString("oms_order_id")
            // Read as an int and stored as text; a notification without this field stops the
            // update here, so everything after it keeps its old value.
            oItem.nest_request_id = dataObject.getInt("nest_request_id").toString()
            oItem.login_id = dataObject.getString("login_id")
            oItem.exchange_order_id = dataObject.getString("exchange_order_id")
            oItem.exchange = dataObject.getString("exchange")
            oItem.client_id = dataObject.getString("client_id")
            oItem.remaining_quantity = dataObject.getInt("remaining_quantity")
            oItem.quantity = dataObject.getInt("quantity")
            oItem.price = dataObject.getDouble("price")
            oItem.lotsize = dataObject.getDouble("lotsize")
            oItem.instrument_token = dataObject.getLong("instrument_token")
            oItem.filled_quantity = dataObject.getInt("filled_quantity")
            oItem.exchange_time = dataObject.getLong("exchange_time")
            oItem.disclosed_quantity = dataObject.getInt("disclosed_quantity")
            oItem.average_price = dataObject.getDouble("average_price")
            oItem.legOrderIndicator = ""
            if (dataObject.getString("rejection_reason") != null)
                oItem.rejection_reason = dataObject.getString("rejection_reason")
        } catch (ex: Exception) {
            Log.e("SocketService",ex.toString())
        }

    }

    /**
     * Receivers tell new items (true) from changed or removed ones (false) by EXTRA_KEY_UPDATE.
     */
    private fun sendBroadCastToPendingOrder(bool: Boolean?, isAsyncNeed: Boolean?) {
        val intent = Intent()
        intent.action = ACTION_MyUpdate_Pending_ORDERS
        intent.setPackage(packageName)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra(EXTRA_KEY_UPDATE, bool)
        intent.putExtra(EXTRA_KEY_UPDATE1, isAsyncNeed)
        sendBroadcast(intent)

    }

    /**
     * Sent only when a completed order is added; in-place updates of completed orders send
     * nothing.
     */
    private fun sendBroadCastToCompletedOrder(bool: Boolean?, isAsyncNeed: Boolean?) {
        val intent = Intent()
        intent.action = ACTION_MyUpdate_Completed_ORDERS
        intent.setPackage(packageName)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra(EXTRA_KEY_UPDATE, bool)
        intent.putExtra(EXTRA_KEY_UPDATE1, isAsyncNeed)
        sendBroadcast(intent)
    }

    /**
     * EXTRA_KEY_UPDATE1 is true only when the trade list was empty and nothing was stored.
     */
    private fun sendBroadCastToTrades(bool: Boolean?, isAsyncNeed: Boolean?) {
        val intent = Intent()
        intent.action = ACTION_MyUpdate_TRADES
        intent.setPackage(packageName)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra(EXTRA_KEY_UPDATE, bool)
        intent.putExtra(EXTRA_KEY_UPDATE1, isAsyncNeed)
        sendBroadcast(intent)
    }

    /**
     * Marks the stop in preferences, clears the running flag, closes both sockets and unregisters
     * every receiver.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Fetched again, so this works even when onStartCommand never ran and prefs1 is still
        // null.
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this)
        val editor1 = prefs1!!.edit()
        editor1.putBoolean("hydraStopped", true)
        // commit writes synchronously, so the flag is on disk before the sockets are closed.
        editor1.commit()
        isHydraSocketRunning = false
        // Safe calls allow a service that was never started; hydraSocket itself is not reset to
        // null.
        hydraSocket?.close()
        pheonixSocket?.disconnect()

        // Each unregister is wrapped on its own so a receiver that was never registered does not
        // skip the rest.
        try {
            this.unregisterReceiver(watchListBroadcastReceiver)
        } catch (e: Exception) {

        }


        try {
            this.unregisterReceiver(holdingsBroadcastReceiver)
        } catch (e: Exception) {

        }

        try {
            this.unregisterReceiver(portFolioDetailActivityBroadcastReciver)
        } catch (e: Exception) {

        }

        try {
            this.unregisterReceiver(positionsBroadcastReceiver)
        } catch (e: Exception) {

        }

        try {
            this.unregisterReceiver(positionsActivityBroadcastReciver)
        } catch (e: Exception) {

        }


        try {
            this.unregisterReceiver(addInstrumentToWatchListBroadcastReceiver)
        } catch (e: Exception) {

        }


        try {
            this.unregisterReceiver(snapQuoteBroadcastReceiver)
        } catch (e: Exception) {

        }


        try {
            this.unregisterReceiver(ltpSnapQuoteBroadcastReceiver)
        } catch (e: Exception) {

        }

        try {
            unregisterReceiver(orderFormBroadcastReceiver)
        } catch (e: Exception) {

        }


    }


    /**
     * Only a true EXTRA_KEY_UPDATE4 acts, re-subscribing the whole watch list and the two indices;
     * false or absent does nothing, as this receiver has no unsubscribe path.
     */
    private inner class WatchListBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isLoadData = intent.getBooleanExtra(EXTRA_KEY_UPDATE4, false)
            if (isLoadData) {
                Log.e(TAG,"watch pushwatchlist")
                pushWatchList()
            }
        }
    }

    /**
     * Forwards to the same helper that the BuySellActivity "type" replays on open.
     */
    private inner class OrderFormBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            buySellActivitySubscription(intent)
        }
    }

    /**
     * Forwards to the same helper that the SnapQuoteFragment "type" replays on open.
     */
    private inner class SnapQuoteBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            snapQuoteFragmentSubscription(intent)
        }
    }


    /**
     * Uses the shared Utils.exchangeCode and Utils.code, not intent extras, so the screen must set
     * them before broadcasting.
     */
    private fun snapQuoteFragmentSubscription(intent:Intent){
        val isLoadData = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false)

        try {
            // Subscribing adds both full_snapquote and compact_marketdata, but unsubscribing
            // removes only full_snapquote, so compact_marketdata stays subscribed.
            if (isLoadData) {
                hydraSocket!!.subscribe(Utils.subscriptionText(Utils.exchangeCode.toInt(), Utils.code.toLong(),"full_snapquote"))
                hydraSocket!!.subscribe(Utils.subscriptionText(Utils.exchangeCode.toInt(), Utils.code.toLong(),"compact_marketdata"))
            } else
                hydraSocket!!.subscribe(Utils.unSubscriptionText(Utils.exchangeCode.toInt(), Utils.code.toLong(),"full_snapquote"))
        } catch (e: Exception) {

        }

    }
    /**
     * Forwards to the same helper that the UPDATE.INSTRUMENT "type" replays on open.
     */
    private inner class AddInstrumentToWatchListBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            watchlistSubscriptions(intent)
        }
    }


    /**
     * UPDATE1 is an instrument token and UPDATE2 an exchange code already in numeric text, unlike
     * the list helpers, which map exchange names through prefs.
     */
    private fun watchlistSubscriptions(intent:Intent){
        val isLoadData = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false)
        val symCode = intent.getStringExtra(EXTRA_KEY_UPDATE1)
        val exchange = intent.getStringExtra(EXTRA_KEY_UPDATE2)

        // With no token, a load re-subscribes the whole list plus indices. With a token, say
        // UPDATE1 "123" and UPDATE2 "2", it subscribes only token 123 on exchange 2.
        if (isLoadData) {
            if (TextUtils.isEmpty(symCode)) {
                pushWatchList()
            } else {
                try {
                    hydraSocket!!.subscribe(Utils.subscriptionText(exchange!!.toInt(), symCode!!.toLong(),"compact_marketdata"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // An unload without a token unsubscribes each row and skips any row that fails; the
            // two index subscriptions stay in place.
            if (TextUtils.isEmpty(symCode)) {
                if (WatchListFragment.mDataSet.size > 0) {
                    for (countItem in WatchListFragment.mDataSet) {
                        try {
                            // The same prefs lookup as the subscribe side, so each row is
                            // unsubscribed under its original code.
                            hydraSocket!!.subscribe(Utils.unSubscriptionText(prefs1!!.getString(countItem.exchange.toUpperCase(),"1")!!.toInt(), countItem.code.toLong(),"compact_marketdata"))
                        } catch (e: Exception) {

                        }
                    }
                }
            } else {
                hydraSocket!!.subscribe(Utils.unSubscriptionText(exchange!!.toInt(), symCode!!.toLong(),"compact_marketdata"))
            }
        }

    }

    /**
     * Forwards to the same helper that the PositionsPortfolioFragment "type" replays on open.
     */
    private inner class PositionsBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            positionsPortfolioFragmentSubscription(intent)
        }
    }


    /**
     * The whole list is subscribed or unsubscribed together; there is no per-instrument path for
     * positions.
     */
    private fun positionsPortfolioFragmentSubscription(intent:Intent){
        val isLoadData = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false)
        if (isLoadData) {
            pushPositionsList()
        } else {
            unPushPositionsList()
        }
    }

    /**
     * Forwards to the same helper that the PositionPortfolioActivity "type" replays on open.
     */
    private inner class PositionsActivityBroadcastReciver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            positionPortfolioActivitySubscription(intent)
        }
    }


    /**
     * Handles one instrument given in the intent. A missing or non-numeric extra is caught and
     * printed, and nothing is sent.
     */
    private fun positionPortfolioActivitySubscription(intent:Intent){
        val isLoadData = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false)
        // EXTRA_KEY_UPDATE1 holds the exchange code and EXTRA_KEY_UPDATE2 the token.
        val exchangeCode = intent.getStringExtra(EXTRA_KEY_UPDATE1)
        val token = intent.getStringExtra(EXTRA_KEY_UPDATE2)
        if (isLoadData) {
            try {
                hydraSocket!!.subscribe(Utils.subscriptionText(exchangeCode!!.toInt(), token!!.toLong(),"compact_marketdata"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                hydraSocket!!.subscribe(Utils.unSubscriptionText(exchangeCode!!.toInt(), token!!.toLong(),"compact_marketdata"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Forwards to the same helper that the HoldingPortfolioFragment "type" replays on open.
     */
    private inner class HoldingsBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            holdingPortfolioFragmentSubscription(intent)
        }
    }

    /**
     * Like positions, holdings are subscribed or unsubscribed as a whole list; an empty list sends
     * nothing.
     */
    private fun holdingPortfolioFragmentSubscription(intent:Intent){
        val isLoadData = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false)
        if (isLoadData) {
            pushHoldingsList()
        } else {
            unPushHoldingsList()
        }

    }
    /**
     * Forwards to the same helper that the PortfolioDetailActivity "type" replays on open.
     */
    private inner class PortFolioDetailActivityBroadcastReciver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            portFolioDetailActivitySubscription(intent)
        }
    }

    /**
     * Forwards to the same helper that the SnapQuoteActivity "type" replays on open.
     */
    private inner class LtpSnapQuoteBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            snapQuoteActivitySubscription(intent)
        }
    }

    /**
     * Reads exchange code and token from the intent, as positionPortfolioActivitySubscription
     * does, but drops failures without printing them.
     */
    private fun portFolioDetailActivitySubscription(intent:Intent){
        val isLoadData = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false)
        val exchangeCode = intent.getStringExtra(EXTRA_KEY_UPDATE1)
        val token = intent.getStringExtra(EXTRA_KEY_UPDATE2)
        try {
            if (isLoadData) {
                hydraSocket!!.subscribe(Utils.subscriptionText(exchangeCode!!.toInt(), token!!.toLong(), "compact_marketdata"))
            } else {
                hydraSocket!!.subscribe(Utils.unSubscriptionText(exchangeCode!!.toInt(), token!!.toLong(), "compact_marketdata"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Uses the shared Utils.exchangeCode and Utils.code, so it acts on whichever instrument was
     * set last.
     */
    private fun snapQuoteActivitySubscription(intent:Intent){
        val isLoadData = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false)
        // Unlike snapQuoteFragmentSubscription, this helper subscribes and unsubscribes only
        // compact_marketdata, so the two paths stay symmetric.
        if (isLoadData) {
            try {
                hydraSocket!!.subscribe(Utils.subscriptionText(Utils.exchangeCode.toInt(), Utils.code.toLong(), "compact_marketdata"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                hydraSocket!!.subscribe(Utils.unSubscriptionText(Utils.exchangeCode.toInt(), Utils.code.toLong(), "compact_marketdata"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Also works on the shared Utils instrument and only compact_marketdata. A failure, such as
     * non-numeric shared values or no socket yet, is dropped.
     */
    private fun buySellActivitySubscription(intent:Intent){
        val isLoadData = intent.getBooleanExtra(EXTRA_KEY_UPDATE, false)
        try {
            if (isLoadData)
                hydraSocket!!.subscribe(Utils.subscriptionText(Utils.exchangeCode.toInt(),Utils.code.toLong(),"compact_marketdata"))
            else
                hydraSocket!!.subscribe(Utils.unSubscriptionText(Utils.exchangeCode.toInt(), Utils.code.toLong(),"compact_marketdata"))
        } catch (e: Exception) {

        }

    }
}
