package mqtt;

/**
 * A connection to an MQTT broker. The calls block until the broker has answered.
 */
public interface Client {

    void setCallback(ClientCallback callback);

    void connect(ConnectOptions options) throws Exception;

    boolean isConnected();

    void disconnect(long quiesceTimeout) throws Exception;

    void close() throws Exception;

    void subscribe(String topic, int qos) throws Exception;

    void subscribe(String[] topics, int[] qos) throws Exception;

    void unsubscribe(String topic) throws Exception;

    void publish(String topic, byte[] payload, int qos, boolean retained) throws Exception;

    /**
     * Pings the broker if the connection has been quiet for the keep-alive interval. The client
     * pings only when asked to, so that the caller's alarms decide when the device wakes up.
     */
    void sendKeepAlive();
}
