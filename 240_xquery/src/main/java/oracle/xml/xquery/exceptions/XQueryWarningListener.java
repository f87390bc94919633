package oracle.xml.xquery.exceptions;

/** Told of the warnings raised while a query runs. */
public interface XQueryWarningListener
{
  void giveWarning(XQueryWarning warning);
}
