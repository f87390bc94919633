/*
 * Text field that holds a list of model names and accepts drops of navigator object nodes. The
 * inner handler takes every drop offer, reads the dropped node's INTERNAL_NAME property, and
 * appends it to the text with a comma separator.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JTextField;
import javax.swing.TransferHandler;

import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.ide.datatransfer.TransferableContext;

public class ModelsTextField extends JTextField {

  public ModelsTextField(String text) {
    super(text);
    setTransferHandler(new ModelNameTransferHandle());
    setColumns(15);
  }

  class ModelNameTransferHandle extends TransferHandler {

    @Override
    public boolean canImport(TransferSupport ts) {
      // Every offer is accepted here; unsuitable data is turned away later, inside importData.
      return true;
    }

    @Override
    public boolean importData(TransferSupport ts) {
      Transferable transferable = ts.getTransferable();
      DataFlavor[] dataFlavors = transferable.getTransferDataFlavors();
      String modelName = null;
      try {
        // Only the first flavor is read; a flavor or IO failure, or data that is not a navigator
        // node, rejects the drop.
        Object data = transferable.getTransferData(dataFlavors[0]);
        if (!(data instanceof TransferableContext)
            || !(((TransferableContext) data).get(0) instanceof ObjectNode)) {
          return false;
        }
        // The first element of the context must be an ObjectNode, as checked above; its
        // INTERNAL_NAME property is cast to String.
        modelName = (String) ((ObjectNode) ((TransferableContext) data).get(0))
            .getProperty("INTERNAL_NAME");

      } catch (IOException | UnsupportedFlavorException e) {
        return false;
      }
      // For example, the text "M1" and a dropped node named M2 give "M1, M2".
      String prevModel = getText();
      // The name is preceded by ", " unless the field is empty.
      ModelsTextField.this.setText(prevModel.isEmpty() ? modelName : prevModel + ", " + modelName);

      // The field's text has already been changed before the base handler's result is returned.
      return super.importData(ts);
    }
  }
}
