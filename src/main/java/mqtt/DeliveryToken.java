package mqtt;

/**
 * Tells that a published message reached the broker.
 */
public final class DeliveryToken {

    DeliveryToken() {
    }
}
