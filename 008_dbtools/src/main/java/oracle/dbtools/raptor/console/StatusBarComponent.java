package oracle.dbtools.raptor.console;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.jline.reader.impl.LineReaderImpl;
import org.jline.utils.AttributedString;

/**
 * One section of the console's status bar: it appends its text when the bar is updated.
 */
public interface StatusBarComponent {

	/** Why the bar is being updated. */
	enum Reason {
		READ_INIT,
		KEY_STROKE,
		OTHER
	}

	/** What a component may read and write during an update. */
	interface Context {
		Reason getReason();

		ConsoleService getConsole();

		LineReaderImpl getReader();

		ScriptRunnerContext getScriptRunnerContext();

		void append(AttributedString attribString);
	}

	String getName();

	String getDescription();

	void update(Context context);

	/** Whether the component is left off the list of components the bar can show. */
	default boolean isHidden() {
		return false;
	}

	/** Called when the component is put on the bar. */
	default void onAdd() {
	}

	/** Called when the component is taken off the bar. */
	default void onRemove() {
	}
}
