/*
 * Reads Android system properties by reflection and uses them to name the device's vendor ROM.
 * Every check goes through the static get method, so an unreadable or empty property always shows
 * up as null. No state is kept, and getInstance returns a new object on each call.
 */
package org.apache.cordova.sohumail.util;

import java.lang.reflect.Method;

public class OSProperties {

    private static final String MIUI_VERSION = "ro.miui.ui.version.name";
    private static final String EMUI_VERSION = "ro.build.version.emui";
    private static final String EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
    private static final String COLOROS_VERSION = "ro.rom.different.version";
    private static final String SAMSUNG_VERSION = "ro.build.PDA";
    private static final String FUNTOUCH_VERSION = "ro.rom.different.version";
    private static final String FLYME_VERSION = "ro.build.display.id";

    public static OSProperties getInstance() {
        return new OSProperties();
    }

    public String getProperty(String property) {
        return get(property);
    }

    public static String get(String property) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");

            Method method = clazz.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored; any
            // reflection failure lands in the catch and yields null.
            String value = (String) method.invoke(clazz, property);
            // An empty value becomes null, so callers need only a null check.
            if (value.length() > 0) {
                return value;
            }
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    /**
     * 是否是华为emui
     */
    public static boolean isEMUI() {
        // Any one of the three keys being set counts as EMUI.
        return get(EMUI_API_LEVEL) != null || get(EMUI_VERSION) != null
                || get(EMUI_CONFIG_HW_SYS_VERSION) != null;
    }

    /**
     * Keys are tried in a fixed order and the first non-null value wins; only MIUI gets a prefix,
     * so V12 returns "MIUI V12".
     */
    public static String getRomVersion() {
        String miui = get(MIUI_VERSION);
        if (null != miui) {
            return "MIUI " + miui;//小米
        }

        String emuiVersion = get(EMUI_VERSION);
        if (null != emuiVersion) {
            return emuiVersion;//华为
        }

        String samsungVersion = get(SAMSUNG_VERSION);
        if (null != samsungVersion) {
            return samsungVersion;//三星
        }

        String OPPO_ColorOS = get(COLOROS_VERSION);
        if (null != OPPO_ColorOS) {
            return OPPO_ColorOS;//oppo
        }

        String vivo_FUNTOUCH = get(FUNTOUCH_VERSION);
        if (null != vivo_FUNTOUCH) {
            return vivo_FUNTOUCH;//vivo
        }

        String meizu_FLYME = get(FLYME_VERSION);
        if (null != meizu_FLYME) {
            // The build user must equal "flyme" exactly, otherwise the result falls through to
            // "other".
            String buildUser = get("ro.build.user");
            if ("flyme".equals(buildUser)) {
                return meizu_FLYME;//魅族
            }
        }
        return "other";//其他
    }
}
