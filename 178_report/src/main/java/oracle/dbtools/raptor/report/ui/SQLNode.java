/*
 * Holds a report's SQL as a tree node, either as the main SQL node or as one version-bounded
 * variant beneath it. The main node is built with a null query: it reads the context model's
 * queries, picks a default, adds a variant child for each query (or one empty child), and shares
 * its Query object with the default child when variants are visible. Each node edits its SQL in a
 * lazily created ReportSQLPanel, and refreshQuery copies the panel text back into the Query.
 * createQueries and queryVariants turn the main node's state into Query lists, one per variant
 * when variants are shown and a single query otherwise.
 */
package oracle.dbtools.raptor.report.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;

public class SQLNode extends ReportTreeNode {

    public static final String LABEL = ReportArb.getString("SQL_NODE");
    public static final String ICON = ReportArb.getString("SQL_ICON");

    private ReportSQLPanel panel;
    private Query query;
    /**
     * True for the main SQL node, false for a version variant.
     */
    private boolean main;
    /**
     * Null means unbounded on that side and is shown as "*".
     */
    private Version minVersion;
    private Version maxVersion;
    /**
     * Used on the main node only: whether the variant children are shown and used as separate
     * queries.
     */
    private boolean variantsVisible;

    public SQLNode(ReportTreeContext ctx, Query q)
    {
        super(ctx);
        // A non-null q makes a variant node holding its own copy of q.
        if(q!=null){
            main = false;
            query = cloneQuery(q);
        }else{
            main=true;
        }
        if (main) {
            DisplayModel model = ctx.model();

            List<Query> queries = null;
            Query defQuery = null;
            int defIndex = 0;
            if (model != null) {
                queries = model.getQueries();
                if (queries != null && !queries.isEmpty()) {
                    // A single query shows variants only when it carries a version bound.
                    if (queries.size() == 1) {
                        defQuery = queries.get(0);
                        variantsVisible =
                                defQuery.getMaxversion() != null || defQuery.getMinversion() != null;
                    } else {
                        // The first query starts as default, and a later one replaces it only
                        // while the current default has a max version, if the later one has none
                        // or a higher one. For example, maxes 10, null, 12 pick index 1, and maxes
                        // 10, 12, 11 also pick index 1.
                        int ix = 0;
                        for (Query variant : queries) {
                            if (defQuery == null) {
                                defQuery = variant;
                                defIndex = ix;
                            } else {
                                if (defQuery.getMaxversion() != null) {

                                    Version currMaxVersion = variant.getMaxversion();
                                    if (currMaxVersion == null) {
                                        defQuery = variant;
                                        defIndex = ix;
                                    } else if (currMaxVersion.compareTo(defQuery.getMaxversion()) > 0) {
                                        defQuery = variant;
                                        defIndex = ix;
                                    }
                                }
                            }
                            ix++;
                        }
                        variantsVisible = true;
                    }
                    // The main node edits a copy of the default query.
                    query = cloneQuery(defQuery);

                }

            }
            // A child is added for every model query, so the default appears both as the main
            // query and as a child; with no model or no queries, one empty child is added instead.
            if (query != null) {
                for (Query variant : queries) {
                    SQLNode node = new SQLNode(ctx, variant);
                    node.insertAtTail(this);
                }
            } else {
                query = new Query();
                (new SQLNode(ctx, query)).insertAtTail(this);
            }
            // With variants shown, the default child is given the main node's Query object, so
            // both edit the same query.
            setVariantsVisible(variantsVisible, defIndex);
        }
        // For the main node these are the default query's bounds.
        if (query != null) {

            minVersion = query.getMinversion();
            maxVersion = query.getMaxversion();
        }
    }

    /**
     * Copies SQL and version bounds into a new Query; the binds reference from getBinds is set as
     * it is.
     */
    private Query cloneQuery(Query q){
        Query newQ = new Query();
        newQ.setSql(q.getSql());
        newQ.setBinds(q.getBinds());
        if (q.getMaxversion() != null)
                   newQ.setMaxversion(q.getMaxversion());
        if (q.getMinversion() != null)
                   newQ.setMinversion(q.getMinversion());
        return newQ;
    }

    public String toString() {
        String name = null;
        if (main) {
            name = super.toString();
        } else
            name = minVersion() + " : " + maxVersion();
        return name;
    }


    /**
     * Returns null for variant nodes; only the main node builds queries.
     */
    public List<Query> createQueries(List<Bind> binds) {

        List<Query> queries= null;
        if(main){
            queries = new ArrayList<Query>();
            ReportSQLPanel p = panel();

            // One query per child, read from the child's panel (created here if needed) and
            // carrying that child's bounds.
            if(variantsVisible){
                for (Iterator iterator =
                         childNodes(SQLNode.class).iterator(); iterator.hasNext(); ) {
                    SQLNode node = (SQLNode)iterator.next();
                    ReportSQLPanel variantPanel = node.panel();
                    Query query = new Query();
                    query.setSql(variantPanel.getSQL());

                    if (node.maxVersion != null)
                        query.setMaxversion(node.maxVersion);
                    if (node.minVersion != null)
                       query.setMinversion(node.minVersion);
                    // Every query gets the same binds list passed in.
                    query.setBinds(binds);
                    queries.add(query);
                }
            }else{
                // With variants hidden, the main panel's SQL becomes one query without version
                // bounds.
                Query query = new Query();
                query.setSql(p.getSQL());
                query.setBinds(binds);
                queries.add(query);
            }
        }
        return queries;
    }

