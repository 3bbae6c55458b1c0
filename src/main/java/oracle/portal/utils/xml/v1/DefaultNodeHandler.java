package oracle.portal.utils.xml.v1;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is  handy base class for NodeHandlers that handle a larger amount of the work for you.
 *
 */
public class DefaultNodeHandler implements NodeHandler {

  private static final String ATTRIBUTE_CLASS = "class";
  private static final String ATTRIBUTE_HANDLER = "handler";
  private static final String ATTRIBUTE_VERSION = "version";
  
  private static final String ADD_METHOD_PREFIX = "add";
  private static final String SET_METHOD_PREFIX = "set";

  protected static Class[] sCustomParamType = new Class[] { String.class };
  protected static Class[] sObjectParamType = new Class[] { Object.class };
  
  /**
   * Processes the child elements of a node, creating and attaching
   * objects for complex elements and setting values for simple ones.
   *
   * @param node the node tree that we're interested in.
   * @param parent object that contains/represents the parent of the node tree
   *
   * @throws NodeHandlerException any errors
   */
  public void processNode(
    Node node, 
    Object parent ) 
    throws NodeHandlerException {
    
    Node curNode = node.getFirstChild();
    
    while( curNode != null ) {
      if( curNode.getNodeType() == Node.ELEMENT_NODE ) {
        Element curElement = (Element)curNode;
        
        if( isComplexElement( curElement )) {
          
          Object obj = getApplicationObjectForElement( curElement );
          if( obj == null ) {
            throw new NodeHandlerException(
              new StringBuffer( "XML processing error: " )
                .append( "Could not determine class for object represented by element \"" )
                .append( curElement.getTagName() )
                .append( "\"" ).toString()
              );
          }
          
          NodeHandler handler = getHandlerForElement( curElement );
          if( handler == null ) {
            handler = this;
          }
          
          // call preInitialize() now
          invokePreInitialize( obj, parent );
          
          handler.processNode( curNode, obj );
          
          // call postInitialize() now
          invokePostInitialize( obj );
         
          attachObject( parent, obj, curElement );
          
        } else {
          handleSimpleElement( curElement, parent );
        }
       
      }
      
      curNode = curNode.getNextSibling();
    }
  }
  
  /**
   * Default implementation tries to determine if the XML that represents
   * this class is a "complex" element, containing child elements, versus
   * a "simple" element that has a single value that can be easily converted
   * into a String
   *
   * @return true if the api should attempt to represent the 
   *   element (and therefore its children) as a Java object, versus
   *   a simple value that can be stored in a SimpleParameterMap.
   */
  protected boolean isComplexElement( Element element ) {
    
    // simple only if there are text children but no child elements
    if(( !hasChildElements( element )) && ( hasChildTextNodes( element ))) {
      return( false );
    } else {
      return( true );
    }
    
  } 
  
  
  /**
   * Creates the Java object named by the "class" attribute of the element,
   * or returns null if there is no such attribute.
   */
  public Object getApplicationObjectForElement( Element element )
    throws NodeHandlerException {
    String s = element.getAttribute( ATTRIBUTE_CLASS );
    
    if( s == null || s.length() == 0 ) {
      return( null );
    } else {
      return createObject( s );
    }
  }
  
  /**
   * This method will search the attributes of the Element for
   * the value of "handler"
   *
   * This value will allow the processing of nested elements to be
   * delegated
   */
  public NodeHandler getHandlerForElement( Element element )
    throws NodeHandlerException {
    
    String s = element.getAttribute( ATTRIBUTE_HANDLER );
    if(( s == null ) || ( s.length() == 0 ) || ( s.equals( this.getClass().getName() ))) {
      return(this);
    } else {
      return createHandler( s );
    }
    
  }
  
  /**
   * Meant to be used when an xml element has a simple value that can be
   * easily translated into a String, which is passed to the parent's
   * set or add method.
   *
   * @throws NodeHandlerException when there's an error converting the XML
   *  into one or more java objects
   */
  public void handleSimpleElement( Element curElement, Object parent )
  throws NodeHandlerException {
    String tagName = curElement.getTagName();
    String value = getStringValue( curElement );
    if(( tagName != null ) && ( tagName.length() != 0 ) &&
      (( value != null ) && ( value.length() != 0 ))) {
      setCustomValue( tagName, value, parent ); 
    }
  }
  
  /**
   * If the Object is an instance of InitializableXMLObject, invoke the 
   * preInitialize() method
   *
   * Otherwise, the method does nothing (this is a no-op)
   */
  public void invokePreInitialize( Object obj, Object parent ) throws NodeHandlerException {
    if( obj instanceof InitializableXMLObject ) {
      ((InitializableXMLObject)obj).preInitialize( parent );
    }
  }
  
  /**
   * If the Object is an instance of InitializableXMLObject, invoke the 
   * postInitialize() method
   *
   * Otherwise, the method does nothing (this is a no-op)
   */
  public void invokePostInitialize( Object obj ) throws NodeHandlerException {
    if( obj instanceof InitializableXMLObject ) {
      ((InitializableXMLObject)obj).postInitialize();
    }
  }
  
