package oracle.dbtools.worksheet;

/**
 * The background task a worksheet action started, handed back to the worksheet by
 * {@link ActionProvider#doAction}.
 *
 * @param <T> the task's result
 */
public class WorksheetTaskWrapper<T> {
}
