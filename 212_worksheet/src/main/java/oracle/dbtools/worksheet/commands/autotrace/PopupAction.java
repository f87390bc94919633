/*
 * Mouse listener for one autotrace plan tree table, or for a base and a comparison table side by
 * side. A plain click toggles the row under the pointer. A popup trigger records the pointer
 * position and then builds a fresh context menu. The menu has expand and collapse actions, HTML
 * export and, depending on the node under that position, optimizer hint suggestions. These come
 * from the data dictionary or from hint nodes in the model tree. Picking a suggestion rewrites the
 * hint comment of the statement around the editor caret, merging it into any existing comment.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.SqlLocator;
import oracle.dbtools.worksheet.Messages;
import oracle.ide.Ide;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.util.IdeUtil;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.treetable.JTreeTable;

/**
 * Shared by both tables in comparison mode, so every expand or collapse action is applied to each
 * table that is present.
 */
public class PopupAction extends MouseAdapter {


	
	/**
	 * Primary table and model; hint suggestions and the pointer position always refer to these.
	 */
	public JTreeTable tbl;
	AutotraceTreeModel mdl;
	/**
	 * Comparison table and model, set only by the four-argument constructor; a null tbl2 means
	 * single-table mode and hides the sibling-collapse item.
	 */
	public JTreeTable tbl2=null;
	AutotraceTreeModel mdl2=null;
    public PopupAction(JTreeTable table, AutotraceTreeModel model){
        tbl = table;
        mdl = model;
    }
    
    public PopupAction(JTreeTable tableBase, AutotraceTreeModel modelBase, JTreeTable tableCmp, AutotraceTreeModel modelCmp){
        tbl = tableBase;
        mdl = modelBase;
        tbl2 = tableCmp;
        mdl2 = modelCmp;
    }
    
    /**
     * All three mouse handlers route through checkPopup because Swing reports the popup trigger on
     * press on some platforms and on release on others.
     */
    public void mousePressed(MouseEvent e) {
        checkPopup(e);        
    }

    public void mouseClicked(MouseEvent e) {
        checkPopup(e);      
        collapseExpand(e);
    }

    public void mouseReleased(MouseEvent e) {
        checkPopup(e);
    }
    /**
     * Pointer position relative to tbl, captured as the popup opens and read later by getPopupMenu
     * and the sibling-collapse action; it is null before any popup or when the pointer is not over
     * tbl.
     */
    Point mousePos=null;
    private void checkPopup(MouseEvent e) {       
        if (e.isPopupTrigger()) {
            mousePos=tbl.getMousePosition();
            getPopupMenu().show(e.getComponent(),
                       e.getX(), e.getY());
        }
    }

    /**
     * Toggles the tree row nearest the click in whichever table raised the event, then revalidates
     * both tables so row heights stay in step.
     */
    private void collapseExpand(MouseEvent e){
        if(e.isPopupTrigger()){
            return;
        }
        javax.swing.JTree t=tbl.getTree();

        if(e.getSource() == tbl2){
            t=tbl2.getTree();
        }
        // The closest path is used, so a click below the last row still toggles the last row.
        TreePath p=t.getClosestPathForLocation(e.getX(), e.getY());
        if(t.isCollapsed(p)){
            t.expandPath(p);            
        }else{
            t.collapsePath(p);            
        }
        tbl.revalidate();
        if(tbl2 != null) { tbl2.revalidate(); }
    }
    
