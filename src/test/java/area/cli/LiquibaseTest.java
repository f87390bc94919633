/*
 * Exercises the command line's Liquibase extension from end to end. One test parses a changelog
 * directly with Liquibase's parser and checks the statements the Oracle changes generate. Every
 * other test writes any changelog or script it needs into a JUnit temporary folder, feeds a script
 * of commands through standard input to a new SqlCli logged on to jdbc:emulator, and then checks
 * the captured output, the files written, or both. Each script begins with pushd into the
 * temporary folder, so relative changelog paths, generated files and @ scripts resolve there, and
 * most scripts end by dropping the objects they created.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import liquibase.change.Change;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.database.core.OracleDatabase;
import liquibase.ext.ora.change.CreateDbLinkChange;
import liquibase.ext.ora.statement.CreateDbLinkStatement;
import liquibase.ext.ora.statement.DropTriggerStatement;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.DirectoryResourceAccessor;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The Liquibase extension's Oracle changes as Liquibase finds them (007's META-INF/services):
 * a changelog names them by tag, and their statements carry the object, its fixed type and the
 * change set. The LB command runs a changelog against the emulator: update, status, rollback.
 */
class LiquibaseTest {

    /**
     * Needs no database: the changelog is parsed by Liquibase's own parser, and each change is
     * asked for its statements against an OracleDatabase that has no connection set, so what is
     * checked is how the extension's changes turn tags and attributes into statements.
     */
    @Test
    void oracleChangesFromAChangelog(@TempDir Path dir) throws Exception {
        // The ora prefix is bound to Liquibase's dbchangelog-ext namespace, under which the
        // extension's tags createOracleDbLink and dropOracleTrigger must be found; each tag sits
        // in its own change set, ids 1 and 2, so the test can check that a statement carries its
        // own change set's id.
        Files.writeString(dir.resolve("changelog.xml"),
                "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
                + " xmlns:ora=\"http://www.liquibase.org/xml/ns/dbchangelog-ext\"\n"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog"
                + " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
                + " <changeSet id=\"1\" author=\"me\">\n"
                + "  <ora:createOracleDbLink objectName=\"L1\" ownerName=\"S\" source=\"CREATE DATABASE LINK L1 USING 'x'\"/>\n"
                + " </changeSet>\n"
                + " <changeSet id=\"2\" author=\"me\">\n"
                + "  <ora:dropOracleTrigger objectName=\"T1\" ownerName=\"S\"/>\n"
                + " </changeSet>\n"
                + "</databaseChangeLog>\n");
        // The accessor resolves changelog.xml against the temporary folder, and try-with-resources
        // closes it after the checks.
        try (DirectoryResourceAccessor ra = new DirectoryResourceAccessor(dir)) {
            // The factory picks a parser for the file name, an XML one for .xml, and the same
            // accessor is passed again so that parse reads the file through it; the fresh
            // ChangeLogParameters supply no substitution values.
            DatabaseChangeLog log = ChangeLogParserFactory.getInstance().getParser("changelog.xml", ra)
                    .parse("changelog.xml", new ChangeLogParameters(), ra);
            // Only a target for generateStatements: the Oracle changes build their statements for
            // this database type, and no connection is ever set on it.
            OracleDatabase db = new OracleDatabase();

            // The changes of the first change set; index 0 is the createOracleDbLink element, the
            // set's only change.
            List<Change> first = log.getChangeSets().get(0).getChanges();
            // The tag must become the extension's CreateDbLinkChange rather than some other change
            // class; on failure the message prints the whole list.
            assertTrue(first.get(0) instanceof CreateDbLinkChange, first.toString());
            // generateStatements returns an array; if its first element were of another class the
            // cast would throw, which also fails the test.
            CreateDbLinkStatement create = (CreateDbLinkStatement) first.get(0).generateStatements(db)[0];
            // The changelog element gives no object type, yet DB_LINK comes back, so the type is
            // fixed by the statement class itself.
            assertEquals("DB_LINK", create.getObjectType());
            assertEquals("L1", create.getObjectName());
            // Id and author belong to the enclosing change set, 1 and me, and are copied onto the
            // statement.
            assertEquals("1", create.getId());
            assertEquals("me", create.getAuthor());

            // The second change set's sole change, the dropOracleTrigger element.
            Change dropTrigger = log.getChangeSets().get(1).getChanges().get(0);
            DropTriggerStatement drop = (DropTriggerStatement) dropTrigger.generateStatements(db)[0];
            // TRIGGER is again fixed by the statement class, owner S comes from ownerName, and id
            // 2 from the second change set, which shows each statement carries its own set's id.
            assertEquals("TRIGGER", drop.getObjectType());
            assertEquals("S", drop.getOwnerName());
            assertEquals("2", drop.getId());
        }
    }

