/*
 * Decodes one binary tag record from a BinaryReader into a BLETagModel. A header byte holds the
 * record type in its low four bits, a door flag in bit 4 and, for power records, a two-bit
 * selector in bits 6 and 7. An event id, event time and three-byte device id follow the header.
 * The record type then decides which payload fields are read. After that the reader is closed and
 * every model field is filled, with unread values left at zero and some values scaled.
 */
package galvoRix;

import android.text.TextUtils;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.configuration.RecordType;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTimeZone;

public class DataParserV2 implements IDataParser {
    private int eventId = 0;
    private byte basicInfo = 0;

    private long eventTime = 0;

    private long deviceId = 0;
    private byte firstByte = 0;
    private Boolean doorStatus = false;


    int repponseCount = 0;
    /**
     * These power readings live in fields rather than locals, so each one keeps the value from the
     * last record that set it until a later record overwrites it.
     */
    float voltage = 0;
    float instantCurrent = 0;
    float frequency = 0;
    float powerFactor = 0;

    float activePower = 0;
    float reactivePower = 0;
    float apparentPower = 0;

    long activeEnergy = 0;
    long reactivEnergy = 0;
    long apparentEnergy = 0;


    @Override
    public BLETagModel parse(BinaryReader tagParser) {
        // The header order is fixed: header byte, event id word, unsigned event time, then the
        // device id.
        basicInfo = (byte) tagParser.read();
        eventId = tagParser.readWord();
        eventTime = (long) tagParser.readUInt();
        // Three-byte id: the word plus the next byte times 65536; e.g. word 258 and byte 3 give
        // 196866.
        deviceId = tagParser.readWord() + (tagParser.read() * 256 * 256);

        // firstByte keeps bits 6 and 7 after the masking below, because POWER_MONITOR reads them
        // as its selector.
        firstByte = basicInfo;
        // Unmasked copy for the 0xFF check, since masking would turn 0xFF into type 15.
        final byte rawInfo = basicInfo;

        doorStatus = BinaryReader.isBitSet(firstByte, 4);

        // Clearing bits 4 to 7 leaves a record type of 0 to 15. For example, header 0xD3 gives
        // type 3, door status true from bit 4, and power selector 3 from bits 6 and 7.
        basicInfo = (byte) (basicInfo & ~(1 << 4));
        basicInfo = (byte) (basicInfo & ~(1 << 5));
        basicInfo = (byte) (basicInfo & ~(1 << 6));
        basicInfo = (byte) (basicInfo & ~(1 << 7));
        //to fix first byte
        firstByte = (byte) (firstByte & ~(1 << 4));
        firstByte = (byte) (firstByte & ~(1 << 5));


        byte recordType = basicInfo;
        // A header of 0xFF closes the reader and returns null, after the header fields have
        // already been consumed.
        if (rawInfo == (byte) 255) {
            try {
                tagParser.close();
            } catch (Exception ignore) {
            }
            return null;
        }

        // The type indexes RecordType by declaration order, so reordering that enum changes how
        // records decode.
        RecordType theRecordType = RecordType.values()[recordType];
        float temperature = 0;
        float humidity = 0;
        int audioLevel = 0;
        int batteryLevel = 0;
        float angle = 0;
        float angle2 = 0;
        float longitude = 0;
        float latitude = 0;
        long imageSequence = 0;
        long startTime = 0;
        int ambientLight = 0;
        String ErrorInfo = "";

        // Record types with no case here read no payload, and their values stay at zero.
        switch (theRecordType) {
            case HELTHY_EVENT:
            case ENVIRONMENT:
                // Divided by 10 further down, e.g. a raw 235 becomes 23.5.
                temperature = (float) tagParser.readTwoByteShort();
                humidity = tagParser.read();
                ambientLight = tagParser.readWord();
                batteryLevel = tagParser.read();
                break;
            case GPS_EVENT:
                try {
                    // Each coordinate is three bytes read as text and parsed as a whole number; an
                    // IOException closes the reader and returns null.
                    latitude = Long.parseLong(tagParser.readString(3));
                    longitude = Long.parseLong(tagParser.readString(3));
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        tagParser.close();
                    } catch (Exception ignore) {
                    }
                    return null;
                }
                break;
            case IMAGE_EVENT:
                imageSequence = tagParser.readUInt();
                angle = (float) tagParser.read();
                angle2 = (float) tagParser.read();
                break;

            case MOTION_TIME:
                startTime = (long) tagParser.readUInt();
                break;
            case DOOR_EVENT:
                String[] ErrorStrings = {
                        "Camera 1 I2C configuration Fail",
                        "Camera 2 I2C configuration Fail",
                        "Camera 1 image capture timeout",
                        "Camera 2 image capture timeout",
                        "Camera 1 image over size",
                        "Camera 2 image over size",
                        "STM Flash Configuration error",
                        "Door angle1 is not crossed",
                        "Door angle2 is not crossed",
                        "Camera 1 did not complete image capture and Camera 2 triggered",
                        "Take picture disable",
                        "Door open time out",
                        "STM32 tunrned on but no response from it",
                        "STM Hard Fault",
                        "Door is opened while device is connected",
                        "Image capture time is not due"
                };
                Integer length = ErrorStrings.length;
                startTime = (long) tagParser.readUInt();

                // Each index i that errorInfoBitSet reports as set adds ErrorStrings[i]; e.g.
                // indices 0 and 2 give "Camera 1 I2C configuration Fail, Camera 1 image capture
                // timeout". With no bits set, the result is "".
                int errorInfo = (int) tagParser.readWord();
                ArrayList<String> errors = new ArrayList<String>();
                for (int i = 0; i < length; i++) {
                    if (BinaryReader.errorInfoBitSet(errorInfo, i) == true) {
                        errors.add(ErrorStrings[i]);
                    }
                }
                ErrorInfo = TextUtils.join(", ", errors);
                break;

            case POWER_MONITOR:
                // Flags is used for alternativley send power manager data
                int flags = 0;
                // Bit 6 adds 1 and bit 7 adds 2, so flags runs from 0 to 3 and picks one of four
                // payload layouts: the basic readings, or the active, reactive or apparent energy
                // and power.
                if (BinaryReader.isBitSet(firstByte, 6)) flags += 1;
                if (BinaryReader.isBitSet(firstByte, 7)) flags += 2;
                if (flags == 0) {
                    voltage = (float) tagParser.readWord();
                    instantCurrent = (float) tagParser.read();
                    frequency = (float) tagParser.read();
                    powerFactor = tagParser.read();
                } else if (flags == 1) {
                    activeEnergy = (long) tagParser.readUInt();
                    activePower = tagParser.readWord();
                } else if (flags == 2) {
                    reactivEnergy = (long) tagParser.readUInt();
                    reactivePower = (float) tagParser.readWord();
                } else if (flags == 3) {
                    apparentEnergy = (long) tagParser.readUInt();
                    apparentPower = (float) tagParser.readWord();
                }
                break;
        }

