/* Stand-in for the IDE platform's NonNullableComboBoxModel: a combo box model whose selection is
   never cleared (a null selection is ignored). */
package oracle.ide.controls;

import javax.swing.DefaultComboBoxModel;

public class NonNullableComboBoxModel<E> extends DefaultComboBoxModel<E> {
  private static final long serialVersionUID = 1L;

  @Override
  public void setSelectedItem(Object item) {
    if (item != null) {
      super.setSelectedItem(item);
    }
  }
}
