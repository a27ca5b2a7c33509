// Plain stand-in for the Phoenix channels client, written from the app's callers and the Phoenix protocol.
// One frame of the protocol: {"topic", "event", "payload", "ref"}.
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

public class Envelope {
    private final String topic;
    private final String event;
    private final JsonNode payload;
    private final String ref;

    public Envelope(String topic, String event, JsonNode payload, String ref) {
        this.topic = topic;
        this.event = event;
        this.payload = payload;
        this.ref = ref;
    }

    public String getTopic() {
        return topic;
    }

    public String getEvent() {
        return event;
    }

    public JsonNode getPayload() {
        return payload;
    }

    public String getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return "Envelope{topic='" + topic + "', event='" + event + "', payload=" + payload + ", ref='" + ref + "'}";
    }
}
