/*
 * Resolves a device's hardware type entry from SmartDevice.getSmartDeviceTypeList. An entry
 * matches on hardware major and minor revision and on the first six characters of its serial
 * number prefix. The serial-number overload first picks a reference from a 10-character prefix and
 * then looks it up at revision 0.0.
 */
package com.zendeto.configuration;

import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;

import galvoRix.SmartDevice;

public class AppConfig {
    private static AppConfig config = null;
    public String configJson;

    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(SmartDevice tag) {
        return getHardwareRevisionInfo(tag.getDeviceIdentifier(), tag.getHardwareMajor(), tag.getHardwareMinor());
    }

    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(String serialNumber) {
        SqLiteSmartDeviceTypeModel model = new SqLiteSmartDeviceTypeModel();
        // Serials of 10 characters or fewer get a built-in default entry. Longer ones take the
        // first entry whose prefix matches case-insensitively, or stay a blank model when none
        // does.
        if (serialNumber.length() > 10) {
            String serialNumberPrefix = serialNumber.substring(0, 10);
            for (SqLiteSmartDeviceTypeModel entity : SmartDevice.getSmartDeviceTypeList()) {
                if (entity.SerialNumberPrefix.equalsIgnoreCase(serialNumberPrefix)) {
                    model = entity;
                    break;
                }
            }
        } else {
            model.SerialNumberPrefix = "SBB-ST0000";
            model.HwMajor = 0;
            model.HwMinor = 0;
            model.Reference = "ST";
            model.FileName = "";
        }

        return getHardwareRevisionInfo(model.Reference, 0, 0);
    }

    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(String reference, Integer hwMajor, Integer hwMinor) {

        for (SqLiteSmartDeviceTypeModel entity : SmartDevice.getSmartDeviceTypeList()) {
            if (entity.HwMajor == hwMajor && entity.HwMinor == hwMinor) {
                if (entity.SerialNumberPrefix.substring(0, 6).equals(reference)) {
                    return entity;
                }
            }
        }

        // When nothing matches, a new blank model is returned rather than null.
        return new SqLiteSmartDeviceTypeModel();
    }
}
