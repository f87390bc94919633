package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.extension.project.commands.export.DbmsMetadata;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * project from the start: refused outside a project; init makes the layout and settings in the
 * working folder, verify runs the checks, gen-artifact asks for a staged install script; export; stage and
 * release in a git repository; diff of two connections.
 */
class ProjectTest {

    @Test
    void initVerifyAndGenArtifact(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String in = "project verify\n"
                + "pushd " + dir + "\n"
                + "project init -name demo -schemas app\n"
                + "project verify -list-groups\n"
                + "project gen-artifact -version 1.0\n"
                + "project config set -name no.such -value 1\n";
        new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String out = bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(out.startsWith("The current folder is not in a project: run project init first.\n"), out);
        assertTrue(out.contains("Project created."), out);
        String config = Files.readString(dir.resolve(".dbtools/project.config.json"));
        assertTrue(config.contains("\"demo\""), config);
        // no application builder in the database: its export type falls back to the readable one
        assertTrue(config.contains("\"exptype\" : [ \"READABLE_YAML\", \"APPLICATION_SOURCE\" ]"), config);
        assertTrue(Files.isDirectory(dir.resolve("src/database/app")));
        // the package manager's metadata, made through its ProjectMetadataInitializer service
        assertTrue(Files.readString(dir.resolve("metadata.json")).contains("\"version\": \"1.0.0\""));
        assertTrue(out.contains("Groups\n------\n"), out);
        assertTrue(out.contains("\nstageapex\n") && out.contains("\nsnapshot\n"), out);
        // stage writes install.sql in the project's stage format: a fresh project has none
        assertTrue(out.contains("There is no install.sql in dist: stage and release the project first."), out);
        assertTrue(out.contains("The setting no.such is not known: it has no type."), out);
    }

    /** init writes a setting whose default is an empty list as an empty array */
    @Test
    void initWritesEmptyListSettingsAsEmptyArrays(@TempDir Path dir) throws Exception {
        run("pushd " + dir + "\nproject init -name demo\n");
        String config = Files.readString(dir.resolve(".dbtools/project.config.json"));
        assertTrue(config.contains("\"excludeObjects\" : [ ],"), config);
    }

    /**
     * verify's export checks read the project's filters and formatter rules as export does and
     * report a bad one.
     */
    @Test
    void verifyChecksTheExportFiltersAndFormatterRules(@TempDir Path dir) throws Exception {
        run("pushd " + dir + "\nproject init -name demo\n");
        Files.writeString(dir.resolve(".dbtools/filters/project.filters"), "object_type != 'VIEW',\nfoo.bar = 1\n");
        Files.writeString(dir.resolve(".dbtools/project.sqlformat.xml"), "<options><a>");
        String out = run("pushd " + dir + "\nproject verify -group export -verbose\n");
        assertTrue(out.contains("Filter foo.bar = 1 (project.filters) matches no exported dictionary view"), out);
        assertTrue(out.contains("The formatter rules project.sqlformat.xml cannot be read: "), out);
    }

    /**
     * export builds the dictionary query with the project's filters (the bundled ones and the
     * configured schemas, each where the query selects its columns) and writes each table and view
     * of the schema as a file, its DDL (the emulator's DBMS_METADATA over JavaDB's catalog) with its
     * snapshot.
     */
    @Test
    void exportWritesTheSchemasTablesAndViews(@TempDir Path dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String in = "create schema prj;\n"
                + "create table prj.emp (id integer primary key, name varchar2(20) not null);\n"
                + "create view prj.emp_v as select id, name from prj.emp;\n"
                + "pushd " + dir + "\n"
                + "project init -name demo -schemas prj\n"
                + "project export -debug\n"
                + "drop view prj.emp_v;\ndrop table prj.emp;\n";
        new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String out = bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(out.contains("FROM   all_objects) all_objects     where 1=1\n"), out);
        assertTrue(out.contains("and (owner in ('PRJ')) --<-- config schemas"), out);
        assertTrue(out.contains("and (object_name not like 'SYS_%') --<-- sqlcl internal.fixed.filters"), out);
        // a filter on a column the query does not select is left out of it
        assertTrue(out.contains("all_tab_comments     where 1=1\n--- filters ---\n    and (owner in ('PRJ')) --<-- config schemas\n\n"), out);
        String table = Files.readString(dir.resolve("src/database/prj/tables/emp.sql"));
        assertTrue(table.contains("CREATE TABLE \"EMP\" (\"ID\" INTEGER NOT NULL, \"NAME\" VARCHAR(20) NOT NULL, PRIMARY KEY (\"ID\"));"), table);
        assertTrue(table.contains("-- sqlcl_snapshot {\"hash\":"), table);
        String view = Files.readString(dir.resolve("src/database/prj/views/emp_v.sql"));
        assertTrue(view.contains("CREATE OR REPLACE VIEW \"EMP_V\" (\"ID\", \"NAME\") AS"), view);
        assertTrue(out.contains("Exported 3 objects"), out);
    }

