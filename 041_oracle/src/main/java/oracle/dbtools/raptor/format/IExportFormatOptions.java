/*
 * Declares, for one export format, which options it supports, their current values, and the
 * configuration key each option is saved under. The is...Supported methods say whether an option
 * applies at all. The boolean overloads of isCommit, isEnclosed and isQuerySaved take a new value
 * and return nothing, while their no-argument forms return the value.
 */
package oracle.dbtools.raptor.format;

import java.io.Writer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The options an export format offers (header, delimiter, enclosures, commit, query, ...) and
 * the configuration keys they are saved under.
 */
public interface IExportFormatOptions {
    boolean isColumnListFilterable();
    boolean isSeparateDataFileSupported();
    String getSeparateDataFileConfigKey();
    boolean isCommitSupported();
    boolean isCommit();
    void isCommit(boolean isCommit);
    String getCommitConfigKey();
    String getCommitRowsConfigKey();
    boolean isLineTerminatorSupported();
    void setLineTerminator(String lineTerminator);
    String getLineTerminatorConfigKey();
    boolean isDelimiterSupported();
    /**
     * This is separate from isDelimiterSupported: CSVFormatter in this document keeps its ','
     * delimiter yet answers false here.
     */
    boolean isDelimiterConfigurable();
    String getDefaultDelimiter();
    String getDelimiter();
    void setDelimiter(String delimiter);
    String getDelimiterConfigKey();
    boolean isEnclosuresSupported();
    void isEnclosed(boolean isEnclosed);
    boolean isEnclosed();
    String getEnclosureLeft();
    void setEnclosureLeft(String string);
    String getEnclosureRight();
    void setEnclosureRight(String string);
    String getEnclosuresConfigKey();
    String getEnclosureLeftConfigKey();
    String getEnclosureRightConfigKey();
    String getEnclosureRightDoubleConfigKey();
    boolean isEnclosureRightDoubleConfigurable();
    boolean isTableNameSupported();
    boolean isDataNameSupported();
    String getDataName();
    void setDataName(String dataName);
    String getDataNameConfigKey();
    boolean isQuerySupported();
    boolean isQuerySaved();
    void isQuerySaved(boolean isQuerySaved);
    String getQueryName();
    void setQueryName(String queryName);
    String getQueryConfigKey();
    String getQueryNameConfigKey();
    String getLineTerminator();
}
