/*
 * A LogManager subclass that, during a run wrapped by runConstrained, keeps configuration changes
 * aimed at the oracle and com.oracle loggers off those loggers and applies them to substitute
 * loggers registered on that one thread instead. addLogger is the hub: once the root and global
 * loggers exist it registers one ConstrainingLogger per namespace, and on the constrained thread
 * it swaps requested direct children for retargeted loggers that the constraining logger
 * configures from its recorded snapshot. The constraining loggers' setters check isConstrained()
 * and redirect handler, parent, flag, level and filter changes to the loggers listed in the static
 * retargetedLoggers map, which exists only while a run is in progress. Flags parsed once from a
 * system property switch constraining, tracing to standard output and stack printing. When
 * tracing, later loggers are registered as TracingLogger instances, and getLogger checks queued
 * submissions against what was actually registered.
 */
package oracle.ide.osgi.boot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registration is only affected when this class is the installed LogManager; runConstrained checks
 * for that and otherwise just runs its task.
 */
@SuppressWarnings({"SpellCheckingInspection", "UseOfSystemOutOrSystemErr"})
public class IdeLogManager extends LogManager {
    /**
     * Options, which may be combined, read from the system property {@code oracle.ide.boot.logging}:
     * <dl>
     *     <dt>{@code constrain}</dt>
     *     <dd>Logging configuration changes made to the {@code oracle} and {@code com.oracle} loggers during
     *     {@link #runConstrained(Runnable)} are applied to retargeted loggers instead of the constraining loggers.</dd>
     *     <dt>{@code trace}</dt>
     *     <dd>Logger creation and configuration operations are printed to standard output.</dd>
     *     <dt>{@code publish}</dt>
     *     <dd>Records published by the tracing and constraining loggers are also printed.</dd>
     *     <dt>{@code test}</dt>
     *     <dd>Test messages are logged after a constrained run.</dd>
     *     <dt>{@code stackall}</dt>
     *     <dd>Each trace is followed by a stack trace.</dd>
     *     <dt>{@code stackconstrain}</dt>
     *     <dd>Only traces on the constrained thread are followed by a stack trace.</dd>
     * </dl>
     */
    private static final String CONFIGURATION_STRING = System.getProperty("oracle.ide.boot.logging", "constrain").toLowerCase();
    // Each flag is a substring test on the lower-cased property, so one word can set several:
    // "stackconstrain" also contains "constrain". The default "constrain" enables only CONSTRAIN,
    // while a value such as "trace" alone turns constraining off.
    private static final boolean CONSTRAIN = CONFIGURATION_STRING.contains("constrain");
    private static final boolean TRACE = CONFIGURATION_STRING.contains("trace");
    // Publishing and stack output both go through trace(), which prints nothing unless TRACE is
    // set, so "publish" or "stackall" without "trace" has no visible effect.
    private static final boolean TRACE_PUBLISHING = CONFIGURATION_STRING.contains("publish");
    private static final boolean TEST = CONFIGURATION_STRING.contains("test");
    private static final boolean STACK_ALL = CONFIGURATION_STRING.contains("stackall");
    private static final boolean STACK_CONSTRAIN = CONFIGURATION_STRING.contains("stackconstrain");

    // Set once loggers named "" and "global" have passed through addLogger; until both are true,
    // addLogger registers every logger unchanged.
    private static volatile boolean rootLoggerAdded;
    private static volatile boolean globalLoggerAdded;

    // Holds at most the "oracle" and "com.oracle" loggers, filled lazily in addLogger and only
    // with those whose registration succeeded; addLogger reads it to configure new retargeted
    // loggers.
    private static final Map<String, ConstrainingLogger> constrainingLoggers = new HashMap<>();
    // The thread inside runConstrained, or null; isConstrained() compares against it, so
    // redirection applies to that single thread.
    private static volatile Thread constrainedThread = null;
    // Retargeted loggers created during the current run, keyed by name; non-null only while a run
    // is in progress, and the constraining loggers read it to find where their redirected changes
    // go.
    private static Map<String, Logger> retargetedLoggers;
    // Loggers handed to the superclass, waiting for the next getLogger call to compare each with
    // the logger registered under its name.
    private static final Queue<Logger> verificationQueue = new ConcurrentLinkedQueue<>();

