/*
 * Builds a Swing form for adding or viewing a REST module's name, URI prefix, publish flag,
 * pagination size, optional comments and allowed origins, and converts it back into a RestModule.
 * The constructors store the module, edit flag and lowercased schema, then createPanel calls
 * initializeComponents to fill the fields from the module or from defaults. It lays out a left
 * column of field groups above a right area holding the origins table and, outside edit mode,
 * attaches a key listener that mirrors the typed prefix into a bold example label. Callers pass
 * existing names and prefixes through the setters before calling validInfo, which gathers messages
 * for getErrorMessage. getValues writes the fields back into the module object, and valuesChanged
 * compares them against an original module.
 */
package oracle.dbtools.rest.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.common.ddl.DDLResources;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.util.ResourceUtils;

/**
 * Panel class with editable or viewable input fields used to add/view a REST module.
 */
@SuppressWarnings("serial")
public class RestModulePanel extends JPanel {

  /**
   * Bounds for the pagination spin box. DEFAULT_PAGINATION_SIZE is used only when no module is
   * supplied.
   */
  private static final int   MIN_SIZE = 0;
  private static final int   MAX_SIZE = 10000;
  private static final int   DEFAULT_PAGINATION_SIZE = 25;
  
  /**
   * Both lists stay null until their setters are called, and the duplicate checks treat a null or
   * empty list as having no duplicates.
   */
  private List<String>       _existingNames;
  private List<String>       _uriPrefixes;
  private JTextField         _name;
  private JTextField         _uriPrefix;
  private JTextField         _comments;
  /**
   * Shows the prefix with a leading slash, placed after the host/port label so the two together
   * read as a full example URL.
   */
  private JLabel             _modURIExample;
  private JCheckBox          _publish;
  private NumericSpinBox     _pagination;
  private RestTablePanel     _origins;
  /**
   * The object that getValues fills and returns. It is created there only if the constructor
   * received null.
   */
  private RestModule         _module;
  private List<String>       _errMsg;
  private String             _schema;
  /**
   * In edit mode the name and prefix fields are disabled and no key listener is attached.
   */
  private boolean            _edit;
  private boolean            _showComments;
  
  /**
   * Delegates with edit set to false, so the name and prefix fields stay editable.
   */
  public RestModulePanel(RestModule module, String schema, boolean showComments) {
    this(module, schema, false, showComments);
  }
  
  public RestModulePanel(RestModule module, String schema, boolean edit, boolean showComments) {
    _module = module;
    _edit = edit;
    _showComments = showComments;
    // The lowercased schema is used only to format the example host/port when no base URI is
    // available. A null schema leaves _schema null, which selects the generic example text.
    if (schema != null) {
      _schema = schema.toLowerCase();
    }
    createPanel();
  }
 
  private void initializeComponents() {
    _name = new JTextField();
    _uriPrefix = new JTextField();
    _comments = new JTextField();
    _modURIExample = new JLabel();
    Font currentFont = _modURIExample.getFont();
    // OR-ing in BOLD keeps any existing style, so an italic font becomes bold italic.
    Font boldFont = currentFont.deriveFont(currentFont.getStyle() | Font.BOLD, currentFont.getSize());
    _modURIExample.setFont(boldFont);  
    _publish = new JCheckBox();
    _pagination = new NumericSpinBox(MIN_SIZE, MAX_SIZE);
    if (_module != null) {
      _name.setText(_module.getName());
      _uriPrefix.setText(_module.getURIPrefix());
      String mod = _uriPrefix.getText();
      // For example, a stored prefix "hr" is displayed as "/hr". An empty prefix is displayed
      // unchanged.
      if (!RestUtils.emptyValue(mod) && !mod.startsWith("/")) {
        mod = "/" + mod;
      }
      _modURIExample.setText(mod);
      _publish.setSelected(_module.isPublished());
      // Module values replace the spin box state, so the default of 25 applies only to new
      // modules.
      _pagination.setValue(_module.getPaginationSize());
      _comments.setText(_module.getComments());
    } else {
      _pagination.setValue(DEFAULT_PAGINATION_SIZE);
    }
    // The origins table receives null origins when there is no module.
    _origins = new RestTablePanel(RestArb.getString("ORIGINS_ALLOWED"), null, _module != null ? _module.getOrigins() : null);
    _name.requestFocusInWindow();
  }

