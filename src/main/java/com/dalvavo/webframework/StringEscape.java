package com.dalvavo.webframework;

import com.dalvavo.api.system.ISingleton;
import com.dalvavo.system.ServiceLocator;
import com.dalvavo.webframework.api.IStringEscape;

/**
 * A utility class for escaping strings
 */
public class StringEscape implements IStringEscape, ISingleton {

	private static IStringEscape instance;
	
	static {
		ServiceLocator.getInstance().register(IStringEscape.class.getName(), StringEscape.class.getName());
	}

	
	public static IStringEscape getInstance() {
		if (instance == null)
			instance = new StringEscape();
		
		return instance;
	}

	/**
	 * Escapes html string
	 * 
	 * @param source
	 * @return
	 */
	public String escapeHtml(String source) {
	
		// '&' goes first so the entities added afterwards are not escaped again
		String[][] escapes = {
				{"&","&amp;"},
				{"<","&lt;"},
				{">","&gt;"},
				{"\"","&quot;"}
		};
		
		String result = source;
		for (String[] htmlEscape : escapes) {
			result = result.replace(htmlEscape[0], htmlEscape[1]);
			
		}
		return result;
	}

	public String escapeJavascript(String source) {
	
		String result = source;
		// backslash goes first so the escapes added afterwards are not doubled
		String [] invalids = new String[] {
			"\\", "\"", "'"
		};
		
		for (String invalid : invalids) {
			result = result.replace(invalid, "\\" + invalid);			
		}
		
		return result;
	}
	
	
}
