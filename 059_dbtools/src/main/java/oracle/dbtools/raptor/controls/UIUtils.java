/*
 * Static Swing and IDE helpers for dialogs, key bindings and accelerators, context menus,
 * component trees and child-view action routing. Each show method builds a JEWT dialog through the
 * matching create method and returns what runDialog reports. The create methods wrap one panel, or
 * a tab pane of panels, then set listeners and help, size, position and close behaviour.
 * Accelerator setup shares static state: a lazily created listener holding weak references to
 * actions, and a pending flag that merges change notifications into one queued run. A static
 * initializer adds a toolbar-actions listener to the editor context menu unless the environment is
 * headless.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.help.HelpProvider;
import oracle.bali.ewt.help.HelpUnavailableException;
import oracle.dbtools.raptor.format.ResultsFormatterWrapper;
import oracle.dbtools.raptor.format.XMLFormatter;
import oracle.dbtools.util.Logger;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditorAddin;
import oracle.ide.ceditor.find.BasicFindToolbarController;
import oracle.ide.ceditor.options.FontSizeOptions;
import oracle.ide.config.ClientSetting;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controls.ActionMenuToolButton;
import oracle.ide.controls.MenuToolButton;
import oracle.ide.controls.SmallSquareButton;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.ToolbarItem;
import oracle.ide.controls.tabbedpane.CustomTabbedPaneUI;
import oracle.ide.dialogs.DialogSizeKeeper;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpSystem;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.ide.keyboard.KeyStrokeMap;
import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.ide.keyboard.KeyStrokes;
import oracle.ide.keyboard.KeyUtil;
import oracle.ide.keyboard.MultiInputMap;
import oracle.ide.keyboard.MultiMapAdapter;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.MnemonicSolver;
import oracle.ide.view.View;
import oracle.javatools.border.JavatoolsBorderFactory;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.border.SmallSquareButtonBorder;

public class UIUtils {
    /**
     * Client property key read from a panel by createPanelDialog; a value stored under it must be
     * a String, and it becomes a SQLDialogHelpProvider on that panel.
     */
    public static final String HELP_TEXT = "HELP_TEXT";
    
    /**
     * Modal by default, and passes 14 as buttonsToShow, the same value the other short overloads
     * pass.
     */
    public static boolean showPanelAsDialog(JPanel dialogPanel,
                                            String title, ActionListener actionListener) {
        return showPanelAsDialog(dialogPanel, title, actionListener, 14, true);
    }
    
    public static boolean showPanelAsDialog(JPanel dialogPanel,
                                            String title, ActionListener actionListener, boolean model) {
        return showPanelAsDialog(dialogPanel, title, actionListener, 14, model);
    }

    public static boolean showPanelAsDialog(JPanel dialogPanel,
                                            String title, ActionListener actionListener,
                                            int buttonsToShow) {
        return showPanelAsDialog(dialogPanel, title, actionListener, buttonsToShow, true);
    }
    
    /**
     * All single-panel show overloads end here; the dialog is fully configured by
     * createPanelDialog before runDialog is called.
     */
    public static boolean showPanelAsDialog(JPanel dialogPanel,
                                            String title, ActionListener actionListener,
                                            int buttonsToShow, boolean model) {
        JEWTDialog dlg =
            createPanelDialog(dialogPanel, title, actionListener, buttonsToShow, model);
        return dlg.runDialog();
    }

    /**
     * Passes no action listener and no change listener, only the help provider.
     */
    public static boolean showPanelAsTabbedDialog(JPanel[] dialogPanels,
                                                  String[] tabTitles, String title,
                                                  SQLDialogHelpProvider helpprovider) {
        return showPanelAsTabbedDialog(dialogPanels, tabTitles, title, null, helpprovider, null);
    }

    public static boolean showPanelAsTabbedDialog(JPanel[] dialogPanels,
                                                  String[] tabTitles, String title,
                                                  ActionListener actionListener) {
        return showPanelAsTabbedDialog(dialogPanels, tabTitles, title, actionListener, null, null);

    }

    public static boolean showPanelAsTabbedDialog(JPanel[] dialogPanels,
                                                  String[] tabTitles, String title,
                                                  ActionListener actionListener,
                                                  HelpProvider helpprovider) {
        return showPanelAsTabbedDialog(dialogPanels, tabTitles, title, actionListener, helpprovider, null);
    }

    /**
     * The other showPanelAsTabbedDialog overloads fill unset arguments with null and end here;
     * nulls are skipped during setup, and a null help provider selects the built-in fallback.
     */
    public static boolean showPanelAsTabbedDialog(JPanel[] dialogPanels,
                                                  String[] tabTitles, String title,
                                                  ActionListener actionListener,
                                                  HelpProvider helpprovider, ChangeListener changeListener) {
        JEWTDialog dlg =
            createTabbedPanelDialog(dialogPanels, tabTitles, title, actionListener, helpprovider, changeListener);
        return dlg.runDialog();
    }
    
    /**
     * Same as showPanelAsTabbedDialog but built by createTabbedPanelDialog2, which gives each
     * panel an etched border and sets no initial focus component.
     */
    public static boolean showPanelAsTabbedDialog2(JPanel[] dialogPanels,
            String[] tabTitles, String title,
            ActionListener actionListener,
            HelpProvider helpprovider, ChangeListener changeListener) {
        JEWTDialog dlg =
        createTabbedPanelDialog2(dialogPanels, tabTitles, title, actionListener, helpprovider, changeListener);
        return dlg.runDialog();
    }
    
    public static boolean showPanelAsTabbedDialog2(JPanel[] dialogPanels,
            String[] tabTitles, String title,
            ActionListener actionListener) {
        return showPanelAsTabbedDialog2(dialogPanels, tabTitles, title, actionListener, null, null);
    }

    /**
     * Replaces the system clipboard contents with the text as a StringSelection; the owner is
     * null, so no owner is notified when the contents are later replaced.
     */
    public static void setClipboard(String copiedData) {
        StringSelection data = new StringSelection(copiedData);
        Clipboard clipboard =
            Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(data, null);
    }

    /**
     * Applies the code editor's stored font to the component, then keeps it in step with later
     * editor font property changes through a listener registered on EditorProperties.
     */
    public static void addFontListener(final Component textComp)

    {
        // The font options are looked up in the client settings of the code editor addin under the
        // key "FontSizeOptions".
        ClientSetting settings =
            ClientSetting.findOrCreate(AddinManager.getAddinManager().getExtensionIDForAddin(CodeEditorAddin.class));
        Object data = settings.getData("FontSizeOptions");
        // With no stored options the component keeps its current font until the first matching
        // property change arrives.
        if (data != null)
            textComp.setFont(new Font(((FontSizeOptions)data).getFontFamily(), Font.PLAIN,
                                      ((FontSizeOptions)data).getFontSize()));
        EditorProperties.getProperties().addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent event) {
                    // Property names are compared with ==, so only interned constants
                    // match; the body runs only for the size, family and whole-font names, and
                    // the value not carried by the event is taken from the current font.
                    if (event.getPropertyName() ==
                        "editor-font-size" || event.getPropertyName() ==
                                              "editor-font-family" || event.getPropertyName() ==
                                              "editor-font"

                    ) {
                        Font f = null;
                        int size = 10;
                        String fontName;
                        // Example: a size event with new value 14 on a component using family
                        // Monospaced gives new Font("Monospaced", PLAIN, 14); a family event keeps
                        // the current size instead.
                        if (event.getPropertyName() == "editor-font-size") {
                            size = (Integer)event.getNewValue();
                        } else
                            size = textComp.getFont().getSize();
                        if (event.getPropertyName() == "editor-font-family") {
                            fontName = (String)event.getNewValue();
                        } else
                            fontName = textComp.getFont().getFamily();
                        f = null;
                        // A whole-font event uses the Font carried by the event as is, so the size
                        // and family computed above are discarded for it.
                        if (event.getPropertyName() == "editor-font")
                            f = (Font)event.getNewValue();
                        else
                            f = new Font(fontName, Font.PLAIN, size);
                        textComp.setFont(f);
                    }
                }
            });
    }


    /**
     * Keys of addIdeKeyBindings calls now in progress, each built as component hashCode, then
     * context id, then condition concatenated, e.g. 123 with "ctx" and 1 gives "123ctx1".
     */
    private static List<String> keyBindingsProcessingList = new ArrayList<String>();

    /**
     * Returns false when the same key is already recorded, so a nested call for the same
     * component, condition and context returns at once; otherwise records the key and returns
     * true.
     */
    private static boolean startIdeKeyBindingsProcessing(JComponent comp, int condition, final String kscid)
    {
        String key = comp.hashCode() + kscid + condition;
        if (keyBindingsProcessingList.contains(key)) {
            return false;
        } else
            keyBindingsProcessingList.add(key);
        Logger.fine(UIUtils.class, "startIdeKeyBindingsProcessing: " + key);
        return true;
    }
    /**
     * Removes the key so later calls for the same triple run in full again.
     */
    private static void finishIdeKeyBindingsProcessing(JComponent comp, int condition, final String kscid)
    {
        String key = comp.hashCode() + kscid + condition;
        keyBindingsProcessingList.remove(key);
        Logger.fine(UIUtils.class, "finishIdeKeyBindingsProcessing: " + key);
    }

    /**
     * Public switch; while it is true, every addIdeKeyBindings call that passes the guard sets the
     * IDE property "SHOW_KEYBOARD_DOCKABLE" to "true".
     */
    public static boolean SHOW_KEYBOARD_DOCKABLE = false;
    public static void addIdeKeyBindings(final JComponent jc, int condition, final String kscid) 
    {
        addIdeKeyBindings(jc, condition, kscid, null);
    }
    /**
     * Steps in order: guard against re-entry, load the context, install or refill a MultiInputMap,
     * overlay the extra keys, copy missing actions into the component's action map, adjust SPACE
     * for tables, and release the guard.
     */
    public static void addIdeKeyBindings(final JComponent jc, int condition, final String kscid, 
                                        InputMap extraInputMap) {

                if (!startIdeKeyBindingsProcessing(jc, condition, kscid)) {
                    return;    
                }
                if (SHOW_KEYBOARD_DOCKABLE) {
                    Ide.getIdeProperties().setProperty("SHOW_KEYBOARD_DOCKABLE", "true");
                }

                final KeyStrokeOptions options = Ide.getSettings().getKeyStrokeOptions();
                KeyStrokeContext context =
                    Ide.getKeyStrokeContextRegistry().getContext(kscid);

                // Must run before the local map is built, so the map is filled from a loaded
                // context rather than from an empty postponed one.
                ensureContextLoaded(options, context);
                InputMap jcMap = jc.getInputMap(condition);
                MultiInputMap mim;
                // On the first call the component's own map becomes the parent of a new
                // MultiInputMap, so its bindings still resolve where the IDE context binds
                // nothing; later calls refill the same map instead of wrapping it again.
                if (!(jcMap instanceof MultiInputMap)) {
                    mim = MultiMapAdapter.getLocalMap(options, context);
                    mim.setParent(jcMap);
                    jc.setInputMap(condition, mim);
                } else {
                    mim = (MultiInputMap)jcMap;
                    MultiMapAdapter.fillLocalMap(mim, options, context);
                }

                // put passed in actions, can override default keys
                if(extraInputMap!=null) {
                    KeyStroke[] keys = extraInputMap.allKeys();
                    if (keys != null) {
                        for (KeyStroke k : keys) {
                            mim.put(k, extraInputMap.get(k));
                        }
                    }
                }

                // Each context action is stored under its int command id only when the component's
                // action map has nothing under that id and the IDE action map has an entry;
                // existing local actions are kept, and the IdeAction itself is stored, not the IDE
                // map's value.
                Set ideactions = context.getAllActions(false);
                ActionMap ideam = Ide.getIdeActionMap();
                ActionMap localam = jc.getActionMap();
                for (Iterator i = ideactions.iterator(); i.hasNext(); ) {
                    IdeAction ideAction = (IdeAction)i.next();
                    int idtype = ideAction.getCommandId();
                    Object localAction = localam.get(idtype);
                    if (null == localAction) {
                        Object act = ideam.get(idtype);
                        if (act != null) {
                            localam.put(idtype, ideAction);
                        }
                    }
                }
                
                // JTable binds SPACE to "addToSelection"; walk the input map chain
                // and remove that binding so the SPACE action is not overridden
                if(jc instanceof JTable) {
                    KeyStroke key = KeyStroke.getKeyStroke( KeyEvent.VK_SPACE, 0);
                    // The chain read here is the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT one, whatever
                    // condition was passed in.
                    InputMap map = jc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                    Stack<InputMap> maps = new Stack<InputMap>();
                    while(map!=null) {
                        maps.push(map);
                        map = map.getParent();
                    }
                    // Maps were pushed from the component's own map up to the last parent, so
                    // popping checks the outermost parent first, and only the first map found with
                    // the binding loses it.
                    while(maps.size()>0) {
                        map = maps.pop();
                        Object object = map.get(key);
                        if(object instanceof String && "addToSelection".equals(object)) {
                            map.remove(key);
                            break;
                        }
                    }
                }
                // Reaching this call releases the guard key; until then any call with the same key
                // returns at once.
                finishIdeKeyBindingsProcessing(jc, condition, kscid);
            }

    /*
     * this ensures context is loaded fully so we can check for accelerators
     */
    private static void ensureContextLoaded(final KeyStrokeOptions options, KeyStrokeContext context) {
        KeyStrokeMap map = options.getLocalKeyMap(context);
        solvePostponedLoad(map);
        if (null == map || map.keySet().isEmpty()) {
            options.removeContext(context);
            options.addContext(context);
            options.solvePostponedMaps();
        }
    }

    /**
     * Loads only a non-null empty map and returns the same reference, so a null map passes through
     * and callers can test it afterwards.
     */
    private static KeyStrokeMap solvePostponedLoad(KeyStrokeMap map) {
        if (map != null && map.keySet().isEmpty()) {
            map.solvePostponedLoad();
        }
        return map;
    }

    /**
     * True only when the single keystroke is itself a complete sequence in the global map; a key
     * that merely starts a two-key chord is found among the prefixes but not as an exact entry,
     * giving false. Null gives false.
     */
    public static boolean isAccelerator(KeyStroke key) {
        if (null == key) {
            return false;
        }
        KeyStrokeOptions options =
            Ide.getSettings().getKeyStrokeOptions();
        KeyStrokeMap ksm = options.getGlobalKeyMap();
        KeyStrokes ks = new KeyStrokes(key);
        Set sks = ksm.getKeyStrokesStartingWith(ks);
        return sks.contains(ks);
    }

    /**
     * Null counts as undefined; otherwise both the key char and the key code must be undefined, so
     * any keystroke made from a character or a key code gives false.
     */
    public static boolean isUndefined(KeyStroke key) {
        if (null == key) {
            return true;
        }
        return KeyEvent.CHAR_UNDEFINED == key.getKeyChar() &&
            KeyEvent.VK_UNDEFINED == key.getKeyCode();
    }

    /*
     * Ensures that all IdeAction Actions of the toolbar have registered accelerator keys
     */
    public static void setupAccelerators(Toolbar tbar) {
        setupAccelerators(tbar, null);
    }

    /**
     * Does nothing for a null toolbar and skips toolbar actions that are not IdeActions; a null or
     * empty keyContext leaves only the global and local map lookups.
     */
    public static void setupAccelerators(Toolbar tbar, String keyContext) {
        if (null == tbar) {
            return;
        }
        for (Action a : tbar.getActions()) {
            if (a instanceof IdeAction) {
                setupAccelerator((IdeAction)a, keyContext);
            }
        }
    }

    /**
     * Queued on the event queue by scheduleAcceleratorChangeNotification; one run fires a single
     * key stroke options change event.
     */
    private static class AcceleratorChangeNotification implements Runnable {
        AcceleratorChangeNotification() {
        }

        @Override
        public void run() {
            // The flag is cleared before firing, so an accelerator change made from here on queues
            // a fresh notification instead of being lost.
            acceleratorChangeNotificationPending = false;
            // Turn off the AAKEYSTROKE_CHANGE_LISTENER
            // (otherwise it calls setupAccelerator while the change event is fired)
            getActionAcceleratorKeystrokeChangeListener().setEnabled(false);
            // The shared listener is switched off around this call so it does not react to the
            // event this runnable fires itself.
            Ide.getSettings().getKeyStrokeOptions().fireChangeEvent();
            getActionAcceleratorKeystrokeChangeListener().setEnabled(true);
        }
    }


    /**
     * True from scheduling until the queued run starts; while it is true, further changed
     * accelerators add no more runnables, so five actions changed in one pass lead to one change
     * event.
     */
    private static boolean acceleratorChangeNotificationPending;

    private static void scheduleAcceleratorChangeNotification() {
        if (!acceleratorChangeNotificationPending) {
            acceleratorChangeNotificationPending = true;
            SwingUtilities.invokeLater(new AcceleratorChangeNotification());
        }
    }

    /**
     * Runs the task inline when already on the event dispatch thread, so the caller sees its
     * effects on return; from any other thread it is only queued.
     */
    public static void runOnEventDispatchThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public static void setupAccelerator(IdeAction action) {
        setupAccelerator(action, null);
    }

    public static void setupAccelerator(IdeAction action, final String keyContext) {
        setupAccelerator(action, true, keyContext);
    }

    /**
     * The accelerator is searched for in order: the named context's local map, then the global
     * map, then each local map until one gives a keystroke.
     */
    private static void setupAccelerator(IdeAction action, boolean addListener, String keyContext)
    {
        if (null == action) {
            return;
        }
        KeyStrokeOptions options =
            Ide.getSettings().getKeyStrokeOptions();
        int cmdId = action.getCommandId();
        KeyStroke keyStroke = null;
        // A null or empty keyContext skips the context lookup and starts at the global map.
        if (keyContext != null && !keyContext.isEmpty()) {
            KeyStrokeContext context =
                Ide.getKeyStrokeContextRegistry().getContext(keyContext);
            KeyStrokeMap ksm = options.getLocalKeyMap(context);
            ksm = solvePostponedLoad(ksm);
            if (null != ksm) {
                keyStroke = KeyUtil.getBestAccelerator(ksm, cmdId);
            }
        }
        if (null == keyStroke) {
            KeyStrokeMap keyMap = options.getGlobalKeyMap();
            keyStroke =
                    KeyUtil.getBestAccelerator(keyMap, cmdId);
        }
        if (keyStroke==null) {
            HashMap hm = options.getLocalKeyMaps();
            if (hm!=null) {
                // The local maps come from a HashMap whose iteration order is not fixed, so when
                // several local maps bind the command, any of them may supply the keystroke.
                Iterator it = hm.values().iterator();
                while (keyStroke == null && it.hasNext()) {
                    KeyStrokeMap v = (KeyStrokeMap) it.next();
                    keyStroke = KeyUtil.getBestAccelerator(v, cmdId);
                }
            }
        }

        if (keyStroke != null) {
            // Update the tooltip
            StringBuffer sb = new StringBuffer(20);
            sb.append(" (");
            String keyModifiers =
                KeyEvent.getKeyModifiersText(keyStroke.getModifiers());
            if (null != keyModifiers && keyModifiers.length() > 0) {
                sb.append(keyModifiers);
                sb.append("+");
            }
            sb.append(KeyEvent.getKeyText(keyStroke.getKeyCode()));
            sb.append(")");
            String newSuffix = sb.toString();
            // Only replace the accelerator when the tooltip suffix changed
            if (!newSuffix.equals(action.getValue("last-tooltip-suffix"))) {
                // The stored suffix is compared on the next call; when it has not changed, the
                // accelerator is not rewritten and no notification is scheduled.
                action.putValueDirectly(Action.ACCELERATOR_KEY, keyStroke);
                // Remember for next time which tooltip we used to add...
                action.putValueDirectly("last-tooltip-suffix", newSuffix);
            
                // Only the public path passes true; the listener's refresh passes false, so it
                // neither schedules a notification nor registers the action again.
                if (addListener) {
                    scheduleAcceleratorChangeNotification();
                }
            }

            // Note that we should have the change listener in place so it does a setupAccelerator
            // triggered by HotKeys changed event
            if (addListener) {
                // Registered even when the suffix did not change; add skips actions already
                // tracked, so repeated calls keep one entry.
                getActionAcceleratorKeystrokeChangeListener().add(action);
            }
        }
    }
    
    /**
     * Shared listener made on first use by the getter below; making it also registers it with the
     * key stroke options.
     */
    private static ActionAcceleratorKeystrokeChangeListener AAKEYSTROKE_CHANGE_LISTENER;

    private static ActionAcceleratorKeystrokeChangeListener getActionAcceleratorKeystrokeChangeListener() {
        if (null == AAKEYSTROKE_CHANGE_LISTENER) {
            AAKEYSTROKE_CHANGE_LISTENER =
                    new ActionAcceleratorKeystrokeChangeListener();
        }
        return AAKEYSTROKE_CHANGE_LISTENER;
    }

    /*
     * Update key accelerator keys when key map updates.
     */
    private static class ActionAcceleratorKeystrokeChangeListener implements ChangeListener {
        /**
         * Weak references, so tracking does not keep actions reachable; cleared references are
         * dropped in stateChanged.
         */
        private Collection<WeakReference<IdeAction>> _actions =
            new ArrayList<WeakReference<IdeAction>>();

        public ActionAcceleratorKeystrokeChangeListener() {
            Ide.getSettings().getKeyStrokeOptions().addChangeListener(this);
        }

        /**
         * Duplicates are tested with equals on the live referents, under the same lock as
         * stateChanged.
         */
        public void add(IdeAction action) {
            assert action != null;
            synchronized (_actions) {
                if (!contains(action)) {
                    _actions.add(new WeakReference<IdeAction>(action));
                }
            }
        }

        /**
         * Linear scan; a cleared reference yields null and never equals the action.
         */
        private boolean contains(IdeAction action) {
            assert action != null;
            synchronized (_actions) {
                Iterator iter = _actions.iterator();
                while (iter.hasNext()) {
                    if (action.equals(((WeakReference)iter.next()).get())) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Cleared and set again by AcceleratorChangeNotification around its own change event.
         */
        private boolean _enabled = true;

        public void setEnabled(boolean enabled) {
            _enabled = enabled;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            if (!_enabled) {
                return;
            }
            synchronized (_actions) {
                Collection collWithEmpties = new ArrayList();
                Iterator iter = _actions.iterator();
                while (iter.hasNext()) {
                    WeakReference<IdeAction> ref =
                        (WeakReference<IdeAction>)iter.next();
                    IdeAction ia = ref.get();
                    if (ia != null) {
                        setupAccelerator(ia, false,null);
                    } else {
                        collWithEmpties.add(ref);
                    }
                }
                if (!collWithEmpties.isEmpty()) {
                    _actions.removeAll(collWithEmpties);
                }
            }
        }
    }

    /**
     * Replaces any existing border with a TitledBorder showing the title.
     */
    public static void makeTitledBorder(final JComponent c, final String title) {
        c.setBorder(new TitledBorder(title));
    }


    /**
     * Writes the table model as XML to the file in the given encoding through an XMLFormatter
     * whose printColumn is overridden; the stream chain is file, buffer, then a writer for that
     * encoding.
     */
    public static void tableToXml(final ResultsFormatterWrapper tableModel,
                                  String dumpFile, String encoding,
                                  final boolean ignoreRowid,
                                  final boolean isNLS) throws
        IOException
    {
        final XMLFormatter xmlFormatter = new XMLFormatter() {
            public void printColumn(Object value, int rowIdx,
                                    int colIdx) throws IOException {
                if (isNLS) {
                    // For NLS simply use the standard super call, this will 
                    // output a proper xml file
                    super.printColumn(value, rowIdx, colIdx);
                    return;
                }
                // Outside NLS mode, row 0 is skipped only when ignoreRowid is false; with
                // ignoreRowid true it is written like any other row.
                if (rowIdx == 0 && !ignoreRowid) // ignore because header
                {
                    return;
                }
                // Element name is the column name with spaces and slashes made underscores, e.g.
                // "Order Date/Time" becomes <Order_Date_Time>, written after two tabs.
                String columnName = this.getColumnName(colIdx);
                write("\t\t<" +
                      columnName.replace(' ', '_').replace('/', '_') + ">");
                write("<![CDATA[");

                if (value != null) {
                    // The value goes through getValue before it is written; e.g. a]]>b is written
                    // as a]]]]><![CDATA[>b, which a parser joins back into a]]>b.
                    value = getValue(value);
                    // split any "]]>" so the value cannot end the CDATA section
                    write(value.toString().replace("]]>", "]]]]><![CDATA[>"));
                }
                // The CDATA section is opened and closed even for a null value, so null gives an
                // element holding an empty CDATA section.
                write("]]>");
                write("</" + columnName.replace(' ', '_').replace('/', '_') + ">" +
                      getLineTerminator());
            }
        };
        // Only the outermost stream created is closed in the finally block: the writer when it
        // exists, otherwise the file stream, e.g. when the encoding name is rejected; close
        // failures there are logged, not thrown.
        File dumpfile = new File(dumpFile);
        FileOutputStream fileOut = null;
        OutputStreamWriter writer = null;
        try {
            fileOut = new FileOutputStream(dumpfile);
            BufferedOutputStream fstream = new BufferedOutputStream(fileOut);
            writer = new OutputStreamWriter(fstream, encoding);
            xmlFormatter.setDataProvider(tableModel);
            xmlFormatter.setOutWriter(writer);
            xmlFormatter.setResult(false);
            xmlFormatter.print();
            writer.close();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.warn(UIUtils.class, e);
                }
            } else if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    Logger.warn(UIUtils.class, e);
                }
            }
        }
    }

    public static String stripElipses(String s) {
        // Removes one trailing "..." only: "Save As..." gives "Save As", "A....." gives "A.." and
        // "A..b" is returned unchanged.
        Matcher match = Pattern.compile("\\.\\.\\." + "$").matcher(s);
        if (match.find()) {
            return s.substring(0, match.start());
        }
        return s;
    }

    /**
     * Defaults to 14 as buttonsToShow and a modal dialog.
     */
    public static JEWTDialog createPanelDialog(JPanel dialogPanel,
                                               String title, ActionListener actionListener) {
        return createPanelDialog(dialogPanel, title, actionListener,
                                 14, true);
    }

    /**
     * Passes no action listener and no change listener.
     */
    public static JEWTDialog createTabbedPanelDialog(JPanel[] dialogPanels,
                                                     String[] tabTitles,
                                                     String title,
                                                     SQLDialogHelpProvider helpprovider) {
        return createTabbedPanelDialog(dialogPanels, tabTitles, title, null,
                                       helpprovider, null);
    }

    public static JEWTDialog createPanelDialog(JPanel dialogPanel,
                                               String title,
                                               ActionListener actionListener,
                                               boolean modal) {
        return createPanelDialog(dialogPanel, title, actionListener,
                                 14, modal);
    }

    public static JEWTDialog createTabbedPanelDialog(JPanel[] dialogPanels,
                                                     String[] tabTitles,
                                                     String title,
                                                     ActionListener actionListener) {
        return createTabbedPanelDialog(dialogPanels, tabTitles, title,
                                       actionListener, null, null);
    }


    public static JEWTDialog createTabbedPanelDialog2(JPanel[] dialogPanels,
            String[] tabTitles, String title,
            ActionListener actionListener) {
        return createTabbedPanelDialog2(dialogPanels, tabTitles, title,
                                               actionListener, null, null);
    }
    
    public static JEWTDialog createTabbedPanelDialog(JPanel[] dialogPanels,
                                                     String[] tabTitles,
                                                     String title,
                                                     ActionListener actionListener,
                                                     HelpProvider helpprovider) {
        return createTabbedPanelDialog(dialogPanels, tabTitles, title,
                                       actionListener, helpprovider, null);
    }


    /**
     * Adds one tab per panel in array order, reading tabTitles at the same index, so tabTitles
     * needs at least as many entries as dialogPanels; an empty array gives a dialog with no tabs
     * and no focus component.
     */
    public static JEWTDialog createTabbedPanelDialog(JPanel[] dialogPanels,
                                                     String[] tabTitles,
                                                     String title,
                                                     ActionListener actionListener,
                                                     HelpProvider helpprovider, ChangeListener changeListener) {
        final JTabbedPane dialogPane = new JTabbedPane();
        dialogPane.setUI(new CustomTabbedPaneUI());
        Component comp = null;
        for (int i = 0; i < dialogPanels.length; i++) {
            if (0 == i) {
                // Only direct children of the first panel are checked for the initial focus
                // component; nested children are not searched.
                Component[] components =
                    dialogPanels[i].getComponents();
                for (Component c : components) {
                    // Takes the first focusable child that is not a read-only text field, e.g.
                    // children [read-only JTextField, editable JTextField] pick the second.
                    if (c.isFocusable() && (!(c instanceof JTextField) ||
                                            ((JTextField)c).isEditable())) {
                        comp = c;
                        break;

                    }
                }
            }
            dialogPane.addTab(tabTitles[i], dialogPanels[i]);
        }

        if (helpprovider != null) {
            dialogPane.putClientProperty("JEWT.HelpProvider", helpprovider);
        } else {
            // The fallback provider asks the IDE help system for help on whichever tab panel is
            // selected when help is requested.
            dialogPane.putClientProperty("JEWT.HelpProvider",
                                         new HelpProvider() {
                        public void showHelp(Component component) throws
                            HelpUnavailableException {
                            HelpSystem.getHelpSystem().showHelp((JComponent)dialogPane.getSelectedComponent());
                        }
                    });
        }
        JEWTDialog dlg =
            OnePageWizardDialogFactory.createJEWTDialog(dialogPane, comp, UIUtils.stripElipses(title),
                                                        14);

        if (actionListener != null) {
            dlg.addActionListener(actionListener);
        }
        if (changeListener != null) {
            dialogPane.addChangeListener(changeListener);
        }
        // pack runs after setSize, so the final size follows the content's preferred size rather
        // than the 600 by 300 set first.
        dlg.setSize(600, 300);
        dlg.pack();

        // Centered over the IDE main window, and disposed rather than hidden when closed.
        IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
        dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        return dlg;
    }
    
    /**
     * Differs from createTabbedPanelDialog: each panel's border is replaced by an etched one, no
     * initial focus component is set, 28 is passed to the factory, and the dialog's preferred size
     * is taken from the tab pane after packing.
     */
    public static JEWTDialog createTabbedPanelDialog2(JPanel[] dialogPanels,
            String[] tabTitles, String title,
            ActionListener actionListener,
            HelpProvider helpprovider, ChangeListener changeListener) {
        final JTabbedPane dialogPane = new JTabbedPane();
        dialogPane.setUI(new CustomTabbedPaneUI());
        for (int i = 0; i < dialogPanels.length; i++) {
            dialogPanels[i].setBorder(BorderFactory.createEtchedBorder());
            dialogPane.addTab(tabTitles[i], dialogPanels[i]);
        }

        if (helpprovider != null) {
            dialogPane.putClientProperty("JEWT.HelpProvider", helpprovider);
        } else {
            dialogPane.putClientProperty("JEWT.HelpProvider",
                                         new HelpProvider() {
                        public void showHelp(Component component) throws
                            HelpUnavailableException {
                            HelpSystem.getHelpSystem().showHelp((JComponent)dialogPane.getSelectedComponent());
                        }
                    });
        }
        JEWTDialog dlg =
            OnePageWizardDialogFactory.createJEWTDialog(dialogPane, null, UIUtils.stripElipses(title),
                                                        28);

        if (actionListener != null) {
            dlg.addActionListener(actionListener);
        }
        if (changeListener != null) {
            dialogPane.addChangeListener(changeListener);
        }
        dlg.setSize(600, 300);
        dlg.pack();
        dlg.setPreferredSize(dialogPane.getPreferredSize());
        IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
        dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        return dlg;
    }

    public static JEWTDialog createPanelDialog(JPanel dialogPanel,
                                               String title,
                                               ActionListener actionListener,
                                               int buttonsToShow) {
        // Always modal.
        return createPanelDialog(dialogPanel, title, actionListener,
                                 buttonsToShow, true);
    }

    /**
     * The dialog size is the panel's preferred size at call time plus 150 wide and 100 high, e.g.
     * 400 by 200 becomes 550 by 300, before any size saved for this title is applied.
     */
    public static JEWTDialog createPanelDialog(JPanel dialogPanel,
                                               String title,
                                               ActionListener actionListener,
                                               int buttonsToShow,
                                               boolean modal) {
        Dimension panelSize = dialogPanel.getPreferredSize();
        // adding pad in advance
        panelSize.setSize(panelSize.getWidth() + 150, panelSize.getHeight() + 100);
        JEWTDialog dlg =
            OnePageWizardDialogFactory.createJEWTDialog(dialogPanel, null, stripElipses(title),
                                                        buttonsToShow);
                                                        
        if (actionListener != null)
            dlg.addActionListener(actionListener);
        dlg.setModal(modal);
        // A non-null HELP_TEXT client property that is not a String fails the cast below.
        if (dialogPanel.getClientProperty(HELP_TEXT)!=null) {
            String helpText = (String) dialogPanel.getClientProperty(HELP_TEXT);
            dialogPanel.putClientProperty("JEWT.HelpProvider", new SQLDialogHelpProvider(helpText));
        }
        dlg.setSize(panelSize);
        // The size key uses the title before stripping, so "Save..." and "Save" keep separate
        // saved sizes.
        DialogSizeKeeper.attachToComponent(dlg, title + ".dialogSize");

        // A null relative component centers the dialog on the screen rather than over the IDE
        // window.
        dlg.setLocationRelativeTo(null);
        
       dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        return dlg;
    }

    /**
     * Walks up the parents of the permanent focus owner until it reaches the component, runs out
     * of parents or reaches a Window; true only when it stopped at the component. No focus owner
     * gives false.
     */
    public static boolean containsPermanentFocusOwner(Component component) {
        KeyboardFocusManager ev =
            KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component permanentFocusOwner = ev.getPermanentFocusOwner();
        boolean contains = false;
        // The component test comes before the Window test, so a Window passed in still matches
        // when the walk reaches it.
        while (permanentFocusOwner != null &&
               permanentFocusOwner != component &&
               !(permanentFocusOwner instanceof Window)) {
            permanentFocusOwner = permanentFocusOwner.getParent();
        }
        if (permanentFocusOwner == component) {
            contains = true;
        }
        return contains;
    }


    /**
     * Wraps the work in runOnEventDispatchThread, so it runs inline on the event dispatch thread
     * and is queued from any other thread.
     */
    public static void addMnemonicSolver(final ContextMenu contextMenu) {
        runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    addMnemonicSolverImpl(contextMenu);
                }
            });
    }

    /**
     * One listener serves the whole menu: each time the menu or a submenu is about to show, it
     * registers itself on that menu's submenus and recomputes mnemonics for that menu's labels
     * only.
     */
    private static void addMnemonicSolverImpl(ContextMenu contextMenu) {
        JPopupMenu cm = contextMenu.getGUI(true);
        cm.addPopupMenuListener(new PopupMenuListener() {
                // A single solver is shared by every menu this listener serves and is cleared
                // before each use.
                MnemonicSolver solver = new MnemonicSolver();

                @Override
                public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    solveMenuLabels((JPopupMenu)e.getSource());
                }

                private void solveMenuLabels(JPopupMenu pmenu) {
                    Component[] components = pmenu.getComponents();
                    // Continue to register sub menus as they become visible and re-assigning
                    // menu labels as they are displayed.
                    for (Component component : components) {
                        if (component instanceof JMenu) {
                            JPopupMenu subPmenu =
                                ((JMenu)component).getPopupMenu();
                            // Removing before adding keeps one registration per submenu however
                            // often the parent menu is shown.
                            subPmenu.removePopupMenuListener(this);
                            subPmenu.addPopupMenuListener(this);
                        }
                    }
                    solver.clear();
                    solver.addMenuLabels(pmenu);
                    solver.solve();

                }

                @Override
                public final void popupMenuCanceled(PopupMenuEvent e) {
                }
            });

    }

    /*
     * Find if any application modal Dialog windows are active and displaying
     */
    public static boolean isModalDialogShowing() {
        // Checks every window of the application, not only IDE windows; a modal dialog that exists
        // but is not showing does not count.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof Dialog) {
                if(((Dialog)w).isModal()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Gives the button a small square border, no filled content area, rollover painting, zero
     * margin, and no focus, either by click or by keyboard traversal.
     */
    public static void configureAsSmallSquareButton(final AbstractButton button) {
        button.setBorder(new SmallSquareButtonBorder());
        button.setContentAreaFilled(false);
        button.setRolloverEnabled(true);
        button.setRequestFocusEnabled(false);
        button.setFocusable(false);
        button.setMargin(new Insets(0, 0, 0, 0));
    }


    public abstract static class MousePopupTriggerListener extends
        MouseAdapter {
        /**
         * Both press and release are checked because which of them reports isPopupTrigger depends
         * on the platform.
         */
        public void mousePressed(final MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(final MouseEvent e) {
            showPopup(e);
        }

        private final void showPopup(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                doPopup(e);
            }
        }

        /**
         * Called only for events whose isPopupTrigger is true.
         */
        protected abstract void doPopup(final MouseEvent e);
    }
    
    // This "interface" is used to provide the plumbing needed to add a "special" action
    // to the Toolbar menu when presented
    public interface MenuItemProvider {
                /**
                 * Matched against an action's ACTION_COMMAND_KEY in addAction; registering another
                 * provider with the same key replaces the earlier one.
                 */
                public String getActionCommandKey();
                /**
                 * May return null, in which case nothing is added to the menu for that action.
                 */
                public JMenuItem getMenuItem(Context context);
    }

    /**
     * This is used to add a "Toolbar" selection to a ContextMenu so that we can view
     * and invoke actions that typically only appear on the main Toolbar.
     */
    public static void addToolbarActionsMenu(ContextMenu contextMenu, Toolbar toolbar) {
        // A null menu, null toolbar or missing context leaves the context menu unchanged.
        if(null==contextMenu || null == toolbar) {
            return;
        }
        Context context = contextMenu.getContext();
        if(null==context) {
            return;
        }
        // Created in its own section, whose value is the dynamic context menu section minus 0.02.
        JMenu menu = contextMenu.createMenu(menuLabel, 1,SECTION_TOOLBAR_ACTIONS_CTXT_MENU);
        addActionsFromContainer(toolbar, context, menu);
        // add to menu only if it has stuff to show in it
        if(menu.getPopupMenu().getComponentCount()>0) {
            contextMenu.add(menu, SECTION_TOOLBAR_ACTIONS_CTXT_MENU);
        }

    }
    
    /**
     * The two menu-button branches are tested first, so such a button becomes a submenu rather
     * than a single item; components matching no branch, such as separators, are skipped.
     */
    private static void addActionsFromContainer(Container container, Context context, JMenu menu) {
        for(Component component : container.getComponents()) {
            if(component instanceof MenuToolButton) {
                MenuToolButton menuToolButton = (MenuToolButton)component;
                JMenu submenu = new JMenu(getButtonText(menuToolButton));
                Action action = menuToolButton.getAction();
                addAction(action, context, submenu);
                // add buttons and menuitems for popup
                addActionsFromContainer(menuToolButton, context, submenu);
                if(submenu.getPopupMenu().getComponentCount()>0) {
                    Ide.getMenubar().add(submenu, menu);
                }
            } else if(component instanceof ActionMenuToolButton) {
                ActionMenuToolButton menuToolButton = (ActionMenuToolButton)component;
                JMenu submenu = new JMenu(getButtonText(menuToolButton));
                Action action = menuToolButton.getAction();
                addAction(action, context, submenu);
                // add buttons and menuitems for popup
                addActionsFromContainer(menuToolButton.getPopup(), context, submenu);
                if(submenu.getPopupMenu().getComponentCount()>0) {
                    Ide.getMenubar().add(submenu, menu);
                }
            } else if (component instanceof ToolbarItem) {
                addAction(((ToolbarItem)component).getAction(),context, menu);
            } else if (component instanceof AbstractButton) {
                addAction(((AbstractButton)component).getAction(),context, menu);
            }
        }
    }
    
    /**
     * Falls back in order to the accessible name, then the action's NAME, then its
     * SHORT_DESCRIPTION, e.g. an icon-only button with accessible name "Run" gives "Run"; the
     * result can still be null or empty.
     */
    private static String getButtonText(AbstractButton menuToolButton) {
        String txt = menuToolButton.getText();
        if(null==txt || txt.isEmpty()) {
            txt = menuToolButton.getAccessibleContext().getAccessibleName();
        }
        if(null==txt || txt.isEmpty()) {
            txt = (String) menuToolButton.getAction().getValue(Action.NAME);
        }
        if(null==txt || txt.isEmpty()) {
            txt = (String) menuToolButton.getAction().getValue(Action.SHORT_DESCRIPTION);
        }
        return txt;
    }
    /**
     * A provider registered for the action's command key takes precedence; a ToggleAction gets an
     * IDE toggle item; anything else is added directly. A null action adds nothing.
     */
    private static void addAction(Action action, Context context, JMenu menu) {
        if(null==action) {
            return;
        }
        Object key = action.getValue(Action.ACTION_COMMAND_KEY);
        MenuItemProvider mip = getMenuItemProvider(key);
        if(mip !=null) {
            JMenuItem mi = mip.getMenuItem(context);
            if(mi!=null) {
                Ide.getMenubar().add(mi,menu);
            }
        } else if(action instanceof ToggleAction) {
            // remove any old menu first
            Container pmenu = (Container)menu.getPopupMenu();
            if(pmenu!=null) {
                // Items already bound to the same toggle action are removed first, so showing the
                // menu again does not list the toggle twice.
                for(Component component : pmenu.getComponents()) {
                    if(component instanceof JMenuItem && action == ((JMenuItem)component).getAction()) {
                        menu.remove(component);
                    }
                }
            }
            Ide.getMenubar().add(Ide.getMenubar().createMenuItem((ToggleAction)action),menu);
        } else {
            menu.add(action);
        }


    }

    /**
     * Keyed by the provider's command key.
     */
    public static void registerMenuItemProvider(MenuItemProvider provider) {
        itemProviderMap.put(provider.getActionCommandKey(), provider);
    }

    private static MenuItemProvider getMenuItemProvider(Object key) {
        return itemProviderMap.get(key);
    }


    /**
     * These fields are initialized before the static block further down, which registers a
     * listener that reads them.
     */
    private static float SECTION_TOOLBAR_ACTIONS_CTXT_MENU = MenuConstants.SECTION_DYNAMIC_CTXT_MENU - 0.02f;
    private static String menuLabel = Messages.getString("ToolbarActionsMenu.label");
    private static Map<Object, MenuItemProvider> itemProviderMap = new HashMap<Object, MenuItemProvider>();
    /**
     * Adds the toolbar-actions submenu only to context menus opened from the keyboard, using the
     * given toolbar or, when it is null, the toolbar of the context's view.
     */
    public static class ToolbarActionsContextMenuListener implements ContextMenuListener {
        private Toolbar toolbar;
        public ToolbarActionsContextMenuListener(Toolbar _toolbar) {
            this.toolbar = _toolbar;
        }
        public Toolbar getToolbar() {
            return toolbar;
        }

        @Override
        public void menuWillShow(final ContextMenu contextMenu) {
            Toolbar tb = toolbar;
            final Context context = contextMenu.getContext();
            // Mouse-opened menus return here with nothing added.
            if(!isKeyboardPopup(context)) {
                return ;
            }
            // A null toolbar here ends the call in addToolbarActionsMenu's null check.
            if(null==tb) {
                View view =null == context ? null : context.getView();
                tb = null == view ? null : view.getToolbar();
            }
            addToolbarActionsMenu(contextMenu, tb);
        }

        @Override
        public void menuWillHide(ContextMenu contextMenu) {
        }

        @Override
        public boolean handleDefaultAction(Context context) {
            return false;
        }
    }

    static {
        // Runs once, when the class is initialized; in a headless environment no listener is
        // registered.
        if (!GraphicsEnvironment.isHeadless()) {
            EditorManager.getEditorManager().getContextMenu().addContextMenuListener(new ToolbarActionsContextMenuListener(null));
        }
    }

    /*
     * Find if KeyboardPopup or not based on Context
     */
    public static final boolean isKeyboardPopup(final Context context) {
        // A keyboard-opened popup is recognized by a MouseEvent whose button is NOBUTTON; a right
        // click reports BUTTON3 and gives false, as do a null context, a null event or a non-mouse
        // event.
        EventObject event = null == context ? null : context.getEvent();
        if (event == null || !(event instanceof MouseEvent) ||
            MouseEvent.NOBUTTON != ((MouseEvent)event).getButton()) {
            return false;
        }
        return true;
    }
    
    /**
     * Set enabled property to false for component and all of its subcomponents.
     * 
     * @return List of disabled Components. To be used with enableComponent().
     */
    public static List<Component> disableComponent(Component component) {
        // Only components that were enabled are disabled and listed, so enableComponents with this
        // list leaves components that were already disabled as they were.
        List<Component> disabledComponents = new ArrayList<Component>();
        disableComponent(component, disabledComponents);
        return Collections.unmodifiableList(disabledComponents);
    }

    /**
    * Set enabled property to enable param for component and all of its subcomponents.
    * 
    * @return List of changed Components.
    */
    public static List<Component> enableComponent(Component component, boolean enable) {
        // True enables the subtree and false disables it; the returned read-only list holds just
        // the components whose state changed.
        List<Component> disabledComponents = new ArrayList<Component>();
        if(enable){
            enableComponent(component, disabledComponents);
        }
        else{
            disableComponent(component, disabledComponents);
        }
        return Collections.unmodifiableList(disabledComponents);
    }

    
    /**
     * Set enabled property to true for component and all of its subcomponents.
     * 
     * @return List of enabled Components.
     */
    public static List<Component> enableComponent(Component component) {
        // Lists only components that were disabled before the call.
        List<Component> enablededComponents = new ArrayList<Component>();
        enableComponent(component, enablededComponents);
        return Collections.unmodifiableList(enablededComponents);
    }

    /**
     * Re-enable the given components.
     * 
     * To be used with UIUtils.disableComponent
     * 
     * @param disabledComponents List of disabled components
     */
    public static void enableComponents(List<Component> disabledComponents) {
        // Sets each listed component enabled without checking its current state.
        for (Component component : disabledComponents) {
            component.setEnabled(true);
        }
    }

    /**
     * Pre-order walk; children of a container are visited whether or not the container itself
     * changed state.
     */
    private static void disableComponent(Component component,
                                         List<Component> disabledComponents) {
        if (component.isEnabled()) {
            component.setEnabled(false);
            disabledComponents.add(component);
        }
        if (component instanceof Container) {
            Component[] components =
                ((Container)component).getComponents();
            for (Component childComponent : components) {
                disableComponent(childComponent, disabledComponents);
            }
        }
    }
    
    private static void enableComponent(Component component,
                                         List<Component> enablededComponents) {
        if (!component.isEnabled()) {
            component.setEnabled(true);
            enablededComponents.add(component);
        }
        if (component instanceof Container) {
            Component[] components =
                ((Container)component).getComponents();
            for (Component childComponent : components) {
                enableComponent(childComponent, enablededComponents);
            }
        }
    }
    
    /*
     * Finds the first component of a given type with traversal into sub-components.
     * E.g. 
     *   UIUtils.findFirstOfType(basicEditorPane, JScrollPane.class);
     */

    public static <T> T findFirstOfType(JComponent comp, Class<T> clazz) {
        // Checks the component itself first, then children depth-first in child order, returning
        // the first match or null.
        T cc = null;
        if (clazz.isAssignableFrom(comp.getClass())) {
            cc = clazz.cast(comp);
        }
        if (null == cc) {
            // only descend into children which are JComponents
            for (Component c : comp.getComponents()) {
                if (c instanceof JComponent) {
                    cc = findFirstOfType((JComponent)c, clazz);
                    if (cc != null) {
                        break;
                    }
                }
            }
        }
        return cc;
    }

    /**
     * Collects matches in pre-order, the component itself first; for a panel holding two buttons
     * and a JButton class, that gives both buttons.
     */
    public static <T> List<T> findAllOfType(JComponent comp, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        if (clazz.isAssignableFrom(comp.getClass())) {
            list.add(clazz.cast(comp));
        }
        for (Component c : comp.getComponents()) {
            if (c instanceof JComponent) {
                List<T> list2 = findAllOfType((JComponent)c, clazz);
                list.addAll(list2);
            }
        }
        return list;
    }

    

    public static BasicFindToolbarController createFindToolbarController(BasicEditorPane editor) {
        return createFindToolbarController(editor,false, true);
    }

    /**
     * Adds a close button after a stretching filler at the end of the first toolbar; clicking it
     * hides the find bar. The toolbars component must have at least one child, and that child must
     * be a JComponent.
     */
    public static BasicFindToolbarController createFindToolbarController(BasicEditorPane editor, boolean canReplace, boolean showOptions) {
        final BasicFindToolbarController controller =
               new BasicFindToolbarController(editor, canReplace, showOptions);

        final JComponent toolbars = controller.getToolbarsComponent();
        toolbars.setBorder(JavatoolsBorderFactory.createBottomBorder(new Color(208,208,208)));
        final JComponent firstToolbar = (JComponent)toolbars.getComponent(0);
        JButton closeButton =
            new SmallSquareButton(OracleIcons.getIcon("extras/close-default.png"), Messages.getString("CustomTabbedPane.1"));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.setFindShowing(false);
            }
        });
        closeButton.setFocusable(true);

        // The filler can widen up to Short.MAX_VALUE, taking up spare width ahead of the close
        // button in layouts that honour maximum sizes.
        Box.Filler h1 = new Box.Filler(new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0), new Dimension(Short.MAX_VALUE, 0));
        firstToolbar.add(h1);
        closeButton.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        firstToolbar.add(closeButton);
        return controller;    
    }

    /**
     * Searches the whole subtree below c, including c itself, for a component that has focus,
     * rather than walking up from the focus owner.
     */
    public static boolean isAncestorOfFocusedComponent(Component c) {
        if (c.hasFocus()) {
            return true;
        }
        if (c instanceof Container) {
            Container container = (Container)c;
            int componentCount = container.getComponentCount();
            for (int cursor = 0; cursor < componentCount; cursor++) {
                if (isAncestorOfFocusedComponent(container.getComponent(cursor))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when comp is c or anywhere in c's subtree, found by searching downward from c.
     */
    public static boolean isAncestorOfComponent(Component c, Component comp) {
        if (c == comp) {
            return true;
        }
        if (c instanceof Container) {
            Container container = (Container)c;
            int componentCount = container.getComponentCount();
            for (int cursor = 0; cursor < componentCount; cursor++) {
                if (isAncestorOfComponent(container.getComponent(cursor), comp)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Routes IDE actions to a child view's context while focus is inside that view; the view is
     * held weakly, and once it is collected the controller removes itself from the action it is
     * called for.
     */
    private static class ChildViewController implements Controller {
        WeakReference<View> childViewRef;
        
        public ChildViewController(View childView) {
            childViewRef = new WeakReference<View>(childView);
        }

        /**
         * Returns null when the view is gone, focus is outside the view, or the view's context
         * equals the given one; a null result makes both handleEvent and update return false.
         */
        private Context getChildContext(IdeAction ideAction, Context context) {
            Context newContext = null;
            View childView = childViewRef.get();
            if (null == childView) {
                ideAction.removeController(this);
            } else {
                // only execute action on child when focus is inside child view
                if (isAncestorOfFocusedComponent(childView.getGUI())) {
                    newContext = childView.getContext();
                    if (context != null && context.equals(newContext)) {
                        newContext = null;
                    }
                }
            }
            return newContext;
        }

        @Override
        public boolean handleEvent(IdeAction ideAction, Context context) {
            boolean ret = false;
            Context newContext = getChildContext(ideAction, context);
            if (newContext != null) {
                ret = true;
                try {
                    ideAction.performAction(newContext);
                } catch (Throwable e) {
                    Logger.warn(ideAction.getClass(), String.valueOf(ideAction.getValue("Name")),e);
                }
            }
            return ret;
        }

        @Override
        public boolean update(IdeAction ideAction, Context context) {
            boolean ret = false;
            Context newContext = getChildContext(ideAction, context);
            if (newContext != null) {
                ret = true;
                try {
                    ideAction.updateAction(newContext);
                } catch (Exception e) {
                    Logger.warn(ideAction.getClass(), String.valueOf(ideAction.getValue("Name")),e);
                }
            }
            return ret;
        }
    }

    /**
     * One controller instance is added to every given action, and that instance is returned.
     */
    public static Controller addChildViewController(View childView, Collection<IdeAction> ideActions) {
        ChildViewController controller = new ChildViewController(childView);
        for (IdeAction action : ideActions) {
            action.addController(controller);
        }
        return controller;
    }

    /**
     * Returns the active window if it descends from the IDE main window,
     * otherwise the main window.
     */
    public static Window getOurActiveWindow() {
        // Keeps the active window only when it is the main window or lies in its parent chain;
        // otherwise the main window is returned.
        Container w = Ide.getMainWindow();
        Window aw = FocusManager.getCurrentManager().getActiveWindow();
        if (SwingUtilities.isDescendingFrom(aw, w)) {
            w = aw;
        }
        return (Window) w;
    }
}
