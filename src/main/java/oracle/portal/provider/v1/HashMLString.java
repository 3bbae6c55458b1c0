/*
 * Keeps one string per locale language only, ignoring country and variant, so en_US and en_GB
 * share an entry.
 */
package oracle.portal.provider.v1;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Locale;

public class HashMLString implements MLString, Serializable
{
  private Hashtable mValues = new Hashtable();
  
  public void setString(String value, Locale locale)
  {
    mValues.put(locale.getLanguage(), value);
  }

  public String getString(Locale locale)
  {
    // Returns null when no string was set for this language.
    return (String)mValues.get(locale.getLanguage());
  }
}
