/*
 * Persists TimesTen grid definitions, per-GUID host filters, per-component input suggestions and a
 * generated system id in an XML file in the extension's system directory, held in memory as the
 * HashStructure this adapter wraps. TTGridRootNode creates it and calls load, which reads the file
 * when present and registers each saved grid. After that, every mutator edits the tree and calls
 * doSave, which writes only when the tree is dirty and logs write failures. Saved passwords pass
 * through the nested Wrapper, whose key is derived from the stored system id, and the file is
 * limited to owner read and write.
 */
package oracle.dbtools.raptor.timesten.grid.navigator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.xml.bind.DatatypeConverter;

import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.utils.FilterData;
import oracle.ide.ExtensionRegistry;
import oracle.ide.marshal.xml.HashStructureIO;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

public class Storage
  extends HashStructureAdapter
{
  static final String EXT_ID = "oracle.sqldeveloper.timesten";
  public static final String STORE_FILENAME = "ttgrids.xml";
  private static final String NAMESPACE_URI = XMLUtil.toNamespaceURI("sqldeveloper-timesten");
  private static final String ROOT_NAME = "timesten-grids";
  private static final String GRIDS_KEY = "grids";
  private static final String TXTFLD_SUGGESTIONS_KEY = "suggestions";
  private static final String DB_SYSTEM_ID_KEY = "db.system.id";
  private static final String FILTERS_KEY = "filters";
  private static final String HOST_KEY = "host";
  private static final String TEXT_KEY = "text";
  private static final String TYPE_KEY = "type";
  private static Logger logger = Logger.getLogger(Storage.class.getName());
  private final URL storageURL;
  
  /**
   * Permissions are applied at construction too; when the file does not exist yet, the File
   * setters just return false.
   */
  private Storage(HashStructure hs, URL url)
  {
    super(hs);
    storageURL = url;
    setFilePermission();
  }
  
  static URL getStorageURL()
  {
    return URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory("oracle.sqldeveloper.timesten"), "ttgrids.xml");
  }
  
  static Storage createStorage(URL url)
  {
    HashStructure hs = HashStructure.newInstance();
    return new Storage(hs, url);
  }
  
  /**
   * A missing file leaves the tree empty and registers no grids; otherwise the file content is
   * read into the wrapped tree before loadGrids walks it.
   */
  void load()
    throws IOException
  {
    if (!URLFileSystem.exists(storageURL)) {
      return;
    }
    getIO().open(storageURL, getHashStructure());
    loadGrids();
  }
  
  private static HashStructureIO getIO()
  {
    return new HashStructureIO(NAMESPACE_URI, ROOT_NAME);
  }
  
  /**
   * The dirty flag is cleared only after a successful write, so a failed save is retried on the
   * next call and an unchanged tree is never rewritten.
   */
  void save()
    throws IOException
  {
    HashStructure hs = getHashStructure();
    if (hs.isDirty())
    {
      getIO().save(storageURL, hs);
      setFilePermission();
      hs.markDirty(false);
    }
  }
  
  /**
   * First removes read, write and execute for every user, then grants read and write back to the
   * owner only. Where the file system supports it, this leaves owner read-write and nothing else;
   * failures are not reported.
   */
  private void setFilePermission()
  {
    File f = new File(storageURL.getFile());
    f.setWritable(false, false);
    f.setReadable(false, false);
    f.setExecutable(false, false);
    f.setReadable(true);
    f.setWritable(true);
  }
  
  /**
   * IOExceptions are logged rather than thrown, so callers carry on with the in-memory tree
   * updated even if the file was not.
   */
  private void doSave()
  {
    try
    {
      save();
    }
    catch (IOException e)
    {
      logger.severe("While saving ttgrids file: " + e.getMessage());
    }
  }
  
  private HashStructure getGrids()
  {
    return getHashStructure().getHashStructure("grids");
  }
  
  private HashStructure getFilters()
  {
    HashStructure hs = getHashStructure();
    if (!hs.containsKey(FILTERS_KEY)) {
      hs.putHashStructure("filters", HashStructure.newInstance());
    }
    return hs.getHashStructure("filters");
  }
  
  /**
   * Returns the keys of the grids subtree, which saveGridImpl writes as grid names, or an empty
   * set when no grid is stored.
   */
  public Collection<String> listHosts()
  {
    HashStructure grids = getGrids();
    Collection<String> list;
    if (grids != null) {
      list = grids.keySet();
    } else {
      list = Collections.emptySet();
    }
    return list;
  }
  
  private void loadGrids()
  {
    HashStructure hsGrid = getGrids();
    // Decides once, for all entries, whether saved passwords may be decrypted; when it is false,
    // every grid is rebuilt with a null password.
    boolean saveValue = Common.validFilePermission(storageURL.getFile());
    if (hsGrid != null) {
      for (String hostname : listHosts())
      {
        HashStructure host = hsGrid.getHashStructure(hostname);
        if (host != null) {
          try
          {
            // Entries whose name already matches a registered grid are skipped, so grids are not
            // added twice.
            if (TTGridRootNode.getInstance().getGrid(hostname) == null)
            {
              char[] decrypted = null;
              String pwd = host.getString("pwd");
              if ((pwd != null) && (saveValue)) {
                // A failed decryption also yields null, so the grid is still created, only without
                // a password.
                decrypted = Wrapper.getInstance().decrypt(pwd);
              }
              String keyFile = host.getString("keyfile");
              GridObject grid = new GridObject(host.getString("gridname"), GridCommandExecutor.getNewInstance(host.getString("host"), host.getString("instancehome"), host.getString("instanceadmin"), decrypted, keyFile), false);
              
              grid.getExecutor().getWorkingHost().setSystemInfo(host.getString("ttenv"), host.getString("os"), host.getString("tmpdir"), host.getString("fileseparator"));
              grid.setSavePassword(host.getBoolean("savepwd").booleanValue());
              
              TTGridRootNode.getInstance().addGrid(grid);
            }
          }
          catch (Exception localException1)
          {
            // A failure in one entry is logged and that entry is skipped; the remaining entries
            // still load.
            logger.warning("While loading grid " + hostname + " from ttgrids file: " + localException1);
          }
        }
      }
    }
  }
  
  /**
   * Stored as filters/<guid>/host with the text and the mode's enum name; an invalid filter is
   * dropped without saving.
   */
  public void saveHostFilterData(String guid, FilterData filter)
  {
    if (!filter.isValid()) {
      return;
    }
    HashStructure hs = getFilters();
    if (!hs.containsKey(guid)) {
      hs.putHashStructure(guid, HashStructure.newInstance());
    }
    HashStructure grid = hs.getHashStructure(guid);
    if (!grid.containsKey("host")) {
      grid.putHashStructure("host", HashStructure.newInstance());
    }
    HashStructure host = grid.getHashStructure("host");
    host.putString("text", filter.getText());
    host.putString("type", filter.getType().name());
    doSave();
  }
  
  /**
   * Always returns a FilterData, left at its defaults when no host filter is stored for the GUID;
   * the stored type name goes back through setType.
   */
  public FilterData getHostFilter(String guid)
  {
    HashStructure hs = getFilters();
    FilterData filter = new FilterData();
    if (!hs.containsKey(guid)) {
      return filter;
    }
    HashStructure grid = hs.getHashStructure(guid);
    if (!grid.containsKey("host")) {
      return filter;
    }
    HashStructure host = grid.getHashStructure("host");
    filter.setText(host.getString("text"));
    filter.setType(host.getString("type"));
    return filter;
  }
  
  /**
   * Removes only the host filter and keeps the GUID entry; nothing is written when there is
   * nothing to remove.
   */
  public void clearHostFilterData(String guid)
  {
    HashStructure hs = getFilters();
    if (!hs.containsKey(guid)) {
      return;
    }
    HashStructure grid = hs.getHashStructure(guid);
    if (!grid.containsKey("host")) {
      return;
    }
    grid.remove("host");
    doSave();
  }
  
  /**
   * Drops all filters stored under the GUID, and writes only if the entry existed.
   */
  public void removeGuidFromFilters(String guid)
  {
    HashStructure hs = getFilters();
    if (!hs.containsKey(guid)) {
      return;
    }
    hs.remove(guid);
    doSave();
  }
  
  /**
   * Each component keeps its suggestions as one '|'-joined string. Adding "c" to "a|b" stores
   * "a|b|c", adding "b" changes and writes nothing, and a null suggestion is ignored.
   */
  public void saveSuggestion(String comp, String sugg)
  {
    if (sugg == null) {
      return;
    }
    HashStructure hs = getHashStructure();
    HashStructure hsSugg = hs.getHashStructure("suggestions");
    if (hsSugg == null)
    {
      hsSugg = HashStructure.newInstance();
      hs.putHashStructure("suggestions", hsSugg);
    }
    String str = hsSugg.getString(comp);
    String newValue = sugg;
    if (str != null)
    {
      String[] suggs = str.split("\\|");
      for (String sug : suggs) {
        if (sugg.equals(sug)) {
          return;
        }
      }
      newValue = str + "|" + sugg;
    }
    hsSugg.putString(comp, newValue);
    doSave();
  }
  
  void saveDBSysID(String id)
  {
    HashStructure hs = getHashStructure();
    hs.putString("db.system.id", id);
    doSave();
  }
  
  /**
   * Returns the split entries as a fixed-size list, or an immutable empty list when the component
   * or the suggestions subtree is missing.
   */
  public List<String> getSuggestion(String comp)
  {
    HashStructure hs = getHashStructure().getHashStructure("suggestions");
    if (hs == null) {
      return Collections.emptyList();
    }
    String str = hs.getString(comp);
    if (str != null) {
      return Arrays.asList(str.split("\\|"));
    }
    return Collections.emptyList();
  }
  
  public void saveGrid(GridObject grid)
  {
    saveGridImpl(grid);
  }
  
  /**
   * Creates the grids subtree on first use and stores the grid under its name, replacing any
   * earlier entry with that name. When the grid saves its password, the pwd value from
   * toHashStructure is replaced by its encrypted Base64 form before storing.
   */
  private void saveGridImpl(GridObject grid)
  {
    HashStructure hs = getHashStructure();
    HashStructure hsGrid = hs.getHashStructure("grids");
    if (hsGrid == null)
    {
      hsGrid = HashStructure.newInstance();
      hs.putHashStructure("grids", hsGrid);
    }
    HashStructure g = grid.toHashStructure();
    if (grid.getSavePassword()) {
      g.putString("pwd", Wrapper.getInstance().encrypt(g.getString("pwd").toCharArray()));
    }
    hsGrid.putHashStructure(grid.getName(), g);
    doSave();
  }
  
  /**
   * Nothing is written when no grid of that name is stored.
   */
  public void removeGrid(String gridgname)
  {
    HashStructure hsGrid = getGrids();
    if ((hsGrid == null) || (hsGrid.getHashStructure(gridgname) == null)) {
      return;
    }
    hsGrid.remove(gridgname);
    doSave();
  }
  
  /**
   * Lazily created singleton that turns passwords into Base64 ciphertext and back with a
   * password-based key; its ciphers and charset codecs are made on first use and then reused.
   */
  private static final class Wrapper
  {
    private static Wrapper INSTANCE;
    private static final int ITERATION_COUNT = 1000;
    private static final String ENCODING = "UTF-8";
    private Cipher m_encoder;
    private Cipher m_decoder;
    // placeholder salt, to be supplied
    private byte[] salt = { 0, 0, 0, 0, 0, 0, 0, 0 };
    private AlgorithmParameterSpec m_paramSpec;
    private SecretKey key;
    private Charset m_charset;
    private CharsetEncoder m_charEnc;
    private CharsetDecoder m_charDec;
    
    /**
     * The key source is the stored db.system.id; on first use a random UUID is generated and
     * saved, so later sessions derive the same key. Changing or losing that id means stored pwd
     * values no longer decrypt, and decrypt returns null for them.
     */
    static synchronized Wrapper getInstance()
    {
      if (INSTANCE == null)
      {
        String db_id = null;
        db_id = TTGridRootNode.getStorage().getHashStructure().getString("db.system.id");
        if (db_id == null)
        {
          db_id = UUID.randomUUID().toString();
          TTGridRootNode.getStorage().saveDBSysID(db_id);
        }
        INSTANCE = new Wrapper(db_id);
      }
      return INSTANCE;
    }
    
    /**
     * The same salt and iteration count go into both the key spec and the cipher parameters, so
     * encrypt and decrypt stay matched.
     */
    Wrapper(String pwd)
    {
      try
      {
        PBEKeySpec keySpec = new PBEKeySpec(pwd.toCharArray(), salt, 1000);
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        key = keyFac.generateSecret(keySpec);
        m_paramSpec = new PBEParameterSpec(salt, 1000);
      }
      catch (InvalidKeySpecException e) {}catch (NoSuchAlgorithmException e) {}
      m_charset = Charset.forName("UTF-8");
    }
    
    /**
     * Encodes the chars as UTF-8 and copies only up to the buffer's limit, since the backing array
     * can be longer than the content. It then encrypts and returns Base64 text; any failure prints
     * a stack trace and returns null.
     */
    public String encrypt(char[] value)
    {
      byte[] enc = null;
      try
      {
        if (m_encoder == null)
        {
          m_encoder = Cipher.getInstance(key.getAlgorithm());
          m_encoder.init(1, key, m_paramSpec);
        }
        if (m_charEnc == null) {
          m_charEnc = m_charset.newEncoder();
        }
        ByteBuffer encoded = m_charEnc.encode(CharBuffer.wrap(value));
        enc = Arrays.copyOf(encoded.array(), encoded.limit());
        return DatatypeConverter.printBase64Binary(m_encoder.doFinal(enc));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }
    
    /**
     * Reverses encrypt: Base64 decode, decrypt, then UTF-8 decode into a char array trimmed to the
     * decoded length; on failure it prints the trace and returns null.
     */
    public char[] decrypt(String value)
    {
      try
      {
        byte[] dec = null;
        if (m_decoder == null)
        {
          m_decoder = Cipher.getInstance(key.getAlgorithm());
          m_decoder.init(2, key, m_paramSpec);
        }
        dec = m_decoder.doFinal(DatatypeConverter.parseBase64Binary(value));
        if (m_charDec == null) {
          m_charDec = m_charset.newDecoder();
        }
        CharBuffer decoded = m_charDec.decode(ByteBuffer.wrap(dec));
        return Arrays.copyOf(decoded.array(), decoded.limit());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      return null;
    }
  }
}
