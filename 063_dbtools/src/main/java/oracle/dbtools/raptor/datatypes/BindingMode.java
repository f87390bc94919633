package oracle.dbtools.raptor.datatypes;

/**
 * The direction a parameter is bound in: into the call, out of it, both ways, or the return value
 * of a function.
 */
public enum BindingMode {
    IN, OUT, IN_OUT, RETURN;

    /**
     * @param mode the direction as the dictionary writes it ({@code IN}, {@code OUT},
     *             {@code IN/OUT}, {@code IN OUT}); null or empty is {@code IN}
     */
    public static BindingMode getBindingMode(String mode) {
        if (mode == null || mode.trim().isEmpty()) {
            return IN;
        }
        return valueOf(mode.trim().toUpperCase().replace('/', '_').replace(' ', '_'));
    }

    /**
     * The direction a value actually travels in: a function's RETURN comes back like an OUT.
     */
    public BindingMode getEffectiveMode() {
        return this == RETURN ? OUT : this;
    }
}
