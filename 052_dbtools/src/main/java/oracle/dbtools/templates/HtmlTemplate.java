package oracle.dbtools.templates;

/**
 * The frame of the advisor's HTML report pages: the main page's head and foot and a detail
 * page's head (the report's scripts.js and style.css are written beside the pages).
 */
public final class HtmlTemplate {
    private static final String HEAD = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n"
            + "<link rel=\"stylesheet\" href=\"style.css\">\n<script src=\"scripts.js\"></script>\n";

    public static final String MAIN_HEADER = HEAD + "<title>Migration advisor report</title>\n</head>\n<body>\n"
            + "<table class=\"table-rounded shadow table-fixed table-horizontal\">\n";

    public static final String MAIN_FOOTER = "</body>\n</html>\n";

    public static final String DETAIL_HEADER = HEAD + "<title>Migration advisor check</title>\n</head>\n<body>\n";

    private HtmlTemplate() {
    }
}
