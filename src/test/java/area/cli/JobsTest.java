package area.cli;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.extension.jobs.JobsProcessor;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The jobs extension (102/103_jobs), found through the parts' META-INF/services entries:
 * BACKGROUND runs a command on the task manager, WAIT4 waits for it, JOBS lists and shows it.
 */
class JobsTest {

    private String run(String stdin, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SqlCli(out).run(args, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        return out.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    @Test
    void aBackgroundCommandRunsAndItsJobIsListedWithItsLog() {
        String ok = "ok" + System.nanoTime();
        String bad = "bad" + System.nanoTime();
        String out = run("bg -tn " + ok + " select 42 from sysibm.sysdummy1;\n"
                + "background -tn " + bad + " select * from jobs_nosuch;\n"
                + "wait4 " + ok + "," + bad + "\n"
                + "jobs\n"
                + "jobs logs -tn " + ok + "\n"
                + "jobs -tn nosuchjob\n"
                + "jobs -bad\n"
                + "show extensions\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(out.matches("(?s)Job \\d+ started\\.\nJob \\d+ started\\.\n.*"), out);
        assertTrue(out.contains("[ FINISHED ] "), out);
        assertTrue(out.contains("[ FAILED   ] "), out);
        // the log holds the command's output
        assertTrue(out.matches("(?s).*\n +42\n.*"), out);
        assertTrue(out.contains("No job with name \"nosuchjob\"."), out);
        assertTrue(out.contains("syntax error at \"-bad\""), out);
        assertTrue(out.contains("Jobs command") && out.contains("Background command") && out.contains("Wait4 command"), out);
    }

    /** A background HOST runs: the job's copy of the context keeps the console its begin event pauses. */
    @Test
    void aBackgroundHostCommandRuns(@TempDir Path dir) throws Exception {
        String name = "host" + System.nanoTime();
        Path file = dir.resolve("hi.txt");
        run("bg -tn " + name + " host echo hi > " + file + "\nwait4 " + name + "\n", "-s", "scott/tiger@jdbc:emulator");
        assertTrue(Files.isRegularFile(file) && Files.readString(file).startsWith("hi"), "no file " + file);
    }

    /** An interrupt during WAIT4's delay ends the wait and stays set, so the caller can stop. */
    @Test
    void anInterruptDuringWait4sDelayIsKept() {
        Thread.currentThread().interrupt();
        JobsProcessor.wait4(List.of(), 10_000);
        assertTrue(Thread.interrupted(), "the interrupt was lost");
    }
}