    /**
     * Runs a two-change-set changelog through update, a query, status, a one-step rollback and a
     * checksum, all in one session, so each command sees the state the one before it left.
     */
    @Test
    void lbUpdatesStatusAndRollsBackOnTheEmulator(@TempDir Path dir) throws Exception {
        // Change set 1 creates table lbt with id and name; change set 2 inserts one row and
        // declares an explicit rollback, a delete of id 1, because an insert change has no
        // automatic inverse for rollback-count to use.
        Files.writeString(dir.resolve("f.xml"),
                "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog"
                + " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
                + " <changeSet id=\"1\" author=\"me\">\n"
                + "  <createTable tableName=\"lbt\"><column name=\"id\" type=\"int\"/>"
                + "<column name=\"name\" type=\"varchar(20)\"/></createTable>\n"
                + " </changeSet>\n"
                + " <changeSet id=\"2\" author=\"me\">\n"
                // value="1": Liquibase writes '1', which the maker's database takes for a number (JavaDB refused it)
                + "  <insert tableName=\"lbt\"><column name=\"id\" value=\"1\"/><column name=\"name\" value=\"one\"/></insert>\n"
                + "  <rollback><delete tableName=\"lbt\"><where>id = 1</where></delete></rollback>\n"
                + " </changeSet>\n"
                + "</databaseChangeLog>\n");
        // Lines run in order: help, update, a query of the row, status, a rollback of the last
        // change set, a row count, an unknown subcommand, then the checksum of change set 1, named
        // as path::id::author.
        String in = "pushd " + dir + "\nlb help\nlb update -changelog-file f.xml\nselect id, name from lbt;\n"
                + "lb status -changelog-file f.xml\nlb rollback-count -changelog-file f.xml -count 1\n"
                + "select count(*) as n from lbt;\nlb nosuch\n"
                + "lb calculate-checksum -changelog-file f.xml -changeset-identifier f.xml::1::me\n";
        // Receives everything the session prints, which the assertions below search.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The arguments log on to the emulator; run reads the script from the given stream and
        // returns when it is done.
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        // Line ends become \n whatever the platform separator is, so the \n in the expected
        // strings and regexes also match on Windows.
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // lb help prints the general usage page, headed with the command and its short name.
        assertTrue(text.contains("LIQUIBASE (lb)\n\nUsage:\n  lb <command> [options]"), text);
        // Both change sets run in file order, and Rows affected: 1 is the single row inserted by
        // change set 2.
        assertTrue(text.contains("Running Changeset: f.xml::1::me\nRunning Changeset: f.xml::2::me\n"
                + "Liquibase: Update has been successful. Rows affected: 1"), text);
        // (?s) lets .* cross lines; the pattern wants the ID heading right-aligned as a number
        // column, NAME beside it, dashes under each, then the row 1 and one, proving the insert
        // landed.
        assertTrue(text.matches("(?s).*\n +ID NAME +\n-+ -+ *\n +1 one *\n.*"), text);
        // status right after the update finds no pending change set.
        assertTrue(text.contains(" is up to date"), text);
        // rollback-count 1 undoes only the most recent change set, 2, through its explicit delete.
        assertTrue(text.contains("Rolling Back Changeset: f.xml::2::me"), text);
        // N is 0: the row is gone while the table made by change set 1 remains, since the select
        // would fail and print no N column if the table were missing.
        assertTrue(text.matches("(?s).*\n +N\n-+\n +0\n.*"), text);
        // Liquibase 4.33 refused the identifier beside its parts and found no changelog outside the scope
        assertTrue(text.matches("(?s).*\n9:[0-9a-f]{32}\n.*"), text);
    }

    /**
     * Passes a tablespace name for Liquibase's own tables to update; no tablespace of that name is
     * created here, so the assertion needs only the update's success message.
     */
    @Test
    void lbUpdatesWithATablespaceNameHoldingADollarSign(@TempDir Path dir) throws Exception {
        // One change set, creating table lbts, so a successful run prints exactly one Running
        // Changeset line directly before the success line.
        Files.writeString(dir.resolve("ts.xml"),
                "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog"
                + " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
                + " <changeSet id=\"1\" author=\"me\"><createTable tableName=\"lbts\"><column name=\"id\" type=\"int\"/>"
                + "</createTable></changeSet>\n</databaseChangeLog>\n");
        // LB$DATA carries a dollar sign, which java.util.regex reads as a group reference inside a
        // replacement string.
        String in = "pushd " + dir + "\nlb update -changelog-file ts.xml -liquibase-tablespace-name LB$DATA\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // the name went into the action log table's definition as a regex replacement ("Illegal group reference")
        assertTrue(text.contains("Running Changeset: ts.xml::1::me\nLiquibase: Update has been successful."), text);
    }

    /**
     * Generates one table's changelog from the emulator's SXML, with -sql also writing the table's
     * DDL, then asks for a table that does not exist.
     */
    @Test
    void lbGeneratesAnObjectsChangelogFromItsSxml(@TempDir Path dir) throws Exception {
        // lbfruit gets a primary key so that both the SXML and the DDL carry a constraint; the
        // second generate-object names a table that is never created.
        String in = "pushd " + dir + "\ncreate table lbfruit (id int primary key, name varchar(20));\n"
                + "lb generate-object -object-type table -object-name lbfruit -sql\n"
                + "lb generate-object -object-type table -object-name lbnosuch\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        // Not normalised: the assertions on the output are single-line, and the multi-line ones
        // read the written files directly.
        String text = out.toString(StandardCharsets.UTF_8);
        // The file name is the object name in lower case plus the lowered type: lbfruit and
        // _table.xml.
        assertTrue(text.contains("Changelog created: lbfruit_table.xml"), text);
        String log = Files.readString(dir.resolve("lbfruit_table.xml"));
        // The change is the extension's createSxmlObject under the n0 prefix, with name and type
        // in upper case as the database stores them.
        assertTrue(log.contains("<n0:createSxmlObject objectName=\"LBFRUIT\" objectType=\"TABLE\""), log);
        // The SXML sits in a CDATA section; the regex requires the TABLE element, the table's
        // NAME, then the columns ID and NAME in that order.
        assertTrue(log.matches("(?s).*<!\\[CDATA\\[\\s*<TABLE .*<NAME>LBFRUIT</NAME>.*<NAME>ID</NAME>.*<NAME>NAME</NAME>.*"), log);
        // -sql: the DDL of its SXML (the capture package's sxmlToDDL11)
        String sql = Files.readString(dir.resolve("lbfruit_table.sql"));
        // The DDL qualifies the table with the owner APP, writes int as INTEGER and adds NOT NULL
        // to the key column; the expected text matches the writer's exact spaces, tab and line
        // breaks.
        assertTrue(sql.contains("CREATE TABLE \"APP\".\"LBFRUIT\" \n   (\t\"ID\" INTEGER NOT NULL, \n\t\"NAME\" VARCHAR(20), \n\tPRIMARY KEY (\"ID\")\n   )"), sql);
        // an object the database has not: no changelog
        assertTrue(text.contains("Object not found."), text);
        // No changelog file is left behind for the missing object.
        assertTrue(!Files.exists(dir.resolve("lbnosuch_table.xml")), text);
    }

