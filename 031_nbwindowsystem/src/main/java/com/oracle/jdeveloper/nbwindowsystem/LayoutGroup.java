/*
 * Persists and restores, for one named layout, which window-system top components are shown and
 * which component is selected in each mode. A group is created and given its layout, then load
 * reads its preferences node once. open resolves queued dockables, opens the recorded components
 * and, for task layouts, reapplies the minimized and selected flags. close saves and then closes
 * the components, and save rebuilds the set from the opened registry while the group is open
 * before rewriting the node. Task groups keep global dockables and editor groups keep non-global
 * ones, and the mode-selection pair carries selections across layout switches, partly through a
 * map shared by all groups.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import oracle.ide.Ide;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableWindow;
import oracle.ide.layout.IdeLayout;
import oracle.ide.layout.Layout;
import oracle.ide.layout.ViewId;
import oracle.ide.util.BitField;
import oracle.ideimpl.layout.RoleLayoutShapingProvider;

import org.netbeans.core.windows.ModeImpl;
import org.netbeans.core.windows.WindowManagerImpl;
import org.openide.windows.TopComponent;

/**
 * Loads and saves the TopComponents opened in a layout.
 */
class LayoutGroup {
    /**
     * True for groups holding global dockables; it also decides whether per-component flags are
     * kept and whether role overrides apply.
     */
    private final boolean isTaskLayout;
    /**
     * Child node named after the layout. Each key is a component id whose value is its state
     * string, a selection key carrying one of the two prefixes, or the "layout-name" marker.
     */
    private final Preferences prefs;
    private final String name;
    private Layout layout;
    /**
     * Set by open and cleared by close. save rebuilds from the live window system only while this
     * is true; otherwise it rewrites what is in memory.
     */
    private boolean opened = false;
    /**
     * Makes load run only once per instance, so a second call cannot re-add entries.
     */
    private boolean initialized = false;
    /**
     * Top component ids recorded as visible; open opens them, close closes them and _save writes
     * them.
     */
    private final Set<String> visibleTopComponents = new CopyOnWriteArraySet<>();
    /**
     * Flags per component id, filled only for task layouts. A value can be null when Flags.create
     * met a floating window, and open skips those.
     */
    private final Map<String,Flags> tcid2flags = new HashMap<>(10);
    /** holds ids of dockables not already present in current layout */
    private final Set<String> unknownDockableIds = new HashSet<>(20);
    private static final Logger LOG = Logger.getLogger(LayoutGroup.class.getName());
    private static final String SELECTION_PREF_STATE_NON_GLOBAL_PREFIX = "SELECTION_PREF_STATE_NON_GLOBAL_";//NOI18N
    private static final String SELECTION_PREF_STATE_GLOBAL_PREFIX = "SELECTION_PREF_STATE_GLOBAL_";//NOI18N
    private static final String TOP_COMPONENT_NAME_PREFIX = "NBDC_";//NOI18N
    /**
     * Mode name mapped to the name of the non-global component selected in it.
     */
    private final Map<String,String> tcSelectionStateNonGlobal = new HashMap<>();
    /**
     * Static, so every group shares it: global component name mapped to the IDE layout name where
     * it was selected. load fills it only while it is still empty, so the first group loaded
     * supplies its content.
     */
    private static final Map<String,String> tcSelectionStateGlobal = new HashMap<>();
    /**
     * Dockables added as visible, not minimized and selected to an editor layout.
     * setNonGlobalSelection prefers them over the saved selection once and then clears the list.
     */
    private Collection<String> newAddedSelectedTcs = new ArrayList<>();
    LayoutGroup(String name, Preferences prefs, boolean taskLayout) {
        this.name = name;
        this.isTaskLayout = taskLayout;
        // Slashes and backslashes in the layout name are replaced because a slash would be read as
        // a preferences path separator.
        this.prefs = prefs.node(toPreferencesNodeName(name));
    }

