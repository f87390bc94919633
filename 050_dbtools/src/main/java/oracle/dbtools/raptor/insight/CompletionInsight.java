/*
 * Supplies SQL and PL/SQL code completion to the editor's insight framework. When insight data is
 * requested, a worker thread cuts the statement around the caret out of the text buffer and
 * relexes it without comments. It then runs the Earley parser to learn which grammar symbols may
 * follow the caret. Those predicted symbols select keyword, snippet, template and database lookups
 * (schemas, tables, columns, procedures, arguments), and the results become list data for this
 * object's list view. getInsightData waits for the worker within a time limit and returns whatever
 * the worker stored in _lastLookup, so that field, the caret fields and the raise flags are state
 * shared between the calling thread and the worker.
 */
package oracle.dbtools.raptor.insight;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.HarvestDoc;
import oracle.dbtools.parser.plsql.IdentifiersDb;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SqlHistory;
import oracle.dbtools.parser.plsql.SuggestedItem;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.templates.CodeTemplateUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.insight.AbstractInsight;
import oracle.javatools.editor.insight.Insight;
import oracle.javatools.editor.insight.InsightData;
import oracle.javatools.editor.insight.InsightProvider;
import oracle.javatools.editor.insight.ListDataItemCellRenderer;
import oracle.javatools.editor.insight.ListInsightView;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.Log;
import oracle.javatools.util.Pair;

/**
* SQL code completion for the Worksheet and the PL/SQL editor.
*/

public final class CompletionInsight extends AbstractInsight implements InsightProvider
{
    /**
     * Both flags are on only in the standalone product: trace prints parser recovery steps,
     * renderer sizes and fetch errors to the console, and timing prints how long each completion
     * run took.
     */
    public static boolean trace = RaptorExtensionConstants.isStandAlone();
    public static boolean timing = RaptorExtensionConstants.isStandAlone();
    /**
     * The popup list shown for this provider; both constructors install a subclass whose default
     * selection and completion rules depend on how the popup was opened.
     */
    private ListInsightView _view;
    /**
     * Result returned by getInsightData. It is cleared before each run, set by
     * refreshSuggestedItemsList on the worker thread, and left or reset to null when nothing
     * should be shown.
     */
    DBListInsightData _lastLookup;

    private Node node;
    
    
    /**
     * Cached connection name, set by a constructor or computed on first use by getConnName.
     */
    private String connName = null;

    /**
     * A PlSqlNode's own connection name is preferred, otherwise the name is parsed from the node's
     * URL; for any other node it stays as the constructor left it. A null result is not cached, so
     * the lookup is repeated on the next call.
     */
    private String getConnName() {
		if (connName != null) {
			return connName;
		}
		if (node instanceof PlSqlNode && ((PlSqlNode) node).getConnectionName() != null) {
			connName = ((PlSqlNode) node).getConnectionName();
		} else if (node instanceof PlSqlNode) {
			PlSqlNode pl = (PlSqlNode) node;
			connName = DBURLFormatHelper.getConnectionName(node.getURL());
		}
		return connName;
	}

    /**
     * Background parser of the whole buffer; its src token list and output tree let the worker
     * narrow the text window and find declarations visible at the caret.
     */
    BackgroundParser parser = null;

    /**
     * Creates a new instance of <code>CompletionInsight</code>.
     *
     * @param context Editor context (what editor composite node)
     * @param parser The Editor's input's Abstract Syntax Tree forest.
     */
    public CompletionInsight(Context context, BackgroundParser parser) {
        super();
        // The anonymous view withholds the default selection from popups that opened automatically
        // and refuses to complete without a valid selection.
        _view = new ListInsightView() {
            @Override
            public void selectDefault() {
                // Only a popup the user invoked explicitly starts with its default entry selected;
                // an auto-invoked one starts with nothing selected.
                if (!CompletionInsight.this.wasAutoInvoked) {
                    super.selectDefault();
                }
            }

            @Override
            public boolean complete(Insight insight) {
                // complete only with a valid selection
                final int i = this.getSelectedIndex();
                ListModel m = this.getModel();                
                // A selected index of -1 (nothing selected) or one past the model size returns
                // false instead of delegating, so nothing is inserted.
                if (i<0 || i>=m.getSize()) return false;
                return super.complete(insight);
            }
        };
        this.parser = parser;
        // Every instance is added to the static instances list when it is constructed.
        instances.add(this);
        node = context.getNode();
        // For a PL/SQL node, the node's own parser replaces the one passed in, and its declared
        // members (plus the spec's members for a body) are gathered for suggestions.
        if (node instanceof PlSqlNode) {
          this.parser = ((PlSqlNode) node).getParser();
          initMembers((PlSqlNode) node);
        } else {
          // Otherwise the connection name comes from the view, when the view is a database editor.
          if (context.getView() instanceof IDBEditor) {
            connName = ((IDBEditor) context.getView()).getConnectionName();
          }
        }
        // When PL/SQL editor completion is enabled, the user and synonym caches are filled on a
        // separate thread, so constructing the insight does not wait on the database.
        if (DBConfig.getInstance().getBoolean("ENABLECOMPLETIONPLSQLEDITOR")) {
          new Thread() {
            @Override
            public void run() {
              UsersCache.fillIn(getConnName());
              SynonymsCache.fillIn(getConnName());
            }
          }.start();
        }
        setCellRenderer();
    }

    /**
     * This constructor is for a Worksheet or other tools.
     * 
     * @param connectionName the connection name
     * @param parser the background parser of the worksheet
     */
    /**
     * A worksheet's completion that also offers the worksheet's bind variables.
     *
     * @param bindVars the worksheet's bind variable names; the list is kept, so later changes show
     */
    public CompletionInsight(String connectionName, BackgroundParser parser, List<String> bindVars) {
        this(connectionName, parser);
        this.bindVars = bindVars;
    }

    /** The bind variable names of the worksheet, or null. */
    List<String> bindVars;

    /**
     * Worksheet constructor. It sets isWorksheet, which makes characterTyped apply the worksheet
     * preferences instead of the PL/SQL editor ones.
     */
    public CompletionInsight(String connectionName, BackgroundParser parser) {
        super();
        _view = new ListInsightView() {
            @Override
            public void selectDefault() {
                if (!CompletionInsight.this.wasAutoInvoked) {
                    super.selectDefault();
                }
            }
            @Override
            public boolean complete(Insight insight) {
              // complete only with a valid selection
              final int i = this.getSelectedIndex();
              ListModel m = this.getModel();
              if (i<0 || i>=m.getSize()) return false;
              return super.complete(insight);
            }
        };
        this.parser = parser;
        instances.add(this);
        isWorksheet = true;
        connName = connectionName;
        // connectionName must not be null here. Cache filling is skipped for a name beginning with
        // the thin JDBC URL prefix, and when worksheet completion is disabled.
        if (!connName.startsWith("jdbc:oracle:thin:@") && DBConfig.getInstance().getBoolean("ENABLECOMPLETIONWORKSHEET")) {
          new Thread() {
            @Override
            public void run() {
              UsersCache.fillIn(getConnName());
              SynonymsCache.fillIn(getConnName());
            }
          }.start();
        }
        setCellRenderer();
    }

