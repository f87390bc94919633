/*
 * Builds a submenu listing the tabs of the active editor container's current split pane, with one
 * radio item per tab. getMenuPresenter hands out an UpdatingMenu, and through DynamicMenuContent
 * its items are rebuilt from the split pane's editors model on each refresh. Picking an item
 * switches the split pane's tab control to that page index. The item at the split pane's current
 * editor position is shown as selected.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import oracle.ide.controls.customtab.CustomTab;
import oracle.ide.controls.customtab.DefaultCustomTabPage;

import org.openide.awt.DynamicMenuContent;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Shows submenu with the list of opened documents (editors). Item that is currently active
 * is shown as pressed.
 * <p><p>
 * The submenu is refreshed each time when an item needs to be shown in the menu
 * and when it's shown. So it reflects all the changes made to the editor / documents list.
 */
public class EditorsAction extends AbstractAction implements Presenter.Menu {

    public EditorsAction () {
        super(NbBundle.getMessage(EditorsAction.class, "CTL_EditorAction"));
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The action only carries a label, since the submenu does the work; a direct invocation
        // trips this assertion when assertions are enabled.
        assert false;
    }

    /**
     * Mnemonics takes the mnemonic marker out of the bundle label, so the menu shows clean text
     * with a mnemonic key.
     */
    public JMenuItem getMenuPresenter() {
        // we return item for the moment and in Menu listener populate the item again with submenu items
        JMenu menu = new UpdatingMenu();
		String label = NbBundle.getMessage(EditorsAction.class, "CTL_EditorAction");
		Mnemonics.setLocalizedText(menu, label);
        return menu;
    }

    /** DynamicMenuContent displaying editors list. */
    private static final class UpdatingMenu extends JMenu implements DynamicMenuContent {

        @Override
        public JComponent[] synchMenuPresenters(JComponent[] items) {
            // The passed items are ignored and the menu is rebuilt from scratch, so it reflects
            // the current tabs.
            return getMenuPresenters();
        }

        @Override
        public JComponent[] getMenuPresenters() {
            assert SwingUtilities.isEventDispatchThread() : "Must be called from AWT";
            // Drops the items from the previous build before deciding whether to repopulate.
            removeAll();
            TopComponent tc = WindowManager.getDefault().getRegistry().getActivated();
            if (tc instanceof NbEditorContainer) {
                setEnabled(true);
                NbEditorContainer container = (NbEditorContainer)tc;
                final ButtonGroup group = new ButtonGroup();


                TabGroup tg = container.getTabGroup();
                SplitPane split = null;
                if (tg != null)
                    split = tg.getCurrentSplitPane();

                if (null != split) {

                    final SplitPaneState splitState = split.getSplitPaneState();

                    // Captured as final so each item's listener can switch pages later.
                    final CustomTab tabs = split._editorTabs;

                    DefaultListModel tabModel = splitState.getEditorsModel();
                    
                    // With zero or one tab there is nothing to switch to, so control falls through
                    // and the menu is disabled.
                    if (tabModel.getSize() >= 2) {
                    for (int i=0; i < tabModel.getSize(); i++) {
                        final DefaultCustomTabPage tabPage = (DefaultCustomTabPage)tabModel.get(i);
                        final int tabIndex = i;
                            JRadioButtonMenuItem item = new JRadioButtonMenuItem();
                                String label = tabPage.getLabel();
                                // One page without a label disables the whole submenu and returns
                                // at once; any items already added stay in it.
                                if (null == label) {
                                    setEnabled(false);
                                    return new JComponent[] {this};
                                }
                                item.setText(tabPage.getLabel());
                                item.setToolTipText(tabPage.getTooltip());
                            
                            item.addActionListener (new ActionListener() {
                                public void actionPerformed(ActionEvent event) {
                                    // Uses the index captured when this menu was built.
                                    tabs.setSelectedPage(tabIndex);
                                }
                            });
                            // The shared ButtonGroup keeps at most one item selected.
                            item.setSelected(i == splitState.getCurrentEditorStatePos());
                            group.add (item);
                            add(item);
                        }
                        return new JComponent[] {this};
                    }
                    setEnabled(false);
                }
                else
                    setEnabled(false);
            } else {
                setEnabled(false);
            }
            
            // Every path returns the menu itself as its only presenter, whether enabled or not.
            return new JComponent[] {this};
        }
    
    }
}
