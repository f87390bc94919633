/*
 * Maps the database adapter's error keys to Simplified Chinese messages through
 * ListResourceBundle. The public constants name the keys, the contents rows give each key its
 * text, and getContents passes those rows on, so a getString call with a key constant returns the
 * matching message.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle loads this class for the zh_CN locale, from its suffix. Keys absent
 * from contents resolve through the parent chain.
 */
public class DBAdapterBundle_zh_CN extends ListResourceBundle
{

  // message ID's
  public static final String ERROR_INVALID_URL         = "ERROR_INVALID_URL"; 
  public static final String ERROR_MISSING_PASS        = "ERROR_MISSING_PASS";
  public static final String ERROR_SID_SERVICE_NAME    = "ERROR_SID_SERVICE_NAME";
  public static final String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public static final String ERROR_DRIVER_CLASS_NOT_FOUND     = "ERROR_DRIVER_CLASS_NOT_FOUND";
  public static final String ERROR_INVALID_SUBTYPE            = "ERROR_INVALID_SUBTYPE";
  public static final String SSH_HOST_MISSING          = "SSH_HOST_MISSING";
  public static final String SSH_HOST_MULTIPLE         = "SSH_HOST_MULTIPLE";
  public static final String SSH_PORT_MISSING          = "SSH_PORT_MISSING";
  public static final String SSH_PORT_MULTIPLE         = "SSH_PORT_MULTIPLE";
  public static final String SSH_URL_PARSE_FAILED      = "SSH_URL_PARSE_FAILED";
  public static final String SSH_NOT_SUPPORTED         = "SSH_NOT_SUPPORTED";
  /**
   * SSH_INVALID_PORT's message starts with {0}, so the caller must substitute the rejected port
   * value before display.
   */
  public static final String SSH_INVALID_PORT          = "SSH_INVALID_PORT";


  // message contents
  static final Object[][] contents = 
  { 
    { ERROR_INVALID_URL        , "指定的连接信息无效。\n请验证所指定驱动程序的 URL 格式。" },   
    { ERROR_MISSING_PASS       , "口令不能为空值或为空。" },
    { ERROR_SID_SERVICE_NAME   , "连接需要 SID 或服务名" },
    { ERROR_UNSUPPORTED_ORACLE_VERSION, "不支持的 Oracle 数据库版本" },
    { ERROR_DRIVER_CLASS_NOT_FOUND, 
                              "未找到驱动程序类。\n请验证驱动程序位置" },
    { ERROR_INVALID_SUBTYPE    , "无法识别连接子类型{0}。" },
    { SSH_HOST_MISSING         , "在连接 url 中找不到远程主机。" },
    { SSH_HOST_MULTIPLE       , "连接 url 只能包含一个 SSH 的主机名。" },
    { SSH_PORT_MISSING        , "在连接 url 中找不到远程端口。" },
    { SSH_PORT_MULTIPLE       , "连接 url 只能包含一个 SSH 的端口。" },
    { SSH_URL_PARSE_FAILED     , "指定连接 url 不支持 SSH。" },
    { SSH_NOT_SUPPORTED        , "指定连接类型不支持 SSH。" },
    { SSH_INVALID_PORT        , "{0}不是有效的端口号。" }
    
  };


  // locale specific methods
  public Object[][] getContents() 
  { 
    // Hands back the one static table itself. Adding a message needs both a new key constant and a
    // matching row in contents.
    return contents;
  } 
}
