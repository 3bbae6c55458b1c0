package oracle.portal.utils.xml.v1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.webdb.utils.SimpleStringBuffer;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLParser;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class to handle common xml operations with respect to the API.
 *
 */
public class XMLUtil {
  
  private static final String PI_STYLESHEET = "xml-stylesheet";
  private static final String XSL_STYLESHEET_TYPE = "text/xsl";
  private static final String STYLESHEET_HREF_ATTRIBUTE = "href";
  private static final String STYLESHEET_TYPE_ATTRIBUTE = "type";
  
  /**
   * Parses the XML document represented by the specified InputStream.
   * @param xmlStream the InputStream that contains the XML data
   * @param errorStream the stream that receives parser errors, or null
   * @return the parsed XML document
   * @throws IOException if an I/O error occurs
   * @throws SAXException if a parsing error occurs
   **/
  public static XMLDocument parseDocument( InputStream xmlStream, OutputStream errorStream )
    throws IOException, SAXException {
    
    DOMParser parser = getParser( errorStream );
    ((XMLParser)parser).parse( xmlStream );
    return( parser.getDocument() );
  }
  
  /**
   * Applies the XSL to the document and returns the result of the transformation.
   * @param docXML the XML document
   * @param docXSL the XSL document
   * @param errorStream the stream that receives processor errors
   * @return the XML document that result from applying the XSL to the input document
   * @throws IOException if an I/O error occurs
   * @throws XSLException if a transformation error occurs
   **/
  public static XMLDocument applyXSL(
    XMLDocument docXML,
    XSLStylesheet docXSL,
    OutputStream errorStream ) throws IOException, XSLException {
    
    // process
    XSLProcessor processor = new XSLProcessor();
    
    // turn on message logging
    processor.showWarnings( true );
    processor.setErrorStream( errorStream );
    XMLDocumentFragment docResultFrag = processor.processXSL( docXSL, docXML );
    
    // return the result
    /**
     * The XSLProcessor returns an XMLDocumentFragment, not an XMLDocument,
     * so the fragment is appended to a new XMLDocument that is returned.
     */
    XMLDocument docResult = new XMLDocument();
    ((XMLNode)docResult).appendChild( docResultFrag );
    return( docResult );
  }
  
  public static Enumeration getTargetPIs( XMLDocument doc, String target ) {
    
    Vector pis = new Vector();
    
    // get all of the children of the document
    Node n = ((XMLNode)doc).getFirstChild();
    
    // loop through each child
    while( n != null ) {
      if( n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE ) {
        if((( ProcessingInstruction )n).getTarget().equals( target )) {
          pis.addElement( n );
        }
      }
      n = n.getNextSibling();
    }
    
    return( pis.elements() );
  }
  
  public static Enumeration getStyleSheetPIs( XMLDocument doc ) {
    return( getTargetPIs( doc, PI_STYLESHEET ) );
  }
  
  public static Enumeration getXslDocs( XMLDocument doc ) 
    throws IOException, SAXException, XSLException {
    DOMParser parser = getParser();
    
    Vector docs = new Vector();
    URL url;
    
    // loop for each xsl document in doc
    Enumeration pis = getStyleSheetPIs( doc );
    while( pis.hasMoreElements() ) {
      url = getXslURL( parsePI( ( ProcessingInstruction )pis.nextElement() ), doc.getDocumentURI() );
      
      if( url != null ) {
        ((XMLParser)parser).parse( url );
        docs.addElement( new XSLStylesheet( parser.getDocument(), url ));
      }
    }
    
    return( docs.elements() );
  }
  