  private void createPanel() {
    // Components must exist before the labels below are paired with them.
    initializeComponents();
    setLayout(new GridBagLayout());
    JLabel nameLabel = new JLabel();
    JLabel uriLabel = new JLabel();
    JLabel uriExampleLabel = new JLabel(RestArb.getString("URI_EXAMPLE_LABEL"));
    JLabel uriExampleValueLabel = new JLabel();
    JLabel paginatLabel = new JLabel();
    ResourceUtils.resLabel(nameLabel, _name, RestArb.getString("MODULE_NAME"));
    ResourceUtils.resLabel(uriLabel, _uriPrefix, RestArb.getString("URI_PREFIX"));
    ResourceUtils.resLabel(paginatLabel, _pagination, RestArb.getString("PAGINATION_SIZE"));
    ResourceUtils.resButton(_publish, RestArb.getString("PUBLISH"));
    URI base = RestUtils.getBaseURI();
    String hostPort = "";
    // The last character of the base URI string is dropped unconditionally. A base ending in "/"
    // therefore joins the example's own leading slash without doubling it.
    if (base != null) {
      String url = base.toString();
      hostPort = url.substring(0, url.length()-1);
    } else if (_schema != null) {
      hostPort = RestArb.format("HTTP_EXAMPLE_HOST_PORT2",_schema);
    } else {
      hostPort = RestArb.getString("HTTP_EXAMPLE_HOST_PORT");
    }
    // The computed host/port text becomes the label shown in front of the example value.
    ResourceUtils.resLabel(uriExampleValueLabel, _modURIExample, hostPort);
    
    JPanel nameUriP = new JPanel(new GridBagLayout());
    int nblRow = 0;
    nameUriP.add(nameLabel, new GridBagConstraints(0, nblRow, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 6), 0, 0));
    // weightx 1 lets the name field take the extra width while the label column keeps its
    // preferred size.
    nameUriP.add(_name, new GridBagConstraints(1, nblRow, 1, 1, 1, .5,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 8), 0, 0));
    JPanel uriExamplePrefixP = new JPanel(new GridBagLayout());
    nblRow = 0;
    uriExamplePrefixP.add(uriLabel, new GridBagConstraints(0, nblRow, 1, 1, 0, 0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 8, 8, 6), 0, 0));
    // The prefix field spans columns 1 and 2 so it lines up above both the host/port label and the
    // example value on the next row.
    uriExamplePrefixP.add(_uriPrefix, new GridBagConstraints(1, nblRow, 2, 1, .5, 1,
            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 8, 8), 0, 0));
    uriExamplePrefixP.add(uriExampleLabel, new GridBagConstraints(0, ++nblRow, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 8, 8, 6), 0, 0));
    uriExamplePrefixP.add(uriExampleValueLabel, new GridBagConstraints(1, nblRow, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(4, 0, 8, 0), 0, 0));
    uriExamplePrefixP.add(_modURIExample, new GridBagConstraints(2, nblRow, 1, 1, .5, 1,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 8, 8), 0, 0));

    String border = RestArb.getString("URI_TITLE");
    UIUtils.makeTitledBorder(uriExamplePrefixP, border);
    // Disabled last, after the fields were filled, so an existing module's name and prefix stay
    // visible but cannot be edited.
    if (_edit) {
      _name.setEnabled(false);
      _uriPrefix.setEnabled(false);
    }
    JPanel paginationP = new JPanel(new GridBagLayout());
    nblRow = 0;
    // This row starts at 1 rather than 0. GridBagLayout places cells by relative order, so the
    // result is the same.
    paginationP.add(paginatLabel, new GridBagConstraints(0, ++nblRow, 1, 1, 0, 0,
        GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 8, 6), 0, 0));
    paginationP.add(_pagination, new GridBagConstraints(1, nblRow, 1, 1, 1, .5,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 8, 8), 0, 0));
    JPanel left = new JPanel(new GridBagLayout());
  
    nblRow = 0;
    left.add(nameUriP, new GridBagConstraints(0, nblRow, 2, 1, 1, .5,
            GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
    left.add(uriExamplePrefixP, new GridBagConstraints(0, ++nblRow, 2, 1, 1, .5,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
    left.add(_publish, new GridBagConstraints(0, ++nblRow, 1, 1, 0, 0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 8, 0, 8), 0, 0));
    left.add(paginationP, new GridBagConstraints(0, ++nblRow, 2, 1, 1, .5,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8), 0, 0));
    // The comments row is added only when requested, and valuesChanged also ignores comments
    // unless this flag is set.
    if (_showComments) {
      JLabel commentsLabel = new JLabel();
      ResourceUtils.resLabel(commentsLabel, _comments, DDLResources.getString("GEN_COMMENTS"));
      JPanel commentsP = new JPanel(new GridBagLayout());
      commentsP.add(commentsLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
          GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 8, 6), 0, 0));
      commentsP.add(_comments, new GridBagConstraints(1, 0, 1, 1, 1, .5,
              GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 8, 8), 0, 0));
      left.add(commentsP, new GridBagConstraints(0, ++nblRow, 2, 1, 1, .5,
          GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 0, 8), 0, 0));
    }

    JPanel right = new JPanel(new GridBagLayout());
    nblRow = 0;
    // The origins table sits in the lower area. That area gets weighty 1 while the left column
    // gets .1, so the table takes most of the extra vertical space when the panel grows.
    right.add(_origins, new GridBagConstraints(0, ++nblRow, 1, 6, 1, 1,
        GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    Component expand = Box.createGlue();
    right.add(expand, new GridBagConstraints(0, ++nblRow, 1, 1, 1, 1,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    nblRow = 0;
    add(left, new GridBagConstraints(0, ++nblRow, 1, 1, 1, .1, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(right, new GridBagConstraints(0, ++nblRow, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // The live example preview exists only in add mode, where the prefix can be typed.
    if (!_edit) {
      addListeners();
    }
  }
  
  public void addListeners() {
    // Adds nothing if the prefix field already has any key listener, so repeated calls do not
    // stack duplicate listeners. After removeListeners, this can attach a new one.
    if (_uriPrefix != null && _uriPrefix.getKeyListeners().length == 0) {
      _uriPrefix.addKeyListener(new KeyListener() {
        @Override
        public void keyTyped(KeyEvent e) {
        }
        @Override
        public void keyPressed(KeyEvent e) {
        }
        @Override
        public void keyReleased(KeyEvent e) {
          // keyReleased is used because by then getText already includes the character just typed.
          String modURL = _uriPrefix.getText();
          if (modURL != null && !modURL.isEmpty() && !modURL.startsWith("/")) {
            modURL = "/" + modURL;
          }
          _modURIExample.setText(modURL);
        }
      });
    }
  }

  /**
   * Does nothing in edit mode. Otherwise it removes every key listener on the prefix field, not
   * only the one added by addListeners.
   */
  public void removeListeners() {
    if (!_edit) {
      if (_uriPrefix != null) {
        for (KeyListener listener : _uriPrefix.getKeyListeners()) {
          _uriPrefix.removeKeyListener(listener);
        }
      }
    }
  }
  
  public boolean validInfo() {
    // Messages from earlier calls are discarded so each call reports only the current field
    // values.
    if (_errMsg == null) {
      _errMsg = new ArrayList<String>();
    } else {
      _errMsg.clear();
    }
    boolean name = false;
    boolean prefix = false;
    // Make sure the name and URI are entered, unique, and valid.
    String modName = (_name.getText() != null) ? _name.getText().trim() : "";
    String modPrefix = (_uriPrefix.getText() != null) ? _uriPrefix.getText().trim() : "";
    if (RestUtils.emptyValue(modName)) {
      setErrorMessage(RestArb.format("VALUE_REQUIRED", RestArb.getString("LABEL_MODULE_NAME")));
    } else if (isExistModuleName(modName)) {
      setErrorMessage(RestArb.format("VALUE_ALREADY_EXIST", RestArb.getString("LABEL_MODULE_NAME")));
    }
    // The list was empty before the name checks, so any message here means the name failed.
    name = _errMsg.size() > 0;
    if (RestUtils.emptyValue(modPrefix)) {
      setErrorMessage(RestArb.format("VALUE_REQUIRED", RestArb.getString("LABEL_URI_PREFIX")));
    } else if (isExistUriPrefix(modPrefix, _uriPrefixes)) {
      setErrorMessage(RestArb.format("VALUE_ALREADY_EXIST", RestArb.getString("LABEL_URI_PREFIX")));
    }
    // The prefix flag is set when any of the empty or duplicate checks failed; the name flag,
    // set above, still wins, so focus goes to the prefix field only when the name was valid.
    if (_errMsg.size() > 0) {
      prefix = true;
    }
    try {
      // Only the syntax is checked. A prefix containing a space, such as "hr api", throws here and
      // adds a further message, while an empty prefix parses without error and is reported only as
      // required.
      new URI(modPrefix);
    } catch(URISyntaxException ex) {
      setErrorMessage(RestArb.format("URI_SYNTAX_ERROR", RestArb.getString("LABEL_URI_PREFIX")));
      prefix = true;
    }
    // Focus goes to the first invalid field, the name before the prefix.
    if (_errMsg.size() > 0) {
      if (name)
        _name.requestFocusInWindow();
      else if (prefix)
        _uriPrefix.requestFocusInWindow();
    }
    // Valid only when none of the checks recorded a message.
    return _errMsg.size() == 0;
  }
  
  public RestModule getValues() {
    // The module passed to the constructor is modified in place, so the caller's object reflects
    // the edits.
    if (_module == null) {
      _module = new RestModule();
    }
    // Name and prefix are stored trimmed, while comments are stored as typed.
    String modname = (_name.getText() != null) ? _name.getText().trim() : "";
    _module.setName(modname);
    String modprefix = (_uriPrefix.getText() != null) ? _uriPrefix.getText().trim() : "";
    _module.setURIPrefix(modprefix);
    _module.setPublished(_publish.isSelected());
    _module.setPaginationSize(_pagination.getIntValue());
    _module.setOrigins(_origins.getValues());
    _module.setComments(_comments.getText());
    return _module;
  }
  
  public String getErrorMessage() {
    StringBuffer msgs = new StringBuffer();
    // Every message, including the last, is followed by a newline. For example, two messages a and
    // b produce "a\nb\n".
    for (String err : _errMsg) {
      msgs.append(err).append("\n");
    }
    return msgs.toString();
  }
  
  private void setErrorMessage(String msg) {
    if (_errMsg == null) {
      _errMsg = new ArrayList<String>();
    }
    _errMsg.add(msg);
  }
  
  public void setExistingNames(List<String> names) {
    _existingNames = names;
  }
  
  /**
   * Exact, case-sensitive match against the list. validInfo passes the name already trimmed.
   */
  public boolean isExistModuleName(String moduleName) {
    boolean exist = false;
    if (_existingNames != null && !_existingNames.isEmpty()) {
      exist = _existingNames.contains(moduleName);
    }
    return exist;
  }
  
  public void setExistingUriPrefixes(List<String> prefixes) {
    _uriPrefixes = prefixes;
  }

  /**
   * Checks whether the prefix, normalized to a single leading and trailing slash,
   * is contained in the list of URI prefixes.
   * 
   * @param prefix - URI
   * @param prefixes - List of URIs
   * @return true if the prefix exists in the list of URIs.
   */
  public static boolean isExistUriPrefix(String prefix, List<String> prefixes) {
    boolean exist = false;
    if (prefixes != null && !prefixes.isEmpty()) {
      // The prefix must be non-null here. validInfo calls this only with a trimmed, non-empty
      // value.
      String check = prefix;
      // A lone "/" is compared as is. Any other prefix has its leading and trailing slashes
      // collapsed and then wrapped in single slashes, so "//hr/" and "hr" both become "/hr/"
      // before lookup.
      if (!prefix.equals("/")) {
        check = check.replaceAll("^/+", "");
        check = check.replaceAll("/+$", "");
        check = "/" + check + "/";
      }
      exist = prefixes.contains(check);
    }
    return exist;
  }
  
  /**
   * Compares only the publish flag, pagination size, comments (when shown) and origins. Name and
   * prefix are not compared, and a null original always yields false.
   */
  public boolean valuesChanged(RestModule origModule) {
    if (origModule != null) {
      if (_publish.isSelected() != origModule.isPublished())
        return true;
      if (_pagination.getIntValue() != origModule.getPaginationSize())
        return true;
      if (_showComments && RestUtils.valuesDifferent(origModule.getComments(), _comments.getText()))
          return true;
      // Origins are compared as joined strings, so the comparison is order-sensitive: the same
      // origins in a different order count as a change. A null list and an empty list both become
      // "".
      String originModuleOrigins = formatCommaDelimited(origModule.getOrigins());
      String currentModuleOrigins = formatCommaDelimited(_origins.getValues());
      if (!originModuleOrigins.equals(currentModuleOrigins))
        return true;
    }
    return false;
  }
  
  /**
   * Joins the values with commas and no spaces, for example [a, b] becomes "a,b".
   */
  private String formatCommaDelimited(List<String> vals) {
    if (vals == null || vals.isEmpty()) {
      return "";
    }
    StringBuilder res = new StringBuilder();
    for (int i = 0; i < vals.size(); i++) {
      if (i == 0) {
        res.append(vals.get(i));
      } else {
        res.append(",").append(vals.get(i));
      }
    }
    return res.toString();
  }
}
