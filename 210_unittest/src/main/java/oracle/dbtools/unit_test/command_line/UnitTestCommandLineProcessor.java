/*
 * Parses headless "unittest" command-line arguments and carries out one of four operations against
 * a unit test repository: installing the repository schema, running a test or suite, exporting one
 * object to a file, or importing objects from a file. parseCommandArguments wraps the arguments in
 * UnitTestTask. Its doWork sets up the NLS supplier and console logging, then execute reads the
 * command word and the object type, loadArgs fills the option fields, openRepo opens the
 * connection named by -repo, and branchExecute dispatches. INSTALL reads positional arguments and
 * returns before any repository is opened. Failures print a message and end the process with exit
 * status 1.
 */
package oracle.dbtools.unit_test.command_line;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.headless.HeadlessCommandProcessor;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.HeadlessTask;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.INLSSupplier;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.scriptrunner.utils.SQLPlusScriptUtils;
import oracle.dbtools.raptor.standalone.connection.ConnectionUtils;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.UtRepositoryManager;
import oracle.dbtools.unit_test.impexp.ExportManager;
import oracle.dbtools.unit_test.impexp.ImportListener;
import oracle.dbtools.unit_test.impexp.ImportManager;
import oracle.dbtools.unit_test.repository.RepositoryManager;
import oracle.dbtools.unit_test.runner.Runner;
import oracle.dbtools.unit_test.runner.StatusObject;
import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * Lets the headless core turn "unittest" arguments into a background task; besides that entry
 * point it holds only the general usage text and the nested task class that does the work.
 */
public class UnitTestCommandLineProcessor implements HeadlessCommandProcessor {
	
	// usage message when none provided
	public static String USAGE = "\n" + 
			"unittest ?\n" +
			"unittest -run ?\n" +
			"unittest -exp ?\n" +
			"unittest -imp ?\n";

	// background task class which does the work
    public static class UnitTestTask extends HeadlessTask<Void> {
    	// the command line arguments
        private String[] args = null;
        
        /**
         * Shared by warn and severe. Its name sits under the "oracle.dbtools.unit_test" logger
         * tree, so it inherits the console handler and SEVERE level that doWork may attach to that
         * parent.
         */
        protected static final Logger LOGGER = Logger.getLogger(UnitTestCommandLineProcessor.class.getName());
        // name of command
        String _command = null;
        // id of suite, test or lib object
        String _id = null;
        // name of suite, test or lib object
        String _name = null;
        // name of repository connection
        String _repo = null;
        // name of target db connection
        String _db = null;
        // logging option for output when running
        String _log = null;
        // import/export file
        String _file = null;
        // suite, test or library object type
        String _type = null;
        // a return id when running
        String _return = null;
        // conflict option for import
        ImportManager.ConflictOption _conflictOption = ImportManager.ConflictOption.OVERWRITE;
        
