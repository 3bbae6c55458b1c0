package oracle.portal.provider.v1.http;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;

import oracle.portal.utils.v1.ParameterMap;

/**
 * <b>Provider abstraction for handling parameters.</b>
 *
 * <br>Parameters may be put in explicitly or come from the servlet's init
 * parameters; explicitly put parameters take precedence.<br>
 *
 * <p>The ServletConfig is always available under the name
 * "oracle.portal.ServletConfig".
 */
public class ServletProviderContext implements ParameterMap
{
  /**
   * Stores the config under "oracle.portal.ServletConfig". A null config throws
   * NullPointerException, as Hashtable rejects null values.
   */
  public ServletProviderContext(ServletConfig sc)
  {
    mSc = sc;
    mParameters.put("oracle.portal.ServletConfig", sc);
  }

  private Hashtable mParameters;
  private ServletConfig mSc;

  {
    // This initializer runs before the constructor body, so the table exists when the config is
    // stored.
    mParameters = new Hashtable();
  }


  /**
   * @see oracle.portal.utils.v1.ParameterMap#getParameterValue
   */
  public Object getParameterValue(String name)
  {
    // Explicitly put parameters win over init parameters of the same name.
    if (mParameters.containsKey(name))
      return mParameters.get(name);
    return mSc.getInitParameter(name);
  }


  /**
   * @see oracle.portal.utils.v1.ParameterMap#putParameter
   */
  public void putParameter(String name, Object value)
  {
    mParameters.put(name, value);
  }

  /**
   * @see oracle.portal.utils.v1.ParameterMap#getParameterNames
   */
  public Enumeration getParameterNames()
  {
    // A name that is both put explicitly and an init parameter appears twice.
    Vector names = new Vector();
    Enumeration defaultParms = mParameters.keys();
    Enumeration initParms = mSc.getInitParameterNames();
    while (defaultParms.hasMoreElements())
      names.addElement(defaultParms.nextElement());
    while (initParms.hasMoreElements())
      names.addElement(initParms.nextElement());
    return names.elements();
  }

  /**
   * @see oracle.portal.utils.v1.ParameterMap#containsParameter
   */
  public boolean containsParameter(String name)
  {
    boolean b = mParameters.containsKey(name);
    if (!b) b = mSc.getInitParameter(name) != null;
    return b;
  }


}
