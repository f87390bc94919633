package oracle.ide.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Encodings -- utilities related to Java character encodings.
 */
public final class Encodings
{
  public static final String UTF8_ENCODING = "UTF-8";

  private Encodings()
  {
  }

  public static void setEncodingsFile(File dataFile)
  {
    _encodingsFile = dataFile;
  }

  /**
   * Tries to use the passed encoding - if it succeeds, it the return value is
   * true, otherwise false
   */
  public static boolean isSupported(String encoding)
  {
    boolean valid = false;
    try
    {
      // A false answer from Charset gets a second try through the String decoder. Illegal or
      // unknown names end as false rather than as an exception.
      valid = Charset.isSupported(encoding);
      if (!valid)
      {
        new String(new byte[0], encoding);
        valid = true;
      }
    }
    catch (IllegalCharsetNameException invName)
    {
    }
    catch (UnsupportedEncodingException badEnc)
    {
    }

    return valid;
  }

  // Returns the name of the default encoding.
  public static String getDefaultEncoding()
  {
    if (_defaultEncoding == null)
    {
      // The reader reports the platform default under its historical name, such as "Cp1252" rather
      // than "windows-1252". The value is computed once and cached.
      InputStreamReader isr = new InputStreamReader(System.in);
      _defaultEncoding = isr.getEncoding().intern();
    }
    return _defaultEncoding;
  }

  /**
   * Returns the default encoding to be used in the IDE.
   */
  public static String getDefaultIanaEncoding()
  {
    // Cp1252 gets its IANA name directly, since getDefaultEncoding returns the historical
    // spelling.
    if (isDefaultCp1252())
      return "windows-1252";
    else
    {
      String jdkEncoding = getDefaultEncoding();
      String ianaEncoding = convertJdk2IanaEncoding(jdkEncoding);
      return ianaEncoding;
    }
  }

  /**
   * Converts JDK encoding to its IANA counterpart.
   * @param jdkEncoding JDK encoding name
   * @return IANA name
   */
  public static String convertJdk2IanaEncoding(String jdkEncoding)
  {
    if (jdkEncoding == null) // JDK can be null
      return null;

    EncodingsData data = getEncodingsData();
    // The name is upper-cased before lookup, so only upper-case keys in the map can match.
    String ianaName = data.getJdk2IanaMap().get(jdkEncoding.toUpperCase());

    if (ianaName == null)
    {
      // The fallback is the canonical Charset name; for example, "UTF8" becomes "UTF-8". A name
      // that is illegal or unknown comes back unchanged.
      ianaName = jdkEncoding;
      try
      {
        Charset cs = Charset.forName(jdkEncoding);
        if (cs != null)
          ianaName = cs.name();
      }
      catch (IllegalCharsetNameException e)
      {
      }
      catch (UnsupportedCharsetException e)
      {
      }
    }

    return ianaName;
  }

  // Returns all supported encodings, as an array of Strings.
  public static synchronized String [] getEncodings()
  {
    ensureInit();
    // A copy, so callers cannot alter the shared list.
    return _encodings.clone();
  }

  // Returns whether or not the default encoding is cp1252.
  public static boolean isDefaultCp1252()
  {
    return "Cp1252".equalsIgnoreCase(getDefaultEncoding());
  }

  public static boolean isComboBoxLoadedWithEncodings(JComboBox comboBox)
  {
    // Set only by populateComboBox, after the full list model is installed.
    return Boolean.TRUE.equals(comboBox.getClientProperty(LOADED_KEY));
  }

