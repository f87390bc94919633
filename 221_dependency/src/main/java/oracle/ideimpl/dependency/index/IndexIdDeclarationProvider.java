/*
 * Finds the declaration for a string id by searching the workspace project's index.
 * getDeclarationCriteria turns an IdReference into one criterion on its declaration id.
 * getDeclaration queries the index for the URLs stored under the "dependency.declaration" key for
 * that id. It then indexes each URL again into a DependencyCollector and returns the first
 * collected IdDeclaration whose id matches. The index it obtains is released on every exit path.
 */
package oracle.ideimpl.dependency.index;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import oracle.ide.Context;
import oracle.ide.dependency.DependencyManager;
import oracle.ide.dependency.IdDeclaration;
import oracle.ide.dependency.IdDeclarationProvider;
import oracle.ide.dependency.IdReference;
import oracle.ide.dependency.Reference;
import oracle.ide.dependency.index.DependencyCriteria;
import oracle.ide.dependency.index.IndexDeclaration;
import oracle.ide.dependency.index.IndexDeclarationProvider;
import oracle.ide.index.Index;
import oracle.ide.index.IndexManager;
import oracle.ide.index.QueryCriteria;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ideimpl.index.IndexingContextImpl;

/*
 Index-based implementation of the provider. Relies on the
 "dependency.declaration" filter key indexer.
 */
public class IndexIdDeclarationProvider
        extends IndexDeclarationProvider
        implements IdDeclarationProvider {
    // Default constructor
    public IndexIdDeclarationProvider() {
    }

    /**
     * Any reference that is not an IdReference gives an empty set, so no index query is made for
     * it.
     */
    public Collection<QueryCriteria> getDeclarationCriteria(Context context, Reference ref) {
        if (ref instanceof IdReference) {
            String id = ((IdReference) ref).getDeclarationId();
            return Collections.singleton(DependencyCriteria.getDeclarationCriteria(id));
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Any non-null id is accepted; getDeclaration also returns null straight away for a null id.
     */
    public boolean canGetDeclaration(Context context, String id) {
        return id != null;
    }

    public IdDeclaration getDeclaration(Context context, String id)
            throws InterruptedException {
        if (id == null) {
            return null;
        }

        Workspace workspace = context.getWorkspace();
        Project project = context.getProject();
        // The index is looked up per workspace and project, so without both there is nothing to
        // search.
        if (workspace == null || project == null) {
            return null;
        }

        Index index = IndexManager.getIndexManager().getIndex(workspace, project);
        try {
            QueryCriteria criteria = new QueryCriteria();
            criteria.put("dependency.declaration", id);
            // get() blocks until the query finishes; InterruptedException propagates to the
            // caller, while ExecutionException is logged below and the method returns null.
            URL[] urls = (URL[]) index.query(criteria).get();
            for (URL url : urls) {
                DependencyCollector collector = new DependencyCollector();
                IndexingContextImpl ctx = new IndexingContextImpl(workspace, project);
                // Uses the same key as the query criteria above.
                ctx.setFilterKey("dependency.declaration");
                ctx.startIndexing();
                try {
                    // The finally block keeps endIndexing paired with startIndexing even if
                    // indexing throws.
                    ctx.index(url, -1L, collector);
                } finally {
                    ctx.endIndexing();
                }

                // Returns at the first match, so URLs after it are never indexed; when no URL
                // holds a match the method returns null.
                for (IndexDeclaration decl : collector.getDeclarations()) {
                    if (decl instanceof IdDeclaration) {
                        IdDeclaration idDecl = (IdDeclaration) decl;
                        if (id.equals(idDecl.getDeclarationId())) {
                            return idDecl;
                        }
                    }
                }
            }
        } catch (ExecutionException e) {
            DependencyManager.getDependencyManager().getLogger().log(Level.SEVERE,
                    "Unable to get declaration for " + id, e);
        } finally {
            // Runs on return, on a logged failure and on a propagated interrupt alike.
            index.release();
        }

        return null;
    }

}
