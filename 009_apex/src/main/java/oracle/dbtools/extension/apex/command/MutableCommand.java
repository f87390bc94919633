/*
 * Wraps a ParsedCommand and passes every call through to it, except option lookups. setOptionValue
 * stores overrides in a case-insensitive map, and getOptionValue returns an override in place of
 * the parsed value when one exists. clearOptionValue removes an override, so the parsed value
 * shows through again.
 */
package oracle.dbtools.extension.apex.command;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

public class MutableCommand implements ParsedCommand {
	final ParsedCommand parsedCommand;
	private final Map<String, Object> optionValuesMap;

	public MutableCommand(ParsedCommand command) {
		parsedCommand = command;
		// Keyed by optionId.toString() under case-insensitive ordering, so ids whose strings
		// differ only in case share one entry.
		optionValuesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	}

	@Override
	public String getCommand() {
		return parsedCommand.getCommand();
	}

	@Override
	public List<Token> getTokens() {
		return parsedCommand.getTokens();
	}

	@Override
	public Map<String, Object> getOptions() {
		return parsedCommand.getOptions();
	}
	
	@Override
	public String getRawOptionValue(Id optionId) {
	    return parsedCommand.getRawOptionValue(optionId);
	}

	@Override
	public Map<String, Object> getParameters() {
		return parsedCommand.getParameters();
	}

	@Override
	public Option<Object> getSelectedOption() {
		return parsedCommand.getSelectedOption();
	}

	@Override
	public Type getType() {
		return parsedCommand.getType();
	}

	@Override
	public String getPath() {
		return parsedCommand.getPath();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getGrammarValue() {
		return (T)parsedCommand.getGrammarValue();
	}

	@Override
	public boolean isFlagSet(Id flagId) {
		return parsedCommand.isFlagSet(flagId);
	}

	@Override
	public boolean hasFlag(Id flagId) {
		return parsedCommand.hasFlag(flagId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getOptionValue(Id optionId) {
		// Lookup order is override map, then the wrapped command. A stored null override returns
		// null even when the parsed command has a value. An IllegalArgumentException from the
		// wrapped command also yields null.
		try {
			if (optionValuesMap.containsKey(optionId.toString())) {
				return (T)optionValuesMap.get(optionId.toString());
			} else if (parsedCommand == null) {
				return null;
			} else if (null == parsedCommand.getOptionValue(optionId)) {
				return null;
			} else {
				return (T)parsedCommand.getOptionValue(optionId);
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Returns whether the key is still present after removal. Setting and then clearing an
	 * override gives FALSE, and clearing when no override exists gives TRUE.
	 */
	public Boolean clearOptionValue(Id optionId) {
		try {
			if (optionValuesMap.containsKey(optionId.toString())) {
				optionValuesMap.remove(optionId.toString());
				return optionValuesMap.containsKey(optionId.toString());
			} else {
				return Boolean.TRUE;
			}
		} catch (IllegalArgumentException e) {
			return Boolean.FALSE;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameterValue(Id parameterId) {
		return (T)parsedCommand.getParameterValue(parameterId);
	}

	@Override
	public String getFormattedValues() {
		return parsedCommand.getFormattedValues();
	}

	/**
	 * Replaces any earlier override for the same id, compared case-insensitively. Storing null
	 * still counts as an override.
	 */
	public void setOptionValue(Id id, Object value) {
		optionValuesMap.put(id.toString(), value);
	}
}
