package area.cli;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;
import oracle.dbtools.raptor.newscriptrunner.settings.Namespace;
import oracle.dbtools.raptor.newscriptrunner.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.SetCapability;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The settings through the start: a namespace that a feature registers (this test's, named in
 * src/test/resources/META-INF/services) is set by SET; KEYMAP reads the console's editor mode.
 */
class SettingsTest {

    private enum GreetingId implements Id {
        GREETING, TEXT
    }

    /** A namespace "greeting" with one setting "text" (restricted from level 1 on). */
    public static class GreetingFeature implements Settings.Feature {
        @Override
        public void configure(Settings.Builder builder) {
            builder.addNamespace(Namespace.builder(Factory.type(GreetingId.GREETING).name("greeting")
                    .add(Factory.option(GreetingId.TEXT).name("text").dataType(String.class).defaultValue("hello")
                            .restrictionLevel(RunnerRestrictedLevel.Level.R1)
                            .capability(SetCapability.builder().handler((settingsContext, path, value) -> {
                                settingsContext.getScriptRunnerContext().writeln(path + " is now " + value);
                                return true;
                            }).build())
                            .build())
                    .build()).build());
        }
    }

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void setOfARegisteredNamespacesSettingRunsItsHandler() {
        String out = run("set greeting text bonjour\n", "-s", "/nolog");
        assertTrue(out.contains("greeting text is now bonjour"), out);
        assertFalse(out.contains("SP2-"), out);
    }

    /** Several settings in one SET: a value of pieces (a dotted name with a quoted part) is set whole (its first piece was set, and the walk stopped at the rest). */
    @Test
    void setOfSeveralSettingsTakesADottedValueWhole() {
        String out = run("set greeting text \"My Schema\".t text c\n", "-s", "/nolog");
        assertTrue(out.contains("greeting text is now \"My Schema\".t"), out);
        assertTrue(out.contains("greeting text is now c"), out);
    }

    @Test
    void anUnknownSettingOfANamespaceIsReported() {
        String out = run("set greeting colour red\n", "-s", "/nolog");
        assertTrue(out.contains("Unknown setting \"colour\"."), out);
    }

    @Test
    void aSettingTheRestrictedLevelForbidsIsNotSet() {
        String out = run("set greeting text bonjour\n", "-s", "-R", "1", "/nolog");
        assertTrue(out.contains("SP2-0738"), out);
        assertFalse(out.contains("is now"), out);
    }

    /** HELP SET namespace: the SET command's page of the namespace (its path is the topic's key), with its settings' texts */
    @Test
    void helpSetOfANamespaceShowsItsPage() {
        String out = run("help set cloudconfig\n", "-s", "/nolog");
        assertTrue(out.contains("The settings of the connections to a cloud database"), out);
        assertTrue(out.contains("$CLOUDCONFIG WALLET$:\tThe wallet (zip file)"), out);
        assertFalse(out.contains("No help found"), out);
    }

    @Test
    void keymapListShowsTheViMapsOfTheConsolesEditorMode() {
        String out = run("keymap list\n", "-s", "/nolog");
        assertTrue(out.contains("Keymap vicmd:"), out);
        assertTrue(out.contains("Keymap viins:"), out);
        assertFalse(out.contains("Keymap emacs:"), out);
    }

    /** HELP KEYMAP finds the command's page (HELP listed the topic and then found none), and IMPORT without a file gives its usage. */
    @Test
    void helpKeymapShowsItsPageAndImportWithoutAFileItsUsage() {
        String out = run("help keymap\nkeymap import\n", "-s", "/nolog");
        assertTrue(out.contains("KEYMAP IMPORT file  "), out);
        assertFalse(out.contains("No help found"), out);
        assertTrue(out.contains("Usage: KEYMAP IMPORT file"), out);
        assertFalse(out.contains("!KeyMapCommand"), out);
    }
}
