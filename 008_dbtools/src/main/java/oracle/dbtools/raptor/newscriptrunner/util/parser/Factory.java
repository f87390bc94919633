package oracle.dbtools.raptor.newscriptrunner.util.parser;

/** Starts the builders of a command's syntax: its {@link Type} and its {@link Option}s. */
public final class Factory {
    private Factory() {
    }

    public static TypeBuilder type(Id id) {
        return new TypeBuilder(id);
    }

    public static OptionBuilder<String> option(Id id) {
        return new OptionBuilder<String>(id, String.class);
    }
}
