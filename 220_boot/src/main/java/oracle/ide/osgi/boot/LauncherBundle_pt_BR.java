/*
 * Supplies the Brazilian Portuguese launcher texts as a ListResourceBundle.
 * ResourceBundle.getBundle finds it only for a locale with language pt and country BR. A locale of
 * just pt, or pt_PT, never reaches this class, because its search list contains no pt_BR name.
 * getContents passes the key/value table to the superclass for lookup.
 */
package oracle.ide.osgi.boot;

import java.util.ListResourceBundle;

/**
 * LauncherBundle_pt_BR
 * This is the Brazilian Portuguese version of the LauncherBundle.
 *
 * @hidden
 */
public class LauncherBundle_pt_BR extends ListResourceBundle {
  /**
   * Each key constant equals its own name, so a constant and its plain string fetch the same text.
   */
  public static final String BAD_JDK_VER_TITLE = "BAD_JDK_VER_TITLE";
  public static final String BAD_JDK_VER = "BAD_JDK_VER";
  public static final String BAD_JDK_VER_NO_PROMPT = "BAD_JDK_VER_NO_PROMPT";
  public static final String JDK_CHECKBOX_TEXT = "JDK_CHECKBOX_TEXT";
  public static final String JDK_CHECKBOX_MNEMONIC = "JDK_CHECKBOX_MNEMONIC";
  public static final String SPLASH_SCREEN_LOADING_TITLE = "SPLASH_SCREEN_LOADING_TITLE";
  
  /**
   * BAD_JDK_VER uses {0} for the running Java, {1} for the minimum version and {2} as the bound it
   * must stay below, by its wording. Its breaks are backslash-n pairs. BAD_JDK_VER_NO_PROMPT has
   * two spaces after each sentence.
   */
  static final Object[][] contents = {
      {BAD_JDK_VER_TITLE, "Vers\u00e3o JDK n\u00e3o suportada"},
      {BAD_JDK_VER,
          "Voc\u00ea est\u00e1 tentando executar com Java {0}.\\n\\nA execu\u00e7\u00e3o deste produto \u00e9 " +
                  "suportada com uma vers\u00e3o Java m\u00ednima de {1} e uma vers\u00e3o m\u00e1xima menor que " +
                  "{2}.\\n\\nAtualize o SetJavaHome no jdeveloper/jdev/bin/jdev.conf para que ele aponte para outro " +
                  "Java.\\n\\nEste produto n\u00e3o ser\u00e1 suportado e pode n\u00e3o ser executado corretamente " +
          "se voc\u00ea continuar. Deseja continuar mesmo assim?"},
      {BAD_JDK_VER_NO_PROMPT,
          "ADVERT\u00caNCIA: Este produto \u00e9 certificado em JDK {0}.  Voc\u00ea est\u00e1 " +
                  "tentando executar em JDK {1}.  Este produto pode n\u00e3o ser executado corretamente " +
          "nesta vers\u00e3o do JDK."},
      {JDK_CHECKBOX_TEXT, "Ignorar Esta Mensagem na Pr\u00f3xima Vez"},
      {JDK_CHECKBOX_MNEMONIC, "S"},
      { SPLASH_SCREEN_LOADING_TITLE, "Carregando..." },
  };
  
  /**
   * A public no-argument constructor lets getBundle create the class reflectively.
   */
  public LauncherBundle_pt_BR() {
    super();
  }
  
  /**
   * Returns the static table itself, shared by every instance.
   */
  public Object[][] getContents() {
    return contents;
  }
}
