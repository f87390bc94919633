/*
 * Keeps command listeners in a map from statement kind to an ordered list. The static block fills
 * it once with the engine's SET, SHOW, editor, load and other commands, hands the SHOW options to
 * ShowRegistry, and then runs each service-loaded initializer. For a statement, the fire methods
 * walk that kind's listeners followed by the two catch-all kinds, asking each listener once, and
 * fireListeners stops at the first that returns true. Script begin and end reach every distinct
 * listener. Listeners added after the fill go ahead of the built-in ones of their kind, counted
 * per kind in s_added.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.SQLCommand.StmtSubType;

/**
 * The command handlers, by statement kind. Listeners under
 * {@link StmtSubType#G_S_FORALLSTMTS_STMTSUBTYPE} or {@link StmtSubType#G_S_FORALLEVENTS_STMTSUBTYPE} are
 * offered every statement. The registry is
 * filled the first time it is used: the engine's own commands, then each
 * {@link CommandRegistryInitializer} that {@link ServiceLoader} finds.
 */
public final class CommandRegistry {
    private static final Logger LOGGER = Logger.getLogger(CommandRegistry.class.getName());

    /**
     * A LinkedHashMap keeps kinds in first-registration order, which fixes the order that all()
     * and the script events use; every read and write goes through a synchronized method.
     */
    private static final Map<StmtSubType, List<CommandListener>> s_listeners = new LinkedHashMap<StmtSubType, List<CommandListener>>();

    /**
     * Of each kind, how many listeners an addin added once the registry had filled itself: they are
     * offered its statements first, in the order added, so an addin's command that shares its name
     * with a built-in one answers on the addin's own connections (it declines on the others).
     */
    private static final Map<StmtSubType, Integer> s_added = new LinkedHashMap<StmtSubType, Integer>();
    /**
     * False while the static block runs, so built-in and initializer listeners are appended. Once
     * it is true, addListener inserts new listeners at the front of their kind's list.
     */
    private static boolean s_filled;

