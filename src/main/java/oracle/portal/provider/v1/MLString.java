/*
 * Declares setting and reading a string for a given locale.
 */
package oracle.portal.provider.v1;

import java.util.Locale;

public interface MLString
{
  public void setString(String value, Locale locale);
  public String getString(Locale locale);
}
