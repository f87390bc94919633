/*
 * Keeps a one-line status bar at the bottom of a JLine terminal, filled by pluggable components
 * that are discovered through ServiceLoader and registered into a name-sorted pool of available
 * components. User commands move components between that pool and an ordered list of used
 * components, and can save or restore a default list. After each move, components that left the
 * used list get onRemove and new ones get onAdd, then the bar is redrawn or hidden. Drawing
 * happens only in the VISIBLE state: every used component appends text through a context, and the
 * terminal is updated only when the text changed, the size changed, or the caller forced it.
 * Console hooks for read start, keystrokes, clear screen, resize and full-screen programs call the
 * package-private methods.
 */
package oracle.dbtools.raptor.console.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.console.StatusBarComponent;
import oracle.dbtools.raptor.console.StatusBarService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.cmdline.SQLCliOptions;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.ServiceLoaderUtils;

import org.jline.reader.impl.LineReaderImpl;
import org.jline.terminal.Terminal;
import org.jline.utils.AttributedString;
import org.jline.utils.AttributedStringBuilder;
import org.jline.utils.Log;
import org.jline.utils.Status;

public class SqlclStatusBar implements StatusBarService {
    /**
     * DISABLED means hidden with nothing drawn, VISIBLE means render calls draw, and SUSPENDED
     * means hidden only while a full-screen program runs, so that resumeAfterFullScreen can return
     * to VISIBLE.
     */
    private enum LifecycleState {
        DISABLED,
        VISIBLE,
        SUSPENDED
    }

    /**
     * Records what caused a render call; shouldUpdate treats every value except COMPONENT_CHANGE
     * and KEY_STROKE as a reason to redraw even when the text is unchanged.
     */
    private enum RenderTrigger {
        COMPONENT_CHANGE,
        CLEAR_SCREEN,
        READ_INIT,
        KEY_STROKE,
        FULL_SCREEN_RESUME,
        RESIZE
    }

    private final Status status;

    private final SqlclConsole console;

    private LineReaderImpl reader;

    private final Terminal terminal;

    private final ScriptRunnerContext scriptRunnerContext;

    /**
     * Registered components not currently shown, keyed by name; the TreeMap keeps them in name
     * order when they are listed.
     */
    private final SortedMap<String, StatusBarComponent> availableComponents = new TreeMap<>();

    /**
     * Components currently shown, in display order from left to right; the move helpers take a
     * component out of availableComponents when they put it here, and put it back when they remove
     * it.
     */
    private final LinkedList<StatusBarComponent> usedComponents = new LinkedList<>();

    /**
     * Components that setToDefault restores; register fills it with the first registered component
     * when it is empty.
     */
    private final List<StatusBarComponent> defaultComponents = new ArrayList<>();

    private LifecycleState lifecycleState = LifecycleState.DISABLED;

    /**
     * Text of the last line sent to the terminal, compared in render to skip redrawing the same
     * text; null means the next render must draw.
     */
    private String lastRenderedStatusText;

    /**
     * Terminal height seen at the last render; -1 means unknown, so the next syncTerminalSize
     * reports a resize.
     */
    private int lastTerminalRows = -1;

    private int lastTerminalColumns = -1;

    // list of words we do not allow as status bar component names
    private static final Set<String> RESERVED_WORDS = new HashSet<>();
    static{
        RESERVED_WORDS.add("on");
        RESERVED_WORDS.add("off");
        RESERVED_WORDS.add("default");
        RESERVED_WORDS.add("add");
        RESERVED_WORDS.add("remove");
        RESERVED_WORDS.add("all");
    }
    /**
     * Takes the terminal from the reader and asks JLine for its status area with create set to
     * true; discovered components are registered only when a script runner context is given.
     */
    public SqlclStatusBar(SqlclConsole console, LineReaderImpl reader, ScriptRunnerContext scriptRunnerContext) {
        this.console = console;
        this.reader = reader;
        this.terminal = reader.getTerminal();
        this.scriptRunnerContext = scriptRunnerContext;
        status = Status.getStatus(terminal, true);
        if (scriptRunnerContext != null) {
            registerComponentServices();
        }
    }