    static {
        // the engine's own commands
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.SetFeedBack.class, StmtSubType.G_S_SET_FEEDBACK);
        // The one SetEcho instance is listed under SET ECHO and under the every-statement kind, so
        // the object that handles SET ECHO also sees every other statement.
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetEcho.class, StmtSubType.G_S_SET_ECHO);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.SetPagesize.class, StmtSubType.G_S_SET_PAGESIZE);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.SetLinesize.class, StmtSubType.G_S_SET_LINESIZE);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.SetColsep.class, StmtSubType.G_S_SET_COLSEP);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetVerify.class, StmtSubType.G_S_SET_VERIFY);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetServerOutput.class, StmtSubType.G_S_SET_SERVEROUTPUT);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetAutoCommit.class, StmtSubType.G_S_SET_AUTOCOMMIT);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.SetArraysize.class, StmtSubType.G_S_SET_ARRAYSIZE);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetAutoPrint.class, StmtSubType.G_S_SET_AUTOPRINT);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetGetPage.class, StmtSubType.G_S_SET_GETPAGE);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetOwa.class, StmtSubType.G_S_SET_OWA);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.Accept.class, StmtSubType.G_S_ACCEPT);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.TimingCommand.class, StmtSubType.G_S_TIMING);
        // SHOW ERRORS remembers every statement (the one whose errors it shows) and answers SHOW ERR before SHOW
        CommandListener showErrors = create(oracle.dbtools.raptor.newscriptrunner.commands.ShowErrors.class);
        // Added to SHOW before Show, so it is asked first for SHOW statements. When a SHOW
        // statement is fired, listenersFor finds the same instance already listed and skips its
        // every-statement entry. A null from create is ignored by both calls.
        addListener(showErrors, StmtSubType.G_S_SHOW);
        addListener(showErrors, StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.Show.class, StmtSubType.G_S_SHOW);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.editor.ListCommand.class, StmtSubType.G_S_LIST);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.editor.InputCommand.class, StmtSubType.G_S_INPUT);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.editor.SaveCommand.class, StmtSubType.G_S_SAVE);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.editor.GetCommand.class, StmtSubType.G_S_GET);
        // With no kind of their own, these are registered only under the every-statement kind and
        // see each statement through listenersFor.
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetSQLFormat.class);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetSpool.class);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetPrintTheme.class);
        // Each addListener(Class, ...) call creates its own object, so HOST and the host alias
        // kind are served by two separate HostAliasCommand instances, and each one also receives
        // the script events.
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.HostAliasCommand.class, StmtSubType.G_S_HOST);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.HostAliasCommand.class, StmtSubType.G_S_HOSTALIAS);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.alias.AliasCommand.class, StmtSubType.G_S_ALIAS);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.alias.AliasRunner.class);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetLoad.class);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat.class);
        addListener(oracle.dbtools.cmdline.LoadCommand.class, StmtSubType.G_S_LOAD);
        addListener(oracle.dbtools.cmdline.UnLoadCommand.class, StmtSubType.G_S_UNLOAD);
        // DESCRIBE: the command made the dictionary query that the SQL runner prints as a describe
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.DescribePrep.class, StmtSubType.G_S_DESCRIBE);
        // SHOW options go to ShowRegistry by class here, apart from the listener lists; listeners
        // that implement IShowCommand reach it as instances through addListener instead.
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.SetSQLFormat.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.Show_Restrict.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowAppicmd.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowArraycmd.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowAutocommit.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowAutoprint.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowAutorecovery.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowAutotrace.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowBinds.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowBlockTerminator.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowBtitle.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowColsep.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowCommandLine.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowConname.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowConnection.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowEncodings.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowEscape.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowFeedback.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowHeading.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowHeadsep.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowInternalErrors.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowLinesize.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowLNo.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowLong.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowNls.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowNull.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowNumformat.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowNumwidth.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowPagesize.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowParameter.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowPause.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowPNo.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowScan.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowServeroutput.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowShowMode.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowSpace.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowSpool.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowSQLBlankLines.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowSqldev.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowSqlprompt.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowSuffix.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowSystemOut.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowTables.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowTermout.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowTimingout.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowTNS.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowTopLevel.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowTrimout.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowTrimspool.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowUFI.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowUser.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowURLs.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowWrap.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowXMLOptimizationCheck.class);
        oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register(oracle.dbtools.raptor.newscriptrunner.commands.show.ShowXquery.class);
        // SET commands that are SHOW options too, after the SHOW options of the same name (SHOW NULL)
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetNull.class, StmtSubType.G_S_SET_NULL);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.SetConcat.class, StmtSubType.G_S_SET_CONCAT);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetNet.class, StmtSubType.G_S_SET_NET);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings.class, StmtSubType.G_S_SET_DDL);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.DDLCommand.class, StmtSubType.G_S_DDL);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.net.NetCommand.class, StmtSubType.G_S_NET);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.FormatSQLPlusCommand.class, StmtSubType.G_S_FORMAT);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetBlockTerminator.class, StmtSubType.G_S_SET_BLO);
        // the engine's SET commands whose SHOW options and stored settings read what they set
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetNumberformat.class, StmtSubType.G_S_SET_NUMBERFORMAT);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetNumberwidth.class, StmtSubType.G_S_SET_NUMBERWIDTH);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetSqlBlanklines.class, StmtSubType.G_S_SET_SQLBL);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetPause.class, StmtSubType.G_S_SET_PAUSE);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.SetCopyCommit.class, StmtSubType.G_S_SET_COPYCOMMIT);
        addForAllStmtsListener(oracle.dbtools.raptor.newscriptrunner.commands.AutoTrace.class, StmtSubType.G_S_SET_AUTOTRACE);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.SetXQuery.class, StmtSubType.G_S_SET_XQUERY);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.SetLongChunkSizeCommand.class, StmtSubType.G_S_SET_LONGC);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.Compute.class, StmtSubType.G_S_COMPUTE);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.TopTitle.class, StmtSubType.G_S_TTITLE);
        addListener(oracle.dbtools.raptor.newscriptrunner.commands.BottomTitle.class, StmtSubType.G_S_BTITLE);
        // ServiceLoader finds providers lazily, and hasNext or next throws
        // ServiceConfigurationError for a provider it cannot load; that entry is logged and the
        // loop goes on to the next one.
        java.util.Iterator<CommandRegistryInitializer> inits = ServiceLoader.load(CommandRegistryInitializer.class).iterator();
        while (true) {
            CommandRegistryInitializer init;
            try {
                if (!inits.hasNext()) {
                    break;
                }
                init = inits.next();
            } catch (java.util.ServiceConfigurationError e) {
                // a listed initializer that is not on the class path is skipped
                LOGGER.log(Level.WARNING, e.getMessage());
                continue;
            }
            try {
                // s_filled is still false, so anything an initializer registers is appended after
                // the built-in listeners. A runtime or linkage failure is logged under the
                // initializer's class name, and the remaining initializers still run; listeners it
                // added before failing stay registered.
                init.initialize();
            } catch (RuntimeException | LinkageError e) {
                LOGGER.log(Level.WARNING, init.getClass().getName(), e);
            }
        }
        // Only after every initializer has run does addListener begin counting addin listeners in
        // s_added.
        s_filled = true;
    }

    private CommandRegistry() {
    }

    /**
     * Uses the class's declared no-argument constructor. A reflective, runtime or linkage failure
     * is logged under the class name and gives null, which the addListener overloads ignore, so
     * one broken command does not stop the registry from filling.
     */
    private static CommandListener create(Class<? extends CommandListener> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            LOGGER.log(Level.WARNING, cls.getName(), e);
            return null;
        }
    }

    /**
     * Each call creates a new instance, so one class registered under two kinds this way gives two
     * listeners with separate state.
     */
    public static synchronized void addListener(Class<? extends CommandListener> cls, StmtSubType type) {
        addListener(create(cls), type);
    }

    /** A handler that is also a SHOW option or a stored setting goes to those registries too. */
    private static synchronized void addListener(CommandListener l, StmtSubType type) {
        if (l != null) {
            List<CommandListener> list = s_listeners.computeIfAbsent(type, k -> new ArrayList<CommandListener>());
            // Before the fill, the index is the list's size, so the listener is appended. After
            // the fill, merge raises the kind's count in s_added, and the count before raising is
            // the index. With built-ins [A, B], a first addin listener X goes to 0, giving [X, A,
            // B]; a second, Y, goes to 1, giving [X, Y, A, B].
            list.add(s_filled ? s_added.merge(type, 1, Integer::sum) - 1 : list.size(), l);
            // The registries receive the listener on each call, so one registered under two kinds
            // through addForAllStmtsListener is handed to them twice.
            if (l instanceof oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand) {
                oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry.register((oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand) l);
            }
            if (l instanceof oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand) {
                oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry.register((oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand) l);
            }
        }
    }

    public static void addForAllStmtsListener(Class<? extends CommandListener> cls) {
        addListener(cls, StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
    }

    /** A command that handles its own kind of statement and watches every other one. */
    public static void addForAllStmtsListener(Class<? extends CommandListener> cls, StmtSubType type) {
        // One instance serves both kinds. When the given kind is already the every-statement kind,
        // the first add is skipped, so the listener is not listed twice there. A null from create
        // falls through both calls.
        CommandListener l = create(cls);
        if (type != StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE) {
            addListener(l, type);
        }
        addListener(l, StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE);
    }

    /** Drops every listener registered under the kind. */
    public static synchronized void removeListener(StmtSubType type) {
        // The list and the addin count are removed together, so the next addin listener of this
        // kind starts again at index 0 of a new list.
        s_listeners.remove(type);
        s_added.remove(type);
    }

    /** The listeners by kind. */
    public static synchronized Map<StmtSubType, List<CommandListener>> getListeners(Connection conn, ScriptRunnerContext ctx) {
        // Returns a new map over the same list objects: changing the map leaves the registry
        // alone, but changing a list changes the registry. The connection and context are not
        // used.
        return new LinkedHashMap<StmtSubType, List<CommandListener>>(s_listeners);
    }

    /** The listeners for the statement's kind, then those for every statement (for all events too). */
    private static synchronized List<CommandListener> listenersFor(ISQLCommand cmd) {
        List<CommandListener> list = new ArrayList<CommandListener>();
        // A command with no kind, or whose kind is the every-statement kind, gets only the
        // catch-all listeners; any other command starts with a copy of its own kind's list.
        if (cmd != null && cmd.getStmtSubType() != null && cmd.getStmtSubType() != StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE) {
            // getOrDefault with a fresh empty list leaves the map unchanged for kinds that have no
            // listeners.
            list.addAll(s_listeners.getOrDefault(cmd.getStmtSubType(), new ArrayList<CommandListener>()));
        }
        // Every-statement listeners come before every-event ones. A listener already in the list,
        // such as one also registered under the command's own kind, keeps its first place, so each
        // listener is asked once per fire.
        for (StmtSubType all : new StmtSubType[] {StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE, StmtSubType.G_S_FORALLEVENTS_STMTSUBTYPE}) {
            for (CommandListener l : s_listeners.getOrDefault(all, new ArrayList<CommandListener>())) {
                if (!list.contains(l)) {
                    list.add(l);
                }
            }
        }
        return list;
    }

    /**
     * Returns every distinct listener, ordered first by when each kind was registered and then by
     * position in each list; one listed under several kinds appears once.
     */
    private static synchronized List<CommandListener> all() {
        List<CommandListener> list = new ArrayList<CommandListener>();
        for (List<CommandListener> l : s_listeners.values()) {
            for (CommandListener c : l) {
                if (!list.contains(c)) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    /** @return true when a listener handled the statement */
    public static boolean fireListeners(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Walks a copy built under the lock, so a handler may register or remove listeners without
        // changing this loop. The first listener to return true ends it; later listeners,
        // including catch-all ones, are not asked.
        for (CommandListener l : listenersFor(cmd)) {
            if (l.handleEvent(conn, ctx, cmd)) {
                return true;
            }
        }
        return false;
    }

    public static void fireBeginListeners(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Unlike fireListeners, this calls every listener in the list whatever it does; only an
        // exception thrown by one ends the loop for the rest.
        for (CommandListener l : listenersFor(cmd)) {
            l.beginEvent(conn, ctx, cmd);
        }
    }

    public static void fireEndListeners(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Uses the same kind-then-catch-all order as the begin and handle calls, but the list is
        // built again here, so listeners registered in between are included.
        for (CommandListener l : listenersFor(cmd)) {
            l.endEvent(conn, ctx, cmd);
        }
    }

    public static void fireBeginScriptListeners(Connection conn, ScriptRunnerContext ctx) {
        // Each distinct listener gets beginScript once, whatever kinds it is under.
        for (CommandListener l : all()) {
            l.beginScript(conn, ctx);
        }
    }

    public static void fireEndScriptListeners(Connection conn, ScriptRunnerContext ctx) {
        for (CommandListener l : all()) {
            l.endScript(conn, ctx);
        }
    }

    /** The registered commands that have help. */
    public static Collection<IHelp> getCommandsWithHelp() {
        // Keeps the listeners that implement IHelp, in all()'s order.
        List<IHelp> helps = new ArrayList<IHelp>();
        for (CommandListener l : all()) {
            if (l instanceof IHelp && !helps.contains(l)) {
                helps.add((IHelp) l);
            }
        }
        return helps;
    }

    /** The command with help whose name is the given one (any case), or null. */
    public static IHelp getCommandWithHelp(String name) {
        for (IHelp h : getCommandsWithHelp()) {
            // The first match in all()'s order wins. Only the given name is trimmed before the
            // case-insensitive compare, so " set " finds a command named SET, and a command whose
            // name is null is skipped.
            if (h.getCommand() != null && h.getCommand().equalsIgnoreCase(name.trim())) {
                return h;
            }
        }
        return null;
    }
}
