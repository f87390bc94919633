/*
 * Lets the user pick a zip archive and loads REST modules and privileges from it.
 * openAdminFromFile creates an instance and runs loadAdministration, which shows the file dialog,
 * stores the choice in the static _lastUrl and then reads the archive. Entries ending in .xml are
 * parsed as modules and entries ending in .json as privileges. Both lists go to
 * RestUtils.loadAdmin together, and only if at least one item was found. Exceptions are logged,
 * and the method then reports false.
 */
package oracle.dbtools.rest.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;

import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.JSONUtils;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.ide.Ide;

public class RestOpenAdmin {
  /**
   * Shared by all instances, so each dialog opens at the file chosen last time.
   */
  private static File _lastUrl;
  private ZipFile _zipFile;

  public static boolean openAdminFromFile() {
    RestOpenAdmin _open = new RestOpenAdmin();
    return _open.loadAdministration();
  }

  protected boolean showOpenDialog() {
    if (_lastUrl == null) {
      _lastUrl = new File(getImportDirectory());
    }
    URLFileChooser afc = new URLFileChooser(_lastUrl);
    afc.clearChooseableURLFilters();
    afc.setURLFilter(RestUtils.ZIP_FILTER);
    afc.setSelectionScope(JFileChooser.FILES_AND_DIRECTORIES);
    afc.setSelectionMode(0);
    afc.setShowJarsAsDirs(false);
    if (afc.showOpenDialog(Ide.getMainWindow(), RestArb.getString("OPEN_ADMINISTRATION")) == JFileChooser.APPROVE_OPTION) {
      String fileName = afc.getSelectedFile().toString();
      // The extension test looks only at the text after the last separator, so a dot in a
      // directory name does not count; for example, /tmp/admin becomes /tmp/admin.zip.
      String ext = fileName.substring(fileName.lastIndexOf(File.separator));
      if (ext.lastIndexOf(".") > -1){
        _lastUrl = afc.getSelectedFile();
      } else {
        _lastUrl = new File(afc.getSelectedFile().toString() + ".zip");
      }
      return true;
    }
    return false;
  }

  private String getImportDirectory() {
    String importDir = DBConfig.getInstance().getString("IMPORTDIR");
    importDir = importDir + File.separator;
    if (importDir == null || importDir.equals("")) {
      importDir = System.getProperty("user.home");
    }
    return importDir;
  }

  protected boolean loadAdministration() {
    try {
      if (!showOpenDialog()) {
        return false;
      }
      return loadDataFromZip(_lastUrl.getAbsolutePath());
    } catch (Exception e) {
      // Logs the top stack frame as the message, together with the full exception.
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
      return false;
    }
  }

  private boolean loadDataFromZip(String zipFileName) {
    List<RestModule> newModules = new ArrayList<RestModule>();
    List<RestPrivilege> newPrivileges = new ArrayList<RestPrivilege>();

    boolean added = false;
    try {
      // Held in a field so the finally block can close it.
      _zipFile = new ZipFile(zipFileName);
      Enumeration<? extends ZipEntry> entries = _zipFile.entries();
      ZipEntry zipEntry = null;
      RestModule module = null;
      RestPrivilege privilege = null;

      while (entries.hasMoreElements()) {
        zipEntry = entries.nextElement();
        if (zipEntry == null) {
          continue;
        }
        // Entries are matched by suffix only, and all other entries are ignored; XML is read as
        // UTF-8.
        if (zipEntry.getName().endsWith(".xml")) {
          module = RestXMLUtil.getModule(_zipFile.getInputStream(zipEntry), "UTF-8");
          if (module != null) {
            newModules.add(module);
          }
        } else if (zipEntry.getName().endsWith(".json")) {
          try {
            JSONObject json = (JSONObject) JSONUtils.objects().read(
              new BufferedReader(
                new InputStreamReader(_zipFile.getInputStream(zipEntry), Charset.forName("UTF-8"))));
            privilege = RestJSONUtil.getPrivilege(json);
          } catch (Exception e) {
            throw e;
          }
          if (privilege != null) {
            newPrivileges.add(privilege);
          }
        }
      }
      // When the archive holds no usable entry, loadAdmin is not called and the result stays
      // false.
      if (!newModules.isEmpty() || !newPrivileges.isEmpty()) {
        added = RestUtils.loadAdmin(newModules, newPrivileges);
      }
    } catch (Exception e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
    } finally {
      // The archive is closed whether or not reading succeeded, and any failure while closing is
      // ignored.
      if (_zipFile != null) {
        try {
          _zipFile.close();
        } catch (Exception e) {
        }
      }
    }
    return added;
  }
}