  /**
   * Initializes an encoding combo box, and adds a popup listener so the
   * combo is populated with available encodings only when it is needed.
   * @param comboBox The combo box.
   * @param defaultItem A label for an optional first item.  Pass null if
   *        no such item is required, otherwise pass something like
   *        {@code "Default"}.
   * @param selectedEncoding The initially selected encoding name.  Pass null
   *        to use the default encoding.
   * @see #getDefaultEncoding()
   */
  public static void initComboBox(final JComboBox comboBox,
                                  final String defaultItem,
                                  final String selectedEncoding)
  {
    final String curEncoding = (selectedEncoding == null) ? getDefaultEncoding()
                                                          : selectedEncoding;
    // Until the list has been built, the combo holds only the current encoding, and the costly
    // charset scan waits for the first popup.
    if (_encodings == null)
    {
      comboBox.setModel(new DefaultComboBoxModel(new String [] {curEncoding}));
      comboBox.setSelectedItem(curEncoding);
      comboBox.addPopupMenuListener(new PopupMenuListener()
        {
          public void popupMenuWillBecomeVisible(PopupMenuEvent e)
          {
            if (!isComboBoxLoadedWithEncodings(comboBox))
            {
              // The listener removes itself before loading, so later popups don't start another
              // load. The single UtilArb item is shown while the list loads, and passing true
              // reopens the popup once the list is filled.
              comboBox.removeAllItems();
              comboBox.addItem(UtilArb.getString(0));
              comboBox.setSelectedIndex(0);
              comboBox.removePopupMenuListener(this);
              loadEncodingsImpl(comboBox, defaultItem, curEncoding, true);
            }
          }
          public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
          {
          }
          public void popupMenuCanceled(PopupMenuEvent e)
          {
          }
        });
    }
    else
      populateComboBox(comboBox, defaultItem, curEncoding);
  }

  /**
   * Initializes an encoding combo box, and adds a popup listener so the
   * combo is populated with available encodings only when it is needed.
   * @param comboBox The combo box.
   * @param addDefaultItem Add a "Default" item?
   * @param selectedEncoding The initially selected encoding name.  Pass null
   *        to use the default encoding.
   * @see #getDefaultEncoding()
   * @see #initComboBox(JComboBox, String, String)
   * @deprecated Use
   *             {@link #initComboBox(JComboBox, String, String)}
   */
  @Deprecated
  public static void initComboBox(final JComboBox comboBox,
                                  boolean               addDefaultItem,
                                  final String          selectedEncoding)
  {
    final String defaultItem = addDefaultItem ? "Default" : null;
    initComboBox(comboBox, defaultItem, selectedEncoding);
  }

  /**
   * Load the encoding names into a combo box.
   * @param comboBox the combo box.
   * @param addDefaultItem add a "Default" item?
   * @param selectedEncoding the initially selected encoding name.
   * @see #getDefaultEncoding()
   * @see #loadEncodings(JComboBox, String, String)
   * @deprecated Use
   *             {@link #loadEncodings(JComboBox, String, String)}
   */
  @Deprecated
  public static void loadEncodings(final JComboBox   comboBox,
                                   boolean           addDefaultItem,
                                   final String      selectedEncoding)
  {
    final String defaultItem = addDefaultItem ? "Default" : null;
    loadEncodingsImpl(comboBox, defaultItem, selectedEncoding, false);
  }

  /**
   * Loads the encoding names into a combo box.
   * @param comboBox The combo box.
   * @param defaultItem A label for an optional first item.  Pass null if
   *        no such item is required, otherwise pass something like
   *        {@code "Default"}.
   * @param selectedEncoding The initially selected encoding name.
   */
  public static void loadEncodings(final JComboBox   comboBox,
                                   final String      defaultItem,
                                   final String      selectedEncoding)
  {
    loadEncodingsImpl(comboBox, defaultItem, selectedEncoding, false);
  }

  private static void loadEncodingsImpl(final JComboBox   comboBox,
                                        final String      defaultItem,
                                        final String      selectedEncoding,
                                        final boolean     showComboPopup)
  {
    if (comboBox == null)
      return;
    // A combo that is already loaded only changes its selection; the model is not rebuilt.
    if (isComboBoxLoadedWithEncodings(comboBox))
    {
      comboBox.setSelectedItem(selectedEncoding);
      return;
    }

    final SwingWorker worker = new SwingWorker()
    {
      // Holds the copy from getEncodings. populateComboBox reads the static alias-free array,
      // which the same ensureInit call filled.
      private String[] _encodings;
      @Override
      public Object construct()
      {
        _encodings = Encodings.getEncodings();
        return _encodings;
      } // construct
      @Override
      public void finished()
      {
        // The combo is populated only when the list was produced.
        if (_encodings != null)
        {
          populateComboBox(comboBox, defaultItem, selectedEncoding);
          if (showComboPopup)
            comboBox.showPopup();
        }
      }// finished
    };
    worker.start();
  }