    /**
     * Runs the given runnable on the current thread with logging configuration changes to the {@code oracle} and
     * {@code com.oracle} loggers constrained to retargeted loggers. Only one thread may run constrained at a time.
     * @param runnable a method to run constrained to the current thread
     */
    public static void runConstrained(final Runnable runnable) {
        // Nested calls are refused as well: the same thread calling again finds itself recorded
        // here and gets the exception.
        if (constrainedThread != null) {
            throw new IllegalStateException("IdeLogManager.runConstrained on thread \"" + Thread.currentThread()
                            .getName() + "\": thread \"" + constrainedThread.getName() + "\" already constrained");
        }
        LogManager logManager = LogManager.getLogManager();
        // Only this class's addLogger creates retargeted loggers, so without it installed, or
        // without the constrain option, the runnable runs unconstrained.
        if (logManager instanceof IdeLogManager && CONSTRAIN) {
            // The map is created before the thread is marked, so any addLogger that sees
            // isConstrained() true already has a map to record into.
            retargetedLoggers = new HashMap<>();
            constrainedThread = Thread.currentThread();
            if (TRACE) {
                trace("BEGIN CONSTRAINED RUN IN THREAD \"%s\"", constrainedThread.getName());
            }
            try {
                runnable.run();
            } finally {
                if (TRACE) {
                    trace("END CONSTRAINED RUN IN THREAD \"%s\"", constrainedThread.getName());
                }
                // Cleared in finally so an exception from the runnable still ends the constrained
                // state; afterwards the constraining loggers apply changes to themselves again.
                retargetedLoggers = null;
                constrainedThread = null;
            }

            // Runs after the constraint is lifted, so these records pass through the loggers'
            // ordinary configuration and show which handlers now receive oracle and com.oracle
            // output.
            if (TEST) {
                Logger.getLogger("oracle").severe(
                        "Testing \"oracle\" logger (enabled when system property \"oracle.ide.boot.logging\" includes \"test\")");
                Logger.getLogger("oracle.database").severe(
                        "Testing \"oracle.database\" logger (enabled when system property \"oracle.ide.boot.logging\" includes \"test\")");
                Logger.getLogger("com.oracle").severe(
                        "Testing \"com.oracle\" logger (enabled when system property \"oracle.ide.boot.logging\" includes \"test\")");
                Logger.getLogger("com.oracle.database").severe(
                        "Testing \"com.oracle.database\" logger (enabled when system property \"oracle.ide.boot.logging\" includes \"test\")");
                Logger.getLogger("com.oracle.database.sql").severe(
                        "Testing \"com.oracle.database.sql\" logger (enabled when system property \"oracle.ide.boot.logging\" includes \"test\")");
            }
        } else {
            runnable.run();
        }
    }

    // Every redirect in addLogger and ConstrainingLogger hinges on this check; any other thread
    // sees ordinary logger behavior.
    private static boolean isConstrained() { return Thread.currentThread() == constrainedThread; }

    // The constructor only traces; the superclass sets up the logger tree.
    public IdeLogManager() {
        super();
        if (TRACE) {
            trace("constructing IdeLogManager");
        }
    }

    @Override
    public Logger getLogger(final String loggerName) {
        Logger expected;
        // Each call drains the whole queue before the requested lookup; without TRACE the entries
        // are just discarded.
        for (expected = verificationQueue.poll(); expected != null; expected = verificationQueue.poll()) {
            if (TRACE) {
                String name = expected.getName();
                Logger actual = super.getLogger(name);
                // A mismatch means the submitted logger is not the one registered under its name,
                // for example because a logger with that name was registered earlier.
                if (expected != actual) {
                    // Kinds come from class names: ConstrainingLogger gives "constraining",
                    // TracingLogger gives "tracing", and a plain Logger leaves the empty string,
                    // reported as "standard".
                    String expectedKind = expected.getClass().getSimpleName().replace("Logger", "").toLowerCase();
                    if (expectedKind.isEmpty()) {
                        expectedKind = "standard";
                    }
                    String actualKind = actual.getClass().getSimpleName().replace("Logger", "").toLowerCase();
                    if (actualKind.isEmpty()) {
                        actualKind = "standard";
                    }

                    trace("submitted logger %s unverified: expected %s logger; parent %s; use parent handlers %s; " +
                                    "handlers %s :: actual %s logger; parent %s; use parent handlers %s; handlers %s",
                            name, expectedKind, name(expected.getParent()), expected.getUseParentHandlers(),
                            transitiveHandlers(expected), actualKind, name(actual.getParent()),
                            actual.getUseParentHandlers(), transitiveHandlers(actual));
                }
            }
        }
        // Lookup itself is the superclass's, so callers receive whatever substitute addLogger
        // registered under the name.
        return super.getLogger(loggerName);
    }