  /**
   * Generic method that creates a NodeHandler object given the class name
   */
  protected NodeHandler createHandler( String className )
    throws NodeHandlerException {
    
    Object obj;
    obj = createObject( className );
    if( obj instanceof NodeHandler == false ) {
      // the class specified was not an instance of NodeHandler
      throw new NodeHandlerException(
        new StringBuffer( "XML processing error: " )
          .append( className )
          .append( "is not a valid NodeHandler class" ).toString()
        );
    } else {
      return ((NodeHandler)obj);
    }
  }
  
  /**
   * Generic method to create an object, given the class name
   */
  protected Object createObject( String className )
    throws NodeHandlerException {
    Class c;
    
    try {
      c = Class.forName( className );
    } catch( ClassNotFoundException cnf ) {
      throw new NodeHandlerException(
        new StringBuffer( "XML processing error: " )
          .append( "unable to create object of type " )
          .append( className )
          .append( " due to the following exception: " )
          .append( cnf.toString() ).toString()
        );
    }
    
    try {
      return( c.newInstance() );
    } catch( Exception inst ) {
      throw new NodeHandlerException(
        new StringBuffer( "XML processing error: " )
          .append( "unable to create object of type " )
          .append( className )
          .append( " due to the following exception: " )
          .append( inst.toString() ).toString()
        );
    }
  }
  
  /**
   * Finds the set method, or failing that the add method, of the parent
   * for the given tag name and parameter types.
   */
  protected Method findMethod( Object parent, String methodName, Class[] paramTypes )
    throws NodeHandlerException {
    try {
      String mName = getMethodName( SET_METHOD_PREFIX, methodName );
      return( parent.getClass().getMethod( mName,paramTypes ));
    } catch( NoSuchMethodException nsme ) {
      try {
        // now try to find an add method for the Object
        String mName = getMethodName( ADD_METHOD_PREFIX, methodName );
        return( parent.getClass().getMethod( mName, paramTypes ));
      } catch( NoSuchMethodException nsme2 ) {
        throw new NodeHandlerException( new StringBuffer( "Class " )
          .append( parent.getClass().getName() )
          .append( " has no set or add method for tag \"" )
          .append( methodName )
          .append( "\"" ).toString()
        );
      }
    }
  }
  
  /**
   * Returns a method name given the set/add tag and the xml element name of the object
   */
  protected String getMethodName( String initTag, String xmlName ) {
    if( xmlName.length() > 1 ) {
      return( 
        new StringBuffer( initTag )
        .append( Character.toUpperCase( xmlName.charAt( 0 )))
        .append( xmlName.substring( 1 )).toString()
      );
    } else {
      return( new StringBuffer( initTag ).append( xmlName.toUpperCase() ).toString());
    }
  }
  
  protected void setCustomValue( String tagName, String value, Object parent )
    throws NodeHandlerException {
    
    Method meth = findMethod( parent, tagName, sCustomParamType );
    
    Object[] args = new Object[] { value };
    
    try {
      meth.invoke( parent, args );
      return;
    } catch( InvocationTargetException ite ) {
      throw new NodeHandlerException( ite.getTargetException() );
    } catch( Exception e ) {
        throw new NodeHandlerException( e );
    }
  }
  
  protected void attachObject( Object parent, Object value, Element curElement )
    throws NodeHandlerException {
    
    String methodName = curElement.getTagName();
    Method meth = findMethod( parent, methodName, sObjectParamType );
    
    Object[] args = new Object[] { value };
    
    // now what to do with object; can be set or add
    try {
      meth.invoke( parent, args );
    return;
    } catch( InvocationTargetException ite ) {
      throw new NodeHandlerException( ite.getTargetException() );
    } catch( Exception e ) {
      throw new NodeHandlerException( e );
    }
  }
  
  /**
   * Determine if a node has children
   */
  protected boolean hasChildElements( Node n ) {
    return( hasChildNodesOfType( n, Node.ELEMENT_NODE ));
  }
  
  /**
   * Determine if a node has TEXT children
   */
  protected boolean hasChildTextNodes( Node n ) {
    return( hasChildNodesOfType( n, Node.TEXT_NODE ));
  }
  
  /**
   * Determine if a node has a child of a particular type.
   */
  protected boolean hasChildNodesOfType( Node parent, short nodeType ) {
    
    Node curChild = parent.getFirstChild();
    
    // loop through each node in the parent
    while( curChild != null ) {
      
      // if the node type matches, then we have found
      // the node we want
      if( curChild.getNodeType() == nodeType ) {
        return( true );
      }
      curChild = curChild.getNextSibling();
    }
    
    return( false );
  }
  
  private String getStringValue( Element element ) {
    
    NodeList children = element.getChildNodes();
    for( int i = 0 ; i < children.getLength() ; i++ ) {
      Node n = children.item( i );
      if( n.getNodeType() == Node.TEXT_NODE ) {
        return n.getNodeValue();
      }
    }
    return( null );
  }
}
