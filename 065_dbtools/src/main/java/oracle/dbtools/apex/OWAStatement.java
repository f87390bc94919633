/*
 * Defines the four PL/SQL blocks the gateway runs against the database, each prebuilt once as a
 * Statement with named, typed IN/OUT binds. INIT loads the CGI environment and resets the htp
 * buffer, GET_PAGE collects the page held in that buffer along with file-download details, and the
 * two DOWNLOAD entries return the document staged by wpg_docload as a stream. Callers get either
 * the Statement itself or its encoded text.
 */
package oracle.dbtools.apex;

import java.io.InputStream;
import java.io.Reader;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;

/**
 * The statements used to access OWA.
 */
public enum OWAStatement {

	/**
	 * Each constant takes a field of the nested Statements class; enum constants must come first
	 * in an enum body and cannot use the enum's own static fields during construction, so keeping
	 * the SQL in a nested class lets it be initialized on first access.
	 */
	DOWNLOAD_BFILE( Statements.DOWNLOAD_BFILE_STMT ),
	DOWNLOAD_BLOB( Statements.DOWNLOAD_BLOB_STMT ),
	GET_PAGE( Statements.GET_PAGE_STMT ),
	INIT( Statements.INIT_STMT );
	
	/**
	 * @return The statement for this entry.
	 */
	public Statement stmt() {
		return stmt;
	}
	
	/**
	 * @return Statement as text, properly encoded.
	 */
	public String text() {
		// Returns the StatementBuilder-encoded form rather than the raw SQL string.
		return StatementBuilder.encode( stmt );
	}
	
	// Lifecycle //
	
	private OWAStatement( final Statement stmt ) {
		this.stmt = stmt;
	}
	
	// Nested Types //
	
