package oracle.portal.utils.v1;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class that contains a Hashtable of key/values.
 */
public class SimpleParameterMap implements ParameterMap {
  
  /**
   * Gets the parameter with the given name in this ParameterMap.
   * @param name the name of the parameter
   * @return the parameter
   **/
  public Object getParameterValue( String name ) {
    return mParams.get( name );
  }
  
  /**
   * Sets the value of the parameter with the given name.
   * @param name the name of the parameter
   * @param value the value of the parameter
   **/
  public void putParameterValue( String name, Object value ) {
    mParams.put( name, value );
  }
  
  /**
   * Returns an Enumeration of the parameter names that will allow
   * you to retrieve the parameters by name.
   * @return the parameter names
   **/
  public Enumeration getParameterNames() {
    return mParams.keys();
  }
  
  /**
   * Returns <tt>true</tt> if this ParameterMap contains a parameter with the specified
   * name.
   * @param name the name of the parameter
   * @return whether the parameter is present
   **/
  public boolean containsParameter( String name ) {
    return( mParams.containsKey( name ) );
  }
  
  private Hashtable mParams = new Hashtable( 5 );
}