    /**
     * generate-schema captures the schema's tables, views, indexes, sequences and triggers (the capture
     * table and package; on the emulator the package's calls are Java routines) and writes a
     * changelog of each, the controller including them in order: by rank, each after the
     * objects it depends on. The capture package and table are gone after it.
     */
    @Test
    void lbGeneratesTheSchemasChangelogs(@TempDir Path dir) throws Exception {
        // Sets up one object of each captured kind: a table, a view on it, an index, a sequence,
        // and a trigger that logs each insert into a second table; the trigger's statement ends at
        // the slash line rather than at a semicolon.
        String in = "pushd " + dir + "\ncreate table lbdept (id int primary key, dname varchar(20) not null);\n"
                + "create view lbdept_v as select id, dname from lbdept;\ncreate index lbdept_i on lbdept(dname);\n"
                + "create sequence lbseq;\ncreate table lbdept_log (id int);\n"
                + "create trigger lbdept_t after insert on lbdept referencing new as n for each row insert into lbdept_log values (n.id)\n/\n"
                + "lb generate-schema\n"
                + "select count(*) as n from all_objects where object_name in ('SQLCL_LB_CAPTURE', 'DATABASECHANGELOG_EXPORT');\n"
                + "drop view lbdept_v;\ndrop table lbdept;\ndrop table lbdept_log;\ndrop sequence lbseq restrict;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // Printed when generate-schema has finished.
        assertTrue(text.contains("Operation completed successfully."), text);
        // controller.xml includes one changelog per captured object; indexOf gives each include's
        // position, or -1 when it is absent.
        String controller = Files.readString(dir.resolve("controller.xml"));
        int sequence = controller.indexOf("<include file=\"lbseq_sequence.xml\"/>");
        int table = controller.indexOf("<include file=\"lbdept_table.xml\"/>");
        int view = controller.indexOf("<include file=\"lbdept_v_view.xml\"/>");
        int index = controller.indexOf("<include file=\"lbdept_i_index.xml\"/>");
        // 0 <= sequence rules out a missing sequence include, and any later include missing gives
        // -1 and breaks its own comparison, so the chain requires all four present in the order
        // sequence, table, view, index.
        assertTrue(0 <= sequence && sequence < table && table < view && view < index, controller);
        // The view's changelog holds its SXML, with the defining query kept exactly as typed, in
        // lower case, inside SUBQUERY.
        String log = Files.readString(dir.resolve("lbdept_v_view.xml"));
        assertTrue(log.contains("<n0:createSxmlObject objectName=\"LBDEPT_V\" objectType=\"VIEW\"")
                && log.contains("<SUBQUERY>select id, dname from lbdept</SUBQUERY>"), log);
        // The N of 0 is the all_objects count queried in the script right after generate-schema.
        assertTrue(text.matches("(?s).*\n +N\n-+\n +0\n.*"), text);
        // a trigger on inserts (JavaDB keeps no columns of it): its DDL
        assertTrue(Files.readString(dir.resolve("lbdept_t_trigger.xml")).contains("CREATE OR REPLACE TRIGGER \"LBDEPT_T\" AFTER INSERT ON \"LBDEPT\""), controller);
    }

    /**
     * lb update runs generate-schema's changelogs (createSxmlObject: the DDL of each SXML) into another schema;
     * lb rollback-count drops them again (no action log here: the drop), a table with the keys that refer to it
     */
    @Test
    void lbUpdatesAnotherSchemaFromTheGeneratedChangelogs(@TempDir Path dir) throws Exception {
        // -filter takes a LIKE condition, so only LBU and LBU_V are captured; after the update
        // into LBUP the script inserts into the copied table, reads it through the copied view,
        // and adds a hand-made table lbu_ref whose key points at the copied lbu before both change
        // sets are rolled back.
        String in = "pushd " + dir + "\ncreate table lbu (id int primary key, name varchar(20));\n"
                + "create view lbu_v as select id, name from lbu;\nlb generate-schema -filter \"like 'LBU%'\"\n"
                + "create user lbup identified by pw;\nlb update -changelog-file controller.xml -default-schema-name LBUP\n"
                + "insert into lbup.lbu values (7, 'seven');\nselect name from lbup.lbu_v;\n"
                + "create table lbup.lbu_ref (id int constraint lbu_ref_fk references lbup.lbu);\n"
                + "lb rollback-count -changelog-file controller.xml -count 2 -default-schema-name LBUP\n"
                + "select object_name as left_over from all_objects where owner = 'LBUP' and object_name like 'LBU%';\n"
                + "select count(*) as keys from all_constraints where owner = 'LBUP' and constraint_type = 'R';\n"
                + "drop view lbu_v;\ndrop table lbu;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The view's change set ran in the other schema; the id and author after :: are not
        // checked.
        assertTrue(text.contains("Running Changeset: lbu_v_view.xml::"), text);
        // seven read back through LBUP's view shows both the table and the view were made there.
        assertTrue(text.matches("(?s).*\nNAME +\n-+ *\nseven *\n.*"), text);
        // With -count 2 both captured change sets are rolled back; this line is the table's.
        assertTrue(text.contains("Rolling Back Changeset: lbu_table.xml::"), text);
        // Only LBU_REF, made by hand outside the changelog, remains among the LBU% objects in
        // LBUP, and LBUP has no constraint of type R left.
        assertTrue(text.matches("(?s).*\nLEFT_OVER +\n-+ *\nLBU_REF *\n\n +KEYS\n-+\n +0\n.*"), text);
    }

