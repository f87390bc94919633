package oracle.dbtools.raptor.console;

import java.util.List;

/**
 * The console's command history: the items kept, their limits, the commands filtered out of it,
 * and its file.
 */
public interface HistoryService {
	int size();

	/** The index of the first item shown as number 1. */
	int first();

	List<HistoryItem> getItems();

	/** The items that the selector keeps, in the order of the history. */
	List<HistoryItem> selectItems(DefaultItemsSelector selector);

	/** The items written by the formatter, one numbered row each item it keeps. */
	String formatHistory(Formatter formatter);

	void removeItem(int index);

	int getMaxItemCount();

	void setMaxItemCount(int count);

	int getMaxFailedItemCount();

	void setMaxFailedItemCount(int count);

	boolean isSelectFails();

	void setSelectFails(boolean selectFails);

	/** The commands that are not kept in the history, separated by commas. */
	String getFilter();

	void setFilter(String filter);

	String getDefaultFilter();

	void resetFilter();

	void loadHistory();

	void saveHistory();

	void purgeHistory();

	void clearCurrentSessionFlags();
}