    @SuppressWarnings("WhileLoopReplaceableByForEach")
    @Override
    public boolean addLogger(Logger logger) {
        String name = logger.getName();
        // Until loggers named "" and "global" have each been seen, loggers go straight to the
        // superclass with no constraining or tracing, and the constraining loggers are not yet
        // created.
        if (!rootLoggerAdded || !globalLoggerAdded) {
            boolean added = super.addLogger(logger);
            if (TRACE) {
                trace("%s %s logger", added ? "added" : "previously added", name(logger));
            }

            if ("".equals(name)) {
                rootLoggerAdded = true;
            }

            if ("global".equals(name)) {
                globalLoggerAdded = true;
            }

            return added;
        }

        if (CONSTRAIN) {
            // The first logger added after the root and global loggers triggers adding the constraining loggers
            // at the root of the oracle and com.oracle namespaces.
            if (constrainingLoggers.isEmpty()) {
                // If neither registration succeeds the map stays empty and this block runs again
                // on the next addLogger.
                for (String constrainingName : new String[] {"oracle", "com.oracle"}) {
                    // The constructor snapshots the logger before it is registered, so its
                    // recorded parent starts as null and its recorded handlers as empty; calls
                    // made later on the constrained thread update that snapshot.
                    ConstrainingLogger constrainingLogger = new ConstrainingLogger(constrainingName);
                    // Registration can configure the logger through its overridden setters;
                    // constructed is still false then, so those calls are summed up in the single
                    // trace below rather than traced one by one.
                    boolean constrainingAdded = super.addLogger(constrainingLogger);
                    if (constrainingAdded) {
                        constrainingLoggers.put(constrainingName, constrainingLogger);
                        verificationQueue.add(constrainingLogger);
                    }
                    constrainingLogger.constructionComplete();
                    if (TRACE) {
                        trace("constraining logger %s %s; parent %s; use parent handlers %s; handlers %s",
                                name(constrainingLogger), constrainingAdded ? "submitted" : "failed submission",
                                name(constrainingLogger.getParent()), constrainingLogger.getUseParentHandlers(),
                                transitiveHandlers(constrainingLogger));
                    }
                }
            }

            // On the constrained thread, loggers in the oracle and com.oracle namespaces (except oracle.jdev) are
            // replaced by retargeted loggers that take their configuration from the constraining loggers.
            if (CONSTRAIN && isConstrained()) {
                ConstrainingLogger constraints;
                // Any name starting with "oracle.jdev" is never retargeted. The prefixes include
                // the dot, so the roots "oracle" and "com.oracle" themselves are not caught here.
                if (name != null && (name.startsWith("oracle.") || name.startsWith("com.oracle.")) && !name.startsWith("oracle.jdev")) {
                    // Names starting with 'o' belong to "oracle"; every other name matched above
                    // starts with "com.oracle.".
                    String parentName = name.charAt(0) == 'o' ? "oracle" : "com.oracle";
                    constraints = constrainingLoggers.get(parentName);
                    // Looks for a dot past the root and its dot: for "oracle.ide" the search from
                    // index 7 finds none, giving -1; for "oracle.ide.net" it finds 10; for
                    // "com.oracle.db.sql" it starts at 11 and finds 13.
                    int end = name.indexOf('.', parentName.length() + 1);

                    // A direct child of a constraining logger is requested: add a retargeted logger in its place.
                    if (end < 0) {
                        // The requested logger is dropped and a fresh one with its name and
                        // resource bundle is built; under TRACE it is a retargeted TracingLogger,
                        // which the cast below relies on.
                        logger = TRACE ? new TracingLogger(name, logger.getResourceBundle(), true)
                                : new RetargetedLogger(name, logger.getResourceBundle());
                        // If a logger with this name is already registered, added is false and
                        // nothing is recorded or constrained, but false is still returned below.
                        boolean added = super.addLogger(logger);
                        if (added) {
                            // Copies the constraining logger's recorded parent,
                            // use-parent-handlers flag and handlers onto the new logger.
                            if (constraints != null) {
                                constraints.constrain(logger);
                            }
                            // putIfAbsent keeps the first logger recorded under a name during the
                            // run.
                            retargetedLoggers.putIfAbsent(name, logger);
                            verificationQueue.add(logger);
                        }
                        if (TRACE) {
                            ((TracingLogger) logger).constructionComplete();
                            trace("requested retargeted tracing logger %s %s; parent %s; use parent handlers %s; handlers %s",
                                    name(logger), added ? "submitted" : "failed submission",
                                    name(logger.getParent()), logger.getUseParentHandlers(),
                                    transitiveHandlers(logger));
                        }
                        // The requested logger itself was not added.
                        return false;
                    }
                    // A deeper descendant is requested: make sure its ancestor below the constraining logger is retargeted.
                    else {
                        // For "oracle.ide.net" this is "oracle.ide"; the requested logger then
                        // continues below and LogManager places it under this ancestor in the
                        // tree.
                        String retargetedName = name.substring(0, end);
                        Logger retargetedLogger = super.getLogger(retargetedName);
                        // Only created when absent; an ancestor already registered, retargeted or
                        // not, is left as it is.
                        if (retargetedLogger == null) {
                            // Built without a resource bundle, since nothing requested this logger
                            // directly.
                            retargetedLogger = TRACE ? new TracingLogger(retargetedName, null, true)
                                    : new RetargetedLogger(retargetedName, null);
                            boolean added = super.addLogger(retargetedLogger);
                            if (added) {
                                if (constraints != null) {
                                    constraints.constrain(retargetedLogger);
                                }
                                retargetedLoggers.putIfAbsent(retargetedName, retargetedLogger);
                                verificationQueue.add(retargetedLogger);
                            }
                            if (TRACE) {
                                ((TracingLogger) retargetedLogger).constructionComplete();
                                trace("ancestor retargeted tracing logger %s %s; parent %s; use parent handlers %s; handlers %s",
                                        name(retargetedLogger), added ? "submitted" : "failed submission",
                                        name(retargetedLogger.getParent()), retargetedLogger.getUseParentHandlers(),
                                        transitiveHandlers(retargetedLogger));
                            }
                        }
                    }
                }
            }
        }

        // Any logger reaching this point is replaced by a non-retargeted TracingLogger, which
        // accepts duplicate handlers like a plain Logger, and the substitution is reported.
        if (TRACE) {
            TracingLogger tracingLogger = new TracingLogger(name, logger.getResourceBundle(), false);
            boolean added = super.addLogger(tracingLogger);

            if (added) {
                verificationQueue.add(tracingLogger);
            }
            tracingLogger.constructionComplete();
            trace("tracing logger %s %s; parent %s; use parent handlers %s; handlers %s", name(tracingLogger),
                    added ? "submitted" : "failed submission", name(tracingLogger.getParent()),
                    tracingLogger.getUseParentHandlers(), transitiveHandlers(tracingLogger));

            // The requested logger itself was not added; a tracing logger was submitted instead.
            return false;
        }

        // Otherwise the logger is added normally.
        return super.addLogger(logger);
    }