    /**
     * Load from preferences.
     */
    void load() {
        if (initialized) {
            return;
        }
        initialized = true;
        // With no "layout-name" marker nothing was saved for this layout. Every dockable id the
        // file system knows is then queued, so that checkUnknownDockables sorts them on first use,
        // which needs the layout set beforehand.
        if (null == prefs.get("layout-name", null)) {//NOI18N
            assert null != layout;
            NbWindowSystemFS fs = NbWindowSystemFS.getDefault();
            unknownDockableIds.addAll(fs.getKnownDockableIds());
            return;
        }
        try {
            String selectedTCInModeNonGlobal, selectedTCInModeGlobal;
            // Global selection is read only when the shared map is empty, so stored values never
            // overwrite entries already in memory.
            boolean loadGlobalSelection = tcSelectionStateGlobal.isEmpty();
            for (String key : prefs.keys()) {
                if (!"layout-name".equals(key)) {//NOI18N
                    if (key.startsWith(SELECTION_PREF_STATE_NON_GLOBAL_PREFIX)) {
                        selectedTCInModeNonGlobal = prefs.get(key, null);
                        if (selectedTCInModeNonGlobal != null) {
                            key = key.replace(SELECTION_PREF_STATE_NON_GLOBAL_PREFIX, "");//NOI18N
                            tcSelectionStateNonGlobal.put(key, selectedTCInModeNonGlobal);
                        }
                    } else if (key.startsWith(SELECTION_PREF_STATE_GLOBAL_PREFIX)) {
                        selectedTCInModeGlobal = loadGlobalSelection ? prefs.get(key, null) : null;
                        if (selectedTCInModeGlobal != null) {
                            key = key.replace(SELECTION_PREF_STATE_GLOBAL_PREFIX, "");//NOI18N
                            // The stored key is the prefix plus an IDE layout name, with the
                            // component name as the value. The map is therefore filled inverted
                            // (component name to layout name), matching how _save writes it.
                            tcSelectionStateGlobal.put(selectedTCInModeGlobal, key);
                        }
                    } else {
                        // Any other key is a component id. A state such as "v-m-s-" means visible,
                        // minimized and selected; anything not starting with "v", such as "u-",
                        // keeps the id queued as unknown.
                        String state = prefs.get(key, "");//NOI18N
                        if (state.startsWith("v")) {//NOI18N
                            // dockable or the closable TC
                            visibleTopComponents.add(key);
                            if (isTaskLayout) {
                                // flags
                                boolean minimized = state.indexOf("m-") >= 0;//NOI18N
                                boolean selected = state.indexOf("s-") >= 0;//NOI18N
                                boolean clone = state.indexOf("c-") >= 0;//NOI18N
                                if (clone) {
                                    // Clone-ness is also recorded in the file system object, as
                                    // isClone does when saving.
                                    NbWindowSystemFS.getDefault().addClonedDockable(key);
                                }
                                tcid2flags.put(key, new Flags(minimized, selected, clone));
                            }
                        } else {
                            // unknown to oracle layout/dockables
                            unknownDockableIds.add(key);
                        }
                    }
                }
            }
        } catch (BackingStoreException e) {
            LOG.log(Level.INFO, null, e);
        }
    }

    /**
     * Opens the TopComponents belonging to this group.
     */
    void open() {
        // Queued dockables are resolved first, so that those which turn out visible are opened in
        // the same pass.
        checkUnknownDockables();
        Set<TopComponent> curTcs = new HashSet<>(TopComponent.getRegistry().getOpened());
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        for (String tcId : visibleTopComponents) {
            TopComponent tc = wm.findTopComponent(tcId);
            // Components that cannot be found are skipped, and already opened ones are not
            // reopened.
            if (null == tc || tc.isOpened()) {
                continue;
            }
            tc.open();
        }
        for (String tcId : tcid2flags.keySet()) {
            Flags flags = tcid2flags.get(tcId);
            if (null == flags) {
                continue;
            }
            TopComponent tc = wm.findTopComponent(tcId);
            if (null == tc) {
                continue;
            }
            // Flags are reapplied only when the component's mode is joined; components in floating
            // modes keep their current state.
            ModeImpl mode = (ModeImpl) wm.findMode(tc);
            // is the mode not floating? (0 = joined state)
            if (null != mode && mode.getState() == 0) {
                wm.setTopComponentMinimized(tc, flags.minimized);
                if (flags.selected) {
                    mode.setSelectedTopComponent(tc);
                }
            }
        }
        opened = true;
    }

    boolean isOpened() {
        return opened;
    }

