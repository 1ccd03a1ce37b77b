package com.evtator.smartpark_as.upgradeTerminal;

import com.evtator.smartpark_as.rawDataTransfer.SingleDataSplit;

/**
 * Firmware packets: the packet split of the raw data transfer.
 */
public class DataSplitUtils extends SingleDataSplit {
}
