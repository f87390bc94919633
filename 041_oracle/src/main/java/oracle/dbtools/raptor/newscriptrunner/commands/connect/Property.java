package oracle.dbtools.raptor.newscriptrunner.commands.connect;

/**
 * A property of a connection that CONNECT takes: an option ({@code -name value}, or a flag
 * {@code -name} alone) or a part of the connect string (user, password, the database). Properties
 * are enum constants: the option is the constant's name in lower case, or its short name.
 */
public interface Property<T> {
    /** The constant's name (the option's name in upper case). */
    String name();

    /** The option's short name, or null. */
    String getShortName();

    /** Whether a property given without a value still counts as given. */
    default boolean matchesNull() {
        return false;
    }

    /** A flag takes no value: its value is {@link FlagValue#PRESENT}. */
    default boolean isFlag() {
        return false;
    }

    /** The value of the text given for the option. */
    @SuppressWarnings("unchecked")
    default T parseValue(String text) {
        return isFlag() ? (T) FlagValue.PRESENT : (T) text;
    }

    /** Whether the option as typed (without its dash) names this property. */
    default boolean matches(String option) {
        return option.equalsIgnoreCase(name()) || (getShortName() != null && option.equalsIgnoreCase(getShortName()));
    }
}
