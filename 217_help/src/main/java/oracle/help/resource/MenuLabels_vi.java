/*
 * Supplies Vietnamese labels for the help viewer's menus and toolbar tooltips. As a
 * ListResourceBundle with a _vi suffix, getBundle can load it for a Vietnamese locale, read the
 * table once, and serve getString lookups from it.
 */
package oracle.help.resource;

import java.util.ListResourceBundle;

/**
 * Adds nothing beyond the table: lookup, caching and fallback to parent bundles all come from
 * ListResourceBundle.
 */
public class MenuLabels_vi extends ListResourceBundle
{
    /**
     * Menu keys use the prefix menu. and tooltip keys use the pattern toolbar.<name>.tooltip. Most
     * menu labels carry an & before one letter, while tooltip texts carry none. The menu.separator
     * value is a single hyphen. Non-ASCII characters are backslash-u escapes, which the compiler
     * resolves before parsing.
     */
    private Object _contents[][] = {
                      {"menu.separator", "-"},  

                      {"menu.File", "&T\u00E2\u0323p tin"}, 
                      {"menu.Display", "&Hi\u00EA\u0309n thi\u0323"}, 
                      {"menu.Display_New", "Hi\u00EA\u0309n thi\u0323 trong &c\u01B0\u0309a s\u00F4\u0309 m\u01A1\u0301i"}, 
                      {"menu.PrintTree", "In &c\u00E2y"}, 
                      {"menu.PrintTopic", "&In chu\u0309 \u0111\u00EA\u0300"}, 
                      {"menu.PrintTopics", "In &chu\u0309 \u0111\u00EA\u0300"}, 
                      {"menu.Close", "\u0110o\u0301&ng"}, 
                      {"menu.Exit", "T&hoa\u0301t"}, 
                      {"menu.View", "&Xem"}, 
                      {"menu.Go", "\u0110&i"}, 
                      {"menu.Back", "&Quay la\u0323i"}, 
                      {"menu.Forward", "&Ti\u00EA\u0301n"}, 
                      {"menu.Tools", "&C\u00F4ng cu\u0323"}, 
                      {"menu.Find", "&Ti\u0300m"}, 
                      {"menu.Dock", "&G\u0103\u0301n"}, 
                      {"menu.Undock", "&Bo\u0309 g\u0103\u0301n"}, 
                      {"menu.Navigator", "C\u00F4ng cu\u0323 \u0111i\u00EA\u0300u h\u01B0\u01A1\u0301ng"}, 
                      {"menu.Preferences", "Tu\u0300y cho\u0323n..."}, 
                      {"menu.Help", "&Tr\u01A1\u0323 giu\u0301p"}, 
                      {"menu.HelpOnHelp", "Tr\u01A1\u0323 giu\u0301p v\u00EA\u0300 ph\u00E2\u0300n tr\u01A1\u0323 giu\u0301p..."}, 
                      {"menu.About", "Gi\u01A1\u0301i thi\u00EA\u0323u..."}, 
                      
                      {"toolbar.Display.tooltip", "Hi\u00EA\u0309n thi\u0323"}, 
                      {"toolbar.Display_New.tooltip", "Hi\u00EA\u0309n thi\u0323 trong c\u01B0\u0309a s\u00F4\u0309 m\u01A1\u0301i"}, 
                      {"toolbar.Navigator.tooltip", "C\u00F4ng cu\u0323 \u0111i\u00EA\u0300u h\u01B0\u01A1\u0301ng"}, 
                      {"toolbar.Back.tooltip", "Quay la\u0323i"}, 
                      {"toolbar.Forward.tooltip", "Ti\u00EA\u0301n"}, 
                      {"toolbar.PrintTopic.tooltip", "In chu\u0309 \u0111\u00EA\u0300"}, 
                      {"toolbar.Dock.tooltip", "G\u0103\u0301n"}, 
                      {"toolbar.Undock.tooltip", "Bo\u0309 g\u0103\u0301n"} 
       };

      /**
       * ListResourceBundle reads this once into its lookup map, so changes to the array after the
       * first lookup have no effect.
       */
      public Object [][] getContents() {
           return _contents;
      } 

}
