package oracle.portal.provider.v1.http;

/**
 * This class defines all constants and equivalent string used to identify
 * a render type.  All values defined by this class will be greater than
 * or equal to zero.
 */
public class RenderPortletType
{
    /**
     * Values must stay distinct and at least zero. toString and valueOf must be changed together
     * so that names and numbers round-trip.
     */
    public static final int CUSTOM = 0;
    public static final int JSP = 1;
    public static final int SERVLET = 2;
    public static final int WEBBEAN = 3;
    public static final String CUSTOM_NAME = "custom";
    public static final String JSP_NAME = "jsp";
    public static final String SERVLET_NAME = "servlet";
    public static final String WEBBEAN_NAME = "webbean";

    /**
     * Returns the string equivalent for the specified parameter type.
     *
     */
    public static String toString(int type) throws IllegalArgumentException {

        String retval = null;
        switch (type) {
            case CUSTOM:
                retval = CUSTOM_NAME;
                break;
            case JSP:
                retval = JSP_NAME;
                break;
            case SERVLET:
                retval = SERVLET_NAME;
                break;
            case WEBBEAN:
                retval = WEBBEAN_NAME;
                break;
        }

        // Any value other than 0 to 3 throws IllegalArgumentException.
        if (retval == null)
            throw new IllegalArgumentException("Invalid type parameter");
        return retval;
    }


    /**
     * Returns the integer equivalent for the specified string.
     *
     */
    public static int valueOf(String type) throws IllegalArgumentException {
        // The -1 is never returned; an unknown name throws instead.
        int retval = -1;
        // Names match without regard to case, so "JSP" gives 1. A null name throws
        // NullPointerException.
        if (type.equalsIgnoreCase(CUSTOM_NAME))
            retval = CUSTOM;
        else if (type.equalsIgnoreCase(JSP_NAME))
            retval = JSP;
        else if (type.equalsIgnoreCase(SERVLET_NAME))
            retval = SERVLET;
        else if (type.equalsIgnoreCase(WEBBEAN_NAME))
            retval = WEBBEAN;
        else
            throw new IllegalArgumentException(type+" isn't a valid parameter type name.");
        return retval;
    }

}
