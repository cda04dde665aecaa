/*
 * Keeps a static table of named fields, shared by every caller, where each field has a current
 * value and a fixed size. Callers look fields up by the exact names in keys, and setValue
 * overwrites only the stored value. An unknown name makes getInfo return null, so getValue,
 * getSize and setValue then throw NullPointerException.
 */
package com.lanvaVia.aRacerMobile.data;

import java.util.HashMap;

@SuppressWarnings({"ConstantConditions", "serial"})
public class EcuInfo
{
	// Each entry starts with val 0, and its size is 1, 2 or 4, for example 4 for CAL_ID and 1 for
	// Prd_ID.
	private static final HashMap infos = new HashMap<String, HashMap<String, Integer>>() {{
		put("Prd_ID", new HashMap<String, Integer>() {{
			put("val", 0);
			put("size", 1);
		}});
		
		put("CAL_ID", new HashMap<String, Integer>() {{
			put("val", 0);
			put("size", 4);
		}});
		
		put("S/W_SVN", new HashMap<String, Integer>() {{
			put("val", 0);
			put("size", 2);
		}});
		
		put("AMP_ID", new HashMap<String, Integer>() {{
			put("val", 0);
			put("size", 2);
		}});
		
		put("S/W_ID", new HashMap<String, Integer>() {{
			put("val", 0);
			put("size", 4);
		}});
		
		put("EXCEL_ID", new HashMap<String, Integer>() {{
			put("val", 0);
			put("size", 1);
		}});
		
		put("MiniTune_State", new HashMap<String, Integer>() {{
			put("val", 0);
			put("size", 1);
		}});
	}};
	
	public static HashMap getInfo(String info_name)
	{
		return (HashMap) infos.get(info_name);
	}
	
	// Holds the same seven names as infos in a fixed order, which the HashMap's key set would not
	// guarantee.
	public static final String[] keys = new String[]{"Prd_ID", "CAL_ID", "S/W_SVN", "AMP_ID", "S/W_ID", "EXCEL_ID", "MiniTune_State"};
	
	public static void setValue(String info_name, int val)
	{
		getInfo(info_name).put("val", val);
	}
	
	public static int getValue(String info_name)
	{
		// The cast holds because setValue stores an autoboxed int.
		return ((Integer) getInfo(info_name).get("val"));
	}
	
	public static int getSize(String info_name)
	{
		return ((Integer) getInfo(info_name).get("size"));
	}
}
