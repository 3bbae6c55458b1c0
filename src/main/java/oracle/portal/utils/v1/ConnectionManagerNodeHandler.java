/*
 * Binds the connection manager's XML configuration to objects by reflection. A connection element
 * yields a new DefaultConnectionPool, and other elements yield no object. An element's text value
 * is passed to a set or add method named after the tag, and a child object is handed to its parent
 * the same way. findMethod tries the set form before the add form.
 */
package oracle.portal.utils.v1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import oracle.portal.utils.xml.v1.DefaultNodeHandler;
import oracle.portal.utils.xml.v1.NodeHandlerException;

import org.w3c.dom.Element;

class ConnectionManagerNodeHandler extends DefaultNodeHandler
{
    private static final String ADD_METHOD_PREFIX = "add";
    private static final String SET_METHOD_PREFIX = "set";
    private static final String ELEMENT_CONNECTION = "connection";

    public Object getApplicationObjectForElement(Element element)
        throws NodeHandlerException
    {
        // The tag test ignores case, so any capitalisation creates a pool.
        if (element.getTagName().equalsIgnoreCase(ELEMENT_CONNECTION))
            return new DefaultConnectionPool();
        else
            return null;
    }

    protected void setCustomValue(String elementName, String value, Object obj)
        throws  NodeHandlerException
    {
        Method method = findMethod(obj, elementName, sCustomParamType);

        Object[] args = {value};

        try
        {
             // Unwrapping the target exception reports the setter's own failure, such as a
             // NumberFormatException from parsing a count or a ConnectionManagerException from an
             // unknown driver class.
             method.invoke(obj, args);
        }
        catch (InvocationTargetException ex)
        {
            throw new NodeHandlerException(ex.getTargetException());
        }
        catch (Exception ex)
        {
            throw new NodeHandlerException(ex);
        }
    }

    protected void attachObject(Object parent, Object child, Element ele)
        throws  NodeHandlerException
    {
        Method method = findMethod(parent, ele.getTagName(), sObjectParamType);

        Object[] args = {child};

        try
        {
             // Here any failure, including one raised inside the target method, is wrapped as it
             // is.
             method.invoke(parent, args);
        }
        catch (Exception ex)
        {
            throw new NodeHandlerException(ex);
        }
    }
  
    protected Method findMethod (Object parent, String elementName, Class[] paramTypes)
        throws  NodeHandlerException     
    {
        Method m;
        //look for set method
        try
        {
            String methodName = getMethodName(SET_METHOD_PREFIX, elementName);
            // getDeclaredMethod sees only methods declared by the object's own class, not
            // inherited ones, though protected and package-private methods qualify.
            m = parent.getClass().getDeclaredMethod(methodName, paramTypes);
        }
        catch (NoSuchMethodException ex)
        {
            //look for add method
            try
            {
                String methodName = getMethodName(ADD_METHOD_PREFIX, elementName);
                m = parent.getClass().getDeclaredMethod(methodName, paramTypes);
            }
            catch (NoSuchMethodException nsme)
            {
                StringBuffer sb = new StringBuffer("Class ");
                sb.append(parent.getClass().getName());
                sb.append(" has no set or add method for tag \"");
                sb.append(elementName);
                sb.append("\"");

                throw new NodeHandlerException(sb.toString());
            }
        }

        return m;
    }
}
