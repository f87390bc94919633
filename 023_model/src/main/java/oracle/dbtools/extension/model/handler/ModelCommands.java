package oracle.dbtools.extension.model.handler;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/** The ids of {@code model} and its subcommands; typed in lower case with hyphens. */
public enum ModelCommands implements Id {
    MODEL, CONFIG, CHAT_MODEL, EMBEDDING_MODEL, INGEST, DELETE;

    @Override
    public String getName() {
        return Id.super.getName().replace("_", "-");
    }

    @Override
    public String getHelpId() {
        return Id.super.getHelpId().replace("-", "_");
    }
}
