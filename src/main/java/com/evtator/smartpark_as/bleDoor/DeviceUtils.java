package com.evtator.smartpark_as.bleDoor;

import com.clj.fastble.data.BleDevice;
import com.evtator.smartpark_as.upgradeTerminal.UpgradeManager.LOCK_TYPE;

/**
 * Device type of a lock or charger from its advertised name: the model ("PL2112", "S1907-3",
 * ...), with the suffix "OTA" ("PL2112_OTA") while it runs its boot loader.
 */
public class DeviceUtils {
    private static final LOCK_TYPE[] MODELS = {LOCK_TYPE.S1907_3, LOCK_TYPE.S1911B, LOCK_TYPE.S1907B,
            LOCK_TYPE.S2007C, LOCK_TYPE.S2116, LOCK_TYPE.PL2112, LOCK_TYPE.PL2212};
    private static final String[] NAMES = {"S1907-3", "S1911B", "S1907B", "S2007C", "S2116", "PL2112", "PL2212"};

    public static LOCK_TYPE getDeviceType(BleDevice device) {
        String name = device == null ? null : device.getName();
        if (name == null)
            return LOCK_TYPE.INVALID;
        name = name.trim().toUpperCase();
        boolean ota = name.endsWith("OTA");
        for (int i = 0; i < NAMES.length; i++) {
            if (name.startsWith(NAMES[i])) {
                if (ota) {
                    for (LOCK_TYPE t : LOCK_TYPE.values()) {
                        if (t.name().equals(MODELS[i].name() + "_OTA"))
                            return t;
                    }
                }
                return MODELS[i];
            }
        }
        return LOCK_TYPE.INVALID;
    }

    public static boolean isOTADevice(LOCK_TYPE type) {
        return type != null && type.ordinal() > LOCK_TYPE.OTA_TYPE_START.ordinal();
    }

    /** model name the firmware is fetched under; null for an unknown device */
    public static String getDeiveTypeStr(LOCK_TYPE type) {
        if (type == null || type == LOCK_TYPE.INVALID || type == LOCK_TYPE.OTA_TYPE_START)
            return null;
        String model = type.name().replace("_OTA", "");
        for (int i = 0; i < MODELS.length; i++) {
            if (MODELS[i].name().equals(model))
                return NAMES[i];
        }
        return null;
    }

    /** the type byte a terminal reports: 1..7, the models in LOCK_TYPE order */
    public static boolean checkDeviceType(int type) {
        return type > LOCK_TYPE.INVALID.ordinal() && type < LOCK_TYPE.OTA_TYPE_START.ordinal();
    }
}
