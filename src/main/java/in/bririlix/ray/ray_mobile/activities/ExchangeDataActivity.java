/*
 * Shows exchange market status and exchange messages in two tabs, filled live from a Phoenix
 * channel socket. onCreate builds the toolbar and a two-page ViewPager, then, after the first
 * layout, opens the socket using the auth token and login id from default preferences. When the
 * channel join succeeds, handlers for the "n:em" and "n:ms" events are registered and one "s:em"
 * push is sent for each of three exchanges. Message events are prepended to messageList and status
 * events are deduplicated before each list goes to its fragment, and onDestroy disconnects the
 * socket.
 */
package in.bririlix.ray.ray_mobile.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;

import in.bririlix.ray.ray_mobile.R;
import in.bririlix.ray.ray_mobile.fragments.ExchangeMsgFragment;
import in.bririlix.ray.ray_mobile.fragments.MarketStatusFragment;
import in.bririlix.ray.ray_mobile.model.MarketStatusItem;
import in.bririlix.ray.ray_mobile.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.phoenixframework.channels.Channel;
import org.phoenixframework.channels.ChannelEvent;
import org.phoenixframework.channels.Envelope;
import org.phoenixframework.channels.IMessageCallback;
import org.phoenixframework.channels.Socket;

public class ExchangeDataActivity extends AppCompatActivity implements View.OnClickListener{
    public static final String ACTION_MyUpdate = "in.bririlix.ray.ray_mobile.activity.ExchangeDataActivity";
    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_UPDATE1 = "EXTRA_UPDATE1";
    private final String TAG = ExchangeDataActivity.class.getSimpleName();
    private SharedPreferences prefs1 = null;
    /**
     * Newest message first, since items are inserted at index 0; nothing in this class ever clears
     * it, so it grows for the activity's lifetime.
     */
    private final ArrayList<MarketStatusItem> messageList = new ArrayList<>();
    /**
     * Holds every status event since the last successful join, duplicates included; the
     * deduplicated copy is rebuilt from it on each event.
     */
    private final List<MarketStatusItem> marketStatusList = new ArrayList<>();
    private Socket socket = null;
    private Channel channel = null;
    /**
     * Both fragments are created once with the activity; the same instances go to the pager
     * adapter and receive updateData calls directly.
     */
    private final MarketStatusFragment marketStatusFragment = new MarketStatusFragment();
    private final ExchangeMsgFragment exchangeMsgFragment = new ExchangeMsgFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_data);
        // init must run before socketMethod, because it attaches the fragments to the pager.
        init();
        // after the first layout, which attaches the tabs' fragments that the socket's messages go to
        findViewById(R.id.viewpager).post(this::socketMethod);
    }

    private void init() {
        prefs1 = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tv_title = toolbar.findViewById(in.enrichbroking.hunt.R.id.tv_title);
        ImageView iv_home = toolbar.findViewById(R.id.iv_home);
        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // With only two pages, a limit of 1 keeps both fragments alive, so the hidden tab still
        // holds the updates pushed to it.
        viewPager.setOffscreenPageLimit(1);
        Utils.appfontTitle(tv_title,this);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        iv_home.setOnClickListener(this);
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(marketStatusFragment, "STATUS");
        adapter.addFragment(exchangeMsgFragment, "MESSAGES");
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps fragments and titles in parallel lists that addFragment grows together, so the title
     * at a position belongs to the fragment at the same position.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.iv_home){
            finish();
        }

    }

    private void socketMethod(){
        try {
            // The token is appended directly to the socketurl resource, so that string must end
            // where the token value begins; a missing preference becomes an empty string.
            String loginSocketURl = getResources().getString(R.string.socketurl)+prefs1.getString("auth_token","") +"&login_id="+prefs1.getString("login_id","");
            socket  = new Socket(loginSocketURl);
            socket.connect();
            try{
                ObjectMapper objectMapper = new ObjectMapper();
                // Three fixed payloads, each naming one exchange, are prepared here and pushed
                // only after the join succeeds.
                final JsonNode nfoPayload = objectMapper.readTree("{\"exchange\": \"NFO\"}");
                final JsonNode nsePayload = objectMapper.readTree("{\"exchange\": \"NSE\"}");
                final JsonNode mcxPayload = objectMapper.readTree("{\"exchange\": \"MCX\"}");
                Log.e(TAG,"SOCKET"+ nfoPayload);
                Log.e(TAG,"SOCKET"+ nsePayload);
                Log.e(TAG,"SOCKET"+ mcxPayload);
                channel = socket.chan("h",null);
                channel.join()
                        .receive("ignore", new IMessageCallback() {
                            @Override
                            public void onMessage(final Envelope envelope) {
                                System.out.println("IGNORE");
                            }
                        })
                        .receive("ok", new IMessageCallback() {
                            @Override
                            public void onMessage(final Envelope envelope) {
                                Log.e(TAG,"SOCKET"+ envelope);
                                // Each successful join starts the status history afresh, while the
                                // message list is kept.
                                marketStatusList.clear();
                                System.out.println("JOINED with " + envelope);
                                // Event handlers are attached inside the join "ok" callback, so
                                // they exist only once the server has accepted the join.
                                channel.on("n:em", new IMessageCallback() {
                                    @Override
                                    public void onMessage(Envelope envelope) {
                                        Log.e(TAG,"SOCKET - MESSAGE::"+ envelope.getPayload().toString());
                                        insertIntoMessageList(envelope.getPayload().toString());
                                    }
                                });
                                channel.on("n:ms", new IMessageCallback() {
                                    @Override
                                    public void onMessage(Envelope envelope) {
                                        insertIntoMarketStatusList(envelope.getPayload().toString());
                                    }
                                });
                                channel.on(ChannelEvent.CLOSE.getPhxEvent(), new IMessageCallback() {
                                    @Override
                                    public void onMessage(Envelope envelope) {
                                        System.out.println("CLOSED: " + envelope.toString());
                                    }
                                });

                                channel.on(ChannelEvent.ERROR.getPhxEvent(), new IMessageCallback() {
                                    @Override
                                    public void onMessage(final Envelope envelope) {
                                        System.out.println("ERROR: " + envelope.toString());
                                    }
                                });
                                // All three pushes share one try block, so an IOException on one
                                // push skips the pushes after it; the error is only printed.
                                try {
                                    channel.push("s:em", nfoPayload);
                                    channel.push("s:em", nsePayload);
                                    channel.push("s:em", mcxPayload);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                ;

            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
    }

    /**
     * Parses a status event that must contain market_type, message and exchange; a missing key or
     * bad JSON throws and is swallowed, so that event is dropped.
     */
    private void insertIntoMarketStatusList(String res){
        try {
            JSONObject global = new JSONObject(res);
            MarketStatusItem item = new MarketStatusItem();
            item.setmarket_type(global.getString("market_type"));
            item.setmessage(global.getString("message"));
            item.setexchange(global.getString("exchange"));
            item.settype("ms");
            marketStatusList.add(item);
            // Drop duplicate entries before handing the list to the fragment
            ArrayList<MarketStatusItem> marketStatusList2 = new ArrayList<>();
            // Keeps the first of any items that are equal by MarketStatusItem.equals, in arrival
            // order; for example A, B, A2 with A2 equal to A gives A, B.
            for (MarketStatusItem market: marketStatusList) {
                boolean isFound = false;
                for (MarketStatusItem marketStatusItem: marketStatusList2) {
                    if (marketStatusItem.equals(market)){
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    marketStatusList2.add(market);
                }
            }
            // The deduplicated list is stored in the fragment's static field and is also passed to
            // updateData.
            MarketStatusFragment.marketStatusList2 = marketStatusList2;
            marketStatusFragment.updateData(marketStatusList2);
        } catch (Exception e) {
        }
    }

    /**
     * Message events carry no market type, so it is set to an empty string; no deduplication is
     * done, and the same list instance is passed on every update.
     */
    private void insertIntoMessageList(String res){
        try {
            JSONObject global = new JSONObject(res);
            MarketStatusItem item = new MarketStatusItem();
            item.setmarket_type("");
            item.setmessage(global.getString("message"));
            item.setexchange(global.getString("exchange"));
            item.settype("em");
            messageList.add(0,item);
            exchangeMsgFragment.updateData(messageList);
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The catch also covers a socket that is still null, when onDestroy runs before the posted
        // socketMethod or after it failed before creating one.
        try {
            socket.disconnect();
        }catch (Exception e){

        }
    }
}
