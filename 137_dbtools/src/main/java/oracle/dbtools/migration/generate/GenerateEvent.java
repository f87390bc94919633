package oracle.dbtools.migration.generate;

import oracle.dbtools.migration.core.MigrationEvent;

/** An event of the generation of a converted model's script, for the generation's listeners. */
public class GenerateEvent extends MigrationEvent {
    public GenerateEvent(int id, String sourceType, String source) {
        super(id, sourceType, source);
    }
}
