package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controls.customtab.CustomTab;
import oracle.ide.controls.customtab.CustomTabPage;
import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.help.HelpSystem;

/**
 * Tab strip plus a CardLayout panel; the strip's model and the cards are kept in step by position,
 * so the same index names a model page and its content component.
 */
public class CustomTabbedPane extends JPanel {

	protected static final long serialVersionUID = 1L;
	protected CustomTab _customTab;
	protected DefaultListModel _model;
	protected JPanel _content;
	protected List<ChangeListener> _listeners = new ArrayList<ChangeListener>();
	protected Map<CustomTabPage,List<ITabCloseListner>> _closeListenters = new HashMap<CustomTabPage,List<ITabCloseListner>>();
	
	private JMenuItem close_this = null;

	private JMenuItem close_others = null;

	private JMenuItem close_all = null;

	protected DefaultCustomTabPage clickedTab = null;
	
	private JMenuItem renameMenuItem;

    private CardLayout _cardLayout;


	public CustomTabbedPane() {
		this(new DefaultListModel(), 1);
	}

	public CustomTabbedPane(int placement) {
		
		this(new DefaultListModel(), placement);
	}
	
	/**
	 * Each item is built only once, so repeated calls keep the same listeners and add no
	 * duplicates.
	 */
	private final void createStaticMenuItems() {
		if (close_this == null) {
			// close this item
			close_this = new JMenuItem(Messages.getString("CustomTabbedPane.1")); 
			close_this.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					if (clickedTab != null) {
						removeTab(clickedTab);
					}
					repaint();
				}
			});
		}
		if (close_others == null) {
			// close others item
			close_others = new JMenuItem(Messages.getString("CustomTabbedPane.2")); 
			close_others.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (clickedTab != null) {
					    // remove all other pages in reverse order
					    for (int i = _model.size()-1; i >= 0; i--) {
					        Object o = _model.getElementAt(i);
					        if (o instanceof DefaultCustomTabPage) {
		                        if (o != clickedTab && ((DefaultCustomTabPage) o).isCloseable()) {
		                            removeTab((DefaultCustomTabPage )o);
		                        }
					        }
						}
					}
				}
			});
		}
		if (close_all == null) {
			// close all item
			close_all = new JMenuItem(Messages.getString("CustomTabbedPane.3")); 
			close_all.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeAllTabs();
					repaint();
				}
			});
		}
		if (renameMenuItem == null) {
            // rename item
            renameMenuItem = new JMenuItem(Messages.getString("CustomTabbedPane.rename")); 
            renameMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    renameTab(e.getSource());
                }
            });
        }
	}
	
	/** Rename the active tab.
     * Replace the label of the current tab in the tabbed pane.
     * 
     */
    protected void renameTab(Object source) {
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JLabel(Messages.getString("CustomTabbedPane.rename")), BorderLayout.WEST);
        DefaultCustomTabPage tab = (DefaultCustomTabPage)_customTab.getPage(getSelectedIndex());
        final JTextField name = new JTextField(tab.getLabel());
        name.addKeyListener(new KeyAdapter(){
            public void keyTyped(KeyEvent e){
                if(e.getKeyChar() == KeyEvent.VK_ENTER){ 
                    Component comp = (Component)e.getSource();
                    Component jepDialog = null;
                    
                    // Walks up the parents until a JEWTDialog is found; this assumes the field
                    // always sits inside one.
                    while (jepDialog == null) {
                        if (comp instanceof JEWTDialog) {
                            jepDialog = comp;
                        } else {
                            comp = comp.getParent();
                        }
                    }
                    
                    ((JEWTDialog)jepDialog).closeDialog(true);
                    doRename(name.getText()); 
                }
            }
        });
        p.add(name, BorderLayout.CENTER);
        HelpSystem.getHelpSystem().registerTopic(p, "f1_renametab_html"); 
        
        UIUtils.showPanelAsDialog(p, Messages.getString("CustomTabbedPane.rename_dialog"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((JEWTDialog)e.getSource()).closeDialog(true);
                doRename(name.getText()); 
            }
        });        
    }
    
    /** Rename the current selected page to name provided by the user
     * 
     * @param name : new name for the page
     */
    public void renameSelectedPage(String name) {
        int index = this._customTab.getSelectedPage();
        doRename(index,name);
    }
    
    /** Rename the clicked page to name provided by the user
     * 
     * @param name : new name for the page
     */
    private void doRename(String name) {
        // Uses the page last right-clicked, not the selected one; if it is not found, searchPage
        // gives -1 and nothing is renamed.
        DefaultCustomTabPage tab = clickedTab;
        int index = this._customTab.searchPage(tab);
        doRename(index,name);
    }
    
    /** Rename the page at the given index to name provided by the user
     * 
     * @param name : new name for the page
     */
    private void doRename(int index, String name) {
        
        if (index != -1) {
            DefaultCustomTabPage cp= (DefaultCustomTabPage)_model.get(index);
            Component comp = (Component) cp.getUserObject();
            // Only pages whose content implements IRenameableCustomTab get a new label; the card
            // is re-registered under the new name so later show calls by label still find it.
            if (comp != null && comp instanceof IRenameableCustomTab) {
                String newName = getUniqueName(index, name);
                
                // remove old entry in the card layout
                _cardLayout.removeLayoutComponent((Component) cp.getUserObject());
                
                // add new entry to the card layout
                _cardLayout.addLayoutComponent(newName, (Component) cp.getUserObject());
                
                // change the name of the page
                cp.setLabel(newName);
                ((DefaultCustomTabPage)_model.get(index)).setLabel(newName);
                
                cp.setTooltip(newName);
                // change the name in the component 
                ((IRenameableCustomTab) comp).setTabLabel(newName);
            }
            // if this a tab that can be pinned -> mark it pinned
            if (comp != null && comp instanceof IPinnableTab) {
                ((IPinnableTab) comp).setPinned(true);
            }

            // Re-selecting the current index shows the card under its new name and fires the
            // change listeners.
            int selectedIndex = getSelectedIndex();
            setSelectedIndex(selectedIndex);
            _customTab.whenTabChanged();
        }
    }
    
    
    /**
     * Make sure that the name starting with baseName and a number at the end return is unique.
     * For example if we have tabs named "tab1" and "tab2" then getUniqueName(0,"tab") => "tab" and
     * getUniqueName(2,"tab") => "tab 3"
     * 
     * @param position : tab position pased to allow to skip the current tab - when renaming
     * @param baseName
     * @return
     */
    protected String getUniqueName(int position, String name) {
        String baseName = name;
        String newName = baseName; 
        
        // Skip the check for the first tab unless another tab already has this label
        if (position > 0 || isLabelTaken(position, baseName)) {
            List<String> names = new ArrayList<String>();

            // find all names starting with baseName 
            for (int i = 0 ; i < _model.getSize() ; i ++) {
                Component comp = (Component) ((DefaultCustomTabPage) _model.get(i)).getUserObject();
                // Matching is by prefix, so "tab" also counts "table"; the current page is skipped.
                if (i != position && comp != null && comp instanceof IRenameableCustomTab && ((IRenameableCustomTab)comp).getTabLabel().startsWith(baseName)) {
                    names.add(((IRenameableCustomTab)comp).getTabLabel());
                }
            }
            
            if (names.size() == 0) {
                newName = baseName;
            } else {
                // simple approach, locate the largest number at the end of the name and add 1
                int max = 0;
                for (String s:names) {
                    max = Math.max(max, getIndexFromTabLabel(s));
                }
                newName = baseName + " " + (max+1);
            }
        }
        
        return newName;
    }

    private boolean isLabelTaken(int position, String name) {
        for (int i = 0 ; i < _model.getSize() ; i ++) {
            if (i != position && name.equals(((DefaultCustomTabPage) _model.get(i)).getLabel())) {
                return true;
            }
        }
        return false;
    }
    
    /** return a number in a string at the end if there isn't returns 0
     * 
     * @param s
     * @return
     */
    private int getIndexFromTabLabel(String s) {
        String index = s;
        int i;
        
        // walk backwards and if we find a non digit break; 
        for (i = s.length()-1 ; i >= 0 ; i --) {
            if (! Character.isDigit(s.charAt(i))) {
                break;
            }
        }
        
        // With no trailing digits the whole label is parsed, fails, and counts as 0; a digit run
        // too large for an int also gives 0.
        if (i+1 < s.length()) {
            index = s.substring(i+1);
        }
        
        // extract the number
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException e){
            return 0;
        }
    }

    /** Items that need to be displayed for all tabs
	 * 
	 * @return
	 */
	protected JMenuItem[] getStaticMenuItems() {
		 return new JMenuItem[]{close_this,close_others,close_all};
	}
	
	/** Create menu items that can be extended to include menu items for specific object type
	 * 
	 * @param object : user object stored in the Tab
	 * @return
	 */
	protected JMenuItem[] getDynamicMenuItems(Object object) {
		// Returns null by default; subclasses can return items for the clicked page's user object,
		// and null adds nothing.
		return null;
	}
	
	/** Show a popup menu for tabbed pane
	 * 
	 * @param e
	 */
	protected void showPopup(MouseEvent e) {
		clickedTab = null;
		boolean tabRemoveEnabled=false;
		// Some tabs are not closable. Enable the close menu items if we have
		// one closable tab.
		// Ideally, this should happen somewhere when adding/removing tabs.
		for (int i = _content.getComponentCount() - 1; i > -1; i--) {
			DefaultCustomTabPage tab = (DefaultCustomTabPage) _model.get(i);
			if (tab.isCloseable()) {
				tabRemoveEnabled = true;
				break;
			}
		}
		close_this.setEnabled(tabRemoveEnabled);
		close_all.setEnabled(tabRemoveEnabled);
		close_others.setEnabled(tabRemoveEnabled);
		// real action.
		int pageIndex = ((CustomTab) e.getSource()).getPageAt(e.getPoint());
		
		// Null when the click is not on a page; then no menu is shown at all.
		clickedTab = (DefaultCustomTabPage) ((CustomTab) e.getSource()).getPage(pageIndex);
		if (clickedTab != null) {
			if (!clickedTab.isCloseable()) {
				// Close-this is disabled for a page that cannot be closed, even when other pages
				// can.
				close_this.setEnabled(false);
			}
			Object objUserObject = clickedTab.getUserObject();
			ContextMenu cm = new ContextMenu();
	        UIUtils.addMnemonicSolver(cm);

			
			// add standard menu items
			JMenuItem[] standardMenuItems = getStaticMenuItems();
			for (JMenuItem item:standardMenuItems) {
				cm.add(item);
			}

			Component comp = this.getActivePanel();
			// if panel is renameable
			if (comp instanceof IRenameableCustomTab) {
			    cm.add(renameMenuItem);
			}
			
			// add specialization menu items
			JMenuItem[] dynamicMenuItems = getDynamicMenuItems(objUserObject);
			if (dynamicMenuItems != null) {
				for (JMenuItem item:dynamicMenuItems) {
					cm.add(item);
				}
			}
		
			JPopupMenu popup = cm.getGUI(true);
			popup.setLabel(Messages.getString("CustomTabbedPane.0")); 
			popup.show(e.getComponent(), e.getX(), e.getY());
			
		}
	}
	
	public CustomTabbedPane(ListModel model, int placement) {
		
		createStaticMenuItems();
		
		_customTab = new CustomTab(model, placement);
		_customTab.setCompressible(true);
		_customTab.setGradientHighlight(true);
		
		_customTab.addMouseListener(new UIUtils.MousePopupTriggerListener() {
			@Override
			protected void doPopup(MouseEvent e) {
				showPopup(e);
			}
		});
		
		
		// The model must be a DefaultListModel, or this cast throws.
		_model = (DefaultListModel) model;
		_cardLayout = new CardLayout();
		_content = new JPanel(_cardLayout);
		this.setLayout(new BorderLayout());
		
	    // Placement 3 puts the strip below the content; any other value puts it on top.
	    if (placement == 3) {
	    	this.add(_customTab, BorderLayout.SOUTH);
	    } else {
	    	this.add(_customTab, BorderLayout.NORTH);
	    }
	    this.add(_content, BorderLayout.CENTER);
		if (_model.getSize() > 0) {
			for (int i = 0; i < _model.getSize(); i++) {
				((JPanel) ((DefaultCustomTabPage) _model.get(i)).getUserObject()).setVisible(false);
				_content.add((JPanel) ((DefaultCustomTabPage) _model.get(i)).getUserObject(), ((DefaultCustomTabPage) _model.get(i)).getLabel());
				
			}
			setSelectedIndex(0);
		}
		_customTab.addSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				int tab = _customTab.getSelectedPage();
				setSelectedIndex(tab);
			}
		});
		
		_customTab.setCloseAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled() {

				return true;
			}
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() instanceof DefaultCustomTabPage) {
					removeTab((DefaultCustomTabPage)e.getSource());
				}
			}
		});
	}

	public Component getActivePanel() {
		Component comp = null;
		if (_customTab.getSelectedPage() != -1) {
			// The content index is taken to equal the selected page index.
			comp = _content.getComponent(_customTab.getSelectedPage());
		}
		return comp;
	}

	 /**
     * Returns the index of the panel related to this component.
     * @return int index or -1 if no such component is a tab
     */
    public int getPanelIndex(Component comp) {
    	int count = _content.getComponentCount();
        int tcount = 0;
        for (int j = 0; j < count; j++) {
        	Component tab = _content.getComponent(j);
        	if (tab == comp) {
        		return tcount;
        	}
        	tcount++;
        }
        return -1;    	
    }

    public String getSelectedPageLabel() {
    	String label = "";
    	int index = _customTab.getSelectedPage();
    	if (index != -1) {
    	    label = ((DefaultCustomTabPage) _model.get(index)).getLabel();
    	}
    	return label;
    }

    public void setSelectedPageLabel(String label) {
    	int index = _customTab.getSelectedPage();
    	if (index != -1) {
    		((DefaultCustomTabPage) _model.get(index)).setLabel(label);
    		_cardLayout.removeLayoutComponent(_content.getComponent(index));
    		_cardLayout.addLayoutComponent(label, _content.getComponent(index));
    		((CardLayout) _content.getLayout()).show(_content, label);
    	    ((JComponent) _content.getComponent(index)).grabFocus();
    		fireChangeListeners();
    		repaint();
    	}
    }
        
	/**
	 * The index must be valid, since the model lookup and the content lookup both use it with no
	 * range check; listeners fire even when the selection is unchanged.
	 */
	public void setSelectedIndex(int index) {
	    // if the requested tab is not yet selected select it 
		if (_customTab.getSelectedPage() != index) {
			_customTab.setSelectedPage(index);
		}
		String label = ((DefaultCustomTabPage) _model.get(index)).getLabel();
		((CardLayout) _content.getLayout()).show(_content, label);
	    ((JComponent) _content.getComponent(index)).grabFocus();
		fireChangeListeners();

	}

	/**
	 * Also shows the card at that index as a side effect.
	 */
	public void setEnabledAt(int index, boolean enable) {
		
		String label = ((DefaultCustomTabPage) _model.get(index)).getLabel();
		((CardLayout) _content.getLayout()).show(_content, label);
		((JComponent) _content.getComponent(index)).setEnabled(enable);
		fireChangeListeners();

	}
	
	public void removeSelectedTab() {
		_model.removeElementAt(getSelectedIndex());
		try {
			if (_content.getComponentCount() == 1) {
				_content.removeAll();
			} else {
				// Runs after the model entry is removed, so getSelectedIndex may already report a
				// different page here; any exception is swallowed.
				_content.remove(getSelectedIndex() + 1);
			}
		} catch (Exception e) {
		}

		fireChangeListeners();
	}

	/**
	 * Close listeners run after the page and its component are gone, then their entry is dropped.
	 */
	public void removeTab(DefaultCustomTabPage tab) {
		_customTab.removePage(tab);
		_model.removeElement(tab);
		if (tab.getUserObject() instanceof Component) {
			_content.remove((Component) tab.getUserObject());
		}
		List<ITabCloseListner> closeListeners = _closeListenters.get(tab);
		if (closeListeners != null) {
			for (ITabCloseListner l:closeListeners) {
				if (l != null) {
					l.tabClosed();
				}
			}
		}
		_closeListenters.remove(tab);
		fireChangeListeners();

	}
	
	public void removeAllTabs() {
		
		// Goes backwards so removal does not shift the indexes still to visit; pages that cannot
		// be closed stay.
		for (int i = _content.getComponentCount() - 1; i > -1; i--) {
			DefaultCustomTabPage tab = (DefaultCustomTabPage) _model.get(i);
			if (tab.isCloseable()) {
				removeTab(tab);
			}
		}
		fireChangeListeners();

	}

	/**
	 * A page is closeable only when at least one close listener is given, and the label also names
	 * its card, so labels should be unique.
	 */
	public void addTab(Icon icon, String label, Component component, List<ITabCloseListner> closeListeners) {
		DefaultCustomTabPage page = new DefaultCustomTabPage(icon, label, component);
		if (closeListeners != null && closeListeners.size() > 0) {
			page.setCloseable(true);
		} else {
			page.setCloseable(false);
		}
		page.setTooltip(label);		
		_model.addElement(page);
		component.setName(label);
		_content.add(component, label);
		_closeListenters.put(page, closeListeners);
		// Always selects the first tab, not the one just added.
		setSelectedIndex(0);
	}
	
	public void addTab(Icon icon, String label, Component component) {
		addTab(icon, label, component, null);
	}

	public DefaultListModel getTabModel() {
		return _model;
	}

	public int getSelectedIndex() {
		return _customTab.getSelectedPage();
	}

	public void removeChangeListener(ChangeListener changeListener) {
		_listeners.remove(changeListener);
	}

	public void addChangeListener(ChangeListener changeListener) {
		_listeners.add(changeListener);
	}

	public void fireChangeListeners() {
		// Goes by index, so a listener added while firing is also called in the same pass.
		for (int i = 0; i < _listeners.size(); i++) {
			_listeners.get(i).stateChanged(new ChangeEvent(this));
		}
	}

	public static void main(String[] args) {
		CustomTabbedPane tabs = new CustomTabbedPane();
		for (int i = 1; i < 3; i++) {
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBackground(Color.BLUE);
			ITabCloseListner closeListener = new ITabCloseListner() {
				
				@Override
				public void tabClosed() {
				}
			};
			panel.add(new JTextField("tab" + i), BorderLayout.CENTER);
			tabs.addTab(null, "tab" + i, panel, Collections.singletonList(closeListener));
		}
		JDialog dialog = new JDialog();
		dialog.add(tabs);
		dialog.setSize(400, 400);

		dialog.setVisible(true);
	}

    /**
     * Returns the number of top-level content panels
     * @return int num of tabs on the top level
     */
    public int getNumberOfTabs()
    {
        return _content.getComponentCount();
    } 
    
    public void navigateBack(){

        // With zero or one tab there is nowhere to move.
        if (getNumberOfTabs() <= 1)
            return;
        int index = getSelectedIndex();
        // From the first tab it wraps round to the last.
        if (index-1 >= 0)
            setSelectedIndex(index - 1);
        else
            setSelectedIndex(getNumberOfTabs()-1);
    }


    public void navigateForward() {

        if (getNumberOfTabs() <= 1)
            return;
        int index = getSelectedIndex();
        // From the last tab it wraps round to the first.
        if (index + 1 <= getNumberOfTabs() - 1 )
            setSelectedIndex(index + 1);
        else
            setSelectedIndex(0);
    }

}