        /**
         * Tokens embedded in the SQL templates below; executeInstall swaps them for real names
         * with String.replace, so each template must spell the token exactly as declared here.
         */
        public static final String USERNAME = "<USERNAME>";
        public static final String PASSWORD = "<PASSWORD>";
        /**
         * Yields a single count; executeInstall treats the text "1" as "user exists". For a
         * repository user UT_REPOS the query becomes ... WHERE USERNAME = UPPER('UT_REPOS').
         */
        public static final String USERCHECK = "SELECT COUNT(*) FROM ALL_USERS WHERE USERNAME = UPPER('" + USERNAME + "')";
        /**
         * Three semicolon-separated statements run as one script through SQLPlusScriptUtils; the
         * roles are dropped along with the user, so executeInstall recreates them afterwards.
         */
        public static final String UTREPOSDROP = "DROP USER " + USERNAME + " CASCADE; "
        		+ "DROP ROLE UT_REPO_ADMINISTRATOR; "
        		+ "DROP ROLE UT_REPO_USER";
        /**
         * Both tokens are replaced by the same repository user name, so the new schema's password
         * equals its user name.
         */
        public static final String UTREPOSUSER = "CREATE USER " + USERNAME + " IDENTIFIED BY " + PASSWORD    
        		+ ";"
        		+ "GRANT CREATE SESSION,RESOURCE,CONNECT,CREATE VIEW"
        		+ " TO " + USERNAME
        		+ ";";
        /**
         * Reuses the USERNAME token for a role name; executeInstall substitutes UT_REPO_USER and
         * UT_REPO_ADMINISTRATOR in turn.
         */
        public static final String ROLECHECK = "SELECT COUNT(*) FROM DBA_ROLES WHERE ROLE = UPPER('" + USERNAME + "')";
        public static final String UTREPOSROLE = "CREATE ROLE UT_REPO_ADMINISTRATOR;"
        		+ "GRANT CREATE PUBLIC SYNONYM,DROP PUBLIC SYNONYM TO UT_REPO_ADMINISTRATOR;"
        		+ "CREATE ROLE UT_REPO_USER;"; 
        /**
         * Runs on every install, whether or not the user or roles were just created, so its grants
         * are reapplied to an existing schema too.
         */
        public static final String UTREPOSPERMS = "GRANT SELECT ON DBA_ROLES TO " + USERNAME + ";"
        		+ "GRANT SELECT ON DBA_ROLE_PRIVS TO " + USERNAME + ";"
        		+ "GRANT SELECT ON DBA_TAB_PRIVS TO " + USERNAME + ";"
        		+ "GRANT EXECUTE ON DBMS_LOCK TO " + USERNAME + ";"
				+ "GRANT SELECT ON DBA_ROLE_PRIVS TO UT_REPO_USER;"
				+ "GRANT SELECT ON DBA_ROLE_PRIVS TO UT_REPO_ADMINISTRATOR;"
				+ "GRANT SELECT ON DBA_ROLES TO UT_REPO_ADMINISTRATOR;"
				+ "GRANT SELECT ON DBA_ROLES TO UT_REPO_USER;"
				+ "GRANT SELECT ON DBA_TAB_PRIVS TO UT_REPO_ADMINISTRATOR;"
				+ "GRANT SELECT ON DBA_TAB_PRIVS TO UT_REPO_USER;"
				+ "GRANT EXECUTE ON DBMS_LOCK TO UT_REPO_ADMINISTRATOR;"
				+ "GRANT EXECUTE ON DBMS_LOCK TO UT_REPO_USER;"
				+ "GRANT UT_REPO_USER TO UT_REPO_ADMINISTRATOR WITH ADMIN OPTION;"
				+ "GRANT UT_REPO_ADMINISTRATOR TO " + USERNAME + " WITH ADMIN OPTION;";
        /**
         * checkResult(String) throws when script output contains this text anywhere; the match is
         * case-sensitive, so "error" in lower case passes.
         */
        public static final String ERROR = "Error";
        /**
         * constructor
         * @param name background task name
         * @param args command line arguments
         */
        protected UnitTestTask(String name, String[] args) {
            super(name);
            this.args = args;
        }
        
        /**
         * Builds the logged text from the exception message plus its first stack frame, at WARNING
         * level; with the console setup in doWork, that level is filtered out of the console.
         */
        protected static void warn(Throwable t) {
    		String message = t.getMessage() + " - " + t.getStackTrace()[0].toString();
    		LOGGER.log(Level.WARNING, message , t);        
        }
        
