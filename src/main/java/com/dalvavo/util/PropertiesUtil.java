/*
 * Fills a bean from a Properties object by reflection, and looks up a key by its value.
 * deserialize matches each property name, ignoring case, to a public setX method. Indexed names
 * such as items[2], whose setter takes a Collection, are added in index order to the collection
 * returned by the matching getter. findKey returns the first key that has a given value and
 * prefix.
 */
package com.dalvavo.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class PropertiesUtil {

	/**
	 * PropertiesUtil has no setStrings method, so this sample sets nothing.
	 */
	public static void main(String[] args) {
		PropertiesUtil ps = new PropertiesUtil();
		Properties prop = new Properties();
		prop.put("Strings[1]", "1st");
		prop.put("Strings[2]", "2nd");
		prop.put("Strings[3]", "3rd");
		deserialize(prop, ps);
	}

	/**
   * TODO implement Properties null safety
   *  
   * @param properties
   * @param obj
   */
	public static void deserialize(Properties properties, Object obj) {
    final Set<String> populatedCollections = new TreeSet<String>();
    Enumeration<?> names = properties.propertyNames();
    while ( names.hasMoreElements() ) {
      final String propertyName = (String) names.nextElement();
      // For "Strings[2]" the base name is "Strings". A '[' at position 0 does not count as
      // indexed.
      final boolean isArrayProperty = (propertyName.indexOf('[') > 0 && propertyName.trim().endsWith("]") );
      final String propertyNameWithoutArraySuffix = (isArrayProperty == true ) ? propertyName.split("\\[")[0]: propertyName;
      
      // Only consider individual items in a collection once
      if ( populatedCollections.contains(propertyNameWithoutArraySuffix) )
        continue;

      final Method[] acessors = obj.getClass().getMethods();
      for (Method method : acessors)
      {
        if (method.getName().equalsIgnoreCase("set" + propertyNameWithoutArraySuffix) )
        {
          String propertyValue = properties.getProperty(propertyName).trim();
          
          // handle array properties
          if (isArrayProperty && Collection.class.isAssignableFrom(method.getParameterTypes()[0])) 
          {
            try {
              int i = 0;
              // Items may start at 0 or 1 and their numbering may have gaps: read up to the highest
              // index that a key of this collection names.
              int lastIndex = 0;
              for (String key : properties.stringPropertyNames())
                if (key.matches(Pattern.quote(propertyNameWithoutArraySuffix) + "\\[\\d{1,9}\\]"))
                  lastIndex = Math.max(lastIndex, Integer.parseInt(key.substring(propertyNameWithoutArraySuffix.length() + 1, key.length() - 1)));
              // Reading starts at index 0 whatever the lowest key is. With keys Strings[1] and
              // Strings[3], lastIndex is 3 and indices 0 to 3 are probed, which adds "1st" and
              // "3rd".
              propertyValue = properties.getProperty(propertyNameWithoutArraySuffix + "[" + i + "]");
              do {
                if ( propertyValue != null) {
                  propertyValue = propertyValue.trim();
                  // Marking the base name means later keys of the same collection are skipped, so
                  // each item is added once.
                  populatedCollections.add(propertyNameWithoutArraySuffix);
                  // For "strings" the getter is getStrings. The collection it returns must be
                  // non-null and modifiable.
                  Method collGetter = obj.getClass().getMethod("get"+
                                        propertyNameWithoutArraySuffix.replaceFirst(String.valueOf(propertyNameWithoutArraySuffix.charAt(0)), 
                                        String.valueOf( propertyNameWithoutArraySuffix.charAt(0) ).toUpperCase()));
                  Object coll = collGetter.invoke(obj);
                  ((Collection)coll).add(propertyValue);
                }
                propertyValue = properties.getProperty(propertyNameWithoutArraySuffix + "[" + (++i) + "]");
              } while( i <= lastIndex );
            } catch (SecurityException e) {
              // A reflection failure is printed and abandons this collection, while the remaining
              // properties still go on.
              e.printStackTrace();
            } catch (NoSuchMethodException e) {
              e.printStackTrace();
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            } catch (InvocationTargetException e) {
              e.printStackTrace();
            }              
            
          } 
          else 
          {
            try {
              // If the parameter cannot take a String, IllegalArgumentException is printed and the
              // next method with the same name is tried.
              method.invoke(obj, new Object[] { propertyValue });
              break;
            } catch (IllegalArgumentException e) {
              e.printStackTrace();
            } catch (IllegalAccessException e) {
              e.printStackTrace();
            } catch (InvocationTargetException e) {
              e.printStackTrace();
            }
          }
        }
      }
      
    }    
	}

	/**
	 * Keys are scanned in hash-table order, so when several keys match, which one is returned is
	 * not defined. Values must be Strings, and "" means no match.
	 */
	public static String findKey(Properties props, String propertyValue, String keyPrefix)
	{
		Enumeration keys = props.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			String value = (String) props.get(key);
			if (value.equals(propertyValue) && key.startsWith(keyPrefix))
				return key;
		}
		return "";
	}

}
