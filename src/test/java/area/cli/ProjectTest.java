package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * project from the start: refused outside a project; init makes the layout and settings in the
 * working folder, verify runs the checks, gen-artifact zips the install script; export.
 */
class ProjectTest {

    @Test
    void initVerifyAndGenArtifact(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String in = "project verify\n"
                + "pushd " + dir + "\n"
                + "project init -name demo -schemas app\n"
                + "project verify -list-groups\n"
                + "project gen-artifact -version 1.0\n";
        new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String out = bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(out.startsWith("The current folder is not in a project: run project init first.\n"), out);
        assertTrue(out.contains("Project created."), out);
        assertTrue(Files.readString(dir.resolve(".dbtools/project.config.json")).contains("\"demo\""));
        assertTrue(Files.isDirectory(dir.resolve("src/database/app")));
        assertTrue(out.contains("Groups\n------\n"), out);
        assertTrue(out.contains("Artifact artifact/demo-1.0.zip created."), out);
        assertTrue(Files.size(dir.resolve("artifact/demo-1.0.zip")) > 0);
    }

    /**
     * export builds the dictionary query with the project's filters (the bundled ones and the
     * configured schemas) and reports what the database says of it: the emulator has no
     * dictionary views, so nothing is exported.
     */
    @Test
    void exportAppliesTheFiltersAndReportsTheDatabase(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String in = "pushd " + dir + "\n"
                + "project init -name demo -schemas scott\n"
                + "project export -debug\n";
        new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String out = bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(out.contains("FROM   all_objects) all_objects     where 1=1\n"), out);
        assertTrue(out.contains("and (owner in ('SCOTT')) --<-- config schemas"), out);
        assertTrue(out.contains("and (object_name not like 'SYS_%') --<-- sqlcl internal.fixed.filters"), out);
        assertTrue(out.contains("Syntax error: Encountered"), out);
        assertTrue(out.contains("Exported 0 objects"), out);
    }
}
