package com.melretia.ble;

import java.nio.charset.StandardCharsets;

/**
 * Reads a BLE advertisement record: a run of structures of one length byte, one type byte and
 * length - 1 data bytes, ended by a zero length or the end of the record.
 */
public class BleUtil {

    private static final int TYPE_SHORTENED_LOCAL_NAME = 0x08;
    private static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;

    /**
     * What the record advertises; the name is null when it holds none.
     */
    public static class BleAdvertisedData {
        private final String mName;

        public BleAdvertisedData(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * The local name of the record, the complete one before the shortened one.
     */
    public static BleAdvertisedData parseAdertisedData(byte[] advertisedData) {
        String name = null;
        int index = 0;
        while (advertisedData != null && index < advertisedData.length) {
            int length = advertisedData[index] & 0xFF;
            if (length == 0 || index + length >= advertisedData.length) {
                break;
            }
            int type = advertisedData[index + 1] & 0xFF;
            if (type == TYPE_COMPLETE_LOCAL_NAME || (type == TYPE_SHORTENED_LOCAL_NAME && name == null)) {
                name = new String(advertisedData, index + 2, length - 1, StandardCharsets.UTF_8).trim();
            }
            index += length + 1;
        }
        return new BleAdvertisedData(name);
    }
}