        try {
            tagParser.close();
        } catch (Exception ignore) {
        }

        BLETagModel tagRecord = new BLETagModel();
        tagRecord.setDeviceId(deviceId);
        tagRecord.setId(eventId);
        tagRecord.setRecordType((byte) recordType);
        tagRecord.setDoorStatus(doorStatus);
        // A zero temperature stays zero; any other value is scaled by 1/10.
        if (temperature != 0)
            temperature = temperature / 10;
        tagRecord.setTemperatureValue(temperature);
        tagRecord.setHumidityValue(humidity);
        tagRecord.setAmbientlightValue(ambientLight);
        tagRecord.setDistanceLsb(0);
        tagRecord.setDistanceMsb(0);
        tagRecord.setAngle(angle);
        tagRecord.setAngle2(angle2);

        tagRecord.setMagnetX(0);
        tagRecord.setMagnetY(0);
        tagRecord.setMagnetZ(0);

        tagRecord.setLatitude(latitude);
        tagRecord.setLongitude(longitude);

        tagRecord.setSoundLevel(audioLevel);
        tagRecord.setBatteryLevel(batteryLevel);

        tagRecord.setPosX(0);
        tagRecord.setPosY(0);
        tagRecord.setPosZ(0);

        tagRecord.setNegX(0);
        tagRecord.setNegY(0);
        tagRecord.setNegZ(0);


        tagRecord.setEventTime(Utils.getDateFromMilliseconds(eventTime, DateTimeZone.getDefault()));
        // startTime is only read for MOTION_TIME and DOOR_EVENT; for other types 0 is converted.
        tagRecord.setStartTime(Utils.getDateFromMilliseconds(startTime, DateTimeZone.getDefault()));
        tagRecord.setImageSequence(imageSequence);
        tagRecord.setImageAddress(0);

        tagRecord.setVisionErrorCodes(ErrorInfo);
        tagRecord.setVoltage(voltage);
        // The current is scaled by 1/10 and the power factor by 1/100, e.g. a raw power factor of
        // 95 becomes 0.95.
        tagRecord.setInstantCurrent(instantCurrent / 10);
        tagRecord.setFrequency(frequency);
        tagRecord.setPowerFactor(powerFactor / 100);
        tagRecord.setActiveEnergy(activeEnergy);
        tagRecord.setActivePower(activePower);
        tagRecord.setReactivEnergy(reactivEnergy);
        tagRecord.setReactivePower(reactivePower);
        tagRecord.setApparentEnergy(apparentEnergy);
        tagRecord.setApparentPower(apparentPower);
        return tagRecord;

    }
}