        /**
         * Needs at least two arguments, since execute reads args[1] without checking; "unittest
         * -run" alone only prints the general usage. Any exception escaping execute is logged as
         * severe and ends the process with status 1.
         */
        @Override
        protected Void doWork() throws TaskException {
            // process each arg and call appropriate execute method
                  
            if (args != null && args.length > 1) {
                try {
					// Resolves NLS settings through the connection's type details. The variant
					// taking a name looks the connection up first; if that lookup throws, it logs
					// a warning and continues with a null connection.
					NLSProvider.setNLSSupplier(new INLSSupplier() {
						@Override
						public DefaultNLSProvider getNLSProvider(Connection connection) {
							return ConnectionTypeDetails.getTypeDetails("",connection).getNLSProvider(connection);
						}

						@Override
						public DefaultNLSProvider getNLSProvider(String connName) {
							Connection connection = null;
							try {
								connection = Connections.getInstance().getConnection(connName);
							} catch (DBException e) {
								Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
							}
							return ConnectionTypeDetails.getTypeDetails("",connection).getNLSProvider(connection);
						}
					});
    			    // log to the console unless a console handler is already set
    			    boolean hasConsoleHandler = false;
    			    // Inspects the root logger's handlers, so console output is not duplicated
    			    // when the platform already logs to the console.
    			    Handler[] handlers = Logger.getLogger( "" ).getHandlers();
    			    for ( Handler handler : handlers ) {
    			        if ( handler instanceof ConsoleHandler ) {
    			            hasConsoleHandler = true;
    			        }
    			    }
    			    // Attaches a console handler only to the "oracle.dbtools.unit_test" tree and
    			    // sets that logger to SEVERE. LOGGER has no level of its own, so it inherits
    			    // SEVERE: severe() reaches the console while warn() records are dropped.
    			    if (!hasConsoleHandler){
    				    Logger unlogger = Logger.getLogger("oracle.dbtools.unit_test");
    				    final ConsoleHandler consoleHandler = new ConsoleHandler();
    				    Formatter simple = new Formatter() {
    				    	@Override
    				    	public String format(LogRecord record) {
    				    		// Prints level and message on one line, e.g. "SEVERE Unable to
    				    		// open repository", with no timestamp or source.
    				    		return record.getLevel().getLocalizedName() +" " + record.getMessage()+"\n";
    				        }
    				    };
    				    consoleHandler.setFormatter(simple);
    				    unlogger.setLevel(Level.SEVERE);
    				    unlogger.addHandler(consoleHandler);
    			    }
					execute(args);
    		    } catch (Exception e) {
					severe(e);
                    System.exit(1);
				}
            } else {
            	usage();
            }
            return null;
        }
		/**
		 * Same format as warn, but at SEVERE, so the message passes the console filter set up in
		 * doWork.
		 */
		protected static void severe(Throwable t) {
    		String message = t.getMessage() + " - " + t.getStackTrace()[0].toString();
    		LOGGER.log(Level.SEVERE, message , t);        
        }

        /** Execute the command
         * @param args the command line arguments
		 * @throws Exception 
         */
        private void execute(String[] args) throws Exception  {
        	// arg index
        	int pos = 0;
        	// the connection
        	Connection conn = null;
        	// the first arg
    		String first = args[pos++].replace("-", "").toUpperCase(Locale.ROOT);
    		// check args
            if (first.equals("RUN") || first.equals("IMP") || first.equals("EXP") || first.equals("INSTALL") )
            {
            	// remember name
            	// usage message else
            	_command = first;
            }
            else
            {
    			// Unknown command words end here with only the general usage printed; nothing is
    			// opened.
    			usage();
    			return;
    		}
            
    		// get type or help request
    		String second = args[pos++];
    		// "?" as the second argument prints the command's detailed usage; for RUN, EXP and IMP
    		// that exits with status 0.
    		if (second.equals("?")) {
    			detailUsage();
    		} else {
    			
            	// get command
            	if (_command.equals("IMP")) {
            		// no type
            		_type = null;
            	} else if (_command.equals("INSTALL")) {
            		// install a repository
            		executeInstall(args);
            		return;
            	} else {
		        	// Normalized like the command, so "-suite" becomes "SUITE". An unknown type
		        	// falls to detailUsage, which exits for RUN and EXP.
		        	second = second.replace("-", "").toUpperCase(Locale.ROOT);
		        	
		        	// check suite or test
		            if (second.equals("TEST") || 
		                second.equals("SUITE") ||
		                // library objects
		        		second.equals("VALIDATION") ||
		        		second.equals("STARTUP") ||
		        		second.equals("TEARDOWN") ||
		        		second.equals("QUERY")) {
		            	// remember type
		            	// usage message else
		            	_type = second;
		            } else {
		    			// usage message
		    			detailUsage();
		    		}        		
            	}
	        	
	        	// get rest of args
	        	loadArgs(args);
    		}
    		
    		// Must come before branchExecute, because running, exporting and importing all work
    		// against the opened repository.
    		openRepo();

    		branchExecute();

    	}
		
