package oracle.dbtools.installer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.util.NullOrEmpty;

/**
 * A complete list of script properties for a specific install type (install, uninstall, etc.)
 */
public class Scripts
{
	// scripts properties
	private List<ScriptInfo> scripts;

	private String logPath;

	private String folder;

	private String scriptType;

	/**
	 * Class constructor.
	 * 
	 * @param folder is the path in war file where scripts are located.
	 */
	public Scripts(String folder)
	{
		this.folder = folder;
	}

	/**
	 * Method to create and add a script object with properties to the scripts list.
	 * 
	 * @param name is the script name.
	 * @param args is the list of argument for the script.
	 * @param nlsDescrip is the description in NLS language of this script.
	 */
	public void create(String name, List<String> args, String nlsDescrip)
	{
		// Passes a null filePath, so ScriptInfo leaves filePath null.
		create(name, args, nlsDescrip, null);
	}

	public void create(String name, List<String> args, String nlsDescrip, String filePath)
	{
		// A null name is silently ignored and nothing is added.
		if (name != null)
		{
			ScriptInfo script = new ScriptInfo(name, args, nlsDescrip, filePath);
			if (scripts == null)
			{
				scripts = new ArrayList<ScriptInfo>();
			}
			scripts.add(script);
		}
	}

	/**
	 * Method to set the log path for this script list. Log path is the path install tool should create the scripts' logs
	 * under.
	 * 
	 * @param folder is the folder/path name under install tool user directory.
	 */
	public void setLogPath(String folder)
	{
		if (folder != null)
		{
			// Always ends in File.separator, e.g. "logs" becomes "logs/" on Unix and "logs\" on
			// Windows.
			if (folder.endsWith(File.separator))
			{
				logPath = folder;
			}
			else
			{
				logPath = new StringBuilder(folder).append(File.separator).toString();
			}
		}
	}

	/**
	 * Method to get the folder name for the log path.
	 * 
	 * @return logPath or a blank string if logPath is not set.
	 */
	public String getLogPath()
	{
		if (logPath == null)
		{
			return "";
		}
		return logPath;
	}

	/**
	 * Method to get the list of {@code ScriptInfo} of this script list.
	 * 
	 * @return the list of scripts information.
	 */
	public List<ScriptInfo> getScripts()
	{
		// May be null when no script was ever created; callers must check.
		return scripts;
	}

	/**
	 * Method to get the folder name of this script list.
	 * 
	 * @return String of the folder path or file name.
	 */
	public String getFolder()
	{
		return folder;
	}

	/**
	 * Method to get script type like install, uninstall, validate, etc.
	 * 
	 * @return String of the of the script type
	 */
	public String getScriptType()
	{
		if (scriptType == null)
		{
			return "";
		}
		return scriptType;
	}

	public void setScriptType(String value)
	{
		// Throws NullPointerException for a null value. Example: "migrate.sqldev.old" becomes
		// "migrate_sqldev_old".
		if (value.contains("."))
		{// replace "." with "_" such as migrate.sqldev.old to migrate_sqldev_old
			scriptType = value.replace(".", "_");
		}
		else
		{
			scriptType = value;
		}
	}

	/*
	 * Sets the scriptType using a script type and a string (e.g. script name).
	 */
	public void setLogName(String type, String name)
	{
		setLogName(type, name, null);
	}

	/*
	 * Sets the scriptType using a script type, a string (e.g. script name) and a version.
	 */
	public void setLogName(String type, String name, String ver)
	{
		if (!NullOrEmpty.nullOrEmpty(type))
		{
			scriptType = type.replace(".", "_");
		}
		String logname = name;
		if (!NullOrEmpty.nullOrEmpty(logname))
		{
			if (logname.contains("."))
			{// replace "." with "_" such as filename.sql to filename_sql
				logname = logname.replace(".", "_");
			}
			if (logname.contains("$"))
			{
				logname = logname.replace("$", "_");
			}
			// The "." and "$" replacements keep the name free of those characters in the resulting
			// log name.
			scriptType = new StringBuilder(scriptType).append('_').append(logname).toString();
		}
		if (!NullOrEmpty.nullOrEmpty(ver))
		{
			scriptType = new StringBuilder(scriptType).append("_").append(ver.replace(".", "_")).toString();
		}
	}

	/**
	 * A script information that will be installed, uninstalled, etc with parameters.
	 */
	protected class ScriptInfo
	{
		// private properties
		private String name; // just file name, no folder path

		private List<String> args; // script arguments

		private String nlsDescrip; // description in NLS language

		private String filePath; // extra file path

		/**
		 * Class constructor.
		 * 
		 * @param name is the script name.
		 * @param args is the list of argument for the script.
		 * @param nlsDescrip is the description in NLS language of this script.
		 */
		protected ScriptInfo(String name, List<String> args, String nlsDescrip)
		{
			scriptInfo(name, args, nlsDescrip, null);
		}

		protected ScriptInfo(String name, List<String> args, String nlsDescrip, String filePath)
		{
			scriptInfo(name, args, nlsDescrip, filePath);
		}

		/**
		 * Example: "/sub/dir" becomes "sub/dir/". Only one leading separator is removed. An empty
		 * or null fileLoc leaves filePath null.
		 */
		private void scriptInfo(String name, List<String> args, String nlsDescrip, String fileLoc)
		{
			this.name = name;
			this.args = args;
			this.nlsDescrip = nlsDescrip;
			if (!NullOrEmpty.nullOrEmpty(fileLoc))
			{
				// strip a leading separator and make sure the path ends with one
				String tmpPath = fileLoc;
				if (tmpPath.startsWith("/") || (tmpPath.startsWith(File.separator)))
				{
					tmpPath = tmpPath.substring(1);
				}
				if (!tmpPath.endsWith("/") && !(tmpPath.endsWith(File.separator)))
				{
					// Always appends '/', not File.separator, because the path is resolved inside
					// the war.
					tmpPath = new StringBuilder(tmpPath).append('/').toString();
				}
				this.filePath = tmpPath;
			}
		}

		/**
		 * Method to get the script name.
		 * 
		 * @return String of the script name
		 */
		public String getName()
		{
			return name;
		}

		/**
		 * Method to set the script name.
		 * 
		 * @param value is the script name.
		 */
		protected void setName(String value)
		{
			name = value;
		}

		/**
		 * Method to get the list of arguments for this script.
		 * 
		 * @return the list of argument values or null if none.
		 */
		public List<String> getArgs()
		{
			return args;
		}

		/**
		 * Method to add one script argument to this list.
		 * 
		 * @param value is the argument value to add to the list.
		 */
		protected void addArg(String value)
		{
			// Throws NullPointerException if the script was created with null args.
			args.add(value);
		}

		/**
		 * Method to get the NLS description.
		 * 
		 * @return String of the NLS description.
		 */
		public String getNLSDescription()
		{
			return nlsDescrip;
		}

		/**
		 * Method to set the NLS description.
		 * 
		 * @param value is the NLS description String.
		 */
		protected void setNLSDescription(String value)
		{
			nlsDescrip = value;
		}

		/**
		 * Method to get the file path of this script.
		 * 
		 * @return String of the file path
		 */
		public String getFilePath()
		{
			return filePath;
		}

		/**
		 * Method to set the file path of this script.
		 * 
		 * @param value is the file path
		 */
		protected void setFilePath(String value)
		{
			filePath = value;
		}
	}

}