    /**
     * A captured trigger's change set (createOracleTrigger, the create generator of the PL/SQL-based objects) makes the trigger
     * in the other schema, where it fires; captured again after it changed, it replaces the trigger there (CREATE OR REPLACE
     * TRIGGER, as the maker's GET_DDL writes it); lb rollback-count drops it (its inverse dropOracleTrigger)
     */
    @Test
    void lbUpdateMakesACapturedTriggerAndRollsItBack(@TempDir Path dir) throws Exception {
        // The trigger is captured, made in LBTRUP and fired by inserting 5; then it is replaced in
        // the source schema to log ten times the id and captured again, which writes
        // controller_1.xml beside the first controller, and the update from it replaces the
        // trigger in LBTRUP before 6 is inserted and committed.
        String in = "pushd " + dir + "\ncreate table lbtr (id int primary key);\ncreate table lbtr_log (id int);\n"
                + "create trigger lbtr_t after insert on lbtr referencing new as n for each row insert into lbtr_log values (n.id)\n/\n"
                + "lb generate-schema -filter \"like 'LBTR%'\"\ncreate user lbtrup identified by pw;\n"
                + "lb update -changelog-file controller.xml -default-schema-name LBTRUP\ninsert into lbtrup.lbtr values (5);\n"
                + "create or replace trigger lbtr_t after insert on lbtr referencing new as n for each row insert into lbtr_log values (n.id * 10);\n/\n"
                + "lb generate-schema -filter \"like 'LBTR%'\"\nlb update -changelog-file controller_1.xml -default-schema-name LBTRUP\n"
                + "insert into lbtrup.lbtr values (6);\ncommit;\nselect id as logged from lbtrup.lbtr_log order by id;\n"
                + "lb rollback-count -changelog-file controller_1.xml -count 1 -default-schema-name LBTRUP\n"
                + "select count(*) as triggers from all_triggers where owner = 'LBTRUP';\ndrop table lbtr;\ndrop table lbtr_log;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The trigger's first change set ran in LBTRUP and reported the trigger made.
        assertTrue(text.contains("Running Changeset: lbtr_t_trigger.xml::") && text.contains("Trigger created."), text);
        // LOGGED lists 5 from the first trigger and 60, that is 6 × 10, from the replaced one,
        // sorted by id; an unreplaced trigger would have logged 6.
        assertTrue(text.matches("(?s).*\n +LOGGED\n-+\n +5\n +60\n.*"), text);
        // The second capture's change set file carries the _1 suffix, and rolling it back prints
        // Trigger dropped.
        assertTrue(text.contains("Rolling Back Changeset: lbtr_t_trigger_1.xml::") && text.contains("Trigger dropped."), text);
        // No trigger is left in LBTRUP.
        assertTrue(text.matches("(?s).*\n +TRIGGERS\n-+\n +0\n.*"), text);
    }

    /**
     * generate-schema captures a procedure, a function and a package (their source, as GET_DDL gives it back: CREATE OR REPLACE);
     * lb update makes them in another schema, where they run on its table; lb rollback-count drops them (dropOracleProcedure, ...)
     */
    @Test
    void lbUpdateMakesACapturedProcedureAndFunctionAndRollsThemBack(@TempDir Path dir) throws Exception {
        // Each unit is created with CREATE OR REPLACE and ends at a slash line; the filter also
        // matches the table LBPR. lbpr_add(lbpr_twice(21)) inserts 42 and add_ten(1) inserts 11
        // into LBPRUP's table, then rollback-count 4 undoes four change sets.
        String in = "pushd " + dir + "\ncreate table lbpr (id int);\n"
                + "create or replace procedure lbpr_add(n number) is\nbegin\n  insert into lbpr values (n);\nend lbpr_add;\n/\n"
                + "create or replace function lbpr_twice(x number) return number as\nbegin\n  return x * 2;\nend;\n/\n"
                + "create or replace package lbpr_pkg as\n  procedure add_ten(n number);\nend lbpr_pkg;\n/\n"
                + "create or replace package body lbpr_pkg as\n  procedure add_ten(n number) is\n  begin\n    insert into lbpr values (n + 10);\n"
                + "  end add_ten;\nend lbpr_pkg;\n/\n"
                + "lb generate-schema -filter \"like 'LBPR%'\"\ncreate user lbprup identified by pw;\n"
                + "lb update -changelog-file controller.xml -default-schema-name LBPRUP\nexec lbprup.lbpr_add(lbprup.lbpr_twice(21))\n"
                + "exec lbprup.lbpr_pkg.add_ten(1)\n"
                + "select id as added from lbprup.lbpr order by id;\nlb rollback-count -changelog-file controller.xml -count 4 -default-schema-name LBPRUP\n"
                + "select count(*) as units from all_objects where owner = 'LBPRUP' and object_name like 'LBPR_%';\n"
                + "drop procedure lbpr_add;\ndrop function lbpr_twice;\ndrop package lbpr_pkg;\ndrop table lbpr;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The captured source quotes the unit's name in upper case but keeps the parameter list
        // and the body as typed.
        assertTrue(Files.readString(dir.resolve("lbpr_add_procedure.xml")).contains("CREATE OR REPLACE PROCEDURE \"LBPR_ADD\" (n number) is"), text);
        // The function's change set ran in LBPRUP.
        assertTrue(text.contains("Running Changeset: lbpr_twice_function.xml::") && text.contains("Procedure created."), text);
        // The package body gets its own changelog, named with _package_body.
        assertTrue(Files.readString(dir.resolve("lbpr_pkg_package_body.xml")).contains("CREATE OR REPLACE PACKAGE BODY \"LBPR_PKG\" as"), text);
        // The spec's changelog is named _package_spec, and Package body created. shows the body
        // was made as well.
        assertTrue(text.contains("Running Changeset: lbpr_pkg_package_spec.xml::") && text.contains("Package body created."), text);
        // ADDED in id order: 11 from add_ten(1), that is 1 + 10, then 42 from
        // lbpr_add(lbpr_twice(21)), that is 21 × 2, both rows in LBPRUP's own table.
        assertTrue(text.matches("(?s).*\n +ADDED\n-+\n +11\n +42\n.*"), text);
        // The rollback reports dropping both the procedure and the function.
        assertTrue(text.contains("Procedure dropped.") && text.contains("Function dropped."), text);
        // In the pattern LBPR_% the underscore matches exactly one character, so the table LBPR,
        // four letters, is never counted; 0 means no unit named LBPR_ and more is left in LBPRUP.
        assertTrue(text.matches("(?s).*\n +UNITS\n-+\n +0\n.*"), text);
    }

