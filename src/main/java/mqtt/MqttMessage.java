package mqtt;

/**
 * A message that arrived on a subscribed topic.
 */
public final class MqttMessage {
    private final byte[] payload;

    MqttMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
