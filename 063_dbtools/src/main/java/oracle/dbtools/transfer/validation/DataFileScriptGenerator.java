package oracle.dbtools.transfer.validation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.transfer.file.FileChunk;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.task.TransferRestartRequest;
import oracle.dbtools.transfer.utility.ScriptOutput;

/**
 * Writes the shell scripts a transfer runs on a target host to check what arrived, and reads what
 * they print. Each script prints one line per file or chunk it checked, "PASSED name" or
 * "FAILED name", and exits with 0 (all is well), 1 (an error), 2 (some chunks must be sent again),
 * 5 (chunks are there from an earlier transfer and should be checked one by one) or 6 (no room for
 * the files).
 */
public final class DataFileScriptGenerator {
    public static final String PASSED = "PASSED";
    public static final String FAILED = "FAILED";

    private DataFileScriptGenerator() {
    }

    /**
     * The files by their names.
     */
    public static Map<String, FileInfo> getMappedFileList(List<FileInfo> fileInfos) {
        Map<String, FileInfo> map = new LinkedHashMap<>();
        for (FileInfo info : fileInfos) {
            map.put(info.getPath().getFileName().toString(), info);
        }
        return map;
    }

    /**
     * The chunks of the files by their names.
     */
    public static Map<String, FileChunk> getMappedChunkList(List<FileInfo> fileInfos) {
        Map<String, FileChunk> map = new LinkedHashMap<>();
        for (FileInfo info : fileInfos) {
            for (FileChunk chunk : info.getFileChunks()) {
                map.put(chunk.getName(), chunk);
            }
        }
        return map;
    }

    /**
     * Before a transfer: makes the target directory, checks there is room for the files, prints
     * PASSED for each file that is there whole already and exits 5 when chunks of a file are there.
     */
    public static String generatePreTransferScript(List<FileInfo> fileInfos, String targetDir, String logFile) {
        long total = 0;
        for (FileInfo info : fileInfos) {
            total += info.getLength();
        }
        StringBuilder sb = header(targetDir, logFile);
        sb.append("mkdir -p \"$DIR\" || exit 1\n");
        sb.append("cd \"$DIR\" || exit 1\n");
        sb.append("NEED=").append(total / 1024 + 1).append('\n');
        sb.append("AVAIL=$(df -Pk . | awk 'NR==2 {print $4}')\n");
        sb.append("if [ -n \"$AVAIL\" ] && [ \"$AVAIL\" -lt \"$NEED\" ]; then echo \"$NEED KB needed, $AVAIL KB free\" >&2; exit 6; fi\n");
        sb.append("RC=0\n");
        for (FileInfo info : fileInfos) {
            String name = info.getPath().getFileName().toString();
            sb.append("if [ -f ").append(quote(name)).append(" ] && [ \"$(md5 ").append(quote(name)).append(")\" = \"")
                    .append(info.getMd5()).append("\" ]; then say \"PASSED \"").append(quote(name)).append('\n');
            sb.append("elif ls ").append(quote(name + FileInfo.SUFFIX_SEPARATOR)).append("??? >/dev/null 2>&1; then RC=5\nfi\n");
        }
        sb.append("exit $RC\n");
        return sb.toString();
    }

    /**
     * Prints PASSED for each chunk of the files not yet transferred that is at the target with
     * its size and MD5.
     */
    public static String generateChunkCheckScript(List<FileInfo> fileInfos, String targetDir, String logFile) {
        StringBuilder sb = header(targetDir, logFile);
        sb.append("cd \"$DIR\" || exit 1\n");
        for (FileInfo info : fileInfos) {
            if (info.isTransferred()) {
                continue;
            }
            for (FileChunk chunk : info.getFileChunks()) {
                chunk.calculateMd5();
                sb.append(chunkCheck(chunk, false)).append('\n');
            }
        }
        sb.append("exit 0\n");
        return sb.toString();
    }

    /**
     * After a transfer: joins the chunks of each file, checks the file's MD5 (PASSED or FAILED
     * for the file); when it does not match, checks each chunk and exits 2 so that those that
     * failed are sent again. The chunks of a file that passed are removed.
     */
    public static String generatePostTransferScript(List<FileInfo> fileInfos, String targetDir, String logFile) {
        StringBuilder sb = header(targetDir, logFile);
        sb.append("cd \"$DIR\" || exit 1\n");
        sb.append("RC=0\n");
        for (FileInfo info : fileInfos) {
            String name = info.getPath().getFileName().toString();
            List<FileChunk> chunks = info.getFileChunks();
            if (chunks.size() > 1) {
                sb.append("cat");
                for (FileChunk chunk : chunks) {
                    sb.append(' ').append(quote(chunk.getName()));
                }
                sb.append(" > ").append(quote(name)).append(" 2>/dev/null\n");
            }
            sb.append("if [ \"$(md5 ").append(quote(name)).append(")\" = \"").append(info.getMd5()).append("\" ]; then\n");
            sb.append("  say \"PASSED \"").append(quote(name)).append('\n');
            if (chunks.size() > 1) {
                sb.append("  rm -f");
                for (FileChunk chunk : chunks) {
                    sb.append(' ').append(quote(chunk.getName()));
                }
                sb.append('\n');
            }
            sb.append("else\n  say \"FAILED \"").append(quote(name)).append('\n');
            if (chunks.size() > 1) {
                for (FileChunk chunk : chunks) {
                    chunk.calculateMd5();
                    sb.append("  ").append(chunkCheck(chunk, true)).append('\n');
                }
            } else {
                sb.append("  RC=2\n");
            }
            sb.append("fi\n");
        }
        sb.append("exit $RC\n");
        return sb.toString();
    }

