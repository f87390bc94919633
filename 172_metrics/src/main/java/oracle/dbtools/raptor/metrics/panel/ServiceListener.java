package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;

/**
 * A listener to be implemented by service providers. Standard (JRE) services, such as {@code Namespace},
 * {@code LocalizationService}, {@code ImageRegistry} and others do not need to implement it. For the initialization
 * and lifecycle of standard classes see {@link InstanceListener} and {@link TemplateInstance}.
 */
public interface ServiceListener {

    /**
     * Every callback has an empty default, so a provider overrides only the stages it needs.
     */
    default void init(Context context, Map<String, Object> attributes) {
    }

    /**
     * Stages run in pairs: opening then opened, starting then started, stopping then stopped,
     * closing then closed.
     */
    default void onLoad(Context context, Map<String, Object> attributes) {
    }

    default void onInitComplete(Context context) {
    }

    default void onOpening(Context context) {
    }

    default void onOpened(Context context) {
    }

    default void onStarting(Context context) {
    }

    default void onStarted(Context context) {
    }

    default void onStopping(Context context) {
    }

    default void onStopped(Context context) {
    }

    default void onClosing(Context context) {
    }

    default void onClosed(Context context) {
    }

}
