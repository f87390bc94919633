package oracle.dbtools.crest.imports.ddl.oracle;

import java.util.StringTokenizer;

import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.imports.ddl.DDLStatementHandler;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.TableProxy;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionAttributeOracle;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.HierarchyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.LevelOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxySetOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * Parses a line which contains create dimension statement.
 */
public class SHCreateDimensionOracle extends DDLStatementHandler {

	private String line;
	private static final Logger LOGGER = new Logger(SHCreateDimensionOracle.class);

	private DimensionOracle dimension;
	private StorageDesignOracle storageDesign;

	/**
	 * Creates a new instance of <code>SHCreateDimensionOracle</code> handler for
	 * the DDL statement.
	 * 
	 * @param design
	 *          the current Design
	 */
	public SHCreateDimensionOracle(Design design) {
		super(design);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.crest.imports.ddl.DDLStatementHandler
	 * #handle(java.lang.String)
	 */
	public void handle(String line) {
		String statement = clearCR(line);
		this.line = line;
		// The test runs on the CR-cleared text, while the raw line is kept so a failed statement
		// can be logged as it was written.
		if (Token.startsWithString(statement, "create dimension ")) {
			parseDimension(statement);
		}
		else {
			nextHandler(line);
		}
	}

	/**
	 * Any exception aborts the whole statement and records it as failed. A statement is counted as
	 * imported even when no storage design or dimension exists.
	 */
	private void parseDimension(String statement) {
		try {
			this.statement = statement;
			RDBMSSite site = design.getSelectedRDBMSSite();
			storageDesign = (StorageDesignOracle) design.getStorageDesign(site);
			if (storageDesign != null) {
				dimension = storageDesign.getDimensionSet().createDimension();
				if (dimension != null) {
					// add a name
					initName();
					// add level
					initLevels();
					// initialize hierarchies
					initHierarchies();
					// initialize attributes
					initAttributes();
					design.getRelationalDesign().stampModelObjectDDL(dimension);
				}
			}

			importLog.incrementImportedStatements();

		}
		catch (Exception e) {
			LOGGER.error(" Parsing " + statement + " for Oracle failed!", e);
			importLog.addFailedStatement(FormatCR(line, "\n"));
		}
	}

	/**
	 * Initializes the name and the owner of the Dimension.
	 */
	private void initName() {
		// init name
		String name = Token.getQuotedNameAfterToken(statement, "DIMENSION").trim();
		// Only the first dot splits owner from name. An owner not found in the user set is skipped
		// silently, but the prefix is still stripped.
		if (name.indexOf('.') > -1) {
			String ownerName = name.substring(0, name.indexOf('.'));
			UserOracle owner = (UserOracle) storageDesign.getUserSet().getByName(ownerName);
			if (owner != null) {
				dimension.setUser(owner);
			}
			name = name.substring(name.indexOf('.') + 1);
		}
		dimension.setName(name);
	}

	/**
	 * Initializes the Levels of the Dimension.
	 */
	private void initLevels() {
		// init levels
		// cut string
		int index = statement.toUpperCase().indexOf("LEVEL ");
		if (index > -1) {
			String levels = statement.substring(index);
			// check if there are more commands after level command
			if (Token.hasToken(levels, "HIERARCHY")) {
				// HIERARCHY is cut before ATTRIBUTE, so each level chunk holds only LEVEL clauses.
				levels = Token.getStringBeforeToken(levels, "HIERARCHY");
			}
			if (Token.hasToken(levels, "ATTRIBUTE")) {
				levels = Token.getStringBeforeToken(levels, "ATTRIBUTE");
			}
			// split levels
			while (Token.hasToken(levels, "LEVEL")) {
				String currLevel;
				// if there is more than one level
				if (levels.toUpperCase().indexOf("LEVEL ", 5) > -1) {
					currLevel = levels.substring(0, levels.toUpperCase().indexOf("LEVEL ", 5));
					levels = levels.substring(levels.toUpperCase().indexOf("LEVEL ", 5));
				}
				else {
					currLevel = levels;
					levels = "";
				}
				// cut "Level keyword"
				currLevel = Token.cutFirstToken(currLevel);
				// Level name without quotes
				String levelName = Token.getFirstName(currLevel, '"', '"');
				// create level object
				LevelOracle level = (LevelOracle) (storageDesign.getLevelSet().createLevel());
				// set name
				level.setName(levelName);
				// add level to the dimension
				level.setDimension(dimension);
				design.getRelationalDesign().stampModelObjectDDL(level);
				String columns = Token.getStringAfterToken(currLevel, "IS");
				// check if there are more Level commands
				if (Token.hasToken(columns, "HIERARCHY")) {
					columns = Token.getStringBeforeToken(columns, "HIERARCHY");
				}
				if (Token.hasToken(columns, "ATTRIBUTES")) {
					columns = Token.getStringBeforeToken(columns, "ATTRIBUTES");
				}
				// add columns to the level object
				// check if more than one column
				if (!"".equalsIgnoreCase(columns)) {
					if ((columns.charAt(0) == '(') && (Token.hasCloseAndOpenBrackets(columns))) {
						String between = Token.getValBetweenBrackets(columns);
						StringTokenizer colTokenizer = new StringTokenizer(between, ",");
						while (colTokenizer.hasMoreElements()) {
							addLevelColumn(level, colTokenizer.nextToken());
						} // endwhile
					}
					else {
						addLevelColumn(level, columns);
					} // endif

				} // endif
			} // endwhile
		} // endif
	} // end initLevels

	/**
	 * Refer to a column of a level.
	 */
	private void addLevelColumn(LevelOracle level, String colName) {
		// The last dot separates the column, and the dot before it separates the user. For
		// example, "u.t.c" gives user "u", table "t" and column "c".
		int dotIndex = colName.lastIndexOf('.');
		// columns are full qualified
		if (dotIndex > -1) {
			String userName = null;
			// left part is tableName
			String tableName = colName.substring(0, dotIndex).trim();
			// get the column name
			colName = colName.substring(dotIndex + 1).trim();
			// look for a user name
			int tableDotIndex = tableName.lastIndexOf('.');
			if (tableDotIndex > -1) {
				userName = tableName.substring(0, tableDotIndex);
				tableName = tableName.substring(tableDotIndex + 1);
			}
			// get the table from storeDesign tableProxySet
			TableProxy table = ((TableProxySetOracle) storageDesign.getTableProxySet()).getByLongName(tableName, userName);
			if (table != null) {
				colName = Token.getName(colName);
				// related ColumnProxy
				ColumnProxy col = table.getColumnProxyByName(colName);
				// add to the level object
				if (col != null) {
					// Each matched column sets the level table again, so the table of the last
					// resolved column wins.
					level.setColumns(col.getObjectID());
					level.setLevelTable(table);
				} // endif
			} // endif
		} // endif
		// only columns names without table name is available
		// not part of the specification
	}

	/**
	 * Initializes the Hierarchies of the Dimension.
	 */
	private void initHierarchies() {
		// initialize hierarchies
		// cut string
		int index = statement.toUpperCase().indexOf("HIERARCHY ");
		if (index > -1) {
			String hierarchies = statement.substring(index);
			// spit hierarchies
			while (Token.hasToken(hierarchies, "HIERARCHY")) {
				String currHierarchy;
				// if there is more than one hierarchy
				if (hierarchies.toUpperCase().indexOf("HIERARCHY ", 9) > -1) {
					currHierarchy = hierarchies.substring(0, hierarchies.toUpperCase().indexOf("HIERARCHY ", 9));
					hierarchies = hierarchies.substring(hierarchies.toUpperCase().indexOf("HIERARCHY ", 9));
				}
				else {
					currHierarchy = hierarchies;
					hierarchies = "";
				}
				// cut "Hierarchy keyword"
				currHierarchy = Token.cutFirstToken(currHierarchy);

				// get hierarchy name
				String hierName = Token.getFirstName(currHierarchy, '"', '"');
				// remove "quotes around the name
				hierName = Token.getName(hierName);
				// create hierarchy object
				HierarchyOracle h = (HierarchyOracle) (storageDesign.getHierarchySet().createHierarchy());
				// set name
				h.setName(hierName);
				// add hierarchy to the dimension
				h.setDimension(dimension);
				design.getRelationalDesign().stampModelObjectDDL(h);
				// Possible input
				// Hierarchy hierarchy-name
				// (level1 [CHILD OF
				// [level2 [CHILD OF ...]]])
				// JOIN KEY (join key clauses)
				// {HIERARCHY hierarchy-name ... |
				// ATTRIBUTE dimension-attribute ...}
				if (Token.hasToken(currHierarchy, "ATTRIBUTE")) {
					currHierarchy = Token.getStringBeforeToken(currHierarchy, "ATTRIBUTE");
				}
				// parse the String until Brackets
				currHierarchy = Token.getValBetweenBrackets(currHierarchy, 1);
				// delimiters between inner brackets could exist
				// the brackets consist the values, that can be CHILDrens
				// or joinings
				// CHILD OF definition is allowed only in the brackets
				// level1 CHILD OF level2 CHILD OF level3 CHILD OF ...
				String joins = "";
				String levels;
				int ind = currHierarchy.toUpperCase().indexOf("JOIN KEY ");
				if (ind > -1) {
					levels = Token.getStringBeforeToken(currHierarchy, "JOIN");
					// the rest starting with the first "JOIN KEY" holds the joins
					joins = currHierarchy.substring(ind);
				}
				else {
					levels = currHierarchy;
				} // endif
				// levels now: level1 CHILD OF level2 CHILD OF level3 ...
				// joins now: JOIN key (clauses) JOIN KEY (clauses) ...
				while (!levels.equalsIgnoreCase("")) {
					String currLevel;
					// The presence check and the cut position are both found in upper case.
					if (levels.toUpperCase().indexOf("CHILD OF") > -1) {
						currLevel = (levels.substring(0, levels.toUpperCase().indexOf("CHILD OF"))).trim();
						levels = Token.getStringAfter(levels, "CHILD OF");
					}
					else {
						currLevel = levels;
						levels = "";
					}
					// now levels is e.g. level2 CHILD OF level3,
					// currLevel is level1. " level2 CHILD OF level 3" and "
					// level1" would be the result of the last two Statements
					// get the name of the level without qoutes
					currLevel = Token.getFirstName(currLevel, '"', '"');
					// look for a level in dimension
					LevelOracle level = dimension.getLevelByName(currLevel);
					// Names that do not match a level already created by initLevels are dropped.
					// This is why initLevels must run before this method.
					if (level != null) {
						h.setLevels(level.getObjectID());
					}
				} // endwhile
				// add clauses of the join keys
				if (!joins.equalsIgnoreCase("")) {
					while (!joins.equalsIgnoreCase("")) {
						String currJoin;
						// Offset 7 skips the current "JOIN KEY". Each join clause is stored as raw
						// text, including its keyword.
						if (joins.toUpperCase().indexOf("JOIN KEY", 7) > -1) {
							currJoin = (joins.substring(0, joins.toUpperCase().indexOf("JOIN KEY", 7))).trim();
							joins = joins.substring(joins.toUpperCase().indexOf("JOIN KEY", 7));
						}
						else {
							currJoin = joins.trim();
							joins = "";
						}
						h.setJoins(currJoin);
					} // endwhile
				} // endif
			} // endwhile
		} // endif
	} // end initHierarchies

	/**
	 * Initializes the DimensionAttributes of the Dimension.
	 */
	private void initAttributes() {
		// initialize attributes
		// cut string
		int index = statement.toUpperCase().indexOf("ATTRIBUTE ");
		if (index > -1) {
			// cud the attributes
			String attributes = statement.substring(index);
			// split attributes
			while (attributes.toUpperCase().indexOf("ATTRIBUTE ") > -1) {
				String currAttr;
				// there is more than one attribute
				if (attributes.toUpperCase().indexOf("ATTRIBUTE ", 9) > -1) {
					currAttr = attributes.substring(0, attributes.toUpperCase().indexOf("ATTRIBUTE ", 9));
					attributes = attributes.substring(attributes.toUpperCase().indexOf("ATTRIBUTE ", 9));
				}
				else {
					currAttr = attributes;
					attributes = "";
				}
				// cut attribute keyword
				currAttr = Token.cutFirstToken(currAttr);
				// create new Attribute
				DimensionAttributeOracle attr = (DimensionAttributeOracle) (storageDesign.getDimensionAttributeSet()
						.createDimensionAttribute());
				// The first name after ATTRIBUTE is treated as the level name. If no level has
				// that name, the attribute keeps a null level.
				design.getRelationalDesign().stampModelObjectDDL(attr);
				attr.setDimension(dimension);
				// get level name if exists
				String levelName = Token.getFirstName(currAttr, '"', '"');
				LevelOracle level = dimension.getLevelByName(levelName);
				if (level != null) {
					attr.setLevel(level);
				}
				// If DETERMINES is missing, an empty result makes charAt(0) throw. The catch in
				// parseDimension then marks the whole statement as failed.
				String columns = Token.getStringAfterToken(currAttr, "DETERMINES");
				// add column(s)
				if ((columns.charAt(0) == '(') && (Token.hasCloseAndOpenBrackets(columns))) {
					// get the columns in brackets
					columns = Token.getValBetweenBrackets(columns);
					// columns in "columns" are split by ','
					StringTokenizer colTokenizer = new StringTokenizer(columns, ",");
					// add all columns to the attr object
					while (colTokenizer.hasMoreElements()) {
						addAttributeColumn(attr, level, (colTokenizer.nextToken()).trim());
					} // endwhile
				}
				else {
					addAttributeColumn(attr, level, columns);
				} // endif
			} // endwhile
		} // endif
	} // end initAttributes

	/**
	 * Refer to a column.
	 */
	private void addAttributeColumn(DimensionAttributeOracle attr, LevelOracle level, String colName) {
		TableProxy table = null;
		int dotIndex = colName.lastIndexOf('.');
		// columns are full qualified
		if (dotIndex > -1) {
			String userName = null;
			// left part is tableName
			String tableName = colName.substring(0, dotIndex).trim();
			// get the column name
			colName = colName.substring(dotIndex + 1).trim();
			// look for a user name
			int tableDotIndex = tableName.lastIndexOf('.');
			if (tableDotIndex > -1) {
				userName = tableName.substring(0, tableDotIndex);
				tableName = tableName.substring(tableDotIndex + 1);
			}
			// get the table from storeDesign tableProxySet
			table = ((TableProxySetOracle) storageDesign.getTableProxySet()).getByLongName(tableName, userName);
		}
		// An unqualified column, or one whose table is not found, falls back to the level's table.
		// This only works once the level has a column set through initLevels.
		if (table == null) {
			if (level != null) {
				// get the table
				table = level.getLevelTable();
			}
		}
		// add to the Attribute object
		if (table != null) {
			colName = Token.getName(colName);
			// related ColumnProxy
			ColumnProxy col = table.getColumnProxyByName(colName);
			if (col != null) {
				attr.setColumns(col.getObjectID());

			}
		}
	} // end addAttributeColumn
}
