/*
 * Stand-in for the vendor's oracle.xml.parser.v2.XMLDocumentFragment, which no registry serves:
 * the Apache Xerces document fragment that XSLProcessor.processXSL returns.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentFragmentImpl;

public class XMLDocumentFragment extends DocumentFragmentImpl
{
  XMLDocumentFragment(XMLDocument owner)
  {
    super(owner);
  }
}
