package oracle.dbtools.headless;

import oracle.ide.Ide;
import oracle.ide.IdeCore;
import oracle.ide.IdeStarter;

/**
 * A simple class that takes the command line params that were pass in to the
 * application and takes it off and starts up the IDE without a UI
 *
 */
public class HeadlessStarter extends IdeStarter
{  
  public void startIde(String id,
                        String[] args,
                        IdeCore core)
  {

    // With no arguments, command and arguments are both null, which the runner treats as a request
    // for help.
    if( args.length == 0)
    {
      m_cmd = null;
      m_args = null;
    }
    else
    {
      m_cmd = args[0];
      // Everything after the first argument; an empty array when only a command is given.
      m_args = new String[args.length - 1];
      if( m_args.length > 0)
      {
        System.arraycopy(args,1,m_args,0,m_args.length);
      }
    }
    // Turns UI creation off before startup so the IDE runs headless.
    core.getIdeArgs().setCreateUI(false);
    try
    {
      Ide.startup(core);
    }
    catch(Throwable t)
    {
      t.printStackTrace(System.err);
      System.err.println();
      // A startup failure prints its stack trace and ends the process with exit code 1.
      System.exit(1);  
    }
	
  }
  
  String getCommand()
  {
    return m_cmd;
  }
  
  String[] getArguments()
  {
    return m_args;
  }
  
  
  
  private String m_cmd;
  private String[] m_args;

}
