package oracle.portal.provider.v1;

/**
 * Adds flags saying which optional capabilities the portlet supports.
 */
public interface MobilePortlet extends Portlet
{
  /*
   *  Indications for whether optional capabilities are supported 
   *  by the portlet.
   */
  boolean hasShowLinkMode();
  boolean callIsRunnable();
  boolean callGetPortlet();
}
