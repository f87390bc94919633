/*
 * A dialog page where the user chooses how a schema's name is matched and the text to match, laid
 * out on one row as label, category box and text field. onEntry fills the controls from the
 * context's two keys, defaulting to the first category and an empty text. onExit refuses blank
 * text and otherwise writes both values back under the same keys.
 */
package oracle.dbtools.raptor.schemabrowser.view;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.schemabrowser.SchemaBrowserResources;
import oracle.dbtools.raptor.schemabrowser.model.SBSearchCategory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * The Schema Browser's schema filter: how a schema's name matches (contains, begins with, ends
 * with) and the text it matches. It edits "SchemaFilterPanel.CATEGORY" and
 * "SchemaFilterPanel.VALUE" of its context.
 */
class SchemaFilterPanel extends DefaultTraversablePanel {
  private final JComboBox<SBSearchCategory> m_category = new JComboBox<SBSearchCategory>();
  private final JTextField m_value = new JTextField(20);

  SchemaFilterPanel() {
    super.setLayout(new GridBagLayout());
    // The categories are added in getCategories order, so its first entry, contains, is the
    // default.
    for (SBSearchCategory c : SBSearchCategory.getCategories()) {
      m_category.addItem(c);
    }
    JLabel label = new JLabel(StringUtils.stripMnemonic(SchemaBrowserResources.getString(SchemaBrowserResources.SCHEMA_FILTER_PANEL_LABEL)));
    // Ties the label to the text field, so assistive tools read the label as the field's name.
    label.setLabelFor(m_value);
    Insets gap = new Insets(5, 5, 5, 5);
    add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, gap, 0, 0));
    add(m_category, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, gap, 0, 0));
    // Only the text field has weightx 1 and fills horizontally, so it alone widens with the panel.
    add(m_value, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, gap, 0, 0));
  }

  Component getInitialFocusComponent() {
    return m_value;
  }

  @Override
  public void onEntry(TraversableContext context) {
    Object category = context.get("SchemaFilterPanel.CATEGORY"); //$NON-NLS-1$
    // A non-editable combo box only selects an object equal to one of its items; anything else
    // leaves the selection unchanged.
    m_category.setSelectedItem(category != null ? category : SBSearchCategory.getCategories().get(0));
    String value = (String) context.get("SchemaFilterPanel.VALUE"); //$NON-NLS-1$
    m_value.setText(value != null ? value : ""); //$NON-NLS-1$
  }

  @Override
  public void onExit(TraversableContext context) throws TraversalException {
    // The text is trimmed, so "  " counts as empty, and the stored value is the trimmed one.
    String value = m_value.getText().trim();
    if (value.isEmpty()) {
      // The exception is thrown before either put, so the context keeps its old values and the
      // user stays on the page.
      throw new TraversalException(SchemaBrowserResources.getString(SchemaBrowserResources.SCHEMA_FILTER_PANEL_VALIDATION));
    }
    context.put("SchemaFilterPanel.CATEGORY", m_category.getSelectedItem()); //$NON-NLS-1$
    context.put("SchemaFilterPanel.VALUE", value); //$NON-NLS-1$
  }
}