    /**
     * Prints PASSED or FAILED for each file at the target by its MD5; exits 1 when one failed.
     */
    public static String generateSignatureCheckScript(List<FileInfo> fileInfos, String targetDir, String logFile) {
        StringBuilder sb = header(targetDir, logFile);
        sb.append("cd \"$DIR\" || exit 1\n");
        sb.append("RC=0\n");
        for (FileInfo info : fileInfos) {
            String name = info.getPath().getFileName().toString();
            sb.append("if [ \"$(md5 ").append(quote(name)).append(")\" = \"").append(info.getMd5())
                    .append("\" ]; then say \"PASSED \"").append(quote(name)).append("; else say \"FAILED \"").append(quote(name))
                    .append("; RC=1; fi\n");
        }
        sb.append("exit $RC\n");
        return sb.toString();
    }

    /**
     * Reads what a script printed: a PASSED line marks its chunk (or, by the file's name, all the
     * file's chunks) transferred. Output missing, or a line that names nothing of the transfer,
     * fails the whole evaluation before anything is marked. Afterwards exit code 1 (or any not
     * listed above) is an error; a FAILED line or exit code 2 asks for the transfer to restart.
     */
    public static void evaluate(List<FileInfo> fileInfos, ScriptOutput result) throws IOException, TransferRestartRequest {
        if (result == null || result.stdout == null) {
            throw new IOException("The script gave no output");
        }
        Map<String, FileInfo> files = getMappedFileList(fileInfos);
        Map<String, FileChunk> chunks = getMappedChunkList(fileInfos);
        List<String[]> lines = new ArrayList<>();
        for (String line : result.stdout.split("\\R")) {
            String l = line.trim();
            if (l.isEmpty()) {
                continue;
            }
            int sp = l.indexOf(' ');
            String status = sp < 0 ? l : l.substring(0, sp);
            String name = sp < 0 ? "" : l.substring(sp + 1).trim();
            if (!(PASSED.equals(status) || FAILED.equals(status)) || name.isEmpty()
                    || !(files.containsKey(name) || chunks.containsKey(name))) {
                throw new IOException("Unexpected script output: " + l);
            }
            lines.add(new String[] { status, name });
        }
        boolean failed = false;
        for (String[] line : lines) {
            boolean passed = PASSED.equals(line[0]);
            failed |= !passed;
            FileChunk chunk = chunks.get(line[1]);
            if (chunk != null) {
                chunk.setTransferred(passed);
            }
            FileInfo file = files.get(line[1]);
            if (file != null) {
                file.setTransferred(passed);
                if (passed) {
                    for (FileChunk c : file.getFileChunks()) {
                        c.setTransferred(true);
                    }
                }
            }
        }
        switch (result.rc) {
        case 0:
        case 5:
            if (failed) {
                throw new TransferRestartRequest();
            }
            break;
        case 2:
            throw new TransferRestartRequest();
        default:
            throw new IOException("The script ended with exit code " + result.rc
                    + (result.stderr == null || result.stderr.isEmpty() ? "" : ": " + result.stderr));
        }
    }

    private static StringBuilder header(String targetDir, String logFile) {
        StringBuilder sb = new StringBuilder("#!/bin/bash\n");
        sb.append("DIR=").append(quote(targetDir == null || targetDir.isEmpty() ? "." : targetDir)).append('\n');
        String log = logFile == null || logFile.isEmpty() ? "/dev/null" : logFile;
        sb.append("LOG=\"").append(log).append("\"\n");
        sb.append("say() { echo \"$1\"; echo \"$(date) $1\" >> \"$LOG\" 2>/dev/null; }\n");
        sb.append("md5() { md5sum \"$1\" 2>/dev/null | cut -d' ' -f1; }\n");
        return sb;
    }

    /**
     * A line checking a chunk's size and MD5: prints PASSED; else, when reportFailure, prints
     * FAILED and sets the exit code 2.
     */
    private static String chunkCheck(FileChunk chunk, boolean reportFailure) {
        String n = quote(chunk.getName());
        return "if [ -f " + n + " ] && [ \"$(wc -c < " + n + " | tr -d ' ')\" = \"" + chunk.getSize() + "\" ] && [ \"$(md5 " + n
                + ")\" = \"" + chunk.getMd5() + "\" ]; then say \"PASSED \"" + n
                + (reportFailure ? "; else RC=2; say \"FAILED \"" + n : "") + "; fi";
    }

    private static String quote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
