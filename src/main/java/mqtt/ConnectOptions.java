package mqtt;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * Options of Client.connect: those of Eclipse Paho, and the protocol level as MQTT spells it
 * (3 = MQTT 3.1, 4 = MQTT 3.1.1).
 */
public class ConnectOptions extends MqttConnectOptions {

    public void setBrokerVersion(int protocolLevel) {
        setMqttVersion(protocolLevel);
    }
}
