package com.lorredex.push;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * A connection to an MQTT broker over Eclipse Paho's MqttAsyncClient, whose calls block here until
 * the broker has answered. Paho keeps the connection (pinging by its own timer while the process
 * runs); sendKeepAlive pings on demand. A null persistence keeps in-flight messages in memory.
 */
final class BlockingMqttClient {
    private final MqttAsyncClient client;

    BlockingMqttClient(String brokerUrl, String clientId, MqttClientPersistence persistence) throws MqttException {
        client = new MqttAsyncClient(brokerUrl, clientId, persistence);
    }

    void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    void connect(MqttConnectOptions options) throws MqttException {
        client.connect(options).waitForCompletion();
    }

    boolean isConnected() {
        return client.isConnected();
    }

    void disconnect(long quiesceTimeout) throws MqttException {
        client.disconnect(quiesceTimeout).waitForCompletion();
    }

    void close() throws MqttException {
        client.close();
    }

    void subscribe(String topic, int qos) throws MqttException {
        client.subscribe(topic, qos).waitForCompletion();
    }

    void subscribe(String[] topics, int[] qos) throws MqttException {
        client.subscribe(topics, qos).waitForCompletion();
    }

    void unsubscribe(String topic) throws MqttException {
        client.unsubscribe(topic).waitForCompletion();
    }

    void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        client.publish(topic, payload, qos, retained).waitForCompletion();
    }

    /**
     * Pings the broker if the connection has been quiet for the keep-alive interval, as the caller's
     * keep-alive alarm asks when it wakes the device up.
     */
    void sendKeepAlive() {
        try {
            client.checkPing(null, null);
        } catch (MqttException e) {
            // not connected: the connection's loss is reported through connectionLost
        }
    }
}
