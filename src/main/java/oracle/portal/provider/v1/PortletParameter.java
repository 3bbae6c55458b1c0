package oracle.portal.provider.v1;

/**
 * Contains a name, description and type for a Portlet parameter. 
 * The name and description are Strings, and the type is specified using one of the 
 * integer constants defined in this class (e.g. INTEGER, NUMBER). The integer representation
 * is retrieved via getType(). The type can be retreived in String form using the static 
 * method getTypeName(int). 
 */
public class PortletParameter
{
    /**
     * Type codes run from 0 to 4 with no gaps. A new type needs a code here, a name below, and a
     * branch in both getTypeName and getTypeValue.
     */
    public static final int STRING = 0;     /* the String type */
    public static final int INTEGER = 1;    /* the integer type, 1, 2, 3, -1, -2, etc */
    public static final int NUMBER = 2;     /* the number type, 3.2432321, 4.3, Infinity or NaN */
    public static final int CURRENCY = 3;   /* the currency type, $12.53 */
    public static final int DATE = 4;       /* the date type  20/2/01 */

    /**
     * getTypeName returns these lower-case names and getTypeValue matches them ignoring case, so
     * getTypeValue(getTypeName(t)) gives back t for every t from 0 to 4.
     */
    public static final String STRING_NAME = "string";       /* the String type name */
    public static final String INTEGER_NAME = "integer";     /* the integer type name */
    public static final String NUMBER_NAME = "number";       /* the number type name */
    public static final String CURRENCY_NAME = "currency";   /* the currency type name */
    public static final String DATE_NAME = "date";           /* the date type name */

    private String name;
    /**
     * Stays 0, which is STRING, when the no-argument constructor is used and setType is never
     * called.
     */
    private int type;
    private String description;


    /**
     * Construct an instance of this class, with the given name, type and description
     *
     * @param name the name
     * @param type the type
     * @param description the description
     */
    public PortletParameter(String name, int type, String description)
    {
        setName(name);
        // The int is stored unchecked. A code outside 0 to 4, such as 7, is only rejected later,
        // when passed to getTypeName.
        setType(type);
        setDescription(description);
    }

    /**
     * Creates an instance of this class. No data is supplied. Access will be via accessor's and mutator's.
     */
    public PortletParameter()
    {
    }


    /**
     * Returns the name of this parameter.
     *
     * @return the name
     */
    public String getName()
    {
        return 	name;
    }

    /**
     * Sets the name of this parameter to be the given name.
     *
     * @param name the name
     */
    public void setName(String name)      
    {
        this.name = name;
    }

    /**
     * Returns the type of this parameter
     *
     * @return the type
     */
    public int getType()
    {
        return type;
    }

    /**
     * Sets the type of this parameter to be that specified
     *
     * @param type the type
     */
    public void setType(int type)      
    {
        this.type = type;
    }

    /**
     * Sets the type of this parameter to be the integer value corresponding to the given type name.
     *
     * @param typeName the type name
     */
    public void setType(String typeName) {
        // An unknown name throws IllegalArgumentException and leaves the current type unchanged. A
        // null name fails with NullPointerException on toLowerCase.
        type = getTypeValue(typeName);
    }

    /**
     * Returns the description of this parameter
     *
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description of this parameter to be the given String.
     *
     * @param description the description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

	


    /**
     * Returns the String name of the type given in the parameter. This is the name
     * of the inputted class variable.
     *
     * @param type the type
     * @return the type name
     * @exception IllegalArgumentException thrown when the inputted parameter value does not correspond
     * to any name.
     */
    public static String getTypeName(int type) throws IllegalArgumentException {
        /* get the value in the String form. */
        switch (type) {
            case STRING : return STRING_NAME;		       
            case INTEGER : return INTEGER_NAME;
            case NUMBER : return NUMBER_NAME;
            case CURRENCY : return CURRENCY_NAME;
            case DATE : return DATE_NAME;
        }

        // Reached for any code without a case above, e.g. -1 or 5.
        throw new IllegalArgumentException("Invalid type parameter");
    }

    /**
     * Returns the integer value of the type given in the parameter String. This is 
     * one of the inputted class variables.
     *
     * @param typeName the type name
     * @return the name of the type
     * @exception IllegalArgumentException thrown when the inputted parameter does not match
     * any of the known type names.
     */
    public static int getTypeValue(String typeName) throws IllegalArgumentException {
        /* now make sure the string name matches one of the known parameters. */


        if (typeName.toLowerCase().equals("string"))
            return 	STRING;
        if (typeName.toLowerCase().equals("integer"))
            return 	INTEGER;
        if (typeName.toLowerCase().equals("number"))
            return 	NUMBER;
        if (typeName.toLowerCase().equals("currency")) 	
            return 	CURRENCY;
        if (typeName.toLowerCase().equals("date")) 
            return 	DATE;

        throw new IllegalArgumentException(typeName + " isn't a valid parameter type name.");
    }
}
