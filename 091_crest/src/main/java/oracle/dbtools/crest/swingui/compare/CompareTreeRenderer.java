/*
 * Draws each compare-tree node as a label with an icon, optionally preceded by a checkbox inside a
 * panel. The icon is chosen through a fallback chain: the navigation icon for the node's object,
 * then the node's own icon, then a lookup by element descriptor, then a storage or folder icon.
 * Whichever icon wins is then decorated by the node's compare status. One label, panel and
 * checkbox are reused for every cell, and the last rendered node is kept in `node` for the editor
 * subclass. Folder icons are loaded once, in the static block.
 */
package oracle.dbtools.crest.swingui.compare;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import oracle.dbtools.crest.model.ModelIdObjectSelection;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.swingui.GUIConfiguration;
import oracle.dbtools.crest.swingui.browser.NavigationTreeRenderer;
import oracle.dbtools.crest.util.gui.swing.JSelectableLabel;

public class CompareTreeRenderer implements TreeCellRenderer {
	private JSelectableLabel component = new JSelectableLabel();
	private JPanel panel = new JPanel(new BorderLayout());
	protected JCheckBox cbox = new JCheckBox();
	/**
	 * Shared map, queried both by object class and by element descriptor.
	 */
	private static Map icons = NavigationTreeRenderer.icons;
	private static Icon defaultIcon;
	private static Icon openIcon;
	static GUIConfiguration conf = GUIConfiguration.getInstance();
	static int iconSize = 16;
	/**
	 * Overwritten on every render call of a CompareObjectSelection, so it always holds the most
	 * recently drawn node.
	 */
	protected CompareObjectSelection node;
	private boolean showCheckbox = true;

	static {
		defaultIcon = conf.getIcon("BROWSER_CLOSED_ICON", iconSize);
		openIcon = conf.getIcon("BROWSER_OPEN_ICON", iconSize);
	}

	public CompareTreeRenderer(boolean showCheckbox) {
		this.showCheckbox = showCheckbox;
		panel.setLayout(new BorderLayout());
		cbox.setMargin(new Insets(0, 0, 0, 0));
		cbox.setBorderPaintedFlat(true);
		cbox.setOpaque(false);
		// Only the initial setting decides this initial layout; the render path re-adds the
		// checkbox for model-id selections when the flag is set.
		if(showCheckbox) panel.add(cbox, BorderLayout.WEST);
		panel.add(component, BorderLayout.CENTER);
	}

