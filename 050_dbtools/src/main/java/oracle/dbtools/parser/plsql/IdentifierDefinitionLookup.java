/*
 * Implements "go to declaration" for PL/SQL code, reached from an IDE command (menu or
 * accelerator) or from a ctrl-click in the editor. Both paths gather the caret pane, token list,
 * parse tree, connection name and schema from either a PlSqlNode or a DbEditor that carries a
 * BackgroundParser. They then call parseIdentifierAtOffset, which finds the identifier token under
 * the caret and stores an Action subclass in m_action. Running that action either selects text
 * locally or asks the database, a navigator node or the file system for the target. The m_* fields
 * are shared state, so parseIdentifierAtOffset must run before any action is evaluated.
 */
package oracle.dbtools.parser.plsql;

import java.awt.Point;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JMenuItem;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ViewerOpener;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.AbstractBrowseClickPlugin;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.find.FindableEditor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.NumberRange;
import oracle.javatools.util.ModelUtil;

/**
 * Serves two roles: as the IdeAction controller (the singleton made by init) and as the
 * browse-click plugin (instances built with a Context); the two roles keep separate field state.
 */
public final class IdentifierDefinitionLookup
  extends AbstractBrowseClickPlugin
  implements Controller
{
  private static final Logger LOGGER = Logger.getLogger(IdentifierDefinitionLookup.class.getName());
  
  /**
   * Command id looked up once by name; handleEvent and update compare against it to claim only
   * this action.
   */
  public static final int DEF_LOOKUP_ID =
                          Ide.findOrCreateCmdID("oracle.dbtools.parser.plsql.IdentifierDefinitionLookup.DEF_LOOKUP_ID");//$NON-NLS-1$
  private static final String ACCELERATOR_FILE = "oracle/dbtools/parser/plsql/accelerators.xml"; //$NON-NLS-1$

  /**
   * Parse tree and tokens of the current source; filled by handleEvent or getIdentifierAtOffset
   * and then read by parseIdentifierAtOffset.
   */
  private LazyNode m_output;
  private List<LexerToken> m_src;
  BasicEditorPane m_pane;
  /**
   * Connection name; recomputed by update through isAvailable and by handleEvent, so it reflects
   * the last context checked.
   */
  String m_connName;
  /**
   * Schema read from the node's SCHEMA property; null for plain DB editors; copied into each
   * action just before eval.
   */
  private String m_schema;

  /**
   * Checks the node first and then the view, and returns null when neither matches. A PlSqlNode's
   * own connection name wins over the one decoded from its URL. A DbEditor supplies its own name,
   * and any other findable editor falls back to the context property.
   */
  private String getConnectionName(Context context) {
      String connName = null;
      Node selectedNode = context.getNode();
      View view = context.getView();
      if (selectedNode instanceof PlSqlNode) {
          if (((PlSqlNode) selectedNode).getConnectionName() != null) {
              connName = ((PlSqlNode) selectedNode).getConnectionName();
          } else {
              connName = DBURLFormatHelper.getConnectionName(((PlSqlNode) selectedNode).getURL());
          }
      } else if (view instanceof FindableEditor) {
          if (view instanceof DbEditor) {
              connName = ((DbEditor)view).getConnectionName();
          } else {
              connName = (String)context.getProperty("Connections.db_name");
          }
      }
      return connName;
  }

  /**
   * Claims the command id and returns true even when neither branch matches; in that case nothing
   * happens, because update has normally disabled the action already.
   */
  public boolean handleEvent(IdeAction ideAction, Context context) {
    if (ideAction.getCommandId() == DEF_LOOKUP_ID) {
        Node selectedNode = context.getNode();
        View view = context.getView();
        m_connName = getConnectionName(context);

        if (selectedNode instanceof PlSqlNode) {            
            // Navigator node path: the schema comes from the node, and the node is handed on so
            // its members can be searched later.
            m_schema = (String)((PlSqlNode) selectedNode).getProperty("SCHEMA");
            m_pane = ((FindableEditor)view).getFocusedEditorPane();
            m_src =   ((PlSqlNode) selectedNode).getParser().src;
            m_output = ((PlSqlNode) selectedNode).getParser().output;
            finishIdLookup((PlSqlNode)selectedNode);
        } else if (view instanceof FindableEditor && view instanceof EquippedWithParser && view instanceof DbEditor) {
            // Editor path: m_schema is cleared so a schema left over from an earlier node lookup
            // is not reused.
            m_schema = null;
            m_pane = ((FindableEditor)view).getFocusedEditorPane();
            BackgroundParser parser = ((EquippedWithParser)view).getParser();
            m_src =   parser.src;
            m_output = parser.output;             
            finishIdLookup(null);
        }

        return true;
    }

    return false;
  }

  /**
   * Command path: resolves the identifier at the caret and runs the chosen action at once, unlike
   * the ctrl-click path, which first returns a highlight range and runs the action on click.
   */
  void finishIdLookup(PlSqlNode selectedNode) {
      // look for ID at the position of the cursor in the TextEditorPanel.
      // using m_pane, we get the offset of the cursor
      int posInTextEditor = m_pane.getCaretPosition();
      LOGGER.info(Messages.getString("IdentifierDefinitionLookup.3") + posInTextEditor);
      parseIdentifierAtOffset(posInTextEditor, m_output, m_src, m_connName, m_pane, selectedNode);
      if (m_action != null) {
          // Actions are built without a schema, so it is attached here, after
          // parseIdentifierAtOffset has replaced m_action.
          m_action.schema = m_schema;
          m_action.eval();
      }  
  }
  
  /**
   * Enables the command only when isAvailable holds, and returns true so the IDE takes this
   * controller's answer.
   */
  public boolean update(IdeAction ideAction, Context context)
  {
    if (ideAction.getCommandId() == DEF_LOOKUP_ID)
    {
      ideAction.setEnabled(isAvailable(context));
      return true;
    }
    return false;
  }

  /**
   * All of these must hold: a connection name exists, Connections has a lock for it and the lock
   * is not held, and the parser has produced output; a failure at any step returns false.
   */
  private boolean isAvailable(Context context)
  {
    m_connName = getConnectionName(context);
    if (m_connName == null)
        return false; 
    // A held connection lock disables the command, because each database-backed action queries
    // this connection.
    if (Connections.getInstance() == null || Connections.getInstance().getLock(m_connName) == null || Connections.getInstance().getLock(m_connName).isLocked()) {
        return false;
    }
	Node selectedNode = context.getNode();
    View view = context.getView();

    if (selectedNode instanceof PlSqlNode) {
        if(((PlSqlNode)selectedNode).getParser() != null &&((PlSqlNode)selectedNode).getParser().output != null)
            return true;
    } else if (view instanceof FindableEditor && view instanceof EquippedWithParser && view instanceof DbEditor){
        BackgroundParser parser = ((EquippedWithParser)view).getParser();       
        if (parser != null && parser.output != null) {
            return true;
        }
    }
    
    return false;
  }

  /**
   * Singleton registered by init as the controller; it has no Context, so getIdentifierAtOffset on
   * it always returns null.
   */
  private static IdentifierDefinitionLookup instance = null;
  /**
   * Token range of the identifier being resolved; it may be widened to the enclosing call or name
   * node so the highlight covers a qualified name.
   */
  private ParseNode m_id;
  /**
   * Local declaration found for m_id by the identifier database, or null.
   */
  private ParseNode m_def;
  /**
   * Pending action from the last parseIdentifierAtOffset; it stays null when nothing was resolved.
   */
  private Action m_action;

  /**
   * Creates the singleton only once, but every call registers the controller, the context-menu
   * listener and the accelerator file again.
   */
  public static void init() {
    if (instance == null) {
      instance = new IdentifierDefinitionLookup();
    }
    IdeAction action =
        IdeAction.get(DEF_LOOKUP_ID, null,
                      Messages.getString("IdentifierDefinitionLookup.4"), null, null, null, null, null, true); //$NON-NLS-1$
    action.addController(instance);
    JMenuItem menuItem = Ide.getMenubar().createMenuItem(action);
    CtxMenuListener listener = new CtxMenuListener(menuItem);
    EditorManager.getEditorManager().getContextMenu().addContextMenuListener(listener);
    Ide.getKeyStrokeContextRegistry().addAcceleratorDefinitionFile(instance.getClass().getClassLoader(), ACCELERATOR_FILE);
  }

  /**
   * Adds the shared menu item to the editor context menu each time the menu opens in a suitable
   * context.
   */
  private static final class CtxMenuListener implements ContextMenuListener {
    private JMenuItem mi;

    CtxMenuListener(JMenuItem mi) {
      this.mi = mi;
    }

    public void menuWillHide(ContextMenu contextMenu) {
    }

    public boolean handleDefaultAction(Context context) {
      return false;
    }

    public void menuWillShow(ContextMenu contextMenu) {
      // Without a context there is nothing to test, so the item is left out.
      Context context = contextMenu == null ? null : contextMenu.getContext();
      if (context == null) {
        return;
      }
      
      if (isMenuAvailable(context)) {
        contextMenu.add(mi);
      }
    }
  }

  /**
   * Looser than isAvailable: it checks only the node or view types, not the connection or parser,
   * so the item can be shown while update leaves it disabled.
   */
  private static boolean isMenuAvailable(Context context) {
    Node selectedNode = context.getNode();
    View view = context.getView();
    if (selectedNode instanceof PlSqlNode) {
      return true;
    } else if (view instanceof FindableEditor && view instanceof EquippedWithParser && view instanceof DbEditor){
      return true; 
    }
    return false;
  }

  /**
   * classes for executing goto actions to identifiers
   *
   */
  abstract static class Action {
      /**
       * Left null at construction; finishIdLookup or performDeclarationClick sets it right before
       * eval.
       */
      String schema = null;
      abstract void eval();
      
      /**
       * Selects the local declaration of the identifier in the editor.
       */
      static class LOCAL extends Action {
          List<LexerToken> src;
          ParseNode def;
          BasicEditorPane panel;
          
          LOCAL(List<LexerToken> src, ParseNode def, BasicEditorPane panel) {
              this.src = src;
              this.def = def;
              this.panel = panel;
          }
          
          /**
           * Selects only the first token of the definition node: a definition spanning tokens 5..9
           * selects src[5] from its begin to its end.
           */
          void eval() {
              NumberRange begEnd = new NumberRange(src.get(def.from).begin, src.get(def.from).end);
              panel.setSelectionStart(begEnd.start);
              panel.setSelectionEnd(begEnd.end);
          }
      }
      
      static class TABLE extends Action {
          List<LexerToken> src;
          ParseNode id;
          String connName;
          
          TABLE(List<LexerToken> src, ParseNode id, String connName) {
              this.src = src;
              this.id = id;
              this.connName = connName;
          }
          
          /**
           * A three-token id such as SCOTT . EMP (from=4, to=7) gives owner SCOTT and name EMP.
           * Any other length leaves owner null, and the last token is used as the name.
           */
          void eval() {
              String owner = null;
              if (id.from + 3 == id.to) {
                  owner = src.get(id.from).content;
              }
              // table or view
              IdentifierDefinitionLookup.goToTable(connName, src.get(id.to - 1).content, owner, schema);
          }
      }  
      
      static class TYPE extends Action {
          List<LexerToken> src;
          ParseNode id;
          String connName;
          
          TYPE(List<LexerToken> src, ParseNode id, String connName) {
              this.src = src;
              this.id = id;
              this.connName = connName;
          }
          
          /**
           * Same owner and name rule as TABLE, but it searches only TYPE objects; it is built from
           * the enclosing adt_field or object_d node.
           */
          void eval() {
              String owner = null;
              if (id.from + 3 == id.to) {
                  owner = src.get(id.from).content;
              }
              // type
              IdentifierDefinitionLookup.goToType(connName, src.get(id.to - 1).content, owner, schema);
          }
      }          
      
      static class PLSQL extends Action {
          List<LexerToken> src;
          ParseNode id;
          ParseNode output;
          String connName;
          int scannerPos;
          BasicEditorPane panel;
          
          PLSQL(List<LexerToken> src, ParseNode id, String connName, int scannerPos, ParseNode output, BasicEditorPane panel) {
              this.src = src;
              this.id = id;
              this.connName = connName;
              this.scannerPos = scannerPos;
              this.output = output;
              this.panel = panel;
          }
          
          /**
           * Name is the first token unless the second token is a dot. For pkg . proc, owner
           * becomes pkg and name becomes proc. The src.size() check keeps the index from+2 within
           * the list.
           */
          void eval() {
              String owner = null;
              String name = src.get(id.from).content;
              if (src.size() > id.from + 2 &&".".equals(src.get(id.from + 1).content)) {
                  owner = src.get(id.from).content;
                  name = src.get(id.from + 2).content;
              }
              
              // Local search runs only for unqualified names or names qualified by this package
              // body's own name. equalsIgnoreCase(null) is false, so a qualified name in
              // non-package source goes straight to the database.
              if( owner == null || owner.equalsIgnoreCase(getPkgName(src))) {
                  // if no owner or the current package is specified, try to find the procedure in the current source first
                  for( ParseNode p : (Set<ParseNode>) (Set) output.children()) {
                      int i = -1;
                      for( ParseNode c : (Set<ParseNode>) (Set) p.children()) {
                          if (++i > 0) {
                              break;
                          }
                          int j = -1;
                          for( ParseNode t : (Set<ParseNode>) (Set) c.children()) {
                              if (++j == 0) {
                                  continue;
                              }
                              if (j > 1) {
                                  break;
                              }
                              LexerToken tok = src.get(t.from);
                              if (name.equalsIgnoreCase(tok.content)) {
                                  panel.setSelectionStart(tok.begin);
                                  panel.setSelectionEnd(tok.end); 
                                  // Returning here skips the database search once the declaration
                                  // is found in the open source.
                                  return;
                              }
                          }
                      }
                  }
              }
              // Falls back to a database search for the owner and name; owner is still null for
              // unqualified names.
              IdentifierDefinitionLookup.goToPlSql(connName, owner, name, src, schema);
          }
      }
      
      
      /**
       * Two modes: with a panel it selects the member in the current editor; with a node it opens
       * or reuses that node's editor.
       */
      static class MEMBER extends Action {
          Member name;
          BasicEditorPane panel = null;
          PlSqlNode node = null;
          MEMBER(Member name, BasicEditorPane panel) {
              this.name = name;
              this.panel = panel;
          }
          
          MEMBER(Member name, PlSqlNode node) {
              this.name = name;
              this.node = node;
          }
          
          void eval() {
              if (panel != null) {
                  panel.setSelectionStart(name.codeOffset);
                  // Selection runs from codeOffset for the length of the member's name.
                  panel.setSelectionEnd(name.codeOffset+name.name.length());
              } else {
                  // find editor
                  EditorManager em = EditorManager.getEditorManager();
                  Context editorCtx = null;
                  // Matches by node identity, and the loop does not stop at a match, so the last
                  // open editor for the node wins.
                  for (Editor e: (List<Editor>) (List) em.getAllEditors()) {
                      Context context =e.getContext();
                      Node editorNode = context == null ? null: context.getNode();
                      if (editorNode == node) {
                          editorCtx = context;
                      }
                  }
                  if (editorCtx== null) {
                      // No open editor shows the node, so a new IDE context is made for it and
                      // passed to openEditor.
                      editorCtx = Context.newIdeContext(node);
                  }
                CodeEditor editor = (CodeEditor)em.openEditor(new OpenEditorOptions(editorCtx, CodeEditor.class));
                 editor.setCaretPosition(name.codeOffset);                  
              }
          }
      }      
      
      /**
       * Holds the script path taken from an @ token; goToScript does all resolving and opening.
       */
      static class SCRIPT extends Action {
          String fileName;
          String connName;
          SCRIPT(String fileName, String connName) {
              this.fileName = fileName;
              this.connName = connName;
          }
          void eval() {
             IdentifierDefinitionLookup.goToScript(connName,fileName);
          }          
      }      
  }  

  /**
   * Finds the identifier at the given position and prepares the goto action for it.
   *
   * @param pos position in source text
   */
  protected void parseIdentifierAtOffset(int pos, LazyNode output, List<LexerToken> src, String connName, BasicEditorPane panel, PlSqlNode selectedNode) {
    // Reset first so results from an earlier caret position cannot survive a lookup that finds
    // nothing.
    m_action = null;
    m_id = null;
    int adjustedPos = pos;
    int cntr = 0;
    LOGGER.info("Source offset:" + adjustedPos);
    // cntr counts tokens, so m_id holds token indexes, not text offsets. A caret sitting exactly
    // on a token's end offset still counts as inside that token.
    for (LexerToken t : src) {
      if (adjustedPos >= t.begin && adjustedPos <= t.end) {
        // An identifier starting with @ names a script: @run.sql gives run.sql, and @"my file.sql"
        // loses its first and last characters to give my file.sql.
        if (t.type == Token.IDENTIFIER && t.content.startsWith("@")) { //$NON-NLS-1$
          String fileName = t.content.substring(1);
          if (fileName.charAt(0) == '"') {
            fileName = fileName.substring(1, fileName.length()-1);
          }
          m_action = new Action.SCRIPT(fileName, connName);
          // A one-token id lets finishIdSelection highlight the script reference too.
          m_id = new ParseNode(cntr, cntr + 1, -1, -1, null);
          return;
        } else if ((t.type == Token.IDENTIFIER || t.type == Token.DQUOTED_STRING)) {
          m_id = new ParseNode(cntr, cntr + 1, -1, -1, null);
          break;
        }
      }
      cntr++;
    }

    // No identifier under the caret: m_action stays null, so nothing is highlighted or run.
    if (m_id == null) {
      return;
    }

    LOGGER.info("Identifier: [" + m_id.from + "," + m_id.to + ")");
    // look up the local definition of the identifier
    m_def = getIdentifierDefinition(m_id.content(src), m_id.from, output, src);

    // A definition that encloses the identifier and holds a table reference means the name is
    // itself a table or view used in SQL. That is looked up in the database rather than selected
    // locally.
    if (m_def != null && m_def.from <= m_id.from && m_id.to <= m_def.to && (m_def.contains(IdentifiersDb.instance.table_reference) || m_def.contains(IdentifiersDb.instance.aliased_dml_table_expression_clause))) {
      m_action = new Action.TABLE(src, m_id, connName);
        return;
    } else if (m_def != null) {
      LOGGER.info(MessageFormat.format(Messages.getString("IdentifierDefinitionLookup.10"),
                                    m_def.from, m_def.to));
      // Any other local definition is selected in the pane where it sits.
      m_action = new Action.LOCAL(src, m_def, panel);
        return;
    } else { 
        // check if identifier is a member of this PL/SQL
        if (selectedNode != null ) {
            // With no local definition, the navigator node's member list is tried, for example
            // subprograms of a package.
            Member member = selectedNode.getMember(m_id.content(src));
            if (member != null) {
                if (!selectedNode.isBody()) {
                    // check if identifier is a member of body
                    URL url = selectedNode.getURL();
                    // Builds the body's navigator URL from the spec's: PACKAGE becomes PACKAGE
                    // BODY, with the same connection, schema and name.
                    String bodyType = DBURLFormatHelper.getBaseType(url)+ " BODY";
                    url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", DBURLFormatHelper.getConnectionName(url), "", DBURLFormatHelper.getSchema(url), bodyType), 
                    DBURLFormatHelper.getName(url));
                    PlSqlNode node = (PlSqlNode) DatabaseNavigatorElementFactory.getObjectNode(url);
                    if (node != null) {
                        // Members of the looked-up body node are filled before searching, so an
                        // implementation there is preferred over the spec declaration.
                        node.initMembers();
                        Member m = node.getMember(m_id.content(src));
                        if (m != null) {
                            LOGGER.info("Found member:"+ m.name);
                            m_action = new Action.MEMBER(m, node);
                            return;
                        }
                    }
                }
                LOGGER.info("Found member:"+ member.name);
                // Either the node is a body or no body member was found, so the member is selected
                // in the current pane.
                m_action = new Action.MEMBER(member, panel);
                return;
            } else if (selectedNode.isBody()) {
                // look for the member in the matching specification
                URL url = selectedNode.getURL();
                // Cuts the type at its first space to get the spec type: PACKAGE BODY gives
                // PACKAGE.
                String spcType = DBURLFormatHelper.getBaseType(url);                    
                PlSqlNode node = (PlSqlNode) DatabaseNavigatorElementFactory.getObjectNode(
                        DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", DBURLFormatHelper.getConnectionName(url), 
                                "", DBURLFormatHelper.getSchema(url), 
                                spcType.substring(0, spcType.indexOf(' '))), 
                        DBURLFormatHelper.getName(url)));
                // A missing spec node is treated as no member, and the code falls through to the
                // grammar checks below.
                Member m = node == null ? null : node.getMember(m_id.content(src));
                if (m != null) {
                    LOGGER.info("Found member:"+ m.name);
                    m_action = new Action.MEMBER(m, node);
                    return;
                }                   
            }
        }
            
      } 
      // Last resort: classify the identifier by its enclosing parse node.
      ParseNode parent = output.parent(m_id.from, m_id.to);
    ParseNode start = m_id;
    // With no enclosing node there is nothing to classify; the message goes to stderr and m_action
    // stays null.
    if (parent == null) {
          System.err.println("parseIdentifierAtOffset: parent == null output="+output.toString()+"m_id="+m_id.toString());
          return;
    }
      // Replaces the bare token node with the parser's node of the same span, so its grammar
      // symbols can be tested below.
      for( ParseNode p : (Set<ParseNode>) (Set) parent.children()) {
        if (p.from == m_id.from && p.to == m_id.to) {
            start = p;
        }
      }
    // The enclosing call or name wins, so a qualified name like pkg.proc is resolved as a whole.
    // m_id is widened to match, and finishIdSelection then highlights every token of it.
    if (parent != null && (parent.contains(IdentifiersDb.instance.procedure_call) || parent.contains(IdentifiersDb.instance.name_wo_function_call))) {
        m_action = new Action.PLSQL(src, parent, connName, pos, output, panel);
        m_id = parent;
    } else if (start.contains(IdentifiersDb.instance.procedure_call) || start.contains(IdentifiersDb.instance.expr)|| start.contains(IdentifiersDb.instance.unconstrained_type)) {
        m_action =new Action.PLSQL(src, start, connName, pos, output, panel);
        m_id = start;
        } else if ((parent != null && parent.contains(IdentifiersDb.instance.adt_field)) || (parent != null && parent.contains(IdentifiersDb.instance.object_d)) ) {
        m_action = new Action.TYPE(src, parent, connName);
    } else {
        // nothing found here
    }
    }

  /**
   * Queries both TABLE and VIEW objects with the name and optional owner, limited to 2 rows, and
   * opens the first result with loose name matching.
   */
  private static void goToTable(String connName, String name, String owner, String schema) {
      Query query = new Query(connName, schema) {
        public int limit() {
            return 2;
        }
      };
      query.prepareObject(name, "TABLE", owner);
      query.prepareObject(name, "VIEW",  owner);      
      goTo(query.fetch(), true);      
  }
  
  /**
   * An unqualified name searches functions and procedures. It also searches either this package
   * body's source (when getPkgName finds a name) or packages with that name. A qualified name
   * searches procedures and source under the owner. Results are capped at 10.
   */
  private static void goToPlSql(String connName, String owner, String name, List<LexerToken> src, String schema) {
      Query query = new Query(connName, schema) {
        public int limit() {
            return 10;
        }
      }; 

      if (owner == null) {
        query.prepareAllObjects(name, "FUNCTION"); //$NON-NLS-1$
        query.prepareAllObjects(name, "PROCEDURE"); //$NON-NLS-1$
        String pkg = getPkgName(src);
        if (pkg != null) {
            query.prepareAllSource(schema, pkg, name);
        } else {
            query.prepareAllObjects(name, "PACKAGE"); //$NON-NLS-1$
        }
      } else {
          query.prepareProcedure(owner, name);
          query.prepareAllSource(owner, name);
      }
      goTo(query.fetch(), true);
  }
  
  /**
   * Like goToTable, but it searches only TYPE objects.
   */
  private static void goToType(String connName, String name, String owner, String schema) {
      Query query = new Query(connName, schema) {
        public int limit() {
            return 2;
        }
      };
      query.prepareObject(name, "TYPE", owner);
      goTo(query.fetch(), true);      
  }
  
  /**
   * Resolves a script path. A leading ? is replaced by the Oracle home, or by nothing when none is
   * known: ?/rdbms/x.sql becomes HOME/rdbms/x.sql. A path with no leading separator and no colon
   * is joined onto the configured script directory. Everything else is used as given.
   */
  private static void goToScript(String connName, String fileName) {
      String fileSeparator = File.separator;
      // Removes any remaining @ and surrounding blanks before the path is classified.
      String fileNameAsRead =  fileName.replaceFirst("@", "").trim();
      if (fileNameAsRead.startsWith("?")) {
          String home = TNSHelper.getOracleHome();
          if (home == null) {
              home = "";
          }
          fileNameAsRead =  home + fileNameAsRead.substring(1);
      } else if (!(fileNameAsRead.startsWith(File.separator)) && (!fileNameAsRead.contains(":"))) {
                 //we have a relative path, use current script dir as a base path
           DBConfig dbConfig = DBConfig.getInstance();
         String scriptpathname = dbConfig.getScriptDirectory().getFile();
           fileNameAsRead =  scriptpathname +File.separator +fileNameAsRead;
        }
        

      File file = new File(fileNameAsRead);
      // Opens the file in a SQL editor on this connection only if it exists and is readable;
      // otherwise an information dialog is shown.
      if (file.exists() && file.canRead()) {
          try {
              URL url=file.toURI().toURL();
              RaptorDBAddin.getSqlOpener().openNewEditor(url,connName);
          } catch (MalformedURLException e) {
              System.err.println("goToScript() MalformedURLException: "+fileNameAsRead);
          }           
      } else {
          MessageDialog.information(Ide.getMainWindow(), "File does not exist or cannot be located. ", "File Not Found", "f1_ctrlclick_file_html");
      }
  }
  
 /**
  * Returns the token right after PACKAGE BODY within the first 11 tokens, or null. For CREATE OR
  * REPLACE PACKAGE BODY pkg IS, token 3 sets isPkg, token 4 sets isBdy, and token 5 yields pkg.
  * Both flags reset on every token, so PACKAGE must come directly before BODY.
  */
 private static  String getPkgName( List<LexerToken> src) {
     String pkg = null;
     boolean isPkg = false;
     boolean isBdy = false;
     int cntr = -1;
     for (LexerToken t : src) {
         if (++cntr > 10)
             break;
         // This check comes before isBdy is updated, so it looks at the token following BODY, not
         // BODY itself.
         if (isBdy) {
             pkg = t.content;
         }
         if (isPkg && "BODY".equalsIgnoreCase(t.content)) {
             isBdy = true;
         } else {
             isBdy = false;
         }
         if ("PACKAGE".equalsIgnoreCase(t.content)) {
             isPkg = true;
         } else {
             isPkg = false;
         }
     }
     return pkg;
  }

  /**
   * Finds the definition of the identifier at the given token offset.
   */
  public ParseNode getIdentifierDefinition(String identifier, int offset, ParseNode output, List<LexerToken> src) {
      Map collectIdentifiers = null;
      if (output instanceof LazyNode) {
          collectIdentifiers = IdentifiersDb.collectIdentifiers(offset, offset+1, (LazyNode)output);
      } else {
          collectIdentifiers = IdentifiersDb.instance.collectIdentifiers(output);
      }
       return IdentifiersDb.getIdentifierDefinition(identifier, offset, src, collectIdentifiers);
      }

    /**
     * Editor context given to plugin instances; null for the controller singleton.
     */
    Context ctx;

  public IdentifierDefinitionLookup() {
    this(null);
    }

  public IdentifierDefinitionLookup(Context c) {
    ctx = c;
  }

  // Returns NumberRange object representing span of the identifier in the offset
  protected NumberRange getIdentifierAtOffset(int offset) {
      // The singleton has no context, so it never returns a highlight range.
      if (ctx == null) {
          return null;
      }
      Node selectedNode = ctx.getNode();
      View view = ctx.getView();
      if (selectedNode instanceof PlSqlNode) {
          // Fills the same shared fields as handleEvent, but without running the action;
          // performDeclarationClick runs it later.
          m_pane = ((FindableEditor)view).getFocusedEditorPane();                 
          m_schema = (String)((PlSqlNode) selectedNode).getProperty("SCHEMA");
          if (((PlSqlNode) selectedNode).getConnectionName() != null) {
              m_connName = ((PlSqlNode) selectedNode).getConnectionName();
          } else {
              m_connName = DBURLFormatHelper.getConnectionName(((PlSqlNode) selectedNode).getURL());
          }
          m_src =   ((PlSqlNode) selectedNode).getParser().src;
          m_output = ((PlSqlNode) selectedNode).getParser().output;
          return finishIdSelection(offset, (PlSqlNode)selectedNode);
      } else if (view instanceof FindableEditor && view instanceof EquippedWithParser && view instanceof DbEditor){
          m_schema = null;
          m_pane = ((FindableEditor)view).getFocusedEditorPane();       
          m_connName = ((DbEditor)view).getConnectionName();                  
          BackgroundParser parser = ((EquippedWithParser)view).getParser();
          m_src =   parser.src;
          m_output = parser.output;             
          return finishIdSelection(offset, null);
      }
      return null;
  }

    /**
     * Resolves the identifier and, only if an action was found, returns the span from the first
     * token's begin to the last token's end. For m_id 10..13 (scott . proc) that is src[10].begin
     * to src[12].end.
     */
    private NumberRange finishIdSelection(int offset, PlSqlNode selectedNode) {
        parseIdentifierAtOffset(offset, m_output, m_src, m_connName, m_pane, selectedNode);
        if (m_action != null) {
            return new NumberRange(m_src.get(m_id.from).begin, m_src.get(m_id.to-1).end);
        }
        return null;
    }
  /**
   * Ignores the click point and runs the action left by the last getIdentifierAtOffset call.
   */
  protected void performDeclarationClick(Point p) {
      if (m_action != null) {
          m_action.schema = m_schema;
          m_action.eval();
      }
  }

  /**
   * Returns false for a null URL. With loose matching, a catalog decoded from the URL supplies a
   * packed position: its number before the first comma is split by Service.X and Service.Y into
   * the coordinates at which the navigator object is opened.
   */
  public static boolean goTo(URL url, boolean looseNameMatch) {
      if (url == null) {
          return false;
      }
      String catalog = null;
      if (looseNameMatch) {
          catalog = Service.from2chars(DBURLFormatHelper.getCatalog(url));
      }
      if (catalog != null) {
          int xy = Integer.parseInt(catalog.substring(0, catalog.indexOf(44)));
          int x = Service.X(xy);
          int y = Service.Y(xy);
          URL navURL = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", DBURLFormatHelper.getConnectionName(url), 
                  "", DBURLFormatHelper.getSchema(url), DBURLFormatHelper.getBaseType(url)), 
                  DBURLFormatHelper.getName(url));
          return viewerOpener.waitOnOpen(navURL, x, y);
      } else {
          // Without a catalog the URL is opened at 0,0. If that fails and the name contains a dot,
          // it retries with the part before the first dot: PKG.PROC retries as PKG.
          String objName = DBURLFormatHelper.getName(url);
          boolean retval = viewerOpener.waitOnOpen(url, 0, 0);
          if (!retval && ModelUtil.hasLength(objName) && objName.indexOf('.') >= 0) {
              objName = objName.substring(0, objName.indexOf('.'));
              URL navURL = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", DBURLFormatHelper.getConnectionName(url), 
                      "", DBURLFormatHelper.getSchema(url), DBURLFormatHelper.getBaseType(url)), objName);
              return viewerOpener.waitOnOpen(navURL, 0, 0);
          }
          return retval;
      }
  }

  /**
   * Set by registerViewerOpener; goTo opens every target through it.
   */
  private static ViewerOpener viewerOpener; // a static var, but it really only needs registered once per ide
  public static void registerViewerOpener(ViewerOpener v) {
      viewerOpener = v;
  }
}
