/*
 * Part of the push server stand-in (see PushServer), not the real server: the MQTT broker, a
 * Moquette broker over TLS on port 4443 that keeps its sessions in memory, lets in only the app's
 * MQTT user, under app/<appId>/, passes messages published on app/<appId>/publish/<user>/<channel>
 * on to app/<appId>/user/<user>/<channel>, and tells PushServer's event listeners of the events that
 * clients publish.
 */
package stubs.push;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

/**
 * start must run before publish, which relies on the broker field that start sets; messages sent
 * through publish carry the push-server client id, and onPublish passes no event with that id on
 * to PushServer.
 */
final class PushBroker {
    private static final String SERVER_CLIENT = "push-server";
    private static final String APP_TOPICS = "app/" + PushServer.APP_ID + "/";
    private static Server broker;

    private PushBroker() {
    }

    static void start() throws Exception {
        Properties config = new Properties();
        config.setProperty("host", "0.0.0.0");
        config.setProperty("port", "disabled");
        config.setProperty("ssl_port", "4443");
        config.setProperty("jks_path", PushServer.KEY_STORE.getAbsolutePath());
        config.setProperty("key_store_type", "pkcs12");
        config.setProperty("key_store_password", PushServer.STORE_PASSWORD);
        config.setProperty("key_manager_password", PushServer.STORE_PASSWORD);
        config.setProperty("allow_anonymous", "false");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        IAuthenticator authenticator = (clientId, user, password) ->
                PushServer.MQTT_USER.equals(user) && password != null
                        && PushServer.MQTT_PASSWORD.equals(new String(password, StandardCharsets.UTF_8));
        IAuthorizatorPolicy policy = new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return topic.toString().startsWith(APP_TOPICS);
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                return topic.toString().startsWith(APP_TOPICS);
            }
        };
        broker = new Server();
        broker.startServer(new MemoryConfig(config), Collections.singletonList(new Forwarder()), null, authenticator, policy);
    }

    static void publish(String topic, String payload) {
        System.out.println("push server: publish " + topic + " " + payload);
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
                .build(), SERVER_CLIENT);
    }

    /**
     * Passes the app's publications to the users' channels, as the server does.
     */
    private static final class Forwarder extends AbstractInterceptHandler {
        private static final String PUBLISH_TOPICS = APP_TOPICS + "publish/";
        private static final String EVENT_TOPICS = APP_TOPICS + "event/";

        @Override
        public String getID() {
            return "push-server-forwarder";
        }

        @Override
        public void onPublish(InterceptPublishMessage message) {
            String topic = message.getTopicName();
            String payload = new String(ByteBufUtil.getBytes(message.getPayload()), StandardCharsets.UTF_8);
            super.onPublish(message);
            System.out.println("push server: " + message.getClientID() + " published on " + topic + ": " + payload);
            if (topic.startsWith(PUBLISH_TOPICS)) {
                publish(APP_TOPICS + "user/" + topic.substring(PUBLISH_TOPICS.length()), payload);
            } else if (topic.startsWith(EVENT_TOPICS) && !SERVER_CLIENT.equals(message.getClientID())) {
                String[] eventAndSubject = topic.substring(EVENT_TOPICS.length()).split("/", 2);
                if (eventAndSubject.length == 2) {
                    try {
                        PushServer.eventPublished(eventAndSubject[0], eventAndSubject[1], payload);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage message) {
            System.out.println("push server: " + message.getClientID() + " subscribed to " + message.getTopicFilter());
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }
    }
}
