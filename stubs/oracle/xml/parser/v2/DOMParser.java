/*
 * Stand-in for the vendor's oracle.xml.parser.v2.DOMParser, which no registry serves. Parses with
 * Apache Xerces into an XMLDocument, namespace-aware, and drops whitespace-only text nodes.
 */
package oracle.xml.parser.v2;

import java.io.IOException;

import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Configures a Xerces parser from the inherited settings and prints warnings (only when shown),
 * errors and fatal errors to the error stream, rethrowing fatal ones. It then strips
 * whitespace-only text recursively; getDocument gives null until a parse completes.
 */
public class DOMParser extends XMLParser
{
  private XMLDocument mDocument;

  public XMLDocument getDocument()
  {
    return mDocument;
  }

  protected void parse(InputSource source) throws IOException, SAXException
  {
    org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
    parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                       XMLDocument.class.getName());
    parser.setFeature("http://xml.org/sax/features/validation", mValidating);
    if (mResolver != null)
      parser.setEntityResolver(mResolver);
    parser.setErrorHandler(new ErrorHandler()
    {
      public void warning(SAXParseException e)
      {
        if (mShowWarnings)
          report("Warning", e);
      }

      public void error(SAXParseException e)
      {
        report("Error", e);
      }

      public void fatalError(SAXParseException e) throws SAXException
      {
        report("Fatal error", e);
        throw e;
      }
    });
    mDocument = null;
    parser.parse(source);
    mDocument = (XMLDocument) parser.getDocument();
    dropWhitespace(mDocument);
  }

  private void report(String kind, SAXParseException e)
  {
    if (mErr != null)
    {
      mErr.println(kind + " at line " + e.getLineNumber() + ", column " +
                   e.getColumnNumber() + ": " + e.getMessage());
      mErr.flush();
    }
  }

  private static void dropWhitespace(Node node)
  {
    Node child = node.getFirstChild();
    while (child != null)
    {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
        node.removeChild(child);
      else
        dropWhitespace(child);
      child = next;
    }
  }
}
