package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import io.github.spannm.jackcess.ColumnBuilder;
import io.github.spannm.jackcess.DataType;
import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.Table;
import io.github.spannm.jackcess.TableBuilder;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * MDB (021): registered by 021's services files (the extension, the MDB service's provider
 * factory); lists an Access file's tables through UCanAccess and copies them to the emulator with
 * the BRIDGE table definition, in the modes -mode names.
 */
class MdbTest {

    @Test
    void mdbListsAndCopiesAnAccessFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("shop.accdb");
        try (Database db = DatabaseBuilder.newDatabase(file.toFile()).withFileFormat(Database.FileFormat.V2010).create()) {
            Table t = new TableBuilder("Fruit").addColumn(new ColumnBuilder("Id", DataType.LONG))
                    .addColumn(new ColumnBuilder("Name", DataType.TEXT)).addColumn(new ColumnBuilder("Price", DataType.MONEY)).toTable(db);
            t.addRow(1, "apple", null);
            t.addRow(2, "pear", new java.math.BigDecimal("1.25")); // money: a NUMBER of 38 digits, JavaDB's of 31
        }
        String f = file.toString();
        String in = "mdb list -file " + f + "\nconnect scott/tiger@jdbc:emulator\nmdb copy -file " + f + " -tables -prefix ACC\n"
                + "select name, price from acc_fruit where id = 2;\nmdb copy -file " + f + " -table Fruit -prefix ACC -mode append\n"
                + "select count(*) n from acc_fruit;\nmdb copy -file " + f + " -mode bogus\nmdb copy -file " + dir.resolve("none.accdb") + "\nmdb copy -file " + f + " -table Nope\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.matches("(?s).*\nFruit +\\|TABLE.*"), text);
        assertTrue(text.contains("The tables were copied."), text);
        assertTrue(text.matches("(?s).*\npear\\s+1.25\\s.*"), text);
        assertTrue(text.contains("Table Fruit copied."), text);
        assertTrue(text.matches("(?s).*\n +4\n.*"), text);
        assertTrue(text.contains("not one of the values allowed"), text);
        // a missing file: its error once, not for the views and again for the tables
        assertEquals(1, text.split("given file does not exist", -1).length - 1, text);
        // a table the file lacks: the source's error is the copy's report
        assertTrue(text.contains("object not found: NOPE"), text);
    }
}
