package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

/** A page of the migration wizard that gives the summary its items. */
public interface SummaryProvider extends SummaryItemsProvider {
}
