package oracle.dbtools.logging;

/**
 * Publishes status messages to the consumers registered with it.
 */
public interface IStatusMessageProducer {
    void registerConsumer(IStatusMessageConsumer consumer);

    void unRegisterConsumer(IStatusMessageConsumer consumer);
}
