/*
 * Single controller shared by report editors: it takes the connection-closed command and command
 * 51, and passes every other command and every update query on to DBEditorController. On
 * connection closed it either closes the editor or clears the editor's connection choice,
 * depending on the "REPORTCLOSE" setting.
 */
package oracle.dbtools.raptor.report.addin;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.editors.DBEditorController;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;

public class ReportEditorController implements Controller
{
	private static ReportEditorController s_instance;

	private DBEditorController m_parent;
	
	/**
	 * Created on first use; synchronized so concurrent callers all get the same instance.
	 */
	public synchronized static ReportEditorController getInstance()
	{
		if( s_instance == null )
		{
			s_instance = new ReportEditorController( DBEditorController.getInstance());
		}
		return s_instance;
	}
	
	private ReportEditorController( DBEditorController parent )
	{
		m_parent = parent;
	}
	

	public boolean handleEvent(IdeAction ideAction, Context context)
	{
		boolean handled = false;
		
		int cmdID = ideAction.getCommandId();
		
		if( IDBEditor.CONN_CLOSED_CMD_ID == cmdID )
		{
			if( closeOnConnDisconnect() )
			{
				// close the editor
				handled = handleEvent(IdeAction.get(48), context);
			} else {
				//otherwise clear the connection selection
				View v = context.getView();
				if (v instanceof ReportEditor){
					((ReportEditor)v).onCloseConnection();
				} 

				// Returns true even when the view is not a ReportEditor, so the parent never sees
				// this command.
				return true;
			} 
		}  else if( 51 == cmdID ) {
			// refresh
        	View v = context.getView();
    		if( v instanceof ReportEditor )
    		{
    			((ReportEditor)v).getPanel().refresh(true);
    		}
			
    		return true;
		}
		
		return handled || m_parent.handleEvent( ideAction, context );
	}

	public boolean update(IdeAction ideAction, Context context)
	{
		boolean handled = false;
		
		return handled || m_parent.update( ideAction, context );
	}
	
    public boolean closeOnConnDisconnect()
    {
        return DBConfig.getInstance().getBoolean("REPORTCLOSE");
    }
  	
}
