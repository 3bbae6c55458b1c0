package oracle.portal.utils.v1;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/** This class provides methods to decode strings that contain multi-byte
* character sets. The string is first broken into individual bytes, which
* are then re-interpreted in the given encoding.
*
* NOTE: currently these methods only handle the case where the string is
* URLEncoded.
*
*/
public final class MultiByteDecoder
{
    public static String decode(String url, String encoding)
        throws UnsupportedEncodingException
    {
        // Strings with no '+' and no '%', including null, are returned unchanged.
        if (!needsDecoding(url))
            return url;

        //read data as raw bytes
        ByteArrayOutputStream rawdata = new ByteArrayOutputStream(256);
        int urlLen = url.length();
        int i = 0;

        while (i < urlLen) 
        {
            char ch = url.charAt(i);

            //'%' starts a run of %XX encoded bytes
            if (ch == '%') 
            {
                while (ch == '%')
                {
                    // Each %XX yields one byte, e.g. "%41" gives 0x41. A '%' with fewer than two
                    // characters after it throws StringIndexOutOfBoundsException.
                    rawdata.write(
                        (Character.digit(url.charAt(i+1), 16)<<4)
                        | Character.digit(url.charAt(i+2), 16));

                    //check next 3 for '%'
                    i+=3;
                    if (i < urlLen)
                        ch = url.charAt(i);
                    else
                        ch = 0;
                }
            }
            else
            {
                //this is a good character, load it up.
                if (ch == '+')
                {
                    rawdata.write(' ');
                }
                else
                {
                    // write keeps only the low 8 bits, so only characters below 256 pass through
                    // unchanged.
                    rawdata.write(ch);
                }

                i++;         
            }
        }

        //convert raw data to unicode string
        return rawdata.toString(encoding);
    }

    public static String decodeUTF(String url)
    {
        // Returns null only if UTF-8 were unsupported, and every Java platform must support it.
        String s = null;
        try
        {
            s = decode(url, "utf-8");
        }
        catch (UnsupportedEncodingException uee) 
        {
            //should not happen
        }

        return s;
    }

    /**
     * True when the string contains '+' or '%'. Null gives false.
     */
    public static final boolean needsDecoding(String param)
    {
        if (param == null)
            return false;

        if (param.indexOf('+') == -1 && param.indexOf('%') == -1)
            return false;

        return true;
    }
}