    // Registered at "oracle" and "com.oracle". Off the constrained thread it behaves as a plain
    // Logger apart from tracing; on it, its setters leave the logger itself unchanged and instead
    // update the snapshot and the retargeted loggers in its namespace.
    public static class ConstrainingLogger extends Logger {
        /**
         * Snapshot handed to retargeted loggers by constrain(); taken at construction and changed
         * only by calls on the constrained thread.
         */
        private Logger constrainedParent;
        private boolean constrainedUseParentHandlers;
        private final Set<Handler> constrainedHandlers = new HashSet<>();
        /**
         * False while registration runs, keeping the setter calls LogManager makes then out of the
         * trace.
         */
        private boolean constructed;

        ConstrainingLogger(String name) {
            super(name, null);
            // The logger is not registered yet, so these reads give the Logger defaults.
            this.constrainedParent = this.getParent();
            this.constrainedUseParentHandlers = this.getUseParentHandlers();
            this.constrainedHandlers.addAll(Arrays.asList(this.getHandlers()));
        }

        @SuppressWarnings("ManualArrayToCollectionCopy")
        public void constrain(Logger logger) {
            if (logger == null) {
                return;
            }
            if (this.constrainedParent != null) {
                logger.setParent(this.constrainedParent);
            }
            logger.setUseParentHandlers(this.constrainedUseParentHandlers);
            for (Handler handler : this.getHandlers()) {
                logger.removeHandler(handler);
            }
            for (Handler handler : this.constrainedHandlers) {
                logger.addHandler(handler);
            }
        }

