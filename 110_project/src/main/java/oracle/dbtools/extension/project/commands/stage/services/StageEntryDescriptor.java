package oracle.dbtools.extension.project.commands.stage.services;

import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;

/**
 * One staged object: its schema, type, name, the git action that changed it and its change file.
 */
public record StageEntryDescriptor(String schema, String objectType, String objectName, String action,
        String destFileName) {

    public static StageEntryDescriptor of(DbDiffObject entry) {
        return new StageEntryDescriptor(entry.getSchema(), entry.getObjectType(), entry.getObjectName(),
                entry.getAction(), entry.getDestFileName());
    }
}
