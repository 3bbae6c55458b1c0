/*
 * Stand-in for the vendor's oracle.xml.parser.v2.XSLException, which no registry serves: a
 * stylesheet that fails to compile or to apply.
 */
package oracle.xml.parser.v2;

public class XSLException extends Exception
{
  XSLException(Exception cause)
  {
    super(cause.getMessage(), cause);
  }
}
