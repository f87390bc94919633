package area.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;
import oracle.dbtools.raptor.scriptrunner.commands.version.VersionType;

/** The command parser: types built by the builders, read by the Parser; STORE SET runs on it. */
class ParserTest {
    private static final Environment ENV = () -> Locale.ROOT;

    private enum T implements Id {
        JOB, RUN, LIST, NAME, COUNT, QUIET, REST
    }

    /** JOB {RUN name [-count n] [-quiet] rest... | LIST} */
    private static Type jobType() {
        Type run = Factory.type(T.RUN).abbrevs("R")
                .add(Factory.parameter(T.NAME).required().build())
                .add(Factory.option(T.COUNT).dataType(Integer.class).abbrevs("c").defaultValue(1).build())
                .add(Factory.option(T.QUIET).dataType(Boolean.class).flag().defaultValue(false).build())
                .setLiteralGrammar(T.REST)
                .build();
        return Factory.type(T.JOB).base().add(run).add(Factory.type(T.LIST).build()).build();
    }

    private static Optional<ParsedCommand> parse(Type type, String command, List<String> errors) {
        return new Parser(type, ENV).parse(command, errors::add);
    }

    @Test
    void storeSetWritesTheSettingsInTheModeGiven(@TempDir Path dir) throws Exception {
        String file = dir.resolve("settings").toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String stdin = "store set " + file + "\nstore set " + file + ".sql cre\nstore set " + file + ".sql rep\n"
                + "store set " + file + ".sql sideways\n";
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(Files.readString(dir.resolve("settings.sql")).contains("set "), text);
        // CREATE refuses a file that exists, REPLACE writes it again
        assertEquals(1, text.split("already exists", -1).length - 1, text);
        assertTrue(text.contains("invalid value \"sideways\""), text);
        assertTrue(text.contains("CRE[ATE]|REP[LACE]|APP[END]"), text);
    }

    /** A choice reports the error of the alternative that read words before it failed: KEYMAP BIND EMACS lacks its key. */
    @Test
    void aChoiceReportsTheErrorOfTheAlternativeThatReadWords() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream("keymap bind emacs\n".getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(text.contains("missing -DETECT|<key>"), text);
        assertFalse(text.contains("unexpected \"bind\""), text);
    }

    @Test
    void helpShowsTheUsageOfACommandBuiltOnTheParser() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(new String[] { "-s", "/nolog" }, new ByteArrayInputStream("help version\n".getBytes(StandardCharsets.UTF_8)));
        String text = out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
        assertTrue(text.contains("Usage:\n  VERSION [-check|-ch <string>] [-check-min|-chmin <string>]"), text);
    }

    @Test
    void readsNestedTypesParametersOptionsAndTheRest() {
        List<String> errors = new ArrayList<>();
        ParsedCommand cmd = parse(jobType(), "job r nightly -c 3 -quiet copy  all  files", errors).orElseThrow();
        assertEquals(List.of(), errors);
        assertEquals("JOB/RUN/", cmd.getPath());
        assertEquals("nightly", cmd.getParameterValue(T.NAME));
        assertEquals(Integer.valueOf(3), cmd.getOptionValue(T.COUNT));
        assertTrue(cmd.isFlagSet(T.QUIET));
        assertEquals("copy  all  files", cmd.getGrammarValue());

        cmd = parse(jobType(), "JOB RUN weekly", errors).orElseThrow();
        assertEquals(Integer.valueOf(1), cmd.getOptionValue(T.COUNT));
        assertFalse(cmd.isFlagSet(T.QUIET));
        assertEquals("", cmd.getGrammarValue());
    }

    @Test
    void reportsWhatDoesNotParse() {
        List<String> errors = new ArrayList<>();
        assertFalse(parse(jobType(), "job run", errors).isPresent());
        assertTrue(errors.get(0).contains("missing required parameter: NAME"), errors.toString());

        errors.clear();
        assertFalse(parse(jobType(), "job run x -count many", errors).isPresent());
        assertTrue(errors.get(0).startsWith("invalid value \"many\""), errors.toString());
        assertTrue(errors.get(0).contains("-count|-c <integer>"), errors.toString());

        errors.clear();
        assertFalse(parse(jobType(), "job", errors).isPresent());
        assertTrue(errors.get(0).contains("a subcommand is expected"), errors.toString());
    }

    @Test
    void versionOptionsAreTypedWithHyphensOrAbbreviations() {
        List<String> errors = new ArrayList<>();
        ParsedCommand cmd = parse(VersionType.versionType(), "v -check-min 23.1 -chmax 24.2", errors).orElseThrow();
        assertEquals("23.1", cmd.getOptionValue(VersionType.Options.CHECK_MIN));
        assertEquals("24.2", cmd.getOptionValue(VersionType.Options.CHECK_MAX));
        assertEquals(null, (Object) cmd.getOptionValue(VersionType.Options.CHECK));
        assertTrue(new Parser(VersionType.versionType(), ENV).getCompletions("version -check-m").contains("-CHECK-MIN"));
    }
}
