/*
 * Keeps remembered authors and committers in IDE preferences, one newline-joined string per key
 * ("authors" or "commiters"). add reads the list, appends a new user, and rewrites the whole
 * string.
 */
package oracle.jdevimpl.vcs.git;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;

/**
 * The authors and committers the user gave to earlier commits, offered again in the commit
 * dialog; kept in the IDE's preferences.
 */
public final class GITRemUsers {
  private static final String DATA_KEY = "oracle.jdeveloper.git.users";

  private GITRemUsers() {
  }

  public static void addAuthor(GITUser user) {
    add("authors", user);
  }

  public static void addCommiter(GITUser user) {
    add("commiters", user);
  }

  public static List<GITUser> getAuthors() {
    return get("authors");
  }

  public static List<GITUser> getCommiters() {
    return get("commiters");
  }

  /**
   * Synchronized static, sharing the class lock with get, so concurrent adds cannot lose each
   * other's users.
   */
  private static synchronized void add(String key, GITUser user) {
    List<GITUser> users = get(key);
    // Duplicates are detected by GITUser equality (name and email), so the order of first use is
    // kept.
    if (!users.contains(user)) {
      users.add(user);
      StringBuilder sb = new StringBuilder();
      for (GITUser u : users) {
        sb.append(u).append('\n');
      }
      store().putString(key, sb.toString());
    }
  }

  private static synchronized List<GITUser> get(String key) {
    List<GITUser> users = new ArrayList<GITUser>();
    for (String line : store().getString(key, "").split("\n")) {
      // Skips blank lines, e.g. the single empty element that splitting an empty stored string
      // gives.
      if (!line.trim().isEmpty()) {
        users.add(GITUser.parseUserEmail(line));
      }
    }
    return users;
  }

  private static HashStructure store() {
    return Preferences.getPreferences().getProperties().getOrCreateHashStructure(DATA_KEY);
  }
}
