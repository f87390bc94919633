package oracle.dbtools.raptor.console.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.raptor.console.DefaultItemsSelector;
import oracle.dbtools.raptor.console.Formatter;
import oracle.dbtools.raptor.console.HighlighterService;
import oracle.dbtools.raptor.console.HistoryItem;
import oracle.dbtools.raptor.console.HistoryService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.jline.reader.LineReader;
import org.jline.reader.impl.history.DefaultHistory;

/**
 * The console's history. The line reader adds each line it accepts (unless reading is done with
 * the history disabled, the line's command is filtered out, or the context's
 * "sqlcl.batch.nohistory" is set: -nohistory, SET HISTORY OFF); the line stays pending until the
 * console reports how its command ended (addAudit). The same line run again counts as one item,
 * moved to the end. Up to getMaxItemCount() items that ran and getMaxFailedItemCount() that failed
 * are kept, the oldest dropped first. The items are written to and read from the history log
 * (~/.sqlcl/history.log) on demand.
 */
public class SqlclHistory extends DefaultHistory implements HistoryService {

	static final int DEFAULT_MAX_ITEMS = 500;
	static final int DEFAULT_MAX_FAILED_ITEMS = 50;
	/** Connect lines carry passwords, so they are not kept unless the filter is changed. */
	static final String DEFAULT_FILTER = "conn,connect";
	private static final String LOG_FILENAME = "history.log";

	private final List<Item> items = new ArrayList<>();
	private Item pending;
	private boolean disabled;
	private int maxItemCount = DEFAULT_MAX_ITEMS;
	private int maxFailedItemCount = DEFAULT_MAX_FAILED_ITEMS;
	private boolean selectFails;
	private String filter = DEFAULT_FILTER;
	private HighlighterService highlighter;
	private LineReader lineReader;
	private ScriptRunnerContext scriptRunnerContext;

	private static final class Item implements HistoryItem {
		private final UUID uuid;
		private final Instant time;
		private String line;
		private Status status = Status.PENDING;
		private long duration;
		private int occurances = 1;
		private boolean currentSession = true;
		private boolean saved;
		private int index;

		Item(UUID uuid, Instant time, String line) {
			this.uuid = uuid;
			this.time = time;
			this.line = line;
		}

		@Override
		public UUID uuid() {
			return uuid;
		}

		@Override
		public int index() {
			return index;
		}

		@Override
		public Instant time() {
			return time;
		}

		@Override
		public String line() {
			return line;
		}

		@Override
		public Status status() {
			return status;
		}

		@Override
		public long getDurationMillis() {
			return duration;
		}

		@Override
		public int getNumberOfOccurances() {
			return occurances;
		}

		@Override
		public boolean isCurrentSession() {
			return currentSession;
		}
	}

	public SqlclHistory highlighter(HighlighterService highlighter) {
		this.highlighter = highlighter;
		return this;
	}

	public SqlclHistory reader(LineReader reader) {
		this.lineReader = reader;
		return this;
	}

