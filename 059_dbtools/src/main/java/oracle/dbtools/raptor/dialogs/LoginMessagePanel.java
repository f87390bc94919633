/*
 * Shows the access and audit banners reported by an Oracle JDBC connection, together with its
 * login warnings, in one information dialog. A static initializer resolves the two banner getters
 * by reflection once, at class load. If either getter cannot be found, both invokers share a
 * NullInvoker that returns null. displayLoginMessages reads the banners and warnings on the
 * calling thread, then builds the dialog on the Swing event thread. No dialog appears when there
 * are no banners and no warnings.
 */
package oracle.dbtools.raptor.dialogs;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.proxy.ProxyRegistry;
import oracle.dbtools.util.Logger;
import oracle.ide.controls.JMultiLineLabel;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.AdditionalDatabaseMetaData;

public class LoginMessagePanel{
	/**
	 * Lets the banner lookup strategy be fixed once, so callers never branch on driver support.
	 */
	private static interface Invoker{
		String invoke(Connection c) throws SQLException;
	}
	private static class NullInvoker implements Invoker{@Override public String invoke(Connection c){return null;}}
	private static class OracleInvoker implements Invoker{
		
		OracleInvoker(Method m){this.m = m;}
		private Method m;
		/**
		 * The metadata may be a proxy wrapper; when it is not an AdditionalDatabaseMetaData it is
		 * unwrapped through ProxyRegistry so the reflective call reaches the driver object.
		 * Reflection failures are logged and yield null, while an SQLException from getMetaData
		 * propagates to the caller.
		 */
		@Override public String invoke(Connection c) throws SQLException{
			DatabaseMetaData dmd = c.getMetaData();
			if(!(dmd instanceof AdditionalDatabaseMetaData)){
				dmd = (DatabaseMetaData)ProxyRegistry.unwrap(dmd);
			}
			String invoke = null;
			try{
				invoke = (String)m.invoke(dmd);
			}catch(IllegalAccessException|IllegalArgumentException|InvocationTargetException e){
				Logger.warn(LoginMessagePanel.class, e);
			}
			return invoke;
		}
	}
	private static final String AUDIT_METHOD = "getAuditBanner";
	private static final String ACCESS_METHOD = "getAccessBanner";
	private static Invoker AUDIT_INVOKER;
	private static Invoker ACCESS_INVOKER;
	static{
		Method audit = null;
		Method access = null;
		try{
			Class<?> c = Class.forName("oracle.jdbc.AdditionalDatabaseMetaData");
			audit = c.getMethod(AUDIT_METHOD);
			access = c.getMethod(ACCESS_METHOD);
		}catch(ClassNotFoundException|NoSuchMethodException|SecurityException e){}
		if(audit != null && access != null){
			AUDIT_INVOKER = new OracleInvoker(audit);
			ACCESS_INVOKER = new OracleInvoker(access);
		}else{
			NullInvoker nv = new NullInvoker();
			AUDIT_INVOKER = nv;
			ACCESS_INVOKER = nv;
		}
	}
	
	/**
	 * Display login messages by looking at the connection.
	 */
	public static void displayLoginMessages(final String connName, Connection c) throws SQLException{
		// Both banners are read on the calling thread, so the Runnable below only touches final
		// values and never the connection.
		final String auditBanner = AUDIT_INVOKER.invoke(c);
		final String accessBanner = ACCESS_INVOKER.invoke(c);

		SQLWarning w = c.getWarnings();
		// skip leading ORA-17110 warnings, they are not shown
		while(w != null && w.getErrorCode() == 17110){
			w = w.getNextWarning();
		}
		// Holds the head of the remaining chain; SQLErrorPanel follows it through
		// getNextException, so warnings with that code that appear later in the chain are still
		// shown.
		final SQLWarning warning = w;
		
		Runnable showPanel = new Runnable(){
			@Override public void run(){
				// Set by any non-empty banner or remaining warning; if none are present, no dialog
				// is opened.
				boolean show = false;
				JPanel accessPanel = null;
				if(ModelUtil.hasLength(accessBanner)){
					show = true;
					accessPanel = new JPanel(new BorderLayout());
					accessPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
					JMultiLineLabel p = new JMultiLineLabel(accessBanner);
					accessPanel.add(p, BorderLayout.CENTER);
				}
				JPanel auditPanel = null;
				if(ModelUtil.hasLength(auditBanner)){
					show = true;
					auditPanel = new JPanel(new BorderLayout());
					auditPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
					JMultiLineLabel p = new JMultiLineLabel(auditBanner);
					auditPanel.add(p, BorderLayout.CENTER);
				}
				SQLErrorPanel panel = null;
				if(warning != null){
					show = true;
					panel = SQLErrorPanel.createBuilder(connName).warning(warning).build();
				}
				if(show){
					// The parts are stacked vertically in a fixed order: access banner, audit
					// banner, then the warning panel.
					Box p = Box.createVerticalBox();
					if(accessPanel!=null){
						p.add(accessPanel);
					}
					if(auditPanel!=null){
						p.add(auditPanel);
					}
					if(panel!=null){
						p.add(panel);
					}
					MessageDialog.information(null, p, DialogResources.getString("LOGIN_MESSAGE_TITLE"), null);
				}
			}
		};
		// Called on the event thread, the dialog is shown before this method returns; otherwise it
		// is queued and this method returns at once.
		if(SwingUtilities.isEventDispatchThread()){
			showPanel.run();
		}else{
			SwingUtilities.invokeLater(showPanel);
		}		
	}
}
