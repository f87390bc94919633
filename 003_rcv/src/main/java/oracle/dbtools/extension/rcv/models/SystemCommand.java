package oracle.dbtools.extension.rcv.models;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs an operating system command (orabase, rman, ...) and collects its return code and output.
 */
public class SystemCommand {
    private final Map<String, String> env;
    private final Logger logger;

    public SystemCommand() {
        this(null, null);
    }

    public SystemCommand(Logger logger) {
        this(null, logger);
    }

    public SystemCommand(Map<String, String> env, Logger logger) {
        this.env = env;
        this.logger = logger;
    }

    /**
     * Runs the command given as program and arguments. The error stream is merged into the output
     * unless {@code separateErrors} is set, in which case it is discarded. A command that cannot be
     * started gives return code -1 and the failure text as its output.
     */
    public ExecutionResult run(List<String> command, boolean separateErrors) {
        ProcessBuilder pb = new ProcessBuilder(command);
        if (env != null) {
            pb.environment().putAll(env);
        }
        if (separateErrors) {
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        } else {
            pb.redirectErrorStream(true);
        }
        try {
            Process process = pb.start();
            String output;
            try (InputStream in = process.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                output = bytes.toString(StandardCharsets.UTF_8);
            }
            int rc = process.waitFor();
            if (logger != null) {
                logger.log(Level.FINE, String.join(" ", command) + " returned " + rc);
            }
            return new ExecutionResult(rc, output);
        } catch (IOException e) {
            if (logger != null) {
                logger.log(Level.SEVERE, "Failed to run " + command.get(0), e);
            }
            return new ExecutionResult(-1, e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ExecutionResult(-1, e.getMessage());
        }
    }

    public static class ExecutionResult {
        private final int returnCode;
        private final String output;

        public ExecutionResult(int returnCode, String output) {
            this.returnCode = returnCode;
            this.output = output;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getOutput() {
            return output;
        }
    }
}
