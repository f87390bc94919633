/*
 * Flattens a staged entry and its optional error into a row of strings.
 */
package oracle.dbtools.extension.project.commands.stage.application;

import oracle.dbtools.extension.project.commands.stage.services.StageEntryDescriptor;

/**
 * A staged object the stage reports: dropped, or failed with its error.
 */
public record StageEntryReport(String destFileName, String objectType, String objectName, String errMessage,
        String exceptionMessage) {

    /**
     * A null error leaves both error fields null; otherwise errMessage gets the error's simple
     * class name, e.g. SQLException, and exceptionMessage its message.
     */
    static StageEntryReport of(StageEntryDescriptor entry, Throwable error) {
        return new StageEntryReport(entry.destFileName(), entry.objectType(), entry.objectName(),
                error == null ? null : error.getClass().getSimpleName(), error == null ? null : error.getMessage());
    }
}
