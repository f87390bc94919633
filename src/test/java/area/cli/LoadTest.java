/*
 * Runs the command-line runner on scripted input: each test feeds its commands to SqlCli.run as a
 * UTF-8 stream, collects everything it prints in a byte buffer, and then checks that text or the
 * files it wrote. Tests that need a database log in to the jdbc:emulator URL. Each builds its
 * table name from a prefix plus System.nanoTime(), so tables left by earlier runs on the same
 * database don't clash. The last two tests skip the command line and drive LoadAPI over a plain
 * JDBC connection, calling scan or load and then finish, before reading the table back with a
 * query.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.loadservice.LoadAPI;
import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionResolver;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** SET LOADFORMAT/SET LOAD through the start, and the load service that LOAD hands a file to. */
class LoadTest {

    /**
     * "/nolog" starts the session with no connection, which is enough here because SET and SHOW of
     * load options need no database.
     */
    @Test
    void setLoadformatAndSetLoadChangeWhatShowPrints() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(
                "set loadformat delimiter |\nset loadformat skip_rows 2\nshow loadformat\nset load batch_rows 7\nshow load\n"
                        .getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        // The values are matched up to the newline, so a line such as "delimiter |x" would not
        // pass for "delimiter |".
        assertTrue(text.contains("delimiter |\n") && text.contains("skip_rows 2\n"), text);
        assertTrue(text.contains("batch_rows 7\n"), text);
    }

    /** An option in capitals, or truncate_table, after SET LOAD's date format is applied (it was taken into the format) */
    @Test
    void anOptionAfterADateFormatIsAppliedNotTakenIntoTheFormat() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first line uses the short word date and puts a capitalised option after it. The
        // second uses date_format and ends with truncate_table on. SHOW must list each option
        // separately, and the second date format replaces the first.
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(
                "set load date YYYY-MM-DD BATCH_ROWS 9\nset load date_format DD/MM/YYYY truncate_table on\nshow load\n".getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        // SHOW LOAD names the option truncate, not truncate_table, and shows its value as on.
        assertTrue(text.contains("batch_rows 9\n") && text.contains("date_format DD/MM/YYYY\n") && text.contains("truncate on\n"), text);
    }

