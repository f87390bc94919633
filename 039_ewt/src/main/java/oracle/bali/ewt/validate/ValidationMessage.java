package oracle.bali.ewt.validate;

/**
 * A message a validator reports about a component's value, of one
 * severity: 1 error, 2 warning, 3 success, 4 in progress, 5 pending,
 * 6 information.
 */
public interface ValidationMessage
{
  public static final int SEVERITY_ERROR       = 1;
  public static final int SEVERITY_WARNING     = 2;
  public static final int SEVERITY_SUCCESS     = 3;
  public static final int SEVERITY_IN_PROGRESS = 4;
  public static final int SEVERITY_PENDING     = 5;
  public static final int SEVERITY_INFORMATION = 6;

  public int getSeverity();
}