  private static void populateComboBox(JComboBox comboBox, 
                                       String    defaultItem, 
                                       String    selectedEncoding)
  {
    // The combo lists only canonical charset names, without aliases. This needs ensureInit to have
    // run, since _encodingsWithoutAliases stays null until then.
    EncodingsComboBoxModel
      model = new EncodingsComboBoxModel(_encodingsWithoutAliases,
                                         defaultItem);
    comboBox.setModel(model);
    comboBox.putClientProperty(LOADED_KEY, Boolean.TRUE);
    
    // An explicit encoding is found ignoring case; when it is absent, the index is -1 and the
    // combo shows no selection. With no encoding given, the optional first item takes precedence
    // over the platform default.
    int idx = 0;
    if (selectedEncoding != null)
      idx = model.indexOf(selectedEncoding);
    else if (defaultItem != null)
      idx = 0;
    else
      idx = model.indexOf(getDefaultEncoding());
    comboBox.setSelectedIndex(idx);
  }

  /**
   * Orders names ignoring case. In a TreeSet this also makes names that differ only by case count
   * as one entry, and the first spelling added is kept.
   */
  private static class CharsetComparator implements Comparator
  {
    public int compare(Object p1, Object p2)
    {
      String s1 = (String)p1;
      String s2 = (String)p2;
      return s1.compareToIgnoreCase(s2);
    };
  };

  private static class EncodingsComboBoxModel extends AbstractListModel
                                              implements MutableComboBoxModel
  {
    /**
     * _names holds upper-case keys in display order, with the optional item first. Names are
     * expected to be distinct ignoring case, as they come from the case-insensitive set.
     */
    private EncodingsComboBoxModel(String[] _encodings, String defaultItem)
    {
      super();
      int listLength = defaultItem != null ? _encodings.length + 1 :
                       _encodings.length;
      _names = new ArrayList(listLength);
      _nameMap = new HashMap();
      int startPos = 0;
      if (defaultItem != null)
        _addElement(defaultItem, startPos++);
      for (int i = 0; i < _encodings.length; i++)
      {
        final String val = _encodings[i];
        _addElement(val, startPos++);
      }
    }

    // Keys are uppercase strings and values are case sensitive
    // entries to be displayed
    private Map _nameMap;
    private ArrayList _names;
    private int _selection; // index in _names
    
    public void setSelectedItem(final Object anItem)
    {
      if (anItem != null)
      {
        final String val = anItem.toString();
        final String key = val.toUpperCase();
        // _names holds upper-case keys, so the item is matched ignoring case. An unknown item
        // gives -1, and getSelectedItem then returns null.
        final int newSel = _names.indexOf(key);
        if (newSel != _selection)
        {
          _selection = newSel;
          // A -1,-1 range is how combo models signal a selection change rather than a content
          // change.
          fireContentsChanged(this, -1, -1);
        }
      }
    }
    
    public Object getSelectedItem()
    {
      return getElementAt(_selection);
    }
  
    public int getSize()
    {
      return _names.size();
    }

    public Object getElementAt(final int index)
    {
      if (index == -1)
        return null;
      final String key = _names.get(index).toString();
      return _nameMap.get(key);
    }
    
    private int indexOf(Object enc)
    {
      if (enc == null)
        return -1;
      
      return _names.indexOf(enc.toString().toUpperCase());
    }
    
    private void _addElement(String element, int idx)
    {
      final String key = element.toUpperCase();
      _names.add(idx, key);
      _nameMap.put(key, element);
    }

    public void addElement(final Object obj)
    {
      insertElementAt(obj, getSize());
    }

    private void _remove(final int idx)
    {
      // The selection moves before the removal. If the first item was selected, the new first item
      // becomes selected, or -1 if it was the only one; otherwise the previous item is selected.
      if (idx == _selection)
      {
        if (idx == 0)
          _selection = (getSize() == 1) ? -1 : 0; // Don't remove everything!
        else
          _selection = idx - 1;
        fireContentsChanged(this, -1, -1);
      }
      else if (idx < _selection)
        _selection--;
      _names.remove(idx);
      fireIntervalRemoved(this, idx, idx);
    }
  
    public void removeElement(final Object obj)
    {
      final String val = obj.toString();
      final String key = val.toUpperCase();
      final Object found = _nameMap.get(key);
      if (found != null)
      {
        _nameMap.remove(key);
        final int idx = _names.indexOf(key);
        _remove(idx);
      }
    }

    public void insertElementAt(final Object obj, final int idx)
    {
      final String val = obj.toString();
      // A name already present in any case is ignored, which keeps keys unique.
      if (!_nameMap.containsKey(val.toUpperCase()  ))
      {
        if (idx <= _selection)
          _selection++;
        _addElement(val, idx);
        fireIntervalAdded(this, idx, idx);
      }
    }

    public void removeElementAt(final int index)
    {
      final Object val = _names.get(index);
      final String key = val.toString().toUpperCase();
      _nameMap.remove(key);
      _remove(index);
    }
  }

