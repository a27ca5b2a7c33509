// Plain stand-in for the Phoenix channels client, written from the app's callers and the Phoenix protocol.
// A message sent on a channel; receive(status, cb) fires when the server's phx_reply for its ref has that status.
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class Push {
    private final Socket socket;
    final String topic;
    final String event;
    final JsonNode payload;
    final String ref;
    private final List<String> statuses = new ArrayList<>();
    private final List<IMessageCallback> callbacks = new ArrayList<>();
    private Envelope reply;

    Push(Socket socket, String topic, String event, JsonNode payload, String ref) {
        this.socket = socket;
        this.topic = topic;
        this.event = event;
        this.payload = payload;
        this.ref = ref;
    }

    /**
     * The stub keeps no timeout, so a push that never gets a matching reply never runs its
     * callbacks; the public client's Push also accepts a timeout callback.
     */
    public Push receive(String status, IMessageCallback callback) {
        Envelope replied;
        synchronized (this) {
            statuses.add(status);
            callbacks.add(callback);
            replied = reply;
        }
        if (replied == null) {
            socket.awaitReply(this);
        } else if (status.equals(statusOf(replied))) {
            Socket.dispatch(callback, replied);
        }
        return this;
    }

    void replied(Envelope envelope) {
        List<IMessageCallback> matching = new ArrayList<>();
        synchronized (this) {
            reply = envelope;
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).equals(statusOf(envelope))) matching.add(callbacks.get(i));
            }
        }
        for (IMessageCallback callback : matching) Socket.dispatch(callback, envelope);
    }

    private static String statusOf(Envelope envelope) {
        return envelope.getPayload() == null ? "" : envelope.getPayload().path("status").asText();
    }
}
