/*
 * Pre-processes APEX requests. When the current application and page appear in the comma separated
 * idm.rolecheck setting, it looks up the directory services administered by the user in the
 * OAM_REMOTE_USER header. It adds those service names as the LISTENER_IDM_ROLES header. The
 * directory host and admin credentials come from the global configuration on each lookup, and
 * ServiceAdminManager performs the directory search.
 */
package oracle.dbtools.cloud.idm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.hooks.IPreProcessor;
import oracle.dbtools.apex.hooks.IProcessor;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.idm.security.cloudservices.ServiceAdminManager;

public class ListenerIdmRoleLookup implements IPreProcessor
{
    private static Logger LOG = 
    		Logger.getLogger(ListenerIdmRoleLookup.class.getName());

    public static void main(String[] args)
    {
    	new ListenerIdmRoleLookup();
    }
    
    public IProcessor.STATUS preProcess(ModApexContext ctx)
    {
    	String flowPage = GlobalConfiguration.globalConfiguration().get("idm.rolecheck");
    	// A blank or absent setting turns the lookup off for every request.
    	if (flowPage== null || flowPage.trim().length()==0){
    		return IProcessor.STATUS.DECLINED;
    	}
    	LOG.fine("idm.rolecheck="+flowPage);
    	String flowId=null,pageId=null;
    	// The p parameter has the form flow:page, so p=100:5 gives flowId 100 and pageId 5, and
    	// further parts are ignored. With fewer than two parts, the separate p_flow_id and
    	// p_flow_step_id parameters are used.
    	if (ctx.getParameter("p")!=null && ctx.getParameter("p").split(":").length>=2) {
    		flowId = ctx.getParameter("p").split(":")[0];
    		pageId = ctx.getParameter("p").split(":")[1]; 
    	} else {
    		flowId = ctx.getParameter("p_flow_id");
    		pageId = ctx.getParameter("p_flow_step_id");
    	}
    	LOG.fine("current:"+flowId+":"+pageId);
    	if (flowPage ==null || flowPage.equals("")) {
    		return IProcessor.STATUS.DECLINED;
    	}
    	String[] checks = flowPage.split(",");
    	boolean getRoles = false;
    	for (String check: checks){
    		// Each entry is trimmed before being compared with flow:page, and an entry equal to
    		// all, ignoring case, selects every page.
    		if (check.trim().equals(flowId+":"+pageId) || check.toLowerCase().equals("all")) {
    			getRoles = true;
    		}
    	}
    	if (getRoles) {
			// Any exception from the directory lookup is not caught here and propagates out of
			// preProcess.
			ctx.addHeader("LISTENER_IDM_ROLES", getCSVRoles(ctx.getHttpServletRequest().getHeader("OAM_REMOTE_USER")));
    		return IProcessor.STATUS.MODIFIED;
    	}
    	return IProcessor.STATUS.DECLINED;
    }

	public String getCSVRoles(String username)
	{
	       String idmHost     = GlobalConfiguration.globalConfiguration().get("idm.host");
	       String idmUser     = GlobalConfiguration.globalConfiguration().get("idm.user");
	       String idmPassword = GlobalConfiguration.globalConfiguration().getPassword("idm.password");

	       return getCSVRoles(idmHost, idmUser, idmPassword, username);
	}
	
	/**
	 * Every item is followed by a comma, so [a, b] becomes "a,b," and an empty list becomes an
	 * empty string.
	 */
	private String list2csv(List<String> list) {
		String ret ="";
		for (String item: list){
		ret+=item+",";
		}
		return ret;
	}
	public String getCSVRoles(String host, String adminUser, String password, String username)
	{
	       ArrayList<String> roles = getAdminedServices(host, adminUser, password, username);

	       return list2csv(roles);
	}

	public ArrayList<String> getAdminedServices(String idmHost, String idmUser, String idmPassword, String username) {
	       ServiceAdminManager mgr = new ServiceAdminManager();

	       return mgr.getManagedServices(idmHost, idmUser, idmPassword, username);
	}

 }