    @Override
    public boolean isEnabled() {
        // SUSPENDED also counts as enabled, so a bar hidden for a full-screen program still
        // reports itself as on.
        return lifecycleState != LifecycleState.DISABLED;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling with an empty used list throws instead of showing an empty bar; disabling hides
        // the bar but keeps the used list, so enabling again shows the same components.
        if (enabled) {
            if (usedComponents.isEmpty()) {
                throw new IllegalArgumentException("Cannot enable status bar when there are no configured components.");
            }
            show(RenderTrigger.COMPONENT_CHANGE);
        } else {
            hide();
        }
    }

    @Override
    public Collection<StatusBarComponent> getAvailableComponents() {
        // Components marked hidden are left out of this listing, but they stay in the pool and can
        // still be added by name.
        return filter(availableComponents.values());
    }

    @Override
    public Collection<StatusBarComponent> getUsedComponents() {
        // Returns the live list rather than a copy, so callers see later changes.
        return usedComponents;
    }

    @Override
    public Collection<StatusBarComponent> getDefaultComponents() {
        return defaultComponents;
    }

    @Override
    public void setComponents(List<String> list) {
        // A list of 100 or more names is rejected before anything changes.
        if (list.size() > 99) {
            throw new IllegalArgumentException("Number of components must be less than 100.");
        }
        // create temp lists to manipulate
        Map<String,StatusBarComponent> availables = new HashMap<>(availableComponents);
        // The work is done on copies so that an unknown name throws while the live collections are
        // still untouched.
        List<StatusBarComponent> used = new ArrayList<>(usedComponents);
        // make all available
        removeAllUsed(availables, used);
        // add in list order. Loop forwards so that exception can be raised during processing
        for (int c = 0; c < list.size(); c++) {
            String name = list.get(c);
            // A duplicate name also fails here: for ["a","a"] the first pass takes "a" out of the
            // copied pool, so the second lookup finds nothing and throws "'a' not found."
            if (!addUsedComponent(availables, used, name)) {
                throw new IllegalArgumentException("'" + list.get(c) + "' not found.");
            }
        }
        // notify
        notifyComponents(usedComponents, used);
        // and then replace
        usedComponents.clear();
        usedComponents.addAll(used);
        availableComponents.clear();
        availableComponents.putAll(availables);

        // show hides the bar when the new list is empty, so setComponents with an empty list acts
        // like removing every component.
        show(RenderTrigger.COMPONENT_CHANGE);
    }

    @Override
    public void setDefaultComponents(List<String> list) {
        if (list.size() > 99) {
            throw new IllegalArgumentException("Number of components must be less than 100.");
        }
        // An empty default list is rejected, since setToDefault needs at least one component to
        // restore.
        if (list.isEmpty()) {
            throw new IllegalArgumentException("There must be at least one default components.");
        }
        List<StatusBarComponent> components = new ArrayList<>();
        for (String name : list) {
            // A name may refer to a component in the pool or one already in use; the used list
            // itself is not changed here.
            StatusBarComponent component = availableComponents.get(name);
            if (component == null) {
                int position = findUsedComponent(name);
                if (position >= 0) {
                    component = usedComponents.get(position);
                }
            }
            if (component != null) {
                components.add(component);
            } else {
                // Throwing inside the loop leaves the old defaults in place, because
                // defaultComponents is replaced only after every name resolves.
                throw new IllegalArgumentException("'" + name + "' not found");
            }
        }
        // replace defaults
        defaultComponents.clear();
        defaultComponents.addAll(components);
    }

    @Override
    public void addComponent(String name) {
        try {
            // Snapshot of the used list, taken before the live collections are changed in place,
            // so notifyComponents can tell what was added.
            List<StatusBarComponent> original = new ArrayList<>(usedComponents);
            //this will shunt the named item to the end of the usedComponents list
            //this is so its order is changed to the end
            removeUsedComponent(availableComponents, usedComponents, name);
            // When the name was in use, the removal above has just put it back in the pool, so
            // this add places it last; when the name exists nowhere, both steps find nothing and
            // the exception below is thrown.
            if (!addUsedComponent(availableComponents, usedComponents, name)) {
                throw new IllegalArgumentException(" this component '" + name + "' does not exist");
            }
            notifyComponents(original, usedComponents);
            show(RenderTrigger.COMPONENT_CHANGE);
        } catch (IllegalArgumentException e) {
            // preserve the original IllegalArgumentException message
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(" error adding component '" + name + "': " + e.getMessage(), e);
        }
    }