  private static void addXMLEncodings(Set encodings)
  {
    EncodingsData data = getEncodingsData();
    
    // Now, for each encoding in the list, make sure there is an 
    // appropriately cased version in the set. So for example if 
    // utf-16 is in the list, make sure it is in the set. 
    // Otherwise, a select on the combo including utf-16 will not work.
    for (Iterator iter = data.getEncodingsList().iterator(); iter.hasNext(); )
    {
      String key = (String)iter.next();
      // contains goes through the case-insensitive comparator, so a name already in the set under
      // another case is skipped rather than added again.
      if (encodings.contains(key))
        continue;
      // Only names this runtime can decode are added.
      if (isSupported(key))
        encodings.add(key);
    }   
  }
  
  /**
   * Makes sure the default encoding, with its exact spelling, is
   * part of the specified set of encodings.
   * @param encodings
   */
  private static void normalizeDefaultEncoding(Set encodings)
  {
    String defaultEncoding = getDefaultEncoding();
    // The sets use a case-insensitive comparator, so contains and remove match any spelling of the
    // name. Removing first lets add store the default encoding with its exact case instead of
    // keeping an older variant.
    if (encodings.contains(defaultEncoding))
      encodings.remove(defaultEncoding);
    encodings.add(defaultEncoding);
  }

  private static synchronized void ensureInit()
  {
    // Built once, under the class lock that getEncodings also holds.
    if (_encodings == null)
    {
      Assert.startTiming(
              "oracle.ide.util.Encodings.java.ensureInit",
              null,
              false);
      SortedMap encMap = Charset.availableCharsets();
      Set encodings = new TreeSet(new CharsetComparator());
      Set encodingsWithOutAliases = new TreeSet(new CharsetComparator());
      final String truncated_oracle_pattern = "X-ORACLE-";

      for (Iterator iter = encMap.values().iterator(); iter.hasNext();)
      {
        Charset ch = (Charset)iter.next();
        // Names shorter than the prefix are kept without calling substring, which would throw on
        // them.
        String chName = ch.name();
        // Charsets whose names start with "X-ORACLE-" are not offered
        // as a user encoding choice.
        if (chName.length() < truncated_oracle_pattern.length() ||
            !truncated_oracle_pattern
            .equalsIgnoreCase(
               chName.substring(0, truncated_oracle_pattern.length())))
        {
          encodings.add(ch.name());
          encodingsWithOutAliases.add(ch.name());
          // Aliases go only into the full list. The combo then shows one name per charset, while
          // getEncodings also returns alias spellings.
          Set aliases = ch.aliases();
          encodings.addAll(aliases);
        }
      }

      // The default's spelling is fixed before the XML names are merged, because addXMLEncodings
      // never replaces a name already present in any case.
      normalizeDefaultEncoding(encodings);
      normalizeDefaultEncoding(encodingsWithOutAliases);
      addXMLEncodings(encodings); 
      addXMLEncodings(encodingsWithOutAliases);
      _encodingsWithoutAliases =
        (String[])encodingsWithOutAliases.toArray(new String[encodingsWithOutAliases
                                                             .size()]);
      _encodings =
        (String[])encodings.toArray(new String[encodings.size()]);

      Assert.endTiming("oracle.ide.util.Encodings.java.ensureInit", 
                       "Loaded " + Integer.toString(_encodings.length) +
                       " encodings", "   ",
                       false);
    }
  }

  private synchronized static EncodingsData getEncodingsData()
  {
    // Loaded once. A file set by setEncodingsFile after the first call is never read, and an
    // unreadable file falls back to the built-in data.
    if (_data == null)
    {
      if (_encodingsFile != null)
      {
        try
        {
          _data = new EncodingsData(_encodingsFile);
        }
        catch (IOException e)
        {
          // ignore; the default data is used below
        }
      }
      if (_data == null)
        _data = new EncodingsData();
    }
    return _data;
  }
  
  private static final String LOADED_KEY = "encodings-loaded";
  
  private static File _encodingsFile;
  private static volatile String[] _encodings;
  private static String[] _encodingsWithoutAliases;
  private static String _defaultEncoding;
  private static EncodingsData _data;
  
}
