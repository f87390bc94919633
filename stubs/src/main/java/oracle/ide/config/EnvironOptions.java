/* Stand-in for the IDE platform's environment options: the file encoding and the line terminator
   of files the IDE writes (1 CR LF, 2 LF, 3 CR, other: the system's), kept in the preferences. */
package oracle.ide.config;

import oracle.javatools.data.HashStructure;

public class EnvironOptions {
  public static final String KEY = "environment-options";

  private HashStructure props() {
    return Preferences.getPreferences().getProperties().getOrCreateHashStructure(KEY);
  }

  public String getEncoding() {
    return props().getString("encoding", System.getProperty("file.encoding"));
  }

  public void setEncoding(String encoding) {
    props().putString("encoding", encoding);
  }

  public int getLineTerminator() {
    return props().getInt("line-terminator", 0);
  }

  public void setLineTerminator(int terminator) {
    props().putInt("line-terminator", terminator);
  }
}
