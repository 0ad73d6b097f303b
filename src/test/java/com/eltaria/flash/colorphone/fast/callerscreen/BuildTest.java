package com.eltaria.flash.colorphone.fast.callerscreen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    /** The generated R keeps the ids of the committed R.java, and the resources APK holds them. */
    @Test
    public void generatedIdsKeepTheCommittedValues() {
        assertEquals(2131296416, R.id.close);
        assertEquals("close", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(R.id.close));
        assertEquals(R.id.close, com.colorphone.calllibrate.R.id.close);
    }
}
