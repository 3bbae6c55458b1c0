package oracle.portal.utils.v1;

import oracle.portal.provider.v1.ContainerException;

/** 
* Implemented by objects that require initialization with configuration
* parameters.
*/
public interface Initializable
{
    /**
     * Receives the configuration parameters and may reject them by throwing ContainerException.
     */
    void init(ParameterMap configuration)
        throws ContainerException;
}
