package oracle.portal.utils.xml.v1;

/**
 * An object built from XML that is told before its children are set, and after.
 */
public interface InitializableXMLObject
{
  /**
   * Called before the object's attributes and children are set.
   */
  void preInitialize(Object parent) throws NodeHandlerException;

  /**
   * Called once the object's attributes and children are set.
   */
  void postInitialize() throws NodeHandlerException;
}
