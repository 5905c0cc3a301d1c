/*
 * Reports which vendor Android ROM the device runs, and its version, by reading system properties
 * through the OSProperties singleton. Each private lookup reads one property key. A null result
 * means that lookup found nothing. getRomVersion calls the lookups in a fixed order and returns
 * the first non-null value.
 */
package org.apache.cordova.sohumail.util;

public class RomVersionUtil {

    private static final String MIUI_VERSION_KEY = "ro.miui.ui.version.name";
    private static final String EMUI_VERSION_KEY = "ro.build.version.emui";
    private static final String SAMSUNG_VERSION_KEY = "ro.build.PDA";
    private static final String FLYME_VERSION_KEY = "ro.build.display.id";
    private static final String COLOROS_VERSION_KEY = "ro.rom.different.version";
    private static final String FUNTOUCH_VERSION_KEY = "ro.rom.different.version";
    private static final String OTHER = "other";

    /**
     * Order matters: a device exposing several of these keys gets the earliest match, so MIUI wins
     * over EMUI, and Flyme is tried last.
     */
    public static String getRomVersion() {
        // MIUI
        String version = getMiuiVersion();
        if (version != null) {
            return version;
        }

        // EMUI
        version = getEmuiVersion();
        if (version != null) {
            return version;
        }


        // Samsung
        version = getSamsungVersion();
        if (version != null) {
            return version;
        }

        // ColorOS
        version = getColorosVersion();
        if (version != null) {
            return version;
        }

        // Funtouch
        version = getFuntouchVersion();
        if (version != null) {
            return version;
        }

        // FLYME
        version = getFlymeVersion();
        if (version != null) {
            return version;
        }


        // Reached only when every lookup returned null.
        return OTHER;
    }

    /**
     * Returns the raw property value with no ROM-name prefix, as the Samsung, ColorOS and Funtouch
     * lookups also do.
     */
    private static String getEmuiVersion() {
        OSProperties properties = OSProperties.getInstance();
        return properties.getProperty(EMUI_VERSION_KEY);
    }

    private static String getMiuiVersion() {
        OSProperties properties = OSProperties.getInstance();
        String version = properties.getProperty(MIUI_VERSION_KEY);
        // Only MIUI gets a label, so a property value X becomes "MIUI X". A missing property stays
        // null, letting getRomVersion move on.
        if (version != null) {
            version = "MIUI " + version;
        }
        return version;
    }
    
    private static String getSamsungVersion() {
    	OSProperties properties = OSProperties.getInstance();
        return properties.getProperty(SAMSUNG_VERSION_KEY);
    }
    
    /**
     * Calling equals on the literal keeps a null build user from throwing. The display id is
     * returned only when the build user is exactly "flyme".
     */
    private static String getFlymeVersion() {
        OSProperties properties = OSProperties.getInstance();
        String user = properties.getProperty("ro.build.user");
        // Flyme builds are recognised by their build user
        if ("flyme".equals(user))
            return properties.getProperty(FLYME_VERSION_KEY);
        else
            return null;
    }

    private static String getColorosVersion() {
        OSProperties properties = OSProperties.getInstance();
        return properties.getProperty(COLOROS_VERSION_KEY);
    }

    private static String getFuntouchVersion() {
        OSProperties properties = OSProperties.getInstance();
        return properties.getProperty(FUNTOUCH_VERSION_KEY);
    }

}
