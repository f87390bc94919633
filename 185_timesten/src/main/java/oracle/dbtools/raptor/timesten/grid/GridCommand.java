/*
 * Holds command-line templates for grid administration tools, Perl helper scripts and shell
 * utilities, with numbered placeholders such as {1} and the markers #PERL_LOCATION# and #JSON#.
 * Each constant keeps its own working string in preparedCommand, and because enum constants are
 * singletons that state is shared by every caller in the JVM. prepareCommand resets the working
 * string from the template and fills placeholders. Later calls such as setPerlLocation,
 * requestJson or the option appenders build on that result, so they must follow it. getCommand
 * returns whatever the last step produced, and includeExec embeds another constant's prepared
 * string inside an instance or host exec.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.Executable;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.PhysicalGroupObject;

public enum GridCommand {
	INSTANCE_EXEC ( "ttGridAdmin -instanceExec -f json" ),
	HOST_EXEC ( "ttGridAdmin -hostExec -f json" ),
	EXPORT_MODEL ( "ttGridAdmin -modelExport -latest" ),
	EXPORT_CURRENTMODEL ( "ttGridAdmin -modelExport -current" ),
	EXPORT_OTHER_MODEL ( "ttGridAdmin -modelExport -version {1}" ),
	EXPORT_MEMCONFIG ( "ttGridAdmin -membershipConfigExport -latest {1}" ),
	EXPORT_CURRENT_MEMCONFIG ( "ttGridAdmin -membershipConfigExport -current {1}" ),
	EXPORT_OTHER_MEMCONFIG ( "ttGridAdmin -membershipConfigExport -version {1} {2}" ),
	EXPORT_INSTCONFIG ( "ttGridAdmin -instanceConfigExport -latest {1}" ),
	EXPORT_CURRENT_INSTCONFIG ( "ttGridAdmin -instanceConfigExport -current {1}" ),
	EXPORT_OTHER_INSTCONFIG ( "ttGridAdmin -instanceConfigExport -version {1} {2}" ),
	EXPORT_SQLNET ( "ttGridAdmin -SQLNetExport -latest {1}" ),
	EXPORT_CURRENT_SQLNET ( "ttGridAdmin -SQLNetExport -current {1}" ),
	EXPORT_OTHER_SQLNET ( "ttGridAdmin -SQLNetExport -version {1} {2}" ),
	EXPORT_TNSNAMES ( "ttGridAdmin -TNSNamesExport -latest {1}" ),
	EXPORT_CURRENT_TNSNAMES ( "ttGridAdmin -TNSNamesExport -current {1}" ),
	EXPORT_OTHER_TNSNAMES ( "ttGridAdmin -TNSNamesExport -version {1} {2}" ),
	EXPORT_DSN ("ttGridAdmin -gridClientExport {1}"),
	GRID_DISPLAY ( "ttGridAdmin -gridDisplay" ),
	PHYSICAL_CREATE ( "ttGridAdmin -physicalCreate {1}" ),
	PHYSICAL_DELETE ( "ttGridAdmin -physicalDelete {1}" ),
	IMPORT_MODEL("ttGridAdmin -modelImport {1}"),
	IMPORT_MEMCONFIG("ttGridAdmin -membershipConfigImport {1}"),
	IMPORT_INSTCONFIG("ttGridAdmin -instanceConfigImport {1}"),
	IMPORT_SQLNET( "ttGridAdmin -SQLNetImport {1}" ),
	IMPORT_TNSNAMES( "ttGridAdmin -TNSNamesImport {1}" ),
	START_WORKING_INSTANCE( "ttDaemonAdmin -start" ),
	STOP_WORKING_INSTANCE( "ttDaemonAdmin -stop" ),
	START_WORKING_INSTANCE_FORCE( "ttDaemonAdmin -start -force" ),
	STOP_WORKING_INSTANCE_FORCE( "ttDaemonAdmin -stop -force" ),
	START_INSTANCE( "ttGridAdmin -instanceExec -only {1} ttDaemonAdmin -start {2}" ),
	START_SERVER( "ttGridAdmin -instanceExec -only {1} ttDaemonAdmin -startserver {2}" ),
	STOP_INSTANCE( "ttGridAdmin -instanceExec -only {1} ttDaemonAdmin -stop {2}" ),
	STOP_SERVER( "ttGridAdmin -instanceExec -only {1} ttDaemonAdmin -stopserver {2}" ),
	CREATE_CONNECTABLE ( "ttGridAdmin -connectableCreate -dbdef {1} {2}" ),
	MODIFY_CONNECTABLE ( "ttGridAdmin -connectableModify {1}" ),
	DELETE_CONNECTABLE ( "ttGridAdmin -connectableDelete {1}" ),
	LOAD_DATABASE ( "ttGridAdmin -dbLoad {1}" ),
	OPEN_DATABASE ( "ttGridAdmin -dbOpen {1}" ),
	CLOSE_DATABASE ( "ttGridAdmin -dbClose {1}" ),
	UNLOAD_DATABASE ( "ttGridAdmin -dbUnload {1}" ),
	UNLOAD_FORCE_DATABASE ( "ttGridAdmin -dbUnload {1} -force" ),
	DESTROY_DATABASE ( "ttGridAdmin -dbDestroy {1}" ),
	DELETE_DATABASE_DEFINITION ( "ttGridAdmin -dbdefDelete {1}" ),
	CLONE_HOST ( "ttGridAdmin -hostCreate -name {1} -internalAddress {2} -externalAddress {3} -like {4} -cascade" ),
	CLONE_HOST_PG ( "ttGridAdmin -hostCreate -name {1} -internalAddress {2} -externalAddress {3} -physicalgroup {4} -like {5} -cascade" ),
	INSTANCE_CREATE ( "ttGridAdmin -instanceCreate -name {1} -host {2} -location {3} -daemonport {4} -csport {5}" ),
	INSTANCE_CREATE2 ( "ttGridAdmin -instanceCreate -name {1} -host {2} -location {3} -installation {4} -daemonport {5} -csport {6}" ),
	INSTANCE_EDIT ( "ttGridAdmin -instanceModify -host {1} -name {2} -install {5}" ),
	MGMT_INSTANCE_CREATE ( "ttGridAdmin -instanceCreate -type management -name {1} -host {2} -location {3} -installation {4} -daemonport {5} -csport {6} -mgmtport {7}" ),
	INSTANCE_DELETE ( "ttGridAdmin -instanceDelete -host {1} -name {2} " ),
	MODEL_APPLY ( "ttGridAdmin -modelApply" ),
	CREATE_DBDEF ( "ttGridAdmin -dbdefCreate {1}" ),
	MODIFY_DBDEF ( "ttGridAdmin -dbdefModify {1}" ),
	CREATE_DATABASE ( "ttGridAdmin -dbCreate {1}" ),
	CHECK_REMOTE_DIR_IS_W ( "#PERL_LOCATION# -- - -command sshCommand -internalAddr {1} -sshCommand 'test -w {2} 2>/dev/null'"),
	CREATE_REMOTE_DIR_NO_GRID("ssh -x {1} mkdir -p {2} 2>/dev/null"),
	CREATE_REMOTE_DIR ( "#PERL_LOCATION# -- - -command sshCommand -internalAddr {1} -sshCommand 'mkdir -p {2} 2>/dev/null'"),
	CHECK_REMOTE_DIR_FILE_IS_READ ( "#PERL_LOCATION# -- - -command sshCommand -internalAddr {1} -sshCommand 'test {2} 2>/dev/null'"),
	CHECK_REMOTE_DIR_IS_READ ( "#PERL_LOCATION# -- - -command sshCommand -internalAddr {1} -sshCommand 'test -d {2} 2>/dev/null'"),
	/**
	 * Only {2} appears here, so the first argument passed to prepareCommand has no effect.
	 */
	CHECK_LOCAL_DIR_IS_READ ( "test -d {2}"),
	PERL_CREATE_DATABASE ( "#PERL_LOCATION# -- - -command createDB -dbDefPath {1}" ),
	PERL_CREATE_DATABASE_FROM_DBDEF ( "#PERL_LOCATION# -- - -command createDBFromDBDef -dbName {1} " ),
	PERL_DELETE_DATABASE ( "#PERL_LOCATION# -- - -command destroyDB -dbName {1} -destroyDBDef {2}" ),
	PERL_START_DATABASE ( "#PERL_LOCATION# -- - -command startDB -dbName {1}" ),
	PERL_STOP_DATABASE ( "#PERL_LOCATION# -- - -command stopDB -dbName {1} {2} {3}" ),
	PERL_UNLOAD_DATABASE ( "#PERL_LOCATION# -- - -command disconnectUnloadDB -dbName {1} {2}" ),
	PERL_CREATE_GRID ( "#PERL_LOCATION# -- - -command createGrid -gridFile {1}" ),
	PERL_ADD_HOSTS ( "#PERL_LOCATION# -- - -command addNewHosts -hostFile {1}" ),
	PERL_APPLY_MODEL ( "#PERL_LOCATION# -- - -command applyModel" ),
	PERL_GET_SYSTEM_INFO ( "#PERL_LOCATION# -- - -command printSystemInfo" ),
	/**
	 * {1} is put in front of "perl" as a path prefix, and the script prints the OS name, login
	 * shell, temp directory and file separator joined by semicolons; with no #PERL_LOCATION#
	 * marker, setPerlLocation leaves it unchanged.
	 */
	PERL_GET_SYSTEM_INFO_NG ( "{1}perl -e 'use strict;use File::Spec::Functions;use Config;" +
							"my $tmpdir=File::Spec->tmpdir();my $fseparator=catfile(\"\",\"\");" +
							"print \"$Config{osname};$ENV{SHELL};$tmpdir;$fseparator;\\n\";'" ),
	/**
	 * The template has no placeholders, so prepareCommand turns every argument into a trailing
	 * -file option instead.
	 */
	PERL_DELETE_FILES ( "#PERL_LOCATION# -- - -command deleteFiles" ),
	PERL_GET_CONNECTION_COUNT ( "#PERL_LOCATION# -- - -command printConnectionCount -instance {1} -timeout {2} -dbName {3} -connName {4}"),
	PERL_GET_CONNECTION_DETAILS ( "#PERL_LOCATION# -- - -command printConnectionDetails -instance {1} -timeout {2} -dbName {3} -connName {4}"),
	PERL_CHECK_ACTIVE_MGMT_INST ( "#PERL_LOCATION# -- - -command checkActMgmtInst -externalAddr {1} -home {2}"),
	PERL_CHECK_INSTANCE_LOCATION ( "#PERL_LOCATION# -- - -command checkInstanceLocation -internalAddr {1} -instanceLocation {2}"),
	DB_STATUS ( "ttGridAdmin -dbStatus {1}" ),
	DB_STATUS_CONNECTIONS ( "ttGridAdmin -dbstatus -connections -system" ),
	DB_STATUS_CONNECTIONS_PROXY ( "ttGridAdmin -dbstatus -connections -proxy -system" ),
	DB_LOAD_READINESS ( "ttGridAdmin -dbStatus -loadReadiness {1}" ),
	DB_DISTRIBUTE_ADD ( "ttGridAdmin -dbDistribute {1} -add {2}" ),
	DB_DISTRIBUTE_REMOVE ( "ttGridAdmin -dbDistribute {1} -remove {2}" ),
	DB_DISTRIBUTE_REPLACE ( "ttGridAdmin -dbDistribute {1} -remove {2} -replaceWith {3}" ),
	DB_DISTRIBUTE_EVICT ( "ttGridAdmin -dbDistribute {1} -evict {2}" ),
	DB_DISTRIBUTE_EVICT_REPLACE ( "ttGridAdmin -dbDistribute {1} -evict {2} -replaceWith {3}" ),
	DB_DISTRIBUTE_LIST ( "ttGridAdmin -dbDistribute {1} -list" ),
	DB_DISTRIBUTE_APPLY ( "ttGridAdmin -dbDistribute {1} -apply" ),
	DBS_STATUS ( "ttGridAdmin -dbStatus" ),
	HOST_CREATE ( "ttGridAdmin -hostCreate -name {1} -address {2} -dataspacegroup {3}" ),
	HOST_FULL_CREATE ( "ttGridAdmin -hostCreate -name {1} -internaladdress {2} -externaladdress {3}" ),
	HOST_CREATE_NONAME ( "ttGridAdmin -hostCreate -internaladdress {1} -externaladdress {2}" ),
	HOST_CREATE_NODSG ( "ttGridAdmin -hostCreate -name {1} -address {2} -nodataspacegroup" ),
	HOST_MODIFY ( "ttGridAdmin -hostModify -name {1} -dataspacegroup {4}" ),
	HOST_MODIFY_ADDR ( "ttGridAdmin -hostModify -name {1}" ),
	HOST_MODIFY_ADD_PG ( "ttGridAdmin -hostModify -name {1} -physicalGroup {2}" ),
	HOST_MODIFY_ADD_PGS ( "ttGridAdmin -hostModify -name {1} -addPhysicalGroup {2}" ),
	HOST_MODIFY_REMOVE_PG ( "ttGridAdmin -hostModify -name {1} -removePhysicalGroup {2}" ),
	HOST_MODIFY_NO_PG ( "ttGridAdmin -hostModify -name {1} -nophysicalgroup" ),
	HOST_MODIFY_NODSG ( "ttGridAdmin -hostModify -name {1} -nodataspacegroup" ),
	ASSIGN_HOST_NODSG ( "ttGridAdmin -hostModify -name {1} -nodataspacegroup" ),
	ASSIGN_HOST_DSG ( "ttGridAdmin -hostModify -name {1} -dataspacegroup {2}" ),
	HOST_DELETE ( "ttGridAdmin -hostDelete {1} -cascade" ),
	INSTALLATION_CREATE ( "ttGridAdmin -installationCreate -host {1} -location {2}" ),
	INSTALLATION_CREATE_FULL ( "ttGridAdmin -installationCreate -host {1} -location {2} -name {3} -source {4}" ),
	INSTALLATION_DELETE ( "ttGridAdmin -installationDelete -host {1} -name {2}" ),
	DSG_SUGGEST ( "ttGridAdmin -dataSpaceGroupSuggest" ),
	MGMT_EXAMINE ( "ttGridAdmin -mgmtExamine" ),
	MGMT_STATUS ( "ttGridAdmin -mgmtStatus" ),
	MGMT_SWITCH ( "ttGridAdmin -mgmtActiveSwitch" ),
	MGMT_STANDBY_START ( "ttGridAdmin mgmtStandbyStart" ),
	MGMT_STANDBY_STOP ( "ttGridAdmin -mgmtStandbyStop" ),
	MGMT_ACTIVE_STOP ( "ttGridAdmin -mgmtActiveStop" ),
	REPOSITORY_LIST ( "ttGridAdmin repositoryList" ),
	REPOSITORY_CREATE_MOUNT ( "ttGridAdmin repositoryCreate {1} -path {2} -method mount" ),
	REPOSITORY_CREATE_SCP ( "ttGridAdmin repositoryCreate {1} -path {2} -method scp -address {3}" ),
	REPOSITORY_DETACH ( "ttGridAdmin repositoryDetach {1}" ),
	TT_STATUS( "ttStatus" ),
	/**
	 * #JSON# marks where requestJson inserts " -json" and where removeJsonRequest deletes the
	 * marker.
	 */
	TT_STATUS_DB( "ttStatus -gridbrief #JSON# dsn={1}" ),
	TT_STATUS_ALL( "ttStatus -gridbrief" ),
	TIMESTEN_HOME ( "TIMESTEN_HOME" ),
	GRID_MEMBERSHIP ( "Grid Membership:" ),
	SCP_CMD ( "Copy File" ),
	SCP2_CMD ( "Write File" ),
	REMOVE_FILE ( "rm -f {1}" ),
	CDREMOVE_FILE ( "cd {1};rm -f {2}" ),
	STARTUP_OK ( "startup OK." ),
	TT_INSTANCE_CREATE ( "{1}ttInstanceCreate -location {2} -name {3} -daemonport {4} -csport {5} -grid" ),
	UNCOMPRESS_TAR_SW ( "cd {1};tar -xvf {2}" ),
	CDPARENTDIR_TAR_SW ( "cd {1};tar -tf {2} | grep ttInstanceCreate" ),
	PARENTDIR_TAR_SW ( "tar -tf {1} | grep ttInstanceCreate" ),
	UNCOMPRESS_ZIP_SW( "cd {1};unzip -q {2}" ),
	CDPARENTDIR_ZIP_SW( "cd {1};unzip -l {2} | grep ttInstanceCreate" ),
	PARENTDIR_ZIP_SW( "unzip -l {1} | grep ttInstanceCreate" ),
	CHANGE_DIR_GROUP( "chgrp -R {1} {2}" ),
	/**
	 * The whole command line is the single argument; both JSON methods skip this constant and
	 * enableTimeout returns false for it.
	 */
	CUSTOM_COMMAND ( "{1}" ),
	;
	
	/**
	 * Option " -only {name}" that restricts an instance exec or host exec
	 * to the given target
	 */
	public final String INSTANCE_EXEC_ONLY_OPTION =  " -only {1}";
	/**
	 * Option " -exclude {name}" that excludes the given target from an
	 * instance exec or host exec
	 */
	public final String INSTANCE_EXEC_EXCLUDE_OPTION =  " -exclude {1}";
	/**
	 * Appended by requestJson for ttGridAdmin commands and stripped by removeJsonRequest; the
	 * INSTANCE_EXEC and HOST_EXEC templates already end with it, so requestJson leaves them
	 * unchanged.
	 */
	public final String JSON_OPTION = " -f json";
	//JSON output option of ttStatus
	public final String TT_STATUS_JSON_OPTION = " -json";
	//Used when a host is assigned no physical group
	public final String NO_PG = " -nophysicalgroup";
	/**
	 * addHostPGOptions appends this and then fills {1} with the space-separated group names.
	 */
	public final String ADD_PG = " -physicalgroup {1}";
	
	private static final Logger _logger = Logger.getLogger(GridCommand.class.getName());

	
	/**
	 * Template as declared; never modified, so prepareCommand and includeExec can always start
	 * over from it.
	 */
	public String baseCommand;
	/**
	 * Working string that every mutating method reads and rewrites; before any preparation it
	 * equals the template.
	 */
	public String preparedCommand;
	/**
	 * Set only by requestJson and cleared by removeJsonRequest; prepareCommand does not reset it.
	 */
	public boolean jsonRequested;
	
	private GridCommand ( String command ) {
		baseCommand = command;
		preparedCommand = command;
		jsonRequested = false;
	}
	
	public String getCommand(){
		return preparedCommand;
	}
	
	
	/**
	 * Does nothing while placeholders remain, so it must follow prepareCommand. The endsWith check
	 * keeps a repeat call from appending a second option. For example, TT_STATUS_ALL becomes
	 * "ttStatus -gridbrief -json", while TT_STATUS_DB with dsn x becomes "ttStatus -gridbrief
	 * -json dsn=x". jsonRequested is set only when this call adds or substitutes the option.
	 */
	public void requestJson(){
		if(!commandReady() || this == CUSTOM_COMMAND ) return;
		if(!preparedCommand.endsWith(JSON_OPTION) && !preparedCommand.endsWith(TT_STATUS_JSON_OPTION))
		{
			if(this == TT_STATUS_DB || this == TT_STATUS_ALL || this == TT_STATUS)
			{
				if(this == TT_STATUS_DB)
					preparedCommand = preparedCommand.replace("#JSON#", TT_STATUS_JSON_OPTION);
				else
					preparedCommand += TT_STATUS_JSON_OPTION;				
			}
			else
				preparedCommand += JSON_OPTION;
			jsonRequested = true;
		}
	}
	
	/**
	 * Replaces the marker with the bundled interpreter path, e.g. "/opt/tt" gives
	 * "/opt/tt/PERL/bin/perl". Because prepareCommand restarts from the template, this must be
	 * called after it.
	 */
	public void setPerlLocation(String timestenHome){
		preparedCommand = preparedCommand.replace("#PERL_LOCATION#", timestenHome + "/PERL/bin/perl");
	}

	/**
	 * Only the first form found is removed, checked in this order. replaceAll treats the option as
	 * a regular expression, but these option strings contain no metacharacters. On INSTANCE_EXEC
	 * and HOST_EXEC this also strips the " -f json" that is part of their template.
	 */
	public void removeJsonRequest(){
		if(this == CUSTOM_COMMAND) return;
		jsonRequested = false;
		if(preparedCommand.contains(JSON_OPTION))
			preparedCommand = preparedCommand.replaceAll(JSON_OPTION, "");
		else if (preparedCommand.contains("#JSON#"))
			preparedCommand = preparedCommand.replaceAll("#JSON#", "");
		else if(preparedCommand.contains(TT_STATUS_JSON_OPTION))
			preparedCommand = preparedCommand.replaceAll(TT_STATUS_JSON_OPTION, "");
	}


	public boolean isJsonRequested(){
		return this.jsonRequested;
	}

	/**
	 * Looks for any '{' and any '}' anywhere in the string, not for specific numbered
	 * placeholders.
	 */
	public boolean commandReady(){
		if(preparedCommand.contains("{") && preparedCommand.contains("}"))
			return false;
		return true;
	}


	/**
	 * Discards anything appended earlier and fills {n} with args[n-1], replacing every occurrence.
	 * Surplus arguments are ignored, and missing ones leave placeholders behind, so commandReady
	 * returns false. For example, DB_DISTRIBUTE_REPLACE with ("db1","e1","e2") gives "ttGridAdmin
	 * -dbDistribute db1 -remove e1 -replaceWith e2".
	 */
	public void prepareCommand(String ...args){
		preparedCommand = baseCommand;
		for (int i = 0; i < args.length; i++){
			preparedCommand = preparedCommand.replace("{" + (i + 1) + "}", args[i]);
		}

		// For example, arguments ("a","b") give "... -command deleteFiles -file a -file b".
		if(this == PERL_DELETE_FILES){
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < args.length; i++){
				sb.append(" -file ");
				sb.append(args[i]);
			}
			preparedCommand = preparedCommand + sb.toString();
		}
	}
	
	/**
	 * Every listed case falls through to a single return false; every other constant returns true.
	 */
	boolean enableTimeout(){
		switch (this){
			case INSTANCE_EXEC:
			case HOST_EXEC:
			case MODEL_APPLY:
			case SCP_CMD:
			case SCP2_CMD:
			case PERL_CREATE_DATABASE:
			case PERL_CREATE_DATABASE_FROM_DBDEF:
				
			case PERL_DELETE_DATABASE:
			case PERL_START_DATABASE:
			case PERL_STOP_DATABASE:
			case PERL_UNLOAD_DATABASE:
			case PERL_CREATE_GRID:
			case PERL_ADD_HOSTS:
			case PERL_APPLY_MODEL:
			case PERL_GET_SYSTEM_INFO:
	    	case PERL_GET_SYSTEM_INFO_NG:
			case PERL_DELETE_FILES:
			case PERL_GET_CONNECTION_COUNT:
			case PERL_GET_CONNECTION_DETAILS:
				
			case DB_DISTRIBUTE_APPLY:
			case UNCOMPRESS_TAR_SW:
			case CDPARENTDIR_TAR_SW:
			case PARENTDIR_TAR_SW:
			case	UNCOMPRESS_ZIP_SW:
			case	CDPARENTDIR_ZIP_SW:
			case	PARENTDIR_ZIP_SW:
				
			case MGMT_SWITCH:
			case MGMT_STANDBY_START:
			case MGMT_STANDBY_STOP:
			case CUSTOM_COMMAND:
				return false;
			default:
				return true;
		}
	}

	/**
	 * Acts only on CREATE_CONNECTABLE and MODIFY_CONNECTABLE, and only create gets -cs. The -only
	 * option is skipped when the name equals the localized "any instance" text, ignoring case. For
	 * example, create prepared with ("def","conn") and instance "i1" gives "ttGridAdmin
	 * -connectableCreate -dbdef def conn -cs -only i1".
	 */
	public void createConnectableWithCSOption(String instanceName){
		if(this == CREATE_CONNECTABLE || this == MODIFY_CONNECTABLE){
			if(this == CREATE_CONNECTABLE)
				preparedCommand = preparedCommand + " -cs";
			if (!instanceName.equalsIgnoreCase(Messages.getString("TimesTenGrid.anyInstance")))
				preparedCommand = preparedCommand + " -only " + instanceName;
		}
	}

	/**
	 * An empty host name selects the two-argument layout, internal then external address, and
	 * otherwise the name comes first. Dataspace and physical group options are then appended to
	 * the prepared string, so any earlier preparation is replaced.
	 */
	public void prepareHostCreateCommand(HostObject host){
		if(this != HOST_FULL_CREATE && this != HOST_CREATE_NONAME){
			_logger.warning("Call to prepareHostCreateCommand from a GridCommand enum different than HOST_FULL_CREATE or HOST CREATE NONAME");
			return;
		}
		if(host.getName().isEmpty())
			prepareCommand(host.getInternalAddress(), host.getExternalAddress());
		else
			prepareCommand(host.getName(), host.getInternalAddress(), host.getExternalAddress());
		// A group of 2 gives " -dataspacegroup 2"; zero or a negative value gives "
		// -nodataspacegroup".
		if(host.getDataSpaceGroup() > 0)
			preparedCommand += " -dataspacegroup " + host.getDataSpaceGroup();
		else
			preparedCommand += " -nodataspacegroup";
		if(!host.getPhysicalGroups().isEmpty()){
			// Group names are joined by spaces after one option, e.g. pg1 and pg2 give "
			// -physicalGroup pg1 pg2 " with a trailing space.
			StringBuilder sb = new StringBuilder( " -physicalGroup ");
			for(PhysicalGroupObject pg: host.getPhysicalGroups())
				sb.append(pg.getName() + " ");
			preparedCommand += sb.toString();
		}
	}

	/**
	 * Must follow prepareCommand, because the replace of {1} acts on the whole string and would
	 * also hit an unfilled {1} from the template. Two groups pg1 and pg2 add " -physicalgroup pg1
	 * pg2 ", and an empty list adds " -nophysicalgroup".
	 */
	public void addHostPGOptions(HostObject host, List<PhysicalGroupObject> physicalGroups){	
		if(!physicalGroups.isEmpty()){
			preparedCommand = preparedCommand + ADD_PG;
			StringBuilder sb = new StringBuilder();
			for(PhysicalGroupObject pg: physicalGroups)
				sb.append(pg.getName() + " ");
			preparedCommand = preparedCommand.replace("{1}", sb.toString());
		}
		else
			preparedCommand = preparedCommand + NO_PG;
	}
	

	/**
	 * includeExec maps these values to "-type data", "-type management" and "-type all"; a null
	 * mode adds no -type option.
	 */
	public enum ExecMode { DATA, MGMT, ALL }
	
	/**
	 * Acts only on INSTANCE_EXEC and HOST_EXEC and rebuilds from the template, so earlier
	 * preparation is lost. The inner command must already be prepared. For example, targets a and
	 * b, mode DATA, timeout 30 and a prepared TT_STATUS give: ttGridAdmin -instanceExec -f json
	 * -only a -only b -type data -timeout 30 "ttStatus" (with a trailing space).
	 */
	public void includeExec(List<? extends Executable> selectedObjects, GridCommand command, int timeout, ExecMode execMode){

		if(this != INSTANCE_EXEC && this != HOST_EXEC)
			return;
		
		StringBuilder commandBuilder = new StringBuilder(baseCommand);
		for(Executable o: selectedObjects)
			commandBuilder.append(INSTANCE_EXEC_ONLY_OPTION.replace("{1}", o.getTargetName()));
		if (execMode != null) {
			switch (execMode) {
				case ALL:
					commandBuilder.append(" -type all");
					break;
				case DATA:
					commandBuilder.append(" -type data");
					break;
				case MGMT:
					commandBuilder.append(" -type management");
					break;
				default:
					break;
			}
		}
		// Zero or a negative timeout omits the option.
		if(timeout > 0)
			commandBuilder.append(" -timeout " + timeout);
		commandBuilder.append(" \"{1}\" ");	//The command is wrapped in double quotes
		preparedCommand = commandBuilder.toString();
		preparedCommand = preparedCommand.replace("{1}", command.getCommand());
    }
}
