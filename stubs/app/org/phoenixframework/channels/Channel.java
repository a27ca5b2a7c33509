// Plain stand-in for the Phoenix channels client, written from the app's callers and the Phoenix protocol.
// A topic on a Socket: join() sends phx_join, on(event, cb) handles server messages on that topic.
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {
    private final Socket socket;
    private final String topic;
    private final JsonNode payload;
    private final List<Binding> bindings = new CopyOnWriteArrayList<>();
    private volatile Push joinPush;

    Channel(Socket socket, String topic, JsonNode payload) {
        this.socket = socket;
        this.topic = topic;
        this.payload = payload;
    }

    public String getTopic() {
        return topic;
    }

    public Push join() throws IOException {
        Push push = new Push(socket, topic, ChannelEvent.JOIN.getPhxEvent(), payload, socket.makeRef());
        joinPush = push;
        socket.awaitReply(push);
        socket.send(push);
        return push;
    }

    public Push joinPush() {
        return joinPush;
    }

    /**
     * True as soon as join() has sent phx_join, whereas the Phoenix client counts a channel as
     * joined only after the server's ok reply.
     */
    boolean isJoined() {
        return joinPush != null;
    }

    public Channel on(String event, IMessageCallback callback) {
        bindings.add(new Binding(event, callback));
        return this;
    }

    public Push push(String event, JsonNode payload) throws IOException {
        return send(event, payload);
    }

    Push send(String event, JsonNode payload) {
        Push push = new Push(socket, topic, event, payload, socket.makeRef());
        socket.send(push);
        return push;
    }

    void trigger(Envelope envelope) {
        for (Binding binding : bindings) {
            if (binding.event.equals(envelope.getEvent())) Socket.dispatch(binding.callback, envelope);
        }
    }

    private static final class Binding {
        final String event;
        final IMessageCallback callback;

        Binding(String event, IMessageCallback callback) {
            this.event = event;
            this.callback = callback;
        }
    }
}
