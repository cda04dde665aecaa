/*
 * Holds static tables of live parameters and of fault bytes, each entry a map of named fields, and
 * exposes typed getters and setters over both. At class load, the parameter and fault names are
 * copied into arrays and sorted, paramList is built from the sorted names, and every fault message
 * is read from string resources, so first use needs MainActivity.getAppContext() to supply a
 * context. getParam looks a name up among parameters first, then among fault entries. For a fault
 * entry, setValue also spreads the low eight bits of the value into dtcFlags, which
 * getActiveMalfunctions turns back into messages.
 */
package com.lanvaVia.aRacerMobile.data;

import android.content.Context;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("serial")
public class EcuParams
{
	/**
	 * Each parameter map holds id, size, gain, offset, unit, type, min, max, val, class and
	 * shortName, with numeric fields stored as Integer or Float, which the getters handle. In
	 * every one-byte entry, min equals -offset and max equals 255 / gain - offset (up to
	 * rounding): T_Air_indx gives 255 / 1 - 28 = 227, and AFR gives 255 / 10 = 25.5.
	 */
	private static final HashMap params = new HashMap<String, HashMap>() {{
		
		put("AFR", new HashMap<String, Object>() {{
			put("id", 20);
			put("size", 1);
			put("gain", 10);
			put("offset", 0);
			put("unit", "AFR");
			put("type", "Para");
			put("min", 0);
			put("max", 25.5f);
			put("val", 0.0f);
			put("class", "Stage_1");
			put("shortName", "AFR");
		}});
		
		put("T_Air_indx", new HashMap<String, Object>() {{
			put("id", 24);
			put("size", 1);
			put("gain", 1);
			put("offset", 28);
			put("unit", "℃");
			put("type", "Para");
			put("min", -28);
			put("max", 227);
			put("val", 0);
			put("class", "Stage_1");
			put("shortName", "TAir");
		}});
		
		put("SA", new HashMap<String, Object>() {{
			put("id", 25);
			put("size", 1);
			put("gain", 1);
			put("offset", 128);
			put("unit", "SA");
			put("type", "Para");
			put("min", -128);
			put("max", 127);
			put("val", 0);
			put("class", "Stage_1");
			put("shortName", "SA");
		}});
		
		put("RPM", new HashMap<String, Object>() {{
			put("id", 26);
			put("size", 2);
			put("gain", 1);
			put("offset", 0);
			put("unit", "rpm");
			put("type", "Para");
			put("min", 0);
			put("max", 20000);
			put("val", 0);
			put("class", "Stage_1");
			put("shortName", "RPM");
		}});
		
		put("TPS_indx", new HashMap<String, Object>() {{
			put("id", 28);
			put("size", 1);
			put("gain", 1);
			put("offset", 0);
			put("unit", "count");
			put("type", "Para");
			put("min", 0);
			put("max", 255);
			put("val", 0);
			put("class", "Stage_1");
			put("shortName", "TPSidx");
		}});
		
		put("Volt_Batt_indx", new HashMap<String, Object>() {{
			put("id", 29);
			put("size", 1);
			put("gain", 10);
			put("offset", 0);
			put("unit", "V");
			put("type", "Para");
			put("min", 0);
			put("max", 25.5f);
			put("val", 0.0f);
			put("class", "Stage_1");
			put("shortName", "Battery");
		}});
		
		put("T_Eng", new HashMap<String, Object>() {{
			put("id", 33);
			put("size", 1);
			put("gain", 1);
			put("offset", 28);
			put("unit", "℃");
			put("type", "Para");
			put("min", -28);
			put("max", 227);
			put("val", 0);
			put("class", "Stage_1");
			put("shortName", "TEng");
		}});
		
		put("TPS_Percent", new HashMap<String, Object>() {{
			put("id", 34);
			put("size", 1);
			// A fractional gain is stored as a Float, which getFloatField returns as is.
			put("gain", 2.55f);
			put("offset", 0);
			put("unit", "%");
			put("type", "Para");
			put("min", 0);
			put("max", 100);
			put("val", 0);
			put("class", "Stage_1");
			put("shortName", "TPS%");
		}});
		
		put("Cyl1_Comn_FuelPW", new HashMap<String, Object>() {{
			put("id", 35);
			put("size", 2);
			put("gain", 187.5f);
			put("offset", 0);
			put("unit", "ms");
			put("type", "Para");
			put("min", 0);
			put("max", 349.52f);
			put("val", 0.0f);
			put("class", "Stage_2");
			put("shortName", "FuelPW");
		}});
		
		put("P_Atm", new HashMap<String, Object>() {{
			put("id", 44);
			put("size", 1);
			put("gain", 1);
			put("offset", 0);
			put("unit", "kPa");
			put("type", "Para");
			put("min", 0);
			put("max", 255);
			put("val", 0);
			put("class", "Stage_1");
			put("shortName", "P_Atm");
		}});
		
		put("Cyl1_Eng_AP", new HashMap<String, Object>() {{
			put("id", 45);
			put("size", 2);
			put("gain", 256);
			put("offset", 0);
			put("unit", "kPa");
			put("type", "Para");
			put("min", 0);
			put("max", 255.9961f);
			put("val", 0.0f);
			put("class", "Stage_1");
			put("shortName", "AP");
		}});
		
		put("AFR_WBO2_CAL", new HashMap<String, Object>() {{
			put("id", 55);
			put("size", 2);
			put("gain", 100);
			put("offset", 0);
			put("unit", "AFR");
			put("type", "Para");
			put("min", 0);
			put("max", 25.55f);
			put("val", 0.0f);
			put("class", "Stage_1");
			put("shortName", "W_AFR");
		}});
		
		put("Acc_Fuel_Mult", new HashMap<String, Object>() {{
			put("id", 61);
			put("size", 1);
			put("gain", 128);
			put("offset", 0);
			put("unit", "Times(BPW)");
			put("type", "Para");
			put("min", 0);
			put("max", 1.992f);
			put("val", 0.0f);
			put("class", "Stage_2");
			put("shortName", "Acc");
		}});
		
		put("Miss_CRK_Cnt", new HashMap<String, Object>() {{
			put("id", 72);
			put("size", 1);
			put("gain", 1);
			put("offset", 0);
			put("unit", "counter");
			put("type", "Para");
			put("min", 0);
			put("max", 255);
			put("val", 0);
			put("class", "Stage_2");
			put("shortName", "MisC");
		}});
		
		put("ISC_Air_Flow", new HashMap<String, Object>() {{
			put("id", 77);
			put("size", 1);
			put("gain", 2.56f);
			put("offset", 0);
			put("unit", "%");
			put("type", "Para");
			put("min", 0);
			put("max", 99.609375f);
			put("val", 0.0f);
			put("class", "Stage_2");
			put("shortName", "AirFlow");
		}});
		
		put("Cyl1_Injector_Period_Rate", new HashMap<String, Object>() {{
			put("id", 82);
			put("size", 1);
			put("gain", 2.56f);
			put("offset", 0);
			put("unit", "%");
			put("type", "Para");
			put("min", 0);
			put("max", 99.609375f);
			put("val", 0.0f);
			put("class", "Stage_3");
			put("shortName", "Inj rate");
		}});
		
		put("Cyl1_Final_VM", new HashMap<String, Object>() {{
			put("id", 188);
			put("size", 2);
			put("gain", 1);
			put("offset", 0);
			put("unit", "factor");
			put("type", "Para");
			put("min", 0);
			put("max", 65535);
			put("val", 0);
			put("class", "Stage_2");
			put("shortName", "VM");
		}});
		
		put("Vehicle_Speed", new HashMap<String, Object>() {{
			put("id", 51);
			put("size", 2);
			put("gain", 256);
			put("offset", 0);
			put("unit", "Km/Hr");
			put("type", "Para");
			put("min", 0);
			put("max", 255.9961f);
			put("val", 0.0f);
			put("class", "Stage_1");
			put("shortName", "Speed");
		}});
	}};
	