    /**
     * Unlike createQueries, this keeps each variant's own binds and throws IllegalStateException
     * on a variant node.
     */
    public List<Query> queryVariants() {
        if (!main) {
            throw new IllegalStateException();
        }
        List<Query> queries = new ArrayList<Query>();
        if (variantsVisible) {
            for (Iterator iterator = childNodes(SQLNode.class).iterator();
                 iterator.hasNext(); ) {
                SQLNode node = (SQLNode)iterator.next();
                node.refreshQuery();
                Query variantQuery = new Query();
                variantQuery.setSql(node.query.getSql());
                variantQuery.setBinds(node.query.getBinds());
                if (node.maxVersion != null)
                    variantQuery.setMaxversion(node.maxVersion);
                if (node.minVersion != null)
                    variantQuery.setMinversion(node.minVersion);
                queries.add(variantQuery);
            }
        } else {
            refreshQuery();
            // Returns the main node's own Query object, not a copy.
            queries.add(query);
        }
        return queries;
    }


    public String maxVersion() {
        return maxVersion != null ? maxVersion.toCanonicalString() : "*";
    }

    public String minVersion() {
        return minVersion != null ? minVersion.toCanonicalString() : "*";
    }

    /**
     * "*" after trimming clears the bound; text that Version cannot parse returns false and keeps
     * the old value.
     */
    public boolean setMaxVersion(String val) {
        boolean noParseErr = true;

        if (val.trim().equals("*")) {
            maxVersion = null;
        } else
            try {
                maxVersion = new Version(val.trim());
            } catch (NumberFormatException e) {
                noParseErr = false;
            }
        // Tells the tree model the node changed so its min : max label is redrawn; this needs the
        // panel's report tree to exist.
        if (noParseErr) {
            ((DefaultTreeModel)context().treePanel().getReportTree().getModel()).nodeChanged(jNode());
        }
        return noParseErr;
    }

    public boolean setMinVersion(String val) {
        boolean noParseErr = true;
        if (val.trim().equals("*")) {
            minVersion = null;
        } else
            try {
            minVersion = new Version(val.trim());
            } catch (NumberFormatException e) {
                noParseErr = false;
            }
        if (noParseErr) {
            ((DefaultTreeModel)context().treePanel().getReportTree().getModel()).nodeChanged(jNode());
        }
        return noParseErr;
    }


   public String typeLabel() {
       return LABEL;
   }

   public String iconName() {
       return ICON;
   }

    public Query query() {
       return query;
    }

    public boolean isMain() {
        return main;
    }


    public void refreshQuery() {
        if (query != null && panel != null)
          query.setSql(panel.getSQL());
    }

    public void setVariantsVisible(boolean b) {
        setVariantsVisible(b, 0);
    }

    /**
     * Switches between one query and per-version variants while keeping the SQL text in step
     * between the main node and its children.
     */
    private void setVariantsVisible(boolean b, int defVariantIx) {
        List<SQLNode> children = childNodes(SQLNode.class);
        // Hiding variants with exactly one child makes the main node take that child's refreshed
        // query and drop the version bounds.
        if(!b && children.size()==1){
            SQLNode q = children.get(0);
            q.refreshQuery();
            query = q.query();
            minVersion= null;
            maxVersion= null;
            if(panel!=null)
                panel.refreshSQL();
        }
        // Showing variants first saves the main panel's SQL, then gives the chosen child the main
        // node's Query object.
        if(b){
            refreshQuery();
            // The constructor adds at least one child, so index 0 exists for the public overload.
            SQLNode n = children.get(defVariantIx);
            n.query = query;
            if(n.panel!=null)
                n.panel.refreshSQL();
        }
        for (Iterator<SQLNode> it = children.iterator(); it.hasNext();) {
            SQLNode node = it.next();
            node.setVisible(b);
        }
        variantsVisible = b;

    }

    public boolean variantsVisible() {
        return variantsVisible;
    }

    /**
     * Appends a visible variant with an empty query; the variantsVisible flag is left unchanged.
     */
    public SQLNode addVariant() {
        Query newQ = new Query();
        SQLNode node = new SQLNode(context(), newQ);
        node.insertAtTail(this);

        node.setVisible(true);


        return  node;
    }



    /**
     * Created on first use, so refreshQuery and onSelection do nothing before the panel exists.
     */
    public ReportSQLPanel panel() {
        if (panel == null) {
            panel = new ReportSQLPanel(context(), this);
        }
        return panel;
    }

    /**
     * Updates only a panel that already exists.
     */
    public void onSelection() {
        if(panel!=null)
            panel.updateMasterInfo();
    }
}
