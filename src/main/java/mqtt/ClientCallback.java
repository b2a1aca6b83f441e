package mqtt;

/**
 * Hears what happens on a Client's connection; called on the client's own thread.
 */
public interface ClientCallback {

    void connectionLost(Throwable cause);

    void messageArrived(String topic, MqttMessage message) throws Exception;

    void deliveryComplete(DeliveryToken token);
}
