package oracle.dbtools.raptor;

import java.util.Observable;
import java.util.TreeMap;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;

/**
 * The user's explain plan and autotrace options: which plan columns and branches are shown, and
 * the autotrace statistics choices, kept in the IDE's preferences. One instance; its observers
 * (the plan panels) are told when the options change.
 */
@SuppressWarnings("deprecation")
public final class SerializedData extends Observable {
    private static SerializedData s_instance;

    /** The explain plan's columns and branches, by name (plan table columns or special entries). */
    public final TreeMap<String, Boolean> explainOptions = new TreeMap<String, Boolean>();
    /** The autotrace's columns and branches. */
    public final TreeMap<String, Boolean> autotraceOptions = new TreeMap<String, Boolean>();
    /** Hide the statistics whose value is 0. */
    public boolean abbrevStat = true;
    /** Fetch all of the statement's rows before the statistics are taken. */
    public boolean fetchAll = true;
    /** Show the session's own statistics (V$MYSTAT). */
    public boolean myStat = true;
    /** Complete the search field's text from the plan. */
    public boolean searchInsight = true;
    /** Leave out the columns that are empty in every row. */
    public boolean skipNullCols = true;

    private SerializedData() {
        for (TreeMap<String, Boolean> m : java.util.Arrays.asList(explainOptions, autotraceOptions)) {
            m.put("OBJECT_NAME", true); //$NON-NLS-1$
            m.put("OPTIONS", true); //$NON-NLS-1$
            m.put("COST", true); //$NON-NLS-1$
            m.put("CARDINALITY", true); //$NON-NLS-1$
            m.put("Predicates Column", false); //$NON-NLS-1$
            m.put("Predicates Branch", true); //$NON-NLS-1$
            m.put("Projection Column", false); //$NON-NLS-1$
            m.put("Projection Branch", false); //$NON-NLS-1$
            m.put("Other XML Column", false); //$NON-NLS-1$
            m.put("Other XML Branch", false); //$NON-NLS-1$
            m.put("Partition Columns", true); //$NON-NLS-1$
            m.put("Execution Order Column", false); //$NON-NLS-1$
            m.put("Execution Order Overlay", false); //$NON-NLS-1$
        }
        autotraceOptions.put("LAST_STARTS", true); //$NON-NLS-1$
        autotraceOptions.put("LAST_OUTPUT_ROWS", true); //$NON-NLS-1$
        autotraceOptions.put("LAST_ELAPSED_TIME", true); //$NON-NLS-1$
    }

    private static final String KEY = "oracle.dbtools.raptor.SerializedData"; //$NON-NLS-1$

    public static synchronized SerializedData getInstance() {
        if (s_instance == null) {
            s_instance = new SerializedData();
            HashStructure h = Preferences.getPreferences().getProperties().getOrCreateHashStructure(KEY);
            for (String k : h.keySet()) {
                boolean v = h.getBoolean(k);
                if (k.startsWith("explain.")) { //$NON-NLS-1$
                    s_instance.explainOptions.put(k.substring(8), v);
                } else if (k.startsWith("autotrace.")) { //$NON-NLS-1$
                    s_instance.autotraceOptions.put(k.substring(10), v);
                }
            }
            s_instance.abbrevStat = h.getBoolean("abbrevStat", true); //$NON-NLS-1$
            s_instance.fetchAll = h.getBoolean("fetchAll", true); //$NON-NLS-1$
            s_instance.myStat = h.getBoolean("myStat", true); //$NON-NLS-1$
            s_instance.searchInsight = h.getBoolean("searchInsight", true); //$NON-NLS-1$
            s_instance.skipNullCols = h.getBoolean("skipNullCols", true); //$NON-NLS-1$
        }
        return s_instance;
    }

    /** Keeps the options in the preferences. */
    public static synchronized void write() {
        SerializedData d = getInstance();
        HashStructure h = Preferences.getPreferences().getProperties().getOrCreateHashStructure(KEY);
        for (java.util.Map.Entry<String, Boolean> e : d.explainOptions.entrySet()) {
            h.putBoolean("explain." + e.getKey(), e.getValue()); //$NON-NLS-1$
        }
        for (java.util.Map.Entry<String, Boolean> e : d.autotraceOptions.entrySet()) {
            h.putBoolean("autotrace." + e.getKey(), e.getValue()); //$NON-NLS-1$
        }
        h.putBoolean("abbrevStat", d.abbrevStat); //$NON-NLS-1$
        h.putBoolean("fetchAll", d.fetchAll); //$NON-NLS-1$
        h.putBoolean("myStat", d.myStat); //$NON-NLS-1$
        h.putBoolean("searchInsight", d.searchInsight); //$NON-NLS-1$
        h.putBoolean("skipNullCols", d.skipNullCols); //$NON-NLS-1$
        try {
          Preferences.getPreferences().save();
        } catch (java.io.IOException e) {
          java.util.logging.Logger.getLogger("oracle.ide.config.Preferences").warning("preferences not saved: " + e);
        }
    }

    /** Tells the observers that the options changed. */
    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
