/*
 * Shows a read-only tree summarising the REST module, template and resource handler held in the
 * wizard context, and links them together when the user moves forward. Each entry rebuilds the
 * tree from the "REST_MODULE", "REST_TEMPLATE" and "REST_HANDLER" context entries. Each section
 * builder returns null when its object is absent, so only present sections appear. Tree nodes hold
 * either plain strings or JLabel components (flags with check or delete icons, free text), and
 * NodeRenderer draws strings itself and hands labels back unchanged. On forward exit the template
 * is added to the module and the handler to the template under its method type.
 */
package oracle.dbtools.rest.wizard;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;

public class RestWizSummaryPanel extends DefaultTraversablePanel
{
  /**
   * Single tree reused across entries; each rebuild gives it a fresh model instead of creating a
   * new tree.
   */
  private JTree _summary = new JTree();

  public RestWizSummaryPanel()
  {
    setLayout(new GridBagLayout());
    JScrollPane pane = new JScrollPane();
    // A custom renderer is needed because some node user objects are JLabel components, which the
    // default renderer would show only as their toString text.
    this._summary.setCellRenderer(new NodeRenderer());
    pane.setViewportView(this._summary);
    // Spans a 5x5 grid area with weights of 1.0 in both directions, so the scroll pane fills the
    // panel, inset 10 pixels from the top and 8 from the left.
    add(pane, new GridBagConstraints(0, 0, 5, 5, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 8, 0, 0), 0, 0));
  }

  private void buildSummaryTree(TraversableContext wizContext)
  {
    // removeAll only drops child components of the JTree; the old nodes disappear because a new
    // model replaces the old one further down.
    this._summary.removeAll();

    DefaultMutableTreeNode topNode = new DefaultMutableTreeNode(RestArb.getString("WIZ_SUMMARY_ROOT"));
    DefaultMutableTreeNode moduleNode = getModuleSummaryNode(wizContext);
    if (moduleNode != null) {
      topNode.add(moduleNode);
    }
    DefaultMutableTreeNode templateNode = getTemplateSummaryNode(wizContext);
    if (templateNode != null) {
      topNode.add(templateNode);
    }
    DefaultMutableTreeNode handlerNode = getHandlerSummaryNode(wizContext);
    if (handlerNode != null) {
      topNode.add(handlerNode);
    }
    // The model is set only after all sections are attached, so the tree is built once from the
    // finished root.
    this._summary.setModel(new DefaultTreeModel(topNode));

    // Expansion must follow setModel, because the paths are resolved against the current model;
    // only the section nodes are expanded here, not nested lists such as origins.
    if (moduleNode != null) {
      this._summary.expandPath(new TreePath(moduleNode.getPath()));
    }
    if (templateNode != null) {
      this._summary.expandPath(new TreePath(templateNode.getPath()));
    }
    if (handlerNode != null)
      this._summary.expandPath(new TreePath(handlerNode.getPath()));
  }

  private DefaultMutableTreeNode getModuleSummaryNode(TraversableContext wizContext)
  {
    // With no module in the context the Module section is left out entirely.
    RestModule module = (RestModule)wizContext.get("REST_MODULE");
    if (module == null) {
      return null;
    }

    DefaultMutableTreeNode root = new DefaultMutableTreeNode(RestArb.getString("LABEL_MODULE"));
    DefaultMutableTreeNode nameNode = new DefaultMutableTreeNode(format(
      StringUtils.stripMnemonic(RestArb.getString("MODULE_NAME")), 
      module.getName()));
    root.add(nameNode);
    DefaultMutableTreeNode uriNode = new DefaultMutableTreeNode(
      format(StringUtils.stripMnemonic(RestArb.getString("URI_PATTERN")), 
      module.getURIPrefix()));
    root.add(uriNode);
    // The publish flag becomes a JLabel showing a check icon for true and a delete icon for false,
    // rather than text.
    DefaultMutableTreeNode pubNode = new DefaultMutableTreeNode(getLabel(StringUtils.stripMnemonic(RestArb.getString("PUBLISH")), 
      module.isPublished()));
    root.add(pubNode);
    DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(
      format(StringUtils.stripMnemonic(RestArb.getString("PAGINATION_SIZE")), 
      Long.toString(module.getPaginationSize())));
    root.add(pageNode);

    // A null list and an empty list are treated alike and produce a single "none" node.
    List origins = module.getOrigins();
    if ((origins != null) && (!origins.isEmpty())) {
      DefaultMutableTreeNode origNode = new DefaultMutableTreeNode(RestArb.getString("ORIGINS_ALLOWED"));
      // The cast assumes every origin is a String; any other element type would throw
      // ClassCastException in this loop.
      for (String orig : (List<String>)(List)module.getOrigins()) {
        origNode.add(new DefaultMutableTreeNode(getLabel(orig)));
      }
      root.add(origNode);
    }
    else
    {
      DefaultMutableTreeNode origNode = new DefaultMutableTreeNode(RestArb.getString("WIZ_ORIGINS_NONE"));
      root.add(origNode);
    }
    return root;
  }
  private DefaultMutableTreeNode getTemplateSummaryNode(TraversableContext wizContext) {
    RestTemplate template = (RestTemplate)wizContext.get("REST_TEMPLATE");
    if (template == null) {
      return null;
    }

    DefaultMutableTreeNode root = new DefaultMutableTreeNode(RestArb.getString("LABEL_TEMPLATE"));
    DefaultMutableTreeNode patternNode = new DefaultMutableTreeNode(
      format(StringUtils.stripMnemonic(RestArb.getString("URI_PREFIX")), 
      template.getURIPattern()));
    root.add(patternNode);
    DefaultMutableTreeNode priorityNode = new DefaultMutableTreeNode(
      format(StringUtils.stripMnemonic(RestArb.getString("PRIORITY")), 
      Long.toString(template.getPriority())));
    root.add(priorityNode);

    // Only a QUERY entity tag gets a child node holding the query text; every other tag type is
    // shown as a single line.
    if (template.getEntityTag() == RestTemplate.ENTITY_TAG_TYPE.QUERY) {
      DefaultMutableTreeNode entityNode = new DefaultMutableTreeNode(
        format(StringUtils.stripMnemonic(RestArb.getString("ENTITY_TAG")), 
        template.getEntityTag().getNLS()));
      DefaultMutableTreeNode valueNode = new DefaultMutableTreeNode(getLabel(template.getEntityTagQuery()));
      entityNode.add(valueNode);
      root.add(entityNode);
    }
    else
    {
      DefaultMutableTreeNode entityNode = new DefaultMutableTreeNode(
        format(StringUtils.stripMnemonic(RestArb.getString("ENTITY_TAG")), 
        template.getEntityTag().getNLS()));
      root.add(entityNode);
    }
    return root;
  }
  private DefaultMutableTreeNode getHandlerSummaryNode(TraversableContext wizContext) {
    RestResourceHandler handler = (RestResourceHandler)wizContext.get("REST_HANDLER");
    if (handler == null) {
      return null;
    }

    DefaultMutableTreeNode root = new DefaultMutableTreeNode(RestArb.getString("LABEL_RESOURCE_HANDLER"));
    // Adds the method line for GET, POST, PUT and DELETE; any other method type adds no method
    // row.
    switch (handler.getMethodType()) {
    case GET:
      root.add(new DefaultMutableTreeNode(format(RestArb.getString("METHOD"), RestArb.getString("GET_NODE"))));
      break;
    case POST:
      root.add(new DefaultMutableTreeNode(format(RestArb.getString("METHOD"), RestArb.getString("POST_NODE"))));
      break;
    case PUT:
      root.add(new DefaultMutableTreeNode(format(RestArb.getString("METHOD"), RestArb.getString("PUT_NODE"))));
      break;
    case DELETE:
      root.add(new DefaultMutableTreeNode(format(RestArb.getString("METHOD"), RestArb.getString("DELETE_NODE"))));
    }

    // The secure-access row with its check or delete icon appears only when
    // RestUtils.isAPEXRestfulServices() returns true.
    if (RestUtils.isAPEXRestfulServices())
    {
      root.add(new DefaultMutableTreeNode(getLabel(
        StringUtils.stripMnemonic(RestArb.getString("SECURE_ACCESS")), 
        handler.isSecuredAccess())));
    }
    root.add(new DefaultMutableTreeNode(
      format(StringUtils.stripMnemonic(RestArb.getString("SOURCE_TYPE")), 
      handler.getSourceType().getNLS())));
    // Adds method-specific rows: GET shows data format and possibly pagination, POST and PUT show
    // MIME types, and DELETE adds nothing more.
    switch (handler.getMethodType()) {
    case GET:
      String format = null;
      // A media-resource source is always reported as the binary format, whatever format type the
      // handler holds.
      if (handler.getSourceType() == RestResourceHandler.SOURCE_TYPE.MEDIA_RESOURCE)
        format = RestArb.getString("FORMAT_BINARY");
      else {
        format = handler.getFormatType().getNLS();
      }
      root.add(new DefaultMutableTreeNode(format(StringUtils.stripMnemonic(RestArb.getString("DATA_FORMAT")), format)));

      // Pagination is skipped for a single-row query source, and also when the source type is
      // null.
      if ((handler.getSourceType() != null) && (handler.getSourceType() != RestResourceHandler.SOURCE_TYPE.QUERY_ONE_ROW))
        root.add(new DefaultMutableTreeNode(format(StringUtils.stripMnemonic(RestArb.getString("PAGINATION_SIZE")), 
          Long.toString(handler.getPaginationSize()))));
      break;
    case POST:
    case PUT:
      // The MIME type branch is added only when the list has at least one entry.
      List mimes = handler.getMimeTypes();
      if ((mimes != null) && (!mimes.isEmpty())) {
        DefaultMutableTreeNode mimeNode = new DefaultMutableTreeNode(RestArb.getString("MIME_TYPES"));
        for (String mime : (List<String>)mimes) {
          mimeNode.add(new DefaultMutableTreeNode(getLabel(mime)));
        }
        root.add(mimeNode);
      }
      break;
    }

    return root;
  }

  /**
   * The returned JLabel is stored as a node's user object and returned as-is by NodeRenderer, so
   * its icon stays visible in the tree.
   */
  public JLabel getLabel(String text, boolean state)
  {
    JLabel jTemp = new JLabel();
    jTemp.setText(text);
    if (state)
      jTemp.setIcon(OracleIcons.getIcon("check.png"));
    else {
      jTemp.setIcon(OracleIcons.getIcon("delete.png"));
    }
    return jTemp;
  }

  public JLabel getLabel(String text)
  {
    JLabel jTemp = new JLabel();
    // Null text becomes an empty label, so a missing origin, MIME type or query still gets a row.
    jTemp.setText(text != null ? text : "");
    return jTemp;
  }

  /**
   * Joins label and value with one space; for example, label "A" and value "5" give "A 5".
   */
  private String format(String label, String comp) {
    return label + " " + comp;
  }

  /**
   * Rebuilt on every entry so that edits made on earlier pages after going Back show up here.
   */
  public void onEntry(TraversableContext wizContext)
  {
    buildSummaryTree(wizContext);
  }

  public void onExit(TraversableContext wizContext) throws TraversalException
  {
    // Linking happens only on forward traversal; going back leaves the module, template and
    // handler separate so earlier pages can still change them.
    if (wizContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
      RestModule module = (RestModule)wizContext.get("REST_MODULE");
      RestTemplate template = (RestTemplate)wizContext.get("REST_TEMPLATE");
      RestResourceHandler handler = (RestResourceHandler)wizContext.get("REST_HANDLER");

      if ((module != null) && 
        (template != null)) {
        module.addTemplate(template);
      }

      if ((template != null) && (handler != null))
        template.addResourceHandler(handler.getMethodType(), handler);
    }
  }

  /**
   * Draws String nodes as text, with an attribute icon on leaves, and returns Component user
   * objects directly.
   */
  public class NodeRenderer extends DefaultTreeCellRenderer
  {
    public NodeRenderer()
    {
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
      // The superclass call sets selection colours and default icons on lbl; these only matter for
      // String nodes, since component nodes return their own label.
      JLabel lbl = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      // The cast holds because every node built by this class is a DefaultMutableTreeNode.
      Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
      if ((userObj instanceof String)) {
        lbl.setText((String)userObj);
        // String branch nodes such as section headings keep the default icons chosen by the
        // superclass; only leaves get the attribute icon.
        if (leaf) {
          lbl.setIcon(OracleIcons.getIcon("attribute.png"));
        }
        return lbl;
      }
      // Any non-String user object is assumed to be a Component, which holds for the JLabels made
      // by getLabel; any other type would throw ClassCastException.
      return (Component)userObj;
    }
  }
}
