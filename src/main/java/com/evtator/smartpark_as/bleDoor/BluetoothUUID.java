package com.evtator.smartpark_as.bleDoor;

import java.util.UUID;

public class BluetoothUUID {
    /** service UUID the phone advertises to the door locks */
    public static UUID bleServerUUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
}