    /**
     * A table changed after it was captured: generate-schema again (beside the first files, as controller_1.xml) and lb update
     * alters the table where it stands (the alter DDL of its SXML and the changelog's: columns added, changed, dropped)
     */
    @Test
    void lbUpdateAltersATableThatChanged(@TempDir Path dir) throws Exception {
        // The table starts with id, name and note; after the first capture and update into LBALTER
        // it gains sal and color, name is widened to 30 and made NOT NULL, note is dropped, and a
        // second capture writes controller_1.xml and lbalt_table_1.xml; linesize 300 keeps each
        // row of the final query on one line.
        String in = "pushd " + dir + "\ncreate table lbalt (id int primary key, name varchar(20), note varchar(9));\n"
                + "lb generate-schema -filter \"like 'LBALT%'\"\ncreate user lbalter identified by pw;\n"
                + "lb update -changelog-file controller.xml -default-schema-name LBALTER\n"
                + "alter table lbalt add (sal number, color varchar2(10));\nalter table lbalt modify (name varchar2(30) not null);\n"
                + "alter table lbalt drop column note;\nlb generate-schema -filter \"like 'LBALT%'\"\n"
                + "lb update -changelog-file controller_1.xml -default-schema-name LBALTER\n"
                + "set linesize 300\nselect column_name, data_type, data_length, nullable from all_tab_columns where owner = 'LBALTER' and table_name = 'LBALT' order by column_id;\n"
                + "drop table lbalt;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The table's change set from the second capture ran against the table already in LBALTER.
        assertTrue(text.contains("Running Changeset: lbalt_table_1.xml::"), text);
        // Columns in column_id order as LBALTER now has them: NOTE gone, NAME of length 30 and not
        // nullable, SAL and COLOR appended; number shows as DOUBLE and varchar2 as VARCHAR here,
        // and the blank line after COLOR ends the result.
        assertTrue(text.matches("(?s).*\nID +INTEGER +N *\nNAME +VARCHAR +30 +N *\nSAL +DOUBLE +Y *\nCOLOR +VARCHAR +10 +Y *\n\n.*"), text);
    }

    /** An index and a sequence changed after they were captured: lb update makes the index again and alters the sequence; rollback drops them */
    @Test
    void lbUpdateAltersAnIndexAndASequenceThatChanged(@TempDir Path dir) throws Exception {
        // The index changes from (a) to (b, a) and the sequence to increment by 5, each by
        // dropping and recreating it in the source schema; after the second update both get_ddl
        // results are concatenated into one row, long 200 lets enough of that value print, and
        // rollback-count 3 undoes three change sets of controller_1.xml.
        String in = "pushd " + dir + "\ncreate table lbix (id int primary key, a varchar(9), b varchar(9));\ncreate index lbix_i on lbix(a);\n"
                + "create sequence lbix_seq start with 1;\nlb generate-schema -filter \"like 'LBIX%'\"\ncreate user lbixalter identified by pw;\n"
                + "lb update -changelog-file controller.xml -default-schema-name LBIXALTER\ndrop index lbix_i;\ncreate index lbix_i on lbix(b, a);\n"
                + "drop sequence lbix_seq restrict;\ncreate sequence lbix_seq start with 1 increment by 5;\nlb generate-schema -filter \"like 'LBIX%'\"\n"
                + "lb update -changelog-file controller_1.xml -default-schema-name LBIXALTER\nset long 200\n"
                + "select dbms_metadata.get_ddl('INDEX', 'LBIX_I', 'LBIXALTER') || dbms_metadata.get_ddl('SEQUENCE', 'LBIX_SEQ', 'LBIXALTER') d from dual;\n"
                + "lb rollback-count -changelog-file controller_1.xml -count 3 -default-schema-name LBIXALTER\n"
                + "select count(*) as left_over from all_objects where owner = 'LBIXALTER' and object_name like 'LBIX%';\n"
                + "drop table lbix;\ndrop sequence lbix_seq;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The index's change set from the second capture ran, and an index drop was reported.
        assertTrue(text.contains("Running Changeset: lbix_i_index_1.xml::") && text.contains("Index dropped."), text);
        // The index in LBIXALTER now lists B before A, the new column order.
        assertTrue(text.contains("CREATE INDEX \"LBIXALTER\".\"LBIX_I\" ON \"LBIXALTER\".\"LBIX\" (\"B\", \"A\")"), text);
        // The sequence was altered rather than recreated, and its DDL shows increment 5; the \s
        // after 5 keeps a longer number such as 50 from matching.
        assertTrue(text.contains("Sequence altered.") && text.matches("(?s).*START WITH 1 INCREMENT BY 5\\s.*"), text);
        // the rollback drops them (Oracle's DROP SEQUENCE, which JavaDB takes only with RESTRICT)
        assertTrue(text.matches("(?s).*\n +LEFT_OVER\n-+\n +0\n.*") && !text.contains("Encountered \"<EOF>\""), text);
    }

    /** lb update runs the extension's runOracleScript change sets: a script given in the changelog and one in a file beside it */
    @Test
    void lbUpdateRunsOracleScripts(@TempDir Path dir) throws Exception {
        // Two runOracleScript change sets under the n0 prefix: set 1 carries its script inline
        // (sourceType STRING, in CDATA), set 2 names two.sql (sourceType FILE), looked up beside
        // the changelog.
        Files.writeString(dir.resolve("s.xml"),
                "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
                + " xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\"\n"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog"
                + " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
                + " <changeSet id=\"1\" author=\"me\"><n0:runOracleScript objectName=\"s1\" ownerName=\"APP\" sourceType=\"STRING\">"
                + "<n0:source><![CDATA[create table lbscript (id int);\ninsert into lbscript values (42);\n]]></n0:source>"
                + "</n0:runOracleScript></changeSet>\n"
                + " <changeSet id=\"2\" author=\"me\"><n0:runOracleScript objectName=\"s2\" ownerName=\"APP\" sourceType=\"FILE\""
                + " relativeToChangelogFile=\"true\" source=\"two.sql\"/></changeSet>\n"
                + "</databaseChangeLog>\n");
        // The file's script inserts into the table the inline script creates, so set 2 depends on
        // set 1 having run first.
        Files.writeString(dir.resolve("two.sql"), "insert into lbscript values (43);\n");
        // One sum checks both rows at once, and the table is dropped afterwards.
        String in = "pushd " + dir + "\nlb update -changelog-file s.xml\nselect sum(id) as total from lbscript;\ndrop table lbscript;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The second, file-based change set ran.
        assertTrue(text.contains("Running Changeset: s.xml::2::me"), text);
        // TOTAL 85 is 42 from the inline script plus 43 from two.sql; either script missing would
        // leave 42, 43 or no table at all.
        assertTrue(text.matches("(?s).*\n +TOTAL\n-+\n +85\n.*"), text);
    }

