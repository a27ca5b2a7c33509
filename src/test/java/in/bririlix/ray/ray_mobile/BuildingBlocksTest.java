/*
 * Checks two pieces the app's jobs depend on: that HydraSocket delivers ticks for a subscription
 * made straight after connect, and that ItemMoveCallback reorders the watchlist's data when a row
 * is dragged. Both tests wait on conditions through AppTest's waitUntil. The drag test logs in and
 * reads the static WatchListFragment.mDataSet before and after the move.
 */
package in.bririlix.ray.ray_mobile;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import in.bririlix.ray.ray_mobile.activities.LoginKtActivity;
import in.bririlix.ray.ray_mobile.activities.MainActivity;
import in.bririlix.ray.ray_mobile.fragments.WatchListFragment;
import in.bririlix.ray.ray_mobile.hydrasocket.HydraSocket;
import in.bririlix.ray.ray_mobile.model.ContractItem;
import in.bririlix.ray.ray_mobile.utils.Utils;
import in.bririlix.ray.ray_mobile.utils.draganddrophelper.ItemMoveCallback;

/** Rules the jobs rest on: socket subscriptions made before it opened, and reordering a watchlist by dragging. */
public class BuildingBlocksTest extends AppTest {

    @Test
    public void hydraSocketSendsSubscriptionsMadeBeforeItOpened() {
        // A copy-on-write list lets the test stream over the messages while the socket's callback
        // appends to them.
        List<String> messages = new CopyOnWriteArrayList<>();
        HydraSocket socket = new HydraSocket(RuntimeEnvironment.getApplication().getString(R.string.hydra_socketurl));
        socket.onOpen(() -> { }).onMessage(messages::add).onError(error -> { });
        socket.connect();
        // subscribe follows connect with no wait for the open callback, so it can run before the
        // socket has opened.
        socket.subscribe(Utils.subscriptionText(1, 2885L, "compact_marketdata"));
        waitUntil(() -> messages.stream().anyMatch(message -> {
            try {
                JSONObject tick = new JSONObject(message);
                // A message counts once it parses as JSON with mode 2 and token 2885; anything
                // that fails to parse is skipped rather than failing the wait.
                return tick.getInt("mode") == 2 && tick.getLong("token") == 2885L;
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void draggingARowMovesItInTheWatchlist() {
        MainActivity main = login(Robolectric.buildActivity(LoginKtActivity.class).setup().get());
        // All six watchlist items must be loaded before the rows are taken.
        waitUntil(() -> WatchListFragment.mDataSet.size() == 6);
        Fragment watchList = main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = watchList.getView().findViewById(R.id.recycler_view);
        showWhole(list);
        List<String> before = symbols();
        // onMove is called directly from position 0 to position 2, so [A, B, C] becomes [B, C, A],
        // which the three assertions check.
        new ItemMoveCallback((ItemMoveCallback.ItemTouchHelperContract) list.getAdapter())
                .onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        List<String> after = symbols();
        assertEquals(before.get(0), after.get(2));
        assertEquals(before.get(1), after.get(0));
        assertEquals(before.get(2), after.get(1));
    }

    private static List<String> symbols() {
        List<String> symbols = new ArrayList<>();
        // Reads the static list the adapter moves items in, not the rows on screen.
        for (ContractItem item : WatchListFragment.mDataSet) {
            symbols.add(item.getSymbol());
        }
        return symbols;
    }
}
