package oracle.portal.utils.xml.v1;

import org.w3c.dom.Node;

/**
 * Turns the children of an XML node into Java objects attached to the parent object.
 */
public interface NodeHandler
{
  /**
   * Processes the child elements of node for the object that represents it.
   */
  void processNode(Node node, Object parent) throws NodeHandlerException;
}
