/*
 * Stand-in for the vendor's XML parser package oracle.xml.parser.v2, which no registry serves:
 * the parser settings and parse entry points that the project calls. DOMParser does the parsing
 * with Apache Xerces.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XMLParser
{
  protected boolean mValidating;
  protected boolean mShowWarnings;
  protected EntityResolver mResolver;
  protected PrintWriter mErr;

  public void setValidationMode(boolean validating)
  {
    mValidating = validating;
  }

  public void showWarnings(boolean show)
  {
    mShowWarnings = show;
  }

  public void setEntityResolver(EntityResolver resolver)
  {
    mResolver = resolver;
  }

  public void setErrorStream(PrintWriter out)
  {
    mErr = out;
  }

  public void setErrorStream(OutputStream out)
  {
    mErr = new PrintWriter(out, true);
  }

  public void parse(Reader in) throws IOException, SAXException
  {
    parse(new InputSource(in));
  }

  public void parse(InputStream in) throws IOException, SAXException
  {
    parse(new InputSource(in));
  }

  public void parse(URL url) throws IOException, SAXException
  {
    parse(new InputSource(url.toExternalForm()));
  }

  protected abstract void parse(InputSource source) throws IOException, SAXException;
}