    /**
     * Builds a new menu on each call, so item labels and hint suggestions always reflect the
     * current node and statement.
     */
    private JPopupMenu getPopupMenu(){
        javax.swing.JPopupMenu menu=new javax.swing.JPopupMenu();
        javax.swing.JMenuItem itemE1 = new javax.swing.JMenuItem(Messages.getString("AutotracePanel.6"),OracleIcons.getIcon("expandall.png")); //$NON-NLS-1$
        menu.add(itemE1);
        itemE1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The preference is persisted before the trees change, so later panels open with
                // predicate nodes expanded.
                SerializedData.getInstance().collapsePredNodes=false;
                SerializedData.write();
                expandPredicates();
            }
        });        
        
        javax.swing.JMenuItem itemExAll = new javax.swing.JMenuItem(Messages.getString("Expand_All"),OracleIcons.getIcon("expandall.png")); //$NON-NLS-1$
        menu.add(itemExAll);
        itemExAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expandAll();
            }
        });

        javax.swing.JMenuItem itemC1 = new javax.swing.JMenuItem(Messages.getString("AutotracePanel.7"),OracleIcons.getIcon("collapseall.png")); //$NON-NLS-1$
        menu.add(itemC1);
        itemC1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Mirror of the expand item: stores the collapsed preference, then collapses
                // predicate and projection rows in both tables.
                SerializedData.getInstance().collapsePredNodes=true;
                SerializedData.write();
                collapsePredicates();
            }
        });        

        if(tbl2 == null){
            javax.swing.JMenuItem itemC = new javax.swing.JMenuItem(Messages.getString("AutotracePanel.8"),OracleIcons.getIcon("collapseall.png")); //$NON-NLS-1$
            menu.add(itemC);
            itemC.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if(mousePos == null) return;
                    javax.swing.JTree t=tbl.getTree();
                    TreePath p=t.getClosestPathForLocation(mousePos.x, mousePos.y);
                    // i is the row of the clicked node and pi the row of its parent; the loop
                    // walks upward between them. For example, with the parent on row 2 and the
                    // node on row 7, rows 6, 5, 4 and 3 are checked. Only rows at the same depth
                    // as the node are collapsed, so rows inside a sibling's subtree are skipped.
                    int i=t.getRowForPath(p);
                    int pi=t.getRowForPath(p.getParentPath());
                    // collapse the preceding siblings of the clicked node
                    for(int u=i-1;pi<u;u--){
                        TreePath row=t.getPathForRow(u);
                        if(row.getPathCount() == p.getPathCount()){
                            t.collapsePath(row);
                        }
                    }
                                          
                }
            });
        }
        
        javax.swing.JMenuItem itemX = new javax.swing.JMenuItem(Messages.getString("Export")); //$NON-NLS-1$
        menu.add(itemX);
        itemX.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                export();
            }
        });        
        // Hint suggestions are added only when the popup position is known; the node is the last
        // component of the path nearest that point.
        if(mousePos != null){
            javax.swing.JTree t=tbl.getTree();
            TreePath p=t.getClosestPathForLocation(mousePos.x, mousePos.y);
            Object[] path = p.getPath();
            if(path.length == 0) return menu;
            RowSrcNode n=(RowSrcNode) p.getPath()[p.getPath().length-1];
            if(n instanceof AutotraceTreeNode == false){
                return menu;
            }
            final AutotraceTreeNode n1=(AutotraceTreeNode)n;
            // For a table access row, offers one INDEX hint per index of the table and a FULL hint
            // derived from the first of them. If a LEADING hint in the plan names this alias, that
            // hint and its variants moving the alias to each position are added too.
            if(n1.toString().startsWith("TABLE ACCESS")) { //$NON-NLS-1$
                final BasicEditorPane editor = mdl.src.getContext().getEditor();
                final String entireText = mdl.src.getContext().getParser().text;
                // The statement is the one surrounding the editor caret, not necessarily the one
                // that produced the plan, and its lexed tokens are captured for editText.
                final String stmt=SqlLocator.extractStmt(editor.getCaretPosition(), entireText, null);
                final List tokens = LexerToken.parse(stmt);
                List<String> idx=indexHints(n1.objectName, n1.getValue("OBJECT_ALIAS")); //$NON-NLS-1$
                if( 0 < idx.size() ) {
                    // suggestFull returns one candidate or none, so the FULL hint is added only
                    // when the first INDEX hint carries an alias with '@'.
                    String cand[] = suggestFull(idx.get(0));
                    if( 1 == cand.length ) {
                        idx.add(cand[0]);
                    }
                } 
                String objAlias = n1.getValue("OBJECT_ALIAS"); //$NON-NLS-1$
                String lead = matchingHint(objAlias, new String [] { "LEADING(" });
                if( null != lead ) {
                    String newLead = "/*+ " + lead + " */";
                    idx.add(newLead);
                    // The alias is quoted to match how it appears in plan hints, so permuteElement
                    // can find it among the LEADING elements.
                    lead = sugarcoatObjAlias(objAlias);
                    for (String cand : permuteElement(newLead, lead)) {
                        // The unchanged LEADING hint is already in the list, so the contains check
                        // stops it from appearing twice.
                        if ( ! idx.contains(cand) ) {
                            idx.add(cand);
                        }
                    }
                }
                for(final String iHint : idx){
                    final javax.swing.JMenuItem eai = new javax.swing.JMenuItem(iHint,OracleIcons.getIcon("lightbulb.png")); //$NON-NLS-1$
                    menu.add(eai);
                    eai.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            editText(editor, entireText, stmt, tokens, eai);
                        }
                    });        
                }
                return menu;
            }
            // For an index row, the table name comes from a parent table access row when there is
            // one; otherwise it is the alias text before '@'.
            if(n1.toString().startsWith("INDEX")) { //$NON-NLS-1$
                final BasicEditorPane editor = mdl.src.getContext().getEditor();
                final String entireText = mdl.src.getContext().getParser().text;
                final String stmt=SqlLocator.extractStmt(editor.getCaretPosition(), entireText, null);
                final List tokens = LexerToken.parse(stmt);
                AutotraceTreeNode n2 = null;
                String table = null;
                n2 = ((AutotraceTreeNode)n1.getParent());
                if(n2.toString().startsWith("TABLE ACCESS")) { //$NON-NLS-1$
                    table = n2.objectName;
                } else {
                    String objAlias = n1.getValue("OBJECT_ALIAS"); //$NON-NLS-1$
                    table = objAlias.substring(0, objAlias.indexOf('@'));
                }
                List<String> idx=indexHints(table, n1.getValue("OBJECT_ALIAS")); //$NON-NLS-1$
                if( 0 < idx.size() ) {
                    String cand[] = suggestFull(idx.get(0));
                    if( 1 == cand.length ) {
                        idx.add(cand[0]);
                    }
                }            
                for(final String iHint : idx){
                    final javax.swing.JMenuItem eai = new javax.swing.JMenuItem(iHint,OracleIcons.getIcon("lightbulb.png")); //$NON-NLS-1$
                    menu.add(eai);
                    eai.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            editText(editor, entireText, stmt, tokens, eai);
                        }
                    });        
                }
                return menu;
            }
            // The hint summary node offers a single item that replaces the whole existing hint
            // comment with every child hint. Each child hint is followed by a newline and
            // indentation so the hints line up inside one comment.
            if("{hint}".equals(n1.toString())) { //$NON-NLS-1$
                final BasicEditorPane editor = mdl.src.getContext().getEditor();
                final String entireText = mdl.src.getContext().getParser().text;
                final String stmt=SqlLocator.extractStmt(editor.getCaretPosition(), entireText, null);
                final List tokens = LexerToken.parse(stmt);
                StringBuilder hints = new StringBuilder(" /*+ "); //$NON-NLS-1$
                for(int aj=0; aj<n1.getChildCount(); aj++) {
                    hints.append(((AutotraceTreeNode)n1.getChildAt(aj)).toString());
                    hints.append("\n       "); //$NON-NLS-1$
                }
                hints.append("*/"); //$NON-NLS-1$
                String onlyOptionToolbarButtons = "/*+ copy all hints */"; //$NON-NLS-1$
                final javax.swing.JMenuItem eai = new javax.swing.JMenuItem(onlyOptionToolbarButtons,OracleIcons.getIcon("lightbulb.png")); //$NON-NLS-1$
                menu.add(eai);
                eai.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        replaceText(editor, entireText, stmt, tokens, hints.toString());
                    }
                });        
                return menu;
            }
            // For a hint row, its own text is the hint. For a join row, the hint is found by
            // searching the plan for a join-method hint naming the join's right child. If none
            // exists, only the generic items remain.
            if(n1.isHint || null != n1.joinMethodRgtChildAlias()){
                final BasicEditorPane editor = mdl.src.getContext().getEditor();
                final String entireText = mdl.src.getContext().getParser().text;
                final String stmt=SqlLocator.extractStmt(editor.getCaretPosition(), entireText, null);
                final List tokens = LexerToken.parse(stmt);
                String oper = n1.operation;
                if( ! n1.isHint ) {
                    String obj = n1.joinMethodRgtChildAlias();
                    if( null != obj ) {
                        oper = matchingHint(obj, new String [] { "USE_NL(", "USE_HASH(", "USE_MERGE(" });
                        if( null == oper ) {
                            System.out.println("Didn't find join for " + obj); //$NON-NLS-1$
                            return menu;
                        }
                    }
                }
                String [] cands = new String [] {"/*+ " + oper + " */"};
                // A join hint is offered under all three join methods with the same argument text.
                // For example, an argument list "(@X A)" gives USE_NL(@X A), USE_HASH(@X A) and
                // USE_MERGE(@X A).
                if( oper.startsWith("USE_NL(") || oper.startsWith("USE_HASH(") || oper.startsWith("USE_MERGE(") ) {
                    cands = new String[3];
                    int ord = oper.indexOf('(');
                    cands[0] = "/*+ USE_NL" + oper.substring(ord) + " */"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    cands[1] = "/*+ USE_HASH" + oper.substring(ord) + " */"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    cands[2] = "/*+ USE_MERGE" + oper.substring(ord) + " */"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                } 
                // These checks run after the join check, so a LEADING or INDEX hint replaces the
                // single default candidate with its own variants; suggestFull may leave none.
                if( oper.startsWith("LEADING(") ) {
                    cands = permuteLeading("/*+ " + oper + " */");
                }            
                if( oper.startsWith("INDEX") ) {
                    cands = suggestFull(oper);
                }
                for(final String iHint : cands){
                    final javax.swing.JMenuItem eai = new javax.swing.JMenuItem(iHint,OracleIcons.getIcon("lightbulb.png")); //$NON-NLS-1$
                    menu.add(eai);
                    eai.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            editText(editor, entireText, stmt, tokens, eai);
                        }
                    });        
                }
                return menu;
            }
        }
        return menu;
    }   
    
    /**
     * Passing a null pin makes permuteElement move the first element.
     */
    private String[] permuteLeading(String oldHint) {
        return permuteElement(oldHint, null);
    }
    
    /**
     * Returns one hint per element, with the pinned element moved into every position once. For
     * elements [A, B, C] pinned on B, the results are (B A C), the original (A B C), and (A C B).
     * A pin that is absent falls back to position 0.
     */
    private String[] permuteElement(String oldHint, String pin) {
        Hint hint = Hint.parse(oldHint);
        int movingPos = hint.elements.indexOf(pin);
        if( movingPos < 0 ) {
            movingPos = 0;
        }
        String [] ret = new String [hint.elements.size()];
        ret[movingPos] = oldHint;
        for(int i = 0; i < ret.length; ++i) {
            if( i == movingPos ) {
                continue;
            }
            // The placeholder keeps the two-way swap from collapsing: without it, replacing
            // element i with the moving element and then the reverse would turn both into element
            // i.
            String tmp = "??tmp??"; //$NON-NLS-1$
            ret[i] = oldHint.replace(hint.elements.get(i), tmp).replace(hint.elements.get(movingPos), hint.elements.get(i)).replace(tmp, hint.elements.get(movingPos));
        }
        return ret;
    }
    
    private String [] suggestFull(final String oldHint) {
        Hint hint = Hint.parse(oldHint);
        // only the first element of the hint is considered
        final Iterator<String> i = hint.elements.iterator();
        if( i.hasNext() ) {
            String obj = i.next();
            int pos = obj.indexOf('@');
            if( 0 <= pos ) {
                String objName = obj.substring(0, pos);
                               // TODO: is backquote needed?
                if( null == hint.queryBlock ) {
                    hint.queryBlock = obj.substring(pos);
                }
                return new String[] {"/*+ FULL(" + hint.queryBlock + " " + objName + hint.queryBlock + ")*/"};
            }
        }
        return new String [] {};
    }

    // create an alias in the form returned by Autotrace
    private String sugarcoatObjAlias(String objAlias) {
        if ('"' == objAlias.charAt(0)) {
            return objAlias;
        }
        int pos = objAlias.indexOf('@');

        if(pos < 0) {
            // TODO: received objAlias argument without prefix in PopupAction.should not happen - revise
            throw new AssertionError(objAlias + " missing @"); //$NON-NLS-1$
        }
        return "\"" + objAlias.substring(0, pos)+ "\"@\"" +objAlias.substring(pos+1)+"\"";
    }

    /**
     * Searches from the model root, with the alias quoted so it matches the text of plan hint
     * nodes.
     */
    private String matchingHint(String objAlias, String[] chooseKeywords) {
        return matchingHint((AutotraceTreeNode) mdl.getRoot(), sugarcoatObjAlias(objAlias), chooseKeywords);
    }

    /**
     * Depth-first, pre-order search. It returns the first hint node whose operation starts with
     * one of the keywords and contains the quoted alias, or null when no node matches.
     */
    private String matchingHint(AutotraceTreeNode root, String objAlias, String[] chooseKeywords) {
        if(root.isHint) {
            String oper = root.operation;
            for (String key : chooseKeywords) {
                if (oper.startsWith(key) && oper.contains(objAlias)) {
                    return oper;
                }
            }
        }
        for(int i=0; i<root.getChildCount(); i++) {
            String recursiveResult = matchingHint((AutotraceTreeNode)root.getChildAt(i), objAlias, chooseKeywords);
            if(recursiveResult != null) {
                return recursiveResult;
            }
        }
        return null; 
    }

    /**
     * Queries all_indexes on the editor's connection and wraps each index name as an INDEX hint on
     * the given alias. A name like OWNER.T binds both table and owner; a name without a dot, or
     * with a dot only at position 0, is matched against the current user.
     */
    private List<String> indexHints(String table, String objectAlias) {
        if(table == null) { return new LinkedList<String>(); }
        String connName = mdl.src.getContext().getConnectionName();
        List<String> ret=new LinkedList<String>();
        ResultSet lrs = null;
        try{
            Connection conn=Connections.getInstance().getConnection(connName);
            // If the connection lock is not obtained, no query runs and the list stays empty.
            if(LockManager.lock(conn)){
                try{
                    DBUtil u = DBUtil.getInstance(conn);
                    List<Object> args=new LinkedList<Object>();
                    String owner=null;
                    String tableName = table;
                    if(0 < table.indexOf('.')){
                        args.add(table.substring(table.indexOf('.')+1));
                        owner=table.substring(0, table.indexOf('.'));
                        args.add(owner);
                    }else{
                        args.add(tableName);
                    }
                    lrs=u.executeQuery("select index_name from all_indexes \n" + //$NON-NLS-1$
                            "where table_name=:1 and table_owner="+(owner == null ? "user" : ":2") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            ,args);
                    // Any exception ends the loop, and the caller receives whatever rows were
                    // added before it.
                    while(lrs.next()){
                        ret.add("/*+ INDEX("+objectAlias+" "+lrs.getString(1)+") */"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    }
                }finally{
                    LockManager.unlock(conn);
                }
            }
        }catch (Exception e){} finally {
            if(lrs != null) { try { lrs.close(); } catch (SQLException e) {} }
        }
        return ret;
    }
    
    private void collapsePredicates(){
        collapsePredicates(tbl);
        if(tbl2 != null){
            collapsePredicates(tbl2);
        }
    }

    /**
     * Row count is re-read on each pass because collapsing removes rows below the current one.
     */
    private static void collapsePredicates(JTreeTable tbl){
        javax.swing.JTree t=tbl.getTree();
        for(int i=0;i<t.getRowCount();i++){
            TreePath p=t.getPathForRow(i);
            RowSrcNode n=(RowSrcNode) p.getLastPathComponent();
            if(n.toString().endsWith("Predicates") || n.toString().endsWith("Projection")){ //$NON-NLS-1$ //$NON-NLS-2$ 
                t.collapsePath(p);
            }
        }
        tbl.revalidate();
    }
    
    private void expandPredicates(){
        expandPredicates(tbl);
        if(tbl2 != null){
            expandPredicates(tbl2);
        }
    }

    /**
     * Expands rows that are predicate or projection nodes or lie beneath one. Rows revealed by an
     * expansion are visited later in the same loop, so nested levels under those nodes open too.
     */
    private static void expandPredicates(JTreeTable tbl){
        javax.swing.JTree t=tbl.getTree();
        for(int i=0;i<t.getRowCount();i++){
            TreePath p=t.getPathForRow(i);
            boolean expand=false;
            for(Object ee : p.getPath()){
                RowSrcNode n=(RowSrcNode) ee;
                if(n.toString().endsWith("Predicates") || n.toString().endsWith("Projection")){ //$NON-NLS-1$ //$NON-NLS-2$ 
                    expand=true;
                    break;
                }
            }
            if(expand){
                t.expandPath(p);
            }
        }
        tbl.revalidate();
    }
    
    private void expandAll(){
        expandAll(tbl);
        if(tbl2 != null){
            expandAll(tbl2);
        }
    }

    /**
     * Because newly shown rows extend the loop, one pass expands the whole tree.
     */
    private static void expandAll(JTreeTable tbl){
        javax.swing.JTree t=tbl.getTree();
        for(int i=0;i<t.getRowCount();i++){
            TreePath p=t.getPathForRow(i);
            t.expandPath(p);
        }
        tbl.revalidate();
    }
      
    /**
     * Writes the plan tree as HTML in the IDE encoding. If the model has a comparison model, both
     * trees are written in adjacent cells of a one-row table; tbl2 must then be set. Then png and
     * gif resources from the worksheet images package are copied into an images folder beside the
     * file.
     */
    private void export(){
        URLFileChooser jfc = new URLFileChooser();
        jfc.clearChooseableURLFilters();
        jfc.addChooseableURLFilter(new WildcardURLFilter("*.html", false, "HTML File"));     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if(jfc.showSaveDialog(Ide.getMainWindow(), "Export HTML") != JFileChooser.APPROVE_OPTION) {  //$NON-NLS-1$
            return;
        }      
        String file = jfc.getSelectedURL().getPath();
        // ".html" is appended unless a dot follows the last path separator. "/tmp/plan" and
        // "/tmp/v1.0/plan" both gain it, while "/tmp/plan.htm" is kept.
        int pos = Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
        if(file.lastIndexOf('.') <= pos) {
            file += ".html"; //$NON-NLS-1$
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            String encoding = IdeUtil.getIdeEncoding();
            OutputStreamWriter osw = new OutputStreamWriter(bos, encoding);
            if(mdl.cmp == null){
                osw.write(mdl.createHtmlWidget(tbl.getTree()).render());
            }else{
                osw.write("<TABLE border=0 cellpadding=0 cellspacing=0 width=100%><tr><td> \n"); //$NON-NLS-1$
                osw.write(mdl.createHtmlWidget(tbl.getTree()).render());
                osw.write("</td><td> \n"); //$NON-NLS-1$
                osw.write(mdl.cmp.createHtmlWidget(tbl2.getTree()).render());
                osw.write("</td></tr></TABLE> \n"); //$NON-NLS-1$
            }
            // Closing the writer also closes the stream chain; the finally block closes the file
            // stream when a failure happens before this point.
            osw.close();
            File out = new File(file);
            String dest = out.getParent()+File.separatorChar+"images"; //$NON-NLS-1$
            System.out.println(dest);
            (new File(dest)).mkdir();
            ClassLoader cl = getClass().getClassLoader();
            for(URL u : (List<URL>) (List) FileUtils.getFilesInPackage("oracle.dbtools.worksheet.images", cl, "png")){ //$NON-NLS-1$ //$NON-NLS-2$
                Service.copy(u, dest);
            }
            for(URL u : (List<URL>) (List) FileUtils.getFilesInPackage("oracle.dbtools.worksheet.images", cl, "gif")){ //$NON-NLS-1$ //$NON-NLS-2$
                Service.copy(u, dest);
            }
        } catch (IOException e) {
            System.err.println(e.getMessage());
        } finally {
            if(fos != null) { try { fos.close(); } catch (IOException e) {} }
        }
    }
    
    private void editText(BasicEditorPane editor, String entireText, String stmt, List<LexerToken> tokens, javax.swing.JMenuItem src){
        int pos=stmt.indexOf("/*+"); //$NON-NLS-1$
        int end=stmt.indexOf("*/", pos)+2; //$NON-NLS-1$
        if(pos < 0) {
            for(LexerToken tt : tokens){
                pos=tt.content.length();
                end=pos;
                break;
            }
        }
        int offs = entireText.indexOf(stmt);
        // If the statement text cannot be found in the editor text, offsets are taken from the
        // start of the document.
        if(offs == -1) offs = 0;
        editor.setSelectionStart(offs+pos);
        editor.setSelectionEnd(offs+end);
        String hint = amendHint(stmt.substring(pos,end),src.getText());
        // An empty selection means a new comment is inserted, so it is padded with spaces to keep
        // it apart from the neighbouring keyword and text.
        if(pos == end) { hint = " " + hint + " "; } //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        editor.replaceSelection(hint);
    }

    /**
     * Uses the same location rules as editText but inserts the given text verbatim, without
     * merging or padding.
     */
    private void replaceText(BasicEditorPane editor, String entireText, String stmt, List<LexerToken> tokens, String hint){
        int pos=stmt.indexOf("/*+"); //$NON-NLS-1$
        int end=stmt.indexOf("*/", pos)+2; //$NON-NLS-1$
        if(pos < 0) {
            for(LexerToken tt : tokens){
                pos=tt.content.length();
                end=pos;
                break;
            }
        }
        int offs = entireText.indexOf(stmt);
        if(offs == -1) offs = 0;
        editor.setSelectionStart(offs+pos);
        editor.setSelectionEnd(offs+end);
        editor.replaceSelection(hint);
    }

    private String amendHint(String oldHint, String newHint) {
        if(oldHint.length() == 0) { return newHint; }
        Hint hint = Hint.parse(newHint);
        int pos = -1;
        int lBrPos = -1;
        int rBrPos = -1;
        for(final Iterator<LexerToken> it = LexerToken.parse(oldHint.substring(3, oldHint.length()-2)).iterator(); it.hasNext(); ) {
            LexerToken matchingToken = it.next();
            // The token state machine works in three steps. The first token starts a candidate
            // name. A following token that is not "(" restarts the name at that token. Once "(" is
            // seen, tokens are skipped until ")", which closes the group, and the state resets for
            // the next one.
            if( 0 > pos ) {
                pos = matchingToken.begin;
            } else if( 0 > lBrPos ) {
                if( "(".equals(matchingToken.content) ) { //$NON-NLS-1$
                    lBrPos = matchingToken.begin;
                } else {
                    pos = matchingToken.begin;
                }
            } else if( ")".equals(matchingToken.content) ) { //$NON-NLS-1$
                rBrPos = matchingToken.end;
                String candidate = oldHint.substring(3, oldHint.length()-2).substring(pos, rBrPos);
                if( hint.isModified(Hint.parse(candidate)) ) {
                    return oldHint.replace(candidate, newHint.substring(3, newHint.length()-2));
                }
                pos = -1;
                lBrPos = -1;
                rBrPos = -1;
            }            
        }
        return "/*+" + oldHint.substring(3, oldHint.length()-2) + " " + newHint.substring(3, newHint.length()-2) + "*/"; //$NON-NLS-1$ //$NON-NLS-2$
    }

}
