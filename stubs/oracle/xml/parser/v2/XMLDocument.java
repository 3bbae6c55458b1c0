/*
 * Stand-in for the vendor's oracle.xml.parser.v2.XMLDocument, which no registry serves: an Apache
 * Xerces document whose getElementsByTagName also finds prefixed elements by their local name.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDocument extends DocumentImpl implements XMLNode
{
  public NodeList getElementsByTagName(String name)
  {
    NodeList list = super.getElementsByTagName(name);
    return list.getLength() > 0 ? list : getElementsByTagNameNS("*", name);
  }

  /**
   * Takes in a node of another document, such as the fragment an XSLProcessor returns, as a copy.
   */
  public Node appendChild(Node child) throws DOMException
  {
    if (child.getOwnerDocument() != this)
      child = importNode(child, true);
    return super.appendChild(child);
  }

  public void print(PrintWriter out) throws IOException
  {
    try
    {
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(this),
                                                                  new StreamResult(out));
    }
    catch (TransformerException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }
}
