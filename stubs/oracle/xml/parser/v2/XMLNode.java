/*
 * Stand-in for the vendor's oracle.xml.parser.v2.XMLNode, which no registry serves: a DOM node
 * that can print itself as XML text.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Node;

public interface XMLNode extends Node
{
  void print(PrintWriter out) throws IOException;
}