	/**
	 * Installs the list renderer, sizes the popup from the screen, and adds the click handler for
	 * documentation snippets.
	 */
	public void setCellRenderer() {
		ListDataItemCellRenderer r = new ListDataItemCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int i, boolean selected3,
					boolean isFocus) {

				Component comp = super.getListCellRendererComponent(list, value, i, selected3, isFocus);
				// Suggested items use the editor font, show their full name as a tooltip, and
				// keywords are drawn in blue.
				if (value instanceof SuggestedItem) {
					final JLabel label = (JLabel) comp;
					final SuggestedItem suggested = (SuggestedItem) value;
					label.setFont(EditorProperties.getProperties().getFontHelper().getFont(0));
					label.setToolTipText(suggested.getName());

					if ("KEYWORD".equals(suggested.getType()))
						label.setForeground(Color.BLUE);

					// A documentation snippet is drawn as a horizontal panel: a raised
					// library-icon button sized to the item's icon, followed by the label with its
					// own icon removed.
					if (suggested.isDocSnippet()) {
						JPanel panel = new JPanel();
						panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

						JButton b = new JButton(OracleIcons.getIcon("library.png"));
						b.setBorder(BorderFactory.createRaisedBevelBorder());
						b.setSize(new Dimension(suggested.getIcon().getIconWidth(),
								suggested.getIcon().getIconHeight()));
						b.setEnabled(true);
						panel.setToolTipText(suggested.getName());
						panel.add(b);
						label.setIcon(null);
						panel.add(label);
						return panel;
					}
				}
				return comp;
			}

			// The renderer instance traces the screen width only on its first size request.
			boolean printOnce = true;