    /** export -objects writes the objects named (the filter on the view's columns, all_objects.object_name, applies), not the others */
    @Test
    void exportOfTheObjectsNamed(@TempDir Path dir) throws Exception {
        run("create schema obj;\ncreate table obj.dept (id integer);\ncreate view obj.dept_v as select id from obj.dept;\n"
                + "pushd " + dir + "\nproject init -name demo -schemas obj\nproject export -objects dept\n"
                + "drop view obj.dept_v;\ndrop table obj.dept;\n");
        assertTrue(Files.exists(dir.resolve("src/database/obj/tables/dept.sql")));
        assertTrue(!Files.exists(dir.resolve("src/database/obj/views/dept_v.sql")));
    }

    /** export writes a PL/SQL unit's source, read from ALL_SOURCE by a named query that the statement reads twice */
    @Test
    void exportWritesAProceduresSource(@TempDir Path dir) throws Exception {
        run("create schema pls;\ncreate or replace procedure pls.touch(p number) as\nbegin\n  null;\nend;\n/\n"
                + "pushd " + dir + "\nproject init -name demo -schemas pls\nproject export\ndrop procedure pls.touch;\n");
        String unit = Files.readString(dir.resolve("src/database/pls/procedures/touch.sql"));
        assertTrue(unit.startsWith("CREATE OR REPLACE \nPROCEDURE touch(p NUMBER) AS\nBEGIN\n"), unit);
    }

