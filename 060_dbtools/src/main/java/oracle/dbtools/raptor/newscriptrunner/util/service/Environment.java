package oracle.dbtools.raptor.newscriptrunner.util.service;

import java.util.Locale;

/**
 * What a command's parser and transformers read of the place they run in: the locale of their
 * messages and of the values they read.
 */
public interface Environment
{
   Locale getLocale();
}