        void constructionComplete() {
            this.constructed = true;
        }

        /**
         * Picks recorded loggers whose names start with this logger's name, so "oracle" takes
         * "oracle.ide" but not "com.oracle.db". Callers reach it only on the constrained thread,
         * where the map is non-null.
         */
        private List<Logger> retargetedLoggers() {
            String thisName = this.getName();
            List<Logger> list = new ArrayList<>(retargetedLoggers.size());
            for (Logger logger : retargetedLoggers.values()) {
                if (logger.getName().startsWith(thisName)) {
                    list.add(logger);
                }
            }
            return list;
        }

        @SuppressWarnings("ManualArrayToCollectionCopy")
        @Override
        public void addHandler(Handler handler) throws SecurityException {
            if (isConstrained()) {
                if (TRACE) {
                    trace("constraining logger %s blocking adding handler %s: handlers %s",
                            name(ConstrainingLogger.this), handlers(handler), transitiveHandlers(ConstrainingLogger.this));
                }
                // The handler goes into the snapshot, not onto this logger; one already in the
                // snapshot is not passed on again, so retargeted loggers receive it once.
                if (this.constrainedHandlers.add(handler)) {
                    List<Logger> targets = this.retargetedLoggers();
                    for (Logger logger : targets) {
                        logger.addHandler(handler);
                    }
                    if (TRACE) {
                        trace("constraining logger %s added handler %s to %d retargeted loggers",
                                name(ConstrainingLogger.this), handlers(handler), targets.size());
                    }
                }
            } else {
                super.addHandler(handler);
                if (TRACE && this.constructed) {
                    trace("constraining logger %s added handler %s: use parent handlers %s; handlers %s",
                            name(ConstrainingLogger.this), handlers(handler),
                            this.getUseParentHandlers(), transitiveHandlers(ConstrainingLogger.this));
                }
            }
        }

        @SuppressWarnings("ManualArrayToCollectionCopy")
        @Override
        public void removeHandler(Handler handler) throws SecurityException {
            if (isConstrained()) {
                if (TRACE) {
                    trace("constraining logger %s blocking removing handler %s: handlers %s",
                            name(ConstrainingLogger.this), handlers(handler), transitiveHandlers(ConstrainingLogger.this));
                }
                // Only a handler present in the snapshot is removed from the retargeted loggers;
                // any other is ignored.
                if (this.constrainedHandlers.remove(handler)) {
                    List<Logger> targets = this.retargetedLoggers();
                    for (Logger logger : targets) {
                        logger.removeHandler(handler);
                    }
                    if (TRACE) {
                        trace("constraining logger %s removed handler %s from %d retargeted loggers",
                                name(ConstrainingLogger.this), handlers(handler), targets.size());
                    }
                }
            } else {
                super.removeHandler(handler);
                if (TRACE) {
                    trace("constraining logger %s removed handler %s: use parent handlers %s; handlers %s",
                            name(ConstrainingLogger.this), handlers(handler),
                            this.getUseParentHandlers(), transitiveHandlers(ConstrainingLogger.this));
                }
            }
        }

        @SuppressWarnings("ManualArrayToCollectionCopy")
        @Override
        public void setUseParentHandlers(boolean useParentHandlers) {
            if (isConstrained()) {
                if (TRACE) {
                    trace("constraining logger %s blocking setting use parent handlers %s; parent %s; handlers %s",
                            name(ConstrainingLogger.this), useParentHandlers, name(this.getParent()), transitiveHandlers(ConstrainingLogger.this));
                }
                // Recorded so loggers retargeted later in the run get the same flag from
                // constrain().
                this.constrainedUseParentHandlers = useParentHandlers;
                List<Logger> targets = this.retargetedLoggers();
                for (Logger logger : targets) {
                    logger.setUseParentHandlers(useParentHandlers);
                }
                if (TRACE) {
                    trace("constraining logger %s set use parent handlers to %s on %d child loggers",
                            name(ConstrainingLogger.this), useParentHandlers, targets.size());
                }
            } else {
                super.setUseParentHandlers(useParentHandlers);
                if (TRACE) {
                    trace("constraining logger %s set use parent handlers %s; parent %s; handlers %s",
                            name(ConstrainingLogger.this), useParentHandlers, name(this.getParent()),
                            transitiveHandlers(ConstrainingLogger.this));
                }
            }
        }

