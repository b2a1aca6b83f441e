package mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * Client over Eclipse Paho. Paho keeps the connection; its own ping timer is replaced by one that
 * waits for sendKeepAlive. A null persistence keeps in-flight messages in memory.
 */
public class ClientImpl implements Client {
    private final MqttAsyncClient client;

    public ClientImpl(String brokerUrl, String clientId, MqttClientPersistence persistence) throws MqttException {
        client = new MqttAsyncClient(brokerUrl, clientId, persistence, new RequestedPingSender());
    }

    @Override
    public void setCallback(final ClientCallback callback) {
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                callback.messageArrived(topic, new MqttMessage(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(new DeliveryToken());
            }
        });
    }

    @Override
    public void connect(ConnectOptions options) throws MqttException {
        client.connect(options).waitForCompletion();
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public void disconnect(long quiesceTimeout) throws MqttException {
        client.disconnect(quiesceTimeout).waitForCompletion();
    }

    @Override
    public void close() throws MqttException {
        client.close();
    }

    @Override
    public void subscribe(String topic, int qos) throws MqttException {
        client.subscribe(topic, qos).waitForCompletion();
    }

    @Override
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        client.subscribe(topics, qos).waitForCompletion();
    }

    @Override
    public void unsubscribe(String topic) throws MqttException {
        client.unsubscribe(topic).waitForCompletion();
    }

    @Override
    public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        client.publish(topic, payload, qos, retained).waitForCompletion();
    }

    @Override
    public void sendKeepAlive() {
        try {
            client.checkPing(null, null);
        } catch (MqttException e) {
            // not connected: the connection's loss is reported through connectionLost
        }
    }

    /**
     * Paho asks its ping sender to ping after each keep-alive interval; this one leaves that to
     * sendKeepAlive.
     */
    private static final class RequestedPingSender implements MqttPingSender {
        @Override
        public void init(ClientComms comms) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void schedule(long delayInMilliseconds) {
        }
    }
}
