/*
 * Supplies the Japanese text for the help viewer's navigator tabs, search panel, topic windows,
 * print dialog, link popup, about box and version labels as one key-to-value table. Because the
 * class is a ListResourceBundle with a _ja suffix, ResourceBundle.getBundle can pick it for a
 * Japanese locale, call getContents once, and answer getString lookups from the map built from
 * that table. Keys it lacks fall through to any parent bundle in the lookup chain.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Has no logic of its own: lookup, caching and key listing all come from ListResourceBundle, and
 * getContents is the only hook it fills. getBundle creates it through the public no-argument
 * constructor that Java supplies here.
 */
public class Generic_ja extends ListResourceBundle
{
    private Object _contents[][] = {

                      { "navigator.tocNavigator.default_label",  "目次" },
                      { "navigator.keywordNavigator.default_label", "索引" },
                      { "navigator.keywordNavigator.instruct", "最初の2、3文字を入力します(&E)" },
                      { "navigator.keywordNavigator.select", "項目を選択して「開く」をクリックします(&S)" },
                      { "navigator.keywordNavigator.open", "開く(&O)" }, 
                      { "navigator.keywordNavigator.topictitle", "トピック・タイトル" },
                      { "navigator.keywordNavigator.source", "ソース" },
                      { "navigator.keywordNavigator.wordListSeparator", "," },
                     

                      { "navigator.searchNavigator.default_label",  "検索" },
                      { "navigator.searchNavigator.fieldlabel", "検索する用語を入力します(&E)" },
                      { "navigator.searchNavigator.searchfor", "キーワードで検索" }, 
                      { "navigator.searchNavigator.search", "検索(&S)"},
                      { "navigator.searchNavigator.allwords", "すべての語を含む(&A)"},
                      { "navigator.searchNavigator.anyword", "いずれかの語を含む(&N)"},
                      { "navigator.searchNavigator.boolean", "ブール式(&B)"},
                      { "navigator.searchNavigator.selectinfo", "結果: 項目を選択して「開く」をクリックします(&R)"},
                      { "navigator.searchNavigator.openbutton", "開く(&O)"},
                      {"navigator.searchNavigator.casesensitive", "大/小文字の区別(&C)"}, 
                      {"navigator.searchNavigator.untitledDocument", "無題のドキュメント"},
                      { "navigator.searchNavigator.rank", "順番"},
                      { "navigator.searchNavigator.topictitle", "トピック・タイトル" }, 
                      { "navigator.searchNavigator.source", "ソース" }, 
                      { "navigator.searchNavigator.searchfailed", "項目が見つかりません"},
                      { "navigator.searchNavigator.inprogress", "検索中 .."},
                      { "navigator.searchNavigator.searching", "検索しています..."}, 
                      { "navigator.searchNavigator.stopsearch", "中止" }, 
                      { "navigator.searchNavigator.foundtopics", "%d個の項目が見つかりました" },

                      { "defaultNavigatorWindow.title",  "ヘルプ・ナビゲータ" },
                      { "defaultTopicWindow.title",  "項目の検索ウィンドウ" },

                      { "topicDisplay.browserTopicPrinter.title", "項目の印刷..."},
                      { "topicDisplay.browserTopicPrinter.label", "印刷:  "},
                      { "topicDisplay.browserTopicPrinter.cancel", "取消(&C)"},

                      { "topicDisplay.aLinkPopup.title", "項目が見つかりました"}, 
                      { "topicDisplay.aLinkPopup.prompt", "項目を選択して「表示」をクリック(&S)"}, 
                      { "topicDisplay.aLinkPopup.display", "表示(&D)"}, 
                      { "topicDisplay.aLinkPopup.cancel", "取消(&C)"}, 
                      { "topicDisplay.aLinkPopup.notopics",  "項目が見つかりません" },

                      { "aboutbox.title", "ヘルプについて" },
                      { "aboutbox.namestring", "Oracle Help for Java" },
                      { "aboutbox.copyright.pattern", "Copyright \u00A9 1995-{0}, Oracle." },
                      { "aboutbox.ok", "&OK" },

                      { "version.start", "バージョン" },
                      { "version.development", "開発環境" },
                      { "version.prealpha", "Pre-Alpha" },
                      { "version.alpha", "Alpha" },
                      { "version.beta", "Beta" },
                      { "version.limited", "Limited Production" },
                      { "version.production", "Production" },

                      { "helponhelp.title",  "ヘルプに関するヘルプ" },
                      { "cshmanager.popuptext", "ヘルプ" },

                      { "navigator.glossaryNavigator.default_label",  "用語集" },
                      { "navigator.favoritesNavigator.default_label",  "お気に入り" }
       };

      /**
       * ListResourceBundle calls this the first time a lookup needs the table and copies the rows
       * into its own map. Edits to the array after that first call no longer change what lookups
       * return.
       */
      public Object [][] getContents() {
           return _contents;
      } 

}