    @Override
    public void addComponents(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            // check new & existing number of components does not exceed 99
            if ((usedComponents.size() + list.size()) > 99) {
                throw new IllegalArgumentException(" total number of components must be less than 100");
            }
            List<StatusBarComponent> original = new ArrayList<>(usedComponents);
            // create copies so that we can rollback on error
            Map<String, StatusBarComponent> availablesCopy = new HashMap<>(availableComponents);
            List<StatusBarComponent> usedCopy = new ArrayList<>(usedComponents);
            // check all components exist first
            List<String> nonExistentComponents = new ArrayList<>();
            // Null and blank names are skipped here and in the add loop below, so they are neither
            // reported nor added.
            for (String name : list) {
                if (name != null && !name.trim().isEmpty()) {
                    // A name already in use counts as existing, because adding it again only moves
                    // it to the end.
                    boolean exists = availablesCopy.containsKey(name);
                    if (!exists) {
                        for (StatusBarComponent component : usedCopy) {
                            if (component.getName().equals(name)) {
                                exists = true;
                                break;
                            }
                        }
                    }
                    if (!exists) {
                        nonExistentComponents.add(name);
                    }
                }
            }
            // if any components don't exist, provide proper error message
            if (!nonExistentComponents.isEmpty()) {
                String errorMsg;
                if (nonExistentComponents.size() == 1) {
                    errorMsg = " this component '" + nonExistentComponents.get(0) + "' does not exist";
                } else {
                    errorMsg = " these components do not exist: " + String.join(", ", nonExistentComponents);
                }
                // Every unknown name is reported together, and nothing has been changed yet
                // because only the copies would have been touched.
                throw new IllegalArgumentException(errorMsg);
            }
            // add each component
            for (String name : list) {
                // A name that appears twice in the list ends up in its place of last appearance:
                // the second pass takes it out of the used copy and appends it again.
                if (name != null && !name.trim().isEmpty()) {
                    // move any existing component that may be used to end
                    removeUsedComponent2(availablesCopy, usedCopy, name);
                    // add component to used list
                    addUsedComponentSafe(availablesCopy, usedCopy, name);
                }
            }
            // replace original lists
            availableComponents.clear();
            availableComponents.putAll(availablesCopy);
            usedComponents.clear();
            usedComponents.addAll(usedCopy);
            notifyComponents(original, usedComponents);
            show(RenderTrigger.COMPONENT_CHANGE);
        } catch (IllegalArgumentException e) {
            // preserve the original IllegalArgumentException message
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(" error adding components: " + e.getMessage(), e);
        }
    }

    @Override
    public void addAllComponents() {
        List<String> list = new ArrayList<>();
        // Only non-hidden pool entries are collected, and components already in use are not in the
        // pool, so the current used list stays in front and the new ones follow in name order.
        for (StatusBarComponent component : filter(availableComponents.values())) {
            list.add(component.getName());
        }
        if (list.isEmpty()) {
            return;
        }
        addComponents(list);
    }

    @Override
    public void removeComponent(String name) {
        try {
            List<StatusBarComponent> original = new ArrayList<>(usedComponents);
            // Only a component that is in use can be removed; a name that is only in the pool
            // counts as missing.
            if (!removeUsedComponent(availableComponents, usedComponents, name)) {
                throw new IllegalArgumentException(" this component '" + name + "' does not exist");
            }
            notifyComponents(original, usedComponents);
            // The last component leaving hides the bar; otherwise a forced render redraws the
            // shorter line, and it does nothing while the bar is disabled or suspended.
            if (usedComponents.isEmpty()) {
                hide();
            } else {
                render(RenderTrigger.COMPONENT_CHANGE, StatusBarComponent.Reason.OTHER, true);
            }
        } catch (IllegalArgumentException e) {
            // preserve the original IllegalArgumentException message
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("error removing component '" + name + "': " + e.getMessage(), e);
        }
    }

    /**
     * Searches the given list rather than the usedComponents field, so it can work on the copies
     * made in addComponents and removeComponents; it removes the last match and returns false when
     * none is found.
     */
    private boolean removeUsedComponent2(Map<String, StatusBarComponent> availables,
                                         List<StatusBarComponent> used, String name) {
        // search in reverse order so that we can remove items whilst iterating
        for (int i = used.size() - 1; i >= 0; i--) {
            StatusBarComponent component = used.get(i);
            if (component.getName().equals(name)) {
                used.remove(i);
                availables.put(component.getName(), component);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the component out of the given pool and appends it to the given used list, returning
     * false when the pool does not hold the name.
     */
    private boolean addUsedComponentSafe(Map<String, StatusBarComponent> availables,
                                         List<StatusBarComponent> used,
                                         String name) {
        StatusBarComponent component = availables.remove(name);
        if (component != null) {
            used.add(component);
            return true;
        }
        return false;
    }

    @Override
    public void removeComponents(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            List<StatusBarComponent> original = new ArrayList<>(usedComponents);
            // create copies so that we can rollback on error
            Map<String, StatusBarComponent> availablesCopy = new HashMap<>(availableComponents);
            List<StatusBarComponent> usedCopy = new ArrayList<>(usedComponents);
            // check all components exist first
            List<String> nonExistentComponents = new ArrayList<>();
            for (String name : list) {
                // Every non-blank name is checked against the used copy before anything is
                // removed, so one bad name leaves the bar as it was.
                if (name != null && !name.trim().isEmpty()) {
                    // search in used components only
                    boolean found = false;
                    for (StatusBarComponent component : usedCopy) {
                        if (component.getName().equals(name)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        nonExistentComponents.add(name);
                    }
                }
            }
            // if any components don't exist, provide proper error message
            if (!nonExistentComponents.isEmpty()) {
                String errorMsg;
                if (nonExistentComponents.size() == 1) {
                    errorMsg = "this component '" + nonExistentComponents.get(0) + "' does not exist";
                } else {
                    errorMsg = "these components do not exist: " + String.join(", ", nonExistentComponents);
                }
                throw new IllegalArgumentException(errorMsg);
            }
            // remove each component
            for (String name : list) {
                if (name != null && !name.trim().isEmpty()) {
                    // Each name was already found in use by the check above, so each removal
                    // succeeds unless a name appears twice in the list.
                    removeUsedComponent2(availablesCopy, usedCopy, name);
                }
            }
            // replace original lists
            availableComponents.clear();
            availableComponents.putAll(availablesCopy);
            usedComponents.clear();
            usedComponents.addAll(usedCopy);
            notifyComponents(original, usedComponents);
            // The empty and non-empty cases are handled as in removeComponent.
            if (usedComponents.isEmpty()) {
                hide();
            } else {
                render(RenderTrigger.COMPONENT_CHANGE, StatusBarComponent.Reason.OTHER, true);
            }
        } catch (IllegalArgumentException e) {
            // preserve the original IllegalArgumentException message
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("error removing components: " + e.getMessage(), e);
        }
    }

    @Override
    public void removeAllComponents() {
        // All used components go back into the pool, get onRemove, and the bar is hidden whatever
        // its state was.
        List<StatusBarComponent> original = new ArrayList<>(usedComponents);
        removeAllUsed(availableComponents, usedComponents);
        notifyComponents(original, usedComponents);
        hide();
    }

    @Override
    public void setToDefault() {
        // if there are default components then remove all active components and replace with default
        if (defaultComponents.isEmpty()) {
            throw new IllegalArgumentException("No default components have been configured.");
        }
        // The state is read before the lists change, so a bar that was off stays off, with the
        // defaults set as its used components for the next enable.
        boolean wasEnabled = isEnabled();
        Map<String,StatusBarComponent> availables = new HashMap<>(availableComponents);
        List<StatusBarComponent> used = new ArrayList<>(usedComponents);
        List<StatusBarComponent> original = new ArrayList<>(usedComponents);
        removeAllUsed(availables, used);
        // remove any defaults from the available components and add them in order to the used components
        for (StatusBarComponent defaultComponent : defaultComponents) {
            String name = defaultComponent.getName();
            StatusBarComponent component = availables.remove(name);
            // Defaults normally come back from the pool after removeAllUsed; if one is not found
            // there, the stored default object is added directly.
            if (component != null) {
                used.add(component);
            } else {
                used.add(defaultComponent);
            }
        }
        // replace originals
        availableComponents.clear();
        availableComponents.putAll(availables);
        usedComponents.clear();
        usedComponents.addAll(used);
        notifyComponents(original, usedComponents);
        if (wasEnabled) {
            show(RenderTrigger.COMPONENT_CHANGE);
        }
    }

    /**
     * Checks come in order: name form, reserved word, length, then uniqueness across both the pool
     * and the used list.
     */
    public void register(StatusBarComponent component) {
        //status bar component names must be lower case and without whitespace.
        String name = component.getName();
        // Removing all whitespace and lowercasing must leave the name unchanged, so "My Comp"
        // becomes "mycomp", fails the comparison and is rejected.
        String treatedName = name.replaceAll("\\s+", "").toLowerCase();
        if(!treatedName.equals(name)) {
            throw new IllegalArgumentException("Illegal status bar component name: " + component.getName() + ". Must be lower case and without whitespace.");
        }
        // also we do not allow certain reserved words to be used as names
        if(RESERVED_WORDS.contains(treatedName)) {
            throw new IllegalArgumentException("Illegal status bar component name. May not equal '" + component.getName() + "'.");
        }
        // and also component names must be 16 characters or less
        if(treatedName.length() > 16) {
            throw new IllegalArgumentException("Illegal status bar component name: " + component.getName() + ". Must be 16 characters or less.");
        }
        // check if component with identical name is already in the status bar
        boolean alreadyRegistered = availableComponents.containsKey(name);
        // if not registered, then search registered used components
        if (!alreadyRegistered) {
            for (int c = 0; c < usedComponents.size(); c++) {
                if (name.equals(usedComponents.get(c).getName())) {
                    alreadyRegistered = true;
                    break;
                }
            }
        }
        if (alreadyRegistered) {
            throw new IllegalArgumentException("Component with name '" + component.getName() + "' is already registered.");
        }
        // New components start in the pool and are shown only once added, except that the first
        // one registered becomes the sole default.
        availableComponents.put(name, component);
        if (defaultComponents.isEmpty()) {
            // first component is default (will be used by default)
            defaultComponents.add(component);
        }
    }

    public void refresh() {
        // Not forced, so the terminal is updated only if the text or the terminal size changed
        // since the last draw.
        render(RenderTrigger.COMPONENT_CHANGE, StatusBarComponent.Reason.OTHER, false);
    }

    public void refresh(boolean force) {
        render(RenderTrigger.COMPONENT_CHANGE, StatusBarComponent.Reason.OTHER, force);
    }

    public boolean prepareForFullScreen() {
        // Returns true only when the bar was visible and has now been hidden, which tells the
        // caller whether restoreAfterFullScreen has anything to undo.
        return suspendForFullScreen();
    }

    public void restoreAfterFullScreen() {
        resumeAfterFullScreen();
    }

    void onReadInit() {
        console.debugJline("statusbar before read-init render state=" + lifecycleState);
        // Forced, because the start of a new read is when the bar must be redrawn even if its text
        // is unchanged.
        render(RenderTrigger.READ_INIT, StatusBarComponent.Reason.READ_INIT, true);
        console.debugJline("statusbar after read-init render state=" + lifecycleState);
    }

    void onKeyStroke() {
        // Called on each keystroke; every used component still runs its update, but the terminal
        // is written only when the resulting text or the terminal size changed.
        render(RenderTrigger.KEY_STROKE, StatusBarComponent.Reason.KEY_STROKE, false);
    }

    void onClearScreen() {
        if (lifecycleState != LifecycleState.VISIBLE || status == null) {
            return;
        }
        // The status area is reset after the screen is cleared, then drawn again with force.
        status.reset();
        render(RenderTrigger.CLEAR_SCREEN, StatusBarComponent.Reason.OTHER, true);
    }

    void onResize() {
        if (lifecycleState != LifecycleState.VISIBLE || status == null) {
            return;
        }
        // Lets the status area re-lay out for the new size before the forced redraw.
        status.resize();
        render(RenderTrigger.RESIZE, StatusBarComponent.Reason.OTHER, true);
    }

    boolean suspendForFullScreen() {
        console.debugJline("statusbar before suspend state=" + lifecycleState);
        if (lifecycleState != LifecycleState.VISIBLE || status == null) {
            return false;
        }
        // Marks the bar SUSPENDED rather than DISABLED so that it can be resumed, and clears the
        // cached text so the first render after resuming draws.
        lifecycleState = LifecycleState.SUSPENDED;
        lastRenderedStatusText = null;
        status.hide();
        console.debugJline("statusbar after suspend state=" + lifecycleState);
        return true;
    }

    void resumeAfterFullScreen() {
        console.debugJline("statusbar before resume state=" + lifecycleState);
        if (lifecycleState != LifecycleState.SUSPENDED || status == null) {
            return;
        }
        // Resuming does not draw; the cleared cache makes the next render call, such as a
        // keystroke, compare against null and update the terminal.
        lifecycleState = LifecycleState.VISIBLE;
        status.resize();
        lastRenderedStatusText = null;
        console.debugJline("statusbar after resume state=" + lifecycleState);
    }
    /**
     * Lets a caller pass its own reason through to the components' context while still counting as
     * a component change.
     */
    public void refresh(StatusBarComponent.Reason reason, boolean force) {
        render(RenderTrigger.COMPONENT_CHANGE, reason, force);
    }

    private void show(RenderTrigger trigger) {
        // Showing with no used components falls back to hide, so the bar is never VISIBLE with
        // nothing to show.
        if (usedComponents.isEmpty()) {
            hide();
            return;
        }
        lifecycleState = LifecycleState.VISIBLE;
        render(trigger, StatusBarComponent.Reason.OTHER, true);
    }

    private void hide() {
        if (status != null) {
            status.hide();
        }
        lifecycleState = LifecycleState.DISABLED;
        lastRenderedStatusText = null;
        // Setting the sizes back to -1 makes the first render after the next show report a resize
        // and call status.resize.
        lastTerminalRows = -1;
        lastTerminalColumns = -1;
    }

    private void render(RenderTrigger trigger, StatusBarComponent.Reason reason, boolean force) {
        if (lifecycleState != LifecycleState.VISIBLE || status == null) {
            return;
        }
        // Size is checked first so a resize forces the update even when the text matches; for
        // example, going from 24x80 to 30x80 returns true.
        boolean resized = syncTerminalSize();
        // The line is rebuilt on every call that gets this far, so components run their update
        // even when the draw is then skipped.
        AttributedString renderedStatus = buildStatusLine(reason);
        String renderedStatusText = renderedStatus.toString();
        // The draw is skipped only when nothing forces it and the text equals the last drawn text;
        // a keystroke at the same size with unchanged text returns here.
        if (!shouldUpdate(trigger, force, resized) && renderedStatusText.equals(lastRenderedStatusText)) {
            return;
        }
        console.debugJline("statusbar before update trigger=" + trigger + " reason=" + reason + " force=" + force + " resized=" + resized);
        status.update(Collections.singletonList(renderedStatus), true);
        lastRenderedStatusText = renderedStatusText;
        console.debugJline("statusbar after update trigger=" + trigger);
    }

    private boolean shouldUpdate(RenderTrigger trigger, boolean force, boolean resized) {
        // Any one of these is enough; COMPONENT_CHANGE and KEY_STROKE draw only with force, a
        // resize or changed text.
        return force
                || resized
                || trigger == RenderTrigger.CLEAR_SCREEN
                || trigger == RenderTrigger.FULL_SCREEN_RESUME
                || trigger == RenderTrigger.RESIZE
                || trigger == RenderTrigger.READ_INIT;
    }

    private boolean syncTerminalSize() {
        int rows = terminal.getHeight();
        int columns = terminal.getWidth();
        // Compares against the last seen size; after hide both are -1, so the next check always
        // counts as a change.
        if (rows == lastTerminalRows && columns == lastTerminalColumns) {
            return false;
        }
        lastTerminalRows = rows;
        lastTerminalColumns = columns;
        status.resize();
        return true;
    }



    // build the status line from the used components
    private AttributedString buildStatusLine(StatusBarComponent.Reason reason) {

        // Separator put between the texts of neighbouring components: a space, a broken-bar
        // character and a space.
        String divider =" \u00A6 ";
        AttributedStringBuilder attribStringBuilder = new AttributedStringBuilder();
        // A one-element array so the anonymous context can read a flag that is switched off after
        // the loop; a component that keeps the context and appends later gets a logged warning and
        // its text is dropped.
        boolean[] appendValid = new boolean[] {true};

        StatusBarComponent.Context context = new StatusBarComponent.Context()
        {
            @Override
            public StatusBarComponent.Reason getReason() {
                return reason;
            }

            @Override
            public ConsoleService getConsole() {
                return console;
            }

            @Override
            public LineReaderImpl getReader() {
                return reader;
            }

            @Override
            public ScriptRunnerContext getScriptRunnerContext() { return scriptRunnerContext; }


            @Override
            public void append(AttributedString attribString) {
                if (!appendValid[0]) {
                    Log.warn("can only append text to status bar during update call");
                } else {
                    // if this status section is not the first one, then add a divide first
                    if (attribStringBuilder.length() > 0) {
                        attribStringBuilder.append(divider);
                    }
                    attribStringBuilder.append(attribString);
                }
            }
        };

        // Components are asked in display order, so their texts appear in the order of the used
        // list.
        for (StatusBarComponent component : usedComponents) {
            // protect routine from errors in a particular component
            try {
                component.update(context);
            } catch (RuntimeException ex) {
                String message = ex.getMessage();
                Log.warn("error updating statusbar component '" + component.getName()
                        + "'\n-" + ex.getClass().getSimpleName()
                        + (message != null ? "(" + message + ")" : ""));
            }
        }
        appendValid[0] = false;

        return attribStringBuilder.toAttributedString();
    }

    private boolean addUsedComponent(Map<String,StatusBarComponent> availables,
                                     List<StatusBarComponent> used, String name) {
        // Same behaviour as addUsedComponentSafe: returns false when the name is not in the given
        // pool.
        return addUsedComponentSafe(availables, used, name);
    }

    private void removeAllUsed(Map<String,StatusBarComponent> availables, List<StatusBarComponent> used) {
        // put usable items back
        for (StatusBarComponent component : used) {
            // Each used component goes back into the pool under its own name before the used list
            // is emptied.
            availables.put(component.getName(), component);
        }
        // and remove them
        used.clear();
    }

    /**
     * The index comes from findUsedComponent, which always scans the usedComponents field, so
     * callers pass that same field as used.
     */
    private boolean removeUsedComponent(Map<String,StatusBarComponent> availables,
                                        List<StatusBarComponent> used, String name) {
        // find
        int position = findUsedComponent(name);
        // remove and place back into pool of usable extensions
        if (position >= 0) {
            StatusBarComponent component = used.remove(position);
            availables.put(component.getName(), component);
        }
        return position >= 0;
    }

    /**
     * Returns the index of the first used component with this exact name, or -1 when none matches.
     */
    private int findUsedComponent(String name) {
        // find
        int position = -1;
        for (int c = 0; c < usedComponents.size(); c++) {
            if (usedComponents.get(c).getName().equals(name)) {
                position = c;
                break;
            }
        }
        return position;
    }

    /**
     * Membership is tested with contains on both lists, so a component that stays in use, even in
     * a new position, gets neither call; removals are notified before additions.
     */
    private void notifyComponents(List<StatusBarComponent> original, List<StatusBarComponent> updated) {
        // notify those that have been removed
        for (StatusBarComponent component : original) {
            if (!updated.contains(component)) {
                component.onRemove();
            }
        }
        // notify those that have been added
        for (StatusBarComponent component : updated) {
            if (!original.contains(component)) {
                component.onAdd();
            }
        }
    }

    private List<String> getNames(Collection<StatusBarComponent> components) {
        List<String> names = new ArrayList<>();
        for (StatusBarComponent component : components) {
            names.add(component.getName());
        }
        return names;
    }

    /**
     * Builds a new list that leaves out components reporting themselves as hidden.
     */
    private Collection<StatusBarComponent> filter(Collection<StatusBarComponent> collection) {
        return collection.stream()
                .filter((StatusBarComponent comp) -> !comp.isHidden())
                .collect(Collectors.toList());
    }

    private void registerComponentServices() {

        // don't register components when running with -version or -help
        if(SQLCliOptions.isOptionUsed("-version")||
                SQLCliOptions.isOptionUsed("-help")) {
            return;
        }

        ServiceLoader<StatusBarComponent> loader = ServiceLoader.load(StatusBarComponent.class);
        try {
            // Components are registered in the order the iterator yields them, which decides which
            // one becomes the first default.
            @SuppressWarnings("unchecked") Iterator<StatusBarComponent> commands = ServiceLoaderUtils.safeIterator(loader, StatusBarComponent.class, SqlclStatusBar.class);
            while (commands.hasNext()) {
                StatusBarComponent component = commands.next();
                register(component);
            }
        } catch (IllegalArgumentException e) {
            // debug log message and stop registering components
            Logger.fine(getClass(), e.getMessage());
        }
    }
}
