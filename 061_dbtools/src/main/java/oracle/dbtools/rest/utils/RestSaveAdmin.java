/*
 * Writes all current REST modules and privileges into a zip archive that the user chooses, with
 * one XML entry per module and one JSON entry per privilege. save fetches both lists and does
 * nothing when both are null or empty. Otherwise saveAdministration shows the dialog, opens the
 * archive, writes modules and then privileges, and closes the archive in finally. createZipFile
 * sets _zipOut and _entryNames and must run before the writers, because getEntryName checks
 * _entryNames for names already used. The static _lastUrl remembers the last chosen file between
 * saves.
 */
package oracle.dbtools.rest.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.util.ZipOutputHandler;
import oracle.ide.Ide;

public class RestSaveAdmin {
  private static File _lastUrl;
  private ZipOutputHandler _zipOut;
  private List<String> _entryNames;


  /**
   * When there is nothing to save, no dialog is shown.
   */
  public static void save() {
    List<RestModule> modules = RestUtils.getModules();
    List<RestPrivilege> privileges = RestUtils.getPrivileges();
    if ((modules == null || modules.isEmpty()) && (privileges == null || privileges.isEmpty())) {
    } else {
      RestSaveAdmin saver = new RestSaveAdmin();
      saver.saveAdministration(modules, privileges);
    }
  }

  protected boolean showSaveDialog() {
    if (_lastUrl == null) {
      _lastUrl = new File(getExportDirectory());
    }
    URLFileChooser afc = new URLFileChooser(_lastUrl);
    afc.clearChooseableURLFilters();
    afc.setURLFilter(RestUtils.ZIP_FILTER);
    afc.setSelectionScope(JFileChooser.FILES_AND_DIRECTORIES);
    afc.setSelectionMode(0);
    afc.setShowJarsAsDirs(false);

    if (afc.showSaveDialog(Ide.getMainWindow(), RestArb.getString("SAVE_ADMINISTRATION")) == JFileChooser.APPROVE_OPTION) {
      String fileName = afc.getSelectedFile().toString();
      // As in the open dialog, a name with no dot after the last separator gets .zip appended.
      String ext = fileName.substring(fileName.lastIndexOf(File.separator));
      if (ext.lastIndexOf(".") > -1) {
        _lastUrl = afc.getSelectedFile();
      } else {
        _lastUrl = new File(afc.getSelectedFile().toString() + ".zip");
      }
      return true;
    }
    return false;
  }

  private String getExportDirectory() {
    String exportDir = DBConfig.getInstance().getString("EXPORTDIR");
    exportDir = exportDir + File.separator;
    if (exportDir == null || exportDir.isEmpty()) {
      exportDir = System.getProperty("user.home");
    }
    return exportDir;
  }

  public boolean saveAdministration(List<RestModule> modules, List<RestPrivilege> privileges) {
    boolean bStatus = false;
    try {
      if (!showSaveDialog()) {
        return bStatus;
      }
      createZipFile();
      formatModulesToXML(modules);
      formatPrivilegesToJSON(privileges);
      // True only when every entry was written without an exception; cancelling the dialog returns
      // false.
      bStatus = true;
    } catch (Exception e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
    } finally {
      closeFiles();
    }
    return bStatus;
  }

  private void formatModulesToXML(List<RestModule> modules) throws Exception {
    String entryName = null;

    if (modules == null || modules.size() == 0) {
      return;
    }

    // _zipOut is null only when createZipFile found no target file.
    if (_zipOut != null) {
      for (RestModule module : modules) {
        entryName = getEntryName(module.getName(), ".xml");
        _zipOut.openEntry(entryName);
        String desc = RestXMLUtil.resourceModuletoXML(module);
        // The entry is opened and closed even when there is no text, which leaves an empty entry.
        if (desc != null) {
          _zipOut.writeEntryText(desc);
        }
        _zipOut.closeEntry();
        _entryNames.add(entryName);
      }
    } else {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Zip file is null");
    }
  }

  private void formatPrivilegesToJSON(List<RestPrivilege> privileges) throws Exception {
    String entryName = null;

    if (privileges == null || privileges.size() == 0) {
      return;
    }

    if (_zipOut != null) {
      for (RestPrivilege privilege : privileges) {
        entryName = getEntryName(privilege.getName(), ".json");
        _zipOut.openEntry(entryName);
        String desc = RestJSONUtil.restPrivilegetoJSON(privilege);
        if (desc != null) {
          _zipOut.writeEntryText(desc);
        }
        _zipOut.closeEntry();
        _entryNames.add(entryName);
      }
    } else {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Zip file is null");
    }
  }

  /**
   * Does nothing and returns false when no file has been chosen.
   */
  private boolean createZipFile() throws FileNotFoundException {
    if (_lastUrl != null) {
      _zipOut = new ZipOutputHandler();
      _zipOut.openZip(_lastUrl.getAbsolutePath());
      _entryNames = new ArrayList<String>();
      return true;
    }
    return false;
  }

  private void closeFiles() {
    if (_zipOut != null) {
      try {
        _zipOut.closeZip();
      } catch (IOException e) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
      }
    }
  }

  /**
   * Each run of characters not allowed in file names becomes a single underscore, so a//b:c
   * becomes a_b_c. A null name, or one already used with the same extension, is replaced by "rest"
   * plus a random number from 0 to 999998; for example, a second module named x gives something
   * like rest4821.xml.
   */
  private String getEntryName(String name, String ext) {
    String entryName = null;
    if (name != null) {
      entryName = name.replaceAll("[\\\\/:\"*?<>|]+", "_");
      if (_entryNames.contains(entryName + ext)) {
        entryName = null;
      }
    }
    if (entryName == null) {
      Random rand = new Random();
      entryName = "rest" + Integer.toString(Math.abs(rand.nextInt(999999)));
    }
    entryName += ext;
    return entryName;
  }
}
