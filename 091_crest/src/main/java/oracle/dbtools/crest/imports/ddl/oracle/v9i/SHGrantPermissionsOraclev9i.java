/*
 * Imports GRANT statements into the selected site's storage design, either as permission records
 * on a named object or as roles and system privileges added to users and roles. handle accepts a
 * line that starts with GRANT and contains TO, strips double quotes, and calls grantPermissions;
 * other lines go to the next handler. grantPermissions first resolves the grantees, then the
 * object after ON. With an object it finds or creates one permission record per grantee and fills
 * it through the init helpers; without one, each grantee gets the listed names as roles or system
 * privileges. The fields permissions, table and view carry this statement's state between those
 * helpers.
 */
package oracle.dbtools.crest.imports.ddl.oracle.v9i;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.ddl.DDLStatementHandler;
import oracle.dbtools.crest.imports.ddl.ObjectDoesNotExistException;
import oracle.dbtools.crest.model.ModelObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.CollectionTypeProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageObject;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;
import oracle.dbtools.crest.model.design.storage.oracle.CollectionTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ColumnProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DirectoryOracle;
import oracle.dbtools.crest.model.design.storage.oracle.ExternalTableOracle;
import oracle.dbtools.crest.model.design.storage.oracle.FunctionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PackageOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RoleOracle;
import oracle.dbtools.crest.model.design.storage.oracle.RoleSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StoredProcedureOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StructuredTypeProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserSetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PermissionsOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableProxyOraclev9i;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableViewProxyOraclev9i;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * This class parses for following statements
 * grant all on customers to pub
 * grant select, update (customer_num, customer_name) on customers to pub
 * grant execute on employees.fintotals to user1, user2
 * grant insert on sales to user3 with grant option
 * grant execute any procedure to user4
 * grant hr_clerk to user5 with admin option
 * grant select, usage on manager.employees to user6
 * grant read, write on manager.dira to user6
 * grant under on testtype1 to user6
 */

public class SHGrantPermissionsOraclev9i extends DDLStatementHandler {

	/**
	 * Permission record being filled for the current grantee. initPrivileges, initColumns,
	 * initOnObject, initTo and initHierarchyOption all write into it, so it must be set before any
	 * of them runs in the object-grant path.
	 */
	private PermissionsOraclev9i permissions;

	/**
	 * Storage design of the currently selected site, fetched again at the start of each statement.
	 */
	private StorageDesignOraclev9i storageDesign;

	/**
	 * Table proxy set by initOn when the ON target is a relational table; initColumns checks
	 * column names against it. grantPermissions sets it back to null at its end.
	 */
	private TableProxyOraclev9i table = null;
	/**
	 * View proxy set by initOn when the ON target is a relational view; initColumns uses it the
	 * same way as the table field.
	 */
	private TableViewProxyOraclev9i view = null;

	private static final Logger LOGGER = new Logger(SHGrantPermissionsOraclev9i.class);

	public SHGrantPermissionsOraclev9i(Design design) {
		super(design);

	}

	/**
	 * The check on GRANT ignores case. A thrown exception is logged, and the raw line is recorded
	 * as a failed statement, so one bad grant does not stop the rest of the import.
	 */
	public void handle(String line) {

		String s = clearCR(line);

		// Token.hasToken looks for TO as a token rather than as a plain substring. Lines without
		// it are not handled here.
		if (s.toUpperCase().startsWith("GRANT") && Token.hasToken(s, "TO")) {
			try {
				// object names are sometimes enclosed in ""
				this.statement = s.replaceAll("\"", "");
										
				grantPermissions();
				// Counted as imported only when grantPermissions returned without throwing.
				importLog.incrementImportedStatements();

			} catch (Exception e) {
				LOGGER.error(" Parsing " + s + " for Oracle failed!", e);
				// The original line is recorded, not the quote-stripped text.
				importLog.addFailedStatement(FormatCR(line, "\n"));

			}

		} else {

			nextHandler(line);
		}

	}

