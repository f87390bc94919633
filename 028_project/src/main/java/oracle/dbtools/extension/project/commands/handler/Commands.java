package oracle.dbtools.extension.project.commands.handler;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * The ids of {@code project} and its subcommands on the command parser. Names are typed in lower
 * case with hyphens ({@code gen-artifact}); VERIFY_STAGE is {@code project verify stage}.
 */
public enum Commands implements Id {
    PROJECT, INIT, EXPORT, CONFIG, SET, DELETE, GEN_ARTIFACT, DEPLOY, RELEASE, VERIFY, VERIFY_STAGE("stage"),
    SNAPSHOT, STAGE, ADD_CUSTOM;

    private final String name;

    Commands() {
        this(null);
    }

    Commands(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name != null ? name : toString().toLowerCase().replace("_", "-");
    }

    /** The key of its help text in {@link Help}: the id (GEN_ARTIFACT). */
    @Override
    public String getHelpId() {
        return toString();
    }
}
