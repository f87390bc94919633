/*
 * Wraps a parsed command so that option values can be overridden after parsing. Every
 * ParsedCommand call forwards to the wrapped object except getOptionValue, which first consults a
 * local override map filled by setOptionValue and emptied by clearOptionValue. ApexCommand wraps
 * each parse result this way before handing it to APEXExport.
 */
package oracle.dbtools.extension.apex.command;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

public class MutableCommand implements ParsedCommand {
	final ParsedCommand parsedCommand;
	/**
	 * Keyed by Id.toString() and ordered case-insensitively, so ids whose strings differ only in
	 * case share one entry.
	 */
	private final Map<String, Object> optionValuesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	
	public MutableCommand(final ParsedCommand command) {
		this.parsedCommand = command;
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
	public Map<String, Object> getParameters() {
		return parsedCommand.getParameters();
	}
	@Override
	public Type getType() {
		return parsedCommand.getType();
	}

	@Override
	public String getPath() {
		return parsedCommand.getPath();
	}

	@Override
	public <T> T getGrammarValue() {
		return parsedCommand.getGrammarValue();
	}

	@Override
	public boolean isFlagSet(Id flagId) {
		return parsedCommand.isFlagSet(flagId);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getOptionValue(Id optionId) {
		try {
			// An override wins even when its value is null, so setOptionValue(id, null) hides a
			// parsed value. Without an override the parsed value is returned, and an
			// IllegalArgumentException from either lookup yields null.
			if (optionValuesMap.containsKey(optionId.toString()))
				return (T) optionValuesMap.get(optionId.toString());
			else if (parsedCommand == null || null == parsedCommand.getOptionValue(optionId))
				return null;
			else
				return parsedCommand.getOptionValue(optionId);
		} 
		catch(IllegalArgumentException e) {
			return null;
		}
	}
	/**
	 * Removes any override for optionId so the parsed value shows again. It returns false after a
	 * removal and TRUE when there was no override to remove.
	 */
	public Boolean clearOptionValue(Id optionId) {
		try {
			if (optionValuesMap.containsKey(optionId.toString())) 
			{
				optionValuesMap.remove(optionId.toString());
				return optionValuesMap.containsKey(optionId.toString());
			}
			else
				return Boolean.TRUE;
		} 
		catch(IllegalArgumentException e) {
			return Boolean.FALSE;
		}
	}

	@Override
	public <T> T getParameterValue(Id parameterId) {
		return parsedCommand.getParameterValue(parameterId);
	}
	/**
	 * Overrides replace any earlier value for the same id and are read back only through
	 * getOptionValue; getOptions still returns the parsed map.
	 */
	public void setOptionValue(Id id, Object value)
	{
		this.optionValuesMap.put(id.toString(), value);
	}
}
