/*
 * Provides Japanese message text for connection, driver-class and SSH errors. When
 * ResourceBundle.getBundle resolves a ja locale, ListResourceBundle turns the table from
 * getContents into a key lookup. Keys that find no match here go to the parent bundle.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_ja extends ListResourceBundle {
    /**
     * Reflective bundle loading requires a public no-argument constructor.
     */
    public DBAdapterBundle_ja() {
    }

    /**
     * Returns the same static array on every call; only its first read, into the cached map,
     * affects lookups.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * For example, getString("SSH_INVALID_PORT") returns the text with {0} still in it, and
     * MessageFormat.format with the argument 70000 replaces {0} with that number.
     */
    static final Object[][] contents = {
            {"ERROR_INVALID_URL", "無効な接続情報が指定されました。\n指定したドライバのURLの書式を確認してください。"},
            {"ERROR_MISSING_PASS", "パスワードは、nullまたは空にできません。"},
            {"ERROR_SID_SERVICE_NAME", "接続にはSIDまたはサービス名が必要です"},
            {"ERROR_UNSUPPORTED_ORACLE_VERSION", "サポートされていないOracleデータベース・バージョン"},
            {"ERROR_DRIVER_CLASS_NOT_FOUND", "ドライバ・クラスが見つかりません。\nドライバの場所を確認してください"},
            {"ERROR_INVALID_SUBTYPE", "接続サブタイプ{0}が認識されません。"},
            {"SSH_HOST_MISSING", "接続URLでリモート・ホストが見つかりませんでした。"},
            {"SSH_HOST_MULTIPLE", "接続URLではSSHに対して1つのホスト名のみが含まれる必要があります。"},
            {"SSH_PORT_MISSING", "接続URLでリモート・ポートが見つかりませんでした。"},
            {"SSH_PORT_MULTIPLE", "接続URLではSSHに対して1つのポートのみが含まれる必要があります。"},
            {"SSH_URL_PARSE_FAILED", "指定した接続URLではSSHがサポートされていません。"},
            {"SSH_NOT_SUPPORTED", "指定した接続タイプではSSHがサポートされていません。"},
            {"SSH_INVALID_PORT", "{0}は有効なポート番号ではありません。"},
    };

    /**
     * These public keys match the other language classes letter for letter, so one constant
     * selects the corresponding message in whichever bundle the locale picks.
     */
    public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
    public static final String ERROR_MISSING_PASS = "ERROR_MISSING_PASS";
    public static final String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
    public static final String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
    public static final String ERROR_DRIVER_CLASS_NOT_FOUND = "ERROR_DRIVER_CLASS_NOT_FOUND";
    public static final String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
    public static final String SSH_HOST_MISSING = "SSH_HOST_MISSING";
    public static final String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
    public static final String SSH_PORT_MISSING = "SSH_PORT_MISSING";
    public static final String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
    public static final String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
    public static final String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
    public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