	/**
	 * HashMap key order is unspecified, so the static block below sorts these names before
	 * anything else in the class uses them.
	 */
	public static String[] paramNames = (String[]) params.keySet().toArray(new String[params.keySet().size()]);
	
	/**
	 * Holds one map per sorted parameter name, with keys param, shortName and text.
	 */
	public static ArrayList<HashMap<String, String>> paramList;
	static {
		// Sorting has to happen before the loop so that paramList comes out in alphabetical order.
		Arrays.sort(paramNames);
		paramList = new ArrayList<HashMap<String, String>>();
		for (String param : paramNames)
		{
			HashMap<String, String> entry = new HashMap<String, String>();
			entry.put("param", param);
			entry.put("shortName", getShortName(param));
			
			// The locale is read only once, at class load, so a later language change does not
			// rebuild text. For Chinese, text shows the internal name followed by the display name
			// in brackets, as in "RPM (" + display name + ")".
			if ("zh".equals(Locale.getDefault().getLanguage()))
			{
				entry.put("text", param + " (" + getDisplayName(param) + ")");
			}
			else
			{
				entry.put("text", getDisplayName(param));
			}
			paramList.add(entry);
		}
	}
	
	/**
	 * Six fault entries, each with an id and eight messages. Message j goes with bit j of the
	 * entry's byte.
	 */
	private static final HashMap dtcs = new HashMap<String, HashMap>() {{
		
		put("Malf0", new HashMap<String, Object>() {{
			put("id", 7);
			put("size", 1);
			put("gain", 1);
			put("offset", 0);
			put("malf", new String[]{
				getResourceString(R.string.DTC_Malf0_1),
				getResourceString(R.string.DTC_Malf0_2),
				getResourceString(R.string.DTC_Malf0_3),
				getResourceString(R.string.DTC_Malf0_4),
				getResourceString(R.string.DTC_Malf0_5),
				getResourceString(R.string.DTC_Malf0_6),
				getResourceString(R.string.DTC_Malf0_7),
				getResourceString(R.string.DTC_Malf0_8),
			});
		}});
		
		put("Malf1", new HashMap<String, Object>() {{
			put("id", 8);
			put("size", 1);
			put("gain", 1);
			put("offset", 0);
			put("malf", new String[]{
				getResourceString(R.string.DTC_Malf1_1),
				getResourceString(R.string.DTC_Malf1_2),
				getResourceString(R.string.DTC_Malf1_3),
				getResourceString(R.string.DTC_Malf1_4),
				getResourceString(R.string.DTC_Malf1_5),
				getResourceString(R.string.DTC_Malf1_6),
				getResourceString(R.string.DTC_Malf1_7),
				getResourceString(R.string.DTC_Malf1_8),
			});
		}});
		
		put("Malf2", new HashMap<String, Object>() {{
			put("id", 12);
			put("size", 1);
			put("gain", 1);
			put("offset", 0);
			put("malf", new String[]{
				getResourceString(R.string.DTC_Malf2_1),
				getResourceString(R.string.DTC_Malf2_2),
				getResourceString(R.string.DTC_Malf2_3),
				getResourceString(R.string.DTC_Malf2_4),
				getResourceString(R.string.DTC_Malf2_5),
				getResourceString(R.string.DTC_Malf2_6),
				getResourceString(R.string.DTC_Malf2_7),
				getResourceString(R.string.DTC_Malf2_8),
			});
		}});
		
		put("Malf3", new HashMap<String, Object>() {{
			put("id", 13);
			put("size", 1);
			put("gain", 1);
			put("offset", 0);
			put("malf", new String[]{
				getResourceString(R.string.DTC_Malf3_1),
				getResourceString(R.string.DTC_Malf3_2),
				getResourceString(R.string.DTC_Malf3_3),
				getResourceString(R.string.DTC_Malf3_4),
				getResourceString(R.string.DTC_Malf3_5),
				getResourceString(R.string.DTC_Malf3_6),
				getResourceString(R.string.DTC_Malf3_7),
				getResourceString(R.string.DTC_Malf3_8),
			});
		}});
		
		put("Malf4", new HashMap<String, Object>() {{
			put("id", 14);
			put("size", 1);
			put("gain", 1);
			put("offset", 0);
			put("malf", new String[]{
				getResourceString(R.string.DTC_Malf4_1),
				getResourceString(R.string.DTC_Malf4_2),
				getResourceString(R.string.DTC_Malf4_3),
				getResourceString(R.string.DTC_Malf4_4),
				getResourceString(R.string.DTC_Malf4_5),
				getResourceString(R.string.DTC_Malf4_6),
				getResourceString(R.string.DTC_Malf4_7),
				getResourceString(R.string.DTC_Malf4_8),
			});
		}});
		
		put("Malf5", new HashMap<String, Object>() {{
			put("id", 15);
			put("size", 1);
			put("gain", 1);
			put("offset", 0);
			put("malf", new String[]{
				getResourceString(R.string.DTC_Malf5_1),
				getResourceString(R.string.DTC_Malf5_2),
				getResourceString(R.string.DTC_Malf5_3),
				getResourceString(R.string.DTC_Malf5_4),
				getResourceString(R.string.DTC_Malf5_5),
				getResourceString(R.string.DTC_Malf5_6),
				getResourceString(R.string.DTC_Malf5_7),
				getResourceString(R.string.DTC_Malf5_8),
			});
		}});
	}};
	
