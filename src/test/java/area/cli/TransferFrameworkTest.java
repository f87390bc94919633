/*
 * Tests the transfer framework through its public entry points, each in its own JUnit temp
 * directory. A local Location writes, range-reads, hashes and deletes a file. A TransferTask from
 * TransferManager copies a FileSet while the background task manager runs it and a listener
 * releases a latch. An object storage output stream must leave no temp file once its upload ends.
 * DataFileScriptGenerator turns script output into per-chunk transferred flags, checked with
 * canned output and with a real bash run.
 */
package area.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.transfer.TransferManager;
import oracle.dbtools.transfer.file.FileChunk;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.location.OracleOciStorageLocation;
import oracle.dbtools.transfer.task.TransferRestartRequest;
import oracle.dbtools.transfer.task.TransferTask;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.transfer.validation.DataFileScriptGenerator;

/** The transfer framework (063/069/208): locations written and read, a transfer task, the checks. */
class TransferFrameworkTest {

    @Test
    void aLocalLocationIsWrittenAndReadInParts(@TempDir Path dir) throws IOException {
        Location local = Location.getLocal();
        // The location is connected before any read or write and disconnected at the end of the
        // test.
        local.connect();
        // The folder sub does not exist yet, so the range read below only works if copy creates it
        // on the way.
        String target = dir.resolve("sub/a.txt").toString();
        local.copy(new ByteArrayInputStream("0123456789".getBytes(StandardCharsets.UTF_8)), target);
        // Offset 3 and length 4 over "0123456789" select bytes 3 to 6, which is "3456".
        try (InputStream in = local.asInputStream(Path.of(target), 3, 4)) {
            assertEquals("3456", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The range 0, 0 is passed and the digest is compared as the hex string from getValue.
        assertEquals("781e5e245d69b566979b86e28d23f2c7", local.getMd5(Path.of(target), 0, 0).getValue());
        local.delete(target);
        // The assertion fails unless delete removes the file itself.
        assertTrue(Files.notExists(Path.of(target)));
        local.disconnect();
    }

    @Test
    void aTransferTaskCopiesAFileSetToItsTarget(@TempDir Path dir) throws Exception {
        Path src = dir.resolve("data.csv");
        // A 300,000-byte file gives the task enough data that the progress total below is not
        // trivial.
        byte[] data = new byte[300_000];
        for (int i = 0; i < data.length; i++) {
            // Multiplying by 31 and truncating to a byte varies the content, so a misplaced or
            // dropped range would change the output, e.g. i = 9 gives 279, stored as 23.
            data[i] = (byte) (i * 31);
        }
        Files.write(src, data);
        FileSet files = new FileSet(Location.getLocal(), List.of(src.toString()));
        Path out = dir.resolve("out");
        // The target folder out does not exist before the task runs, and NO_GUI runs it without a
        // progress dialog.
        TransferTask task = TransferManager.INSTANCE.createTransferTask("copy", IRaptorTaskRunMode.NO_GUI, files,
                Location.getLocal(), out.toString());
        // One count is enough because either listener method ends the wait.
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the anonymous listener hand the failure back, since a local
        // captured by it must stay effectively final.
        Throwable[] failure = new Throwable[1];
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFailed(RaptorTaskEvent e) {
                failure[0] = e.getThrowable();
                done.countDown();
            }

            @Override
            public void taskFinished(RaptorTaskEvent e) {
                done.countDown();
            }
        });
        // The manager runs the task on its own thread, so the test must block on the latch before
        // checking the result.
        RaptorTaskManager.getInstance().addTask(task);
        // The 60-second bound turns a task that never reports into a failed assertion instead of a
        // hung build.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertEquals(null, failure[0]);
        // The copied file keeps its source name inside the target folder.
        assertArrayEquals(data, Files.readAllBytes(out.resolve("data.csv")));
        // The FileSet records on its first chunk that the chunk has been moved.
        assertTrue(files.getFileInfos(null, null).get(0).getFileChunks().get(0).isTransferred());
        // The expected maximum is the byte count plus twice a truncated 5 percent: 300,000 * 0.05
        // = 15,000, so 300,000 + 30,000 = 330,000.
        assertEquals(data.length + 2 * (long) (data.length * 0.05), task.getProgressMonitor().getMax());
    }

