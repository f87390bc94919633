package oracle.dbtools.raptor.newscriptrunner.settings.capabilities;

import java.util.Optional;

/**
 * The setting can be changed with SET; its handler, when it has one, applies the new value.
 */
public interface SetCapability extends Capability {

    Optional<Capability.Handler<?>> getHandler();

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private Capability.Handler<?> handler;

        public Builder handler(Capability.Handler<?> handler) {
            this.handler = handler;
            return this;
        }

        public SetCapability build() {
            Capability.Handler<?> built = handler;
            return () -> Optional.ofNullable(built);
        }
    }
}
