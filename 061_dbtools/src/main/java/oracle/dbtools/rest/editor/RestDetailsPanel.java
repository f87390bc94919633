/*
 * Builds the details pane of a REST handler editor: a toolbar on top and, in a scroll pane, a
 * RestResourceHandlerPanel above a titled "URI examples" box. The box shows the module, the
 * template and a read-only example URL put together from the schema, the base URI or a default
 * host string. initialize must run once before refresh or refreshURIExamples, because they use the
 * panels and labels it creates. refresh updates the handler panel in place when the HTTP method is
 * unchanged, and otherwise replaces it. A listener on the secure-access checkbox rebuilds the
 * example URL from the current labels.
 */
package oracle.dbtools.rest.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URI;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.ui.RestResourceHandlerPanel;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.controls.Toolbar;
import oracle.ide.util.ResourceUtils;
import oracle.ide.view.View;

public class RestDetailsPanel extends JPanel
{
  /**
   * Handler given to the constructor. Only initialize reads it, to build the first handler panel
   * and to decide on the clipboard button; refresh does not update it.
   */
  private RestResourceHandler _handler;
  private HandlerDetailsView _view;

  private RestResourceHandlerPanel _handlerPanel;
  private JPanel _mainPanel;

  //uri component
  private JPanel _examplePanel;
  private JLabel _uriModule;
  private JLabel _uriTemplate;
  private JTextField _uriExample1;
  private JButton _exampleBtn;
  /**
   * Last schema passed to initialize or refreshURIExamples; the secure-access listener reads it
   * when it rebuilds the example.
   */
  private String _uriSchema;
  /**
   * Kept in a field so that refresh can attach the same listener to a replacement handler panel.
   */
  private ItemListener _secureAccessListener;

  public RestDetailsPanel(RestResourceHandler handler)
  {
    super();
    _handler = handler;
  }