    /** An object storage write to an object in folders is buffered in a temp file (its path ran into missing folders), dropped once the upload ends. */
    @Test
    void anObjectStorageWriteIntoFoldersIsBufferedAndItsTempFileDropped(@TempDir Path dir) throws Exception {
        String tmp = System.getProperty("java.io.tmpdir");
        // The system property is JVM-wide, so pointing it at the test folder lets the temp file be
        // counted there, and the finally block restores it for other tests.
        System.setProperty("java.io.tmpdir", dir.toString());
        try {
            OracleOciStorageLocation oci = new OracleOciStorageLocation(
                    new CloudStorageUrl("https://objectstorage.us-phoenix-1.oraclecloud.com/n/ns/b/bkt/o/"), "DEFAULT");
            // The listener reports through isDone when the background upload has ended, whether it
            // succeeded or not.
            OracleOciStorageLocation.UserTaskListener upload = new OracleOciStorageLocation.UserTaskListener();
            // The object path puts emp.csv two folders below the bucket's object root.
            try (OutputStream out = oci.asOutputStream(Path.of("/o/exports/2024/emp.csv"), upload)) {
                out.write("1,KING\n".getBytes(StandardCharsets.UTF_8));
            }
            // Polls every 50 ms for up to 30 s until the upload has ended and the temp folder is
            // empty, since both happen after the stream is closed.
            long end = System.currentTimeMillis() + 30_000;
            while (!(upload.isDone() && Files.list(dir).count() == 0) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue(upload.isDone()); // not connected: the upload fails
            // The temp file must be gone even though the upload failed.
            assertEquals(List.of(), Files.list(dir).toList());
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
    }

    @Test
    void theScriptOutputDecidesWhatWasTransferred(@TempDir Path dir) throws IOException {
        Path src = dir.resolve("big.dat");
        // 2,500 zero bytes split into three chunks of at most 1,000 bytes.
        Files.write(src, new byte[2500]);
        FileInfo info = new FileInfo(src, Location.getLocal(), null, "/tmp/");
        // A size of 1,000 cuts 2,500 bytes into 1,000, 1,000 and 500, named with the suffixes aaa,
        // aab and aac in order.
        info.initFileChunks(1000);
        List<FileInfo> infos = List.of(info);
        List<FileChunk> chunks = info.getFileChunks();
        assertEquals(List.of("big.dat-aaa", "big.dat-aab", "big.dat-aac"), chunks.stream().map(FileChunk::getName).toList());

        ScriptOutput out = new ScriptOutput();
        out.stdout = "PASSED big.dat-aaa\nFAILED big.dat-aab\nPASSED big.dat-aac\n";
        // A FAILED line with return code 2 makes evaluate ask for a restart, after it has marked
        // only the chunks with a PASSED line.
        out.rc = 2;
        assertThrows(TransferRestartRequest.class, () -> DataFileScriptGenerator.evaluate(infos, out));
        assertEquals(List.of(true, false, true), chunks.stream().map(FileChunk::isTransferred).toList());

        // The flags are cleared so the next case starts from nothing transferred.
        chunks.forEach(c -> c.setTransferred(false));
        // "PASSED PASSED" names no chunk, so aab and aac are unaccounted for; the test expects an
        // IOException with no flag set, not even aaa's.
        out.stdout = "PASSED big.dat-aaa\nPASSED PASSED\n";
        out.rc = 0;
        assertThrows(IOException.class, () -> DataFileScriptGenerator.evaluate(infos, out));
        assertEquals(List.of(false, false, false), chunks.stream().map(FileChunk::isTransferred).toList());

        // A PASSED line naming the whole file marks every one of its chunks, yet return code 1
        // still ends in an IOException.
        out.stdout = "PASSED big.dat\n";
        out.rc = 1;
        assertThrows(IOException.class, () -> DataFileScriptGenerator.evaluate(infos, out));
        assertEquals(List.of(true, true, true), chunks.stream().map(FileChunk::isTransferred).toList());

        // The post-transfer script joins the chunks with cat in suffix order back into the file
        // name, each name in single quotes.
        String post = DataFileScriptGenerator.generatePostTransferScript(infos, "/tmp/", "t.log");
        assertTrue(post.contains("cat 'big.dat-aaa' 'big.dat-aab' 'big.dat-aac' > 'big.dat'"), post);
    }

    /** The post-transfer script prints a file name holding a $ as it is (the shell expanded it, so its PASSED line named no file) */
    @Test
    void aFileNameWithADollarSignPassesThePostTransferScript(@TempDir Path dir) throws Exception {
        // The $ in the name would be expanded by the shell if the script left it unquoted.
        Path src = Files.write(dir.resolve("price$list.csv"), "1,KING\n".getBytes(StandardCharsets.UTF_8));
        List<FileInfo> infos = List.of(new FileInfo(src, Location.getLocal(), null, dir + "/"));
        // The script runs in a real bash, so the test needs bash on the path.
        Process bash = new ProcessBuilder("bash", "-c", DataFileScriptGenerator.generatePostTransferScript(infos, dir.toString(), null)).start();
        ScriptOutput out = new ScriptOutput();
        // Standard output is read to its end before waitFor, so a full pipe cannot block the
        // script.
        out.stdout = new String(bash.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        out.rc = bash.waitFor();
        // Evaluate throws when a chunk is not accounted for, so reaching the next line already
        // shows the name was matched.
        DataFileScriptGenerator.evaluate(infos, out);
        assertTrue(infos.get(0).isTransferred(), out.stdout);
    }
}