	/** The context whose "sqlcl.batch.nohistory" (-nohistory, SET HISTORY OFF) stops the history. */
	public SqlclHistory scriptRunnerContext(ScriptRunnerContext scriptRunnerContext) {
		this.scriptRunnerContext = scriptRunnerContext;
		return this;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/** The line accepted last whose command has not ended yet, or null. */
	public HistoryItem getPendingItem() {
		return pending;
	}

	@Override
	public void add(Instant time, String line) {
		if (disabled || line == null || line.trim().isEmpty() || isFiltered(line) || (scriptRunnerContext != null
				&& Boolean.TRUE.equals(scriptRunnerContext.getProperty("sqlcl.batch.nohistory")))) {
			return;
		}
		super.add(time, line);
		synchronized (items) {
			if (pending != null) {
				// its command never reported back
				items.remove(pending);
			}
			pending = new Item(UUID.randomUUID(), time, line);
			items.add(pending);
			renumber();
		}
	}

	/**
	 * Records how the command of the item ended: the line as it ran, how long it took, whether it
	 * ran without error.
	 */
	public void addAudit(UUID uuid, String line, long durationMillis, boolean successful) {
		synchronized (items) {
			Item item = find(uuid);
			if (item == null) {
				return;
			}
			if (line != null && !line.isEmpty()) {
				item.line = line;
			}
			item.duration = durationMillis;
			item.status = successful ? HistoryItem.Status.SUCCESS : HistoryItem.Status.ERROR;
			if (item == pending) {
				pending = null;
			}
			for (Iterator<Item> it = items.iterator(); it.hasNext();) {
				Item other = it.next();
				if (other != item && other.status != HistoryItem.Status.PENDING && other.line.equals(item.line)) {
					item.occurances += other.occurances;
					it.remove();
				}
			}
			trim();
			renumber();
		}
	}

	private Item find(UUID uuid) {
		for (Item item : items) {
			if (item.uuid.equals(uuid)) {
				return item;
			}
		}
		return null;
	}

	/** Drops the oldest items above the limits of items that ran and of items that failed. */
	private void trim() {
		int ran = 0;
		int failed = 0;
		for (Item item : items) {
			if (item.status == HistoryItem.Status.SUCCESS) {
				ran++;
			} else if (item.status == HistoryItem.Status.ERROR) {
				failed++;
			}
		}
		for (Iterator<Item> it = items.iterator(); it.hasNext() && (ran > maxItemCount || failed > maxFailedItemCount);) {
			Item item = it.next();
			if (item.status == HistoryItem.Status.SUCCESS && ran > maxItemCount) {
				it.remove();
				ran--;
			} else if (item.status == HistoryItem.Status.ERROR && failed > maxFailedItemCount) {
				it.remove();
				failed--;
			}
		}
	}

	private void renumber() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).index = i;
		}
	}

	/** Whether the first word of the line is one of the filter's commands. */
	private boolean isFiltered(String line) {
		String word = line.trim().split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
		for (String command : filter.split(",")) {
			if (command.trim().toLowerCase(Locale.ROOT).equals(word)) {
				return true;
			}
		}
		return false;
	}

	// size() and first() are the line reader's history's (DefaultHistory), whose recall (the up arrow) reads them

	@Override
	public List<HistoryItem> getItems() {
		synchronized (items) {
			return Collections.unmodifiableList(new ArrayList<HistoryItem>(items));
		}
	}

	@Override
	public List<HistoryItem> selectItems(DefaultItemsSelector selector) {
		List<HistoryItem> selected = new ArrayList<>();
		for (HistoryItem item : getItems()) {
			if (selector.select(item, selectFails)) {
				selected.add(item);
			}
		}
		return selected;
	}

	@Override
	public String formatHistory(Formatter formatter) {
		StringBuilder text = new StringBuilder();
		Formatter.Context context = new Formatter.Context() {
			@Override
			public int length() {
				return text.length();
			}

			@Override
			public Formatter.Context append(String s) {
				text.append(s);
				return this;
			}

			@Override
			public Formatter.Context append(char c) {
				text.append(c);
				return this;
			}

			@Override
			public String highlightText(String s) {
				return highlighter != null && highlighter.isEnabled() ? highlighter.highlightText(s) : s;
			}

			@Override
			public int getTerminalWidth() {
				int width = lineReader != null ? lineReader.getTerminal().getWidth() : 0;
				return width > 0 ? width : 80;
			}

			@Override
			public boolean isSelectFailsDefault() {
				return selectFails;
			}
		};
		List<HistoryItem> kept = new ArrayList<>();
		for (HistoryItem item : getItems()) {
			if (formatter.filter(context, item)) {
				kept.add(item);
			}
		}
		for (HistoryItem item : kept) {
			formatter.prepare(context, item);
		}
		formatter.writeHeader(context);
		// each row numbered as the listing numbers it, which HISTORY n recalls (a search lists some)
		List<HistoryItem> listed = selectItems(new DefaultItemsSelector.Builder().build());
		for (int i = 0; i < kept.size(); i++) {
			int n = listed.indexOf(kept.get(i));
			formatter.writeRow(context, n >= 0 ? n + 1 : i + 1, kept.get(i));
		}
		formatter.writeFooter(context);
		return text.toString();
	}

	/** Removes the item that the listing numbers index + 1 (failed ones hidden unless SET HISTORY FAILS). */
	@Override
	public void removeItem(int index) {
		synchronized (items) {
			List<HistoryItem> listed = selectItems(new DefaultItemsSelector.Builder().build());
			if (index - first() >= listed.size()) {
				return;
			}
			Item item = (Item) listed.get(index - first());
			items.remove(item);
			if (item == pending) {
				pending = null;
			}
			renumber();
			if (item.saved) {
				try {
					new HistoryLogs().write(logPath(), Collections.singletonList(row(item, HistoryLogs.LogRowStatus.REMOVED)).iterator());
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
	}

	@Override
	public int getMaxItemCount() {
		return maxItemCount;
	}

	@Override
	public void setMaxItemCount(int count) {
		synchronized (items) {
			maxItemCount = count;
			trim();
			renumber();
		}
	}

	@Override
	public int getMaxFailedItemCount() {
		return maxFailedItemCount;
	}

	@Override
	public void setMaxFailedItemCount(int count) {
		synchronized (items) {
			maxFailedItemCount = count;
			trim();
			renumber();
		}
	}

	@Override
	public boolean isSelectFails() {
		return selectFails;
	}

	@Override
	public void setSelectFails(boolean selectFails) {
		this.selectFails = selectFails;
	}

	@Override
	public String getFilter() {
		return filter;
	}

	@Override
	public void setFilter(String filter) {
		this.filter = filter == null ? "" : filter;
	}

	@Override
	public String getDefaultFilter() {
		return DEFAULT_FILTER;
	}

	@Override
	public void resetFilter() {
		filter = DEFAULT_FILTER;
	}

	private Path logPath() {
		return HomeFolder.ofSystem().sqlclPath().resolve(LOG_FILENAME);
	}

	/** Adds the items of the history log that this history does not hold yet. */
	@Override
	public void loadHistory() {
		List<Item> loaded = new ArrayList<>();
		Set<UUID> removed = new HashSet<>();
		try {
			new HistoryLogs().read(logPath(), row -> {
				if (row.status() != HistoryLogs.LogRowStatus.REMOVED) {
					Item item = new Item(row.uuid(), Instant.ofEpochMilli(row.timeMillis()), row.line());
					item.status = row.status() == HistoryLogs.LogRowStatus.SUCCEEDED ? HistoryItem.Status.SUCCESS
							: HistoryItem.Status.ERROR;
					item.duration = row.durationMillis();
					item.currentSession = false;
					item.saved = true;
					loaded.add(item);
				} else {
					removed.add(row.uuid());
				}
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		loaded.removeIf(item -> removed.contains(item.uuid));
		synchronized (items) {
			Set<UUID> held = new HashSet<>();
			for (Item item : items) {
				held.add(item.uuid);
			}
			for (Item item : loaded) {
				if (held.add(item.uuid)) {
					// a line held already stays one item, as a repeated command does (addAudit), the later one keeping the count
					Item same = items.stream().filter(o -> o.status != HistoryItem.Status.PENDING && o.line.equals(item.line)).findFirst().orElse(null);
					if (same != null && same.time.isAfter(item.time)) {
						same.occurances += item.occurances;
						continue;
					} else if (same != null) {
						item.occurances += same.occurances;
						items.remove(same);
					}
					items.add(item);
					super.add(item.time, item.line);
				}
			}
			items.sort(Comparator.comparing(Item::time));
			trim();
			renumber();
		}
	}

	/** Appends the items that ran and are not in the history log yet to it. */
	@Override
	public void saveHistory() {
		List<HistoryLogs.LogRow> rows = new ArrayList<>();
		List<Item> written = new ArrayList<>();
		synchronized (items) {
			for (Item item : items) {
				if (!item.saved && item.status != HistoryItem.Status.PENDING) {
					rows.add(row(item, item.status == HistoryItem.Status.SUCCESS ? HistoryLogs.LogRowStatus.SUCCEEDED
							: HistoryLogs.LogRowStatus.FAILED));
					written.add(item);
				}
			}
		}
		try {
			Files.createDirectories(logPath().getParent());
			new HistoryLogs().write(logPath(), rows.iterator());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// marked once in the log: a failed write leaves them to the next save
		synchronized (items) {
			written.forEach(item -> item.saved = true);
		}
	}

	private static HistoryLogs.LogRow row(Item item, HistoryLogs.LogRowStatus status) {
		return new HistoryLogs.LogRow() {
			@Override
			public UUID uuid() {
				return item.uuid;
			}

			@Override
			public long timeMillis() {
				return item.time.toEpochMilli();
			}

			@Override
			public long durationMillis() {
				return item.duration;
			}

			@Override
			public HistoryLogs.LogRowStatus status() {
				return status;
			}

			@Override
			public String line() {
				return item.line;
			}
		};
	}

	/** Forgets every item, of this session and of the history log. */
	@Override
	public void purgeHistory() {
		synchronized (items) {
			items.clear();
			pending = null;
		}
		try {
			purge();
			Files.deleteIfExists(logPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void clearCurrentSessionFlags() {
		synchronized (items) {
			for (Item item : items) {
				item.currentSession = false;
			}
		}
	}
}