	/**
	 * Grantees are resolved before the target object, so users created for unknown grantee names
	 * exist even when the ON lookup finds nothing. A directory that cannot be found makes initOn
	 * throw, and the whole statement fails.
	 */
	private void grantPermissions() throws ObjectDoesNotExistException {

		RDBMSSite site = design.getSelectedRDBMSSite();
		storageDesign = (StorageDesignOraclev9i) design.getStorageDesign(site);

		if (storageDesign != null) {

			ArrayList users = initUsersOrRoles();

			// A null result means no object was named or found, so the privileges are handled as
			// roles or system privileges in the else branch.
			Object proxy = initOn();

			if (proxy != null) {

				for (int i = 0; i < users.size(); i++) {

					// Reusing a record that already matches the grantee and object lets repeated
					// grants on the same object build up in a single record.
					permissions = getPermissionForUser((StorageObject) users.get(i), proxy);
					if (permissions == null) {
						permissions = (PermissionsOraclev9i) storageDesign.getPermissionsSet().createPermissions();
					}

					if (permissions != null) {
						// Passing null selects the object-privilege path in initPrivileges. That
						// path also calls initColumns, which relies on the table or view field
						// that initOn set.
						initPrivileges(null);
						initOnObject(proxy);
						// initTo sets either the user or the role on the record, depending on the
						// grantee's type.
						initTo(users.get(i));
						initHierarchyOption();
					}
				}

			} else {
				for (int i = 0; i < users.size(); i++) {
					// System-privilege path: initPrivileges hands each listed name to
					// addPrivileges for this grantee.
					initPrivileges(users.get(i));
				}
			}
		}
		// Clearing these keeps the next statement from seeing this statement's record, table or
		// view.
		permissions = null;
		table = null;
		view = null;
	}

	/**
	 * Stores the ON target in the record field that matches its runtime type. For a column target
	 * only the owning table is stored; the column names themselves come from initColumns.
	 */
	private void initOnObject(Object proxy) {
		if (proxy instanceof TableProxyOracle) {
			permissions.setTable((TableProxyOracle) proxy);

		} else if (proxy instanceof TableViewProxyOracle) {
			permissions.setView((TableViewProxyOracle) proxy);

		} else if (proxy instanceof SnapshotOracle) {
			permissions.setSnapshot((SnapshotOracle) proxy);

		} else if (proxy instanceof SequenceOracle) {
			permissions.setSequence((SequenceOracle) proxy);

		} else if (proxy instanceof StoredProcedureOracle) {
			permissions.setProc((StoredProcedureOracle) proxy);

		} else if (proxy instanceof FunctionOracle) {
			permissions.setFunctionOracle((FunctionOracle) proxy);
		} else if (proxy instanceof PackageOracle) {
			permissions.setPackage((PackageOracle) proxy);
		} else if (proxy instanceof DirectoryOracle) {
			permissions.setDirectoryOracle((DirectoryOracle) proxy);
		} else if (proxy instanceof StructuredTypeProxyOracle) {
			permissions.setStructuredTypeOracle((StructuredTypeProxyOracle) proxy);
		} else if (proxy instanceof CollectionTypeProxyOracle) {
			permissions.setCollectionTypeOracle((CollectionTypeProxyOracle) proxy);
		} else if (proxy instanceof ExternalTableOracle) {
			permissions.setExternalTableOracle((ExternalTableOracle) proxy);
		} else if (proxy instanceof ColumnProxyOracle) {
			permissions.setColumnsTable(((ColumnProxyOracle) proxy).getTableProxy());
		}
	}

