/* Stand-in for the IDE platform's Preferences: the user's settings tree, kept in
   preferences.ser in the host's system directory. */
package oracle.ide.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import oracle.ide.Ide;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;

/**
 * One shared settings tree, loaded on first use from a serialized file in the system directory
 * (empty if unreadable), and written back by save.
 */
public class Preferences implements PropertyStorage {
  private static Preferences instance;
  private HashStructure root;

  public static synchronized Preferences getPreferences() {
    if (instance == null) {
      instance = new Preferences();
    }
    return instance;
  }

  private File file() {
    return new File(Ide.getSystemDirectory(), "preferences.ser");
  }

  public synchronized HashStructure getProperties() {
    if (root == null) {
      File f = file();
      if (f.isFile()) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
          root = (HashStructure) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
          root = null;
        }
      }
      if (root == null) {
        root = HashStructure.newInstance();
      }
    }
    return root;
  }

  public synchronized void save() throws IOException {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
      out.writeObject(getProperties());
    }
  }
}
