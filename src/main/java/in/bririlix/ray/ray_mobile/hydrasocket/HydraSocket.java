/*
 * Wraps an OkHttp WebSocket and passes its events to the listener lists registered through onOpen,
 * onMessage and onError. Callers build it with a URL, chain the registrations, call connect(), and
 * send frames with subscribe(). The open flag and the pending queue are both guarded by the
 * instance lock, and together they decide whether a frame goes out now or waits for the socket's
 * onOpen. OkHttp calls the listener on its own threads, so the callback lists are copy-on-write
 * and can change while events are being delivered.
 */
package in.bririlix.ray.ray_mobile.hydrasocket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

// WebSocket client for the market-data (Hydra) feed: JSON text frames both ways.
// Frames sent before the socket is open are queued and flushed on open; close() ends it and drops the callbacks.
public class HydraSocket {

    /**
     * Static, so every instance shares one client and with it OkHttp's dispatcher and connection
     * pool.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final String url;
    private final List<ISocketOpenCallback> openCallbacks = new CopyOnWriteArrayList<>();
    private final List<IMessageCallback> messageCallbacks = new CopyOnWriteArrayList<>();
    private final List<IErrorCallback> errorCallbacks = new CopyOnWriteArrayList<>();
    private final List<String> pending = new ArrayList<>();
    private WebSocket webSocket;
    private boolean open = false;

    public HydraSocket(String url) {
        this.url = url;
    }

    public HydraSocket connect() {
        Request request = new Request.Builder().url(url).build();
        webSocket = httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                List<ISocketOpenCallback> callbacks;
                // Flushing the queue and setting open under the same lock as subscribe() keeps
                // order: a frame sent from another thread during the flush waits, then goes out
                // after every queued one.
                synchronized (HydraSocket.this) {
                    for (String text : pending) {
                        socket.send(text);
                    }
                    pending.clear();
                    open = true;
                    callbacks = new ArrayList<>(openCallbacks);
                }
                for (ISocketOpenCallback callback : callbacks) {
                    callback.onOpen();
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                for (IMessageCallback callback : messageCallbacks) {
                    callback.onMessage(text);
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answers the peer's close frame with the same code and reason so the closing
                // handshake completes.
                socket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                synchronized (HydraSocket.this) {
                    open = false;
                }
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                synchronized (HydraSocket.this) {
                    open = false;
                }
                for (IErrorCallback callback : errorCallbacks) {
                    callback.onError(String.valueOf(t));
                }
            }
        });
        return this;
    }

    public HydraSocket onOpen(ISocketOpenCallback callback) {
        boolean alreadyOpen;
        // Adding and reading open in one locked step means the callback either lands in the
        // snapshot onOpen takes or is called here at once, never both.
        synchronized (this) {
            openCallbacks.add(callback);
            alreadyOpen = open;
        }
        if (alreadyOpen) {
            callback.onOpen();
        }
        return this;
    }

    public HydraSocket onMessage(IMessageCallback callback) {
        messageCallbacks.add(callback);
        return this;
    }

    public HydraSocket onError(IErrorCallback callback) {
        errorCallbacks.add(callback);
        return this;
    }

    public synchronized void close() {
        openCallbacks.clear();
        messageCallbacks.clear();
        errorCallbacks.clear();
        pending.clear();
        open = false;
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure status.
            webSocket.close(1000, null);
        }
    }

    public synchronized HydraSocket subscribe(String text) {
        if (open) {
            webSocket.send(text);
        } else {
            pending.add(text);
        }
        return this;
    }
}
