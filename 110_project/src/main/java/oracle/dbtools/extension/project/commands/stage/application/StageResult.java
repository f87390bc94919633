package oracle.dbtools.extension.project.commands.stage.application;

import java.util.List;

/**
 * The outcome of project stage: the staged branch, the objects that failed and those dropped.
 */
public record StageResult(String branch, List<StageEntryReport> errors, List<StageEntryReport> drops) {
}
