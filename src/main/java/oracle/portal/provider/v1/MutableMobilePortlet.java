/*
 * Declares setters for three mobile-portlet flags, each taking either a boolean or a string form.
 */
package oracle.portal.provider.v1;

public interface MutableMobilePortlet extends MutablePortlet
{
  void setShowLinkMode(boolean value);
  void setShowLinkMode(String value);

  void setCallIsRunnable(boolean value);
  void setCallIsRunnable(String value);

  void setCallGetPortlet(boolean value);
  void setCallGetPortlet(String value);
}
