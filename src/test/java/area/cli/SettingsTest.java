package area.cli;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The console's settings through the start: KEYMAP reads the editor mode from the settings support.
 */
class SettingsTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void keymapListShowsTheViMapsOfTheConsolesEditorMode() {
        String out = run("keymap list\n", "-s", "/nolog");
        assertTrue(out.contains("Keymap vicmd:"), out);
        assertTrue(out.contains("Keymap viins:"), out);
        assertFalse(out.contains("Keymap emacs:"), out);
    }
}