	/**
	 * Row i holds the eight flags of the fault named dtcNames[i]. The array is sized from dtcs, so
	 * adding a fault entry also adds a row.
	 */
	static private boolean dtcFlags[][] = new boolean[dtcs.size()][8];
	
	public static String[] dtcNames = (String[]) dtcs.keySet().toArray(new String[dtcs.keySet().size()]);
	
	static {
		// Rows of dtcFlags follow this sorted order, Malf0 to Malf5, which keeps setMalfFlags and
		// getActiveMalfunctions in agreement on which row belongs to which fault.
		Arrays.sort(dtcNames);
	}
	
	/**
	 * Returns null when the entry lacks the field, for example "unit" on a fault entry. An unknown
	 * name makes getParam return null, and this call then throws NullPointerException.
	 */
	public static Object getField(String param, String what)
	{
		return getParam(param).get(what);
	}
	
	/**
	 * Walks rows in dtcNames order and bits from the lowest upward, adding the message at the same
	 * index as each set flag. The result is empty when no flag is set.
	 */
	public static ArrayList<String> getActiveMalfunctions()
	{
		ArrayList<String> malfs = new ArrayList<String>();
		for (int i = 0; i < dtcFlags.length; ++i)
		{
			for (int j = 0; j < dtcFlags[i].length; ++j)
			{
				if (dtcFlags[i][j])
				{
					HashMap dtc = (HashMap) dtcs.get(dtcNames[i]);
					String[] messages = (String[]) dtc.get("malf");
					
					// Bit j maps to message j, so bit 2 of Malf1 yields the text of DTC_Malf1_3.
					malfs.add(messages[j]);
				}
			}
		}
		return malfs;
	}
	