    /** a script beside the changelog (in its folder sub) that fails: the working folder is the one before the update again */
    @Test
    void lbUpdateGoesBackToTheWorkingFolderAfterAFailedScript(@TempDir Path dir) throws Exception {
        // The only change set runs sub/bad.sql, resolved beside the changelog inside the folder
        // sub.
        Files.writeString(dir.resolve("lbcd.xml"),
                "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
                + " xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\"\n"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog"
                + " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
                + " <changeSet id=\"1\" author=\"me\"><n0:runOracleScript objectName=\"f1\" ownerName=\"APP\" sourceType=\"FILE\""
                + " relativeToChangelogFile=\"true\" source=\"sub/bad.sql\"/></changeSet>\n"
                + "</databaseChangeLog>\n");
        // The folder must exist before a file can be written into it.
        Files.createDirectories(dir.resolve("sub"));
        // The script inserts into a table that does not exist, so its change set fails.
        Files.writeString(dir.resolve("sub/bad.sql"), "insert into lbnosuchtable values (1);\n");
        // after.sql lies in the working folder, not in sub, so @after.sql can find it only if the
        // failed update has returned to that folder.
        Files.writeString(dir.resolve("after.sql"), "prompt after ran\n");
        // The line after the failing update still runs, and its prompt output shows which folder
        // is current.
        String in = "pushd " + dir + "\nlb update -changelog-file lbcd.xml\n@after.sql\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The failing script change set is reported with the message that scripts are not rolled
        // back automatically.
        assertTrue(text.contains("Unable to rollback Scripts automatically"), text);
        // prompt printed its text, so @after.sql was found in the pushd folder.
        assertTrue(text.contains("\nafter ran\n"), text);
    }

    /** a script given in a changelog at the top of the working folder, marked relative to it, runs there */
    @Test
    void lbUpdateRunsAScriptRelativeToAChangelogInTheWorkingFolder(@TempDir Path dir) throws Exception {
        // relativeToChangelogFile is true on an inline (STRING) script whose changelog lies
        // directly in the working folder.
        Files.writeString(dir.resolve("lbrs.xml"),
                "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
                + " xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\"\n"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog"
                + " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
                + " <changeSet id=\"1\" author=\"me\"><n0:runOracleScript objectName=\"r1\" ownerName=\"APP\" sourceType=\"STRING\""
                + " relativeToChangelogFile=\"true\"><n0:source><![CDATA[create table lbrelscript (id int);\n]]></n0:source>"
                + "</n0:runOracleScript></changeSet>\n"
                + "</databaseChangeLog>\n");
        // Counting rows of the new table prints 0 if the script made it, while the select errors
        // if the table is absent.
        String in = "pushd " + dir + "\nlb update -changelog-file lbrs.xml\nselect count(*) as made from lbrelscript;\ndrop table lbrelscript;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(text.contains("Liquibase: Update has been successful."), text);
        // MADE 0: the table exists and holds no rows.
        assertTrue(text.matches("(?s).*\n +MADE\n-+\n +0\n.*"), text);
    }

    /** a procedure's drop without its source: rollback says the change has no inverse (it made a procedure of no text) */
    @Test
    void lbRollbackOfAProcedureDropWithoutItsSourceIsRefused(@TempDir Path dir) throws Exception {
        // dropOracleProcedure gives only the procedure's name and owner, with no source to rebuild
        // it from.
        Files.writeString(dir.resolve("lbdp.xml"),
                "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
                + " xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\"\n"
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog"
                + " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
                + " <changeSet id=\"1\" author=\"me\"><n0:dropOracleProcedure objectName=\"LBDP\" ownerName=\"APP\"/></changeSet>\n"
                + "</databaseChangeLog>\n");
        // The procedure exists before the update drops it, and rollback-count 1 is then refused;
        // the script then deletes this changelog's rows from DATABASECHANGELOG and commits, so the
        // applied change set's record does not stay behind.
        String in = "pushd " + dir + "\ncreate or replace procedure lbdp is\nbegin\n  null;\nend;\n/\n"
                + "lb update -changelog-file lbdp.xml\nlb rollback-count -changelog-file lbdp.xml -count 1\n"
                + "delete from databasechangelog where filename = 'lbdp.xml';\ncommit;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The update's drop ran.
        assertTrue(text.contains("Procedure dropped."), text);
        // The refusal names the change class in full, DropProcedureChange, as having no inverse.
        assertTrue(text.contains("No inverse to liquibase.ext.ora.change.DropProcedureChange created"), text);
    }

    /**
     * generate-schema captures a table's foreign keys in its SXML, after the table it references; keys of tables that
     * refer to each other as their own change sets (GET_DEPENDENT_DDL), after the tables: update makes them all
     */
    @Test
    void lbCapturesForeignKeysAfterTheTablesTheyReference(@TempDir Path dir) throws Exception {
        // lbfz_dept and lbfa_emp refer to each other, mgr to emp and dept to dept, and lbfb_proj
        // refers to lbfz_dept; alphabetically both referring tables come before lbfz_dept. The
        // cleanup drops lbfb_proj, then the key lbfz_mgr to break the cycle, before either table
        // of the cycle.
        String in = "pushd " + dir + "\ncreate table lbfz_dept (id int primary key, mgr int);\n"
                + "create table lbfa_emp (id int primary key, dept int constraint lbfa_dept references lbfz_dept(id));\n"
                + "alter table lbfz_dept add constraint lbfz_mgr foreign key (mgr) references lbfa_emp(id);\n"
                + "create table lbfb_proj (id int primary key, dept int constraint lbfb_dept references lbfz_dept(id));\n"
                + "lb generate-schema -filter \"like 'LBF%'\"\ncreate user lbfk identified by pw;\n"
                + "lb update -changelog-file controller.xml -default-schema-name LBFK\n"
                + "select constraint_name from all_constraints where owner = 'LBFK' and constraint_type = 'R' order by 1;\n"
                + "drop table lbfb_proj;\nalter table lbfz_dept drop constraint lbfz_mgr;\ndrop table lbfa_emp;\ndrop table lbfz_dept;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // Positions of the includes in controller.xml.
        String controller = Files.readString(dir.resolve("controller.xml"));
        int dept = controller.indexOf("\"lbfz_dept_table.xml\"");
        // lbfz_dept must come before lbfb_proj, which refers to it, and
        // lbfa_emp_ref_constraints.xml, holding the mutually referring keys, must follow
        // lbfa_emp's table; 0 <= dept rules out a missing dept include.
        assertTrue(0 <= dept && dept < controller.indexOf("\"lbfb_proj_table.xml\"")
                && controller.indexOf("\"lbfa_emp_table.xml\"") < controller.indexOf("\"lbfa_emp_ref_constraints.xml\""), controller);
        String proj = Files.readString(dir.resolve("lbfb_proj_table.xml"));
        // lbfb_proj's key, not part of the cycle, stays inside its table's SXML together with the
        // referenced schema and table.
        assertTrue(proj.matches("(?s).*<FOREIGN_KEY_CONSTRAINT_LIST_ITEM>\\s*<NAME>LBFB_DEPT</NAME>.*<REFERENCES>\\s*<SCHEMA>APP</SCHEMA>\\s*<NAME>LBFZ_DEPT</NAME>.*"), proj);
        // All three keys exist in LBFK, listed by name.
        assertTrue(text.matches("(?s).*\nLBFA_DEPT *\nLBFB_DEPT *\nLBFZ_MGR *\n.*"), text);
    }