    @Test
    void anOptionSetLoadformatRefusesIsReportedByItAlone() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole output is compared exactly, so the bad LOADFORMAT option gives one line of its
        // own and nothing else, and the unrelated SET still gets the general unknown-command line.
        new SqlCli(out).run(new String[] { "-s", "/nolog" },
                new ByteArrayInputStream("set loadformat bogus\nset foo bar\n".getBytes(StandardCharsets.UTF_8)));
        // a SET option no command registers is still unknown
        assertEquals("Invalid load format option bogus\nSP2-0734: unknown command beginning \"set foo bar\" - rest of line ignored.\n",
                out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void loadFillsATableOrMakesANewOneAndReportsAMissingFile() throws Exception {
        // The second data row has a quoted field with a comma inside. If the reader split it on
        // that comma, the row would have three fields.
        java.nio.file.Path csv = java.nio.file.Files.createTempFile("fruit", ".csv");
        java.nio.file.Files.write(csv, "NAME,QTY\napple,3\n\"plum, red\",7\n".getBytes(StandardCharsets.UTF_8));
        String t = "LF" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The script runs three LOADs. The first fills the existing table. The second, with the
        // word new, creates table tN from the file's header. The third names a file that isn't
        // there.
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(
                ("create table " + t + " (name varchar(20), qty int);\nload " + t + " " + csv + "\nselect * from " + t
                        + ";\nload " + t + "N " + csv + " new\nselect qty from " + t + "N where name = 'plum, red';\nload "
                        + t + " " + csv + ".none\n").getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        // The file is deleted before the assertions, so a failed check doesn't leave it behind.
        java.nio.file.Files.delete(csv);
        // (?s) lets .* run across newlines, so the SELECT's row can sit anywhere in the output.
        // Here "plum, red" came through as one value, padded to its column and followed by 7.
        assertTrue(text.contains("Number of rows processed: 2") && text.matches("(?s).*plum, red +7\n.*"), text);
        // The report names the new table with APP as its owner.
        assertTrue(text.contains("Create new table and load data into table APP." + t + "N"), text);
        // the new table's NUMBER column (JavaDB's double) prints as the database's number: 7, not 7.0
        assertTrue(text.matches("(?s).*\nQTY +\n-+\n +7\n.*"), text);
        assertTrue(text.contains("File " + csv + ".none not found"), text);
    }

    /** Two spaces between LOAD's words separate them as one does (the empty word was taken as the table) */
    @Test
    void loadReadsItsWordsWhateverTheSpacesBetweenThem() throws Exception {
        // Files.writeString returns the path it wrote, so the temp file is created and filled in
        // one expression.
        java.nio.file.Path csv = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("fruit", ".csv"), "NAME,QTY\napple,3\n");
        String t = "LS" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Two spaces come after LOAD and two more between the table and the file. One row
        // processed shows both words were found.
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(("create table " + t
                + " (name varchar(20), qty int);\nload  " + t + "  " + csv + "\n").getBytes(StandardCharsets.UTF_8)));
        java.nio.file.Files.delete(csv);
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("#INFO Number of rows processed: 1\n"), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void aFileMayLeaveOutANullableColumnButNotARequiredOne() throws Exception {
        // One file has only the NOT NULL column ID, and the other has only the nullable column
        // NAME.
        java.nio.file.Path ids = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("ids", ".csv"), "ID\n5\n");
        java.nio.file.Path names = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("names", ".csv"), "NAME\nx\n");
        String t = "LO" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The same table gets two LOADs in turn, first from the ID-only file and then from the
        // NAME-only file.
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(("create table " + t
                + " (id int not null, name varchar(20));\nload " + t + " " + ids + "\nload " + t + " " + names + "\n").getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        java.nio.file.Files.delete(ids);
        java.nio.file.Files.delete(names);
        // The ID-only file loads its single row with no errors, since NAME may be null.
        assertTrue(text.contains("#INFO Number of rows processed: 1\n#INFO Number of rows in error: 0\n"), text);
        // The NAME-only file is refused as a whole before any row is read, so the count is 0 and
        // not a row error.
        assertTrue(text.contains("#ERROR The source leaves out columns of the table.\n#INFO Number of rows processed: 0\n"), text);
    }

    @Test
    void aDateIsReadWholeInTheFormatSetLoadSets() throws Exception {
        // Each data row is written in a different format, so each of the two loads accepts one row
        // and rejects the other. The table ends with exactly two rows.
        java.nio.file.Path csv = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("born", ".csv"), "BORN\n2020-01-31\n31/12/2021\n");
        String t = "LD" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first LOAD uses the default date format. The second runs after SET LOAD date_format
        // DD/MM/YYYY. The SELECT prints the dates in ISO form in date order.
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(("create table " + t
                + " (born date);\nload " + t + " " + csv + "\nset load date_format DD/MM/YYYY\nload " + t + " " + csv
                + "\nselect to_char(born, 'YYYY-MM-DD') d from " + t + " order by 1;\n").getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        java.nio.file.Files.delete(csv);
        // a date the format does not read whole is a bad row (31/12/2021 was the year 31 under YYYY-MM-DD)
        assertTrue(text.contains("#ERROR BORN: Unparseable date: \"31/12/2021\"") && text.contains("#ERROR BORN: Unparseable date: \"2020-01-31\""), text);
        // 2020-01-31 comes from the first load and 2021-12-31 from the second. No third or shifted
        // date shows up.
        assertTrue(text.matches("(?s).*\n2020-01-31 *\n2021-12-31 *\n.*"), text);
    }