	/**
	 * Scans every existing record and compares grantee and object by reference. A column target
	 * matches a record whose columns table has the same object ID as the column's table and whose
	 * column lists, plain or with grant option, contain the column's name. Returns the first
	 * match, or null.
	 */
	private PermissionsOraclev9i getPermissionForUser(StorageObject user, Object proxy) {

		Iterator it = storageDesign.getPermissionsSet().iterator();
		ColumnProxyOracle column = null;

		if (proxy instanceof ColumnProxyOracle) {
			column = (ColumnProxyOracle) proxy;
		}

		PermissionsOraclev9i p = null;
		while (it.hasNext()) {
			p = (PermissionsOraclev9i) it.next();

			if ((p.getUser() == user || p.getRole() == user) && (p.getTable() == proxy || p.getView() == proxy
					|| p.getSnapshot() == proxy || p.getSequence() == proxy || p.getProc() == proxy
					|| p.getFunctionOracle() == proxy || p.getPackage() == proxy
					|| p.getDirectoryOracle() == proxy || p.getStructuredTypeOracle() == proxy
					|| p.getCollectionTypeOracle() == proxy || p.getExternalTableOracle() == proxy || (column != null
							&& p.getColumnsTable() != null
							&& p.getColumnsTable().getObjectID().equals(column.getTableProxy().getObjectID())
							&& (p.getColumns().contains(column.getName())
									|| p.getColumnsWithGrantOption().contains(column.getName()))))) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Resolves the object named after ON. The lookup order is: directory, relational table,
	 * relational view, then (with an optional schema prefix) sequence, procedure, function,
	 * package, external table, collection type, and structured type. The first hit wins. Returns
	 * null when there is no name or nothing matches; a directory that is not found throws instead.
	 */
	private Object initOn() throws ObjectDoesNotExistException {

		String on = Token.getStringAfterToken(statement, "ON");

		// In "grant on commit refresh on sales to u" the first ON starts the privilege name. The
		// text after it starts with COMMIT REFRESH, so the text after the next ON ("sales to u")
		// is used instead.
		if (on.toUpperCase().startsWith("COMMIT REFRESH")) {
			on = Token.getStringAfterToken(on, "ON");
		}
		if (on.toUpperCase().startsWith("DIRECTORY ")) {
			// After DIRECTORY only the directory set is searched, and the name is used without any
			// schema split.
			String dirName = Token.getQuotedNameAfterToken(on, "DIRECTORY");
			DirectoryOracle directory = (DirectoryOracle)storageDesign.getDirectorySet().getByName(dirName);
			if (directory!= null) {
			    return directory;
			} else {
			    throw new ObjectDoesNotExistException(dirName);
			}
				
		} else {
			// Takes the first name, which may be quoted. Double quotes were already removed in
			// handle.
			on = Token.getFirstName(on, '"', '"');

			if (!on.equalsIgnoreCase("")) {
				RelationalDesign relationalDesign = ((StorageDesignOraclev9i) storageDesign).getPhysicalDesign();

				Table relationalTable = (Table) relationalDesign.getTableSet().getByName(on);

				if (relationalTable != null) {
					
					table =  (TableProxyOraclev9i)  storageDesign.getProxy(relationalTable);
					if (table != null) {

						// A bracketed list before ON means a column grant; the first listed column
						// is looked up, so the table's column proxy is returned instead of the
						// table.
						String columns = Token.getValBetweenBrackets(Token.getStringBefore(statement, "ON"));
						if (!columns.equals("")) {
							int commaIndex = columns.indexOf(',');
							return table.getColumnProxyByName((commaIndex > -1 ? columns.substring(0, commaIndex) : columns).trim());
						} else {
							// A table that has a snapshot yields the snapshot, so the grant is
							// recorded against the snapshot.
							if (table.getSnapshot() != null) {
								return table.getSnapshot();
							} else {
								return table;
							}
						}
					}

				} else {
					TableView relationalView = (TableView) relationalDesign.getTableViewSet().getByName(on);
					if (relationalView != null) {
						
						view = (TableViewProxyOraclev9i)  storageDesign.getProxy(relationalView);
						return view;
					} else {
						String userName = "";
						String objName = on;

						// A schema prefix is split off at the first dot. For example, "hr.seq1"
						// gives schema "hr" and object "seq1"; without a dot the schema stays
						// empty and lookups go by name alone.
						int dotIndex = on.indexOf('.');
						
						if (dotIndex > -1) {	
							userName = on.substring(0, dotIndex);
							objName = on.substring(dotIndex + 1);
						}

						SequenceOracle sequence;
						
						if (userName.equals("")) {
							sequence = (SequenceOracle) storageDesign.getSequenceSet().getByName(objName);
						} else {
							sequence = (SequenceOracle) storageDesign.getSequenceSet().getByUserSchemaAndName(userName, objName);
						}
						if (sequence != null) {
							return sequence;
						} else {
						    StoredProcedureOracle proc;
						    
	                        if (userName.equals("")) {
	                            proc = (StoredProcedureOracle) storageDesign.getStoredProcedureSet().getByName(objName);
	                        } else {
	                            proc = storageDesign.getStoredProcedureSet().getByOwnerAndName(userName, objName);
	                        }
	                        if (proc != null) {
	                            return proc;
	                        } else {
	                            FunctionOracle func;
	                            
	                            if (userName.equals("")) {
	                                func = (FunctionOracle) storageDesign.getFunctionSet().getByName(objName);
	                            } else {
	                                func = storageDesign.getFunctionSet().getByOwnerAndName(userName, objName);
	                            }
	                            
	                            if (func != null) {
	                                return func;
	                            } else {
	                                PackageOracle pack;
	                                
	                                if (userName.equals("")) {
	                                    pack = (PackageOracle) storageDesign.getPackageSet().getByName(objName);
	                                } else {
	                                    pack = storageDesign.getPackageSet().getByOwnerAndName(userName, objName);
	                                }
	                                
	                                if (pack != null) {
	                                    return pack;
	                                } else {
	                                    ExternalTableOracle extTable;
	                                    
	                                    if (userName.equals("")) {
	                                        extTable = (ExternalTableOracle) storageDesign.getExternalTableSet().getByName(objName);
	                                    } else {
	                                        extTable = storageDesign.getExternalTableSet().getByOwnerAndName(userName, objName);
	                                    }
	                                    
	                                    if (extTable != null) {
	                                        return extTable;
	                                    } else {
	                                        CollectionTypeProxy collectionType;
	                                        
	                                        if (userName.equals("")) {
	                                            collectionType = storageDesign.getCollectionTypeProxySet().getByName(objName);
	                                        } else {
	                                            collectionType = storageDesign.getCollectionTypeProxySet().getByOwnerAndName(userName, objName);
	                                        }
	                                        
	                                        if (collectionType != null) {
	                                            return collectionType;
                                            } else {
                                                StructuredTypeProxy structuredType;
                                                
                                                if (userName.equals("")) {
                                                    structuredType = storageDesign.getStructuredTypeProxySet().getByName(objName);
                                                } else {
                                                    // Structured types are looked up by schema and name;
                                                    // the earlier kinds are looked up by owner, or for
                                                    // sequences by user schema, and name.
                                                    structuredType = storageDesign.getStructuredTypeProxySet().getBySchemaAndName(userName, objName);
                                                }
                                                
                                                if (structuredType != null) {
                                                    return structuredType;
                                                }
	                                        }
	                                    }
	                                }
	                            }
	                        }
						}
					}

				}
			}
		}

		return null;
	}

	/**
	 * The TO text is recomputed only to check that it is not empty. The grantee passed in was
	 * already resolved by initUsersOrRoles, and it is stored as user or role by its type.
	 */
	private void initTo(Object object) {
		String to = Token.getStringAfterToken(statement, "TO").trim();
		// Clauses such as WITH GRANT OPTION are cut off so they are not read as grantee names.
		if (Token.hasToken(to, "WITH")) {
			to = Token.getStringBeforeToken(to, "WITH");
		}

		if (!to.equalsIgnoreCase("")) {
			if (object instanceof UserOracle) {
				permissions.setUser((UserOracle) object);
			} else if (object instanceof RoleOracle) {
				permissions.setRole((RoleOracle) object);
			}
		} else {
			LOGGER.error("SHGrantPermissionsOracle.initTo(): wrong syntax!");
			importLog.addError("Wrong syntax near TO in statement " + statement);
		}
	}

	/**
	 * Splits the text between TO and any WITH on commas, and looks up each name first among users
	 * and then among roles. A name found in neither set becomes a new user, stamped by the
	 * relational design. For example, "to user1, hr_clerk with admin option" gives the list
	 * [user1, hr_clerk]. An empty TO text is logged and yields an empty list.
	 */
	private ArrayList initUsersOrRoles() {
		String to;
		ArrayList list = new ArrayList();
		to = Token.getStringAfterToken(statement, "TO").trim();
		if (Token.hasToken(to, "WITH")) {
			to = Token.getStringBeforeToken(to, "WITH");
		}

		if (!to.equalsIgnoreCase("")) {
			UserSetOracle users = ((StorageDesignOraclev9i) storageDesign).getUserSet();
			RoleSetOracle roles = ((StorageDesignOraclev9i) storageDesign).getRoleSet();
			
			StringTokenizer tokenizer = new StringTokenizer(to, ",");
			String userOrRole = null;
			while (tokenizer.hasMoreTokens()) {
				userOrRole = tokenizer.nextToken().trim();
				// Square brackets around a name are removed before the lookup.
				userOrRole = Token.getValBetweenSquareBrackets(userOrRole);
				ModelObject user = users.getByName(userOrRole);
				if (user != null) {
					list.add(user);

				} else {
					ModelObject role =  roles.getByName(userOrRole);
					if (role != null) {
						list.add(role);
					} else {
					
					    user = users.createUser();
	                    user.setName(userOrRole);
	                    design.getRelationalDesign().stampModelObjectDDL(user);               
	                    list.add(user);
					}
				}
			}

		} else {
			LOGGER.error("SHGrantPermissionsOracle.initUsersOrRoles(): wrong syntax!");
			importLog.addError("Wrong syntax near INIT USER in statement " + statement);
		}

		return list;
	}

	/**
	 * With a grantee object, which is the system-privilege path, the privileges are the text
	 * between GRANT and TO. With null, they are the text before the ON that introduces the object,
	 * and any bracketed column list is passed to initColumns. For example, "grant select, update
	 * (a) on t to u" yields columns "a", then the privileges SELECT and UPDATE.
	 */
	private void initPrivileges(Object object) {

		String priv = Token.getStringAfterToken(statement, "GRANT");
		// WITH GRANT OPTION applies to every privilege in the statement, not to single ones.
		boolean hasGrantOption = statement.toUpperCase().indexOf("WITH GRANT OPTION") > -1;

		if (object != null) {
			priv = Token.getStringBeforeToken(priv, "TO");
		} else {
			
			String privUpper = priv.toUpperCase();
			int onCommitIndex = privUpper.indexOf("ON COMMIT REFRESH");
			// When ON COMMIT REFRESH is absent, onCommitIndex is -1 and the search starts at 0.
			// When it is present, the search starts just after that phrase's position, so its
			// leading ON is not taken as the object's ON.
			int onIndex = privUpper.indexOf(" ON ", onCommitIndex + 1);
			
			if (onIndex >= 0) { 
				priv = priv.substring(0, onIndex);
			}
			
			if (Token.hasCloseAndOpenBrackets(priv)) {
				String columns = Token.getValBetweenBrackets(priv).trim();
				// The privilege text before the bracket is kept, still not upper-cased, both for
				// initColumns and for the privilege split below.
				priv = Token.getStringBefore(priv, "(");
				initColumns(columns, priv, hasGrantOption);
			}
		}	
			
		priv = priv.trim().toUpperCase();
		// Each comma-separated privilege is stored separately, upper-cased and trimmed.
		StringTokenizer tokenizer = new StringTokenizer(priv, ",");

		while (tokenizer.hasMoreTokens()) {

			String pr = tokenizer.nextToken().trim();
			if (object != null) {
				addPrivileges(object, pr);
			} else if (hasGrantOption) {
				permissions.setPrivilegesWithGrantOption(pr);
			} else {
				permissions.setPrivileges(pr);
			}
		}

	}

	/**
	 * Each name counts as a granted role if the role set contains it; otherwise it is a system
	 * privilege. WITH ADMIN OPTION applies to every name in the statement.
	 */
	private void addPrivileges(Object object, String privileges) {

		boolean withAdminOption = statement.toUpperCase().indexOf("WITH ADMIN OPTION") > -1;
		RoleOracle grantedRole = (RoleOracle) ((StorageDesignOraclev9i) storageDesign)
				.getRoleSet().getByName(privileges);

		// Grantees that are neither users nor roles are left unchanged.
		if (object instanceof UserOracle) {
			//privilege in the list are roles or system privilege
			if (grantedRole != null) {
				if (withAdminOption) {
					((UserOracle) object).setRolesWithAdminOption(privileges);

				} else {
					((UserOracle) object).setRoles(privileges);
				}

			} else {
				if (withAdminOption) {
					((UserOracle) object).setPrivilegesWithAdminOption(privileges);
				} else {
					((UserOracle) object).setPrivileges(privileges);
				}
			}

		} else if (object instanceof RoleOracle) {
			//privilege in the list are roles or system privilege
			if (grantedRole != null) {
				if (withAdminOption) {
					((RoleOracle) object).setRolesWithAdminOption(privileges);

				} else {
					((RoleOracle) object).setRoles(privileges);
				}

			} else {
				if (withAdminOption) {
					((RoleOracle) object).setPrivilegesWithAdminOption(privileges);
				} else {
					((RoleOracle) object).setPrivileges(privileges);
				}
			}

		}
	}

	/**
	 * Records each listed column that exists on the current table or view. Because && binds
	 * tighter than ||, a name that matches a view column is kept without the empty-name check.
	 */
	private void initColumns(String columns, String priv, boolean hasGrantOption) {

		StringTokenizer tokenizer = new StringTokenizer(columns, ",");

		String column = null;
		while (tokenizer.hasMoreTokens()) {
			column = tokenizer.nextToken().trim();
			if (!column.equalsIgnoreCase("") && table != null && table.getColumnProxyByName(column) != null
					|| view != null && view.getColumnProxyByName(column) != null) {
				// The stored entry joins the column name and the privilege text. For example,
				// column "a" with privilege text "update" gives "a, update".
				column = column + ", " + priv;

				if (hasGrantOption) {
					permissions.setColumnListWithGrantOption(column);
				} else {
					permissions.setColumnList(column);
				}
			}
		}
	}

	private void initHierarchyOption() {

		// YES when the statement contains WITH HIERARCHY OPTION in any case; otherwise NO is
		// written explicitly, including on a reused record.
		if (statement.toUpperCase().indexOf("WITH HIERARCHY OPTION") > -1) {
			permissions.setHierarchyOption("YES");
		} else {
			permissions.setHierarchyOption("NO");
		}
	}
}
