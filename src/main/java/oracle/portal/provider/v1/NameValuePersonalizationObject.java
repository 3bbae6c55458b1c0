package oracle.portal.provider.v1;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class implements the PersonalizationObject interface to maintain user  
 * interface personalization settings.  These settings can be stored and
 * retrieved for later use.  A PersonalizationObject's primary responsibility is
 * to manage Name/Value data.  It is up to the portlet to use this data on the
 * client to provide a consistent look and feel for the portlet.  This data may
 * include colors, text fonts, numeric values, etc. These data should have their
 * meaning understood by the portlet when it is presenting content for the user
 * interface.
 * <p>This class implements an efficient and compact
 * (<code>PersonalizationObject</code>) that serializes user data along with some
 * housekeeping information.</p>  It's suggested that the portlet implement(or
 * extend) this interface to create a more custom class.
 */
public class NameValuePersonalizationObject implements PersonalizationObject
{
	 
	/**
	 * Internal version field for backwards compatibilty.
	 */
	private String								mVersion;
	
	/**
	 * Map of key/value pairs (of Objects).
	 */
	private Hashtable							mContent				= new Hashtable();

	/**
	 * Type constants for each wrapper class we deal with.
	 */
	private final static int					INTEGER_TYPE			= 1;
	/**
	 * These codes are written into the stream by writeEntry and matched by readEntry, so changing
	 * a value makes stored data unreadable.
	 */
	private final static int					DOUBLE_TYPE				= 2;
	private final static int					FLOAT_TYPE				= 3;
	private final static int					LONG_TYPE				= 4;
	private final static int					BOOLEAN_TYPE	 		= 5;
	private final static int					STRING_TYPE				= 6;
	
	// array types
	private final static int					INTEGER_ARRAY_TYPE		= 7;
	private final static int					DOUBLE_ARRAY_TYPE		= 8;
	private final static int					FLOAT_ARRAY_TYPE		= 9;
	private final static int					LONG_ARRAY_TYPE			= 10;
	private final static int					BOOLEAN_ARRAY_TYPE	 	= 11;
	private final static int					STRING_ARRAY_TYPE		= 12;
	
	/**
	 * Internal keys used to identify housekeeping data within the map.
	 */
	private final static String					TITLE_KEY				= "NVPO_TITLE";
	/**
	 * These keys share the map with caller keys. A caller value put under either name replaces the
	 * title or path, and write stores them like any other entry.
	 */
	private final static String					REFERENCE_PATH_KEY		= "NVPO_REFERENCE_PATH";
		
	/**
	 * Default constructor 
	 */
	public NameValuePersonalizationObject()
	{
	}
	
	/**
	 * Allows the caller to initialize this object based on the current state 
	 * of the PortletReference.  For example, this might be used to initialize the 
	 * object <i>before</i> presenting a user interface that modifies this object.
	 * <p>
	 * @param portletRef the reference for which this object belongs.
	 */
	public void init(PortletReference portletRef)
	{
		// Any failure is logged through the provider rather than thrown, and any earlier title is
		// left in place.
		try
		{
			String title = portletRef.getPortlet().getTitle(portletRef.getLocale());

			// instead of making null calls later, let's set to something
			if(title == null)
			{
				// After a successful init, getPortletTitle returns an empty string rather than
				// null.
				title = "";
			}
			
			setPortletTitle(title);
		}
		catch(Exception e)
		{
			// we shouldn't get here, let's handle it for safety's sake
			portletRef.getProvider().log("NameValuePersonalizationObject.init failed:  " + "unable to create Title.  " + e.getMessage());
		}
	}

	public void setContentVersion(String version)
	{
		// A null version is written as "-1" by write.
		mVersion = version;
	}
	
	public String getContentVersion()
	{
		return(mVersion);
	}

	/**
	 * *****************************************
	 *  Environmental data
	 * *****************************************
	 */
	public void setPortletTitle(String title)
	{
		putString(TITLE_KEY, title);
	}

	public String getPortletTitle()
	{
		return(getString(TITLE_KEY));
	}

	public void setReferencePath(String refPath)
	{
		putString(REFERENCE_PATH_KEY, refPath);
	}

	public String getReferencePath()
	{
		return(getString(REFERENCE_PATH_KEY));
	}