		/**
		 * Flags are matched case-insensitively; values are kept as typed. A value flag at the very
		 * end with nothing after it is ignored, a repeated flag keeps its last value, and unknown
		 * dash tokens are skipped silently. The loop stops at the first token without a dash,
		 * which then aborts the run: "-run -test T1" fails on "T1" because -name was omitted.
		 */
		private void loadArgs(String[] args) {
    		int pos = 1;
    		
        	// get rest of args looking for flags
        	while (pos < args.length && args[pos].startsWith("-")) {
        		String flag = args[pos++].toUpperCase(Locale.ROOT);
        		if (flag.equals("-ID")) {
        			if (pos < args.length) {
        				_id = args[pos++];
        			}
        		} else if (flag.equals("-NAME")) {
        			if (pos < args.length) {
            			_name = args[pos++];
            		}
        		} else if (flag.equals("-REPO")) {
        			if (pos < args.length) {
            			_repo = args[pos++];
            		}
        		} else if (flag.equals("-DB")) {
        			if (pos < args.length) {
            			_db = args[pos++];
            		}
        		} else if (flag.equals("-FILE")) {
        			if (pos < args.length) {
            			_file = args[pos++];
            		}
        		} else if (flag.equals("-LOG")) {
        			if (pos < args.length) {
            			_log = args[pos++];
            		}
        		} else if (flag.equals("-RETURN")) {
        			if (pos < args.length) {
        				_return = args[pos++];
            		}
        		} else if (flag.equals("-OVERWRITE")) {
        			// -overwrite and -skip take no value; when neither is given, the field's
        			// OVERWRITE default applies.
        			_conflictOption = ImportManager.ConflictOption.OVERWRITE;
        		} else if (flag.equals("-SKIP")) {
        			_conflictOption = ImportManager.ConflictOption.SKIP;
        		}
        	}
        	
        	// check if any not processed - then exit
        	if (pos < args.length) {
        		System.err.println("Unexpected argument: " + args[pos]);
        		detailUsage();
        		System.exit(1);
        	}
    	}

    	/**
    	 * Translates the -repo display name to a connection id. It exits with status 1 when no
    	 * stored connection matches or when the repository manager's checks fail to open it.
    	 */
    	private void openRepo() {
    		boolean success = false;
    		UtRepositoryManager newManager = UtAddin.getRepositoryManager();
    		String repoId = connectionName(_repo);
    		Connections conns = Connections.getInstance();
    		if (conns.getConnectionInfo(repoId) == null) {
        		System.err.println("Connection not found: " + _repo);
        		System.exit(1);
    		}
			success = newManager.openConnectionWithChecks(repoId);
    		if (!success) {
        		System.err.println("Unable to open repository");
    			System.exit(1);
    		}
    	}

    	// determine connection id from display connection name
    	private String connectionName(String disp) {
    		String repoId = null;
    		Connections conns = Connections.getInstance();
			for (String name : conns.getConnNames()) {
				String display = Connections.getDisplayName(name);
				if (display.equals(disp)) {
					repoId = name;
					break;
				}
			}
			return repoId;
		}

