package oracle.portal.utils.v1;

import java.io.UnsupportedEncodingException;

import oracle.webdb.utils.SimpleStringBuffer;

/**
 * URL encoder that supports multi-byte character sets. The intended
 * behavior is to encode a String, converting any non-valid-url characters
 * into its multi-byte (as specified by the characterSet encoding parameter)
 * hex value. To avoid any ambigutiy, if a space is present, then we use the
 * "+" in place of the actual space.
 *
 */
public class MultiByteEncoder {

  //Lookup table for valid URL characters (chars that can be passed in directly)
  private static final boolean[] sValidChar = new boolean[128];

  //Lookup table for Hex digit => char conversion.
  private static final char[] sHexLookup = new char[16];

  /**
   * Static initialization block that stakes out our set of valid URL characters.
   */
  static {
    // Initialize the VALID_CHARS lookup
    for (char c = 'a'; c <= 'z'; c++) sValidChar[c] = true;
    for (char c = 'A'; c <= 'Z'; c++) sValidChar[c] = true;
    for (char c = '0'; c <= '9'; c++) sValidChar[c] = true;
    sValidChar['-'] = true;
    sValidChar['_'] = true;
    sValidChar['.'] = true;
    sValidChar['!'] = true;
    sValidChar['~'] = true;
    sValidChar['*'] = true;
    sValidChar['\''] = true;
    sValidChar['('] = true;
    sValidChar[')'] = true;

    // Initialize the HEXCHARS lookup
    for (int i = 0 ; i < 16 ; i++)
      sHexLookup[i] = Character.toUpperCase(Character.forDigit(i, 16));
  }

  /**
   * Translates a string into x-www-form-urlencoded format, using the
   * given character set for the encoded bytes.
   *
   * @param s String to be translated.
   * @param charset the character set used to encode non-valid characters.
   * @return the translated String.
   */
  public static String encode(String s, String charset) throws UnsupportedEncodingException {

    SimpleStringBuffer buf = new SimpleStringBuffer();
    
    for( int i=0 ; i < s.length() ; i++) {
      char ch = s.charAt(i);
      if (ch <= 127 && sValidChar[ch]) {
        buf.append(ch);
      } else {
        if( ch == ' ') {
          buf.append('+');
          continue;
        }
        // Encode our characters with our characterSet encoding; a character outside the basic
        // plane is a surrogate pair, encoded whole.
        int n = (i + 1 < s.length() && Character.isSurrogatePair(ch, s.charAt(i + 1))) ? 2 : 1;
        byte[] bytes = s.substring(i, i + n).getBytes(charset);
        i += n - 1;
        for( int j=0 ; j < bytes.length ; j++) {
          buf.append('%');
          buf.append(sHexLookup[(bytes[j]&0xF0) >> 4]);
          buf.append(sHexLookup[(bytes[j]&0x0F)]);
        }
      }
    }

    return(buf.toString());
  }
  
  /**
   * Translates a string into utf-8 encoded format.
   *
   * @param s String to be translated.
   * @return the translated String.
   */
  public static String encodeUTF( String s ) {
    String ret = null;
    
    try  {
      ret = encode( s, "utf-8");
    } catch( UnsupportedEncodingException use ) {
      // will never happen
    }
    
    return (ret);
  }
}
