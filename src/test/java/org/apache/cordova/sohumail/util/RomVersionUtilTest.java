/*
 * Checks under Robolectric that RomVersionUtil.getRomVersion picks the ROM name from system
 * properties in the same way as OSProperties.getRomVersion.
 */
package org.apache.cordova.sohumail.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RomVersionUtilTest {

    @Test
    public void answersAsOSPropertiesDoes() {
        String[][] roms = {
                {"ro.build.display.id", "Flyme 8.0"},
                {"ro.build.user", "flyme"},
                {"ro.build.PDA", "G9730ZCU1AUB3"},
                {"ro.build.version.emui", "EmotionUI_3.1"},
                {"ro.miui.ui.version.name", "V12"},
        };
        assertEquals("other", RomVersionUtil.getRomVersion());
        // Overrides pile up without reset, so each step adds one property: the display id alone
        // still gives other, adding user flyme gives Flyme 8.0, and each later marker then wins
        // over all earlier ones.
        String[] expected = {"other", "Flyme 8.0", "G9730ZCU1AUB3", "EmotionUI_3.1", "MIUI V12"};
        for (int i = 0; i < roms.length; i++) {
            ShadowSystemProperties.override(roms[i][0], roms[i][1]);
            assertEquals(expected[i], RomVersionUtil.getRomVersion());
            assertEquals(OSProperties.getRomVersion(), RomVersionUtil.getRomVersion());
        }
    }
}