    /**
     * stage refuses a protected branch and a table whose snapshot hash is stale; it writes the
     * branch's new table as a change of the next release (formatted, with its changeset header),
     * includes the stage changelog in the release changelog, orders the changes by their
     * dependencies and writes the recompile script for the project's schemas that the database
     * holds; with -no-resort the stage changelog is written as staged; release moves next to the
     * version's folder.
     */
    @Test
    void stageAndReleaseInAGitRepository(@TempDir Path dir) throws Exception {
        run("create schema scott;\npushd " + dir + "\nproject init -name demo -schemas scott,nobody\n");
        try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
            git.add().addFilepattern(".").call();
            git.commit().setMessage("init").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
            // main is one of the default protected branches: nothing is staged there
            String refused = run("pushd " + dir + "\nproject stage\n");
            assertTrue(refused.contains("The branch is protected"), refused);
            assertTrue(!Files.exists(dir.resolve("dist/releases/next/changes/main")), refused);
            git.checkout().setCreateBranch(true).setName("feature").call();
            Path table = dir.resolve("src/database/scott/tables/emp.sql");
            Files.createDirectories(table.getParent());
            String ddl = "create table emp (id number primary key, name varchar2(20));";
            // the DDL, then its snapshot: here with a stale hash, which a table may not have
            Files.writeString(table, ddl + "\n\n\n\n"
                    + "-- sqlcl_snapshot {\"hash\":\"abc\",\"type\":\"TABLE\",\"name\":\"EMP\",\"schemaName\":\"SCOTT\",\"sxml\":\"\"}");
            git.add().addFilepattern(".").call();
            git.commit().setMessage("emp").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
            String stale = run("pushd " + dir + "\nproject stage\n");
            assertTrue(stale.contains("Invalid hash: emp.sql"), stale);
            // as export writes it
            Files.writeString(table, DbmsMetadata.appendSxmlAndHash("SCOTT", "TABLE", "EMP", ddl, ""));
            git.add().addFilepattern(".").call();
            git.commit().setMessage("emp hash").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
        }
        String out = run("pushd " + dir + "\nproject stage\nproject stage -no-resort\nproject release -version 1.0\n"
                + "project gen-artifact\n");
        // the artifact's version is the last release's, a setting of the project like the others
        assertTrue(out.contains("Artifact artifact/demo-1.0.zip created.") && !out.contains("not a public project setting"), out);
        assertTrue(!out.contains("ALL_DEPENDENCIES"), out);
        assertTrue(Files.readString(dir.resolve("dist/utils/recompile.sql")).contains("schemas (scott)"), out);
        // the release includes the branch's stage changelog; unsorted, it is written with its change
        String release = Files.readString(dir.resolve("dist/releases/1.0/release.changelog.xml"));
        assertTrue(release.contains("<include file=\"changes/feature/stage.changelog.xml\" relativeToChangelogFile=\"true\"/>"), release);
        String stage = Files.readString(dir.resolve("dist/releases/1.0/changes/feature/stage.changelog.xml"));
        assertTrue(stage.contains("<include file=\"scott/tables/emp.sql\" relativeToChangelogFile=\"true\"/>"), stage);
        String change = Files.readString(dir.resolve("dist/releases/1.0/changes/feature/scott/tables/emp.sql"));
        assertTrue(change.startsWith("-- liquibase formatted sql\n-- changeset SCOTT:"), change);
        assertTrue(change.contains("CREATE TABLE emp (id NUMBER PRIMARY KEY, name VARCHAR2(20));"), change);
        String main = Files.readString(dir.resolve("dist/releases/main.changelog.xml"));
        assertTrue(main.contains("<include file=\"1.0/release.changelog.xml\" relativeToChangelogFile=\"true\"/>\n"
                + "<include file=\"next/release.changelog.xml\" relativeToChangelogFile=\"true\"/>"), main);
        assertTrue(Files.isRegularFile(dir.resolve("dist/releases/next/release.changelog.xml")));
    }

    /** release of a project that stages SQL: its main changelog is main.changelog.sql, its rows @@ rows */
    @Test
    void releaseOfASqlStagedProject(@TempDir Path dir) throws Exception {
        run("pushd " + dir + "\nproject init -name demo\nproject config set -name stage.generatedFormat -value sql\n");
        try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
            git.add().addFilepattern(".").call();
            git.commit().setMessage("init").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
            git.checkout().setCreateBranch(true).setName("feature").call();
        }
        String out = run("pushd " + dir + "\nproject stage\nproject release -version 1.0\n");
        String main = Files.readString(dir.resolve("dist/releases/main.changelog.sql"));
        assertTrue(main.contains("@@1.0/release.changelog.sql\n") && main.endsWith("@@next/release.changelog.sql\n"), out + main);
        assertTrue(Files.isRegularFile(dir.resolve("dist/releases/1.0/release.changelog.sql")), out);
        assertTrue(Files.isRegularFile(dir.resolve("dist/releases/next/release.changelog.sql")), out);
    }

    /**
     * verify of a fresh project in a git repository: the project's own name, no APEX application
     * staged, the staged format's main changelog (which the first verify's stage checks write); deploy of its artifact runs the install
     * script's Liquibase update (which writes its summary to standard output).
     */
    @Test
    void verifyAndDeployOfAFreshProject(@TempDir Path dir) throws Exception {
        Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call().close();
        String out = run("pushd " + dir + "\nproject init -name demo\nproject verify\nproject verify -verbose\n"
                + "project gen-artifact -version 1.0\nproject deploy -file artifact/demo-1.0.zip\n");
        assertTrue(out.contains("verifyprojectname             Project name: demo"), out);
        assertTrue(out.contains("apexinsrcmatchesdist          No APEX application is staged."), out);
        assertTrue(out.contains("dist/releases/main.changelog.xml: no file is included twice."), out);
        assertTrue(out.contains("Artifact artifact/demo-1.0.zip created."), out);
        assertTrue(out.contains("-- Loaded 0 change(s)"), out);
    }

    /** verify's snapshot check fails a source file that has no snapshot */
    @Test
    void verifySnapshotFailsAFileWithoutSnapshot(@TempDir Path dir) throws Exception {
        run("pushd " + dir + "\nproject init -name demo -schemas app\n");
        Files.createDirectories(dir.resolve("src/database/app/tables"));
        Files.writeString(dir.resolve("src/database/app/tables/t.sql"), "create table t (id integer);\n");
        String out = run("pushd " + dir + "\nproject verify -group snapshot -verbose\n");
        assertTrue(out.contains("NO_SNAPSHOT") && !out.contains("Snapshot validation found no issues."), out);
    }

    /** verify's stage source check compares the commit checked out on a detached HEAD */
    @Test
    void verifyStageOnADetachedHead(@TempDir Path dir) throws Exception {
        try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
            run("pushd " + dir + "\nproject init -name demo\n");
            git.add().addFilepattern(".").call();
            String head = git.commit().setMessage("init").setAuthor("a", "a@b").setCommitter("a", "a@b").call().getName();
            git.checkout().setName(head).call();
        }
        String out = run("pushd " + dir + "\nproject verify -group stage -verbose\n");
        assertTrue(out.contains("Every staged change has its source in src/database."), out);
    }

    /** deploy with no connection leaves the session's working folder as it was (it was wiped) */
    @Test
    void deployWithoutAConnectionKeepsTheWorkingFolder(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("hello.sql"), "prompt hello from the folder\n");
        Files.writeString(dir.resolve("a.zip"), "");
        String out = run("pushd " + dir + "\ndisconnect\nproject deploy -file a.zip\n@hello.sql\n");
        assertTrue(out.contains("This project command needs a database connection.") && out.contains("hello from the folder"), out);
    }

    /**
     * deploy of a released artifact runs its changes on the emulator: the exported table, view
     * (CREATE OR REPLACE VIEW), sequence and trigger (their DDL built from JavaDB's catalog) and the
     * schema's user (CREATE USER: a schema here), here on the database the schema was dropped from;
     * the session's schema is set as the maker's database sets it.
     */
    @Test
    void deployOfAnExportedSchema(@TempDir Path dir) throws Exception {
        try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
            run("pushd " + dir + "\nproject init -name demo -schemas dep\n");
            git.add().addFilepattern(".").call();
            git.commit().setMessage("init").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
            git.checkout().setCreateBranch(true).setName("feature").call();
            run("create schema dep;\nalter session set current_schema = dep;\ncreate table dep_emp (id integer primary key);\n"
                    + "create view dep_emp_v as select id from dep_emp;\ncreate sequence dep_seq start with 5;\n"
                    + "create trigger dep_trg after update of id on dep_emp for each row delete from dep_emp where id < 0\n/\n"
                    + "pushd " + dir + "\nproject export\n");
            git.add().addFilepattern(".").call();
            git.commit().setMessage("export").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
        }
        String out = run("pushd " + dir + "\nproject stage\nproject release -version 1.0\nproject gen-artifact\n"
                + "alter session set current_schema = dep;\ndrop view dep_emp_v;\ndrop table dep_emp;\ndrop sequence dep_seq restrict;\n"
                + "alter session set current_schema = app;\ndrop schema dep restrict;\n"
                + "project deploy -file artifact/demo-1.0.zip\n"
                + "select owner || '.' || object_name o from all_objects where object_name like 'DEP_%' order by 1;\n"
                + "select owner || '.' || trigger_name t from all_triggers where table_name = 'DEP_EMP';\n"
                + "select username from all_users where username = 'DEP';\ndrop view dep_emp_v;\ndrop table dep_emp;\ndrop sequence dep_seq restrict;\n");
        assertTrue(out.contains("Running Changeset: feature/dep/users/dep.sql") && out.contains("Update has been successful")
                && !out.contains("SP2-0734"), out);
        out = out.replaceAll(" +\n", "\n");
        assertTrue(out.contains("APP.DEP_EMP\nAPP.DEP_EMP_V\nAPP.DEP_SEQ\n") && out.contains("\nAPP.DEP_TRG\n") && out.contains("\nDEP\n"), out);
    }

    /**
     * diff of a saved connection and the current one, in another schema of the emulator (a table
     * differs): it makes a project of both schemas in a git repository, exports each into its
     * linked worktree, stages the target against the source and copies the artifact (the table's
     * added column); the project is removed afterwards. A project folder outside git is named.
     */
    @Test
    void diffOfTwoConnections(@TempDir Path home) throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            String out = run("conn -save emu -savepwd scott/tiger@jdbc:emulator\n"
                    + "create table diff_t (id integer);\ncreate schema diff2;\nalter session set current_schema = diff2;\n"
                    + "create table diff_t (id integer, name varchar2(10));\n"
                    + "diff -source emu -verbose -artifact-out " + home.resolve("out") + "\ndiff -source emu -project-dir " + home + "\n"
                    + "drop table diff_t;\nalter session set current_schema = app;\ndrop table diff_t;\ndrop schema diff2 restrict;\n");
            assertTrue(out.contains("Making the diff project for the schemas APP,DIFF2."), out);
            assertTrue(out.replaceAll("\u001B\\[[0-9;]*m", "").contains("\nAPP.DIFF_T\n"), out);
            assertTrue(out.contains("Removing ") && out.contains("The diff is done."), out);
            try (ZipFile zip = new ZipFile(home.resolve("out/diff_APP_DIFF2_artifact.zip").toFile())) {
                String alter = new String(zip.getInputStream(zip.getEntry("releases/next/changes/target_DIFF2/diff2/tables/diff_t.sql")).readAllBytes());
                assertTrue(alter.contains("ALTER TABLE \"DIFF_T\" ADD (\"NAME\" VARCHAR(10));"), alter);
            }
            assertTrue(out.contains("ERROR: " + home + " is not a git repository."), out);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /**
     * diff of a version project (rdbmsSchemaDiff) whose source and target versions are equal: each
     * export worktree gets its own branch (the second worktree failed on the first's branch); with
     * -generate-rollback the session keeps its own connection (it was left on the source's).
     */
    @Test
    void diffOfAVersionProjectWithEqualVersionsKeepsTheSession(@TempDir Path home) throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            Path prj = Files.createDirectories(home.resolve("prj"));
            run("pushd " + prj + "\nproject init -name demo -schemas app\n"
                    + "project config set -name rdbmsSchemaDiff.isRdbmsSchemaDiff -value true\n"
                    + "project config set -name rdbmsSchemaDiff.sourceVersion -value 1\n"
                    + "project config set -name rdbmsSchemaDiff.targetVersion -value 1\n");
            git(prj, "init", "-q", "-b", "main", ".");
            git(prj, "add", "-A");
            git(prj, "commit", "-qm", "init");
            String out = run("conn -save emu -savepwd scott/tiger@jdbc:emulator\ncreate schema diff4;\n"
                    + "alter session set current_schema = diff4;\ndiff -source emu -generate-rollback -project-dir " + prj
                    + " -artifact-out " + home.resolve("out") + "\nselect sys_context('userenv', 'current_schema') cs from dual;\n"
                    + "alter session set current_schema = app;\ndrop schema diff4 restrict;\n");
            assertTrue(Files.isRegularFile(home.resolve("out/diff_APP_DIFF4_rollback_artifact.zip")), out);
            assertTrue(out.matches("(?s).*\nCS\\s+-+\\s+DIFF4\\s.*"), out);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /** diff takes a relative -project-dir from the session's working folder (cd), as -artifact-out. */
    @Test
    void diffTakesARelativeProjectFolderFromTheWorkingFolder(@TempDir Path home) throws Exception {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            Files.createDirectories(home.resolve("prj"));
            String out = run("conn -save emu -savepwd scott/tiger@jdbc:emulator\ncreate schema diff3;\n"
                    + "alter session set current_schema = diff3;\ncd " + home + "\ndiff -source emu -project-dir prj\n"
                    + "alter session set current_schema = app;\ndrop schema diff3 restrict;\n");
            assertTrue(out.contains("ERROR: " + home.resolve("prj") + " is not a git repository."), out);
        } finally {
            System.setProperty("user.home", userHome);
        }
    }

    /**
     * project stage in a linked worktree (git worktree add) stages the changes of its branch: the
     * worktree's repository folder is under the main one's .git/worktrees (it found nothing).
     */
    @Test
    void stageInALinkedWorktree(@TempDir Path dir) throws Exception {
        Path main = Files.createDirectories(dir.resolve("main")), wt = dir.resolve("wt");
        run("pushd " + main + "\nproject init -name demo -schemas app\n");
        git(main, "init", "-q", "-b", "main", ".");
        git(main, "add", "-A");
        git(main, "commit", "-qm", "init");
        git(main, "worktree", "add", "-q", "-b", "feature", wt.toString());
        run("create table wt_t (id number);\npushd " + wt + "\nproject export\n");
        git(wt, "add", "-A");
        git(wt, "commit", "-qm", "wt_t");
        String out = run("pushd " + wt + "\nproject stage\ndrop table wt_t;\n");
        assertTrue(Files.isRegularFile(wt.resolve("dist/releases/next/changes/feature/app/tables/wt_t.sql")), out);
    }

    private static void git(Path dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("git", "-C", dir.toString(), "-c", "user.name=a", "-c", "user.email=a@b"));
        command.addAll(List.of(args));
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0, command.toString());
    }

    /**
     * a hand-written view gets its snapshot from the first stage, with the schema of its folder;
     * the next stage stages the view again (it was refused as a bad source file: schema null).
     */
    @Test
    void aViewWithoutSnapshotStagesAgain(@TempDir Path dir) throws Exception {
        run("pushd " + dir + "\nproject init -name demo\n");
        try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
            git.add().addFilepattern(".").call();
            git.commit().setMessage("init").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
            git.checkout().setCreateBranch(true).setName("feature").call();
            Path view = dir.resolve("src/database/scott/views/v1.sql");
            Files.createDirectories(view.getParent());
            Files.writeString(view, "create or replace view v1 as select 1 x from dual;\n");
            git.add().addFilepattern(".").call();
            git.commit().setMessage("v1").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
            assertTrue(run("pushd " + dir + "\nproject stage -no-resort\n").contains("Updated hash: v1.sql"));
            git.commit().setAll(true).setMessage("snapshot").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
        }
        String out = run("pushd " + dir + "\nproject stage -no-resort\n");
        assertTrue(!out.contains("could not be staged"), out);
        String stage = Files.readString(dir.resolve("dist/releases/next/changes/feature/stage.changelog.xml"));
        assertTrue(stage.contains("<include file=\"scott/views/v1.sql\" relativeToChangelogFile=\"true\"/>"), stage);
    }

    /**
     * a table changed on a later branch is staged as the alter DDL of its snapshots' two SXML
     * documents (the database's DBMS_METADATA_DIFF, the query alterDdlwithTransforms): a column
     * added, one made NOT NULL, one dropped.
     */
    @Test
    void stageWritesTheAlterDdlOfAChangedTable(@TempDir Path dir) throws Exception {
        run("pushd " + dir + "\nproject init -name demo -schemas scott\n");
        Path table = dir.resolve("src/database/scott/tables/emp.sql");
        try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
            Files.createDirectories(table.getParent());
            Files.writeString(table, DbmsMetadata.appendSxmlAndHash("SCOTT", "TABLE", "EMP",
                    "create table emp (id number, name varchar2(20), note varchar2(9));", sxml("ID NUMBER", "NAME VARCHAR2(20)", "NOTE VARCHAR2(9)")));
            git.add().addFilepattern(".").call();
            git.commit().setMessage("emp").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
            git.checkout().setCreateBranch(true).setName("feature").call();
            Files.writeString(table, DbmsMetadata.appendSxmlAndHash("SCOTT", "TABLE", "EMP",
                    "create table emp (id number, name varchar2(20) not null, sal number);", sxml("ID NUMBER", "NAME VARCHAR2(20) !", "SAL NUMBER")));
            git.commit().setAll(true).setMessage("sal").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
        }
        String out = run("pushd " + dir + "\nproject stage -no-resort\n");
        assertTrue(!out.contains("could not be staged"), out);
        String change = Files.readString(dir.resolve("dist/releases/next/changes/feature/scott/tables/emp.sql"));
        assertTrue(change.contains("ALTER TABLE \"EMP\" ADD (\"SAL\" NUMBER);") && change.contains("ALTER TABLE \"EMP\" MODIFY (\"NAME\" NOT NULL);")
                && change.contains("ALTER TABLE \"EMP\" DROP COLUMN \"NOTE\";"), change);
        // the change runs on the emulator (Oracle's ADD (..) and MODIFY (..) as JavaDB's forms; NUMBER before a constraint too; the drop is left commented out)
        out = run("create schema alt;\nalter session set current_schema = alt;\ncreate table emp (id number primary key, name varchar2(20), note varchar2(9));\n@"
                + dir.resolve("dist/releases/next/changes/feature/scott/tables/emp.sql") + "\ndesc emp\ndrop table emp;\n").replaceAll(" +\n", "\n");
        assertTrue(out.matches("(?s).*\nID +NOT NULL DOUBLE\nNAME +NOT NULL VARCHAR\\(20\\)\nNOTE +VARCHAR\\(9\\)\nSAL +DOUBLE\n.*"), out);
    }

    /**
     * stage of a view whose only change is the line just before its snapshot stages it (the
     * snapshot line's edit range was read as inclusive and the change skipped); a deleted view
     * with no snapshot is staged as its drop (its schema was read from the null path).
     */
    @Test
    void stageOfAChangeBeforeTheSnapshotAndOfADeletedViewWithoutSnapshot(@TempDir Path dir) throws Exception {
        run("pushd " + dir + "\nproject init -name demo\n");
        Path view = dir.resolve("src/database/scott/views/v1.sql"), gone = dir.resolve("src/database/scott/views/v2.sql");
        try (Git git = Git.init().setDirectory(dir.toFile()).setInitialBranch("main").call()) {
            Files.createDirectories(view.getParent());
            Files.writeString(view, DbmsMetadata.appendSxmlAndHash("SCOTT", "VIEW", "V1", "create or replace view v1 as select 1 x from dual;", ""));
            Files.writeString(gone, "create or replace view v2 as select 2 y from dual;\n");
            git.add().addFilepattern(".").call();
            git.commit().setMessage("v1").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
            git.checkout().setCreateBranch(true).setName("feature").call();
            Files.writeString(view, Files.readString(view).replace("\n\n-- sqlcl_snapshot", "\n-- second version\n-- sqlcl_snapshot"));
            Files.delete(gone);
            git.rm().addFilepattern("src/database/scott/views/v2.sql").call();
            git.commit().setAll(true).setMessage("v1 again").setAuthor("a", "a@b").setCommitter("a", "a@b").call();
        }
        String out = run("pushd " + dir + "\nproject stage -no-resort\n");
        String stage = Files.readString(dir.resolve("dist/releases/next/changes/feature/stage.changelog.xml"));
        assertTrue(stage.contains("<include file=\"scott/views/v1.sql\"") && stage.contains("scott/views/v2.sql"), out + stage);
    }

    /** A table's SXML of columns "NAME TYPE", a NOT NULL one marked " !". */
    private static String sxml(String... columns) {
        StringBuilder xml = new StringBuilder("<TABLE><SCHEMA>SCOTT</SCHEMA><NAME>EMP</NAME><RELATIONAL_TABLE><COL_LIST>");
        for (String column : columns) {
            String[] parts = column.split(" ");
            xml.append("<COL_LIST_ITEM><NAME>").append(parts[0]).append("</NAME><DATATYPE>").append(parts[1]).append("</DATATYPE>")
                    .append(parts.length > 2 ? "<NOT_NULL></NOT_NULL>" : "").append("</COL_LIST_ITEM>");
        }
        return xml.append("</COL_LIST></RELATIONAL_TABLE></TABLE>").toString();
    }

    private static String run(String in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new SqlCli(bytes).run(new String[] { "-s", "scott/tiger@jdbc:emulator" },
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        return bytes.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }
}
