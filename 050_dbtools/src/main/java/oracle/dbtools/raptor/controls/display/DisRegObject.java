package oracle.dbtools.raptor.controls.display;

/**
 * What an extension registers for a display style: the class that shows its rows, the class of its
 * settings panel (none for a table-like style), the class that writes its rows as HTML and whether
 * its reports may have child reports.
 */
public class DisRegObject {
    final Class<? extends IDisplay> display;
    final Class<? extends IDisplayDetail> detail;
    final Class<?> htmlGenerator;
    final boolean allowChildren;

    public DisRegObject(Class<? extends IDisplay> display, Class<? extends IDisplayDetail> detail, Class<?> htmlGenerator,
        boolean allowChildren) {
        this.display = display;
        this.detail = detail;
        this.htmlGenerator = htmlGenerator;
        this.allowChildren = allowChildren;
    }
}