    /** a foreign key's ON DELETE SET NULL goes with its table's SXML: updated into another schema, a parent's delete empties the key (the rule was lost) */
    @Test
    void lbUpdateKeepsAForeignKeysSetNullRule(@TempDir Path dir) throws Exception {
        // The child's key has ON DELETE SET NULL; after the update into LBSN the script inserts a
        // parent, a child pointing at it, deletes the parent and counts the children whose p
        // became null.
        String in = "pushd " + dir + "\ncreate table lbsn_p (id int primary key);\n"
                + "create table lbsn_c (id int, p int constraint lbsn_fk references lbsn_p(id) on delete set null);\n"
                + "lb generate-schema -filter \"like 'LBSN%'\"\ncreate user lbsn identified by pw;\n"
                + "lb update -changelog-file controller.xml -default-schema-name LBSN\n"
                + "insert into lbsn.lbsn_p values (1);\ninsert into lbsn.lbsn_c values (7, 1);\ndelete from lbsn.lbsn_p;\n"
                + "select count(*) as kept from lbsn.lbsn_c where p is null;\n"
                + "drop table lbsn_c;\ndrop table lbsn_p;\ndrop user lbsn cascade;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // KEPT 1: the child row with id 7 remains and its p is null.
        assertTrue(text.matches("(?s).*\n +KEPT\n-+\n +1\n.*"), text);
    }

    /** lb diff and diff-changelog set DBMS_METADATA's transform parameters (blocks the emulator runs), then compare two schemas */
    @Test
    void lbDiffComparesTwoSchemasOfTheEmulator(@TempDir Path dir) throws Exception {
        // LBDIFF gets lbd with name varchar2(20), while APP's lbd has name varchar2(30) plus
        // color; the reference side logs on to the emulator as app, -default-schema-name points
        // the compared side at LBDIFF, diff reports the differences and diff-changelog prints them
        // as changes.
        String in = "pushd " + dir + "\ncreate user lbdiff identified by pw;\n"
                + "create table lbdiff.lbd (id int primary key, name varchar2(20));\n"
                + "create table lbd (id int primary key, name varchar2(30), color varchar2(10));\n"
                + "lb diff -reference-url jdbc:emulator -reference-username app -reference-password pw -default-schema-name LBDIFF\n"
                + "lb diff-changelog -reference-url jdbc:emulator -reference-username app -reference-password pw -default-schema-name LBDIFF\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The compared schema is printed first and the reference schema second.
        assertTrue(text.contains("Compared Schemas: LBDIFF -> APP"), text);
        assertTrue(text.contains("\n     APP.LBD.COLOR\n"), text); // APP also holds other tests' tables
        // NAME is reported under LBDIFF, with the change from its 20-byte type to APP's 30-byte
        // one.
        assertTrue(text.contains("\n     LBDIFF.LBD.NAME\n          type changed from 'VARCHAR(20 BYTE)' to 'VARCHAR(30 BYTE)'\n"), text);
        // The generated changes take LBD from APP's shape to LBDIFF's: COLOR dropped and NAME
        // narrowed back to 20.
        assertTrue(text.contains("<dropColumn columnName=\"COLOR\" tableName=\"LBD\"/>"), text);
        assertTrue(text.contains("<modifyDataType columnName=\"NAME\" newDataType=\"varchar(20)\" tableName=\"LBD\"/>"), text);
    }

    /** lb diff takes the reference side's schema from -reference-default-schema-name */
    @Test
    void lbDiffComparesWithTheReferenceDefaultSchema(@TempDir Path dir) throws Exception {
        // Both schemas live in the same emulator database; LBREF's lbr has only id, and LBSRC's
        // adds color.
        String in = "pushd " + dir + "\ncreate user lbref identified by pw;\ncreate user lbsrc identified by pw;\n"
                + "create table lbref.lbr (id int primary key);\ncreate table lbsrc.lbr (id int primary key, color varchar2(10));\n"
                + "lb diff -reference-url jdbc:emulator -reference-username app -reference-password pw"
                + " -reference-default-schema-name LBREF -default-schema-name LBSRC\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // LBSRC comes from -default-schema-name and LBREF from -reference-default-schema-name.
        assertTrue(text.contains("Compared Schemas: LBSRC -> LBREF"), text);
        // COLOR, present only in LBSRC, is listed as missing by its schema-qualified name, and no
        // column is unexpected.
        assertTrue(text.contains("Missing Column(s): \n     LBSRC.LBR.COLOR\nUnexpected Column(s): NONE\n"), text);
    }