    @Test
    void aTimestampIsReadInTheSessionsDefaultFormat() throws Exception {
        // RR maps 26 to 2026, and PM turns hour 02 into 14. The fraction .500000000 prints as .500
        // under FF3.
        java.nio.file.Path csv = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("taken", ".csv"), "TAKEN\n25-OCT-26 02.30.00.500000000 PM\n");
        String t = "LT" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The timestamp format uses X for the radix character, FF for the fraction, and AM for the
        // meridian.
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(("create table " + t
                + " (taken timestamp);\nset load timestamp_format DD-MON-RR HH.MI.SSXFF AM\nload " + t + " " + csv
                + "\nselect to_char(taken, 'YYYY-MM-DD HH24:MI:SS.FF3') v from " + t + ";\n").getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        java.nio.file.Files.delete(csv);
        // its X, the radix character, was refused: "Unparseable date"
        assertTrue(text.matches("(?s).*\n2026-10-25 14:30:00.500 *\n.*"), text);
    }

    @Test
    void aTimestampKeepsItsFractionPastMilliseconds() throws Exception {
        // All nine fractional digits are given, and the column is declared timestamp(9) so it can
        // hold them.
        java.nio.file.Path csv = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("taken", ".csv"), "TAKEN\n2026-10-25 14:30:00.123456789\n");
        String t = "LF" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // FF9 appears in both the load format and the to_char, so every digit written can be
        // compared when read back.
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(("create table " + t
                + " (taken timestamp(9));\nset load timestamp_format YYYY-MM-DD HH24:MI:SS.FF9\nload " + t + " " + csv
                + "\nselect to_char(taken, 'YYYY-MM-DD HH24:MI:SS.FF9') v from " + t + ";\n").getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        java.nio.file.Files.delete(csv);
        // the parse gave a Date of milliseconds: .123000000
        assertTrue(text.matches("(?s).*\n2026-10-25 14:30:00.123456789 *\n.*"), text);
    }

    @Test
    void unloadWritesTheTableInTheFormatSetAndReportsAMissingTable() throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("unload");
        String t = "UF" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stored name holds a comma and double quotes, which test the delimited writer's
        // quoting. The script runs several UNLOADs: with a | delimiter, of a table that doesn't
        // exist, in loader format, and finally with no arguments.
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(
                ("create table " + t + " (name varchar(20), qty int);\ninsert into " + t + " values ('plum, \"red\"', 7);\n"
                        + "set loadformat delimited delimiter |\nunload " + t + " dir " + dir + "\nunload " + t + "X dir " + dir
                        + "\nset loadformat loader\nunload " + t + " dir " + dir + "\nunload\n")
                        .getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        // UNLOAD names its file from the table, followed by _DATA_TABLE and the format's
        // extension.
        java.nio.file.Path file = dir.resolve(t + "_DATA_TABLE.csv");
        assertTrue(text.contains("1 rows exported") && text.contains("TABLE APP." + t + "X does not exist"), text);
        // UNLOAD alone gives its usage (it printed Index 1 out of bounds for length 1)
        assertTrue(text.endsWith("The folder is the working folder unless one is named.\n"), text);
        // Each value is quoted, and an inner quote is doubled. The numeric 7 is left unquoted.
        // Line endings are turned into \n so the comparison holds on any platform.
        assertEquals("\"NAME\"|\"QTY\"\n\"plum, \"\"red\"\"\"|7\n", new String(java.nio.file.Files.readAllBytes(file), StandardCharsets.UTF_8)
                .replace(System.lineSeparator(), "\n"));
        java.nio.file.Files.delete(file);
        // the loader format: the rows and, beside them, the control file that loads them
        assertEquals(3, text.split("1 rows exported").length, text);
        // The loader format writes a .ctl control file, and it names the table in quotes.
        assertTrue(java.nio.file.Files.readString(dir.resolve(t + "_DATA_TABLE.ctl")).contains("INTO TABLE \"" + t + "\""));
        java.nio.file.Files.delete(dir.resolve(t + "_DATA_TABLE.ctl"));
        // The loader rows are in the .ldr file next to the control file. Both must go before the
        // folder can be deleted.
        java.nio.file.Files.delete(dir.resolve(t + "_DATA_TABLE.ldr"));
        java.nio.file.Files.delete(dir);
    }