	public static HashMap getParam(String param)
	{
		// Each lookup scans the name array linearly, and a parameter name would win if it appeared
		// in both tables.
		if (Arrays.asList(paramNames).contains(param))
		{
			return (HashMap) params.get(param);
		}
		else if (Arrays.asList(dtcNames).contains(param))
		{
			return (HashMap) dtcs.get(param);
		}
		return null;
	}
	
	/**
	 * Bit i of flags sets flag i, lowest bit first: 0x05 sets flags 0 and 2 and clears the other
	 * six. Bits above the eighth are ignored. A name that is not among the faults, including every
	 * parameter name, leaves all flags unchanged.
	 */
	public static void setMalfFlags(String dtcName, int flags)
	{
		int dtcIdx = Arrays.asList(dtcNames).indexOf(dtcName);
		if (dtcIdx > -1)
		{
			for (int i = 0; i < dtcFlags[dtcIdx].length; ++i)
			{
				dtcFlags[dtcIdx][i] = (flags & 1) != 0;
				flags >>= 1;
			}
		}
	}
	
	/**
	 * val is stored before the cast, so a non-Number value is saved and then throws
	 * ClassCastException. For a parameter name, setMalfFlags finds no fault row and does nothing.
	 */
	public static void setValue(String param, Object value)
	{
		setField(param, "val", value);
		setMalfFlags(param, ((Number) value).intValue()); // a DTC byte also sets its flags
	}
	
