package oracle.dbtools.cmdline;

import oracle.dbtools.plugin.api.cmdline.annotations.Command;

/**
 * The command line given for a command does not fit the options and arguments it declares.
 */
class CommandException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Why the command line does not fit; each reason is a key of the command messages.
	 */
	enum Reason {
		ARRAY_ARGUMENT_NOT_LAST, MISSING_ARGUMENT_VALUE, MISSING_OPTION_VALUE, UNKNOWN_OPTION;

		String format(final String parameterName) {
			return CommandMessages.format(name(), parameterName);
		}
	}

	static CommandException reason(final Command command, final Reason reason, final String parameterName) {
		return new CommandException(command, reason, parameterName);
	}

	private CommandException(final Command command, final Reason reason, final String parameterName) {
		super(command.name() + ": " + reason.format(parameterName));
		this.reason = reason;
		this.parameterName = parameterName;
	}

	String parameterName() {
		return parameterName;
	}

	Reason reason() {
		return reason;
	}

	private final String parameterName;
	private final Reason reason;
}
