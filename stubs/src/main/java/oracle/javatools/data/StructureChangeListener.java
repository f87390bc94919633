/* Stand-in for the IDE platform's StructureChangeListener: told of changes in a settings tree. */
package oracle.javatools.data;

public abstract class StructureChangeListener {
  public abstract void structureValuesChanged(StructureChangeEvent event);
}
