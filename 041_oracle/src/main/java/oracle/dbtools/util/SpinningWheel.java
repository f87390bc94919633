package oracle.dbtools.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * A turning wheel ({@code | / - \}) shown while a long task runs, one at a time: {@link #start}
 * begins it on the output, {@link #stop} ends it and rubs it out. It turns only when the process
 * has a terminal; with redirected output nothing is written.
 */
public final class SpinningWheel {
    private static final char[] FRAMES = { '|', '/', '-', '\\' };
    private static Thread wheel;

    private SpinningWheel() {
    }

    public static void start() {
        start(System.out);
    }

    public static void start(ScriptRunnerContext ctx) {
        start(ctx == null || ctx.getOutputStream() == null ? System.out : ctx.getOutputStream());
    }

    public static synchronized void start(OutputStream out) {
        if (wheel != null || System.console() == null || out == null) {
            return;
        }
        wheel = new Thread(() -> {
            int i = 0;
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    write(out, FRAMES[i++ % FRAMES.length] + "\b");
                    Thread.sleep(150);
                }
            } catch (InterruptedException e) {
                // stopped
            }
            write(out, " \b");
        }, "spinning-wheel");
        wheel.setDaemon(true);
        wheel.start();
    }

    public static synchronized void stop() {
        if (wheel != null) {
            wheel.interrupt();
            try {
                wheel.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            wheel = null;
        }
    }

    private static void write(OutputStream out, String text) {
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // the output is gone: nothing to show
        }
    }
}
