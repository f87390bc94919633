/*
 * Carries the European Portuguese messages for connection and SSH errors as a ListResourceBundle,
 * which getBundle selects for a pt locale. The same class is the parent bundle of
 * DBAdapterBundle_pt_BR in the standard lookup chain, so it would answer any key the Brazilian
 * table lacked. The messages come from one static table, and the public constants name its keys.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_pt extends ListResourceBundle {
  /**
   * Supplies the static table to the base class, which reads it once to build the lookup map and
   * answers later lookups from that map.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Keys must match those in the other bundles; each row maps one key to its Portuguese text.
   * ERROR_INVALID_URL renders as two lines because of its \n, and ERROR_INVALID_SUBTYPE needs one
   * argument for {0}.
   */
  static final Object[][] contents =
    {{"ERROR_INVALID_URL", "As informações de ligação especificadas são inválidas.\nVerifique o formato do URL do driver especificado."},
     {"ERROR_MISSING_PASS", "Não é possível que a senha seja nula ou esteja vazia."},
     {"ERROR_SID_SERVICE_NAME", "A ligação necessita do SID ou do Nome do Serviço"},
     {"ERROR_UNSUPPORTED_ORACLE_VERSION", "A versão da base de dados Oracle não é suportada"},
     {"ERROR_DRIVER_CLASS_NOT_FOUND", "A classe do driver não foi encontrada. \nVerifique a localização do Driver"},
     {"ERROR_INVALID_SUBTYPE", "O subtipo de ligação {0} não é reconhecido."},
     {"SSH_HOST_MISSING", "Não foi encontrado nenhum host remoto no URL da ligação."},
     {"SSH_HOST_MULTIPLE", "O URL da ligação só poderá conter um nome de host para SSH."},
     {"SSH_PORT_MISSING", "Não foi encontrada nenhuma porta remota no URL da ligação."},
     {"SSH_PORT_MULTIPLE", "O URL da ligação só poderá conter uma porta para SSH."},
     {"SSH_URL_PARSE_FAILED", "SSH não é suportado para o URL da ligação fornecido."},
     {"SSH_NOT_SUPPORTED", "SSH não é suportado para o tipo de ligação fornecido."},
     {"SSH_INVALID_PORT", "{0} não é um número de porta válido."}
    };

  /**
   * The constants' values equal their names, so ERROR_MISSING_PASS passed to getString finds the
   * row with that same key.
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
  /**
   * Its message begins with {0}, which is replaced by the port value that failed.
   */
  public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
