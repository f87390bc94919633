/*
 * Runs one command-line feature without a UI. Extensions contribute feature entries through the
 * sqldev-headless hook, and a Listener turns each one into a CommandDefinition kept in the static
 * s_cmds map, keyed by id. runCommand reads the command and arguments captured by HeadlessStarter,
 * then either prints help or instantiates the processor and lets it parse the arguments. When the
 * processor returns a task, runCommand queues it and HeadlessTaskListener reports its end. Each
 * outcome reaches exit, which shuts down the IDE and ends the process with status 0 or 1.
 */
package oracle.dbtools.headless;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.headless.HeadlessCommandProcessor;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.raptor.standalone.connection.RaptorConnectionCreator;
import oracle.dbtools.util.Logger;
import oracle.ide.IdeRunner;
import oracle.ide.IdeStarter;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.javatools.data.HashStructure;
import oracle.javatools.util.ModelUtil;

public class HeadlessRunner extends IdeRunner
{  
  private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-headless";
  public static final ElementName ELEMENT_NAME = new ElementName(NS, "sqldev-headless-hook");
  
  private static final String COMMAND_ELEMENT = "feature";
  private static final String COMMAND_CLASS = "featureClass";
  private static final String COMMAND_NAME = "featureName";
  private static final String DESC = "desc/#text";
  
  /**
   * Base core whose writers wrap System.out and whose output is always enabled; exit and the task
   * listener print through it directly.
   */
  private static final class DefaultHeadlessCore extends HeadlessCore
  {
	public boolean isOutputEnabled()
	{
	  return true;
	}

	protected java.io.PrintWriter getOutputWriter()
	{
	  return m_out;
	}

	protected java.io.PrintWriter getErrorWriter()
	{
	  return m_err;
	}
	PrintWriter m_out = new PrintWriter(System.out);
	PrintWriter m_err = new PrintWriter(System.out);
	
  }
  
  /**
   * Shares the writers of a DefaultHeadlessCore but lets runCommand switch output off once a task
   * is queued, so output the processor sends through this wrapper stops while the listener keeps
   * reporting through the unwrapped core.
   */
  private static final class HeadlessCoreWrapper extends HeadlessCore
  {
	HeadlessCoreWrapper(DefaultHeadlessCore core)
	{
	  m_core = core;
	}
	void setOutputEnabled(boolean enabled)
	{
	  m_enabled = enabled;
	}
	public boolean isOutputEnabled()
	{
	  return m_enabled;
	}
	protected PrintWriter getOutputWriter()
	{
	  return m_core.m_out;
	}
	protected PrintWriter getErrorWriter()
	{
	  return m_core.m_err;
	}
	
	private DefaultHeadlessCore m_core;
	private boolean m_enabled = true;
  }
  
  private static class CommandDefinition
  {
	/**
	 * Requires a non-empty featureName, a desc text and a featureClass; any missing piece throws
	 * IllegalArgumentException, which the Listener logs before skipping that entry.
	 */
	static CommandDefinition createCommand(HashStructure hash) throws IllegalArgumentException
	{
	  String id = (String)hash.getString(COMMAND_NAME);
	  
	  if (!ModelUtil.hasLength(id))
	  {
		throw new IllegalArgumentException("Missing command id");
	  }
	  
	  String desc = (String)hash.getString(DESC);
	  
	  if (!ModelUtil.hasLength(desc))
	  {
		throw new IllegalArgumentException("Missing description for id " + id);
	  }
	  MetaClass<? extends HeadlessCommandProcessor> clz = LazyClassAdapter.getInstance(hash).getMetaClass(COMMAND_CLASS);
	  
	  if (clz == null)
	  {
		throw new IllegalArgumentException("Missing command class for id " + id);
	  }
	  return new CommandDefinition(id, desc, clz);
	}
	
	private CommandDefinition(String id, String desc, MetaClass<? extends HeadlessCommandProcessor> clz)
	{
	  m_id = id;
	  m_desc = desc;
	  m_class = clz;
	}
	
	HeadlessCommandProcessor createCommand() throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
	  return m_class.newInstance();
	}
	
	String getCommandID()
	{
	  return m_id;
	}
	
	String getDescription()
	{
	  return m_desc;
	}
	