	/**
	 * *****************************************
	 *  Key/Value data
	 * *****************************************
	 */
	public void putInteger(String key, Integer value)
	{
		// Each put replaces any earlier entry under the key, whatever its type. The key must be
		// non-null, since Hashtable rejects null keys.
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putDouble(String key, Double value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putFloat(String key, Float value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putLong(String key, Long value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putBoolean(String key, Boolean value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putString(String key, String value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}
	
	public void putIntegerArray(String key, Integer[] value)
	{
		// The array is kept by reference, not copied, so later changes made by the caller show up
		// in getters and in write.
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putDoubleArray(String key, Double[] value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putFloatArray(String key, Float[] value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putLongArray(String key, Long[] value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putBooleanArray(String key, Boolean[] value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}

	public void putStringArray(String key, String[] value)
	{
		mContent.put(key, new TypeValueWrapper(value));
	}

	public Integer getInteger(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		// A missing key returns null. A key stored with another type throws ClassCastException,
		// for example getInteger on a value set by putString.
		return (value == null? null : (Integer) value.getValue());
	}

	public Double getDouble(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (Double) value.getValue());
	}

	public Float getFloat(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (Float) value.getValue());
	}

	public Long getLong(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (Long) value.getValue());
	}

	public Boolean getBoolean(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (Boolean) value.getValue());
	}

	public String getString(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (String) value.getValue());
	}

	public Integer[] getIntegerArray(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (Integer[]) value.getValue());
	}

	public Double[] getDoubleArray(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (Double[]) value.getValue());
	}

	public Float[] getFloatArray(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (Float[]) value.getValue());
	}

	public Long[] getLongArray(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (Long[]) value.getValue());
	}