	static private void setField(String param, String what, Object value)
	{
		getParam(param).put(what, value);
	}
	
	public static int getId(String param)
	{
		return getIntField(param, "id");
	}
	
	/**
	 * 从strings.xml中获取资源文本
	 */
	private static String getResourceString(int resId)
	{
		// Runs during static initialisation of dtcs, so a context must already be available when
		// this class first loads.
		Context context = MainActivity.getAppContext();
		return context.getString(resId);
	}
	
	private static String getStringField(String param, String what)
	{
		return (String) getField(param, what);
	}
	
	public static int getSize(String param)
	{
		return getIntField(param, "size");
	}
	
	private static int getIntField(String param, String what)
	{
		// Throws ClassCastException when the field holds a Float, so use it only on fields stored
		// as Integer, such as id, size, offset and min.
		return (Integer) getField(param, what);
	}
	
	/**
	 * Widens an Integer such as a gain of 10 to 10.0f and casts anything else to Float. Because
	 * Integer is final, the class check is true only for boxed ints.
	 */
	private static float getFloatField(String param, String what)
	{
		Object field = getField(param, what);
		if (field.getClass().isAssignableFrom(Integer.class))
		{
			return ((Integer) field).floatValue();
		}
		return (Float) field;
	}
	
	public static Float getGain(String param)
	{
		return getFloatField(param, "gain");
	}
	
	public static int getOffset(String param)
	{
		return getIntField(param, "offset");
	}
	
	public static String getUnit(String param)
	{
		return getStringField(param, "unit");
	}
	
	/**
	 * getIntField works here because every parameter's min is an Integer. max can be Integer or
	 * Float, which is why getMax returns the raw object.
	 */
	public static Object getMin(String param)
	{
		return getIntField(param, "min");
	}
	
	public static Object getMax(String param)
	{
		return getField(param, "max");
	}
	
	/**
	 * val holds whatever was last stored, which starts as Integer or Float depending on the entry;
	 * hence the Number return type.
	 */
	public static Number getVal(String param)
	{
		return (Number) getField(param, "val");
	}
	
	public static String getStageName(String param)
	{
		return getStringField(param, "class");
	}
	
	/**
	 * 获取短名称
	 */
	public static String getShortName(String param)
	{
		return getStringField(param, "shortName");
	}
	
	/**
	 * 获取仪表字段显示名称
	 */
	public static String getDisplayName(String param)
	{
		Context context = MainActivity.getAppContext();
		// Builds the resource name from the upper-cased parameter name, so T_Air_indx becomes
		// param_T_AIR_INDX, and Locale.ROOT keeps this mapping the same under any device locale.
		// getIdentifier returns 0 when no such string exists, and getString then throws
		// Resources.NotFoundException.
		int id = context.getResources().getIdentifier("param_" + param.toUpperCase(Locale.ROOT), "string", context.getPackageName());
		return getResourceString(id);
	}
}
