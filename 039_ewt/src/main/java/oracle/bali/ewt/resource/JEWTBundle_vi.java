/*
 * Supplies the Vietnamese display text for the ewt package as a ListResourceBundle. A static
 * two-column table pairs each key string with its translated value, and getContents hands that
 * table to the ResourceBundle machinery. The keys come from the String constants declared at the
 * bottom of the class, in a dotted GROUP.NAME form. Lookups go through ResourceBundle.getString or
 * getObject with those key values, so callers must match the key text, not the Java constant name.
 * The _vi suffix on the class name is what ResourceBundle.getBundle matches against a locale whose
 * language is vi. Some values carry {n} placeholders in java.text.MessageFormat pattern syntax,
 * which the caller fills in.
 */
package oracle.bali.ewt.resource;

import java.util.ListResourceBundle;

/**
 * Vietnamese resource bundle for oracle.bali.ewt
 */

public class JEWTBundle_vi extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this when it first needs a value. It builds its own lookup table
     * from the returned rows once and answers later getString calls from that table, so changes
     * made to the array after the first lookup are not seen through the bundle.
     */
    @Override
    public Object[][] getContents()
    {
        // Returns the shared static array itself rather than a copy, so every call hands out the
        // same rows. Each row must hold a String key first and a value second. A null key or value
        // makes ListResourceBundle throw NullPointerException while it builds its table, and a
        // non-String key fails with ClassCastException there.
        return contents;
    }

    /**
     * Row order does not affect lookup, because ListResourceBundle copies the rows into a hash
     * map; if two rows used the same key, the later row would replace the earlier one. The keys
     * are read through qualified forward references to constants declared further down. This works
     * only because those fields are compile-time constants whose literal values are inlined, so
     * turning one into a computed expression would leave it null while this array is initialized.
     */
    static final Object[][] contents = new Object[][]
    {
        { JEWTBundle_vi.OK, "\u0110\u00f4\u0300ng y\u0301" }, // NOI18N
        { JEWTBundle_vi.CANCEL, "Hu\u0309y" }, // NOI18N
        { JEWTBundle_vi.HELP, "&Tr\u01a1\u0323 giu\u0301p" }, // NOI18N

        { JEWTBundle_vi.JEWTDIALOG_CLOSE, "\u0110o\u0301&ng" }, // NOI18N
        { JEWTBundle_vi.JEWTDIALOG_YES, "&C\u00f3" }, // NOI18N
        { JEWTBundle_vi.JEWTDIALOG_NO, "&Kh\u00f4ng" }, // NOI18N

        { JEWTBundle_vi.PAGEITEM_SELECT_LABEL, "Cho\u0323n m\u00f4\u0323t &gia\u0301 tri\u0323 cho {0}:" }, // NOI18N
        { JEWTBundle_vi.PAGEITEM_SELECT_DIALOG_TITLE, "Cho\u0323n gia\u0301 tri\u0323" }, // NOI18N

        { JEWTBundle_vi.SHUTTLE_MOVE, "Th\u00ea&m" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_REMOVE, "&Xo\u0301a" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_MOVE_ALL, "Th\u00eam &t\u00e2\u0301t ca\u0309" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_REMOVE_ALL, "&Xo\u0301a t\u00e2\u0301t ca\u0309" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_COPY, "&Sao che\u0301p" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_COPY_ALL, "Sao che\u0301p toa\u0300&n b\u00f4\u0323" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_REORDER_UP, "&L\u00ean" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_REORDER_DOWN, "Xu\u00f4\u0301n&g" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_REORDER_TOP, "&Tr\u00ean cu\u0300ng" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_REORDER_BOTTOM, "&D\u01b0\u01a1\u0301i cu\u0300ng" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_FROM_HEADER, "&S\u0103\u0303n co\u0301:" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_TO_HEADER, "\u0110a\u0303 c&ho\u0323n:" }, // NOI18N
        { JEWTBundle_vi.SHUTTLE_BUTTON_TOOL_TIP, "{0} ({1})" }, // NOI18N

        { JEWTBundle_vi.WIZARD_FINISH, "&K\u00ea\u0301t thu\u0301c" }, // NOI18N
        { JEWTBundle_vi.WIZARD_APPLY, "A\u0301&p du\u0323ng" }, // NOI18N
        { JEWTBundle_vi.WIZARD_PREV, "&Quay la\u0323i" }, // NOI18N
        { JEWTBundle_vi.WIZARD_NEXT, "&Ti\u00ea\u0301p theo" }, // NOI18N
        { JEWTBundle_vi.WIZARD_CANCEL, "Hu\u0309y" }, // NOI18N
        { JEWTBundle_vi.WIZARD_HELP, "&Tr\u01a1\u0323 giu\u0301p" }, // NOI18N
        { JEWTBundle_vi.WIZARD_SAVE, "&L\u01b0u" }, // NOI18N
        { JEWTBundle_vi.WIZARD_CLOSE, "\u0110o\u0301&ng" }, // NOI18N
        { JEWTBundle_vi.WIZARD_SKIP_NEXT_TIME_TEXT, "Bo\u0309 qua &trang na\u0300y l\u00e2\u0300n t\u01a1\u0301i" }, // NOI18N
        { JEWTBundle_vi.WIZARD_WELCOME, "Cha\u0300o m\u01b0\u0300ng" }, // NOI18N
        { JEWTBundle_vi.WIZARD_TITLE_OTHER, "{0} - B\u01b0\u01a1\u0301c {1,number,integer}/{2,number,integer}"}, // NOI18N

        { JEWTBundle_vi.FONTPANE_FONT, "&Ph\u00f4ng ch\u01b0\u0303:" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_SIZE, "&Ki\u0301ch th\u01b0\u01a1\u0301c:" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_STYLE, "Ki\u00ea\u0309u:" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_BOLD, "\u0110\u00e2\u0323m" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_ITALIC, "Nghi\u00eang" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_UNDERLINE, "Ga\u0323ch ch\u00e2n" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_STRIKETHRU, "Ga\u0323ch ngang ch\u01b0\u0303" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_SUPERSCRIPT, "Chi\u0309 s\u00f4\u0301 tr\u00ean" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_SUBSCRIPT, "Chi\u0309 s\u00f4\u0301 d\u01b0\u01a1\u0301i" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_COLOR, "Ma\u0300u" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_TEXT_COLOR, "&V\u0103n ba\u0309n:" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_BACKGROUND_COLOR, "&N\u00ea\u0300n:" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_BORDER_COLOR, "\u0110\u01b0\u01a1\u0300n&g vi\u00ea\u0300n:" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_ALIGNMENT, "C\u0103n chi\u0309nh" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_JUSTIFY_FULL, "C\u0103n \u0111\u00ea\u0300u" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_JUSTIFY_LEFT, "Tra\u0301i" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_JUSTIFY_CENTER, "Gi\u01b0\u0303a" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_JUSTIFY_RIGHT, "Pha\u0309i" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_JUSTIFY_TOP, "Tr\u00ean cu\u0300ng" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_JUSTIFY_MIDDLE, "Gi\u01b0\u0303a" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_JUSTIFY_BOTTOM, "D\u01b0\u01a1\u0301i cu\u0300ng" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_JUSTIFY_START, "B\u0103\u0301t \u0111\u00e2\u0300u" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_JUSTIFY_END, "K\u00ea\u0301t thu\u0301c" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_WIDTH, "G&ia\u0303n ca\u0301ch" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_CONDENSED, "C\u00f4 \u0111\u0103\u0323c" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_SEMI_CONDENSED, "Ba\u0301n c\u00f4 \u0111\u0103\u0323c" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_NORMAL, "Bi\u0300nh th\u01b0\u01a1\u0300ng" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_SEMI_EXPANDED, "Ba\u0301n m\u01a1\u0309 r\u00f4\u0323ng" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_EXPANDED, "\u0110a\u0303 m\u01a1\u0309 r\u00f4\u0323ng" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_EXAMPLE_TEXT, "Aaa Bbb Ccc" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_EXAMPLE, "Vi\u0301 du\u0323:" }, // NOI18N
        { JEWTBundle_vi.FONTPANE_SHOW_ACTUAL, "&C\u01a1\u0303 ch\u01b0\u0303 th\u01b0\u0323c t\u00ea\u0301" }, // NOI18N

        { JEWTBundle_vi.FONTDIALOG_TITLE, "Tr\u00ecnh ch\u1ecdn ph\u00f4ng ch\u1eef" }, // NOI18N

        { JEWTBundle_vi.COLORCHOICE_NO_COLOR, "&Trong su\u00f4\u0301t" }, // NOI18N
        { JEWTBundle_vi.COLORCHOICE_NONE, "&Kh\u00f4ng co\u0301" }, // NOI18N
        { JEWTBundle_vi.COLORCHOICE_EDIT_COLOR, "&Tu\u0300y chi\u0309nh..." }, // NOI18N
        { JEWTBundle_vi.COLORCHOICE_AUTOMATIC, "T\u01b0\u0323 \u0111\u00f4\u0323n&g" }, // NOI18N
        { JEWTBundle_vi.COLORCHOICE_DEFAULT, "&M\u0103\u0323c \u0111i\u0323nh" }, // NOI18N
        { JEWTBundle_vi.COLORCHOICE_DEFAULT_TOOLTIP, "M\u0103\u0323c \u0111i\u0323nh: \u0110o\u0309: {0,number,integer}, Xanh lu\u0323c: {1,number,integer}, Xanh d\u01b0\u01a1ng: {2,number,integer}" }, // NOI18N
        { JEWTBundle_vi.COLORCHOICE_CUSTOM_TOOLTIP, "Tu\u0300y chi\u0309nh: \u0110o\u0309: {0,number,integer}, Xanh lu\u0323c: {1,number,integer}, Xanh d\u01b0\u01a1ng: {2,number,integer}" }, // NOI18N

        { JEWTBundle_vi.COLORPALETTE_COLOR_PALETTE_TITLE, "Tri\u0300nh chi\u0309nh s\u01b0\u0309a ba\u0309ng ma\u0300u" }, // NOI18N
        { JEWTBundle_vi.COLORPALETTE_AVAILABLE_COLORS, "&Ma\u0300u co\u0301 s\u0103\u0303n" }, // NOI18N
        { JEWTBundle_vi.COLORPALETTE_CUSTOM_COLORS, "Ma\u0300u tu\u0300&y chi\u0309nh" }, // NOI18N
        { JEWTBundle_vi.COLORPALETTE_EDIT_COLOR, "&Chi\u0309nh s\u01b0\u0309a ma\u0300u tu\u0300y chi\u0309nh..." }, // NOI18N
        { JEWTBundle_vi.COLORPALETTE_COLOR_NAME, "T\u00ean ma\u0300u:" }, // NOI18N
        { JEWTBundle_vi.COLORPALETTE_NO_COLOR, "Kh\u00f4ng co\u0301 ma\u0300u" }, // NOI18N
        { JEWTBundle_vi.COLORPALETTE_TOOLTIP, "\u0110o\u0309: {0,number,integer}\nXanh lu\u0323c: {1,number,integer}\nXanh d\u01b0\u01a1ng: {2,number,integer}" }, // NOI18N

        { JEWTBundle_vi.COLORCHOOSER_TITLE, "Tr\u00ecnh ch\u1ecdn m\u00e0u" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_COLOR_SELECTOR, "&T\u00e2\u0301t ca\u0309 ca\u0301c ma\u0300u:" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_RED_LABEL, "&Ma\u0300u \u0111o\u0309:" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_GREEN_LABEL, "&Xanh lu\u0323c:" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_BLUE_LABEL, "Ma\u0300u &xanh d\u01b0\u01a1ng:" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_HUE_LABEL, "S\u0103\u0301&c \u0111\u00f4\u0323 (\u00b0):" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_SAT_LABEL, "\u0110\u00f4\u0323 &ba\u0303o ho\u0300a (%):" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_BRIGHTNESS_LABEL, "\u0110\u00f4\u0323 &sa\u0301ng (%):" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_LUM_LABEL, "\u0110\u00f4\u0323 &cho\u0301i (%):" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_RED_DESCRIPTION, "\u0110o\u0309" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_GREEN_DESCRIPTION, "Xanh lu\u0323c" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_BLUE_DESCRIPTION, "Xanh d\u01b0\u01a1ng" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_HUE_DESCRIPTION, "S\u0103\u0301c \u0111\u00f4\u0323" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_SAT_DESCRIPTION, "\u0110\u00f4\u0323 ba\u0303o ho\u0300a" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_BRIGHTNESS_DESCRIPTION, "\u0110\u00f4\u0323 sa\u0301ng" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_LUM_DESCRIPTION, "\u0110\u00f4\u0323 cho\u0301i" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_SELECTED_COLOR, "M\u01a1\u0301i:" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_ORIGINAL_COLOR, "Hi\u00ea\u0323&n ta\u0323i:" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_COLOR_NAME, "&T\u00ean ma\u0300u:" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_HTML_LABEL, "RGB/Th\u00e2\u0323p &lu\u0323c ph\u00e2n:" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_CYAN_LABEL, "&Xanh l\u01a1 (%):" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_YELLOW_LABEL, "&Va\u0300ng (%):" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_MAGENTA_LABEL, "&Ma\u0300u h\u00f4\u0300ng ti\u0301m (%):" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_CYAN_DESCRIPTION, "Xanh l\u01a1" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_YELLOW_DESCRIPTION, "Va\u0300ng" }, // NOI18N
        { JEWTBundle_vi.COLORCHOOSER_MAGENTA_DESCRIPTION, "H\u00f4\u0300ng ti\u0301m" }, // NOI18N

        { JEWTBundle_vi.CUSTOMCOLORPANE_TITLE, "Cho\u0323n ma\u0300u tu\u0300y chi\u0309nh" }, // NOI18N
        { JEWTBundle_vi.CUSTOMCOLORPANE_STANDARD_PALETTE, "&Ba\u0309ng ma\u0300u:" }, // NOI18N
        { JEWTBundle_vi.CUSTOMCOLORPANE_CUSTOM_PALETTE, "Tu\u0300&y chi\u0309nh:" }, // NOI18N
        { JEWTBundle_vi.CUSTOMCOLORPANE_COLOR_NAME, "&T\u00ean:" }, // NOI18N
        { JEWTBundle_vi.CUSTOMCOLORPANE_CUSTOM_BUTTON, "T&h\u00eam va\u0300o ba\u0309ng ma\u0300u tu\u0300y chi\u0309nh" }, // NOI18N

        { JEWTBundle_vi.COLORPICKERPANE_COLOR_LABEL, "&Ma\u0300u:" }, // NOI18N
        { JEWTBundle_vi.COLORPICKERPANE_TITLE, "Cho\u0323n ma\u0300u" },  // NOI18N

        { JEWTBundle_vi.PIVOT_MENU_SWAP, "Hoa\u0301n \u0111\u00f4\u0309i v\u01a1\u0301i" }, // NOI18N
        { JEWTBundle_vi.PIVOT_MENU_PIVOT, "Xoay quanh" }, // NOI18N
        { JEWTBundle_vi.PIVOT_MENU_COLUMN, "Ti\u00eau \u0111\u00ea\u0300 c\u00f4\u0323t" }, // NOI18N
        { JEWTBundle_vi.PIVOT_MENU_ROW, "Ti\u00eau \u0111\u00ea\u0300 ha\u0300ng" }, // NOI18N
        { JEWTBundle_vi.PIVOT_MENU_PAGING, "\u0110a\u0301nh s\u00f4\u0301 trang tha\u0300nh ph\u00e2\u0300n" }, // NOI18N
        { JEWTBundle_vi.PIVOT_MENU_LEVEL, "C\u00e2\u0301p \u0111\u00f4\u0323 {0}" }, // NOI18N
        { JEWTBundle_vi.PIVOT_MENU_BEFORE, "Tr\u01b0\u01a1\u0301c {0} " }, // NOI18N
        { JEWTBundle_vi.PIVOT_MENU_AFTER, "Sau {0}" }, // NOI18N

        { JEWTBundle_vi.VALIDATION_MESSAGES, "&Th\u00f4ng ba\u0301o:" }, // NOI18N
    };

    // IDs
    public static final String OK = "OK"; // NOI18N
    /**
     * Holds the same value as WIZARD_CANCEL but under a separate key, so a change to one
     * translation does not affect the other.
     */
    public static final String CANCEL = "CANCEL"; // NOI18N
    /**
     * Its value matches WIZARD_HELP's, including the '&', yet lookups for the two keys are
     * independent.
     */
    public static final String HELP = "HELP"; // NOI18N

    /**
     * The JEWTDIALOG.CLOSE value is identical to the one stored under WIZARD.CLOSE; the two keys
     * are separate rows in the table.
     */
    public static final String JEWTDIALOG_CLOSE = "JEWTDIALOG.CLOSE"; // NOI18N
    public static final String JEWTDIALOG_YES = "JEWTDIALOG.YES"; // NOI18N
    public static final String JEWTDIALOG_NO = "JEWTDIALOG.NO"; // NOI18N

    /**
     * The value holds a single {0} placeholder followed by a colon, so the caller passes one
     * argument. Under MessageFormat rules, a literal apostrophe added to this text would have to
     * be doubled, or it would open a quoted section and hide the placeholder.
     */
    public static final String PAGEITEM_SELECT_LABEL = "PAGEITEM.SELECT_LABEL"; // NOI18N
    /**
     * This value has no placeholder, so it reads the same whether or not it is passed through a
     * formatter.
     */
    public static final String PAGEITEM_SELECT_DIALOG_TITLE = "PAGEITEM.SELECT_DIALOG_TITLE"; // NOI18N

    /**
     * As elsewhere in this class, the first underscore in the constant name becomes the dot in the
     * key string, here giving SHUTTLE.MOVE.
     */
    public static final String SHUTTLE_MOVE = "SHUTTLE.MOVE"; // NOI18N
    public static final String SHUTTLE_REMOVE = "SHUTTLE.REMOVE"; // NOI18N
    public static final String SHUTTLE_MOVE_ALL = "SHUTTLE.MOVE_ALL"; // NOI18N
    public static final String SHUTTLE_REMOVE_ALL = "SHUTTLE.REMOVE_ALL"; // NOI18N
    public static final String SHUTTLE_COPY = "SHUTTLE.COPY"; // NOI18N
    public static final String SHUTTLE_COPY_ALL = "SHUTTLE.COPY_ALL"; // NOI18N
    /**
     * The four REORDER keys form a group. REORDER_TOP and REORDER_BOTTOM hold the same text as
     * FONTPANE_JUSTIFY_TOP and FONTPANE_JUSTIFY_BOTTOM apart from the leading '&'.
     */
    public static final String SHUTTLE_REORDER_UP = "SHUTTLE.REORDER_UP"; // NOI18N
    public static final String SHUTTLE_REORDER_DOWN = "SHUTTLE.REORDER_DOWN"; // NOI18N
    public static final String SHUTTLE_REORDER_TOP = "SHUTTLE.REORDER_TOP"; // NOI18N
    public static final String SHUTTLE_REORDER_BOTTOM = "SHUTTLE.REORDER_BOTTOM"; // NOI18N
    /**
     * The FROM and TO header values both end in a colon; the '&' in each sits at a different
     * position in the word.
     */
    public static final String SHUTTLE_FROM_HEADER = "SHUTTLE.FROM_HEADER"; // NOI18N
    public static final String SHUTTLE_TO_HEADER = "SHUTTLE.TO_HEADER"; // NOI18N
    /**
     * Its value, "{0} ({1})", is not translated and only arranges two arguments. With arguments A
     * and B it formats to "A (B)", and a missing second argument leaves the literal text {1} in
     * the output.
     */
    public static final String SHUTTLE_BUTTON_TOOL_TIP = "SHUTTLE.BUTTON_TOOL_TIP"; // NOI18N

    /**
     * WIZARD.FINISH holds the same words as FONTPANE.JUSTIFY_END, plus an '&'; changing one row
     * does not change the other.
     */
    public static final String WIZARD_FINISH = "WIZARD.FINISH"; // NOI18N
    public static final String WIZARD_APPLY = "WIZARD.APPLY"; // NOI18N
    public static final String WIZARD_PREV = "WIZARD.PREV"; // NOI18N
    public static final String WIZARD_NEXT = "WIZARD.NEXT"; // NOI18N
    /**
     * The value matches CANCEL's and has no '&', unlike most of the wizard button values around
     * it.
     */
    public static final String WIZARD_CANCEL = "WIZARD.CANCEL"; // NOI18N
    public static final String WIZARD_HELP = "WIZARD.HELP"; // NOI18N
    public static final String WIZARD_SAVE = "WIZARD.SAVE"; // NOI18N
    public static final String WIZARD_CLOSE = "WIZARD.CLOSE"; // NOI18N
    /**
     * The '&' in this value sits before the second word rather than at the start.
     */
    public static final String WIZARD_SKIP_NEXT_TIME_TEXT = "WIZARD.SKIP_NEXT_TIME_TEXT"; // NOI18N
    public static final String WIZARD_WELCOME = "WIZARD.WELCOME"; // NOI18N
    /**
     * The value uses three placeholders: {0} is plain text, and {1} and {2} use integer number
     * style joined by a slash. With the arguments ("Setup", 2, 5), the tail formats as "2/5". A
     * fractional argument such as 2.6 is rounded and shows as 3. A non-number in slot 1 or 2 makes
     * MessageFormat throw IllegalArgumentException.
     */
    public static final String WIZARD_TITLE_OTHER = "WIZARD.TITLE_OTHER"; // NOI18N

    /**
     * The FONTPANE keys begin here. FONT and SIZE carry an '&' and a trailing colon, while STYLE,
     * which follows, has a colon but no '&'.
     */
    public static final String FONTPANE_FONT = "FONTPANE.FONT"; // NOI18N
    public static final String FONTPANE_SIZE = "FONTPANE.SIZE"; // NOI18N
    public static final String FONTPANE_STYLE = "FONTPANE.STYLE"; // NOI18N
    /**
     * The BOLD through SUBSCRIPT values carry neither an '&' nor a colon.
     */
    public static final String FONTPANE_BOLD = "FONTPANE.BOLD"; // NOI18N
    public static final String FONTPANE_ITALIC = "FONTPANE.ITALIC"; // NOI18N
    public static final String FONTPANE_UNDERLINE = "FONTPANE.UNDERLINE"; // NOI18N
    public static final String FONTPANE_STRIKETHRU = "FONTPANE.STRIKETHRU"; // NOI18N
    public static final String FONTPANE_SUPERSCRIPT = "FONTPANE.SUPERSCRIPT"; // NOI18N
    public static final String FONTPANE_SUBSCRIPT = "FONTPANE.SUBSCRIPT"; // NOI18N
    /**
     * The COLOR value has no colon, while the TEXT_COLOR, BACKGROUND_COLOR and BORDER_COLOR values
     * that follow each end in one and carry an '&'.
     */
    public static final String FONTPANE_COLOR = "FONTPANE.COLOR"; // NOI18N
    public static final String FONTPANE_TEXT_COLOR = "FONTPANE.TEXT_COLOR"; // NOI18N
    public static final String FONTPANE_BACKGROUND_COLOR = "FONTPANE.BACKGROUND_COLOR"; // NOI18N
    public static final String FONTPANE_BORDER_COLOR = "FONTPANE.BORDER_COLOR"; // NOI18N
    public static final String FONTPANE_ALIGNMENT = "FONTPANE.ALIGNMENT"; // NOI18N
    public static final String FONTPANE_JUSTIFY_FULL = "FONTPANE.JUSTIFY_FULL"; // NOI18N
    public static final String FONTPANE_JUSTIFY_LEFT = "FONTPANE.JUSTIFY_LEFT"; // NOI18N
    /**
     * The JUSTIFY_CENTER value is identical to the JUSTIFY_MIDDLE value; each still resolves
     * through its own key.
     */
    public static final String FONTPANE_JUSTIFY_CENTER = "FONTPANE.JUSTIFY_CENTER"; // NOI18N
    public static final String FONTPANE_JUSTIFY_RIGHT = "FONTPANE.JUSTIFY_RIGHT"; // NOI18N
    public static final String FONTPANE_JUSTIFY_TOP = "FONTPANE.JUSTIFY_TOP"; // NOI18N
    public static final String FONTPANE_JUSTIFY_MIDDLE = "FONTPANE.JUSTIFY_MIDDLE"; // NOI18N
    public static final String FONTPANE_JUSTIFY_BOTTOM = "FONTPANE.JUSTIFY_BOTTOM"; // NOI18N
    public static final String FONTPANE_JUSTIFY_START = "FONTPANE.JUSTIFY_START"; // NOI18N
    /**
     * Shares its words with WIZARD.FINISH, without the '&'.
     */
    public static final String FONTPANE_JUSTIFY_END = "FONTPANE.JUSTIFY_END"; // NOI18N
    /**
     * WIDTH carries an '&' on its second character, while the five width choices that follow
     * (CONDENSED to EXPANDED) carry none.
     */
    public static final String FONTPANE_WIDTH = "FONTPANE.WIDTH"; // NOI18N
    public static final String FONTPANE_CONDENSED = "FONTPANE.CONDENSED"; // NOI18N
    public static final String FONTPANE_SEMI_CONDENSED = "FONTPANE.SEMI_CONDENSED"; // NOI18N
    public static final String FONTPANE_NORMAL = "FONTPANE.NORMAL"; // NOI18N
    public static final String FONTPANE_SEMI_EXPANDED = "FONTPANE.SEMI_EXPANDED"; // NOI18N
    public static final String FONTPANE_EXPANDED = "FONTPANE.EXPANDED"; // NOI18N
    /**
     * Its value is the ASCII text "Aaa Bbb Ccc" and is stored untranslated, so the row is present
     * for this locale with the same sample letters.
     */
    public static final String FONTPANE_EXAMPLE_TEXT = "FONTPANE.EXAMPLE_TEXT"; // NOI18N
    public static final String FONTPANE_EXAMPLE = "FONTPANE.EXAMPLE"; // NOI18N
    /**
     * The SHOW_ACTUAL value starts with '&' and has no colon, unlike the EXAMPLE value just above
     * it.
     */
    public static final String FONTPANE_SHOW_ACTUAL = "FONTPANE.SHOW_ACTUAL"; // NOI18N

    /**
     * FONTDIALOG is a one-key group; its title has no '&' and no colon.
     */
    public static final String FONTDIALOG_TITLE = "FONTDIALOG.TITLE"; // NOI18N

    /**
     * Both NO_COLOR and NONE begin with '&'.
     */
    public static final String COLORCHOICE_NO_COLOR = "COLORCHOICE.NO_COLOR"; // NOI18N
    public static final String COLORCHOICE_NONE = "COLORCHOICE.NONE"; // NOI18N
    /**
     * The EDIT_COLOR value ends with three dots after the '&'-marked word.
     */
    public static final String COLORCHOICE_EDIT_COLOR = "COLORCHOICE.EDIT_COLOR"; // NOI18N
    /**
     * The '&' in AUTOMATIC sits on the last letter of the value.
     */
    public static final String COLORCHOICE_AUTOMATIC = "COLORCHOICE.AUTOMATIC"; // NOI18N
    public static final String COLORCHOICE_DEFAULT = "COLORCHOICE.DEFAULT"; // NOI18N
    /**
     * The DEFAULT_TOOLTIP and CUSTOM_TOOLTIP values each take three integer-style arguments, in
     * the order {0}, {1}, {2}. For arguments (255, 128, 0), the digits 255, 128 and 0 appear after
     * the three colon labels in that order. Values of 1000 or more would be written with the
     * formatter locale's grouping separator.
     */
    public static final String COLORCHOICE_DEFAULT_TOOLTIP = "COLORCHOICE.DEFAULT_TOOLTIP"; // NOI18N
    public static final String COLORCHOICE_CUSTOM_TOOLTIP = "COLORCHOICE.CUSTOM_TOOLTIP"; // NOI18N

    /**
     * Only the AVAILABLE_COLORS, CUSTOM_COLORS and EDIT_COLOR values in the COLORPALETTE group
     * carry an '&'.
     */
    public static final String COLORPALETTE_COLOR_PALETTE_TITLE = "COLORPALETTE.COLOR_PALETTE_TITLE"; // NOI18N
    public static final String COLORPALETTE_AVAILABLE_COLORS = "COLORPALETTE.AVAILABLE_COLORS"; // NOI18N
    public static final String COLORPALETTE_CUSTOM_COLORS = "COLORPALETTE.CUSTOM_COLORS"; // NOI18N
    public static final String COLORPALETTE_EDIT_COLOR = "COLORPALETTE.EDIT_COLOR"; // NOI18N
    /**
     * COLOR_NAME and NO_COLOR carry no '&'; COLOR_NAME ends in a colon.
     */
    public static final String COLORPALETTE_COLOR_NAME = "COLORPALETTE.COLOR_NAME"; // NOI18N
    public static final String COLORPALETTE_NO_COLOR = "COLORPALETTE.NO_COLOR"; // NOI18N
    /**
     * Unlike the COLORCHOICE tooltips, which separate the three integer parts with commas, this
     * value splits them with two \n escapes. For (255, 128, 0) the formatted text spans three
     * lines, one number each.
     */
    public static final String COLORPALETTE_TOOLTIP = "COLORPALETTE.TOOLTIP"; // NOI18N

    /**
     * The TITLE is the only COLORCHOOSER value without '&' or colon among the label-style keys
     * that follow.
     */
    public static final String COLORCHOOSER_TITLE = "COLORCHOOSER.TITLE"; // NOI18N
    public static final String COLORCHOOSER_COLOR_SELECTOR = "COLORCHOOSER.COLOR_SELECTOR"; // NOI18N
    /**
     * Each *_LABEL value in this group carries an '&' and ends in a colon, while the matching
     * *_DESCRIPTION values below carry neither.
     */
    public static final String COLORCHOOSER_RED_LABEL = "COLORCHOOSER.RED_LABEL"; // NOI18N
    public static final String COLORCHOOSER_GREEN_LABEL = "COLORCHOOSER.GREEN_LABEL"; // NOI18N
    public static final String COLORCHOOSER_BLUE_LABEL = "COLORCHOOSER.BLUE_LABEL"; // NOI18N
    /**
     * The HUE, SAT, BRIGHTNESS and LUM labels put a unit in parentheses before the colon; '%' has
     * no special meaning in MessageFormat patterns.
     */
    public static final String COLORCHOOSER_HUE_LABEL = "COLORCHOOSER.HUE_LABEL"; // NOI18N
    public static final String COLORCHOOSER_SAT_LABEL = "COLORCHOOSER.SAT_LABEL"; // NOI18N
    public static final String COLORCHOOSER_BRIGHTNESS_LABEL = "COLORCHOOSER.BRIGHTNESS_LABEL"; // NOI18N
    public static final String COLORCHOOSER_LUM_LABEL = "COLORCHOOSER.LUM_LABEL"; // NOI18N
    /**
     * The description values are plain text with no placeholders, '&' or colon.
     */
    public static final String COLORCHOOSER_RED_DESCRIPTION = "COLORCHOOSER.RED_DESCRIPTION"; // NOI18N
    public static final String COLORCHOOSER_GREEN_DESCRIPTION = "COLORCHOOSER.GREEN_DESCRIPTION"; // NOI18N
    public static final String COLORCHOOSER_BLUE_DESCRIPTION = "COLORCHOOSER.BLUE_DESCRIPTION"; // NOI18N
    public static final String COLORCHOOSER_HUE_DESCRIPTION = "COLORCHOOSER.HUE_DESCRIPTION"; // NOI18N
    public static final String COLORCHOOSER_SAT_DESCRIPTION = "COLORCHOOSER.SAT_DESCRIPTION"; // NOI18N
    public static final String COLORCHOOSER_BRIGHTNESS_DESCRIPTION = "COLORCHOOSER.BRIGHTNESS_DESCRIPTION"; // NOI18N
    public static final String COLORCHOOSER_LUM_DESCRIPTION = "COLORCHOOSER.LUM_DESCRIPTION"; // NOI18N
    /**
     * SELECTED_COLOR ends in a colon but has no '&', while ORIGINAL_COLOR has both.
     */
    public static final String COLORCHOOSER_SELECTED_COLOR = "COLORCHOOSER.SELECTED_COLOR"; // NOI18N
    public static final String COLORCHOOSER_ORIGINAL_COLOR = "COLORCHOOSER.ORIGINAL_COLOR"; // NOI18N
    public static final String COLORCHOOSER_COLOR_NAME = "COLORCHOOSER.COLOR_NAME"; // NOI18N
    /**
     * The HTML_LABEL value begins with the ASCII letters RGB and a slash, followed by translated
     * text with an '&'.
     */
    public static final String COLORCHOOSER_HTML_LABEL = "COLORCHOOSER.HTML_LABEL"; // NOI18N
    /**
     * The CYAN, YELLOW and MAGENTA labels follow the same '&' and "(%):" pattern as the saturation
     * and brightness labels.
     */
    public static final String COLORCHOOSER_CYAN_LABEL = "COLORCHOOSER.CYAN_LABEL"; // NOI18N
    public static final String COLORCHOOSER_YELLOW_LABEL = "COLORCHOOSER.YELLOW_LABEL"; // NOI18N
    public static final String COLORCHOOSER_MAGENTA_LABEL = "COLORCHOOSER.MAGENTA_LABEL"; // NOI18N
    public static final String COLORCHOOSER_CYAN_DESCRIPTION = "COLORCHOOSER.CYAN_DESCRIPTION"; // NOI18N
    public static final String COLORCHOOSER_YELLOW_DESCRIPTION = "COLORCHOOSER.YELLOW_DESCRIPTION"; // NOI18N
    public static final String COLORCHOOSER_MAGENTA_DESCRIPTION = "COLORCHOOSER.MAGENTA_DESCRIPTION"; // NOI18N

    /**
     * Of the five CUSTOMCOLORPANE values, all carry an '&' except TITLE. STANDARD_PALETTE,
     * CUSTOM_PALETTE and COLOR_NAME end in a colon.
     */
    public static final String CUSTOMCOLORPANE_TITLE = "CUSTOMCOLORPANE.TITLE"; // NOI18N
    public static final String CUSTOMCOLORPANE_STANDARD_PALETTE = "CUSTOMCOLORPANE.STANDARD_PALETTE"; // NOI18N
    public static final String CUSTOMCOLORPANE_CUSTOM_PALETTE = "CUSTOMCOLORPANE.CUSTOM_PALETTE"; // NOI18N
    public static final String CUSTOMCOLORPANE_COLOR_NAME = "CUSTOMCOLORPANE.COLOR_NAME"; // NOI18N
    public static final String CUSTOMCOLORPANE_CUSTOM_BUTTON = "CUSTOMCOLORPANE.CUSTOM_BUTTON"; // NOI18N

    /**
     * COLORPICKERPANE has two keys. COLOR_LABEL carries an '&' and a colon, and TITLE has neither.
     */
    public static final String COLORPICKERPANE_COLOR_LABEL = "COLORPICKERPANE.COLOR_LABEL"; // NOI18N
    public static final String COLORPICKERPANE_TITLE = "COLORPICKERPANE.TITLE"; // NOI18N

    /**
     * None of the PIVOT values carries an '&'. The keys keep the MENU_ part after the dot, as in
     * PIVOT.MENU_SWAP.
     */
    public static final String PIVOT_MENU_SWAP = "PIVOT.MENU_SWAP"; // NOI18N
    public static final String PIVOT_MENU_PIVOT = "PIVOT.MENU_PIVOT"; // NOI18N
    public static final String PIVOT_MENU_COLUMN = "PIVOT.MENU_COLUMN"; // NOI18N
    public static final String PIVOT_MENU_ROW = "PIVOT.MENU_ROW"; // NOI18N
    public static final String PIVOT_MENU_PAGING = "PIVOT.MENU_PAGING"; // NOI18N
    /**
     * The LEVEL value takes one {0} argument placed after two words, so with argument 3 the number
     * 3 ends the text.
     */
    public static final String PIVOT_MENU_LEVEL = "PIVOT.MENU_LEVEL"; // NOI18N
    /**
     * The BEFORE value ends with a space after {0} that is kept in the formatted result, while the
     * AFTER value ends right after its placeholder.
     */
    public static final String PIVOT_MENU_BEFORE = "PIVOT.MENU_BEFORE"; // NOI18N
    public static final String PIVOT_MENU_AFTER = "PIVOT.MENU_AFTER"; // NOI18N

    /**
     * Adding a key needs both a constant here and a row in contents. Without the row,
     * ResourceBundle.getString throws MissingResourceException, unless a parent bundle in the
     * lookup chain supplies that key.
     */
    public static final String VALIDATION_MESSAGES = "VALIDATION.MESSAGES"; // NOI18N
}