        @SuppressWarnings("ManualArrayToCollectionCopy")
        @Override
        public void setParent(Logger parent) {
            if (isConstrained()) {
                if (TRACE) {
                    trace("constraining logger %s blocking setting parent to %s; parent %s; handlers %s",
                            name(ConstrainingLogger.this), name(parent), name(this.getParent()), transitiveHandlers(ConstrainingLogger.this));
                }
                // A null parent is recorded, which makes constrain() keep the parent LogManager
                // gave later loggers, but it is not pushed to loggers already retargeted.
                this.constrainedParent = parent;
                if (parent == null) {
                    return;
                }
                List<Logger> targets = this.retargetedLoggers();
                for (Logger logger : targets) {
                    logger.setParent(parent);
                }
                if (TRACE) {
                    trace("constraining logger %s set parent to %s on %d child loggers",
                            name(ConstrainingLogger.this), name(parent), targets.size());
                }
            } else {
                super.setParent(parent);
                if (TRACE && this.constructed) {
                    trace("constraining logger %s set parent to %s; handlers %s",
                            name(ConstrainingLogger.this), name(parent), transitiveHandlers(ConstrainingLogger.this));
                }
            }
        }

        @Override
        public void setLevel(Level level) {
            Level oldLevel = this.getLevel();
            if (isConstrained()) {
                if (TRACE) {
                    trace("constraining logger %s blocking setting level to %s from %s",
                            name(ConstrainingLogger.this), level, oldLevel);
                }
                // The level is not recorded, so only loggers already retargeted receive it, and
                // this logger's own level is untouched.
                List<Logger> targets = this.retargetedLoggers();
                for (Logger logger : targets) {
                    logger.setLevel(level);
                }
                if (TRACE) {
                    trace("constraining logger %s set level to %s on %d child loggers",
                            name(ConstrainingLogger.this), level, targets.size());
                }
            } else {
                super.setLevel(level);
                if (TRACE && this.constructed) {
                    trace("constraining logger %s set level to %s from %s; handlers %s",
                            name(ConstrainingLogger.this), level, oldLevel, transitiveHandlers(ConstrainingLogger.this));
                }
            }
        }

        @Override
        public void setFilter(Filter filter) {
            Filter oldFilter = this.getFilter();
            if (isConstrained()) {
                if (TRACE) {
                    trace("constraining logger %s blocking setting filter to %s from %s",
                            name(ConstrainingLogger.this), filter, oldFilter);
                }
                // Like setLevel, the filter reaches only loggers already retargeted; it is neither
                // stored nor set here.
                List<Logger> targets = this.retargetedLoggers();
                for (Logger logger : targets) {
                    logger.setFilter(filter);
                }
                if (TRACE) {
                    trace("constraining logger %s set filter to %s on %d child loggers",
                            name(ConstrainingLogger.this), filter, targets.size());
                }
            } else {
                super.setFilter(filter);
                if (TRACE && this.constructed) {
                    trace("constraining logger %s set filter to %s from %s; handlers %s",
                            name(ConstrainingLogger.this), filter, oldFilter, transitiveHandlers(ConstrainingLogger.this));
                }
            }
        }

        /** Logs the record normally, then traces the handlers it was published to when publishing is traced. */
        @Override
        public void log(LogRecord record) {
            super.log(record);
            StringJoiner handlers = new StringJoiner(", ", "{{", "}}");
            Logger logger = this;
            // Follows the path publishing takes: this logger's handlers, then each parent's while
            // useParentHandlers is true; logger stays non-null when the walk stops at one that
            // disables parent handlers.
            while (logger != null) {
                for (Handler handler : logger.getHandlers()) {
                    // Each entry reads logger:handler with "Handler" dropped from the class name,
                    // for example root:Console for a ConsoleHandler on the root logger.
                    handlers.add(name(logger) + ":" + handler.getClass().getSimpleName().replace("Handler", ""));
                }
                if (!logger.getUseParentHandlers()) {
                    break;
                }
                logger = logger.getParent();
            }
            if (TRACE_PUBLISHING) {
                trace("constraining logger %s published \"%s\" by %s%s", name(ConstrainingLogger.this), record.getMessage(), handlers,
                        logger != null ? ", terminated by " + name(logger) : "");
            }
        }
    }