    /** lb db-doc says where it wrote the documentation (the command's message was dropped) */
    @Test
    void lbDbDocSaysWhereItWroteTheDocumentation(@TempDir Path dir) throws Exception {
        // An empty changelog is enough for db-doc to write its pages.
        Files.writeString(dir.resolve("doc.xml"), "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\"/>\n");
        // The output folder docs is relative and resolves against the pushd folder.
        String in = "pushd " + dir + "\nlb db-doc -changelog-file doc.xml -output-directory docs\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        // The message names the folder as given, and index.html exists under the temporary
        // folder's docs, so the pages were written there.
        assertTrue(text.contains("Database documentation written to docs.") && Files.exists(dir.resolve("docs/index.html")), text);
    }

    /** -defaults-file is read from the working folder (pushd), where its check found it (it was read from the process's folder: a crash) */
    @Test
    void lbReadsTheDefaultsFileFromTheWorkingFolder(@TempDir Path dir) throws Exception {
        // The table name is the ${tname} parameter, so the update can succeed only if the defaults
        // file supplies it.
        Files.writeString(dir.resolve("lbdefaults.xml"), "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
                + " <changeSet id=\"1\" author=\"me\"><createTable tableName=\"${tname}\"><column name=\"id\" type=\"int\"/></createTable></changeSet>\n"
                + "</databaseChangeLog>\n");
        // Liquibase reads a parameter.tname property as the changelog parameter tname.
        Files.writeString(dir.resolve("lb.properties"), "parameter.tname=lbdefaults_t\n");
        // lb.properties is given by a relative name, resolved in the pushd folder; the count query
        // matches the upper-case name the database stores.
        String in = "pushd " + dir + "\nlb update -changelog-file lbdefaults.xml -defaults-file lb.properties\n"
                + "select count(*) as made from all_tables where table_name = 'LBDEFAULTS_T';\ndrop table lbdefaults_t;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // MADE 1: the table was created under the parameter's value.
        assertTrue(text.matches("(?s).*\n +MADE\n-+\n +1\n.*"), text);
    }

    /** a changelog name already taken gets its number before the extension: x.xml, x_1.xml (it was x_1.x_1ml, which Liquibase refused) */
    @Test
    void lbGenerateChangelogNumbersATakenNameBeforeItsExtension(@TempDir Path dir) throws Exception {
        // The same changelog name twice: the first run writes x.xml, and the second finds that
        // name taken.
        String in = "pushd " + dir + "\ncreate user lbgen identified by pw;\ncreate table lbgen.lbx (id int);\n"
                + "lb generate-changelog -changelog-file x.xml -default-schema-name LBGEN\n"
                + "lb generate-changelog -changelog-file x.xml -default-schema-name LBGEN\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        // The second run reports the numbered name.
        assertTrue(text.contains("Changelog x_1.xml generated."), text);
        // The numbered file holds the captured table lbx, written in upper case as LBX.
        assertTrue(Files.readString(dir.resolve("x_1.xml")).contains("<createTable tableName=\"LBX\">"), text);
    }

    /** a command in the older syntax is shown rewritten: the old and the new form each on its own line (they ran together) */
    @Test
    void lbShowsAnOldSyntaxCommandAndItsRewriteOnTwoLines() throws Exception {
        // listlocks is the older one-word form of list-locks.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream("lb listlocks\n".getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // \S* on each side of a command word admits any characters attached to it without a space,
        // and the New Syntax line must directly follow the Old Syntax line.
        assertTrue(text.matches("(?s).*\nOld Syntax: lb \\S*listlocks\\S*\nNew Syntax: lb \\S*list-locks.*"), text);
    }

    /** an old option typed in capitals is rewritten too (its lowered name was not found in the command: an unknown parameter) */
    @Test
    void lbRewritesAnOldSyntaxOptionTypedInCapitals(@TempDir Path dir) throws Exception {
        // An empty changelog, so status has nothing pending.
        Files.writeString(dir.resolve("caps.xml"), "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\"/>\n");
        // -CHANGELOG is the old name of -changelog-file, typed in capitals.
        String in = "pushd " + dir + "\nlb status -CHANGELOG caps.xml\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // The rewrite shows -changelog-file with the file name kept, and status then ran and
        // reported up to date.
        assertTrue(text.matches("(?s).*\nNew Syntax: lb status \\S*-changelog-file\\S* caps.xml\n.*") && text.contains(" is up to date"), text);
    }

    /** a default schema that is not there fails the command, and the session's connection stays open (it was used and closed) */
    @Test
    void lbKeepsTheSessionWhenTheDefaultSchemaIsNotThere(@TempDir Path dir) throws Exception {
        // Empty changelog, so only the missing schema can make status fail.
        Files.writeString(dir.resolve("noschema.xml"), "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\"/>\n");
        // LBNOSUCH is never created; the select that follows runs in the same session.
        String in = "pushd " + dir + "\nlb status -changelog-file noschema.xml -default-schema-name LBNOSUCH\nselect 42 as alive from dual;\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        // ALIVE 42: the session's connection still answers after the failed lb status.
        assertTrue(text.matches("(?s).*\n +ALIVE\n-+\n +42\n.*"), text);
    }

    /** a taken name with a space is numbered too (the cleaned name was looked for in it: the command never ended) */
    @Test
    void lbGenerateChangelogNumbersATakenNameWithASpace(@TempDir Path dir) throws Exception {
        // The quoted name holds a space; the second run must find my x.xml taken and number it.
        String in = "pushd " + dir + "\ncreate user lbspace identified by pw;\ncreate table lbspace.lbx (id int);\n"
                + "lb generate-changelog -changelog-file \"my x.xml\" -default-schema-name LBSPACE\n"
                + "lb generate-changelog -changelog-file \"my x.xml\" -default-schema-name LBSPACE\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // assertTimeoutPreemptively runs the session on another thread and fails the test once two
        // minutes pass without it returning, so a session that never ends cannot hold up the
        // suite; out is filled there and read only after the call returns.
        assertTimeoutPreemptively(Duration.ofMinutes(2), () -> new SqlCli(out).run(new String[] {"-s", "scott/tiger@jdbc:emulator"},
                new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8))));
        String text = out.toString(StandardCharsets.UTF_8);
        // The number goes before the extension and the space is kept: my x_1.xml.
        assertTrue(text.contains("Changelog my x_1.xml generated."), text);
    }
}
