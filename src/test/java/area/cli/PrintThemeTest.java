package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/** SET PRINTTHEME through the start: without a console only an ASCII theme is taken; SHOW reads it back. */
class PrintThemeTest {

    @Test
    void setPrintThemeKeepsAnAsciiThemeAndRefusesOthersWithoutAConsole() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String in = "show printtheme\nset printtheme heavy\nset printtheme ascii\nshow printtheme\n";
        new SqlCli(out).run(new String[] {"-s", "/nolog"}, new ByteArrayInputStream(in.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("Print theme : ULTRA_LIGHT"), text);
        assertTrue(text.contains("Only ASCII print themes are available without a console"), text);
        assertTrue(text.contains("Print theme : ascii"), text);
    }
}
