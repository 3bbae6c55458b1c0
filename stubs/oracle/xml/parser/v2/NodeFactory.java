/*
 * Stand-in for the vendor's oracle.xml.parser.v2.NodeFactory, which no registry serves: makes
 * Apache Xerces text nodes that print themselves with &, < and > escaped.
 */
package oracle.xml.parser.v2;

import java.io.PrintWriter;

import org.apache.xerces.dom.TextImpl;

public class NodeFactory
{
  private final XMLDocument mOwner = new XMLDocument();

  public XMLNode createTextNode(String data)
  {
    return new XMLText(mOwner, data);
  }

  private static class XMLText extends TextImpl implements XMLNode
  {
    XMLText(XMLDocument owner, String data)
    {
      super(owner, data);
    }

    public void print(PrintWriter out)
    {
      out.print(getData().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
  }
}
