package oracle.dbtools.extension.project.commands.stage.application;

import java.nio.file.Path;
import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * What project stage works on: the project root, the connection, the context, the branch to
 * compare with (null: git.defaultBranch) and whether the stage changelogs keep their order.
 */
public record StageRequest(Path root, Connection connection, ScriptRunnerContext context, String branchName,
        Boolean noResort) {
}
