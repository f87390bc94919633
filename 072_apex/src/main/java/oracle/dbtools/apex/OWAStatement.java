/*
 * Holds the fixed PL/SQL calls that run OWA page generation and fetch its output, one per enum
 * constant, each prebuilt as a Statement with named, typed binds. INIT sets up the CGI environment
 * and the htp buffer for a request and returns the session id. GET_PAGE reads back whatever the
 * htp buffer holds and reports whether a file download was flagged; DOWNLOAD_BLOB and
 * DOWNLOAD_BFILE return the download content as an OUT InputStream. Callers get either the built
 * Statement or its encoded text. The SQL and Statement objects live in a nested holder class and
 * are built once, when the first constant is created.
 */
package oracle.dbtools.apex;

import java.io.InputStream;
import java.io.Reader;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;

/*
 * PL/SQL statements used to drive OWA page generation and downloads for APEX.
 */ 

public enum OWAStatement {
     /**
      * Each constant wraps exactly one prebuilt statement from Statements. Enum constants are
      * created before any static field of the enum itself, which is why the statements sit in the
      * nested class rather than as fields here.
      */
     DOWNLOAD_BFILE(Statements.DOWNLOAD_BFILE_STMT)
    ,DOWNLOAD_BLOB(Statements.DOWNLOAD_BLOB_STMT)
    ,GET_PAGE(Statements.GET_PAGE_STMT)
    ,INIT(Statements.INIT_STMT)    
    ;
    
    OWAStatement(Statement statement) {
        this.stmt = statement;
    }
    
    /**
     * Every caller of a given constant gets this same Statement instance.
     */
    private final Statement stmt;
    
    public Statement stmt() {
        return stmt;
    }
    
    /**
     * Computed on each call by StatementBuilder.encode from the built statement rather than
     * cached, so it is not the raw SQL constant.
     */
    public String text() { 
        return StatementBuilder.encode(stmt);
    }
    
    /**
     * Holder for the SQL and built statements; its static fields are initialized when the enum
     * constants first reference them, so each statement is built only once.
     */
    private static final class Statements {

        /**
         * The BFILE that wpg_docload recorded is opened with fileopen before it is assigned to
         * :content, so the OUT stream can read from the file.
         */
        private static final String DOWNLOAD_BFILE_SQL = "declare l_bfile bfile; begin wpg_docload.get_download_bfile(p_bfile=>l_bfile); dbms_lob.fileopen(l_bfile); :content := l_bfile; end;";
        /**
         * The only bind is content, read back as an InputStream OUT parameter.
         */
        private static final Statement DOWNLOAD_BFILE_STMT = StatementBuilder.call()
                .append(DOWNLOAD_BFILE_SQL)
                .parameter("content", InputStream.class, ParameterAccess.OUT)
                .build();

        /**
         * The BLOB from wpg_docload goes straight into :content, with no opening step, unlike the
         * BFILE variant.
         */
        private static final String DOWNLOAD_BLOB_SQL = "begin wpg_docload.get_download_blob(p_blob=>:content); end;";
        private static final Statement DOWNLOAD_BLOB_STMT = StatementBuilder.call()
                .append(DOWNLOAD_BLOB_SQL)
                .parameter("content", InputStream.class, ParameterAccess.OUT)
                .build();

        /**
         * Collects the OWA page buffer into one varchar2 while it stays under 32766 bytes and
         * spills into a temporary CLOB after that. nlns starts very high so OWA.GET_PAGE returns
         * every buffered line; it then holds the real line count. A page arrives either in :text
         * or in :lob, never both with content. When the CLOB is used, l_buff is flushed into it
         * and cleared, so :text comes back empty. If binding :text raises value_error, the buffer
         * goes into the CLOB instead. The loop runs whenever at least one line is buffered.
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
        /**
         * All four OUT binds are filled by one execution. text or lob carries the page, and
         * is_file is the string TRUE or FALSE. doc_info is set only when a download was flagged;
         * otherwise it stays null.
         */
        private static final Statement GET_PAGE_STMT = StatementBuilder.call()
                .append(GET_PAGE_SQL)
                .parameter("text", String.class, ParameterAccess.OUT)
                .parameter("lob", Reader.class, ParameterAccess.OUT)
                .parameter("is_file", String.class, ParameterAccess.OUT)
                .parameter("doc_info", String.class, ParameterAccess.OUT)
                .build();

        /**
         * Header names and values arrive as array binds and are copied into owa.vc_arr, and
         * num_headers tells init_cgi_env how many pairs to read. htp.init runs after the CGI setup
         * so the page buffer starts empty for this request. The buffer length is then set, and the
         * database session id is returned in :sid.
         */
        private static final String INIT_SQL = "declare\n" +
                                               " nm owa.vc_arr := :header_names;\n" +
                                               " vl owa.vc_arr := :header_values;\n" +
                                               "begin\n" +
                                               " owa.init_cgi_env( :num_headers, nm, vl );\n" +
                                               " htp.init;\n" +
                                               " htp.HTBUF_LEN := 63;\n" +
                                               " :sid := sys_context('USERENV','SID');\n" +
                                               "end;";
        /**
         * num_headers is an Integer IN, the two header arrays are String[] IN, and sid is the only
         * OUT bind.
         */
        private static final Statement INIT_STMT = StatementBuilder.call()
            .append(INIT_SQL)
            .parameter("num_headers",  Integer.class, ParameterAccess.IN )
            .parameter("header_names", String[].class, ParameterAccess.IN )
            .parameter("header_values", String[].class, ParameterAccess.IN )
            .parameter("sid", String.class, ParameterAccess.OUT )
            .build();
        
    } // class Statements 
    
} // enum