  /**
   * Since DOM doesn't give us a nice way to parse the processing instruction
   * contents, like it does with elements (with gennerated type objects), the
   * responsibility has been left (very sadly with us) to parse the contents
   * of the processing instruction directly.  Anything that starts with a '<?'
   * and ends with a '?>' is a processing instruction
   */
  public static Hashtable parsePI( ProcessingInstruction pi )
    throws SAXException {
    
    Hashtable params = new Hashtable();
    
    String curValue = pi.getNodeValue();
    
    // just use a quick way to make sure there is no E.O.D. character '?'
    if( curValue.charAt( curValue.length() - 1 ) == '?' ) {
      curValue = curValue.substring( 0, curValue.length() - 1 );
    }
    
    // split into the attribute declarations
    StringTokenizer elements = new StringTokenizer( curValue, " \n\r\t" );
    
    SimpleStringBuffer combinedAttributes;
    
    while( elements.hasMoreTokens() ) {
      
      curValue = elements.nextToken();
      
      // assume that "=" is associated with that val
      // first check if the value ends with the attribute value
      if( curValue.charAt( curValue.length() - 1 ) == '"' ||
          curValue.charAt( curValue.length() - 1 ) == '\'' ) {
        
        // the whole attribute is in this token
        
      } else {
        
        // we need to collect one or more attributes together
        combinedAttributes = new SimpleStringBuffer( curValue );
        
        // add the remaining tokens together until we find one that ends with
        // a '"' or '
        boolean found = false;
        while( elements.hasMoreTokens() && !found ) {
          // add this to the curToken
          combinedAttributes.append( " " );
          combinedAttributes.append( elements.nextToken() );
          if( combinedAttributes.charAt( combinedAttributes.length() - 1 ) == '\"' ||
            combinedAttributes.charAt( combinedAttributes.length() - 1 ) == '\'' ) {
            // hit the end; mark as found
            found = true;
            curValue = combinedAttributes.toString();
          }
        }
        
        if( !found ) {
          // ERROR; should have found an attribute end
          throw new SAXException( "Error parsing processing instruction" );
        }
      }
      
      // the value runs from the first "=" on, so it may hold "=" itself
      int equals = curValue.indexOf( '=' );
      
      // should have 2 values for each attribute
      if( equals > 0 && equals < curValue.length() - 1 ) {
        String attribute = curValue.substring( 0, equals ).trim();
        String value = curValue.substring( equals + 1 ).trim();
        
        // strip quotes; first and last characters
        params.put( attribute, value.substring( 1, value.length() - 1 ));
      } else {
        throw new SAXException( "Error parsing processing instruction" );
      }
    } // while there are more tokens
    
    return( params );
  }
  
  /**
   * Converts the specified string value into a boolean.
   * @param value the value to be parsed
   * @return <tt>true</tt> if the value is "true" (ignoring case), <tt>false</tt> otherwise.
   **/
  public static boolean getBooleanValue( String value ) {
    if( value != null && value.equalsIgnoreCase( "true" )) {
      return( true );
    } else {
      return( false );
    }
  }
  
  public static int getVersionMajor( String version ) {
    int index = version.indexOf( '.' );
    if( index != -1 ) {
      // take the first part only (the major version number)
      version = version.substring( 0, index );
    }
    
    return( Integer.parseInt( version ));
  }
  
  /**
   * Returns a configured parser; ourselves.
   * @return a configured parser.
   **/
  private static DOMParser getParser() throws IOException {
    return( getParser( null ));
  }
  
  private static DOMParser getParser( OutputStream errorStream ) throws IOException {
    
    DOMParser parser = new DOMParser();
    
    // turn off validation mode; no DTD required as yet.
    ((XMLParser)parser).setValidationMode( false );
    
    // external entities and DTDs are read as empty content
    ((XMLParser)parser).setEntityResolver( new EntityResolver() {
      public InputSource resolveEntity( String publicId, String systemId ) {
        return( new InputSource( new StringReader( "" )));
      }
    });
    
    // turn on warning output
    parser.showWarnings( true );
    
    /**
     * If there is an error stream to which we want to redirect error output, go
     * ahead and set it up.
     */
    if( errorStream != null ) {
      parser.setErrorStream( errorStream );
    }
    
    return( parser );
  }
  
  private static URL getXslURL( Hashtable htable, String base ) throws MalformedURLException {
    String val = ( String )htable.get( STYLESHEET_TYPE_ATTRIBUTE );
    
    if(( val != null ) && ( val.equalsIgnoreCase( XSL_STYLESHEET_TYPE ))) {
      val = ( String )htable.get( STYLESHEET_HREF_ATTRIBUTE );
      
      if( val != null ) {
        // a relative href is resolved against the document's own location, when that is known
        return( base == null ? new URL( val ) : new URL( new URL( base ), val ));
      }
    }
    
    // nothing found, must by syntactically wrong (wrong type or no href)
    return( null );
  }
}
