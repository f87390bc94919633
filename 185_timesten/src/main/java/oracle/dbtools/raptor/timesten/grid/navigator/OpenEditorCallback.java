/*
 * Single-method callback interface whose implementations are handed a TTBaseEditor to act on.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import oracle.dbtools.raptor.timesten.grid.editors.TTBaseEditor;

public abstract interface OpenEditorCallback
{
  public abstract void executeAfterOpen(TTBaseEditor paramTTBaseEditor);
}