    // Stands in for a direct child of a constraining logger, or its ancestor, on the constrained
    // thread. A handler already present by identity is not added again, so one passed both by
    // constrain() and by a later redirected addHandler publishes each record once.
    private static class RetargetedLogger extends Logger {
        RetargetedLogger(String name, ResourceBundle resourceBundle) {
            super(name, null);
            if (resourceBundle != null) {
                super.setResourceBundle(resourceBundle);
            }
        }
        @Override
        public void addHandler(Handler handler) throws SecurityException {
            if (!contains(this.getHandlers(), handler)) {
                super.addHandler(handler);
            }
        }
    }

    // Logger that reports its own configuration changes through trace(); under TRACE it is used
    // for every logger added after the root and global loggers. retargeted marks substitutes for
    // constrained loggers, which refuse duplicate handlers like RetargetedLogger.
    public static class TracingLogger extends Logger {
        private final boolean retargeted;
        /**
         * Set by addLogger after registration, so configuration applied while registering is not
         * traced line by line.
         */
        private boolean constructed;

        TracingLogger(String name, ResourceBundle resourceBundle, boolean retargeted) {
            super(name, null);
            this.retargeted = retargeted;
            if (resourceBundle != null) {
                super.setResourceBundle(resourceBundle);
            }
        }
        void constructionComplete() {
            constructed = true;
        }
        @Override
        public void addHandler(Handler handler) throws SecurityException {
            if (retargeted && contains(this.getHandlers(), handler)) {
                if (TRACE) {
                    trace("tracing logger %s refused duplicate handler %s; use parent handlers %s; handlers %s",
                            name(TracingLogger.this), handlers(handler),
                            this.getUseParentHandlers(), transitiveHandlers(TracingLogger.this));
                }
            } else {
                super.addHandler(handler);
                if (TRACE && this.constructed) {
                    trace("tracing logger %s added handler %s; use parent handlers %s; handlers %s",
                            name(TracingLogger.this), handlers(handler),
                            this.getUseParentHandlers(), transitiveHandlers(TracingLogger.this));
                }
            }
        }
        @Override
        public void removeHandler(Handler handler) throws SecurityException {
            super.removeHandler(handler);
            if (TRACE && this.constructed) {
                trace("tracing logger %s removed handler %s; use parent handlers %s; handlers %s",
                        name(TracingLogger.this), handlers(handler),
                        this.getUseParentHandlers(), transitiveHandlers(TracingLogger.this));
            }
        }
        @Override
        public void setUseParentHandlers(boolean useParentHandlers) {
            super.setUseParentHandlers(useParentHandlers);
            if (TRACE && this.constructed) {
                trace("tracing logger %s set use parent handlers %s; handlers %s",
                        name(TracingLogger.this), useParentHandlers, transitiveHandlers(TracingLogger.this));
            }
        }
        @Override
        public void setParent(Logger parent) {
            super.setParent(parent);
            if (TRACE && this.constructed) {
                trace("tracing logger %s set parent %s; use parent handlers %s; handlers %s",
                        name(TracingLogger.this), name(parent),
                        this.getUseParentHandlers(), transitiveHandlers(TracingLogger.this));
            }
        }
        @Override
        public void setLevel(Level level) {
            Level oldLevel = this.getLevel();
            super.setLevel(level);
            if (TRACE && this.constructed) {
                trace("tracing logger %s set level to %s from %s",
                        name(TracingLogger.this), level, oldLevel);
            }
        }
        @Override
        public void setFilter(Filter filter) {
            Filter oldFilter = this.getFilter();
            super.setFilter(filter);
            if (TRACE && this.constructed) {
                trace("tracing logger %s set filter to %s from %s",
                        name(TracingLogger.this), filter, oldFilter);
            }
        }

        @Override
        public void log(LogRecord record) {
            // Same handler walk as ConstrainingLogger.log; the result prints only when both
            // publish and trace are configured.
            super.log(record);
            StringJoiner handlers = new StringJoiner(", ", "{{", "}}");
            Logger logger = this;
            while (logger != null) {
                for (Handler handler : logger.getHandlers()) {
                    handlers.add(name(logger) + ":" + handler.getClass().getSimpleName().replace("Handler", ""));
                }
                if (!logger.getUseParentHandlers()) {
                    break;
                }
                logger = logger.getParent();
            }
            if (TRACE_PUBLISHING) {
                trace("tracing logger %s published \"%s\" by %s%s", name(TracingLogger.this), record.getMessage(), handlers,
                        logger != null ? ", terminated by " + name(logger) : "");
            }
        }
    }