  /**
   * Lays out the pane in grid rows that gy counts: the handler panel in row 0 with glue beside it
   * in column 1, then the example box and a vertical spring below.
   */
  public void initialize(Toolbar toolbar, String module, String template, String schema, boolean hierarchyChanged)
  {
    _view = new HandlerDetailsView(toolbar);
    setLayout(new BorderLayout());
    add(_view.getToolbar(), BorderLayout.NORTH);

    _handlerPanel = new RestResourceHandlerPanel(_handler, hierarchyChanged);

    int gy = 0;
    _mainPanel = new JPanel(new GridBagLayout());
    if (_handler.getMethodType() == RestResourceHandler.HTTP_METHOD_TYPE.POST || _handler.getMethodType() == RestResourceHandler.HTTP_METHOD_TYPE.PUT)
    {
      _mainPanel.add(_handlerPanel, new GridBagConstraints(0, gy, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
          GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    }
    else
    {
      _mainPanel.add(_handlerPanel, new GridBagConstraints(0, gy, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
          GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    }
    _mainPanel.add(Box.createGlue(), new GridBagConstraints(1, gy, 1, 1, .3, .3, GridBagConstraints.CENTER,
        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    buildExamplePanel(module, template, _handlerPanel.getSecureAccessCheckBox().isSelected(), schema);
    if (_examplePanel != null)
    {
      _mainPanel.add(_examplePanel, new GridBagConstraints(0, ++gy, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
          GridBagConstraints.HORIZONTAL, new Insets(3, 10, 0, 10), 0, 0));
    }
    LayoutControl.GBC.addVSpring(_mainPanel, ++gy);

    JScrollPane scroll = new JScrollPane(_mainPanel);
    scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    add(scroll, BorderLayout.CENTER);

    // Stored before the listener exists, so the first rebuild already sees the initial schema.
    _uriSchema = schema;
    _secureAccessListener = new ItemListener()
      {
        public void itemStateChanged(ItemEvent e)
        {
          boolean checked = _handlerPanel.getSecureAccessCheckBox().isSelected();
          // Rebuilds only when the scheme prefix of the current example disagrees with the
          // checkbox: "http:" while checked, or "https:" while unchecked.
          if (_uriExample1 != null && _uriExample1.getText().startsWith("http:") && checked || _uriExample1.getText().startsWith("https:") && !checked)
          {
            buildURIExample(_uriModule.getText(), _uriTemplate.getText(), _uriSchema);
          }
        }
      };
    // Attached only after the example field has been built and filled, so the listener always
    // finds text to test.
    _handlerPanel.getSecureAccessCheckBox().addItemListener(_secureAccessListener);
  }

  /**
   * Creates the module and template labels, the example field and, in some cases, a clipboard
   * button, and wraps them in the titled box stored in _examplePanel.
   */
  private void buildExamplePanel(String module, String template, boolean auth, String schema)
  {
    if (RestUtils.emptyValue(module) && RestUtils.emptyValue(template))
    {
      _examplePanel = null;
    }

    JLabel label = new JLabel();
    JLabel label2 = new JLabel();

    _uriModule = new JLabel(RestUtils.emptyValue(module) ? "" : module);
    _uriTemplate = new JLabel(template);
    // Must run before subPanel2 is filled, because buildURIExample is what first creates
    // _uriExample1.
    buildURIExample(module, template, schema);

    ResourceUtils.resLabel(label, _uriModule, RestArb.getString("URI_MODULE"));
    ResourceUtils.resLabel(label2, _uriTemplate, StringUtils.stripMnemonic(RestArb.getString("URI_TEMPLATE")));

    int gy = 0;
    JPanel subPanel = new JPanel(new GridBagLayout());
    subPanel.add(label, new GridBagConstraints(0, gy, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 8, 8, 6), 0, 0));
    subPanel.add(_uriModule, new GridBagConstraints(1, gy, 2, 1, .5, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 8, 8), 0, 0));
    subPanel.add(label2, new GridBagConstraints(0, ++gy, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 8, 8, 6), 0, 0));
    subPanel.add(_uriTemplate, new GridBagConstraints(1, gy, 2, 1, .5, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 8, 8), 0, 0));

    gy = 0;
    JPanel subPanel2 = new JPanel(new GridBagLayout());
    subPanel2.add(_uriExample1, new GridBagConstraints(0, gy, 1, 1, .5, 1, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
    // The copy-to-clipboard button exists only when a base URI is known and the handler's method
    // is GET; it copies whatever the example field currently shows.
    if (RestUtils.getBaseURI() != null && _handler.getMethodType() == RestResourceHandler.HTTP_METHOD_TYPE.GET)
    {
      _exampleBtn = new JButton();
      ResourceUtils.resButton(_exampleBtn, Messages.getString("Clipboard"));
      subPanel2.add(_exampleBtn, new GridBagConstraints(1, gy, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 8, 8, 8), 0, 0));
      _exampleBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            UIUtils.setClipboard(_uriExample1.getText());
          }
        }
      );
    }

    gy = 0;
    _examplePanel = new JPanel(new GridBagLayout());
    _examplePanel.add(subPanel, new GridBagConstraints(0, gy, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    _examplePanel.add(subPanel2, new GridBagConstraints(0, ++gy, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    UIUtils.makeTitledBorder(_examplePanel, RestArb.getString("URI_EXAMPLES"));
  }

  /**
   * Joins the module and template with exactly one slash between them, then puts a host prefix in
   * front of the path. Example: module "" and template "emp" give "/emp", because the empty module
   * does not end in "/". Module "hr/" and template "emp" give "hr/emp".
   */
  private void buildURIExample(String module, String template, String schema)
  {
    // change the examples
    String m = module == null ? "" : module;
    String t = template == null ? "" : template;
    String temp = "";
    if (!RestUtils.emptyValue(m))
    {
      temp = m;
    }
    if (!RestUtils.emptyValue(t))
    {
      if (!m.endsWith("/") && !t.startsWith("/"))
      {
        temp += "/" + t;
      }
      else
      {
        temp += t;
      }
    }
    String temp2 = "";
    // The field is created on the first call only; every later call just replaces its text.
    if (_uriExample1 == null)
    {
      _uriExample1 = new JTextField();
      _uriExample1.setEditable(false);
      _uriExample1.setBackground(null);
    }
    // A non-empty schema takes priority: its lowercased name is formatted into a host string, and
    // a "/" is added only if the path lacks one.
    if (!RestUtils.nullOrEmpty(schema))
    {
      String sch = RestArb.format("HTTP_EXAMPLE_HOST_PORT2", schema.toLowerCase());
      if (temp.startsWith("/"))
      {
        temp2 = sch + temp;
      }
      else
      {
        temp2 = sch + "/" + temp;
      }
    }
    else
    {
      URI bURI = RestUtils.getBaseURI();
      if (bURI != null)
      {
        String sch = bURI.toString();
        // When the base URI ends in "/" and the path starts with "/", one slash is dropped. With
        // no slash on either side, the two are joined as they stand.
        if (temp.startsWith("/") && sch.endsWith("/"))
        {
          sch = sch.substring(0, sch.length() - 1);
        }
        temp2 = sch + temp;
      }
      else
      {
        // This is the fallback when there is neither a schema nor a base URI: a default host
        // string from the resource bundle.
        String sch = RestArb.getString("HTTP_EXAMPLE_HOST_PORT");
        if (temp.startsWith("/"))
        {
          temp2 = sch + temp;
        }
        else
        {
          temp2 = sch + "/" + temp;
        }
      }
    }
    _uriExample1.setText(temp2);
  }

  /**
   * Returns null before initialize; afterwards it returns the values currently read from the
   * handler panel.
   */
  public RestResourceHandler getResourceHandler()
  {
    RestResourceHandler H = null;
    if (_handlerPanel != null)
    {
      H = _handlerPanel.getValues();
    }
    return H;
  }

  public JComboBox<String> getResourceHandlerSourceTypeCB()
  {
    JComboBox<String> cb = null;
    if (_handlerPanel != null)
    {
      cb = _handlerPanel.getSourceTypeComboBox();
    }
    return cb;
  }

  /**
   * Always returns true. If the method type is unchanged, the existing panel is refilled and the
   * examples are revalidated. Otherwise a new panel is built for the handler and the listener is
   * re-attached to it.
   */
  public boolean refresh(RestResourceHandler handler, String module, String template, String schema, boolean hierarchyChanged)
  {
    if (handler.getMethodType() == _handlerPanel.getMethodType())
    {
      _handlerPanel.updateValues(handler, hierarchyChanged);
      _handlerPanel.revalidate();
      _handlerPanel.repaint();
      refreshURIExamples(module, template, schema, true);
    }
    else
    {
      _mainPanel.remove(_handlerPanel);

      _handlerPanel = new RestResourceHandlerPanel(handler, hierarchyChanged);
      _handlerPanel.getSecureAccessCheckBox().addItemListener(_secureAccessListener);
      // The new panel goes back into grid row 0, but with zero weights and no fill, unlike the
      // constraints used in initialize.
      _mainPanel.add(_handlerPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
          GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));

      // Here revalidate is false because _mainPanel is validated and repainted just below.
      refreshURIExamples(module, template, schema, false);

      _mainPanel.validate();
      _mainPanel.repaint();
    }
    return true;
  }

  /**
   * Null or empty module and template become "". The example is rebuilt only when either label
   * text actually changes, so a change of schema alone only updates _uriSchema.
   */
  public void refreshURIExamples(String module, String template, String schema, boolean revalidate)
  {
    _uriSchema = schema;
    String s1 = RestUtils.emptyValue(module) ? "" : module;
    String s2 = RestUtils.emptyValue(template) ? "" : template;

    if (!s1.equals(_uriModule.getText()) || !s2.equals(_uriTemplate.getText()))
    {
      if (!s1.equals(_uriModule.getText()))
      {
        _uriModule.setText(s1);
      }
      if (!s2.equals(_uriTemplate.getText()))
      {
        _uriTemplate.setText(s2);
      }
      buildURIExample(s1, s2, schema);
      if (revalidate)
      {
        _examplePanel.validate();
        _examplePanel.repaint();
      }
    }
  }

  // - private class
  //   HandlerDetailsView

  private class HandlerDetailsView extends View
  {
    private Toolbar _toolbar;

    protected HandlerDetailsView(Toolbar toolbar)
    {
      _toolbar = toolbar;
      RestDetailsPanel.this.addComponentListener(new ComponentAdapter()
        {
          @Override
          public void componentShown(ComponentEvent e)
          {
            View.updateToolbarActions(getToolbar());
          }

          @Override
          public void componentHidden(ComponentEvent e)
          {
            View.updateToolbarActions(getToolbar());
          }
        });
      View.updateToolbarActions(getToolbar());
    }

    public Component getGUI()
    {
      return RestDetailsPanel.this;
    }

    public Toolbar getToolbar()
    {
      return _toolbar;
    }
  }
}