	// status: 0 unchanged, 1 modified, 2 added, 3 deleted
	private Icon getIconForstate(int state, Icon icon) {
		// Status 0 keeps the base icon, while 1, 2 and 3 are wrapped by conf's modified, added and
		// deleted decorations; any other value, for example 4, returns null and the label gets no
		// icon.
		if (state == 0) {
			return icon;
		} else if (state == 1) {
			return conf.getObjectModifiedIcon(icon);
		} else if (state == 3) {
			return conf.getObjectDeletedIcon(icon);
		} else if (state == 2) {
			return conf.getObjectAddedIcon(icon);
		}
		return null;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		String text = "";
		if (value instanceof CompareObjectSelection) {
			node = ((CompareObjectSelection) value);
			Object object = node.getObject();
			text = node.getName();
			panel.setOpaque(false);
			cbox.setOpaque(false);
			// Unwraps the proxy so that the class lookup and the StorageObject check below see the
			// wrapped object.
			if (object instanceof oracle.dbtools.crest.model.design.storage.RelationalObjectProxy) {
				object = ((RelationalObjectProxy) object).getObject();
			}
			component.setSelected(selected);
			component.setHasFocus(hasFocus);

			ImageIcon icon = null;
			// Column placeholders take their text from toString and their icon from the class of
			// the underlying object.
			if (value instanceof RelationalDesign.ColumnPlaceHolder) {
				text = value.toString();
				component.setText(text);
				icon = (ImageIcon) icons.get(object.getClass());
			} else {				
			    icon = (ImageIcon) getIcon(node);
			}
			if (icon == null) {
				// Second fallback when neither the object nor the node supplied an icon.
				icon = (ImageIcon) icons.get(node.getElementDescriptor());
			}
			if (icon == null) {
				// Last fallback: storage objects get their own icon, and any other object gets an
				// open or closed folder depending on expansion.
				if (object instanceof StorageObject) {
					icon = (ImageIcon) conf.getIcon("STORAGE_OBJECT_ICON",
							iconSize);
					component.setIcon(conf.getIcon("STORAGE_OBJECT_ICON",
							iconSize));
				} else if (expanded) {
					icon = (ImageIcon) openIcon;
					component.setIcon(openIcon);
				} else {
					icon = (ImageIcon) defaultIcon;
					component.setIcon(defaultIcon);
				}
			}
			if (icon != null) {
				icon = (ImageIcon) getIconForstate(node.getStatus(), icon);
				component.setIcon(icon);
			}
			component.setText(text);    
			if(!node.isInSyncOperation()){
				// Both branches rebuild the font from its own attributes; only the tooltip differs
				// between them.
				Map attr = component.getFont().getAttributes();
				Font f = component.getFont().deriveFont(attr);
				component.setFont(f);
				component.setToolTipText("Synchronization is switched off in preferences");
				panel.setToolTipText("Synchronization is switched off in preferences");
			} else {
				Map attr = component.getFont().getAttributes();
				Font f = component.getFont().deriveFont(attr);
				component.setFont(f);
				component.setToolTipText(null);
				panel.setToolTipText(null);
			}			
			FontRenderContext renderContext = new FontRenderContext(
					component.getFont().getTransform(), false, false);
			// The preferred width is the measured text width plus 30, so text 100 pixels wide
			// gives 130, with the height left unchanged.
			int w = (int) component.getFont()
					.getStringBounds(text, renderContext).getBounds().width;
			component.setPreferredSize(new Dimension(w + 30, component
					.getPreferredSize().height));
			
			// Only model-id selections are returned inside the panel; any other node returns the
			// bare label, which is first removed from the panel because a Swing component can have
			// only one parent.
			if(value instanceof ModelIdObjectSelection){
				if(showCheckbox){
					CompareObjectSelection obj = ((CompareObjectSelection) value);
					// Both children are removed before re-adding, so the checkbox appears only for
					// editable nodes and the label is never left out.
					panel.remove(component);
					panel.remove(cbox);
					if(node.isEditable()){
						cbox.setSelected(obj.isSelected());
						panel.add(cbox, BorderLayout.WEST);
					}
					panel.add(component, BorderLayout.CENTER);
					return panel;
				} else {
					// Re-adds the label in case an earlier call for a non-model-id node removed
					// it.
					panel.add(component, BorderLayout.CENTER);
					return panel;
				}
				
			} else {
				panel.remove(component);
				return component;
			}
		} else {
			// Any other value shows the previous node's name in the panel.
			if(node!=null)
				component.setText(node.getName());
			return panel;
		}
	}	

	public static Icon getIcon(CompareObjectSelection node) {
		// work out icon to use keep style for folder and deal with
		// class type appropriately
		Icon icon = null;
		// Tries the navigation-tree icon for the wrapped object first and falls back to the node's
		// own icon.
		Object object = node.getObject();
		if (object != null) {
			icon = NavigationTreeRenderer.getIcon(object);
		}
		if (icon == null) {
			icon = node.getIcon();
		}
		return icon;
	}
	
	public boolean isShowCheckbox() {
		return showCheckbox;
	}

	public void setShowCheckbox(boolean showCheckbox) {
		// Changes only what later render calls read; the layout built in the constructor is left
		// untouched.
		this.showCheckbox = showCheckbox;
	}

}
