/*
 * Holds one mutable pair of strings, a name and a value, which the setters can replace at any
 * time.
 */
package oracle.portal.utils.v1;

/**
 * Data structure to hold a pair of string value.
 *
 */
public class NameValuePair {
  /**
   * Leaves both the name and the value null until the setters are called.
   */
  public NameValuePair() {
  }

  public NameValuePair(String name, String value) {
    mName = name;
    mValue = value;
  }

  public void setName(String name) {
    mName = name;
  }

  public String getName() {
    return mName;
  }

  public void setValue(String value) {
    mValue = value;
  }

  public String getValue() {
    return mValue;
  }

  private String mName;
  private String mValue;
}