			@Override
			public Dimension getPreferredSize() {
				Dimension dim = super.getPreferredSize();
				final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
				if (trace && printOnce) {
					System.out.println("dim.width=" + screen.width);
					printOnce = false;
				}
				// Rows are a quarter of the screen wide but at least 250 pixels; a 1920-pixel
				// screen gives 480, and an 800-pixel screen gives 200, which is raised to 250. The
				// default height is kept.
				int width = screen.width / 4;
				if (width < 250)
					width = 250;
				return new Dimension(width, dim.height);
			}
		};
		_view.setCellRenderer(r);
		// The visible row count is the screen height divided by the FUNCTION icon height plus 4,
		// clamped to 15..45. With a 1080-pixel screen and a 16-pixel icon this gives 1080/20 = 54,
		// clamped to 45; with a 720-pixel screen it gives 36.
		int n = Toolkit.getDefaultToolkit().getScreenSize().height/(RaptorImagesArb.getIcon("FUNCTION").getIconHeight() + 4);
        n = Math.max(n, 15);
        n = Math.min(n, 45);
        _view.setVisibleRowCount(n);
        // clicking the icon of a documentation snippet opens its page
		_view.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				super.mouseClicked(event);
				Object source = event.getSource();
				if (source instanceof ListInsightView) {
					final ListInsightView listView = ListInsightView.class.cast(source);
					// Must be in range of icon only
					if (event.getX() <= listView.getX() + 16) {
						final SuggestedItem suggestedItem = (SuggestedItem) listView.getSelectedValue();
						if (suggestedItem.isDocSnippet()) {
							try {
								Desktop.getDesktop().browse(new URI(suggestedItem.doc.getPublicURL()));
							} catch (Exception e) {
								Log.error("Failed to go to URL, " + e.getMessage());
							}
						}
					}
				}
			}
		});
	}

    /**
     * Declarations of the PL/SQL node, and of its spec when the node is a body. They are offered
     * in expression positions and used to resolve record fields after a dot.
     */
    List<Member> members = new LinkedList<Member>();

    /**
     * For a body, the spec URL is built from the same connection and schema, with the base type
     * cut at its first space (for example "PACKAGE BODY" becomes "PACKAGE") and the object name
     * appended. The spec node's members are then added as well. This relies on the body's base
     * type containing a space.
     */
    private void initMembers( PlSqlNode node) {
        node.addMembersTo( members );
        if( node.isBody()) {
            URL url = node.getURL();
            String type = DBURLFormatHelper.getBaseType( url );
            URL specURL = DBURLFormatHelper.getURL("sqldev.nav",DBURLFormatHelper.getConnectionName(url), "", DBURLFormatHelper.getSchema(url), type.substring( 0, type.indexOf(' ') ));
            URL dbURL = DBURLFormatHelper.getURL(specURL, DBURLFormatHelper.getName(url));
            Node casInterface = DatabaseNavigatorElementFactory.getObjectNode(dbURL);
            ((PlSqlNode)casInterface).addMembersTo( members );
        }
    }

    /**
     * The insight acts as its own provider.
     */
    protected InsightProvider createInsightProvider() {
        return this;
    }

    /**
     * In the standalone product, each keystroke copies the popup delay and auto-popup preferences
     * onto the editor pane, using the worksheet or the PL/SQL editor keys, before the framework
     * handles the character.
     */
    @Override
    public void characterTyped( BasicEditorPane editorPane, int dot, char ch )
    {
      DBConfig config = DBConfig.getInstance();
      if (RaptorExtensionConstants.isStandAlone()){
        if ( !isWorksheet ) {
          editorPane.putIntegerProperty("completion-popup-delay", config.getInt("DELAYCOMPLETIONPLSQLEDITOR"));
          editorPane.putBooleanProperty("completion-enable-autopopup", config.getBoolean("ENABLECOMPLETIONPLSQLEDITOR"));
        } else {
          editorPane.putIntegerProperty("completion-popup-delay", config.getInt("DELAYCOMPLETIONWORKSHEET"));
          editorPane.putBooleanProperty("completion-enable-autopopup", config.getBoolean("ENABLECOMPLETIONWORKSHEET"));
        }
      }
      super.characterTyped( editorPane, dot, ch );
    }

    /**
     * Last character offered as a trigger. Zero means completion was invoked explicitly, which
     * gets the longer wait in getInsightData; the field is reset after each lookup.
     */
    private char typedChar = 0;

    static List<CompletionInsight> instances = new LinkedList<CompletionInsight>();

    /**
     * Every character except ';' triggers insight, and the character is recorded for the wait
     * calculation.
     */
    public boolean isInsightTriggerChar( char ch )
    {
        typedChar = ch;
        return ch != ';';
    }

    /**
     * Read by the view's selectDefault override to decide whether to preselect an entry.
     */
    private boolean wasAutoInvoked;
    @Override
    public void showInsight(boolean wasAutoInvoked)
    {
		this.wasAutoInvoked = wasAutoInvoked;
		super.showInsight(wasAutoInvoked);
	}

    /**
     * Partial completion is never applied automatically.
     */
    protected boolean isAutomaticPartialComplete( InsightData insightData )
    {
        return false;
    }

    /**
     * identifierPrefix is the part of the identifier left of the caret, upper-cased unless it
     * starts with a double quote. alias is the token before a dot that precedes the caret token.
     * complete resets both on each run.
     */
    private String identifierPrefix = "";
    private String alias = "";

    /**
     * With alias "E" and prefix "NA" this returns "E.NA"; with no alias it returns just "NA".
     */
    String getAliacedPrefix() {
        if( alias.length() == 0 )
            return identifierPrefix;
        return alias + "." + identifierPrefix;
    }

    boolean isWorksheet = false;
    private InsightThread worker = null;
    /**
     * Static, so it is shared by all instances: only the first short wait overall is stretched to
     * 2000 ms.
     */
    private static boolean firstInvocation = true;

    /**
     * Suggestion counts for documentation, history and template snippets: 3 normally, 20 when the
     * matching raise flag is set.
     */
    public static final int minTSuggestions = 3;
    public static final int maxTSuggestions = 20;

    /**
     * Runs the completion in a worker thread and waits for it within a time limit.
     */
    public InsightData getInsightData( BasicEditorPane editorPane )
    {
    	// No completion is offered for TimesTen connections.
    	if (Connections.getInstance().isTimesTen(getConnName())) {
    		return null;
    	}
        _lastLookup = null;
        // While a previous worker is still running, no new one is started and no data is returned.
        if( worker != null && worker.isAlive()) {
            return null;
        }
        worker = new InsightThread( "InsightThread" );
        worker.start();

        long start_time = System.currentTimeMillis();
        // A typed trigger waits 750 ms and an explicit invocation waits 5000 ms. The first 750 ms
        // wait overall becomes 2000 ms, and raiselimit overrides either with 15000 ms. The worker
        // is polled every 10 ms.
        long wait = typedChar == 0 ? 5000 : 750;
        if( firstInvocation && wait < 2000 ) {
            wait = 2000;
            firstInvocation = false;
        }
        if( raiselimit ) {
            wait = 15000;
        }
        while( worker.isAlive()) {
            if( wait < System.currentTimeMillis() - start_time ) {
                // On timeout, database execution on the worker is cancelled and the loop ends. A
                // result the worker stores after this point is not returned by this call.
                DBUtil.cancelExecution( worker );
                break;
            }

            try {
                Thread.sleep( 10 );
            } catch( InterruptedException ignore ) {
            }
        }

        // Clearing the trigger character makes the next call count as explicit unless
        // isInsightTriggerChar runs first.
        typedChar = '\0';

        return _lastLookup;
    }

    /**
     * Absolute caret offset when the worker starts. complete moves it back by the prefix length,
     * so it ends up at the start of the identifier being completed.
     */
    int startCaretPosition;

    /**
     * Each flag widens one limit (database rows, history, documentation, templates) for the next
     * run only; complete clears all of them at its end.
     */
    boolean raiselimit = false;
    boolean raiseHlimit = false;
    boolean raiseSlimit = false;
    boolean raiseTlimit = false;

    /**
     * Token just before the caret token in the filtered list, or null when the caret token is
     * first.
     */
    LexerToken prior = null;

    /**
     * Worker that selects the text window around the caret and runs complete on it.
     */
    class InsightThread extends Thread {
        public InsightThread( String s ) {
            super( s );
        }

        @Override
        public void run() {
            final ReadTextBuffer buf = getTextBuffer();
            startCaretPosition = getCaretPosition();

            // The first window is 5000 characters on each side of the caret, clipped to the
            // buffer. For example, a caret at 3000 in a 20000-character buffer gives [0, 8000).
            int start = startCaretPosition - 5000;
            int end = startCaretPosition + 5000;

            if( startCaretPosition < 5000 ) {
                start = 0;
            }

            int stop = buf.getLength();

            if( stop < end )
                end = stop;

            LazyNode root = null;
            int caretPosition = startCaretPosition;
            int cursor = 0;
            List<LexerToken> src = null;
            // When the background parse is available, the caret is mapped through
            // recalculatePosition, and cursor becomes the index of the first source token that
            // ends after the caret (or the token count).
            if( CompletionInsight.this.parser != null && CompletionInsight.this.parser.src != null && CompletionInsight.this.parser.output != null ) {
                root = CompletionInsight.this.parser.output;
                src = CompletionInsight.this.parser.src;
                caretPosition = CompletionInsight.this.parser.recalculatePosition(caretPosition);
                while (cursor < src.size() && caretPosition >= src.get(cursor).end) {
                    ++cursor;
                }
            }

            if( src != null && root != null ) {
                // narrow the range to the package procedure around the caret
                for( LazyNode stmt : (List<LazyNode>)(List)root.shallowChildren()) {
                    if( "package".equalsIgnoreCase(stmt.startToken)) {
                        for( LazyNode decl : (List<LazyNode>)(List)stmt.shallowChildren()) {
                            if( decl.isAs()) {
                                for( LazyNode def : (List<LazyNode>)(List)decl.shallowChildren()) {
                                    if( !def.isProcedure()) {
                                        continue;
                                    }
                                    int stmtEnd = src.get(def.to).begin;
                                    if( stmtEnd < caretPosition ) {
                                        if( start < stmtEnd ) {
                                            start = stmtEnd;
                                        }
                                        continue;
                                    }
                                    stmtEnd = src.get(def.from).begin;
                                    if( stmtEnd <= caretPosition && caretPosition < src.get(def.to).begin ) {
                                        if( start < stmtEnd ) {
                                            start = stmtEnd;
                                        }
                                        int x = src.get(def.to).begin;
                                        if( x < end ) {
                                            end = x;
                                        }
                                        break;
                                    }
                                    else if( caretPosition < stmtEnd && stmtEnd < end ) {
                                        end = stmtEnd;
                                    }
                                }
                            }
                        }
                    }
                }

                // Any DML or statement node whose span holds the caret narrows the window further.
                // The node's end is one past its last token's end, and both loops only shrink the
                // window.
                for( ParseNode p : root.shallowDescendants()) {
                    LazyNode stmt = (LazyNode)p;
                    if( src.size() == 0 ) {
                            continue;
                    }
                    int stmtStart = src.get(stmt.from).begin;
                    int stmtEnd = src.get(stmt.to-1).end+1;
                    if( stmtStart <= caretPosition && caretPosition < stmtEnd && ( stmt.isDML() || stmt.isStmt( root ))) {
                            if( start < stmtStart ) {
                                start = stmtStart;
                            }
                        if( stmtEnd < end ) {
                            end = stmtEnd;
                        }
                    }
                }
            }

            // Offset of the caret within the extracted window text.
            int relativeCaretPosition = startCaretPosition - start;

            String stmtString = null;
            try {
            	stmtString = buf.getString( start, end - start );
            } catch (IndexOutOfBoundsException e) {
            	// A bad range is logged and the worker ends with _lastLookup still null.
            	Log.error("textBuffer.getString("+start+", "+(end-start)+")");
            	return;
            }
            complete(stmtString, src, root, relativeCaretPosition, cursor, true);
        }
    }

    /**
     * Parses the window text, recovers a parse tree around the caret, and collects suggestions
     * from the predicted grammar symbols. The result ends in _lastLookup through
     * refreshSuggestedItemsList, or stays null.
     */
    void complete(String stmtString, List<LexerToken> src, LazyNode root, int relativeCaretPosition, int cursor, boolean useComments) {
        final long start_time = System.currentTimeMillis();

        List<LexerToken> a0 = LexerToken.parse( stmtString, true );
        ArrayList<LexerToken> a = new ArrayList<LexerToken>();
        // a receives the tokens without whitespace or comments; errorPosition is the index in a of
        // the token at the caret, or a negative marker.
        int errorPosition = filterOutComments( relativeCaretPosition, a0, a );

        // No completion inside a comment or a single-quoted string.
        if( errorPosition == -1 ) // inside a comment
        {
            _lastLookup = null;
            return;
        }
        // inside a quoted identifier that swallowed a clause: close the quote at the caret
        else if (errorPosition == -2) {
			// Closing the quote at the caret splits an unterminated quoted identifier from the
			// clause it swallowed. For example, `select "ab` followed by ` from t`, with the caret
			// after ab, is relexed as `select "ab" from t`.
			String tmp = new StringBuilder(stmtString.substring(0, relativeCaretPosition)).append('"')
					.append(stmtString.substring(relativeCaretPosition)).toString();
			a0 = LexerToken.parse(tmp, true);
			a = new ArrayList<LexerToken>();
			errorPosition = filterOutComments(relativeCaretPosition, a0, a);
		}

        if( a.size() == 0 ) {
            _lastLookup = null;
            return;
        }

        LexerToken errorToken = null;

        this.identifierPrefix = "";
        alias = "";

        // errorToken is null when the caret is past the last token. For "e.na" with the caret at
        // the end, the tokens are e . na, errorPosition is 2, prior is "." and alias becomes "e".
        errorToken = errorPosition < a.size() ? a.get( errorPosition ) : null;
        if( 0 < errorPosition) {
            prior = a.get(errorPosition-1);
        }
        else
            prior = null;
        if( 1 < errorPosition && prior != null && ".".equals( prior.content )) {
            alias = a.get( errorPosition-2 ).content;
        }

        // With the caret inside or at the end of an identifier, the prefix is the text left of the
        // caret. For "emp" with the caret after "em", the prefix is "em" and startCaretPosition
        // moves back 2, so the choice replaces it.
        if( errorToken != null && ( errorToken.type == Token.IDENTIFIER || errorToken.type == Token.DQUOTED_STRING ) && errorToken.begin < relativeCaretPosition && relativeCaretPosition < errorToken.end ) {
        	identifierPrefix = errorToken.content.substring( 0, relativeCaretPosition - errorToken.begin );
        	startCaretPosition -= identifierPrefix.length();
        }
        else if( errorToken != null && ( errorToken.type == Token.IDENTIFIER || errorToken.type == Token.DQUOTED_STRING ) && relativeCaretPosition == errorToken.end ) {
        	identifierPrefix = errorToken.content.substring( 0, relativeCaretPosition - errorToken.begin );
        	startCaretPosition -= identifierPrefix.length();
        }

        if (! identifierPrefix.startsWith("\"")) {
         	identifierPrefix = identifierPrefix.toUpperCase();
        }

        // The parser is a shared singleton, so the first parse holds its lock and clears
        // fifteenPctLAImpr only during that parse.
        SqlEarley parser = SqlEarley.getInstance();
        Matrix matrix = new Matrix( parser );
        synchronized( parser ) {
            parser.fifteenPctLAImpr = false;
            parser.parse(a, matrix);
            parser.fifteenPctLAImpr = true;
        }
        // Symbols the grammar expects at the caret, taken from the unrepaired token list; all
        // later choices are made from this set.
        Set<String> syms0 = predict( errorPosition, parser, matrix );
        Cell topCell = matrix.get( Service.lPair( 0, a.size() ));

        int dent = 0;

        ParseNode p = null;
        // A full parse exists when the cell spanning every token holds a completed rule; otherwise
        // the code tries to repair the input.
        if( isLegitimate( topCell )) {
            p = parser.forest(a, matrix);
        }
        else {
            if( identifierPrefix.length() > 0 ) {
                if( trace )
                    System.out.println( "deleted an identifier" );
                // The first repair drops the partial identifier and reparses. A non-empty prefix
                // implies that a token exists at errorPosition.
                a.remove( errorPosition );

                matrix = new Matrix( parser );
                parser.parse(a, matrix);
                topCell = matrix.get( Service.lPair( 0, a.size() ));
            }

            if( !isLegitimate( topCell )) {
                int size0 = a.size();
                // Next, filler tokens chosen from the predictions are inserted at the caret and
                // the input is reparsed.
                fixCode( a, errorPosition, syms0 );

                matrix = new Matrix( parser );
                parser.parse(a, matrix);
                topCell = matrix.get( Service.lPair( 0, a.size() ));

                if( !isLegitimate( topCell )) {
                    // If the first fix inserted "du$mY = du$mY" (3 tokens), dent is 3 and the
                    // second prediction and fix apply just after those tokens. The forest is built
                    // from the last parse either way.
                    dent = a.size()-size0; // number of tokens inserted by the first fix
                    Set<String> syms1 = predict( errorPosition+dent, parser, matrix );

                    fixCode( a, errorPosition+dent, syms1 );

                    matrix = new Matrix( parser );
                    parser.parse(a, matrix);
                }
                p = parser.forest(a, matrix);
            }
            else {
                p = parser.forest(a, matrix);
            }
        }

        Set<SuggestedItem> suggestedItems = suggestedKeywords( syms0, identifierPrefix );
        // The flag is false when the predictions contain the symbol "values_clause[12,24)"; it is
        // handed to the database description.
        final boolean suggestablesGrammar = ! syms0.contains("values_clause[12,24)");
        InsightableOracleDatabase dbDesc = new InsightableOracleDatabase(getConnName(), suggestablesGrammar);
        // Database lookups return up to 1000 rows when raised and 50 otherwise. The snippet counts
        // are static fields, so they affect every instance.
        if( raiselimit ) {
            dbDesc.limit = 1000;
        }
        else {
            dbDesc.limit = 50;
        }
        if( raiseSlimit ) {
            HarvestDoc.suggestions = CompletionInsight.maxTSuggestions;
        }
        else {
            HarvestDoc.suggestions = CompletionInsight.minTSuggestions;
        }
        if( raiseHlimit ) {
            SqlHistory.suggestions = CompletionInsight.maxTSuggestions;
        }
        else {
            SqlHistory.suggestions = CompletionInsight.minTSuggestions;
        }
        if( raiseTlimit ) {
            CompletionInsight.tSuggestions = CompletionInsight.maxTSuggestions;
        }
        else {
            CompletionInsight.tSuggestions = CompletionInsight.minTSuggestions;
        }
        // Snippets need a prefix and are skipped after a token starting with "desc". errorPosition
        // 0 is tested first because prior is null there.
        if( 0 < identifierPrefix.length() && (errorPosition == 0 || ! prior.content.toLowerCase().startsWith("desc"))) {
            suggestedItems.addAll(suggestedSnippets( syms0, identifierPrefix, prior, matrix, errorPosition ));
        }
        boolean suggestPKFK = false;

        // After a describe command, only tables and procedures matching the prefix are prepared.
        if( 0 < errorPosition && prior.content.toLowerCase().startsWith("desc")) {
            // optimize without colNamesMatch
            dbDesc.prepareAllTables( null, identifierPrefix );
            dbDesc.prepareAllProcedures( null, identifierPrefix );
        }
        else {
            // Where a table or function call may follow, schemas matching the prefix are prepared
            // too.
            boolean fromClause = syms0.contains("table_reference") || syms0.contains("dml_table_expression_clause")
                                 || syms0.contains("function_call") || syms0.contains("function");
            if( fromClause && 0 < identifierPrefix.length() ) {
                dbDesc.prepareAllSchemas( identifierPrefix );
            }
            if( syms0.contains("arg")) {
                // In an argument position, this scans leftward for the nearest start whose cell up
                // to the caret holds a function_call rule beginning with a name. The name, and an
                // owner when a dot follows it, choose the procedure whose arguments are prepared.
                // For "dbms_output.put_line(", the owner is DBMS_OUTPUT and the name is put_line.
                out: for( int i = errorPosition-1; 0 <= i; --i ){
                    Cell cell = matrix.get( Service.lPair( i, errorPosition ));
                    if( cell != null ) {
                        for( int j = 0; j < cell.size(); ++j ) {
                            int r = cell.getRule( j );
                            if( "function_call".equals( parser.allSymbols[parser.rules[r].head] ) && "name".equals( parser.allSymbols[parser.rules[r].rhs[0]])) {
                                String t0 = a.get( i ).content.toUpperCase();
                                String t1 = a.get( i+1 ).content;
                                String owner = null;
                                if( ".".equals( t1 )) {
                                    owner = t0;
                                    t0 = a.get( i+2 ).content;
                                }
                                dbDesc.prepareArgumentsProc( owner, t0 );
                                break out;
                            }
                        }
                    }
                }
            }
            // Expression-like positions where columns, variables and procedures are suggested.
            boolean types = syms0.contains("column")||syms0.contains("assignment_stmt")||syms0.contains("expr");
            if( !syms0.contains( "table_reference" ) && !syms0.contains( "dml_table_expression_clause" ) ) {
                if( types ) {
                    // Join conditions are offered only where a condition is expected.
                    suggestPKFK = syms0.contains("condition");
                    // Identifiers declared in scope of the caret in the window's tree. Table alias
                    // definitions go into the aliases map; other declarations that are not table
                    // references become items.
                    List<ParseNode> defs = IdentifiersDb.getIdentifierDefs( errorPosition, errorPosition+1, p );
                    if( trace ) {
                        for( ParseNode def : defs ) {
                            System.out.println( def );
                        }
                    }
                    Map<ParseNode,ParseNode> aliases = new TreeMap<ParseNode,ParseNode>();
                    for( ParseNode def : defs ) {
                        Pair<ParseNode,ParseNode> aliasIdent = findTableAlias( def );
                        if( aliasIdent != null ) {
                            aliases.put( aliasIdent.first, aliasIdent.second );
                            continue;
                        }
                        if( suggestedItems != null && !def.contains( IdentifiersDb.instance.table_reference )) {
                            SuggestedItem item = createDatabaseDataItem( a, p, def );
                            if( item != null ) {
                                suggestedItems.add( item );
                            }
                        }
                    }
                    if( src != null && root != null && 0 <= cursor ) {
                        // Declarations visible at the caret in the whole-buffer tree are added
                        // too, but only those whose first token starts with the prefix.
                        defs = IdentifiersDb.getIdentifierDefs( cursor, cursor+1, root );
                        for( ParseNode def : defs ) {
                            if( src.get(def.from).content.toUpperCase().startsWith(identifierPrefix)) {
                                if( suggestedItems != null ) {
                                    SuggestedItem item = createDatabaseDataItem( src, root, def );
                                    if( item != null ) {
                                        suggestedItems.add( item );
                                    }
                                }
                            }
                        }
                    }
                    // Every member of the PL/SQL node is offered, whatever the prefix.
                    for( Member m : members ) {
                        suggestedItems.add( new SuggestedItem( m.type, null, m.name ));
                    }

                    if( !dbDesc.prepareColumnsCalled ) {
                        // Columns are prepared for each aliased table, skipping parenthesised
                        // table expressions. A prefix equal to the alias name lists all columns,
                        // and a prefix with a dot after its first character uses only the part
                        // after the dot.
                        for( Iterator<ParseNode> iter = aliases.keySet().iterator(); iter.hasNext(); ) {
                            ParseNode aliasP = iter.next();
                            ParseNode tableP = aliases.get( aliasP );
                            String table = tableP.content( a );
                            if( table.startsWith("(")) {
                                // table expression
                            }
                            else {
                                String partial = identifierPrefix;
                                if( aliasP.content( a ).equalsIgnoreCase( identifierPrefix )) {
                                    partial = "";
                                }
                                if(0<identifierPrefix.indexOf('.')){
                                	partial = identifierPrefix.substring(identifierPrefix.indexOf('.') + 1);
                                }
                                dbDesc.prepareColumns( table, partial );
                            }
                        }
                    }
                    // Marking columns as prepared stops any later step in this run from preparing
                    // them again through this block.
                    dbDesc.prepareColumnsCalled = true;
                    dbDesc.setTableAliases( mapString2String( a, aliases ));
                    if( 0 < identifierPrefix.length() ) {
                        dbDesc.prepareAllProcedures( null, identifierPrefix );
                    }
                }
            }
            else if( identifierPrefix.length() == 0 ) {
                dbDesc.prepareUserTables();
            }
            else {
                dbDesc.prepareAllTables( null, identifierPrefix );
            }
            if( syms0.contains( "identifier" )) {
                // Smallest tree node covering the caret token decides what kind of identifier is
                // expected.
                ParseNode x = p.parent( errorPosition, errorPosition+1 );
                if( x != null && x.contains( IdentifiersDb.instance.table_reference )) {
                    // schema-qualified table reference
                    if( x.from+3 == x.to ) {
                        dbDesc.prepareAllTables( a.get( x.from ).content.toUpperCase(), identifierPrefix.length() > 0 ? identifierPrefix : null );
                    }
                }
                else if ( x != null && ( x.contains( IdentifiersDb.instance.column ) || x.contains( IdentifiersDb.instance.select_term ))) {
                    // t collects the text of the node's other children, each without its last
                    // token, and serves as the qualifier to match against alias definitions.
                    StringBuffer t = new StringBuffer();
                    for( ParseNode y : x.children()) {
                        if( y.from != errorPosition ) {
                            for( int j = y.from; j < y.to-1; ++j ) {
                                t.append( a.get( j ).content );
                            }
                        }
                    }
                    List<ParseNode> defs = IdentifiersDb.getIdentifierDefs( errorPosition, errorPosition+1, p );
                    Pair<ParseNode,ParseNode> aliasIdent = null;
                    StringBuffer tableBuf = new StringBuffer();
                    // Picks the first alias definition whose text starts with t. When t is
                    // non-empty and the alias text is not exactly t (ignoring case), the search
                    // continues; otherwise tableBuf receives the aliased table text.
                    for( ParseNode def : defs ) {
                        aliasIdent = findTableAlias( def );
                        if( aliasIdent != null &&
                            a.get( aliasIdent.first.from ).content.toUpperCase().startsWith( t.toString().toUpperCase() )) {
                            StringBuffer e = new StringBuffer();
                            for( int j = aliasIdent.first.from; j < aliasIdent.first.to; ++j ) {
                                e.append( a.get( j ).content );
                            }
                            if( 0 < t.length() && !e.toString().equalsIgnoreCase( t.toString() )) {
                                aliasIdent = null;
                                tableBuf = new StringBuffer();
                                continue;
                            }
                            for( int j = aliasIdent.second.from; j < aliasIdent.second.to; ++j ) {
                                tableBuf.append( a.get( j ).content );
                            }
                            break;
                        }
                    }
                    Map<String,String> aliases = new HashMap<String,String>();
                    if( aliasIdent != null ) {
                        Map<ParseNode,ParseNode> p0 = new TreeMap<ParseNode,ParseNode>();
                        p0.put( aliasIdent.first, aliasIdent.second );
                        aliases = mapString2String( a, p0 );
                    }
                    else if( 2 <= errorPosition ) {
                        String x0 = a.get( errorPosition-2 ).content.toUpperCase();
                        aliases.put( x0, x0 );
                        tableBuf = new StringBuffer( x0 );
                    }
                    dbDesc.setTableAliases( aliases, true );
                    dbDesc.prepareColumns( tableBuf.toString(), identifierPrefix );
                    // Inside a procedure call, function or simple expression, the first name or
                    // identifier descendant is used as the owner or package whose procedures are
                    // prepared.
                    if( x != null && ( x.contains(IdentifiersDb.instance.procedure_call) || x.contains(IdentifiersDb.instance.function) || x.contains(IdentifiersDb.instance.simple_expression) )) {
                        for( ParseNode xx : x.descendants()) {
                            if( xx.contains( IdentifiersDb.instance.name ) || xx.contains( IdentifiersDb.instance.identifier )) {
                                String e = a.get( xx.from ).content.toUpperCase();
                                String partial = identifierPrefix.length() > 0 ? identifierPrefix : null;
                                dbDesc.prepareAllProcedures( e, partial );
                                dbDesc.prepareAllPkgProc( null, e, partial );
                                break;
                            }
                        }
                    }
                }
                else if( 1 < errorPosition && ".".equals( prior.content )) {
                    if( a.get( errorPosition-2 ).type == Token.IDENTIFIER ) {
                        String name = a.get(errorPosition-2).content.toUpperCase();
                        dbDesc.prepareAllPkgProc( null, name, identifierPrefix );
                        // add all columns in the table or view
                        Map<String,String> aliases = new HashMap<String,String>();
                        aliases.put( name, name );
                        dbDesc.setTableAliases( aliases, true );
                        dbDesc.prepareColumns( name, identifierPrefix );
                        dbDesc.prepareAllTables( name, identifierPrefix );
                        dbDesc.prepareAllProcedures( name, identifierPrefix );
                        // For a structured variable, the qualifier's type comes from a member of
                        // that name, or from a field of a RECORD type member. The fields of the
                        // member type with that name are then suggested as alias.field, typed by
                        // field type.
                        if( members != null ) {
                            // structured variable
                            String x0 = a.get(errorPosition-2).content.toUpperCase();
                            String x1 = null;
                            for( Member m : members ) {
                                if( x1 != null ) {
                                    break;
                                }
                                if( m.name.toUpperCase().equals( x0 )) {
                                    x1 = m.type;
                                    break;
                                }
                                else if( "TYPE".equalsIgnoreCase( m.type ) ) {
                                    Map<String,String> map = parseRecord( m.tooltip.toUpperCase());
                                    for( Iterator<String> iter = map.keySet().iterator(); iter.hasNext(); ) {
                                        String key = iter.next();
                                        if( key.equals( x0 )) {
                                            x1 = map.get( key );
                                            break;
                                        }
                                    }
                                }
                            }
                            if( x1 != null ) {
                                for( Member m : members ) {
                                    if( "TYPE".equalsIgnoreCase( m.type ) && m.name.toUpperCase().equals(x1)) {
                                        Map<String,String> map = parseRecord( m.tooltip.toUpperCase());
                                        for( Iterator<String> iter = map.keySet().iterator(); iter.hasNext(); ) {
                                            String key = iter.next();
                                            suggestedItems.add( new SuggestedItem( map.get( key ), null, alias + "." + key ));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if( dbDesc.isPrepared()) {
            try {
                // When column name ordering is off, all fetched names are joined into a single
                // COLUMN item such as "[A],[B]". Otherwise each item is added on its own. A failed
                // fetch leaves only the suggestions gathered so far.
                Set<SuggestedItem> items = dbDesc.fetch();
                if( !dbDesc.colNameOrdering ) {
                    StringBuilder buf = new StringBuilder();
                    int i = -1;
                    for( SuggestedItem item : items ) {
                        String x = "["+item.getName()+"]";
                        buf.append( ++i == 0 ? x : "," + x );
                    }
                    suggestedItems.add( new SuggestedItem( "COLUMN", null, buf.toString()) );
                }
                else {
                    suggestedItems.addAll( items );
                }
            }
            catch(Exception ex) {
                if( trace )
                    System.err.println( ex.getMessage());
            }
        }
        // The raise flags last for one run only.
        raiselimit = false;
        raiseHlimit = false;
        raiseSlimit = false;
        raiseTlimit = false;

        // A single suggestion that equals the typed prefix produces no popup: the list is
        // refreshed, then _lastLookup is reset to null.
        if( suggestedItems.size() == 1 ) {
            refreshSuggestedItemsList(suggestedItems);
            for( SuggestedItem item : suggestedItems ) {
                if( identifierPrefix.equalsIgnoreCase( item.getName())) {
                    _lastLookup = null;
                    return;
                }
            }
        }

        if (suggestPKFK) {
			suggestedItems.addAll(joinConditions(suggestedItems, dbDesc));
		}

        refreshSuggestedItemsList(suggestedItems);

        long end_time = System.currentTimeMillis();
        if( timing ) {
            System.out.println( "Code completion time = " + ( end_time - start_time ));
        }
    }

    /**
     * Reads "NAME TYPE" pairs between the first "(" and the last ")" of a RECORD declaration. The
     * substring ends just before the last ")". Entries without a space are skipped.
     * Returns an empty map when RECORD or either parenthesis is missing.
     */
    private Map<String,String> parseRecord(String typeX) {
        // For "TYPE R IS RECORD (ID NUMBER, HIRED DATE)" the result maps ID to NUMBER and HIRED to
        // DATE.
        Map<String,String> result = new HashMap<String,String>();
        int p = typeX.indexOf("RECORD");
        if( p < 0 ) return result;
        p = typeX.indexOf('(');
        if( p < 0 ) return result;
        int m = typeX.lastIndexOf(')');
        if( m < 0 ) return result;
        typeX = typeX.substring( p+1, m );
        StringTokenizer tokenizer = new StringTokenizer( typeX, "," );
        while( tokenizer.hasMoreTokens()) {
            String tok = tokenizer.nextToken().trim();
            p = tok.indexOf(' ');
            if( p < 0 ) {
                continue;
            }
            result.put( tok.substring(0,p), tok.substring(p+1).toUpperCase().trim());
        }
        return result;
    }

    /**
     * True when some item in the cell has its dot at the end of its rule, meaning a rule is
     * complete over the whole input; a null cell means no parse.
     */
    private boolean isLegitimate( Cell topCell ) {
        if( topCell == null ) {
            return false;
        }
        for( int i = 0; i < topCell.size(); ++i ) {
            int r = topCell.getRule(i);
            if( topCell.getPosition(i) == SqlEarley.getInstance().rules[r].rhs.length ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers, from every cell ending at errorPosition, the symbol just after the dot of each
     * unfinished rule item. Terminals appear in single quotes, such as "';'", and any symbol
     * starting with "xml" is skipped.
     */
    public static Set<String> predict( int errorPosition, SqlEarley parser, Matrix matrix ) {
        Set<String> syms = new TreeSet<String>();

        for( int i = 0; i <= errorPosition; ++i ) {
            Cell cell = matrix.get( Service.lPair( i, errorPosition ));
            if( cell != null ) {
                for( int j = 0; j < cell.size(); ++j ) {
                    int r = cell.getRule( j );
                    int k = cell.getPosition( j );
                    if( k < parser.rules[r].rhs.length ) {
                        String x = parser.allSymbols[parser.rules[r].rhs[k]];
                        if( !x.startsWith( "xml" )) { // get rid of all xml syntax
                            syms.add( x );
                        }
                    }
                }
            }
        }
        return syms;
    }

    /**
     * Choices in order: a ';' when one is expected; a ')' right after "(" when one is expected;
     * "du$mY = du$mY" for a condition or update set clause; "= du$mY" when '=' is expected;
     * otherwise a single du$mY identifier. The symbols are scanned in sorted order, so the first
     * match in that order wins.
     */
    private void fixCode( ArrayList<LexerToken> a, int errorPosition, Set<String> syms0 ) {
        LexerToken identifier = new LexerToken( "du$mY", -2, -1, Token.IDENTIFIER );
        LexerToken delim = new LexerToken( ";", -2, -1, Token.OPERATION );
        LexerToken eq = new LexerToken( "=", -2, -1, Token.OPERATION );
        LexerToken rp = new LexerToken( ")", -2, -1, Token.OPERATION );
        if( syms0.contains( "';'" )) {
            insertTokens( a, errorPosition, new LexerToken[] { delim } );
        }
        else if ( prior != null && "(".equals( prior.content ) && syms0.contains("')'")) {
        	insertTokens( a, errorPosition, new LexerToken[] { rp } );
        }
        else {
            for( String sym : syms0 ) {
                if( sym.equals("condition") || sym.startsWith("update_set_clause")) {
                    insertTokens( a, errorPosition, new LexerToken[] { identifier, eq, identifier } );
                    return;
                }
                else if( sym.equals("'='")) {
                    insertTokens( a, errorPosition, new LexerToken[] { eq, identifier } );
                    return;
                }
            }
            insertTokens( a, errorPosition, new LexerToken[] { identifier } );
        }
    }

    private void insertTokens( ArrayList<LexerToken> a, int errorPosition, LexerToken[] ts ) {
        for( LexerToken t : ts ) {
            // The position moves forward after each insert, so the tokens keep their order:
            // inserting [=, du$mY] at 4 puts "=" at 4 and du$mY at 5.
            a.add( errorPosition++, t );
            if( trace ) {
                System.out.println( "inserted " + t.content );
            }
        }
    }

    /**
     * Copies each item, shown in lower case unless its name holds a double quote, and keeps its
     * documentation link. More than one column, or more than one table or view, allows multiple
     * selection.
     */
    private void refreshSuggestedItemsList( final Set<SuggestedItem> suggestedItems ) {
        final SuggestedItem[] suggestedItemsList = new SuggestedItem[suggestedItems.size()];
        int i = 0;
        int colCount = 0;
        int tabCount = 0;
        for( Iterator<SuggestedItem> iter = suggestedItems.iterator(); iter.hasNext(); ) {
            SuggestedItem item = iter.next();
            String s = item.getName();
            boolean inQuotes = false;
            if( s.indexOf("\"") == -1 ) {
                s = inQuotes ? s.toUpperCase() : s.toLowerCase();
            }
            suggestedItemsList[i] = new SuggestedItem( item.getType(), item.getOwner(), s );
            suggestedItemsList[i++].doc = item.doc;
            if( "COLUMN".equalsIgnoreCase( item.getType() )) {
                ++colCount;
            }
            else if( "TABLE".equalsIgnoreCase( item.getType() ) || "VIEW".equalsIgnoreCase( item.getType() )) {
                ++tabCount;
            }
        }

        _lastLookup = new DBListInsightData( this );
        _lastLookup.setData( suggestedItemsList );
        if( colCount > 1 || tabCount > 1 ) {
            _view.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        else {
            _view.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        _view.setData( _lastLookup );
        _view.revalidate();
    }

    private void addSelectFrom(Collection<SuggestedItem> suggestedItems, String identifierPrefix) {
        // Applies only when the prefix begins "SELECT * FROM" ignoring case: "sel" matches, while
        // "selx" does not.
        if( ! "SELECT * FROM".startsWith( identifierPrefix.toUpperCase() ))
            return;
        SuggestedItem sign = new SuggestedItem( "KEYWORD", "", "SELECT * FROM" );
        if( ! suggestedItems.contains( sign )) {
            suggestedItems.add( sign );
        }
    }

    /**
     * Token contents are joined without separators, so the tokens hr . emp become "hr.emp". The
     * TreeMap keeps the keys sorted.
     */
    private Map<String,String> mapString2String( List<LexerToken> a, Map<ParseNode,ParseNode> aliases ) {
        Map<String,String> m = new TreeMap<String,String>();
        for( ParseNode p : aliases.keySet()) {
            StringBuffer e = new StringBuffer();
            for( int j = p.from; j < p.to; ++j ) {
                e.append( a.get( j ).content );
            }
            StringBuffer f = new StringBuffer();
            p = aliases.get(p);
            for( int j = p.from; j < p.to; ++j ) {
                f.append( a.get( j ).content );
            }
            m.put( e.toString(), f.toString() );
        }
        return m;
    }

    private Set<SuggestedItem> suggestedKeywords( Set<String> syms0, String identifierPrefix ) {
        Set<SuggestedItem> suggestedItems = new TreeSet<SuggestedItem>();
        // Keyword terminals are single-quoted symbols such as "'SELECT'", so matching starts with
        // a quote plus the upper-cased prefix and strips the surrounding quotes.
        String quoteId = new StringBuilder("'").append(identifierPrefix).toString();
        for( String sym : syms0 ) {
            if( sym.startsWith(quoteId) && !sym.startsWith("xml")) {
                String x = sym.substring(1,sym.length()-1);
                SuggestedItem sign = new SuggestedItem( "KEYWORD", null, x );
                if( ! suggestedItems.contains( sign )) {
                    suggestedItems.add( sign );
                }
            }
        }
        // exclude SQL from syntax suggestions
        suggestedItems.remove( new SuggestedItem( "KEYWORD", null, "SQL" ));

        // More than three keyword matches are treated as unhelpful and dropped entirely; an empty
        // prefix usually matches many.
        if( 3 < suggestedItems.size() ) {
            suggestedItems.clear();
        }
        return suggestedItems;
    }
    
	// Snippet suggestions from documentation, SQL history and code templates
	private Set<SuggestedItem> suggestedSnippets(Set<String> syms0, String identifierPrefix, LexerToken prior, Matrix m, int left) {
		Set<SuggestedItem> result = new TreeSet<SuggestedItem>();
		if (identifierPrefix.length() == 0) {
			return result;
		}
		List<SuggestedItem> hlist = new LinkedList<SuggestedItem>();
		hlist.addAll(HarvestDoc.addTemplates(syms0, identifierPrefix, prior, m, left - 1));
		hlist.addAll(SqlHistory.addTemplates(syms0, identifierPrefix, prior, m, left - 1));
		hlist.addAll(legacyTemplates(identifierPrefix));
		result.addAll(hlist);
		if( syms0.contains("table_reference") || syms0.contains("subquery")) {
			addSelectFrom(result, identifierPrefix);
		}
		return result;
	}

    // maximum number of code template suggestions
	public static int tSuggestions = minTSuggestions;

	/**
	 * Walks the code template map and stops once tSuggestions entries are collected, skipping the
	 * "ssf" key. A template matches when its key or its text starts with the prefix, and its text
	 * is what gets suggested.
	 */
	private List<SuggestedItem> legacyTemplates(String identifierPrefix) {
        List<SuggestedItem> l = new LinkedList<SuggestedItem>();

        try {
            Map<String,String> codeRepository = CodeTemplateUtil.getModel();
            for( Iterator<String> iter = codeRepository.keySet().iterator(); iter.hasNext(); ) {
                if( tSuggestions <= l.size()) {
                    break;
                }
                String tmp1 = iter.next();
                if( "ssf".equals(tmp1)) {
                    continue;
                }
                String tmp2 = codeRepository.get(tmp1);
                if( tmp2 != null && (tmp2.length() != 0) && ( tmp1.toUpperCase().startsWith( identifierPrefix.toUpperCase()) ||
                                          tmp2.toUpperCase().startsWith(identifierPrefix.toUpperCase())) ) {
                    l.add( new SuggestedItem( "TEMPLATE", null, tmp2 ));
                }
            }
            // Reaching the normal limit of 3 adds a "..." entry to show that more templates may
            // exist.
            if( l.size() == minTSuggestions && tSuggestions == minTSuggestions ) {
                l.add( new SuggestedItem( "TEMPLATE", null, "..." ));
            }
        } catch (java.lang.Error err) {
            // eat it
        }
        return l;
    }

    /**
     * Fills a with the non-whitespace, non-comment tokens and returns the index in a of the token
     * at the caret. It returns -1 inside a comment or single-quoted string, and -2 for a
     * double-quoted token containing FROM or WHERE. If no token is at the caret, it returns
     * a.size().
     */
    static int filterOutComments( int relativeCaretPosition, List<LexerToken> a0, List<LexerToken> a ) {
        int idx = 0;
        int errorPosition = -1;
        for( Iterator<LexerToken> iter = a0.iterator(); iter.hasNext(); ) {
            LexerToken t = iter.next();
            if( t.type == Token.INCOMPLETE && t.content.startsWith("\"") ) {
                t.type = Token.DQUOTED_STRING; // the shared lexer types an unclosed quote INCOMPLETE
            }
            // A token with a negative end is unterminated, so it counts as containing the caret. A
            // caret right at the end of a line comment is also treated as inside it.
            if( t.begin <= relativeCaretPosition && ( relativeCaretPosition < t.end || t.end < 0 )&&
                ( t.type == Token.COMMENT || t.type == Token.LINE_COMMENT || t.type == Token.QUOTED_STRING )) {
                return -1; // inside comment
            }
            else if( relativeCaretPosition == t.end && t.type == Token.LINE_COMMENT ) {
                return -1;
            }
            // Identifiers match with the caret at their end too, so in "select em" with the caret
            // at 9, em spans 7..9 and gets index 1. A whitespace token at the caret takes the
            // index of the next kept token, since idx counts kept tokens only.
            if(((
                     t.type == Token.IDENTIFIER && t.begin < relativeCaretPosition && relativeCaretPosition <= t.end ) ||
                    ( t.begin <= relativeCaretPosition && relativeCaretPosition < t.end )) &&
                   errorPosition == -1 ) {
                errorPosition = idx;
            }
            if( t.type == Token.DQUOTED_STRING && t.begin < relativeCaretPosition && relativeCaretPosition <= t.end ) {
                //check for quoted string identifier "ELL%"
                String contentUpperCase = t.content.toUpperCase();
                if(contentUpperCase.contains("FROM")||contentUpperCase.contains("WHERE")) {
                 return -2;
                }
                if( errorPosition == -1 ) {
                    errorPosition = idx;
                }
            }

            if( t.type != Token.WS && t.type != Token.COMMENT && t.type != Token.LINE_COMMENT ) {
                a.add( t );
                ++idx;
            }
        }

        if( errorPosition == -1 ) {
            errorPosition = a.size();
        }
        return errorPosition;
    }

    /**
     * For a table reference, a cartesian product or an aliased DML table expression, a leaf or
     * three-child node pairs with itself. A two-child node pairs its non-table-expression child
     * (the alias) with its table-expression child. Any other shape gives null.
     */
    public static Pair<ParseNode,ParseNode> findTableAlias( ParseNode p ) {
        if( p.contains( IdentifiersDb.instance.table_reference ) ||
           p.contains( IdentifiersDb.instance.cartesian_product ) ||
            p.contains( IdentifiersDb.instance.aliased_dml_table_expression_clause )) {
            Pair<ParseNode,ParseNode> result = null;
            if( p.children().size() == 0 ) {
                // like nls_session_parameters
                result = new Pair<ParseNode,ParseNode>( p, p );
            }
            else if( p.children().size() == 3 ) {
                result = new Pair<ParseNode,ParseNode>( p, p );
            }
            else if( p.children().size() == 2 ) {
                ParseNode nameP = null;
                ParseNode aliasP = null;
                for( ParseNode ch : p.children()) {
                    if( ch.contains( IdentifiersDb.instance.query_table_expression ) ||
                       ch.contains( IdentifiersDb.instance.dml_table_expression_clause )) {
                        aliasP = ch;
                    }
                    else {
                        nameP = ch;
                    }
                }
                if( nameP != null && aliasP != null ) {
                    result = new Pair<ParseNode,ParseNode>( nameP, aliasP );
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Builds an item for a declaration whose first token does not begin at offset 0. Parameter and
     * object declarations are typed by their type's first token. CHAR types, INTEGER, NUMBER,
     * DATE, TIMESTAMP and BOOLEAN keep that name, and anything else is USER DEFINED. Subprogram
     * specs become FUNCTION or PROCEDURE from the preceding keyword.
     */
    private SuggestedItem createDatabaseDataItem( List<LexerToken> a, ParseNode p, ParseNode def ) {
        LexerToken t = a.get( def.from );
        if( 0 < t.begin ) {
            ParseNode x = p.parent( def.from, def.to );
            if( x != null ) {
                if( x.contains( IdentifiersDb.instance.prm_spec ) || x.contains( IdentifiersDb.instance.object_d )) {
                    for( ParseNode ch : x.children()) {
                        if( ch.contains( IdentifiersDb.instance.object_d_rhs ) || ch.contains( IdentifiersDb.instance.unconstrained_type ) || ch.contains( IdentifiersDb.instance.unconstrained_type_wo_datetime )) {
                            String tp = a.get( ch.from ).content.toUpperCase();
                            if( 0 <= tp.indexOf( "CHAR" ) || "INTEGER".equals( tp ) || "NUMBER".equals( tp ) || "DATE".equals( tp ) || "TIMESTAMP".equals( tp ) || "BOOLEAN".equals( tp )) {
                                return new SuggestedItem( tp, null, t.content );
                            }
                            else {
                                return new SuggestedItem( "USER DEFINED", null, t.content );
                            }
                        }
                    }
                }
                if ( x.contains( IdentifiersDb.instance.subprg_spec ) ) {
                    LexerToken preT = a.get( def.from-1 );
                    if( "function".equalsIgnoreCase( preT.content )) {
                        return new SuggestedItem( "FUNCTION", null, t.content );
                    }
                    else if( "procedure".equalsIgnoreCase( preT.content )) {
                        return new SuggestedItem( "PROCEDURE", null, t.content );
                    }
                }
            }
            else {
                return new SuggestedItem( "USER DEFINED", null, t.content );
            }
        }
        return null;
    }

    public InsightData updateInsightData( BasicEditorPane editorPane, InsightData previousData )
    {
       // No incremental update of previous data; this always returns null.
       return null;
    }

    @Override
    public ListInsightView getInsightView()
    {
        return _view;
    }

    protected boolean handleCompleteCommand( BasicEditorPane editorPane ) {
        // Completes from the view's selection, then returns focus to the editor.
        boolean ret = _view.complete( this );
        editorPane.requestFocus();
        return ret;
    }

    /**
     * Pairs qualified non-DATE COLUMN items with the same column type whose names match. Taking
     * only item1 > item2 yields each pair once, for example "a.dept_id = b.dept_id". The list
     * stops growing at 51 conditions.
     */
    private List<SuggestedItem> joinConditions( Set<SuggestedItem> items, InsightableOracleDatabase dbDesc ) {
        int nOfConditions = 0;
        List<SuggestedItem> conditions = new LinkedList<SuggestedItem>();
        for( SuggestedItem item1 : items ) {
            String name1 = item1.getName();
            if( name1.indexOf('.') > 0 && "COLUMN".equals( item1.getType()) && !"DATE".equals( item1.columnType )) {
                for( SuggestedItem item2 : items ) {
                    String name2 = item2.getName();
                    if( name2.indexOf('.') > 0 && item1.compareTo( item2 ) > 0 && "COLUMN".equals( item2.getType()) &&
                       item2.columnType.equals( item1.columnType ) && colNamesMatch( name1, name2, dbDesc )) {
                        conditions.add( new SuggestedItem( "EQUIJOIN CONDITION" , null, name1+" = "+name2 ));
                        if( ++nOfConditions > 50 ) {
                            return conditions;  // avoid an explosion of suggestions
                        }
                    }
                }
            }
        }
        return conditions;
    }

    /**
     * Column names match when they are equal after the qualifier, or when one is the other plus
     * _ID or _NAME and starts with its own table name. They also match when both end in _ID (or
     * both in _NAME) and each shares a five-character piece with its table name. For example, with
     * d mapped to DEPT, d.DEPT and e.DEPT_ID match.
     */
    private boolean colNamesMatch( String col0, String col1, InsightableOracleDatabase dbDesc ) {
        int p0 = col0.indexOf('.');
        int p1 = col1.indexOf('.');
        String c0 = col0.substring(p0+1).toUpperCase();
        String c1 = col1.substring(p1+1).toUpperCase();
        if( c0 == null ) {
            return false;
        }
        else if( c0.equals( c1 )) {
            return true;
        }
        else {
            // getTable maps the qualifier, an alias, to its table name.
            String t0 = dbDesc.getTable( col0.substring(0,p0)).toUpperCase();
            String t1 = dbDesc.getTable( col1.substring(0,p1)).toUpperCase();
            if((c0.startsWith(t0) && c1.equals( c0 + "_ID" )) ||
               (c0.startsWith(t0) && c1.equals( c0 + "_NAME" )) ||
               (c1.startsWith(t1) && c0.equals( c1 + "_ID" )) ||
               (c1.startsWith(t1) && c0.equals( c1 + "_NAME" )) ||
               (tabColNamesMatch(c0,t0) && c0.endsWith("_ID") && tabColNamesMatch(c1,t1) && c1.endsWith("_ID")) ||
               (tabColNamesMatch(c0,t0) && c0.endsWith("_NAME") && tabColNamesMatch(c1,t1) && c1.endsWith("_NAME"))) {
                return true;
            }
        }
        return false;
    }

    // true when the column name contains any five-character piece of the table name
    private boolean tabColNamesMatch( String colName, String tabName ) {
        // For the table EMPLOYEES and the column EMPLO_ID, the piece "EMPLO" is found, giving
        // true; names shorter than five characters never match.
        if( tabName.length() < 5 || colName.length() < 5 ) {
            return false;
        }
        for( int i = 0; i <= tabName.length()-5; ++i ) {
            if( colName.contains( tabName.substring( i, i+5 ))) {
                return true;
            }
        }
        return false;
    }
}
