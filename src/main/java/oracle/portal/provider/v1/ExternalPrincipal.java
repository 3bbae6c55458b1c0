package oracle.portal.provider.v1;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ExternalPrincipal holds user information: name, password,
 * the names of the user and password fields, the authentication
 * method and url, and extra user fields.
 */
public final class ExternalPrincipal implements Principal
{
  private String mName;
  private String mPassword;
  private String mUserFieldName;
  private String mPassFieldName;
  private String mAuthMethod;
  private String mAuthUrl;
  private Hashtable mFieldMap;

  /**
   * This constructor takes user information.
   *
   * @param        username name of user.
   *
   * @param        password password for this user.
   *
   * @param        nameField field used for name of user.
   *
   * @param        passwordField field used for password.
   *
   * @param        authmethod Type of authentication used.
   *
   * @param        authurl the authentication url.
   *
   * @param        fields extra user fields (in Java Hashtable)
   */
  public ExternalPrincipal(String username, String password,
                           String nameField, String passwordField,
                           String authmethod, String authurl,
                           Hashtable fields)
  {
    // The field table is stored as given, so later changes to it by the caller show through
    // getField and getFields.
    mName = username;
    mPassword = password;
    mUserFieldName = nameField;
    mPassFieldName = passwordField;
    mAuthMethod = authmethod;
    mAuthUrl = authurl;
    mFieldMap = fields;
  }

  /**
   * returns true if the passed in Object is an ExternalPrincipal
   * with the same, non-null name as <b>this</b>.
   * @param inObject - the Object to be compared to <b>this</b>.
   * @return true is passed is the same, otherwise false.
   */
  public boolean equals(Object inObject)
  {
    if (!( inObject instanceof ExternalPrincipal)) return false;
    ExternalPrincipal p = (ExternalPrincipal) inObject;
    // Two principals with null names are never equal, even when compared with themselves.
    // Otherwise equality depends only on the name.
    if (( getName() != null) && ( p.getName() != null))
    {
      return getName().equals(p.getName());
    }
    return false;
  }
  /**
   * returns a string representation of this obj
   * @return a string representation of this object
   */
  public String toString()
  {
    // Returns "" for a null name, while getName returns null.
    if (mName == null)
      return "";
    return mName;
  }
  /**
   * hash code based on the name
   * @return hashCode
   */
  public int hashCode()
  {
    // Consistent with equals: equal principals share a non-null name and so the same hash. All
    // null-name principals hash to Integer.MIN_VALUE.
    if (mName != null)
      return mName.hashCode();
    return Integer.MIN_VALUE;
  }

  /**
   * Retrieves the name of this user.
   *
   * @return    String user name.
   */
  public String getName()
  {
    return mName;
  }

  public String getPassword()
  {
    return mPassword;
  }

  public String getUserFieldName()
  {
    return mUserFieldName;
  }

  public String getPasswordFieldName()
  {
    return mPassFieldName;
  }

  public String getAuthMethod()
  {
    return mAuthMethod;
  }

  public String getAuthUrl()
  {
    return mAuthUrl;
  }

  /**
   * Get a user field.
   *
   * @param    aField name of the user field.
   *
   * @return   String value pertaining to the passed in <i>aField</i>,
   *           or null if there are no fields.
   */
  public String getField(String aField)
  {
    if (mFieldMap == null)
      return null;
    // A value that is not a String fails the cast. A null aField makes Hashtable.get throw
    // NullPointerException.
    return (String) mFieldMap.get(aField);
  }

  /**
   * Gets an enumeration of user field names.
   *
   * @return    Enumeration object of user fields (in String), or null
   *            if there are no fields.
   */
  public Enumeration getFields()
  {
    // Null, not an empty enumeration, when the principal was built without a field table.
    if (mFieldMap == null)
      return null;
    return mFieldMap.keys();
  }
}