    // Identity comparison: an equal but distinct handler does not count as present.
    private static boolean contains(Object[] array, Object object) {
        for (Object element : array) {
            //noinspection ObjectEquality
            if (element == object) {
                return true;
            }
        }
        return false;
    }

    // Trace formatting: null gives "null", a null name "anonymous", the empty name "root",
    // otherwise the name in quotes.
    private static String name(Logger logger) {
        if (logger == null) {
            return "null";
        }
        if (logger.getName() == null) {
            return "anonymous";
        }
        if (logger.getName().isEmpty()) {
            return "root";
        }
        return "\"" + logger.getName() + "\"";
    }

    // Short class names without "Handler", for example {File} for a FileHandler.
    private static StringJoiner handlers(Handler... handlers) {
        StringJoiner joiner = new StringJoiner(", ", "{", "}");
        for (Handler handler : handlers) {
            joiner.add(handler.getClass().getSimpleName().replace("Handler", ""));
        }
        return joiner;
    }

    // Lists the handlers a record logged at this logger would reach, walking up parents while each
    // logger uses parent handlers and prefixing each handler with its owner's name.
    private static StringJoiner transitiveHandlers(Logger logger) {
        StringJoiner handlers = new StringJoiner(", ", "{{", "}}");
        while (logger != null) {
            for (Handler handler : logger.getHandlers()) {
                handlers.add(name(logger) + ":" + handler.getClass().getSimpleName().replace("Handler", ""));
            }
            if (!logger.getUseParentHandlers()) {
                break;
            }
            logger = logger.getParent();
        }
        return handlers;
    }

    // Set when the class loads; trace prints seconds elapsed since then.
    private static final long ZERO = System.currentTimeMillis();
    // Sixteen spaces, used to pad thread names to one column width.
    private static final String SIXTEEN = "                ";
    /**
     * Matches stack frames of the logging classes; stack printing stops after the first frame that doesn't match.
     */
    private static final Matcher stackMatcher = Pattern.compile("^(java.util.logging.|oracle.ide.osgi.boot.|" +
            "java.security.AccessController)").matcher("");

    @SuppressWarnings("NestedSynchronizedStatement")
    private static void trace(String format, Object... arguments) {
        // This early return is why the publish and stack options need trace as well.
        if (!TRACE) {
            return;
        }
        // All output of one trace, including the stack trace, is printed in one synchronized block,
        // so that traces from parallel threads don't interleave.
        float time = (System.currentTimeMillis() - ZERO) / 1000.0f;
        // Thread "main" has length 4, so tail is 12 spaces; a 20-character name is cut to 16 with
        // no tail, keeping messages aligned.
        String name = Thread.currentThread().getName();
        int size = name.length();
        String tail = "";
        if (size >= 16) {
            name = name.substring(0, 16);
        } else {
            tail = SIXTEEN.substring(size);
        }

        // Holding the System.out lock also keeps the shared stackMatcher to one thread at a time.
        synchronized (System.out) {
            // Seconds as %5.1f: 3.27 seconds prints as "  3.3".
            System.out.printf("[LOG] %5.1f [%s]%s ", time, name, tail);
            System.out.printf(format, arguments);
            System.out.println();

            // && binds tighter than ||: stacks print on every thread with stackall, or with
            // stackconstrain only on the constrained thread.
            boolean stack = STACK_ALL || STACK_CONSTRAIN && isConstrained();
            if (!stack) {
                return;
            }

            // Frame 0 is trace itself, so printing starts at index 1; a stack holding only that
            // frame prints nothing.
            StackTraceElement[] trace = new Throwable().getStackTrace();
            if (trace.length <= 1) {
                return;
            }

            @SuppressWarnings("SSBasedInspection") int i;
            for (i = 1; i < trace.length; i++) {
                StackTraceElement element = trace[i];
                // Frames whose method name starts with "access$" are neither printed nor able to
                // end the walk.
                if (!element.getMethodName().startsWith("access$")) {
                    System.out.printf("[LOG] %5.1f [%s]%s ", time, name, tail);
                    System.out.print("\tat ");
                    System.out.println(element);

                    // Stop after printing the first frame outside the logging classes.
                    String className = element.getClassName();
                    // Printed frames are thus the logging-internal ones plus exactly one caller
                    // frame, unless the stack runs out first.
                    if (!stackMatcher.reset(className).find()) {
                        break;
                    }
                }
            }
        }
    }
}