		/**
		 * Reads args[2] as the privileged user, args[3] as the password and args[4] as the
		 * database part appended to "jdbc:oracle:thin:", with args[1] not read. A sixth argument
		 * names the repository user and keeps it if it exists. Without one, UT_REPOS is used and
		 * an existing UT_REPOS user is dropped first.
		 */
		private void executeInstall(String[] args) {
            Connection conSys = null;
            
            try {
				int pos = 2;
				
				// get sys connection
				String user = args[pos++];
				String password = args[pos++];
				
				// don't log this temporary connection
				args[pos-1] = null;
				
				// work out connection info
				String database = args[pos++];
				String urlString = "jdbc:oracle:thin:" + database;
				

				// take repos name or default
				boolean drop = true;
				String reposUser = "UT_REPOS";
				// More than five elements means args[5] exists; it is upper-cased so it matches
				// the user name stored in the dictionary.
				if (args.length > 5) {
					reposUser = args[pos++].toUpperCase();
					drop = false;
				}

				// always use thin for now
				String driver = "oracle.jdbc.OracleDriver";
				// Loads the thin JDBC driver class before the stored connection is tested.
				Class.forName(driver);
				
				//add sysdba connection to store
				Properties props = new Properties();
				props.setProperty("oraDriverType", "thin");
				props.setProperty("subtype", "oraJDBC");
				props.setProperty("driver", driver);

				props.setProperty("customUrl",urlString);

				String name = "SYSDBA";
				boolean created = false;
				// A connection named SYSDBA is created and tested only when the store lacks one.
				// An existing SYSDBA entry is reused as stored, and the user and password
				// arguments are then not used for it.
				String qualified = Connections.ConnectionKey.createConnectionKey("IdeConnections", name).getQualifiedName();
				if (Connections.getInstance().getConnectionInfo(qualified) == null) {
					props.setProperty("user", user);
					props.setProperty("password", password);
					props.setProperty("SavePassword",Boolean.TRUE.toString());
					props.setProperty("role", "SYSDBA");
					// A failed test throws before anything is stored, and the outer catch turns
					// that into exit status 1.
					DatabaseConnections.getInstance().testConnection(props);
					ConnectionUtils.addConnToStore(name, props, null);
					created = true;
				}
				
				// now get connection
				DBUtil dbUtil = DBUtil.getInstance(qualified);
				// With raising disabled, query errors are only recorded; each checkResult(dbUtil)
				// call after a query turns the recorded exception into a RuntimeException.
				dbUtil.setRaiseError(false);
				conSys = Connections.getInstance().getConnection(qualified);
				
				// check user exists
				String userExists;
				String checkEx = USERCHECK.replace(USERNAME,reposUser);
				userExists = dbUtil.executeReturnOneCol(checkEx);
				checkResult(dbUtil);
				boolean repoUserExist = "1".equals(userExists); 

				// drop users and/or roles
				if (drop && repoUserExist) {
					String dropUsers = UTREPOSDROP.replace(USERNAME, reposUser);
					SQLPlusScriptUtils.runSqlReturnResult(dropUsers, conSys);
					repoUserExist = false;
				}

				if (!repoUserExist) {
					// create the user if required
					String createRepos = UTREPOSUSER.replace(USERNAME, reposUser).replace(PASSWORD, reposUser);
					String result = SQLPlusScriptUtils.runSqlReturnResult(createRepos, conSys);
					checkResult(result);
					
					//add new connection to the store
					props.setProperty("user",reposUser);
					props.setProperty("password",reposUser);
					props.setProperty("SavePassword", Boolean.TRUE.toString());
					props.remove("role");
					DatabaseConnections.getInstance().testConnection(props);
					ConnectionUtils.addConnToStore(reposUser, props, null);
					created = true;
				}

				// check roles exist
				String roleExists;
				// UT_REPO_ADMINISTRATOR is checked only when UT_REPO_USER exists. If either is
				// missing, the role script runs in full and creates both roles.
				checkEx = ROLECHECK.replace(USERNAME, "UT_REPO_USER");
				roleExists = dbUtil.executeReturnOneCol(checkEx);
				checkResult(dbUtil);
				boolean repoRoleExist = "1".equals(roleExists); 
				if (repoRoleExist) {
					// have user now check role
					checkEx = ROLECHECK.replace(USERNAME, "UT_REPO_ADMINISTRATOR");
					roleExists = dbUtil.executeReturnOneCol(checkEx);
					checkResult(dbUtil);
					repoRoleExist = "1".equals(roleExists); 
				}

				if (!repoRoleExist) {
					String result = SQLPlusScriptUtils.runSqlReturnResult(UTREPOSROLE, conSys);
					checkResult(result);
				}
				
				String rolePerms = UTREPOSPERMS.replace(USERNAME, reposUser);
				String result = SQLPlusScriptUtils.runSqlReturnResult(rolePerms, conSys);
				checkResult(result);
				
				// close connection
				conSys.close();
				
				// install the repository objects
				String qualREpos = Connections.ConnectionKey.createConnectionKey("IdeConnections", reposUser).getQualifiedName();;
				conSys = Connections.getInstance().getConnection(qualREpos);
				// Installs objects only into a schema that lacks a repository, then opens it
				// through the repository manager; failure there aborts with the BAD_REPO message.
				if (!RepositoryManager.doesRepositoryExist(conSys)) {
					RepositoryManager manager = new RepositoryManager();
					manager.installRepository(conSys);
					boolean success = UtAddin.getRepositoryManager().openConnectionWithChecks(qualREpos);
					if (!success) {
						throw new RuntimeException(UtAddinArb.get("BAD_REPO"));
					}
				}
            } catch (Throwable t) {
            	severe(t);
        		System.err.println("Unable to perform install");
        		System.exit(1);
            } finally {
            	if (conSys != null) {
                	try {
						conSys.close();
					} catch (SQLException e) {
						warn(e);
					}
            	}
            }
			// Reached only on success, because every failure path above exits.
			System.out.println("install completed");
		}

