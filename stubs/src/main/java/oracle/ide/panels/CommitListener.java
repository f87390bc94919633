/* Stand-in for the IDE platform's CommitListener: told when a wizard or dialog commits its pages
   (checkCommit may refuse, then rollback), or is cancelled. */
package oracle.ide.panels;

public interface CommitListener {
  void checkCommit(ApplyEvent e) throws TraversalException;

  void commit(ApplyEvent e) throws TraversalException;

  void rollback(ApplyEvent e);

  void cancel(ApplyEvent e);
}
