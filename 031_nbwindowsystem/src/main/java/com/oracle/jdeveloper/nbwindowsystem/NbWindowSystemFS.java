package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Rectangle;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ide.ExtensionRegistry;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockingParam;
import oracle.ide.extension.RoleManager;
import oracle.ide.layout.Layout;
import oracle.ide.layout.ViewId;
import oracle.ide.util.BitField;
import oracle.ide.view.MultiManager;
import oracle.ideimpl.layout.RoleLayoutShapingProvider;

import org.netbeans.core.windows.ModeImpl;
import org.netbeans.core.windows.SplitConstraint;
import org.netbeans.core.windows.WindowManagerImpl;
import org.openide.filesystems.AbstractFileSystem;
import org.openide.util.Enumerations;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.io.ReaderInputStream;
import org.openide.windows.TopComponent;

/**
 * Simulates a {@link FileSystem} that contains one entry for every known
 * <code>Dockable</code>.
 * <p>
 * The settings of a <code>Dockable</code> are made up and identical for every
 * <code>Dockable</code> (apart from its view id) rather than being stored
 * on the file system.
 * <p>
 * In essence, this is a bridge that presents the Dockables to the Netbeans
 * window system. It is not a genuine {@link FileSystem}; it is read-only and
 * only simulates the settings files.
 * <p>
 * Dockables are made known with the
 * {@link #register(Dockable, DockingParam)} method. This class does not hold
 * a reference to any such <code>Dockable</code>.
 */
