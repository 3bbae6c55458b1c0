package oracle.portal.utils.v1;

import java.util.Enumeration;

/**
 * Interface for a map of parameters that can easily access values
 * by name.
 *
 **/
public interface ParameterMap {
  
  /**
   * Gets the parameter with the given name in this ParameterMap.
   * @param name the name of the parameter
   * @return the parameter
   **/
   Object getParameterValue( String name );
  
  /**
   * Returns an Enumeration of the parameter names that will allow
   * you to retrieve the parameters by name.
   * @return the parameter names
   **/
   Enumeration getParameterNames();
  
  /**
   * Returns <tt>true</tt> if this ParameterMap contains a parameter with the specified
   * name.
   * @param name the name of the parameter
   * @return whether the parameter is present
   **/
   boolean containsParameter( String name );
}
