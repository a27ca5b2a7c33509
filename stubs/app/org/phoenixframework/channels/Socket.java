// Plain stand-in for the Phoenix channels client, written from the app's callers and the Phoenix protocol.
// JSON text frames {topic, event, payload, ref} over an OkHttp WebSocket, a heartbeat every 30 s while open,
// frames sent before the socket opens are buffered and sent on open. Callbacks run on OkHttp's thread.
package org.phoenixframework.channels;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Socket {
    private static final String TAG = "PhoenixSocket";
    /**
     * Heartbeats go every 30 s, and this stub offers no way to change that; the public client
     * defaults to 7 s and takes the interval as a constructor argument.
     */
    private static final int HEARTBEAT_SECONDS = 30;
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "phoenix-heartbeat");
        t.setDaemon(true);
        return t;
    });

    private final Request request;
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final List<ISocketOpenCallback> openCallbacks = new CopyOnWriteArrayList<>();
    private final List<IMessageCallback> messageCallbacks = new CopyOnWriteArrayList<>();
    private final List<IErrorCallback> errorCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Push> awaitingReply = new ConcurrentHashMap<>();
    private final List<String> sendBuffer = new ArrayList<>();
    private final AtomicInteger refs = new AtomicInteger();
    private WebSocket webSocket;
    private boolean open;
    private ScheduledFuture<?> heartbeat;

    public Socket(String endpointUri) throws IOException {
        try {
            request = new Request.Builder().url(endpointUri).build();
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad socket url: " + endpointUri, e);
        }
    }

    public synchronized void connect() {
        if (webSocket == null) webSocket = CLIENT.newWebSocket(request, new Listener());
    }

    public synchronized void disconnect() {
        if (webSocket != null) webSocket.close(1000, null);
        closed(webSocket);
    }

    /** True from connect() until the connection closes, fails or is disconnected (callers test this before reconnecting). */
    public synchronized boolean isConnected() {
        return webSocket != null;
    }

    public Socket onOpen(ISocketOpenCallback callback) {
        openCallbacks.add(callback);
        boolean isOpen;
        synchronized (this) {
            isOpen = open;
        }
        if (isOpen) callback.onOpen();
        return this;
    }

    public Socket onMessage(IMessageCallback callback) {
        messageCallbacks.add(callback);
        return this;
    }

    public Socket onError(IErrorCallback callback) {
        errorCallbacks.add(callback);
        return this;
    }

    public Channel chan(String topic, JsonNode payload) {
        Channel channel = new Channel(this, topic, payload);
        channels.add(channel);
        return channel;
    }

    public List<Channel> getChannels() {
        return new ArrayList<>(channels);
    }

    /** Sends phx_leave on the channels with this topic and forgets them. */
    public void leaveChannel(String topic) {
        for (Channel channel : channels) {
            if (channel.getTopic().equals(topic)) {
                channel.send(ChannelEvent.LEAVE.getPhxEvent(), null);
                channels.remove(channel);
            }
        }
    }

    /** Pushes the event (an unsubscribe such as "u:m") with its payload on every joined channel. */
    public void leaveChannel(String event, JsonNode payload) {
        for (Channel channel : channels) {
            if (channel.isJoined()) channel.send(event, payload);
        }
    }

    String makeRef() {
        return String.valueOf(refs.incrementAndGet());
    }

    void awaitReply(Push push) {
        awaitingReply.put(push.ref, push);
    }

    void send(Push push) {
        send(push.topic, push.event, push.payload, push.ref);
    }

    private synchronized void send(String topic, String event, JsonNode payload, String ref) {
        ObjectNode frame = MAPPER.createObjectNode();
        frame.put("topic", topic);
        frame.put("event", event);
        frame.set("payload", payload == null ? MAPPER.createObjectNode() : payload);
        frame.put("ref", ref);
        if (open) {
            webSocket.send(frame.toString());
        } else {
            sendBuffer.add(frame.toString());
        }
    }

    static void dispatch(IMessageCallback callback, Envelope envelope) {
        try {
            callback.onMessage(envelope);
        } catch (RuntimeException e) {
            Log.e(TAG, "Message callback failed for " + envelope, e);
        }
    }

    private synchronized boolean opened(WebSocket ws) {
        if (ws != webSocket) return false;
        open = true;
        for (String frame : sendBuffer) ws.send(frame);
        sendBuffer.clear();
        heartbeat = TIMER.scheduleAtFixedRate(() -> send("phoenix", "heartbeat", null, makeRef()),
                HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
        return true;
    }

    private synchronized boolean closed(WebSocket ws) {
        if (ws == null || ws != webSocket) return false;
        webSocket = null;
        open = false;
        if (heartbeat != null) heartbeat.cancel(false);
        heartbeat = null;
        return true;
    }

    private void received(String text) throws IOException {
        JsonNode node = MAPPER.readTree(text);
        Envelope envelope = new Envelope(node.path("topic").asText(), node.path("event").asText(), node.get("payload"),
                node.hasNonNull("ref") ? node.get("ref").asText() : null);
        for (IMessageCallback callback : messageCallbacks) dispatch(callback, envelope);
        if (ChannelEvent.REPLY.getPhxEvent().equals(envelope.getEvent()) && envelope.getRef() != null) {
            Push push = awaitingReply.remove(envelope.getRef());
            if (push != null) push.replied(envelope);
        }
        for (Channel channel : channels) {
            if (channel.getTopic().equals(envelope.getTopic())) {
                channel.trigger(envelope);
                if (ChannelEvent.CLOSE.getPhxEvent().equals(envelope.getEvent())) channels.remove(channel);
            }
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            if (!opened(ws)) return;
            for (ISocketOpenCallback callback : openCallbacks) {
                try {
                    callback.onOpen();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Open callback failed", e);
                }
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            try {
                received(text);
            } catch (IOException e) {
                Log.e(TAG, "Bad frame: " + text, e);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            closed(ws);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            closed(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            // A failure here only clears the socket and calls the error callbacks, so nothing
            // reconnects and no joined channel hears of it; the public client by default schedules
            // a reconnect after a failure and triggers an error on its channels.
            if (!closed(ws)) return;
            for (IErrorCallback callback : errorCallbacks) {
                try {
                    callback.onError(String.valueOf(t));
                } catch (RuntimeException e) {
                    Log.e(TAG, "Error callback failed", e);
                }
            }
        }
    }
}