	private String m_id;
	private String m_desc;
	private MetaClass<? extends HeadlessCommandProcessor> m_class;
  }

  /**
   * The TreeMap keeps ids sorted, so the help list prints in id order; lookups are case-sensitive,
   * and a later entry with the same id replaces the earlier one.
   */
  private static Map<String, CommandDefinition> s_cmds = new TreeMap<String, CommandDefinition>();

	private static class Listener implements HashStructureHookListener
	{

		public void elementVisited(HashStructureHookEvent evt)
		{
			processHashStructure(evt.getNewElementHashStructure());
		}

		/**
		 * On attach, the combined structure holds the entries already registered; elementVisited
		 * then adds the ones that arrive later.
		 */
		public void listenerAttached(HashStructureHookEvent evt)
		{
			processHashStructure(evt.getCombinedHashStructure());
		}

		private void processHashStructure(HashStructure hash)
		{
			List<HashStructure> commands = hash
					.getAsList(COMMAND_ELEMENT);
			if (commands != null)
			{
				for (HashStructure h : commands)
				{
					try
					{
						CommandDefinition def = CommandDefinition
								.createCommand(h);
						s_cmds.put(def.getCommandID(), def);
					}
					catch (IllegalArgumentException exc)
					{
						Logger.severe(HeadlessRunner.class, exc);
					}
				}
			}

		}
	}

  
	/**
	 * Declared non-static so it can call exit and reach m_core; on failure it prints the stack
	 * trace, if there is one, after the failure message.
	 */
	private class HeadlessTaskListener extends RaptorTaskAdapter
	{

		public void taskFailed(RaptorTaskEvent event)
		{
			StringWriter sw = new StringWriter();
			Throwable t = event.getThrowable();
			if (t != null)
			{
				t.printStackTrace(new PrintWriter(sw));
			}
			exit(true, HeadlessResources.getString(HeadlessResources.MESSAGE_FAILURE),
					sw.getBuffer().toString());
		}

		public void progressChanged(RaptorTaskEvent event)
		{
		}

		public void taskFinished(RaptorTaskEvent event)
		{
			exit(false, HeadlessResources.getString(HeadlessResources.MESSAGE_SUCCESS));
		}

		public void messageChanged(RaptorTaskEvent event)
		{
			String msg = event.getTaskDescriptor().getMessage();
			m_core.printMessage(new String[] { msg });
		}
	}


	public void runCommand(IdeStarter starter)
	{
		registerConnectionCreator();
		HeadlessStarter scom = (HeadlessStarter) starter;
		HashStructureHook hook = (HashStructureHook) ExtensionRegistry
				.getExtensionRegistry().getHook(ELEMENT_NAME);
		// The listener fills s_cmds, so it is attached before any command is looked up.
		hook.addHashStructureHookListener(new Listener());
		String cmd = scom.getCommand();
		String[] args = scom.getArguments();
		// HELP and -HELP match in any case, while ? and -? must match exactly, and a missing
		// command also shows help. With no argument the full command list is printed; otherwise
		// the named command's usage string is printed.
		if (cmd == null || cmd.toUpperCase().equals("HELP")
				|| cmd.toUpperCase().equals("-HELP") || cmd.equals("?")
				|| cmd.equals("-?"))
		{
			if (args == null || args.length == 0)
			{
				exit(false, getUsageLines(HeadlessResources.getString(HeadlessResources.COMMAND_HELP_LIST)));
			}
			else
			{
				CommandDefinition def = s_cmds.get(args[0]);
				if (def == null)
				{
					exit(true, getUsageLines(
							HeadlessResources.format(HeadlessResources.COMMAND_NOT_FOUND, args[0])));
				}
				else
				{
				  try
				  {
					HeadlessCommandProcessor proc = def.createCommand();
					exit(false, proc.getUsageString());
				  }
				  catch(Throwable t)
				  {
					// Catching Throwable would swallow ThreadDeath, so it is rethrown; any other
					// failure to instantiate reports COMMAND_NOT_CREATED.
					if (t instanceof ThreadDeath)
					{
					  throw (ThreadDeath)t;
					}
					
					exit(true, HeadlessResources.format(HeadlessResources.COMMAND_NOT_CREATED, args[0]));
				  }
				}
			}
		}
		else
		{
			CommandDefinition def = s_cmds.get(cmd);
			if (def == null)
			{
				exit(true, getUsageLines(
						HeadlessResources.format(HeadlessResources.COMMAND_NOT_FOUND, cmd)));
			}
			else
			{
			  HeadlessCommandProcessor proc = null;
			  try
			  {	
				proc = def.createCommand();
			  }
			  catch(Throwable t)
			  {
				if (t instanceof ThreadDeath)
				{
				  throw (ThreadDeath)t;
				}
				
				// exit ends the process through System.exit, so proc is used below only when
				// creation succeeded.
				exit(true, HeadlessResources.format(HeadlessResources.COMMAND_NOT_CREATED, cmd));
			  }
				
			  try
			  {
				HeadlessCoreWrapper hc = new HeadlessCoreWrapper(m_core);
				RaptorTask task = proc.parseCommandArguments(hc, args);
				
				// When the processor returns no task, success is reported at once.
				if (task != null)
				{
				  // The task reports through the listener from here on
				  hc.setOutputEnabled(false);
				  task.getDescriptor().addListener(new HeadlessTaskListener());
				  // From here on, the outcome is reported only by HeadlessTaskListener, which
				  // calls exit when the task finishes or fails.
				  RaptorTaskManager.getInstance().addTask(task);
				}
				else
				{
				  exit(false, HeadlessResources.getString(HeadlessResources.MESSAGE_SUCCESS));
				} 
			  }
			  catch(InvalidCommandArgumentException exc)
			  {
				exit(true, exc.getLocalizedMessage());
			  }
			}
		}
	}

	/**
	 * Add required method to support connections.
	 */
	private void registerConnectionCreator()
	{
		DatabaseProvider.registerConnectionCreator("oraJDBC",
				new RaptorConnectionCreator());
	}

	private String[] getUsageLines(String msg)
	{
		// One slot holds the heading message and one holds each command; with three commands the
		// array has four lines, the heading at index 0 and the commands in id order at indexes 1
		// to 3.
		String[] s_arr = new String[s_cmds.size() + 1];
		int i = 1;
		s_arr[0] = msg;
		for (CommandDefinition def : s_cmds.values())
		{
			s_arr[i++] = HeadlessResources.format(HeadlessResources.COMMAND_USAGE_FORMAT, def
					.getCommandID(), def.getDescription());
		}
		return s_arr;

	}

	private void exit(boolean error, String... msg)
	{
	  // The IDE is shut down before printing, and the process then ends with status 1 for errors
	  // and 0 otherwise.
	  ExitCommand.shutdown();
	  
    if (error)
		{
      m_core.printErrorMessage(msg);
      System.exit(1);
    }
    else
    {
      m_core.printMessage(msg);
      System.exit(0);
    }
	}
  
  private DefaultHeadlessCore m_core = new DefaultHeadlessCore();
  

}
