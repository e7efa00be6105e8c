package jp.welvovan.welvovan_device_connect.BLEService;

import java.util.UUID;

/**
 * Bluetooth SIG UUIDs of the services, characteristics and descriptor the BLE services use, all on
 * the base 0000xxxx-0000-1000-8000-00805F9B34FB.
 */
public class GattUUID {
    public static final UUID BloodPressureService = sig(0x1810);
    public static final UUID BloodPressureMeasurement = sig(0x2A35);
    public static final UUID BloodPressureFeature = sig(0x2A49);
    public static final UUID CurrentTimeService = sig(0x1805);
    public static final UUID CurrentTime = sig(0x2A2B);
    public static final UUID DateTime = sig(0x2A08);
    public static final UUID WeightScaleService = sig(0x181D);
    public static final UUID WeightScaleMeasurement = sig(0x2A9D);
    public static final UUID WeightScaleFeature = sig(0x2A9E);
    public static final UUID ClientCharacteristicConfiguration = sig(0x2902);

    /** The measurement services of the A&D devices, in the order they are looked up. */
    public static final UUID[] ServicesUUIDs = {BloodPressureService, WeightScaleService};

    private static UUID sig(int shortUuid) {
        return UUID.fromString(String.format("%08X-0000-1000-8000-00805F9B34FB", shortUuid));
    }
}