    @Test
    void unloadWritesANullAsNoneWhateverSetNullShows() throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("unload");
        String t = "UN" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // SET NULL ~ changes only how the session displays null. The loader-format UNLOAD must
        // still write the null as an empty field.
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(("create table " + t
                + " (id int, name varchar(20));\ninsert into " + t + " values (1, null);\nset null ~\nset loadformat loader\nunload "
                + t + " dir " + dir + "\nselect name from " + t + ";\n").getBytes(StandardCharsets.UTF_8)));
        // The file is read before the folder is emptied, because the assertions run after the
        // cleanup.
        String rows = java.nio.file.Files.readString(dir.resolve(t + "_DATA_TABLE.ldr"));
        // Files.delete fails on a folder that isn't empty, so every file is removed first.
        for (java.io.File f : dir.toFile().listFiles()) {
            f.delete();
        }
        java.nio.file.Files.delete(dir);
        // it wrote " 1|~|", which loads back as the text ~
        assertEquals(" 1||", rows.split("\\R")[0]);
        // the session's rows still show it
        assertTrue(out.toString(StandardCharsets.UTF_8).matches("(?s).*\nNAME +\n-+ *\n~ +\n.*"), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void unloadInHtmlEndsItsPageWithTheStatement() throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("unload");
        String t = "UH" + System.nanoTime();
        // The printed output is thrown away; only the page written to disk is checked.
        new SqlCli(new ByteArrayOutputStream()).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(
                ("create table " + t + " (name varchar(20));\nset loadformat html\nunload " + t + " dir " + dir + "\n").getBytes(StandardCharsets.UTF_8)));
        // The html format writes a .htm file.
        java.nio.file.Path file = dir.resolve(t + "_DATA_TABLE.htm");
        String page = java.nio.file.Files.readString(file);
        java.nio.file.Files.delete(file);
        java.nio.file.Files.delete(dir);
        // it ended with "null"
        assertTrue(page.contains("<!-- SQL:\nSELECT * FROM APP." + t + "-->"), page);
    }

    /** A quoted owner and its table's name after the dot are one word (they were two, and the second was refused) */
    @Test
    void unloadTakesAQuotedOwnerAndItsTableAsOneName() throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("unload");
        String t = "UQ" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The owner is written "APP" in quotes, with the unquoted table name right after the dot.
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(("create table " + t
                + " (a int);\ninsert into " + t + " values (1);\nunload \"APP\"." + t + " dir " + dir + "\n").getBytes(StandardCharsets.UTF_8)));
        for (java.io.File f : dir.toFile().listFiles()) {
            f.delete();
        }
        java.nio.file.Files.delete(dir);
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("1 rows exported"), out.toString(StandardCharsets.UTF_8));
    }

    /** UNLOAD into a folder not there or a file (no folder) says why it wrote nothing (it said nothing) */
    @Test
    void unloadIntoAFolderThatCantBeWrittenSaysWhy() throws Exception {
        // A temp file stands where a folder is expected. The second target puts a path under a
        // name that doesn't exist.
        java.nio.file.Path file = java.nio.file.Files.createTempFile("unload", ".txt");
        String t = "UW" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "scott/tiger@jdbc:emulator" }, new ByteArrayInputStream(("create table " + t
                + " (a int);\nunload " + t + " dir " + file + "\nunload " + t + " dir " + file + "x/none\n").getBytes(StandardCharsets.UTF_8)));
        java.nio.file.Files.delete(file);
        // endsWith fixes the order: first the existing file that can't be written to, then the
        // path that doesn't exist.
        assertTrue(out.toString(StandardCharsets.UTF_8).endsWith("The target " + file + " cannot be written to\nThe target " + file
                + "x/none does not exist\n"), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void aCsvIsLoadedRowByRowAndABadRowIsReportedWithoutStoppingTheLoad() throws Exception {
        // A resolver is installed only when none is set, so one set earlier in the same JVM stays
        // in place.
        if (DBUtil.getConnectionResolver() == null) {
            DBUtil.setConnectionResolver(new DefaultConnectionResolver());
        }
        String t = "LT" + System.nanoTime();
        try (Connection c = DriverManager.getConnection("jdbc:emulator", "scott", "tiger"); Statement s = c.createStatement()) {
            s.executeUpdate("create table " + t + " (name varchar(20), qty int, price decimal(5,2))");
            // skipRows(1) drops the first line, so the quoted header is read as column names. A
            // quoted field holds the ; delimiter. In the third data row, x can't be read as the
            // integer qty.
            String csv = "skipped line\n\"Name\";\"Qty\";\"Price\"\napple;3;1.50\n\"pear; green\";5;2.25\nplum;x;1\n";
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            // The report is written to its own stream, which is kept so the row errors can be read
            // back.
            LoadAPI load = new LoadAPI.Builder(c, c.getSchema(), t, new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), response)
                    .loadParms(new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH).doCommit(true)
                            .cleanNames(LoadParmsAPI.CLEAN_NAMES.TRANSFORM).build())
                    .readParms(new ReadParmsDelimitedAPI.Builder().delimiter(";").skipRows(1).build()).build();
            // scan succeeds because the bad value is only caught when rows are loaded.
            assertEquals(ExitCode.EXIT_SUCCESS, load.scan());
            // load returns a warning, not a failure: the bad row is skipped and the other rows are
            // still inserted and committed.
            assertEquals(ExitCode.EXIT_WARNING, load.load());
            load.finish();
            String report = response.toString(StandardCharsets.UTF_8);
            // Rows are counted from the first data row after the header, so plum is row 3.
            assertTrue(report.contains("#ERROR Row 3 failed\n"), report);
            // Either echo of the bad row is accepted: as read with ;, or rewritten with commas.
            assertTrue(report.contains("#ERROR Row 3\nplum;x;1\n") || report.contains("#ERROR Row 3\nplum,x,1\n"), report);
            assertTrue(report.contains("rows processed: 2") && report.contains("rows in error: 1"), report);
            StringBuilder rows = new StringBuilder();
            // Ordering by qty makes the rows come back in a fixed order. getBigDecimal keeps the
            // column's two decimal places, so 1.50 doesn't print as 1.5.
            try (ResultSet rs = s.executeQuery("select name, qty, price from " + t + " order by qty")) {
                while (rs.next()) {
                    rows.append(rs.getString(1)).append('|').append(rs.getInt(2)).append('|').append(rs.getBigDecimal(3)).append('\n');
                }
            }
            // Only the two good rows are in the table, and the field with ; inside is stored
            // whole.
            assertEquals("apple|3|1.50\npear; green|5|2.25\n", rows.toString());
        }
    }

    @Test
    void aHeaderNameNoColumnHasIsLeftOutWhenUnknownColumnsMayBe() throws Exception {
        if (DBUtil.getConnectionResolver() == null) {
            DBUtil.setConnectionResolver(new DefaultConnectionResolver());
        }
        String t = "LU" + System.nanoTime();
        try (Connection c = DriverManager.getConnection("jdbc:emulator", "scott", "tiger"); Statement s = c.createStatement()) {
            s.executeUpdate("create table " + t + " (name varchar(20), qty int)");
            // EXTRA matches no column of the table and sits between two that do.
            String csv = "NAME;EXTRA;QTY\napple;x;3\npear;y;5\n";
            // unknownColumnsFail(false) makes the load leave out a header name with no matching
            // column instead of failing.
            LoadAPI load = new LoadAPI.Builder(c, c.getSchema(), t, new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)),
                    new ByteArrayOutputStream())
                    .loadParms(new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH).doCommit(true).unknownColumnsFail(false).build())
                    .readParms(new ReadParmsDelimitedAPI.Builder().delimiter(";").build()).build();
            // the column array kept an empty slot for EXTRA, and the whole load stopped on it
            assertEquals(ExitCode.EXIT_SUCCESS, load.load());
            // finish comes after load, before the table is read back.
            load.finish();
            StringBuilder rows = new StringBuilder();
            try (ResultSet rs = s.executeQuery("select name, qty from " + t + " order by qty")) {
                while (rs.next()) {
                    rows.append(rs.getString(1)).append('|').append(rs.getInt(2)).append('\n');
                }
            }
            // Both rows are stored, and NAME and QTY each get their own field even though EXTRA
            // sits between them.
            assertEquals("apple|3\npear|5\n", rows.toString());
        }
    }
}
