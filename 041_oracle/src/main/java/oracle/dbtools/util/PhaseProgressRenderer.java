package oracle.dbtools.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Shows how far a task of known steps has got: {@code prefix [#####-----] 2/4 label}. In
 * LINE_PER_STEP mode each step is a line of the context's output; in AUTO mode the bar is redrawn
 * in place on a terminal and nothing is written when the output is redirected.
 */
public final class PhaseProgressRenderer implements AutoCloseable {

    public enum RenderMode {
        AUTO, LINE_PER_STEP
    }

    private final ScriptRunnerContext context;
    private final String prefix;
    private final int totalSteps;
    private final int barWidth;
    private final RenderMode mode;
    private int step;
    private boolean drawn;

    private PhaseProgressRenderer(Builder b) {
        this.context = b.context;
        this.prefix = b.prefix;
        this.totalSteps = Math.max(1, b.totalSteps);
        this.barWidth = Math.max(1, b.barWidth);
        this.mode = b.mode;
    }

    public static Builder builder(ScriptRunnerContext context) {
        return new Builder(context);
    }

    /** Moves to the next step, named by the label. */
    public void step(String label) {
        step = Math.min(step + 1, totalSteps);
        int done = barWidth * step / totalSteps;
        String line = prefix + " [" + "#".repeat(done) + "-".repeat(barWidth - done) + "] " + step + "/" + totalSteps
                + (label == null ? "" : " " + label);
        if (mode == RenderMode.LINE_PER_STEP) {
            context.writeln(line);
        } else if (System.console() != null) {
            write("\r" + line + "\u001B[K");
            drawn = true;
        }
    }

    /** Ends the bar: a bar drawn in place is left on its own line. */
    @Override
    public void close() {
        if (drawn) {
            write(System.lineSeparator());
            drawn = false;
        }
    }

    private void write(String text) {
        try {
            OutputStream out = context.getOutputStream() != null ? context.getOutputStream() : System.out;
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // the output is gone: nothing to show
        }
    }

    public static final class Builder {
        private final ScriptRunnerContext context;
        private String prefix = "";
        private int totalSteps = 1;
        private int barWidth = 20;
        private RenderMode mode = RenderMode.AUTO;

        private Builder(ScriptRunnerContext context) {
            this.context = context;
        }

        public Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder totalSteps(int totalSteps) {
            this.totalSteps = totalSteps;
            return this;
        }

        public Builder barWidth(int barWidth) {
            this.barWidth = barWidth;
            return this;
        }

        public Builder mode(RenderMode mode) {
            this.mode = mode;
            return this;
        }

        public PhaseProgressRenderer build() {
            return new PhaseProgressRenderer(this);
        }
    }
}
