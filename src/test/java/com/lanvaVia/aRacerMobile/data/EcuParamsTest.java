package com.lanvaVia.aRacerMobile.data;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.util.ValueUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.*;

/** EcuParams' DTC flags and name lookups. */
@RunWith(RobolectricTestRunner.class)
public class EcuParamsTest {
    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the DTC messages need its context
        // The DTC bytes are static and outlive each test, so every flag is cleared before a test
        // sets its own.
        for (String name : EcuParams.dtcNames) EcuParams.setMalfFlags(name, 0);
    }

    @Test
    public void dtcFlagsFromMalfBytes() {
        EcuParams.setMalfFlags("Malf5", 0x01);
        // 0x181 keeps only 0x81 in its low 8 bits, which is bits 0 and 7, so Malf0 gives
        // DTC_Malf0_1 and DTC_Malf0_8.
        EcuParams.setMalfFlags("Malf0", 0x181); // bit 0 first; only the low 8 bits count
        EcuParams.setMalfFlags("RPM", 0xFF); // not a DTC byte
        // A non-DTC value, even 0xFF, adds no malfunction.
        EcuParams.setValue("T_Eng", 0xFF);
        assertEquals(Arrays.asList(main.getString(R.string.DTC_Malf0_1), main.getString(R.string.DTC_Malf0_8),
                main.getString(R.string.DTC_Malf5_1)), EcuParams.getActiveMalfunctions());

        // setValue on a DTC name reaches the same flags as setMalfFlags.
        EcuParams.setValue("Malf0", 0x02); // a new byte replaces the old bits
        assertEquals(Arrays.asList(main.getString(R.string.DTC_Malf0_2), main.getString(R.string.DTC_Malf5_1)),
                EcuParams.getActiveMalfunctions());
    }

    @Test
    public void lookups() {
        assertEquals(26, EcuParams.getId("RPM"));
        assertEquals(12, EcuParams.getId("Malf2")); // DTC names come from the DTC table
        assertNull(EcuParams.getParam("Malf6"));
        assertEquals(main.getString(R.string.param_TPS_PERCENT), EcuParams.getDisplayName("TPS_Percent"));
        for (String name : EcuParams.paramNames) {
            assertFalse(name, EcuParams.getDisplayName(name).isEmpty());
            // float values are edited and stored in tenths: their type must match the range's
            assertEquals(name, EcuParams.getMax(name) instanceof Float, ValueUtils.isFloat(EcuParams.getVal(name)));
        }
        assertTrue(ValueUtils.isInteger(EcuParams.getVal("RPM")));
        // The resource name is T_AIR_INDX, so the lookup's upper case must not follow the default
        // locale.
        Locale.setDefault(new Locale("tr")); // its upper case of i is a dotted capital I
        assertEquals(main.getString(R.string.param_T_AIR_INDX), EcuParams.getDisplayName("T_Air_indx"));
    }
}
