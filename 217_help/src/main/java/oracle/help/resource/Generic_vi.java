/*
 * Supplies the Vietnamese text for the help viewer's navigator tabs, search panel, topic windows,
 * print dialog, link popup, about box and version labels. The key set matches Generic_ja row for
 * row, so code asking for a key finds it whichever of the two locales getBundle picks. As a
 * ListResourceBundle with a _vi suffix, it is chosen for a Vietnamese locale. Its getContents is
 * read once into the lookup map that later getString calls use, and missing keys fall through to
 * any parent bundle.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Relies entirely on ListResourceBundle for lookup and key listing and only supplies the table.
 * getBundle instantiates it through the implicit public no-argument constructor.
 */
public class Generic_vi extends ListResourceBundle
{
    private Object _contents[][] = {

                      { "navigator.tocNavigator.default_label",  "N\u00F4\u0323i dung" },
                      { "navigator.keywordNavigator.default_label", "Chi\u0309 mu\u0323c" },
                      { "navigator.keywordNavigator.instruct", "&Nh\u00E2\u0323p m\u00F4\u0323t va\u0300i ky\u0301 t\u01B0\u0323 \u0111\u00E2\u0300u ti\u00EAn cu\u0309a t\u01B0\u0300" },
                      { "navigator.keywordNavigator.select", "&Cho\u0323n m\u00F4\u0323t chu\u0309 \u0111\u00EA\u0300 r\u00F4\u0300i nh\u00E2\u0301p va\u0300o M\u01A1\u0309" },
                      { "navigator.keywordNavigator.open", "&M\u01A1\u0309" }, 
                      { "navigator.keywordNavigator.topictitle", "Ti\u00EAu \u0111\u00EA\u0300 cu\u0309a chu\u0309 \u0111\u00EA\u0300" },
                      { "navigator.keywordNavigator.source", "Ngu\u00F4\u0300n" },
                      { "navigator.keywordNavigator.wordListSeparator", "," },
                     

                      { "navigator.searchNavigator.default_label",  "Ti\u0300m ki\u00EA\u0301m" },
                      { "navigator.searchNavigator.fieldlabel", "&Nh\u00E2\u0323p t\u01B0\u0300 ma\u0300 ba\u0323n mu\u00F4\u0301n ti\u0300m ki\u00EA\u0301m" },
                      { "navigator.searchNavigator.searchfor", "Ti\u0300m ki\u00EA\u0301m" }, 
                      { "navigator.searchNavigator.search", "&Ti\u0300m ki\u00EA\u0301m"},
                      { "navigator.searchNavigator.allwords", "&T\u00E2\u0301t ca\u0309 ca\u0301c t\u01B0\u0300 na\u0300y"},
                      { "navigator.searchNavigator.anyword", "&B\u00E2\u0301t ky\u0300 t\u01B0\u0300 na\u0300o trong s\u00F4\u0301 na\u0300y"},
                      { "navigator.searchNavigator.boolean", "Bi\u00EA\u0309u th\u01B0\u0301c &Boolean na\u0300y"},
                      { "navigator.searchNavigator.selectinfo", "&K\u00EA\u0301t qua\u0309: Cho\u0323n m\u00F4\u0323t chu\u0309 \u0111\u00EA\u0300 r\u00F4\u0300i nh\u00E2\u0301p va\u0300o M\u01A1\u0309"},
                      { "navigator.searchNavigator.openbutton", "&M\u01A1\u0309"},
                      {"navigator.searchNavigator.casesensitive", "&Ph\u00E2n bi\u00EA\u0323t ch\u01B0\u0303 hoa ch\u01B0\u0303 th\u01B0\u01A1\u0300ng"}, 
                      {"navigator.searchNavigator.untitledDocument", "Ta\u0300i li\u00EA\u0323u kh\u00F4ng co\u0301 ti\u00EAu \u0111\u00EA\u0300"},
                      { "navigator.searchNavigator.rank", "X\u00EA\u0301p ha\u0323ng"},
                      { "navigator.searchNavigator.topictitle", "Ti\u00EAu \u0111\u00EA\u0300 cu\u0309a chu\u0309 \u0111\u00EA\u0300" }, 
                      { "navigator.searchNavigator.source", "Ngu\u00F4\u0300n" }, 
                      { "navigator.searchNavigator.searchfailed", "Kh\u00F4ng ti\u0300m th\u00E2\u0301y chu\u0309 \u0111\u00EA\u0300"},
                      { "navigator.searchNavigator.inprogress", "\u0110ang ti\u0300m ki\u00EA\u0301m..."},
                      { "navigator.searchNavigator.searching", "\u0110ang ti\u0300m ki\u00EA\u0301m..."}, 
                      { "navigator.searchNavigator.stopsearch", "D\u01B0\u0300ng" }, 
                      { "navigator.searchNavigator.foundtopics", "\u0110a\u0303 ti\u0300m th\u00E2\u0301y %d chu\u0309 \u0111\u00EA\u0300" },

                      { "defaultNavigatorWindow.title",  "C\u00F4ng cu\u0323 \u0111i\u00EA\u0300u h\u01B0\u01A1\u0301ng Tr\u01A1\u0323 giu\u0301p" },
                      { "defaultTopicWindow.title",  "C\u01B0\u0309a s\u00F4\u0309 Chu\u0309 \u0111\u00EA\u0300 tr\u01A1\u0323 giu\u0301p" },

                      { "topicDisplay.browserTopicPrinter.title", "\u0110ang in chu\u0309 \u0111\u00EA\u0300..."},
                      { "topicDisplay.browserTopicPrinter.label", "\u0110ang in:  "},
                      { "topicDisplay.browserTopicPrinter.cancel", "&Hu\u0309y"},

                      { "topicDisplay.aLinkPopup.title", "\u0110a\u0303 ti\u0300m th\u00E2\u0301y chu\u0309 \u0111\u00EA\u0300"}, 
                      { "topicDisplay.aLinkPopup.prompt", "&Cho\u0323n m\u00F4\u0323t chu\u0309 \u0111\u00EA\u0300 r\u00F4\u0300i nh\u00E2\u0301p va\u0300o Hi\u00EA\u0309n thi\u0323"}, 
                      { "topicDisplay.aLinkPopup.display", "&Hi\u00EA\u0309n thi\u0323"}, 
                      { "topicDisplay.aLinkPopup.cancel", "&Hu\u0309y"}, 
                      { "topicDisplay.aLinkPopup.notopics",  "Kh\u00F4ng ti\u0300m th\u00E2\u0301y chu\u0309 \u0111\u00EA\u0300" },

                      { "aboutbox.title", "Gi\u01A1\u0301i thi\u00EA\u0323u v\u00EA\u0300 ph\u00E2\u0300n tr\u01A1\u0323 giu\u0301p" },
                      { "aboutbox.namestring", "Oracle Help for Java" },
                      { "aboutbox.copyright.pattern", "Ba\u0309n quy\u00EA\u0300n \u00A9 1995-{0}, Oracle." },
                      { "aboutbox.ok", "\u0110\u00F4\u0300n&g y\u0301" },

                      { "version.start", "Phi\u00EAn ba\u0309n" },
                      { "version.development", "Pha\u0301t tri\u00EA\u0309n" },
                      { "version.prealpha", "Pre-Alpha" },
                      { "version.alpha", "Alpha" },
                      { "version.beta", "Beta" },
                      { "version.limited", "Sa\u0309n xu\u00E2\u0301t gi\u01A1\u0301i ha\u0323n" },
                      { "version.production", "Sa\u0309n xu\u00E2\u0301t" },

                      { "helponhelp.title",  "Tr\u01A1\u0323 giu\u0301p v\u00EA\u0300 ph\u00E2\u0300n tr\u01A1\u0323 giu\u0301p" },
                      { "cshmanager.popuptext", "Tr\u01A1\u0323 giu\u0301p" },

                      { "navigator.glossaryNavigator.default_label",  "Ba\u0309ng thu\u00E2\u0323t ng\u01B0\u0303" },
                      { "navigator.favoritesNavigator.default_label",  "Mu\u0323c \u01B0a thi\u0301ch" }
       };

      /**
       * Returns the same array object on each call. ListResourceBundle only calls it once, when it
       * first builds its lookup map. Null keys or values in the rows would make that build throw
       * NullPointerException on the first lookup, not when the class loads.
       */
      public Object [][] getContents() {
           return _contents;
      } 

}