public class NbWindowSystemFS extends AbstractFileSystem implements AbstractFileSystem.List,
                                                                    AbstractFileSystem.Attr,
                                                                    AbstractFileSystem.Info {

    private static final Logger                             LOG =
            Logger.getLogger(NbWindowSystemFS.class.getName());

    private Date created = new Date();
    
    /**
     * Contains all the {@link Dockable}s that have been registered.
     * <p>
     * This is the store that is populated by
     * {@link #register(Dockable, DockingParam)}.
     */
    private final Map<String, DockableReference>     id2reference =
        new HashMap<String, DockableReference>(50);

    private final Set<String>                       knownDockableIds =
        new HashSet<String>(50);

    private final Set<String>                       knownGlobalDockableIds =
        new HashSet<String>(50);
    
    /**
     * The identifier prefix for <code>Dockable</code>s loaded in
     * Netbeans's window system.
     */
    public static final String ID_PREFIX = "NBDC_";

    /** The folder that contains the simulated settings file. */
    private static final String PATH_COMPONENTS = "Windows2/Components";

    private static final String EXT_TC_SETTINGS = ".settings";

    private static final String PREFS_KNOWN_DOCKABLES = "knownDockables";

    private static final String PREFS_KNOWN_DOCKABLES_IN_LAYOUT = "knownDockablesInLayout";
    
    private LayoutGroupManager _layoutManager = null;

    private Collection<String> clonedDockables = new HashSet<String>();
    private static final String SEPARATOR="_SEPARATOR_";
    
    private Map<String, Collection<String>> knownDockablesInLayout = new HashMap<String, Collection<String>>(20);
    
    /**
     * Returns the {@link NbWindowSystemFS} instance being looked up in
     * {@link Lookup}.
     * <p>
     * The {@link NbWindowSystemFS} instance must have been registered in the
     * lookup.
     */
    static NbWindowSystemFS getDefault() {
        return Lookup.getDefault().lookup(NbWindowSystemFS.class);
    }

    /** Constructor */
    public NbWindowSystemFS() {
        list = this;
        attr = this;
        info = this;
    }

    /** Returns an empty display name. */
    @Override
    public String getDisplayName() {
        return "";
    }

    /** It contains one virtual folder. So it is always considered read-only. */
    @Override
    public boolean isReadOnly() {
        return true;
    }

    /** @see AbstractFileSystem.List */
    public String[] children(String f) {

        // The simulated tree is fixed: the root holds only "Windows2", which holds only
        // "Components"; every other folder has no listing.
        if (f.equals("")) {
            return new String[] { "Windows2" };
        } else if (f.equals("Windows2")) {
            return new String[] { "Components" };
        } else if (PATH_COMPONENTS.equals(f)) {

            // The data, on which we create the enumeration,
            Collection<String> ids = null;
            // is obtained in a synchronized block for thread safety.
            synchronized (id2reference) {
                ids = new ArrayList<String>(knownDockableIds);
            }
            
            // Sized to every known id, but ids failing isValidFileName are skipped, so the tail of
            // the array stays null when any id is rejected.
            String[] res = new String[ids.size()];
            int index = 0;
            
            for (String id : ids) {
                // Only ids that are valid file names are listed.
                if (isValidFileName(id)) {
                    // Each listed child is named "NBDC_" + id + ".settings", the inverse of what
                    // inputStream strips back off.
                    res[index ++] = toSettingsFileName(id);
                }
            }
            
            return res;
        } else {
            return null;
        }
    }

    @Override
    public Object readAttribute(String name, String attrName) {
      return null;
    }
    
    @Override
    public void writeAttribute(String name,
                               String attrName,
                               Object value) throws IOException {
        throw new IOException();
    }
    
    @Override
    public Enumeration<String> attributes(String name) {
        return Enumerations.empty();
    }
    
    @Override
    public void renameAttributes(String oldName,
                                 String newName) {}
    
    @Override
    public void deleteAttributes(String name) {}

    @Override
    public Date lastModified(String name) {
        return created;
    }
    
    @Override
    public boolean folder(String name) {
        // Any name not ending in ".settings" counts as a folder, so the root, "Windows2" and
        // "Components" are all folders without being listed here.
        return !name.endsWith(EXT_TC_SETTINGS);
    }
    
    @Override
    public boolean readOnly(String name) {
      return true;
    }
    
    @Override
    public String mimeType(String name) {
        return null;
    }
 
    @Override
    public long size(String name) {
        return 0l;
    }
 
    public InputStream inputStream(String name) throws FileNotFoundException {

        // Only files under the components folder with the settings extension have content;
        // anything else, folders included, has no stream.
        if (!name.startsWith(PATH_COMPONENTS) ||
            !name.endsWith(EXT_TC_SETTINGS)) {
            throw new FileNotFoundException();
        }

        // For "Windows2/Components/NBDC_Foo.settings" the last path segment minus the suffix gives
        // "NBDC_Foo", and toViewId then gives "Foo".
        String tcId = idFromPath(name, EXT_TC_SETTINGS);
        String viewId = toViewId(tcId);
        // The content is generated on every read from the view id alone; nothing is looked up in
        // id2reference, so any well-formed name yields settings.
        String tcSettings = createWindowSettings(viewId);
        
        return createStream(tcSettings);
    }
 
    public OutputStream outputStream(String name) throws IOException {
        throw new IOException();
    }
  
    public void lock(String name) throws IOException {}
    
    public void unlock(String name) {}
    
    public void markUnimportant(String name) {}

    /**
     * This is how the {@link Dockable}s are registered in this
     * {@link FileSystem}.
     * <p>
     * Records the Dockable, whether it is global, and its location computed
     * from the docking parameters.
     */
    void register(Dockable dockable,
                  DockingParam dockingParam) {

        // The access to "id2reference" is synchronized.
        synchronized (id2reference) {
            DockableReference ref = id2reference.get(NbDockStation.getId(dockable));
            
            if (null == ref) {
                ref = new DockableReference(NbDockStation.getId(dockable));
                id2reference.put(NbDockStation.getId(dockable), ref);
                int dockableType = dockable.getType();
                // The global flag is taken from bit 32 of the Dockable type and fixed when the
                // reference is first created; re-registering does not change it.
                ref.setGlobalDockable(BitField.isSet(dockableType, 32));
            }
            
            String dockableId = NbDockStation.getId(dockable);
            
            // Sets, so registering the same id twice records it once.
            knownDockableIds.add(dockableId);
            if (ref.isGlobalDockable()) {
                knownGlobalDockableIds.add(dockableId);
            }

            DockableLocation location =
                DockableLocation.fromDockingParam(dockingParam, dockable);
            // A repeated registration keeps the existing reference but replaces its location with
            // one computed from the new docking parameters.
            ref.setLocation(location);
        }
    }
    
    private DockableReference getDockableReference(String dockableId) {
        
        DockableReference reference;
        
        synchronized (id2reference) {
            reference = id2reference.get(dockableId);
        }
        
        return reference;
    }

    /**
     * Returns the Netbeans {@link TopComponent} identifier that is used for the
     * specified Oracle {@link Dockable} identifier.
     */
    static String toTopComponentId(String viewId) {
        // With ID_PREFIX "NBDC_", view id "Foo" becomes TopComponent id "NBDC_Foo".
        return ID_PREFIX + viewId;
    }

    /**
     * Returns the Oracle {@link Dockable} identifier from a Netbeans
     * {@link TopComponent} identifier.
     */
    static String toViewId(String tcId) {
        // Assumes the id starts with ID_PREFIX; the prefix length is cut off without checking, so
        // "NBDC_Foo" gives "Foo" and a shorter string throws.
        return tcId.substring(ID_PREFIX.length());
    }

    private static String toSettingsFileName(String viewId) {

        // The result is ignored; the call only logs an invalid view id.
        isValidFileName(viewId);
        return toTopComponentId(viewId) + EXT_TC_SETTINGS;
    }

    /**
     * Docks all registered <code>Dockable</code>s and refreshes the file
     * system.
     */
    void initialize() {
    
        ArrayList<DockableReference> references = null;

        synchronized (id2reference) {
            // A copy is sorted and docked outside the lock, so dock() calls into the window
            // manager without holding id2reference.
            references = new ArrayList<DockableReference>(id2reference.values());
            
            // Dock the references in their natural order.
            Collections.sort(references);
        }
        
        // References that cannot be docked yet are retried until no further
        // progress is made.
        
        ArrayList<DockableReference> undocked =
            new ArrayList<DockableReference>(references.size());
        
        for (DockableReference ref : references) {
          // A Dockable positioned relative to another can only be placed once that other one has a
          // mode, hence the failures are collected for retry.
          if (!dock(ref, false)) {
            undocked.add(ref);
          }
        }
        
        while (true) {
          int size = undocked.size();
          
          for (Iterator<DockableReference> it = undocked.iterator(); it.hasNext();) {
            if (dock(it.next(), false)) {
              it.remove();
            }
          }
          // Stops once a full pass docks nothing more, so it always terminates; for example 5
          // pending with 2 docked gives a further pass over 3.
          if (undocked.isEmpty() || (size == undocked.size())) {
            break;
          }
        }
      
        // If the application navigator could not be docked yet, it is put
        // into the "west" mode.
        
        DockableReference navigatorRef =
            id2reference.get("ApplicationNavigatorWindow.ApplicationNavigatorName");
         
        // This lookup runs without the lock. Once the navigator has a mode, Dockables placed
        // relative to it may succeed on the next round of retries.
        if ((null != navigatorRef) && undocked.contains(navigatorRef)) {
            WindowManagerImpl wm = WindowManagerImpl.getInstance();

            String dockableId = navigatorRef.getViewId();
            String tcId = toTopComponentId(dockableId);
            String modeName = "west";
            ModeImpl mode = (ModeImpl)wm.findMode(modeName);
 
            if (null != mode) {
                navigatorRef.setModeName(mode.getName());
                
                // Connects the mode with the TopComponent without loading it.
                mode.addUnloadedTopComponent(tcId);
            }
        }
        
        while (true) {
          
          int size = undocked.size();
          
          for (Iterator<DockableReference> it = undocked.iterator(); it.hasNext();) {
            if (dock(it.next(), false)) {
              it.remove();
            }
          }
          if (undocked.isEmpty() || (size == undocked.size())) {
            break;
          }
        }

        // Whatever is still left is docked with the alternate orientation allowed. Its result is
        // ignored, so these may stay without a mode.
        for (DockableReference ref : undocked) {
          dock(ref, true);
        }
        
        synchronized (id2reference) {
            // Ids registered during this run are merged into the ids loaded from preferences, so
            // both end up listed and saved.
            knownDockableIds.addAll(id2reference.keySet());
            
            for (Map.Entry<String, DockableReference> e : id2reference.entrySet()) {
                if (e.getValue().isGlobalDockable()) {
                    knownGlobalDockableIds.add(e.getKey());
                }
            }
        }
        
        // Refreshes the file system so that the new Dockables are seen.
        refresh(true);
    }
    
    /** Removes the current layout settings and clears the stored preferences. */
    void reset() {
        
        // Each reference forgets its mode and the layout manager is dropped. getLayoutManager
        // builds a fresh one on next use, and the role's preference subtree is removed.
        synchronized (id2reference) {
            knownDockablesInLayout.clear();
            for (DockableReference ref : id2reference.values()) {
                ref.setModeName(null);
            }
            _layoutManager = null;
            clearPrefs(getPreferences());
        }
    }
    
    private void clearPrefs(Preferences parent) {
        
        try {
            // Depth first: the children of a node are cleared and removed before the node itself.
            // The parent node is never removed, only its children.
            for (String childName : parent.childrenNames()) {
                Preferences child = parent.node(childName);
                clearPrefs(child);
                child.clear();
                child.removeNode();
            }
        } catch (BackingStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Simulates <i>docking</i> by delegation to {@link WindowManager} (which is
     * in charge of managing Netbeans {@link TopComponent}s)
     *
     * @param dockable The <code>Dockable</code> to be docked
     */
    void dock(Dockable dockable) {
        
        DockableReference ref = null;

        synchronized (id2reference) {
            ref = id2reference.get(NbDockStation.getId(dockable));
        }
        
        // Only registered Dockables can be docked this way; without assertions a missing reference
        // fails with a NullPointerException in dock().
        assert null != ref;

        dock(ref, true);
        refresh(true);
    }

    /**
     * Docks the Dockable described by the reference. If
     * <code>canUseAlternateOrientation</code> is set, the alternate
     * orientation is tried when the default location is not available.
     *
     * @return Whether a mode was found for the Dockable.
     */    
    private boolean dock(DockableReference reference,
                         boolean canUseAlternateOrientation) {
        
        DockableLocation location = reference.getLocation();
       
        assert null != location;

        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        String dockableId = reference.getViewId();
        String tcId = toTopComponentId(dockableId);
        ModeImpl mode = null;
        
        // A mode that already lists the TopComponent id wins over any computed location, so
        // docking an already placed Dockable keeps it where it is.
        for (ModeImpl m : wm.getModes()) {
            if (m.getTopComponentsIDs().contains(tcId)) {
                mode = m;
                break;
            }
        }
        
        if (null == mode) {
            
            RoleLayoutShapingProvider roleLayout =
                RoleLayoutShapingProvider.getInstance();

            // A docking zone from the role layout wins over the Dockable's own location. If that
            // zone's mode is missing, this is logged and the location is used instead.
            String roleModeName = roleLayout.getDockingZone(reference.getViewId());
            
            if (null != roleModeName) {
                mode = (ModeImpl)wm.findMode(roleModeName);
                if (null == mode) {
                    LOG.log(Level.INFO,
                            "Cannot find docking location: {0}",
                            roleModeName);
                }
            }
            
            if (null == mode) {
                mode = findOrCreateMode(location, reference.getViewId());
                            
                // The alternate orientation is used only on the last attempt, so the retry passes
                // in initialize() first give the reference Dockable a chance to appear.
                if (null == mode && canUseAlternateOrientation) {
                    LOG.log(Level.INFO,
                            "Cannot find the default docking location for dockable: {0}",
                            dockableId);
                    mode =
              findMode(location.getAlternatOrientation(), dockableId,
                       location.isFloating(), location.getFloatingCoordinates());
                }

                // The Dockable cannot be docked yet.
                if (null == mode) {
                    return false;
                }
            }
        }
        
        // Remembers the mode hosting the Dockable.
        reference.setModeName(mode.getName());
        // Creates the link between the mode and the Netbeans TopComponent
        // without loading the TopComponent.
        mode.addUnloadedTopComponent(toTopComponentId(reference.getViewId()));
        
        return true;
    }
    
    /** Unregisters a <code>Dockable</code>.
      *
      * @param dockable The <code>dockable</code> to be removed. */
    void unregister(Dockable dockable) {
        unregister(NbDockStation.getId(dockable));
    }
    
    /**
     * Forgets the Dockable with the given identifier and removes its
     * TopComponent from its mode. Runs on the event dispatch thread.
     */
    void unregister(final String dockableId) {
        
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean refresh = false;

                synchronized (id2reference) {
                    // Refresh is needed only if something was actually removed; unknown ids make
                    // this a no-op apart from the undock attempt.
                    refresh = (null != id2reference.remove(dockableId));
                    refresh |= knownDockableIds.remove(dockableId);
                    knownGlobalDockableIds.remove(dockableId);

                    String tcId = toTopComponentId(dockableId);
                    WindowManagerImpl wm = WindowManagerImpl.getInstance();
                    // findTopComponent may yield null; undock(TopComponent) ignores null.
                    undock(wm.findTopComponent(tcId));
                }
                if (refresh) {
                    NbWindowSystemFS.this.refresh(true);
                }
            }
        };
        
        NbDockStation.runOnEDT(runnable);
    }
    
    /**
     * Simulates <i>undocking</i> by removing the <code>TopComponent</code>
     * that holds the <code>Dockable</code> from its mode.
     */
    private void undock(Dockable dockable) {

        // The associated TopComponent, if any.
        TopComponent tc = NbDockableContainer.find(dockable);

        undock(tc);
    }
    
    private void undock(TopComponent tc) {
        
        if (null != tc) {
            ModeImpl mode = (ModeImpl)WindowManagerImpl.getInstance().findMode(tc);
            
            if (null != mode) {
                mode.removeTopComponent(tc);
            }
        }
    }
    
    /**
     * Finds the mode that must accept a <code>TopComponent</code> that
     * encapsulates the specified <code>Dockable</code>, given the location of
     * the <code>Dockable</code>. If needed, appropriate new modes are created.
     *
     * @param location The <code>Dockable</code> location.
     * @param dockableId The dockableId
     *
     * @return The <code>Mode</code> that must host the
     *         <code>TopComponent</code>.
     */
    private ModeImpl findOrCreateMode(DockableLocation location,
                                      String dockableId) {
        
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        
        // Case A: No reference Dockable. The default mode for the
        // orientation is used.
        if (null == location.getReferenceId()) {
            ModeImpl mode =
                findMode(location.getOrientation(),
                         dockableId,
                         location.isFloating(),
                         location.getFloatingCoordinates());

            // If that mode is already used and the Dockable must not be
            // tabbed, another mode is appended.
            if (!mode.isEmpty() &&
                (location.getOrientation() != DockableOrientation.Tabbed) &&
                !location.isTabbedForced()) {
                mode = appendMode(mode);
            }
            return mode;
        }

        // Case B: The location is relative to another Dockable.
        String refTCid = toTopComponentId(location.getReferenceId());
        ModeImpl refMode = null;

        for (ModeImpl m : wm.getModes()) {
            if (m.getTopComponentsIDs().contains(refTCid)) {
                refMode = m;
                break;
            }
        }
 
        // For a sliding reference mode, the mode the reference Dockable
        // came from is used instead.
        if ((null != refMode) && (refMode.getKind() == 2)) {
            refMode = wm.getPreviousModeForTopComponent(refTCid, refMode);
        }
 
        // State 1 is treated as a floating mode, which cannot be split, so the new Dockable is
        // tabbed into it like a Tabbed location.
        if ((null != refMode) && ((location.getOrientation() == DockableOrientation.Tabbed) ||
            (refMode.getState() == 1))) {
          // The Dockable is added to the existing mode.
          return refMode;
        }

        ModeImpl target = null;

        if (null != refMode) {
          target = findMode(refMode, location.getOrientation(), location.getExtent());
          
          if (null == target) {
                target = createMode(refMode, location.getOrientation(), location.getExtent());
            }
          if (!target.isEmpty() && (location.getOrientation() != DockableOrientation.Tabbed)) {
            target = appendMode(target);
          }
        }
        
        // Null when the reference Dockable has no mode yet; dock() then returns false and the
        // reference is retried later.
        return target;
    }
    
    /**
     * Appends a new mode after the last of the modes that share the split of
     * the reference mode.
     */
    private ModeImpl appendMode(ModeImpl referenceMode) {
      
        SplitConstraint[] constraints = referenceMode.getConstraints();
        // The list always contains referenceMode itself, so neighbors.get(0) exists.
        ArrayList<ModeImpl> neighbors = findNeighbors(constraints);
        
        ModeImpl lastMode = neighbors.get(0);
        SplitConstraint[] lastConstraints = lastMode.getConstraints();
        
        for (ModeImpl m : neighbors) {
          
          if (m == lastMode) {
            continue;
          }
          
          SplitConstraint[] sc = m.getConstraints();
          
          // Keeps the neighbor with the highest last split index, so the new mode lands after the
          // last sibling of the split.
          if (sc[sc.length - 1].index > lastConstraints[lastConstraints.length - 1].index) {
              lastMode = m;
              lastConstraints = sc;
            }
        }
        
        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        
        // Orientation 0 of the last split is treated as vertical, where siblings stack and a new
        // one goes at the bottom; otherwise it goes to the right.
        String side =
          (constraints[constraints.length - 1].orientation == 0) ?
          "bottom" : "right";
        ModeImpl res =
            wm.attachModeToSide(lastMode, side, null, 0, true);
        
        return res;
    }
    
    private ModeImpl findMode(ModeImpl referenceMode,
                              DockableOrientation orientation,
                              int extent) {

        SplitConstraint[] constraints = referenceMode.getConstraints();
 
        // An extent below 2 only looks at direct siblings of the reference mode's own split.
        // Larger extents may also climb to the parent split.
        if (extent < 2) {
          ArrayList<ModeImpl> neighbors = findNeighbors(constraints);
       
          // Sorts the neighbors by depth, then by split index.
          Collections.sort(neighbors, new Comparator<ModeImpl>() {
            
            @Override
            public int compare(ModeImpl m1,
                               ModeImpl m2) {
              SplitConstraint[] sc1 = m1.getConstraints();
              SplitConstraint[] sc2 = m2.getConstraints();
              
              if (sc1.length != sc2.length) {
                // Shallower constraints sort first; at equal depth the last split index decides.
                // Since neighbors share depth, this orders them by index.
                return sc1.length - sc2.length;
              } else {
                return sc1[sc1.length - 1].index - sc2[sc2.length - 1].index;                  
              }
            }
          });
      
          int index = neighbors.indexOf(referenceMode);
      
          switch (orientation) {
            
            case West:
              // West picks the next sibling in a horizontal split (orientation 1); East, North and
              // South follow the same pattern with the matching orientation and direction.
              if ((constraints[constraints.length - 1].orientation == 1) &&
                  (index < neighbors.size() - 1)) {
                return neighbors.get(index + 1);
              }
              break;
              
            case East:
              if ((constraints[constraints.length - 1].orientation == 1) &&
                  (index > 0)) {
                return neighbors.get(index - 1);
              }
              break;
              
            case North:
              if ((constraints[constraints.length - 1].orientation == 0) &&
                  (index > 0)) {
                return neighbors.get(index - 1);
              }
              break;
              
            case South:
              if ((constraints[constraints.length - 1].orientation == 0) &&
                  (index < neighbors.size() - 1)) {
                return neighbors.get(index + 1);
              }
              break;
          }
          
          return null;
        }

        // Computes the neighbors first; with fewer than two, there is no
        // mode to pick.
        ArrayList<ModeImpl> neighbors = findNeighbors(constraints);
        // A lone reference mode has no sibling to pick, so the caller creates a mode instead.
        if (neighbors.size() < 2) {
          return null;
        }
        
        int index = neighbors.indexOf(referenceMode);

        switch (orientation) {
          
          case West:
            if ((constraints[constraints.length - 1].orientation == 1) &&
                (index < neighbors.size() - 1)) {
              return neighbors.get(index + 1);
            }
              
            // When the reference split runs across the requested direction, the search moves to
            // the parent split, looking left for West and North and right for East and South.
            if ((constraints[constraints.length - 1].orientation == 0) &&
                (constraints.length > 1)) {
              SplitConstraint[] parentConstraints = getParentConstraints(constraints);
              return findMode(parentConstraints, true);
            }
            break;

          case East:
            if ((constraints[constraints.length - 1].orientation == 1) &&
                (index > 0)) {
              return neighbors.get(index - 1);
            }

            if ((constraints[constraints.length - 1].orientation == 0) &&
                (constraints.length > 1)) {
              SplitConstraint[] parentConstraints = getParentConstraints(constraints);
              return findMode(parentConstraints, false);
            }
            break;

          case North:
            if ((constraints[constraints.length - 1].orientation == 0) &&
                (index > 0)) {
              return neighbors.get(index - 1);
            }

            if ((constraints[constraints.length - 1].orientation == 1) &&
                (constraints.length > 1)) {
              SplitConstraint[] parentConstraints = getParentConstraints(constraints);
              return findMode(parentConstraints, true);
            }
            break;

          case South:
            if ((constraints[constraints.length - 1].orientation == 0) &&
                (index < neighbors.size() - 1)) {
              return neighbors.get(index + 1);
            }

            if ((constraints[constraints.length - 1].orientation == 1) &&
                (constraints.length > 1)) {
              SplitConstraint[] parentConstraints = getParentConstraints(constraints);
              return findMode(parentConstraints, false);
            }
            break;
        }
          
        return null;
      }

        /**
         * Finds the neighbor closest to the given constraints, searching
         * towards lower split indices if <code>searchLeft</code> is set and
         * towards higher ones otherwise.
         */
        private ModeImpl findMode(SplitConstraint[] sc,
                                  boolean searchLeft) {

            ArrayList<ModeImpl> neighbors = findNeighbors(sc);

            // Picks the sibling with the largest index below refIndex when searching left, or the
            // smallest above it otherwise. It returns null when there is none.
            int refIndex = sc[sc.length - 1].index;
            int currentIndex = searchLeft ? Integer.MIN_VALUE : Integer.MAX_VALUE;
            ModeImpl res = null;

            for (ModeImpl m : neighbors) {
                SplitConstraint[] modeConstraints = m.getConstraints();
                int modeIndex = modeConstraints[modeConstraints.length - 1].index;
                
                if (searchLeft) {
                    if ((currentIndex < modeIndex) &&
                        (modeIndex < refIndex)) {
                        res = m;
                        currentIndex = modeIndex;
                    }
                } else {
                    if ((currentIndex > modeIndex) &&
                        (modeIndex > refIndex)) {
                        res = m;
                        currentIndex = modeIndex;
                    }
                }
            }
            
            return res;
        }

        /**
         * Returns the given constraints without the last element.
         */
        private static SplitConstraint[] getParentConstraints(SplitConstraint[] childConstraints) {

            // Expects at least one element; an empty array makes the length negative and throws.
            SplitConstraint[] res = new SplitConstraint[childConstraints.length - 1];
            System.arraycopy(childConstraints, 0, res, 0, res.length);

            return res;
        }

    private ModeImpl createMode(ModeImpl referenceMode,
                                DockableOrientation orientation,
                                int extent) {

        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        ModeImpl res = null;
        
        // Case 1: The new mode is attached to the side of the reference mode
        // given by the orientation.
        if (extent < 2) {
              
          String side;
          switch (orientation) {
            case West:
              side= "left";
              break;
            case North:
              side = "top";
              break;
            case South:
              side = "bottom";
              break;
            default:
              side = "right";
              break;
          }
          res = wm.attachModeToSide(referenceMode,
                                    side,
                                    null,
                                    0,
                                    true);
        } else {
            SplitConstraint[] constraints = referenceMode.getConstraints();
            
            // The direct side attach is used only when the reference mode's own split already runs
            // in the requested direction. Otherwise a new mode is inserted into the parent split.
            int modeOrientation = constraints[constraints.length - 1].orientation;

            switch (orientation) {

                // Attaches the new mode to the reference mode if the split
                // matches, else creates a new mode next to the parent split.
                case West:
                    if (modeOrientation == 1) {
                        res = wm.attachModeToSide(referenceMode,
                                                  "left",
                                                  null,
                                                  0,
                                                  true);
                    } else {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        // West and North insert before the reference index, South and East after
                        // it, matching the side the new mode should appear on.
                        int newIndex = findAvailableSplitIndex(parentConstraints, true);
                        SplitConstraint sc =
                            new SplitConstraint(0, newIndex, 0.5);
                        res = wm.createMode(null,
                                            0,
                                            0,
                                            true,
                                            appendChild(parentConstraints, sc));
                    }
                    break;
                case North:
                    if (modeOrientation == 0) {
                        res = wm.attachModeToSide(referenceMode,
                                                  "top",
                                                  null,
                                                  0,
                                                  true);
                    } else {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        int newIndex = findAvailableSplitIndex(parentConstraints, true);
                        SplitConstraint sc =
                            new SplitConstraint(1, newIndex, 0.5);
                        res = wm.createMode(null,
                                            0,
                                            0,
                                            true,
                                            appendChild(parentConstraints, sc));
                    }
                    break;
                case South:
                    if (modeOrientation == 0) {
                        res = wm.attachModeToSide(referenceMode,
                                                  "bottom",
                                                  null,
                                                  0,
                                                  true);
                    } else {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        int newIndex = findAvailableSplitIndex(parentConstraints, false);
                        SplitConstraint sc =
                            new SplitConstraint(1, newIndex, 0.5);
                        res = wm.createMode(null,
                                            0,
                                            0,
                                            true,
                                            appendChild(parentConstraints, sc));
                    }
                    break;
                    default:
                        if (modeOrientation == 1) {
                          res = wm.attachModeToSide(referenceMode,
		                                                "right",
		                                                null,
		                                                0,
		                                                true);
                    } else {
                        SplitConstraint[] parentConstraints = getParentConstraints(constraints);
                        int newIndex = findAvailableSplitIndex(parentConstraints, false);
                        SplitConstraint sc =
                            new SplitConstraint(0, newIndex, 0.5);
                        res = wm.createMode(null,
                                            0,
                                            0,
                                            true,
                                            appendChild(parentConstraints, sc));
                    }
            }
        }
        
        return res;
    }
    
    /**
     * Computes a free split index next to the index of the last of the given
     * constraints, between it and its closest neighbor on the searched side.
     *
     * @param sc The constraints of the reference split.
     * @param searchLeft Whether to search towards lower indices.
     *
     * @return The split index for a new mode.
     */
    private int findAvailableSplitIndex(SplitConstraint[] sc,
                                        boolean searchLeft) {
        
        ArrayList<ModeImpl> neighbors = findNeighbors(sc);
        
        int refIndex = sc[sc.length - 1].index;
        int currentIndex = searchLeft ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        
        for (ModeImpl m : neighbors) {
          
          SplitConstraint[] modeConstraints = m.getConstraints();
          int modeIndex = modeConstraints[modeConstraints.length - 1].index;

          if (searchLeft) {
            if ((currentIndex < modeIndex) &&
                (modeIndex < refIndex)) {
              currentIndex = modeIndex;
            }
          } else {
            if ((currentIndex > modeIndex) &&
                (modeIndex > refIndex)) {
              currentIndex = modeIndex;
            }
          }
        }
        
        int res = -1;
        if (searchLeft) {
          if (currentIndex == Integer.MIN_VALUE) {
            // With no sibling on the left, the new index is 20 below the reference, clamped at 0;
            // refIndex 30 gives 10, refIndex 5 gives 0.
            res = Math.max(refIndex - 20, 0);
          } else {
            // Between two siblings the midpoint is taken; siblings 10 and 30 give 20. Adjacent
            // indices like 10 and 11 give 10, which clashes with the existing sibling.
            res = currentIndex + ((refIndex - currentIndex) / 2);
          }
        } else {
          if (currentIndex == Integer.MAX_VALUE) {
            // With no sibling on the right, the new index is 20 past the reference, so 30 gives
            // 50.
            res = refIndex + 20;
          } else {
            res = refIndex + ((currentIndex - refIndex) / 2);
          }
        }
        
        return res;
      }

    /**
     * Create a new array of constraints that contains an additional element.
     *
     * @param parent the parent constraints.
     * @param child The additional last element.
     *
     * @return The new constraints.
     */
    private SplitConstraint[] appendChild(SplitConstraint[] parent,
                                          SplitConstraint child) {

        SplitConstraint[] res = new SplitConstraint[parent.length + 1];
        System.arraycopy(parent, 0, res, 0, parent.length);
        res[res.length - 1] = child;

        return res;
    }

    /**
     * Finds the modes whose constraints match the given ones, except for the
     * index of the last constraint.
     */
    private ArrayList<ModeImpl> findNeighbors(SplitConstraint[] constraints)  {

      ArrayList<ModeImpl> res = new ArrayList<ModeImpl>(10);
      WindowManagerImpl wm = WindowManagerImpl.getInstance();
      
      for (ModeImpl m : wm.getModes()) {

        SplitConstraint[] sc = m.getConstraints();
        
        if (sc.length != constraints.length) {
          continue;
        }

        boolean match = true;
        
        for (int i = 0; i < sc.length; i ++) {
          // Every level must match in orientation, but the index is compared only above the last
          // level. The result is the mode itself plus its siblings in the same split.
          if ((sc[i].orientation != constraints[i].orientation) ||
              ((i < sc.length - 1) &&
               (sc[i].index != constraints[i].index)))  {
            match = false;
            break;
          }
        }
        
        if (match) {
          res.add(m);
        }
      }
      
      return res;
    }
    
    /**
     * Finds a mode in which a <code>Dockable</code> identified by its
     * <code>dockableId</code> can be displayed.
     * <p>
     * The default mode of the orientation is used if available; otherwise a
     * floating mode is created for floating Dockables; otherwise the "west"
     * mode or, failing that, any mode is used.
     **/
    private ModeImpl findMode(DockableOrientation orientation,
                              String dockableId,
                              boolean floating,
                              Rectangle floatedCoordinates) {

        WindowManagerImpl wm = WindowManagerImpl.getInstance();
        String modeName = orientation.toDefaultModeName();
        ModeImpl res = null;
  
        if (modeName != null) {
          res = (ModeImpl)wm.findMode(modeName);
          if (null == res) {
            LOG.log(Level.INFO,
                    "Mode {0} not available.",
                    modeName);
          }
        }
        
        if ((res == null) && floating) {
                // A floating mode is created only when the default mode of the orientation is
                // missing.
                res =
                    createFloatingMode(floatedCoordinates,
                                       0);
        }

        if (null == res) {
          res = (ModeImpl)wm.findMode("west");
          if (null == res) {
              // Last resort when neither the default mode nor "west" exists; it throws if the
              // window manager has no modes at all.
              res = wm.getModes().iterator().next();
          }
        }
        
        return res;
    }

    private static String createWindowSettings(String viewId) {

        final String TC_SETTINGS =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE properties PUBLIC \"-//com.oracle.jdeveloper.nbwindowsystem//DockableContainer//EN\" \"http://www.netbeans.org/dtds/properties-1_0.dtd\">\n" +
            "<properties>\n" +
            "    <property name=\"viewId\" value=\"%VIEWID%\"/>\n" +
            "    <property name=\"version\" value=\"1.0\"/>\n" +
            "</properties>\n";

        // The view id is escaped so that it stays a single attribute value.
        String escapedViewId = viewId.replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
        String res = TC_SETTINGS.replace("%VIEWID%", escapedViewId);
        
        return res;
    }

    private static InputStream createStream(String content)
        throws FileNotFoundException {
        
        try {
            return new ReaderInputStream(new StringReader(content));
        } catch (IOException ex) {
            FileNotFoundException fnfE = new FileNotFoundException();
            fnfE.initCause(ex);
            throw fnfE;
        }
    }

    private String idFromPath(String path, String suffix) {

        int index = path.lastIndexOf('/');
        String res = path.substring(index + 1);
        
        if (null != suffix) {
            // Assumes the name ends with the suffix; inputStream checks this before calling.
            res = res.substring(0, res.length() - suffix.length());
        }

        return res;
    }
    
    /**
     * Closes the layout group of the old layout and opens the one of the new
     * layout, keeping open the Dockables the new layout needs.
     * 
     * @param oldLayout The layout about to be closed.
     * @param newLayout The layout to be opened.
     */
    void switchLayout(Layout oldLayout, Layout newLayout) {
        
        synchronized (id2reference) {

            LayoutGroup newGroup = null;
            Collection<String> keepOpened = Collections.emptySet();
            
            if (null != newLayout) {
                newGroup = getLayoutManager().getLayout(newLayout);
                // The keep opened set is computed before the old layout is
                // closed.
                keepOpened = newGroup.getOpeningSet();
            }

            LayoutGroup oldGroup = null;
            
            if (null != oldLayout) {
                
                oldGroup = getLayoutManager().getLayout(oldLayout);
                
                if (oldGroup.isOpened()) {
                    oldGroup.close(keepOpened);
                }
            }
            
            if (null != newGroup) {
                if (!newGroup.isOpened()) {
                    newGroup.open();
                }
            }
        }
    }
    
    /**
     * Saves the current settings for all the <code>Dockable</code>s in a
     * <code>Layout</code>.
     */
    void saveLayout(Layout layout) {
        
        synchronized (id2reference) {
            LayoutGroup group = getLayoutManager().getLayout(layout);
            group.save();
        }
    }
    
    static boolean isGlobal(NbDockableContainer dockableContainer) {
        
        NbWindowSystemFS fs = NbWindowSystemFS.getDefault();  
        String dockableId = dockableContainer.getViewId();
        // A registered reference decides; otherwise the global flag loaded from preferences or
        // recorded at earlier registration is used.
        DockableReference ref = fs.getDockableReference(dockableId);
      
        if (null != ref) {  
          return ref.isGlobalDockable();
        } else {
          return fs.knownGlobalDockableIds.contains(dockableId);
        }        
    }
    
    static boolean isGlobal(ViewId id) {
        
        NbWindowSystemFS fs = NbWindowSystemFS.getDefault();  
        String dockableId = id.getId();
        DockableReference ref = fs.getDockableReference(dockableId);
      
        if (null != ref) {  
            return ref.isGlobalDockable();
        } else {
            return fs.knownGlobalDockableIds.contains(dockableId);
        }
    }
    
    private Preferences getPreferences() {
        
        RoleManager rm =
            ExtensionRegistry.getExtensionRegistry().getRoleManager();
        
        String role = rm.getActiveRole().getId();
        
        // Preferences are kept per active role, so each role has its own known Dockables and
        // layouts.
        return NbPreferences.forModule(NbWindowSystemFS.class)
            .node(role);
    }
    
    void load() {

		synchronized (id2reference) {
			// Loading replaces the known ids entirely with what the preferences hold for the
			// active role.
			knownDockableIds.clear();
			knownGlobalDockableIds.clear();
			Preferences prefs =
					getPreferences().node(PREFS_KNOWN_DOCKABLES);
			Preferences prefsDocksInLayout =
					getPreferences().node(PREFS_KNOWN_DOCKABLES_IN_LAYOUT);
			try {
				for (String key : prefs.keys()) {
					knownDockableIds.add(key);
					if (prefs.getBoolean(key, false)) {
						knownGlobalDockableIds.add(key);
					}
				}

				for (String key : prefsDocksInLayout.keys()) {
					String layoutName = null;
					String dockableId = null;

					try {
						// Keys are stored as layout name + "_SEPARATOR_" + dockable id. Since
						// split takes a regular expression, a layout name containing that text
						// would be cut at the wrong place; a key without it throws and is logged.
						layoutName = key.split(SEPARATOR)[0];
						dockableId = key.split(SEPARATOR)[1];

						if (layoutName != null && dockableId != null) {
							Collection<String> dockablesInLayout =
									knownDockablesInLayout.get(layoutName);

							if (dockablesInLayout == null) {
								dockablesInLayout = new HashSet<String>();
							}

							dockablesInLayout.add(dockableId);
							knownDockablesInLayout.put(layoutName, dockablesInLayout);
						}
					}catch(Exception ex){
					System.out.println("Problem with deserialization of property: knownDockablesInLayout");
					ex.printStackTrace();
				}
				}
				
			} catch (BackingStoreException ex) {
				Logger.getLogger(NbWindowSystemFS.class.getName()).log(Level.SEVERE,
																															 null, ex);
			}
		}
		
        // Refreshes the file system so that the loaded Dockables are seen.
        refresh(true);
    }

    void save() {
        
        synchronized (id2reference) {
            
            Preferences prefs =
                getPreferences().node(PREFS_KNOWN_DOCKABLES);
            Preferences prefsDocksInLayout =
                    getPreferences().node(PREFS_KNOWN_DOCKABLES_IN_LAYOUT);
                        
            try {
                // The known Dockables node is cleared before writing, so ids no longer known drop
                // out. The in-layout node is only added to, never cleared.
                prefs.clear();
                for (String key : knownDockableIds) {
                    prefs.putBoolean(key, knownGlobalDockableIds.contains(key));
                }

                for (String layoutName : knownDockablesInLayout.keySet()){
                    Collection<String> dockablesInLayout = knownDockablesInLayout.get(layoutName);
                    if(dockablesInLayout == null)
                        continue;
                    for (String dockableId : dockablesInLayout) {
                        // Presence of the key is what counts; load() reads only the keys, never
                        // the values.
                        prefsDocksInLayout.put(layoutName+SEPARATOR+dockableId, layoutName+SEPARATOR+dockableId);
                    }
                }
            } catch (BackingStoreException ex) {
                Logger.getLogger(NbWindowSystemFS.class.getName()).log(Level.SEVERE,
                                                                       null, ex);
            }
        }
    }
    
    Set<String> getKnownDockableIds() {
        
        HashSet<String> res = new HashSet<String>(50);
        
        synchronized (id2reference) {
            res.addAll(knownDockableIds);
            res.addAll(id2reference.keySet());
        }
        
        return res;
    }
    
    void addToLayout(Dockable dockable, Layout layout) {
        
        if (null == layout) {
            return;
        }

        ViewId viewId = new ViewId(NbDockStation.getId(dockable));
        
        // A Dockable is added only to layouts of its own kind, global ones to task layouts and the
        // rest to others.
        if (isGlobal(viewId) != NbDockStation.isTaskLayout(layout)) {
            return;
        }
        
        LayoutGroup current = getLayoutManager().getLayout(layout);
        
        if (current.add(dockable)) {
            NbDockStation.getDockStation().setDockableVisible(dockable, true);
        }
        
        for (LayoutGroup group : getLayoutManager().list(NbDockStation.isTaskLayout(layout))) {
            if (group.equals(current)) {
                continue;
            }
            
            // Other layout groups of the same kind get the Dockable too, and each group that
            // accepted it is saved.
            if (!group.add(dockable)) {
                continue;
            }

            group.save();
        }
    }
    
    private ModeImpl createFloatingMode(Rectangle bounds, int modeKind) {
        
        WindowManagerImpl wmi = WindowManagerImpl.getInstance();
        ModeImpl newMode =
            wmi.createMode(null, modeKind, 1, false, new SplitConstraint[0]);
        newMode.setBounds(bounds);
        
        return newMode;
    }
    
    private LayoutGroupManager getLayoutManager() {
        
        if (null == _layoutManager) {
            // Built lazily under the role active at first use; reset() clears it so the next call
            // picks up the current role.
            _layoutManager =
                    new LayoutGroupManager(getPreferences().node("layouts"));
        }
        
        return _layoutManager;
    }
    
	private static Pattern pattern =
			Pattern.compile("^(?!(?:CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(?:\\.[^.]*)?$)[^<>\\:\\\"/\\\\|?*\\x00-\\x1F]*[^<>\\:\\\"/\\\\|?*\\x00-\\x1F\\ .]$",
											Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.UNICODE_CASE);

	/**
	 * Checks that the view id can be used as a file name; invalid ids are
	 * logged.
	 */
    static boolean isValidFileName(String fileName) {

        if (fileName == null) {
            Logger.getAnonymousLogger().severe("The viewId is null");
            return false;
        }

        Matcher matcher = pattern.matcher(fileName);
        boolean isvalid = matcher.matches();

        if (!isvalid) {
            Logger.getAnonymousLogger().severe("The viewId " + fileName +
                                               " contains illegal characters ");
        }
        return isvalid;
    }
    
    void removeAllClonedDockables() {
        
        NbDockStation dockStation =
            (NbDockStation)NbDockStation.getDockStation();
        // Clone ids come in with the prefix and are stripped below; entries collected through
        // addClonedDockable are handled in the same pass and cleared afterwards.
        clonedDockables.addAll(MultiManager.getClonesIDs());

        for (String dockableUniqueName : clonedDockables) {
            	
            dockableUniqueName =
                    dockableUniqueName.replace(NbWindowSystemFS.ID_PREFIX, "");
            Dockable dockable =
                (Dockable)dockStation.getDockable(new ViewId(dockableUniqueName));
            
            NbDockableContainer nbDockableContainer =
                NbDockableContainer.find(dockable);
            // Check whether this dockable was not already removed.
            if (nbDockableContainer == null) {
                continue;   
            }
            
            if (isClone(NbWindowSystemFS.ID_PREFIX +
                        dockable.getUniqueName())) {
			
            	nbDockableContainer.close();
            	// Unlike unregister(), this runs on the calling thread and touches the maps
            	// without the id2reference lock.
            	id2reference.remove(dockableUniqueName);
            	dockStation.undock(dockable);
            	dockStation.removeFromCache(dockable);
            	
					// Reverts what register() recorded.
            	knownDockableIds.remove(dockableUniqueName);
            	knownGlobalDockableIds.remove(dockableUniqueName);
            }
        }
    
        clonedDockables.clear();
    }

    void addClonedDockable(String tcId) {
        clonedDockables.add(tcId);
    }

    boolean isClone(String tcId) {
        // Expects a prefixed TopComponent id; the prefix is removed before asking MultiManager.
        if (clonedDockables.contains(tcId) ||
            MultiManager.isClone(tcId.replace(NbWindowSystemFS.ID_PREFIX,
                                              ""))) {
            return true;
        }
        return false;
    }

    void addKnownDockableInLayout(String dockableId, String layoutName) {
        Collection<String> dockablesInLayout =
            knownDockablesInLayout.get(layoutName);
        if (dockablesInLayout == null) {
            dockablesInLayout = new HashSet<String>();    
        }
        
        dockablesInLayout.add(dockableId);
        // Creates the set for a new layout and records the id once, however often it is added.
        knownDockablesInLayout.put(layoutName, dockablesInLayout);
    }
    
    boolean isDockableKnownInLayout(String dockableId, String layoutName) {
        Collection<String> dockablesInLayout =
            knownDockablesInLayout.get(layoutName);
        if (dockablesInLayout == null) {
            return false;   
        } 
        
        return dockablesInLayout.contains(dockableId);
    }
    
    LayoutGroup getLayoutGroup(Layout layout) {
        
        return (layout == null) ?
                null :
                getLayoutManager().getLayout(layout);
    }
}