    /**
     * Closes the TopComponents belonging to this group.
     * @param keepOpened ids of TopComponents to keep opened
     */
    void close(Collection<String> keepOpened) {
        // Saving runs while opened is still true, so the set is rebuilt from the components open
        // right now, before any of them is closed.
        this.save();
        opened = false;
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        for (String tcId : visibleTopComponents) {
            if (keepOpened.contains(tcId)) {
                continue;
            }
            TopComponent tc = wm.findTopComponent(tcId);
            if (null != tc) {
                if (tc instanceof NbDockableContainer) {
                    ((NbDockableContainer) tc).markEventAsLayoutEvent();
                }
                tc.close();

            }

        }
    }

    /**
     * Save current positions.
     */
    void save() {
        // When the group is not opened, the in-memory sets are written unchanged; otherwise they
        // are rebuilt from the opened registry.
        if (isOpened()) {
            visibleTopComponents.clear();
            tcid2flags.clear();
            NbWindowSystemFS fs = NbWindowSystemFS.getDefault();
            WindowManagerImpl wm = WindowManagerImpl.getInstance();
            for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
                if (!(tc instanceof NbDockableContainer)) {
                    continue;
                }
                NbDockableContainer dc = (NbDockableContainer) tc;
                boolean isGlobal = NbWindowSystemFS.isGlobal(dc);
                // Only components whose globalness matches this group's kind are recorded, which
                // keeps task and editor groups apart.
                if (isGlobal != isTaskLayout) {
                    continue;
                }
                String tcId = wm.findTopComponentID(tc);
                visibleTopComponents.add(tcId);
                if (isTaskLayout) {
                    tcid2flags.put(tcId, Flags.create(tc, isClone(tcId)));
                }
            }
        }
        _save();
    }

    /**
     * Rewrites the whole node. Clearing first drops keys of components no longer visible; a failed
     * clear is only logged and the writes still follow.
     */
    private void _save() {
        try {
            prefs.clear();
        } catch (BackingStoreException e) {
            LOG.log(Level.INFO, null, e);
        }
        // load treats the presence of this key as proof that the group was saved before.
        prefs.put("layout-name", name);//NOI18N
        for (String tcId : visibleTopComponents) {
            // Example: a task component that is minimized and a clone but not selected is stored
            // as "v-m-c-". Editor groups keep no flags, so their entries are just "v-".
            String state = "v-";//NOI18N
            Flags flags = tcid2flags.get(tcId);
            if (null != flags) {
                if (flags.minimized) {
                    state += "m-";//NOI18N
                }
                if (flags.selected) {
                    state += "s-";//NOI18N
                }
                if (flags.clone) {
                    state += "c-";//NOI18N
                }
            }
            prefs.put(tcId, state);
        }
        // Unresolved dockables are kept as "u-", so after the next load they are queued again and
        // rechecked on open.
        for (String tcId : unknownDockableIds) {
            prefs.put(tcId, "u-");//NOI18N
        }
        for (String modeName : tcSelectionStateNonGlobal.keySet()) {
            if (tcSelectionStateNonGlobal.get(modeName) == null) {
                continue;
            }
            prefs.put(SELECTION_PREF_STATE_NON_GLOBAL_PREFIX + modeName, tcSelectionStateNonGlobal.get(modeName));
        }
        // Every group writes the whole shared global map into its own node.
        for (String globalTC : tcSelectionStateGlobal.keySet()) {
            String ideLayoutName = tcSelectionStateGlobal.get(globalTC);
            prefs.put(SELECTION_PREF_STATE_GLOBAL_PREFIX + ideLayoutName, globalTC);
        }
    }

    /**
     * Resolves queued dockables first and returns a copy, so callers cannot change the group's
     * set.
     */
    Collection<String> getOpeningSet() {
        checkUnknownDockables();
        return new HashSet<>(visibleTopComponents);
    }

    /**
     * Resolves queued dockable ids against the current layout; setLayout must have been called
     * first.
     */
    private void checkUnknownDockables() {
        assert null != layout;
        NbWindowSystemFS wsfs = NbWindowSystemFS.getDefault();
        // Iterates a copy because add removes resolved ids from the set being walked.
        Collection<String> unknownDockableIdsCopy = new ArrayList<>(unknownDockableIds);
        for (String dockableId : unknownDockableIdsCopy) {
            DockStation dockStation = DockStation.getDockStation();
            Dockable dockable = dockStation.getDockable(new ViewId(dockableId));
            // already known in this layout but not created yet - leave it
            if (wsfs.isDockableKnownInLayout(dockableId, layout.getName())
                    && dockable == null) {
                continue;
            }
            // visible dockables of type 32 are forced to be visible
            if (dockable != null
                    && dockStation.isDockableVisible(dockable)
                    && BitField.isSet(dockable.getType(), 32)) {
                add(dockableId, true);
                continue;
            }
            // Otherwise the dockable's default visibility and role state decide; ids that add does
            // not settle stay queued.
            add(dockableId);

        }
    }

    @Override
    public String toString() {
        return (isTaskLayout ? "task-" : "editor-") + name;//NOI18N
    }

    /**
     * Add a Dockable to the dockables belonging to this layout.
     * @param dockable the Dockable to add
     */
    boolean add(Dockable dockable) {
        String dockableId = dockable.getUniqueName();
        String tcId = NbWindowSystemFS.toTopComponentId(dockableId);
        // A component already recorded as visible is left alone and false is returned.
        if (visibleTopComponents.contains(tcId)) {
            return false;
        }
        // Queued first, so that when no layout is set yet, checkUnknownDockables resolves the id
        // later; in that case true only means it was queued.
        unknownDockableIds.add(dockableId);
        if (null == layout) {
            return true;
        }
        return add(dockableId);
    }

    private boolean add(String dockableId) {
        return add(dockableId, false);
    }

    /**
     * Decides whether a dockable is shown in this group and records it, returning true only when
     * it ends up visible. Example: a default visibility of 5 has bits 1 and 4 set, giving visible
     * and selected but not minimized. In a task layout, a MINIMIZED role override would then make
     * it visible and minimized.
     */
    private boolean add(String dockableId, boolean forceVisible) {
        NbDockStation dockStation =
                (NbDockStation) NbDockStation.getDockStation();
        RoleLayoutShapingProvider roleLayout = RoleLayoutShapingProvider.getInstance();
        ViewId viewId = new ViewId(dockableId);
        Dockable dockable = dockStation.findDockable(viewId);
        // A dockable not created yet stays queued. The warning is logged only when a factory
        // exists for its id.
        if (null == dockable) {
            if (null != dockStation.lookupFactory(viewId)) {
                // log only when there is a factory that supposed
                // to create dockable lately
                LOG.log(Level.WARNING, "Cannot find Dockable with id: {0}", dockableId);//NOI18N
            }
            return false;
        }
        boolean isGlobal = NbWindowSystemFS.isGlobal(viewId);
        // drawers handled by the Oracle code
        if (dockable instanceof DockableWindow
                && ((DockableWindow) dockable).isDrawer()) {
            return false;
        }
        // not the type of grouping we need?
        if (isTaskLayout != isGlobal) {
            // A global dockable offered to an editor group, or the reverse, is rejected and stays
            // queued.
            return false;
        }
        String tcId = NbWindowSystemFS.toTopComponentId(dockableId);
        int state = dockable.getDefaultVisibility(layout);
        // visibility bits: 1 = visible, 2 = minimized, 4 = selected
        boolean visible = BitField.isSet(state, 1);
        boolean minimized = BitField.isSet(state, 2);
        boolean selected = BitField.isSet(state, 4);
        // Role overrides apply only to task layouts and change only visibility and minimization,
        // never selection.
        if (isTaskLayout) {
            RoleLayoutShapingProvider.DockableState roleOverride =
                    roleLayout.getState(layout.getName(), dockableId);
            if (null != roleOverride) {
                switch (roleOverride) {
                    case HIDDEN:
                        visible = false;
                        break;
                    case VISIBLE:
                        visible = true;
                        break;
                    case MINIMIZED:
                        visible = true;
                        minimized = true;
                        break;
                    default:
                        break;
                }
            }
        }
        if (forceVisible) {
            visible = true;
        }
        if (visible) {
            visibleTopComponents.add(tcId);
            if (isTaskLayout) {
                tcid2flags.put(tcId, new Flags(minimized, selected, isClone(tcId)));
            }
        }
        // Hidden global dockables stay queued, so a later check can still show them; non-global
        // ones are settled whether visible or not.
        if (!isGlobal || visible) {
            unknownDockableIds.remove(dockable.getUniqueName());
        }
        NbWindowSystemFS wsfs = NbWindowSystemFS.getDefault();
        // Records that this layout has seen the dockable, which lets checkUnknownDockables leave
        // it queued while it is not created.
        wsfs.addKnownDockableInLayout(dockableId, layout.getName());
        // Only editor-layout selections are queued here, for setNonGlobalSelection to apply on the
        // next restore.
        if(!isTaskLayout() && !isGlobal && visible && !minimized && selected){
            this.newAddedSelectedTcs.add(dockableId);
        }
        return visible;
    }

    boolean isTaskLayout() {
        return isTaskLayout;
    }

    String getName() {
        return name;
    }

    void setLayout(Layout layout) {
        this.layout = layout;
    }

    /**
     * Example: "a/b\c" becomes "a_b_c".
     */
    private static String toPreferencesNodeName(String text) {
        text = text.replaceAll("\\\\", "_");//NOI18N
        text = text.replaceAll("/", "_");//NOI18N
        return text;
    }

    /**
     * Returns true if the tcId is a clone and also remembers the
     * cloned-ness of the tcId to support persistence.
     */
    private boolean isClone(String tcId) {
        if (NbWindowSystemFS.getDefault().isClone(tcId)) {
            NbWindowSystemFS.getDefault().addClonedDockable(tcId);
            return true;
        }
        return false;
    }

    /**
     * Holds additional information for top component.
     */
    private static class Flags {

        /**
         * True when the component's mode is sliding; open passes it to setTopComponentMinimized.
         */
        private final boolean minimized;
        private final boolean selected;
        private final boolean clone;

        public Flags(boolean minimized, boolean selected, boolean clone) {
            this.minimized = minimized;
            this.selected = selected;
            this.clone = clone;
        }

        /**
         * Returns null for a component without a mode or in a floating mode, so no usable flags
         * are stored for it.
         */
        static Flags create(TopComponent tc, boolean clone) {
            WindowManagerImpl wm = WindowManagerImpl.getInstance();
            ModeImpl mode = (ModeImpl) wm.findMode(tc);
            // don't store flags for floating windows but only for the contained (state 0 = joined)
            if (null != mode && mode.getState() == 0) {
                // kind 2 = sliding
                boolean minimized = mode.getKind() == 2;
                // Selected only when it is the component its mode currently shows.
                boolean selected = tc.equals(mode.getSelectedTopComponent());
                return new Flags(minimized, selected, clone);
            }
            return null;
        }
    }
    // <editor-fold defaultstate="collapsed" desc="Mode selection state on layout switch">

    void saveModeSelectionState() {
        // The non-global selection is rebuilt from scratch, while the shared global map is only
        // pruned, so entries for other IDE layouts survive.
        tcSelectionStateNonGlobal.clear();
        Collection<? extends ModeImpl> modes = WindowManagerImpl.getInstance().getModes();
        clearGlobalSelection(modes);
        String currentIdeLayoutName = getCurrentIdeLayoutName();
        for (ModeImpl mode : modes) {
            // Editor modes and editor containers are skipped; only tool-window selections are
            // remembered.
            if (mode != null && mode.getSelectedTopComponent() != null
                    && !(mode.getSelectedTopComponent() instanceof NbEditorContainer)
                    && !mode.getName().equals("editor")) {//NOI18N
                if (mode.getSelectedTopComponent() instanceof NbDockableContainer) {
                    NbDockableContainer dc = (NbDockableContainer) mode.getSelectedTopComponent();
                    if (NbWindowSystemFS.isGlobal(dc)) {
                        // Global components are keyed by name with the current IDE layout as the
                        // value, so each IDE layout keeps its own choice.
                        tcSelectionStateGlobal.put(dc.getName(), currentIdeLayoutName);
                        continue;
                    }
                }
                tcSelectionStateNonGlobal.put(mode.getName(), mode.getSelectedTopComponent().getName());
            }
        }
    }

    void loadModeSelectionState() {
        // Nothing is restored while the IDE starts up or quits.
        if (Ide.isQuitting() || Ide.isStarting()) {
            return;
        }
        Collection<? extends ModeImpl> modes = WindowManagerImpl.getInstance().getModes();
        // Global selections go first; setNonGlobalSelection runs afterwards and can override them
        // in the same mode.
        setGlobalSelection(modes);
        setNonGlobalSelection(modes);
    }

    /**
     * Drops global selections remembered for the current IDE layout when their component is opened
     * in a mode that now shows a different global component. saveModeSelectionState then records
     * the new choice.
     */
    private void clearGlobalSelection(Collection<? extends ModeImpl> modes) {
        String currentIdeLayoutName = getCurrentIdeLayoutName();
        // Copies the keys because entries are removed while iterating.
        Collection<String> tcSelectionStateGlobalKeys = new HashSet<>(tcSelectionStateGlobal.keySet());
        for (String globalDockableName : tcSelectionStateGlobalKeys) {
            String ideLayoutName = tcSelectionStateGlobal.get(globalDockableName);
            if (ideLayoutName == null || !ideLayoutName.equals(currentIdeLayoutName)) {
                continue;
            }
            for (ModeImpl mode : modes) {
                TopComponent selectedTC = mode.getSelectedTopComponent();
                if (selectedTC != null && selectedTC instanceof NbDockableContainer) {
                    boolean global = NbWindowSystemFS.isGlobal((NbDockableContainer) selectedTC);
                    if (global) {
                        if (mode.getOpenedTopComponentsIDs().contains(TOP_COMPONENT_NAME_PREFIX + globalDockableName) && !mode.getSelectedTopComponent().getName().equals(globalDockableName)) {
                            tcSelectionStateGlobal.remove(globalDockableName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Task and editor layouts resolve to the IDE layout that owns them, so both kinds share one
     * key; an IdeLayout uses its own name.
     */
    private String getCurrentIdeLayoutName() {
        String currentIdeLayoutName = null;
        if (layout instanceof IdeLayout) {
            currentIdeLayoutName = layout.getName();
        } else {
            currentIdeLayoutName = layout.getOwner().getName();
        }
        return currentIdeLayoutName;
    }

    /**
     * For each mode, picks a global component remembered for the current IDE layout and opened
     * there; with several matches, the last in map iteration order wins.
     */
    private void setGlobalSelection(Collection<? extends ModeImpl> modes) {
        for (ModeImpl mode : modes) {
            if (mode == null) {
                continue;
            }
            String selectedTcInMode = null;
            if (selectedTcInMode == null) {
                String currentIdeLayoutName = getCurrentIdeLayoutName();
                for (String globalTc : tcSelectionStateGlobal.keySet()) {
                    String ideLayoutName = tcSelectionStateGlobal.get(globalTc);
                    if (ideLayoutName != null && currentIdeLayoutName.equals(ideLayoutName)) {
                        if (mode.getOpenedTopComponentsIDs().contains(TOP_COMPONENT_NAME_PREFIX + globalTc)) {
                            selectedTcInMode = globalTc;
                        }
                    }
                }
            }
            if (selectedTcInMode == null) {
                continue;
            }
            // Component ids are the name with "NBDC_" in front, e.g. name "Foo" gives "NBDC_Foo".
            selectedTcInMode = TOP_COMPONENT_NAME_PREFIX + selectedTcInMode;
            if (mode.getOpenedTopComponentsIDs().contains(selectedTcInMode)) {
                TopComponent tc = WindowManagerImpl.getInstance().findTopComponent(selectedTcInMode);
                // The selection changes only when the component is open and really belongs to this
                // mode.
                if (tc.isOpened() && mode.getOpenedTopComponents().contains(tc)) {
                    mode.setSelectedTopComponent(tc);
                }
            }
        }
    }

    private void setNonGlobalSelection(Collection<? extends ModeImpl> modes) {
        for (ModeImpl mode : modes) {
            if (mode == null) {
                continue;
            }
            String selectedTcInMode = null;
            // A newly added selected dockable takes precedence over the saved selection, and the
            // first match wins.
            for (String dockableId : newAddedSelectedTcs) {
                if (mode.getOpenedTopComponentsIDs().contains(TOP_COMPONENT_NAME_PREFIX + dockableId)) {
                    selectedTcInMode = dockableId;
                    break;
                }
            }
            if (selectedTcInMode == null && tcSelectionStateNonGlobal.get(mode.getName()) != null) {
                selectedTcInMode = tcSelectionStateNonGlobal.get(mode.getName());
            } else if (selectedTcInMode == null) {
                continue;
            }
            selectedTcInMode = TOP_COMPONENT_NAME_PREFIX + selectedTcInMode;
            if (mode.getOpenedTopComponentsIDs().contains(selectedTcInMode)) {
                TopComponent tc = WindowManagerImpl.getInstance().findTopComponent(selectedTcInMode);
                if (tc.isOpened() && mode.getOpenedTopComponents().contains(tc)) {
                    mode.setSelectedTopComponent(tc);
                }
            }
        }
        // Cleared so that new selections apply only once.
        newAddedSelectedTcs.clear();
    }
// </editor-fold>
}
