/* Stand-in for the IDE platform's PropertyStorage: something that holds a settings tree. */
package oracle.javatools.data;

public interface PropertyStorage {
  HashStructure getProperties();
}