    private static final class Statements {
    	/**
    	 * Opens the BFILE with dbms_lob.fileopen before binding it, and reads it back through the
    	 * content OUT bind as an InputStream.
    	 */
    	private static final String DOWNLOAD_BFILE_SQL = "declare l_bfile bfile; begin wpg_docload.get_download_bfile(p_bfile=>l_bfile); dbms_lob.fileopen(l_bfile); :content := l_bfile; end;";
    	private static final Statement DOWNLOAD_BFILE_STMT = StatementBuilder.call().append( DOWNLOAD_BFILE_SQL ).parameter( "content", InputStream.class, ParameterAccess.OUT ).build();
    	private static final String DOWNLOAD_BLOB_SQL = "begin wpg_docload.get_download_blob(p_blob=>:content); end;";
    	private static final Statement DOWNLOAD_BLOB_STMT = StatementBuilder.call().append( DOWNLOAD_BLOB_SQL ).parameter( "content", InputStream.class, ParameterAccess.OUT ).build();
		/**
		 * Joins the non-empty lines returned by OWA.GET_PAGE in a varchar2 buffer. When the next
		 * line would push it past 32766 bytes, the buffer is flushed to a temporary CLOB and
		 * restarts with that line: 20000 bytes held plus a 15000-byte line flushes the 20000 and
		 * keeps the 15000. Once a CLOB exists the remainder is flushed too and :text is cleared;
		 * if :text cannot take the buffer (value_error) it also goes to the CLOB, so :lob stays
		 * unset unless a CLOB was needed.
		 */
		private static final String GET_PAGE_SQL = "declare\n" +
    			" nlns        number := 99999999999;\n" +
    			" l_clob      CLOB;\n" +
    			" lines       htp.htbuf_arr;\n" +
    			" l_buff      varchar2(32767);\n" +
    			" l_clob_init boolean:= false;\n" +
    			" l_file      varchar2(5);\n" +
    			" l_doc_info  varchar2(1000);\n" +
    			"begin\n" +
    			" OWA.GET_PAGE(lines, nlns);\n" +
    			" if (nlns > 0) then\n" +
    			"  for i in 1..nlns loop\n" +
    			"   if (length(lines(i)) > 0) then\n" +
    			"    if ((lengthb(l_buff) + lengthb(lines(i)))  > 32766) then\n" +
    			"     if (NOT l_clob_init) then\n" +
    			"      dbms_lob.createtemporary(l_clob, TRUE);\n" +
    			"      dbms_lob.open(l_clob, dbms_lob.lob_readwrite);\n" +
    			"      l_clob_init:=true;\n" +
    			"     end if;\n" +
    			"     dbms_lob.writeappend(l_clob,length(l_buff),l_buff);\n" +
    			"     l_buff := lines(i);\n" +
    			"    else\n" +
    			"     l_buff := l_buff || lines(i);\n" +
    			"    end if;\n" +
    			"   end if;\n" +
    			"  end loop;\n" +
    			" end if;\n" +
    			" if (l_clob_init) then\n" +
    			"  dbms_lob.writeappend(l_clob,length(l_buff),l_buff);\n" +
    			"  l_buff := '';\n" +
    			" end if;\n" +
    			" begin\n" +
    			"  :text := l_buff;\n" +
    			" exception when value_error then\n" +
    			"  if (not l_clob_init) then\n" +
    			"   dbms_lob.createtemporary(l_clob, true);\n" +
    			"   dbms_lob.open(l_clob, dbms_lob.lob_readwrite);\n" +
    			"   l_clob_init:=true;\n" +
    			"  end if;\n" +
    			"  dbms_lob.writeappend(l_clob,length(l_buff),l_buff);\n" +
    			" end;\n" +
    			" :lob := l_clob;\n" +
    			" if (wpg_docload.is_file_download) then\n" +
    			"  l_file:='TRUE';\n" +
    			"  wpg_docload.get_download_file(l_doc_info);\n" +
    			" else\n" +
    			"  l_file := 'FALSE';\n" +
    			" end if;\n" +
    			" :is_file := l_file;\n" +
    			" :doc_info := l_doc_info;\n" +
    			"end;";
		private static final Statement GET_PAGE_STMT = StatementBuilder.call().append(GET_PAGE_SQL).
    			parameter( "text", String.class, ParameterAccess.OUT).
    			parameter( "lob", java.io.Reader.class, ParameterAccess.OUT).
    			parameter( "is_file", String.class, ParameterAccess.OUT).
    			parameter( "doc_info", String.class, ParameterAccess.OUT).
    			build();
		/**
		 * Passes the header names and values as owa.vc_arr arrays with their count to
		 * owa.init_cgi_env, resets htp with a 63-character line length, and returns the session's
		 * SID. patch is read from apex_release through dynamic SQL, and any error there leaves it
		 * at 'N'.
		 */
		private static final String INIT_SQL = "declare\n" +
    			" nm owa.vc_arr := :header_names;\n" +
    			" vl owa.vc_arr := :header_values;\n" +
    			" l_patch varchar2(10) := 'N'; \n" +
    			"begin\n" +
    			" owa.init_cgi_env( :num_headers, nm, vl );\n" +
    			" htp.init;\n" +
    			" htp.HTBUF_LEN := 63;\n" +
				" :sid := sys_context('USERENV','SID');\n" +
    			" declare\n" +
    			"  l_sql varchar(200) := 'select patch_applied from apex_release';\n" +
    			" begin\n" +
    			"  execute immediate l_sql into l_patch;\n" +
    			" exception\n" +
				"  when others then\n" +
				"   null;\n" +
				" end;\n" +
    			" :patch := l_patch;\n" +
				"end;";
		/**
		 * num_headers is bound apart from the two arrays, so the caller supplies the count that
		 * init_cgi_env reads.
		 */
		private static final Statement INIT_STMT = StatementBuilder.call().append(INIT_SQL).
    			parameter( "num_headers", Integer.class, ParameterAccess.IN).
    			parameter( "header_names", String[].class, ParameterAccess.IN).
    			parameter( "header_values", String[].class, ParameterAccess.IN).
    			parameter( "sid", String.class, ParameterAccess.OUT).
    			parameter( "patch", String.class, ParameterAccess.OUT).
    			build();
    }
	
    // Members // 
    
    private final Statement stmt;
}
