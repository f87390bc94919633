package area.cli;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;

/**
 * The command scheduler of -daemon: the job file in the user's folder (schedules/scheduler.yaml)
 * is read, its job runs at its time against the emulator, and its runs are reported in the logs.
 * The daemon's console reads the standard input, where EXIT stops it.
 */
class SchedulerTest {

    @Test
    void theDaemonRunsAJobAtItsTimeAndReportsIt() throws Exception {
        // not a @TempDir: the daemon's EXIT does not wait for a job that has just fired (Quartz's shutdown(false)),
        // which may still write in the folder when the test ends; it is removed as far as it can be
        Path home = Files.createTempDirectory("scheduler");
        Path file = home.resolve("schedules").resolve("scheduler.yaml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "jobs:\n"
                + "- name: answer\n"
                + "  cron: 0/1 * * * * ? *\n"
                + "  payload: |\n"
                + "    connect scott/tiger@jdbc:emulator\n"
                + "    select 6*7 as answer from dual;\n");
        String userHome = System.getProperty("user.home");
        InputStream stdin = System.in;
        PipedOutputStream keys = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(keys);
        System.setProperty("user.home", home.toString());
        System.setIn(in);
        try {
            Thread cli = new Thread(() -> new SqlCli(new ByteArrayOutputStream()).run(new String[] {"-daemon"}, in));
            cli.start();
            Path log = home.resolve("schedules").resolve("logs").resolve("job-answer.log");
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end
                    && !(Files.exists(log) && Files.readString(log).matches("(?s).*\\[(COMPLETED|FAILED)\\].*")); ) {
                Thread.sleep(200);
            }
            keys.write("exit\n".getBytes(StandardCharsets.UTF_8));
            keys.flush();
            cli.join(30_000);
            assertFalse(cli.isAlive(), "EXIT stops the daemon");

            String job = Files.readString(log);
            assertTrue(job.contains("[RUNNING] - [MESSAGE: The job has started.]"), job);
            assertTrue(job.contains("[COMPLETED] - [RESULT: ") && job.contains("ANSWER") && job.contains("42"), job);
            String jobs = Files.readString(home.resolve("schedules").resolve("logs").resolve("jobs.log"));
            assertTrue(jobs.contains("[SCHEDULE_FILE_VALIDATED] - [SCHEDULE_FILE: " + file + "]"), jobs);
            assertTrue(jobs.contains("[SCHEDULE_JOB] - [JOB: answer] - [JOB_LOG: " + log + "]"), jobs);
            String scheduler = Files.readString(home.resolve("schedules").resolve("scheduler.log"));
            assertTrue(scheduler.contains("[STARTED] - [MESSAGE: The scheduler has started.]"), scheduler);
            assertTrue(scheduler.contains("[STOPPED] - [MESSAGE: The scheduler has stopped.]"), scheduler);
        } finally {
            keys.close();
            System.setIn(stdin);
            System.setProperty("user.home", userHome);
            try (java.util.stream.Stream<Path> files = Files.walk(home)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
