/*
 * Loads custom-shape definitions from SVG. The path overload opens a classpath resource relative
 * to CommonGauge and passes the stream to the stream overload. That overload runs a SAX parse with
 * an SVGShapesHandler tied back to this parser.
 */
package oracle.dss.gauge;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;

import oracle.dss.util.ErrorHandler;
import oracle.dss.util.xml.SecureParserFactory;

/**
 * Provides specific SAX parser error handling and implementation for
 * custom shapes SVG files.
 * 
 *
 */
public class SVGParser extends CustomShapesParser
{
  public SVGParser(ErrorHandler eh)
  {
    super(eh);
  }


  /**
   * Parses the specific File
   */
  @Override
  public void parseFile(String path)
  {
    InputStream stream = null;
    
    try
    {
      // getResourceAsStream returns null for a missing resource, and the stream overload then
      // returns without parsing.
      stream = CommonGauge.class.getResourceAsStream(path);
      parseFile(stream);
    }
    finally
    {
      // The stream is closed whether or not parsing worked; a failed close is only printed.
      try
      {
        if (stream != null)
          stream.close();
      }
      catch (IOException e)
      {
        System.err.println("Caught IOException: "
          + e.getMessage());
      }
    }
  }

  /**
   * Parses the specific File
   */
  @Override
  public void parseFile(InputStream stream)
  {
    if (stream == null)
      return;
    try
    {
      SAXParser saxParser;

      saxParser = SecureParserFactory.getSAXParser();
      SVGShapesHandler myHandler = new SVGShapesHandler(this);

      saxParser.parse(stream, myHandler);
    }
    catch (Exception e)
    {
      // Any parse or read failure is logged with its stack trace and swallowed, so callers get no
      // error.
      m_eh.log("Problem parsing SVG Custom Shapes File: " + Arrays.toString(e.getStackTrace()), getClass().getName(), "parseFile");
    }
  }

}
