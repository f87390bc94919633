package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

/**
 * Gives the migration wizard's summary what a page chose: the items are added to the category
 * handed in (a new category is made when none is), which is returned.
 */
public interface SummaryItemsProvider {
    SummaryItem getSummary(SummaryCategory category);
}
