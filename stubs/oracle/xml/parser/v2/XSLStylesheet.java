/*
 * Stand-in for the vendor's oracle.xml.parser.v2.XSLStylesheet, which no registry serves: a
 * stylesheet document compiled by the JDK's javax.xml.transform. The URL is only its base.
 */
package oracle.xml.parser.v2;

import java.net.URL;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

public class XSLStylesheet
{
  final Templates mTemplates;

  public XSLStylesheet(XMLDocument doc, URL base) throws XSLException
  {
    try
    {
      mTemplates = TransformerFactory.newInstance().newTemplates(
        new DOMSource(doc, base.toExternalForm()));
    }
    catch (TransformerConfigurationException e)
    {
      throw new XSLException(e);
    }
  }
}
