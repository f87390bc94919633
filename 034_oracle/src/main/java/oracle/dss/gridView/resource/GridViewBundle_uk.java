package oracle.dss.gridView.resource;

import java.util.ListResourceBundle;

/**
 * Picked by ResourceBundle.getBundle for the uk language code, which is Ukrainian and not the
 * United Kingdom, from the class name suffix; a key not found here goes to the parent bundle if
 * one is chained in.
 */
public class GridViewBundle_uk extends ListResourceBundle
{
  /**
   * The HeaderFormat and ConditionalFormat values put a colon before {0}, and AnyDimension and
   * fm_InvalidBoolean wrap placeholders in escaped double quotes rather than doubled apostrophes.
   * MessageFormat leaves double quotes as plain text, so fm_InvalidBoolean with arguments A and B
   * keeps the quotes around A and B. Prefix values end in a space, and Worksheet and Table hold
   * the same value.
   */
  static final Object[][] resources =
  {
    {"Graphic Image", "{0} \u043c\u0456\u0441\u0442\u0438\u0442\u044c \u0437\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u043d\u044f \u0434\u0456\u0430\u0433\u0440\u0430\u043c\u0438"},
    {"Bar 1", "{0} \u0456 \u043f\u0430\u043d\u0435\u043b\u044c \u0434\u0456\u0430\u0433\u0440\u0430\u043c\u0438"},
    {"Bar 2", "{0} \u043c\u0456\u0441\u0442\u0438\u0442\u044c \u043f\u0430\u043d\u0435\u043b\u044c \u0434\u0456\u0430\u0433\u0440\u0430\u043c\u0438"},
    {"horiz break", "{0} - \u043f\u0456\u0441\u043b\u044f \u0446\u044c\u043e\u0433\u043e \u0440\u044f\u0434\u043a\u0430 \u0440\u043e\u0437\u043c\u0456\u0449\u0435\u043d\u043e \u0433\u043e\u0440\u0438\u0437\u043e\u043d\u0442\u0430\u043b\u044c\u043d\u0438\u0439 \u0440\u043e\u0437\u0440\u0438\u0432 \u0441\u0442\u043e\u0440\u0456\u043d\u043a\u0438"},

    {"annotation 1", "{0} \u0456 \u0437\u0430\u0443\u0432\u0430\u0436\u0435\u043d\u043d\u044f"},
    {"annotation 2", "{0} \u043c\u0456\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u0443\u0432\u0430\u0436\u0435\u043d\u043d\u044f"},

    {"HeaderFormat",        "\u0424\u043e\u0440\u043c\u0430\u0442 \u0437\u0430\u0433\u043e\u043b\u043e\u0432\u043a\u0430: {0}"},
    {"ConditionalFormat",           "\u0423\u043c\u043e\u0432\u043d\u0438\u0439 \u0444\u043e\u0440\u043c\u0430\u0442: {0}"},
    {"SelectionFormat",        "\u0424\u043e\u0440\u043c\u0430\u0442 \u0432\u0438\u0434\u0456\u043b\u0435\u043d\u043d\u044f {0}"},
    {"StoplightFormat",        "\u0424\u043e\u0440\u043c\u0430\u0442 \u0441\u0432\u0456\u0442\u043b\u043e\u0444\u043e\u0440\u0430 {0}"},
    {"HeaderFormatPrefix",        "\u0424\u043e\u0440\u043c\u0430\u0442 \u0437\u0430\u0433\u043e\u043b\u043e\u0432\u043a\u0430 "},
    {"ConditionalFormatPrefix",           "\u0423\u043c\u043e\u0432\u043d\u0438\u0439 \u0444\u043e\u0440\u043c\u0430\u0442 "},
    {"SelectionFormatPrefix",        "\u0424\u043e\u0440\u043c\u0430\u0442 \u0432\u0438\u0434\u0456\u043b\u0435\u043d\u043d\u044f "},
    {"StoplightFormatPrefix",        "\u0424\u043e\u0440\u043c\u0430\u0442 \u0441\u0432\u0456\u0442\u043b\u043e\u0444\u043e\u0440\u0430 "},
    {"AnyDimension",        "\u0411\u0443\u0434\u044c-\u044f\u043a\u0438\u0439 \u0435\u043b\u0435\u043c\u0435\u043d\u0442 \"{0}\""},
    {"TOC",        "\u0412\u043c\u0456\u0441\u0442"},
    {"TOContents",        "\u0417\u043c\u0456\u0441\u0442"},
    {"pageFrames", "\u041d\u0430 \u0446\u0456\u0439 \u0441\u0442\u043e\u0440\u0456\u043d\u0446\u0456 \u0432\u0438\u043a\u043e\u0440\u0438\u0441\u0442\u043e\u0432\u0443\u044e\u0442\u044c\u0441\u044f \u0444\u0440\u0435\u0439\u043c\u0438, \u0430\u043b\u0435 \u0432\u0430\u0448 \u0431\u0440\u0430\u0443\u0437\u0435\u0440 \u0457\u0445 \u043d\u0435 \u043f\u0456\u0434\u0442\u0440\u0438\u043c\u0443\u0454."},
    {"generator", "\u0413\u0435\u043d\u0435\u0440\u0430\u0442\u043e\u0440 \u0444\u0430\u0439\u043b\u0456\u0432 Excel/HTML \u0434\u043b\u044f Bean-\u043e\u0431'\u0454\u043a\u0442\u0456\u0432 Oracle BI 1.0"},
    {"Sheet", "\u0410\u0440\u043a\u0443\u0448 {0}"},
    {"Unknown", "\u041d\u0435\u0432\u0456\u0434\u043e\u043c\u043e"},
    {"Worksheet", "\u0422\u0430\u0431\u043b\u0438\u0446\u044f"},
    {"Crosstab", "\u041f\u0435\u0440\u0435\u0445\u0440\u0435\u0441\u043d\u0430 \u0442\u0430\u0431\u043b\u0438\u0446\u044f"},
    {"Table", "\u0422\u0430\u0431\u043b\u0438\u0446\u044f"},
    {"Graph", "\u0414\u0456\u0430\u0433\u0440\u0430\u043c\u0430"},
    {"fm_InvalidBoolean", "\u0412\u0432\u0435\u0434\u0456\u0442\u044c \"{0}\" \u0430\u0431\u043e \"{1}\""},
    {"fm_InvalidNumber", "\u0412\u0432\u0435\u0434\u0456\u0442\u044c \u0447\u0438\u0441\u043b\u043e. \u041d\u0435 \u0432\u0438\u043a\u043e\u0440\u0438\u0441\u0442\u043e\u0432\u0443\u0439\u0442\u0435 \u0441\u0438\u043c\u0432\u043e\u043b\u0438."},
    {"fm_InvalidDate", "\u0412\u0432\u0435\u0434\u0456\u0442\u044c \u0434\u0430\u0442\u0443 \u0443 \u0444\u043e\u0440\u043c\u0430\u0442\u0456 dd-mon-yyyy (\u043f\u0440\u0438\u043a\u043b\u0430\u0434: 15-\u043b\u044e\u0442-2003)."}
  };

/**
 * Returns the static array itself rather than a copy; the base class puts its pairs into its own
 * map on the first lookup, so later edits to array slots do not reach a bundle already loaded.
 */
@Override
protected Object[][] getContents() { return resources; }
} // class
