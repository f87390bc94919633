/*
 * Writes colour-coded status lines for project commands to the current context of ProjectConfig,
 * and can flush the main output stream after each one. Most message methods come in pairs: one
 * takes a ConsoleColors value, and the other supplies a default (green for progress, yellow for
 * drops, deletes, exclusions and skips, white for verbose and general text, blue for debug, red
 * for errors). File and changelog messages fill a keyed UtilMessages template and print only in
 * verbose mode, and debug output needs debug mode. Error, warning, success and general messages
 * always print through generalMessage. The shared static flush flag decides whether output is
 * pushed out immediately.
 */
package oracle.dbtools.extension.project.core.messages;

import com.google.common.base.Throwables;

import java.io.IOException;

import lombok.Setter;

import oracle.dbtools.extension.project.commands.UtilMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.opm.utils.ConsoleColors;

public class GeneralMessages {

	/**
	 * Lombok generates a static setFlush for this field. When it is false, every method skips its
	 * flush call.
	 */
	@Setter
	static boolean flush=true;
	
	/**
	 * The CREATE_DIR_MESSAGE template gets the colour code, the reset code and the message, in
	 * that order, so the template decides where the colouring starts and stops.
	 */
	public static void createDirMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(
					UtilMessages.format("CREATE_DIR_MESSAGE", color.code, ConsoleColors.RESET.code, message));
		}
		// Here the flush runs even when verbose mode is off and nothing was written. An
		// IOException from flush is swallowed, so a failed flush never aborts the command.
		if(flush) {
			try {
				ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
			}catch(IOException e) {
				//Do Nothing
			}
		}
	}

	public static void createDirMsg(String message) {
		createDirMsg(ConsoleColors.GREEN, message);
	}

	public static void createFileMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(
					UtilMessages.format("CREATE_FILE_MESSAGE", color.code, ConsoleColors.RESET.code, message));
		}
		if(flush) {
			try {
				ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
			}catch(IOException e) {
				//Do Nothing
			}
		}
	}

	public static void createFileMsg(String message) {
		createFileMsg(ConsoleColors.GREEN, message);
	}

	/**
	 * The template gets the colour, the reset code, the source and then the target, so the source
	 * fills the first placeholder after the codes.
	 */
	public static void moveFileMsg(ConsoleColors color, String fromdir, String todir) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(UtilMessages.format("MOVE_FILE_MESSAGE", color.code,
					ConsoleColors.RESET.code, fromdir, todir));
		}
		if(flush) {
			try {
				ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
			}catch(IOException e) {
				//Do Nothing
			}
		}
	}

	public static void moveFileMsg(String fromDir, String toDir) {
		moveFileMsg(ConsoleColors.GREEN, fromDir, toDir);
	}

	public static void moveFolderMsg(ConsoleColors color, String fromdir, String todir) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(UtilMessages.format("MOVE_FOLDER_MESSAGE", color.code,
					ConsoleColors.RESET.code, fromdir, todir));
		}
		if(flush) {
			try {
				ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
			}catch(IOException e) {
				//Do Nothing
			}
		}
	}

	public static void moveFolderMsg(String fromDir, String toDir) {
		moveFolderMsg(ConsoleColors.GREEN, fromDir, toDir);
	}

	public static void createChangeMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(UtilMessages.format("CREATE_CHANGELOG_MESSAGE", color.code,
					ConsoleColors.RESET.code, message));
		}
		if(flush) {
			try {
				ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
			}catch(IOException e) {
				//Do Nothing
			}
		}
	}

	public static void createChangeMsg(String message) {
		createChangeMsg(ConsoleColors.GREEN, message);
	}

	/**
	 * From here on the flush sits inside the verbose check, so in non-verbose mode these methods
	 * neither write nor flush.
	 */
	public static void createDropChangeMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(UtilMessages.format("CREATE_DROP_LOG_MESSAGE", color.code,
					ConsoleColors.RESET.code, message));
			if(flush) {
				try {
					ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
				}catch(IOException e) {
					//Do Nothing
				}
			}
		}
	}

	/**
	 * Drop changelogs default to yellow rather than green, which sets them apart from the create
	 * and update messages.
	 */
	public static void createDropChangeMsg(String message) {
		createDropChangeMsg(ConsoleColors.YELLOW, message);
	}

	public static void updateFileMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(
					UtilMessages.format("UPDATE_FILE_MESSAGE", color.code, ConsoleColors.RESET.code, message));
			if(flush) {
				try {
					ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
				}catch(IOException e) {
					//Do Nothing
				}
			}
		}
	}

	public static void updateFileMsg(String message) {
		updateFileMsg(ConsoleColors.GREEN, message);
	}

	public static void updateChangeMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(UtilMessages.format("UPDATE_CHANGELOG_MESSAGE", color.code,
					ConsoleColors.RESET.code, message));
			if(flush) {
				try {
					ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
				}catch(IOException e) {
					//Do Nothing
				}
			}
		}
	}

	public static void updateChangeMsg(String message) {
		updateChangeMsg(ConsoleColors.GREEN, message);
	}

	/** A changelog written sorted by its objects' dependencies. */
	public static void sortChangeMsg(String message) {
		// The colour is always green, and there is no flush at all, whatever the flag says, so
		// this line may stay buffered until a later message flushes the stream.
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(UtilMessages.format("SORT_CHANGELOG_MESSAGE", ConsoleColors.GREEN.code,
					ConsoleColors.RESET.code, message));
		}
	}

	public static void deleteFileMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(
					UtilMessages.format("REMOVE_FILE_MESSAGE", color.code, ConsoleColors.RESET.code, message));
			if(flush) {
				try {
					ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
				}catch(IOException e) {
					//Do Nothing
				}
			}
		}
	}

	public static void deleteFileMsg(String message) {
		deleteFileMsg(ConsoleColors.YELLOW, message);
	}

	public static void excludeFileMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(
					UtilMessages.format("EXCLUDE_FILE_MESSAGE", color.code, ConsoleColors.RESET.code, message));
			if(flush) {
				try {
					ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
				}catch(IOException e) {
					//Do Nothing
				}
			}
		}
	}

	public static void excludeFileMsg(String message) {
		excludeFileMsg(ConsoleColors.YELLOW, message);
	}

	public static void skipFileMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(
					UtilMessages.format("SKIP_FILE_MESSAGE", color.code, ConsoleColors.RESET.code, message));
			if(flush) {
				try {
					ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
				}catch(IOException e) {
					//Do Nothing
				}
			}
		}
	}

	public static void skipFileMsg(String message) {
		skipFileMsg(ConsoleColors.YELLOW, message);
	}

	public static void skipChangeMsg(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			ProjectConfig.getCurrentContext().writeln(
					UtilMessages.format("SKIP_CHANGELOG_MESSAGE", color.code, ConsoleColors.RESET.code, message));
			if(flush) {
				try {
					ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
				}catch(IOException e) {
					//Do Nothing
				}
			}
		}
	}

	public static void skipChangeMsg(String message) {
		skipChangeMsg(ConsoleColors.YELLOW, message);
	}

	/**
	 * Routing through generalMessage wraps the text in colour and reset codes, and it flushes
	 * there when the flag is set.
	 */
	public static void verboseMessage(ConsoleColors color, String message) {
		if (ProjectConfig.isVerbose()) {
			generalMessage(color, message);
		}
	}

	public static void verboseMessage(String message) {
		verboseMessage(ConsoleColors.WHITE, message);
	}

	/**
	 * Works the same as verboseMessage, but it is gated by debug mode instead of verbose mode.
	 */
	public static void debugMessage(ConsoleColors color, String message) {
		if (ProjectConfig.isDebug()) {
			generalMessage(color, message);
		}
	}

	public static void debugMessage(String message) {
		debugMessage(ConsoleColors.BLUE, message);
	}

	/**
	 * Writes a header line in the given colour, then the full stack trace from Guava's Throwables,
	 * then the reset code on its own line. The colour stays active across the whole trace until
	 * that reset.
	 */
	public static void debugException(ConsoleColors color, Throwable e) {
		if (ProjectConfig.isDebug()) {
			ProjectConfig.getCurrentContext().writeln(color.code + "ERROR/EXCEPTION");
			ProjectConfig.getCurrentContext().writeln(Throwables.getStackTraceAsString(e));
			ProjectConfig.getCurrentContext().writeln(ConsoleColors.RESET.code);
			// The catch variable is named e1 because e already holds the exception being reported.
			if(flush) {
				try {
					ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
				}catch(IOException e1) {
					//Do Nothing
				}
			}
		}
	}

	public static void debugException(Throwable e) {
		debugException(ConsoleColors.BLUE, e);
	}

	/**
	 * Adds the ERROR: prefix and calls generalMessage, which already flushes when the flag is set,
	 * so this flush is a second one right after it.
	 */
	public static void errorMessage(ConsoleColors color, String message) {
		generalMessage(color, "ERROR: " + message);
		if(flush) {
			try {
				ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
			}catch(IOException e) {
				//Do Nothing
			}
		}
	}

	public static void errorMessage(String message) {
		errorMessage(ConsoleColors.RED, message);
	}

	/**
	 * Adds no prefix and, unlike errors and warnings, no extra flush follows.
	 */
	public static void successMessage(ConsoleColors color, String message) {
		generalMessage(color, message);
	}

	public static void successMessage(String message) {
		successMessage(ConsoleColors.GREEN, message);
	}

	/**
	 * Adds the WARN: prefix, and this method prints and flushes the same way errorMessage does.
	 */
	public static void warnMessage(ConsoleColors color, String message) {
		generalMessage(color, "WARN: " + message);
		if(flush) {
			try {
				ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
			}catch(IOException e) {
				//Do Nothing
			}
		}
	}

	public static void warnMessage(String message) {
		warnMessage(ConsoleColors.YELLOW, message);
	}

	/**
	 * Writes the colour code, the text and the reset code as one line, so the colour ends with the
	 * line. For example, errorMessage(RED, "x") prints the red code, then ERROR: x, then the reset
	 * code.
	 */
	public static void generalMessage(ConsoleColors color, String message) {
		ProjectConfig.getCurrentContext().writeln(color.code + message + ConsoleColors.RESET.code);
		if(flush) {
			try {
				ProjectConfig.getCurrentContext().getOutputStream().getMainStream().flush();
			}catch(IOException e) {
				//Do Nothing
			}
		}
	}

	/**
	 * Defaults to white, the same colour verboseMessage uses.
	 */
	public static void generalMessage(String message) {
		generalMessage(ConsoleColors.WHITE, message);
	}

}
