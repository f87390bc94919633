/*
 * Keeps key/value settings in a java.util.Properties loaded from the given file path when the
 * object is built. Callers read and change entries in memory, and writeConfig writes all of them
 * back to that same file.
 */
package oracle.dbtools.extension.rcv.models;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

public class Config {
  private Properties properties = new Properties();
  private File file;

  public Config(String configFilePath) {
    this.file = new File(configFilePath);
    // A missing file leaves the properties empty, so getProperty returns null for every key until
    // values are set; a write failure in writeConfig is only printed, not rethrown.
    if (this.file.exists()) {
      try (FileReader fileReader = new FileReader(configFilePath)) {
        properties.load(fileReader);
      } catch (FileNotFoundException e) {
        // no config file
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  public String getProperty(String key) {
    return properties.getProperty(key);
  }

  public void setProperty(String key, String value) {
    properties.setProperty(key, value);
  }

  public void writeConfig(String comment) {
    try (FileWriter fileWriter = new FileWriter(this.file)) {
      properties.store(fileWriter, comment);
    } catch (IOException e) {
      System.out.println("IO Exception: " + e.getMessage());
    }
  }
}