		/**
		 * Pairs with setRaiseError(false): the query result is ignored and only the recorded
		 * exception is checked.
		 */
		private void checkResult(DBUtil dbUtil) {
			SQLException e=dbUtil.getLastException();
			if(e != null) {
				throw new RuntimeException(e);
			}
			
		}

		/**
		 * Returns the script output unchanged when it lacks ERROR. Output such as "Error report
		 * ..." aborts the install through the outer catch.
		 */
		private String checkResult(String result) {
			if (result.contains(ERROR)) {
				throw new RuntimeException(result);
			}
			return result;
		}

		/**
		 * INSTALL returns from execute before reaching here, and any other command matches nothing
		 * and does nothing.
		 */
		private void branchExecute() {
			// branch based on command
    		if (_command.equals("RUN")) {
    			executeRun();
    		} else if (_command.equals("EXP")) {
    			executeExp();
    		} else if (_command.equals("IMP")) {
    			executeImp();
    		}
		}
    	
    	/**
    	 * Resolves -db to a connection id, points the data type reference at it, and runs the test
    	 * or suite there. When -id is given it takes precedence over -name. A -return id already
    	 * in use refuses the run. Objects whose name lookup comes back null abort with status 1.
    	 */
    	private void executeRun() {
    		// assume failure
    		StatusObject retValue = null;
    		try {

        		// get connection name
        		String conName = connectionName(_db);
        		if (conName == null) {
        			// not found so print msg then exit
	        		System.err.println("Connection name not found");
        			System.exit(1);
        		}
        		UtAddin.getDataTypeConnectionReference().setConnectionQualName(conName);
        		
        		// run a suite
        		Runner runner = new Runner(conName);
        		if (_type.equals("SUITE")) {
        			if (_return == null || !UtUtils.isReturnUsed(_return, "suite")) {
        				UtSuite suite = null;
        				if (_id == null) {
        					suite = new UtSuite(UtUtils.getSuiteId(_name));
        				} else {
        					suite = new UtSuite(_id);
        				}
        				// cant execute if not exist
        				if (suite.getSuiteName() == null) {
	        				System.err.println("Suite does not exist");
		        			System.exit(1);
        				}
        				retValue = runner.executeSuiteCMD(suite, _return, true, true);
        			} else {
            			System.out.println("Invalid return id specified, unable to execute");
            			System.exit(1);
        			}
        		} else if (_type.equals("TEST")) {
        			if (_return == null || !UtUtils.isReturnUsed(_return, "test")) {
        				UtTest test = null;
        				if (_id == null) {
        					test = new UtTest(UtUtils.getTestId(_name));
        				} else {
        					test = new UtTest(_id);
        				}
        				// cant execute if not exist
        				if (test.getTestName() == null) {
	        				System.err.println("Test does not exist");
		        			System.exit(1);
        				}
        				retValue = runner.executeTestCMD(test, _return, true, true);
        			} else {
            			System.out.println("Invalid return id specified, unable to execute");
            			System.exit(1);
        			}
        		} else {
        			System.err.println("Only tests and suites can be run");
        			System.exit(1);
        		}
        		
    		} catch (ConnectionCanceledException e) {
    			System.err.println("Cancelled");
    			System.exit(1);
    		} catch (Exception e) {
    			severe(e);
    			System.err.println("Unable to run test");
    			System.exit(1);
			} finally {
	    		// if we didnt get a log option and we have failed
				// then force to most detailed
	    		if (_log == null && !"UT_SUCCESS".equals(retValue.getStatus())) {
	    			_log = "3";
	    		}
    			// check logging for result
    			if (_log != null) {
    				// Level 3 prints return id, status and message; 2 prints status and message; 1
    				// prints status only; 0 or any other value prints nothing.
    				if (_log.equals("3")) {
		    			// everything
		    			System.out.println(retValue.getReturn());
		    			System.out.println(retValue.getStatus());
		    			System.out.println(retValue.getMessage());
    				} else if (_log.equals("2")) {
		    			// not return id
		    			System.out.println(retValue.getStatus());
		    			System.out.println(retValue.getMessage());
    				} else if (_log.equals("1")) {
		    			// just status
		    			System.out.println(retValue.getStatus());
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Maps -name to an id with the lookup for the current type, and exits with status 1 when
    	 * the lookup returns null. It is called only from export, where _type is set.
    	 */
    	private void getId() {
    		if (_type.equals("SUITE")) {
    			_id = UtUtils.getSuiteId(_name);
    		} else if (_type.equals("TEST")) {
    			_id = UtUtils.getTestId(_name);
    		} else if (_type.equals("VALIDATION")) {
        		_id = UtUtils.getLibValidationId(_name);
    		} else if (_type.equals("STARTUP")) {
        		_id = UtUtils.getLibStartupId(_name);
    		} else if (_type.equals("TEARDOWN")) {
        		_id = UtUtils.getLibTeardownId(_name);
    		} else if (_type.equals("QUERY")) {
        		_id = UtUtils.getLibDynamicValueQueryId(_name);
    		} 
			if (_id == null) {
    			System.err.println("Could not determine ID for object");
    			System.exit(1);
			}
    	}
    	
    	/**
    	 * Reads the -file file in the IDE encoding and prints one line per object imported or
    	 * skipped. The choice between import and skip comes from the conflict option, which
    	 * defaults to overwrite.
    	 */
    	private void executeImp() {
    		InputStreamReader reader = null;
    		// get reader for file
    		try {
				reader = new InputStreamReader(new FileInputStream(_file), IdeUtil.getIdeEncoding());
			} catch(Exception e) {
				warn(e);
    			System.err.println("Unable to access file: " + _file);
    			System.exit(1);
			}
    		
    		// do import
    		ImportManager impMgr = new ImportManager(reader, _conflictOption);
    		try {
    			impMgr.importObjects(new ImportListener() {
    				@Override
    				public void onImportTest(UtTest test) {
    					System.out.println("imported test '" + test.getTestName() + "'");
    				}
    				@Override
    				public void onImportSuite(UtSuite suite) {
    					System.out.println("imported suite '" + suite.getSuiteName() + "'");
    				}
    				@Override
    				public void onImportLibraryItem(UtLibraryItem item) {
    					System.out.println("imported library item '" + item.getRef().getName() + "'");
    				}
    				@Override
    				public void onSkipTest(UtTest test) {
    					System.out.println("skipped test '" + test.getTestName() + "'");
    				}
    				@Override
    				public void onSkipSuite(UtSuite suite) {
    					System.out.println("skipped suite '" + suite.getSuiteName() + "'");
    				}
    				@Override
    				public void onSkipLibraryItem(UtLibraryItem item) {
    					System.out.println("skipped library item '" + item.getRef().getName() + "'");
    				}
    			});
			} catch(Exception e) {
				severe(e);
    			System.err.println("Unable to perform import");
    			System.exit(1);
			} finally {
				// Closes the import manager whether or not importObjects threw.
				impMgr.close();
			}
    		
		}
    	
    	/**
    	 * FileOutputStream creates or truncates the -file file before anything is exported. -id is
    	 * used when given; otherwise getId resolves -name for the chosen type. Each type calls its
    	 * own export method.
    	 */
    	private void executeExp() {
    		OutputStreamWriter writer = null;
    		// get writer for file
    		try {
    			writer = new OutputStreamWriter(new FileOutputStream(_file), IdeUtil.getIdeEncoding());
			} catch(Exception e) {
				warn(e);
    			System.err.println("Unable to access file: " + _file);
    			System.exit(1);
			}
    		ExportManager expMgr = new ExportManager(writer, IdeUtil.getIdeEncoding());
    		try {
    			if (_type.equals("SUITE")) {
    				if (_id == null) {
    					getId();
    				}
    				expMgr.exportSuiteById(_id);
    			} else if (_type.equals("TEST")) {
    				if (_id == null) {
    					getId();
    				}
    				expMgr.exportTestById(_id);
    			} else if (_type.equals("VALIDATION")) {
    				if (_id == null) {
    					getId();
    				}
    				expMgr.exportLibValidationById(_id);
    			} else if (_type.equals("STARTUP")) {
    				if (_id == null) {
    					getId();
    				}
    				expMgr.exportLibStartupById(_id);
    			} else if (_type.equals("TEARDOWN")) {
    				if (_id == null) {
    					getId();
    				}
    				expMgr.exportLibTeardownById(_id);
    			} else if (_type.equals("QUERY")) {
    				if (_id == null) {
    					getId();
    				}
    				expMgr.exportLibDynamicValueQueryById(_id);
    			} 
			} catch(Exception e) {
				severe(e);
    			System.err.println("Unable to perform export");
    			System.exit(1);
			} finally {
				// Closes the export manager whether or not the export threw.
				expMgr.close();
			}
    		
		}

		/**
		 * Only RUN, EXP and IMP have detailed usage; for INSTALL nothing is printed and the method
		 * returns.
		 */
		private void detailUsage() {
    		// branch based on command
    		if (_command.equals("RUN")) {
    			runUsage();
    		} else if (_command.equals("EXP")) {
    			expUsage();
    		} else if (_command.equals("IMP")) {
    			impUsage();
    		}
		}

		/**
		 * Prints to standard error, then exits with status 0, so no later step of execute runs.
		 * The -log values match those read in executeRun.
		 */
		private void runUsage() {
			System.err.println("");
			System.err.println("unittest -run -test (-id <id>|-name <name>} -repo <connection name>\n\t -db <connection name> {-return <return id>} {-log <0,1,2,3>}");
			System.err.println("unittest -run -suite (-id <id>|-name <name>} -repo <connection name>\n\t -db <connection name> {-return <return id>} {-log <0,1,2,3>}");
			System.exit(0);
		}

		/**
		 * Lists one form per exportable type, matching the branches of executeExp; exits with
		 * status 0.
		 */
		private void expUsage() {
			System.err.println("");
			System.err.println("unittest -exp -test (-id <id>|-name <name>} -repo <connection name> -file < file name>");
			System.err.println("unittest -exp -suite (-id <id>|-name <name>} -repo <connection name> -file < file name>");
			System.err.println("unittest -exp -validation (-id <id>|-name <name>} -repo <connection name> -file < file name>");
			System.err.println("unittest -exp -startup (-id <id>|-name <name>} -repo <connection name> -file < file name>");
			System.err.println("unittest -exp -teardown (-id <id>|-name <name>} -repo <connection name> -file < file name>");
			System.err.println("unittest -exp -query (-id <id>|-name <name>} -repo <connection name> -file < file name>");
			System.exit(0);
		}

		/**
		 * Exits with status 0; the bracketed options set the import conflict option.
		 */
		private void impUsage() {
			System.err.println("");
			System.err.println("unittest -imp -repo <connection name> -file < file name> [-overwrite | -skip]");
			System.exit(0);
		}

		/**
		 * Unlike the detailed screens, it does not exit, so the caller returns normally
		 * afterwards.
		 */
		private void usage() {
			System.err.println(USAGE);
		}

    }


	/**
	 * Any non-empty argument list becomes a task, even one that doWork will answer with usage; an
	 * empty list prints usage to standard output and returns null, so no task runs.
	 */
	@Override
	public HeadlessTask<Void> parseCommandArguments(HeadlessCore core, String... args)
			throws InvalidCommandArgumentException {
		if (args.length > 0)  {
			// arguments given so create the task that processes them
			return new UnitTestTask("unit task", args );
		} else {
			// no arguments so just print out the usage
			System.out.println(getUsageString());
			return null;
		}
	}
	
	// get the usage to print out when the invalid command was specified
	@Override
	public String getUsageString() {
		// Returns the same static text that usage() prints inside the task.
		return UnitTestCommandLineProcessor.USAGE;
	}

}