	public Boolean[] getBooleanArray(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (Boolean[]) value.getValue());
	}

	public String[] getStringArray(String key)
	{
		TypeValueWrapper value = (TypeValueWrapper) mContent.get(key);
		
		return (value == null? null : (String[]) value.getValue());
	}
	
	/**
	 * Removes the entry associated with <code>key</code> from the internal map.
	 * @param key is the identifier for this entry.
	 */
	public void remove(String key)
	{
		// Removing an absent key has no effect.
		mContent.remove(key);
	}
		
	/**
	 * The format is the version, then one entry per key. There is no count or end marker, so read
	 * stops only at end of stream, and nothing else may follow this data on the stream that read
	 * is given.
	 */
	public void write(OutputStream oStream) throws IOException
	{
		// The wrapper is not closed and DataOutputStream writes straight through, so the caller
		// keeps the stream open and owns it.
		DataOutputStream bos = new DataOutputStream(oStream);
		// A null version is written as "-1" and read back as null, so a real version of "-1" also
		// comes back as null.
		String tVers = mVersion == null? "-1" : mVersion;

		// Write the version
		bos.writeUTF(tVers);

		// Hashtable order is unspecified, so entry order can differ between writes. read does not
		// depend on it.
		for(Enumeration e = mContent.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();

			// write the entry type and type data
			writeEntry(key, (TypeValueWrapper) mContent.get(key), bos);
		}
	}
	/**
	 * Reads the internal Name/Value pair from the specified input stream.
	 * @param iStream is the InputStream where the name-value pairs data will be read from.
	 */
	public void read(InputStream iStream) throws IOException
	{
		// Clearing first means earlier keys never survive, even if reading then fails.
		DataInputStream bis = new DataInputStream(iStream);
		
		// Start from scratch
		mContent.clear();

		// Get the version
		mVersion = bis.readUTF();
		if(mVersion.equals("-1"))
			mVersion = null;
		
		// read until end of stream has reached
		try
		{
			// No entry count is stored, so an EOFException ends the loop. A last entry that is
			// only partly read is dropped.
			for(;;)
			{
				Object[] entry = readEntry(bis);

				// Entries with an unrecognised type code come back with a null value and are not
				// stored. A repeated key keeps the last value read.
				if(entry[0] != null && entry[1] != null)
					mContent.put(entry[0], entry[1]);
			}
		}
		catch(EOFException e)
		{
			// done
		}
	}

	/**
	 * Serialize entry and return true if completed without error.
	 */
	private boolean writeEntry(String key, TypeValueWrapper value, DataOutputStream ds) throws IOException
	{
		// This is never set to false, so problems surface only as IOException.
		boolean retVal = true;

		// write the key and type
		ds.writeUTF(key);
		// The type code comes before the value so that readEntry knows which reader to use.
		ds.writeInt(value.getType());

		// write the value
		switch(value.getType())
		{
			case INTEGER_TYPE:
				ds.writeInt(((Integer) ((TypeValueWrapper) mContent.get(key)).getValue()).intValue());
				break;
	
			case DOUBLE_TYPE:
				ds.writeDouble(((Double) ((TypeValueWrapper) mContent.get(key)).getValue()).doubleValue());
				break;
	
			case FLOAT_TYPE:
				ds.writeFloat(((Float) ((TypeValueWrapper) mContent.get(key)).getValue()).floatValue());
				break;
	
			case LONG_TYPE:
				ds.writeLong(((Long) ((TypeValueWrapper) mContent.get(key)).getValue()).longValue());
				break;
	
			case BOOLEAN_TYPE:
				ds.writeBoolean(((Boolean) ((TypeValueWrapper) mContent.get(key)).getValue()).booleanValue());
				break;
	
			case STRING_TYPE:
				// writeUTF allows at most 65535 encoded bytes and throws UTFDataFormatException
				// beyond that. The same limit applies to keys and the version.
				ds.writeUTF(((String) ((TypeValueWrapper) mContent.get(key)).getValue()));
				break;
	
			case INTEGER_ARRAY_TYPE:
				// An array is a 4-byte length followed by its elements. For example, Integer {7,
				// 9} takes 4 + 4 + 4 = 12 bytes after the type code.
				Integer[] iArray = (Integer[]) ((TypeValueWrapper) mContent.get(key)).getValue();
				
				// encode the length then the contents
				ds.writeInt(iArray.length);
				for(int i=0; i<iArray.length; i++)
				{
					ds.writeInt(iArray[i].intValue());
				}
				break;
	
			case DOUBLE_ARRAY_TYPE:
				Double[] dArray = (Double[]) ((TypeValueWrapper) mContent.get(key)).getValue();
				
				// encode the length then the contents
				ds.writeInt(dArray.length);
				for(int i=0; i<dArray.length; i++)
				{
					ds.writeDouble(dArray[i].doubleValue());
				}
				break;
	
			case FLOAT_ARRAY_TYPE:
				Float[] fArray = (Float[]) ((TypeValueWrapper) mContent.get(key)).getValue();
				
				// encode the length then the contents
				ds.writeInt(fArray.length);
				for(int i=0; i<fArray.length; i++)
				{
					ds.writeFloat(fArray[i].floatValue());
				}
				break;
	
			case LONG_ARRAY_TYPE:
				Long[] lArray = (Long[]) ((TypeValueWrapper) mContent.get(key)).getValue();
				
				// encode the length then the contents
				ds.writeInt(lArray.length);
				for(int i=0; i<lArray.length; i++)
				{
					ds.writeLong(lArray[i].longValue());
				}
				break;
	
			case BOOLEAN_ARRAY_TYPE:
				Boolean[] boArray = (Boolean[]) ((TypeValueWrapper) mContent.get(key)).getValue();
				
				// encode the length then the contents
				ds.writeInt(boArray.length);
				for(int i=0; i<boArray.length; i++)
				{
					ds.writeBoolean(boArray[i].booleanValue());
				}
				break;
	
			case STRING_ARRAY_TYPE:
				String[] sArray = (String[]) ((TypeValueWrapper) mContent.get(key)).getValue();
				
				// encode the length then the contents
				ds.writeInt(sArray.length);
				for(int i=0; i<sArray.length; i++)
				{
					ds.writeUTF(sArray[i]);
				}
				break;
		};
		
		return retVal;
	}
	
	/**
	 * Read an entry and return it as an Object array with two elements:
	 * <ol>
	 * <li><i>element 0</i> contains a String object, and</li>
	 * <li><i>element 1</i> contains the value wrapped
	 * in a TypeValueWrapper object.</li>
	 * </ol>
	 */
	private Object[] readEntry(DataInputStream ds) throws IOException
	{
		Object[] retVal = new Object[2];
		retVal[0] = null;
		retVal[1] = null;
		TypeValueWrapper tv = null;

		// read the key
		String key = ds.readUTF();

		// determine its type and the value
				
		switch(ds.readInt())
		{
			case INTEGER_TYPE:
				tv = new TypeValueWrapper(new Integer(ds.readInt()));
				break;
	
			case DOUBLE_TYPE:
				tv = new TypeValueWrapper(new Double(ds.readDouble()));
				break;
	
			case FLOAT_TYPE:
				tv = new TypeValueWrapper(new Float(ds.readFloat()));
				break;

			case LONG_TYPE:
				tv = new TypeValueWrapper(new Long(ds.readLong()));
				break;
	
			case BOOLEAN_TYPE:
				tv = new TypeValueWrapper(new Boolean(ds.readBoolean()));
				break;

			case STRING_TYPE:
				tv = new TypeValueWrapper(ds.readUTF());
				break;

			case INTEGER_ARRAY_TYPE:
				// reconstitute the array then wrap
				int length = ds.readInt();
				// The length comes from the stream. A negative value throws
				// NegativeArraySizeException.
				Integer[] iArray = new Integer[length];
				for(int i=0; i<length; i++)
					iArray[i] = new Integer(ds.readInt());

				tv = new TypeValueWrapper(iArray);
				break;
	
			case DOUBLE_ARRAY_TYPE:
				// reconstitute the array then wrap
				length = ds.readInt();
				Double[] dArray = new Double[length];
				for(int i=0; i<length; i++)
					dArray[i] = new Double(ds.readDouble());

				tv = new TypeValueWrapper(dArray);
				break;
	
			case FLOAT_ARRAY_TYPE:
				// reconstitute the array then wrap
				length = ds.readInt();
				Float[] fArray = new Float[length];
				for(int i=0; i<length; i++)
					fArray[i] = new Float(ds.readFloat());

				tv = new TypeValueWrapper(fArray);
				break;

			case LONG_ARRAY_TYPE:
				// reconstitute the array then wrap
				length = ds.readInt();
				Long[] lArray = new Long[length];
				for(int i=0; i<length; i++)
					lArray[i] = new Long(ds.readLong());

				tv = new TypeValueWrapper(lArray);
				break;

			case BOOLEAN_ARRAY_TYPE:
				// reconstitute the array then wrap
				length = ds.readInt();
				Boolean[] boArray = new Boolean[length];
				for(int i=0; i<length; i++)
					boArray[i] = new Boolean(ds.readBoolean());

				tv = new TypeValueWrapper(boArray);
				break;

			case STRING_ARRAY_TYPE:
				// reconstitute the array then wrap
				length = ds.readInt();
				String[] sArray = new String[length];
				for(int i=0; i<length; i++)
					sArray[i] = ds.readUTF();

				tv = new TypeValueWrapper(sArray);
				break;

		};
				
		// tv stays null for an unknown type code, and read discards such entries.
		retVal[0] = key;
		retVal[1] = tv;
				
		return retVal;
		
	}
	
	/**
	 * Pairs a value with its type code so that write knows the encoding. The constructor overload
	 * chosen at compile time fixes the code.
	 */
	private static class TypeValueWrapper
	{

		/**
		 * The type is an internal constant that identifies the type of
		 * object that the value object wraps.
		 */
		private int mType;

		/**
		 * This is never reassigned after construction, so the code always matches the class the
		 * value was given as.
		 */
		private Object mValue;

		public TypeValueWrapper(Integer value)
		{
			mType = INTEGER_TYPE;
			mValue = value;
		}
	
		public TypeValueWrapper(Double value)
		{
			mType = DOUBLE_TYPE;
			mValue = value;
		}
	
		public TypeValueWrapper(Float value)
		{
			mType = FLOAT_TYPE;
			mValue = value;
		}

		public TypeValueWrapper(Long value)
		{
			mType = LONG_TYPE;
			mValue = value;
		}
	
		public TypeValueWrapper(Boolean value)
		{
			mType = BOOLEAN_TYPE;
			mValue = value;
		}

		public TypeValueWrapper(String value)
		{
			mType = STRING_TYPE;
			mValue = value;
		}

		public TypeValueWrapper(Integer[] value)
		{
			mType = INTEGER_ARRAY_TYPE;
			mValue = value;
		}
	
		public TypeValueWrapper(Double[] value)
		{
			mType = DOUBLE_ARRAY_TYPE;
			mValue = value;
		}
	
		public TypeValueWrapper(Float[] value)
		{
			mType = FLOAT_ARRAY_TYPE;
			mValue = value;
		}

		public TypeValueWrapper(Long[] value)
		{
			mType = LONG_ARRAY_TYPE;
			mValue = value;
		}
	
		public TypeValueWrapper(Boolean[] value)
		{
			mType = BOOLEAN_ARRAY_TYPE;
			mValue = value;
		}

		public TypeValueWrapper(String[] value)
		{
			mType = STRING_ARRAY_TYPE;
			mValue = value;
		}

		public int getType()
		{
			return mType;
		}
		
		public Object getValue()
		{
			return mValue;
		}
	}
}
