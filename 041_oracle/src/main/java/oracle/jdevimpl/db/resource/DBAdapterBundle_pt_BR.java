/*
 * Supplies the Brazilian Portuguese messages for connection and SSH errors through
 * ListResourceBundle. getBundle picks it for a pt_BR locale before trying DBAdapterBundle_pt and
 * then the base bundle. Because all thirteen keys are defined here, a Brazilian lookup of these
 * keys does not reach the parent. The constants give callers the key names.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_pt_BR extends ListResourceBundle {
  /**
   * Returns the static contents array itself, and the base class builds its lookup map from it the
   * first time it is queried.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row pairs a key with its Brazilian text; for example, SSH_INVALID_PORT with argument abc
   * yields "abc não é um número de porta válido." Null entries would break building the map.
   */
  static final Object[][] contents =
    {{"ERROR_INVALID_URL", "Informações inválidas especificadas para a conexão.\nVerifique o formato de URL para o driver especificado."},
     {"ERROR_MISSING_PASS", "Senha não pode ser nula nem pode ficar vazia."},
     {"ERROR_SID_SERVICE_NAME", "A conexão requer um SID ou Nome do Serviço"},
     {"ERROR_UNSUPPORTED_ORACLE_VERSION", "Versão não suportada do banco de dados Oracle"},
     {"ERROR_DRIVER_CLASS_NOT_FOUND", "Classe de driver não encontrada. \nVerifique o local do Driver"},
     {"ERROR_INVALID_SUBTYPE", "O subtipo {0} de conexão não foi reconhecido."},
     {"SSH_HOST_MISSING", "Nenhum host remoto foi encontrado no url de conexão."},
     {"SSH_HOST_MULTIPLE", "Um url de conexão só deve conter um nome de host para SSH."},
     {"SSH_PORT_MISSING", "Nenhuma porta remota foi encontrada no url de conexão."},
     {"SSH_PORT_MULTIPLE", "Um url de conexão só deve conter uma porta para SSH."},
     {"SSH_URL_PARSE_FAILED", "O SSH não é suportado para o url de conexão fornecido."},
     {"SSH_NOT_SUPPORTED", "O SSH não é suportado para o tipo de conexão fornecido."},
     {"SSH_INVALID_PORT", "{0} não é um número de porta válido."}
    };

  /**
   * Each value repeats the name and must equal a row key, because getString matches the key string
   * exactly and is case-sensitive.
   */
  public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public static final String ERROR_MISSING_PASS = "ERROR_MISSING_PASS";
  public static final String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
  public static final String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public static final String ERROR_DRIVER_CLASS_NOT_FOUND = "ERROR_DRIVER_CLASS_NOT_FOUND";
  public static final String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
  
  /**
   * The SSH keys are listed in the same order as their rows in contents, though lookup goes by key
   * and does not depend on order.
   */
  public static final String SSH_HOST_MISSING = "SSH_HOST_MISSING";
  public static final String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
  public static final String SSH_PORT_MISSING = "SSH_PORT_MISSING";
  public static final String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
  public static final String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
  public static final String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
  public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
