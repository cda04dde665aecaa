/*
 * Catalogues the gauge kinds as two static lists of maps, each map pairing a gauge class with a
 * type tag and an icon resource id. gauges holds fourteen entries tagged Gauge, Time or
 * FixedGauge. defaultGauges holds three entries tagged Default. Both are ArrayLists that keep the
 * order in which entries are added, so an entry's position in its list stays the same from run to
 * run.
 */
package com.lanvaVia.aRacerMobile.data;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge17;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge18_1;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge18_2;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge18_3;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge18_4;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge19;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge20_1;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge20_2;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge20_3;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge20_4;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge21;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge26;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge28;
import com.lanvaVia.aRacerMobile.gauge.allGauge.Gauge30;
import com.lanvaVia.aRacerMobile.gauge.allGauge.GaugeDefault1;
import com.lanvaVia.aRacerMobile.gauge.allGauge.GaugeDefault2;
import com.lanvaVia.aRacerMobile.gauge.allGauge.GaugeDefault3;

import java.util.ArrayList;
import java.util.HashMap;

public class GaugeList
{
	
	/**
	 * Each entry stores a Class object rather than an instance, so no gauge is constructed or
	 * initialised when this list is built. Code that reads "class" has to create the gauge itself,
	 * and "icon" holds a mipmap resource id.
	 */
	@SuppressWarnings("serial")
	public static final ArrayList gauges = new ArrayList<HashMap>(){{
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge21.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge21_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge26.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge26_icon);
		}});
		
		// Gauge28 is the only entry in either list tagged Time.
		add(new HashMap<String, Object>(){{
			put("class", Gauge28.class);
			put("type", "Time");
			put("icon", R.mipmap.gauge28_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge30.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge30_icon);
		}});
		
		// Gauge17 and Gauge19 are the only entries tagged FixedGauge, and every other entry in
		// this list except Gauge28 is tagged Gauge.
		add(new HashMap<String, Object>(){{
			put("class", Gauge17.class);
			put("type", "FixedGauge");
			put("icon", R.mipmap.gauge17_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge18_1.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge18_1_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge18_2.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge18_2_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge18_3.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge18_3_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge18_4.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge18_4_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge19.class);
			put("type", "FixedGauge");
			put("icon", R.mipmap.gauge19_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge20_1.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge20_1_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge20_2.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge20_2_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge20_3.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge20_3_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", Gauge20_4.class);
			put("type", "Gauge");
			put("icon", R.mipmap.gauge20_4_icon);
		}});
		
	}};
	
	/**
	 * Kept separate from gauges, so code that iterates one list never meets the other's entries.
	 * Every entry here carries the type Default.
	 */
	@SuppressWarnings("serial")
	public static final ArrayList defaultGauges = new ArrayList<HashMap>(){{
		
		add(new HashMap<String, Object>(){{
			put("class", GaugeDefault1.class);
			put("type", "Default");
			put("icon", R.mipmap.gauge_default1_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", GaugeDefault2.class);
			put("type", "Default");
			put("icon", R.mipmap.gauge_default2_icon);
		}});
		
		add(new HashMap<String, Object>(){{
			put("class", GaugeDefault3.class);
			put("type", "Default");
			put("icon", R.mipmap.gauge_default3_icon);
		}});
		
	}};
}
