/*
 * Stand-in for the vendor's oracle.xml.parser.v2.XSLProcessor, which no registry serves: applies
 * an XSLStylesheet with the JDK's javax.xml.transform, writing its messages to the error stream.
 */
package oracle.xml.parser.v2;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

/**
 * Transforms into a fragment owned by a fresh document, printing warnings only when shown and
 * other problems always, if an error stream is set, and wraps any TransformerException in
 * XSLException.
 */
public class XSLProcessor
{
  private boolean mShowWarnings;
  private PrintStream mErr;

  public void showWarnings(boolean show)
  {
    mShowWarnings = show;
  }

  public void setErrorStream(OutputStream out)
  {
    mErr = new PrintStream(out, true);
  }

  public XMLDocumentFragment processXSL(XSLStylesheet xsl, XMLDocument xml) throws XSLException
  {
    XMLDocumentFragment result = new XMLDocumentFragment(new XMLDocument());
    try
    {
      Transformer transformer = xsl.mTemplates.newTransformer();
      transformer.setErrorListener(new ErrorListener()
      {
        public void warning(TransformerException e)
        {
          if (mShowWarnings)
            report(e);
        }

        public void error(TransformerException e)
        {
          report(e);
        }

        public void fatalError(TransformerException e) throws TransformerException
        {
          report(e);
          throw e;
        }
      });
      transformer.transform(new DOMSource(xml), new DOMResult(result));
    }
    catch (TransformerException e)
    {
      throw new XSLException(e);
    }
    return result;
  }

  private void report(TransformerException e)
  {
    if (mErr != null)
      mErr.println(e.getMessageAndLocation());
  }
}
