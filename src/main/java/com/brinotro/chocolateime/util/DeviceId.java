/*
 * Produces a per-install device identifier and a hex encoding of it. The constructor fills the
 * shared deviceUuid once. It reuses the UUID stored in device_id.xml, or else derives one from the
 * Android ID, then the telephony device ID, then a random UUID, and saves it. getEncodedId turns
 * the UUID string into a hex code through encode, charsToInt, sum and toHexPair.
 */
package com.brinotro.chocolateime.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brinotro.chocolateime.ChocolateIME;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Utility class for device identification.
 */

public class DeviceId {
    /**
     * Shared by all instances and set by the first constructor call that finds it null, under the
     * class lock.
     */
    protected static UUID deviceUuid;

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_KEY = "device_id";

    public DeviceId() {

        if (deviceUuid == null) {
            synchronized (DeviceId.class) {
                if (deviceUuid == null) {
                    SharedPreferences prefs = ChocolateIME.appContext.getSharedPreferences(PREFS_FILE, 0);
                    String id = prefs.getString(PREFS_KEY, null);

                    // A stored value wins, so the id stays the same across restarts even if the
                    // Android ID later changes.
                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        deviceUuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(ChocolateIME.appContext.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless it's broken, in which case fallback on deviceId,
                        // unless it's not available, then fallback on a random number which we store
                        // to a prefs file
                        try {
                            // The Android ID is used unless it is null or equals the single
                            // excluded constant; name-based UUIDs give the same result for the
                            // same input.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                String deviceId = null;
                                try {
                                    // A SecurityException leaves deviceId null, which falls
                                    // through to a random UUID.
                                    deviceId = ((TelephonyManager) ChocolateIME.appContext
                                            .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                } catch (SecurityException e) {
                                    // do nothing
                                }
                                deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"))
                                        : UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Unchecked rethrow, since the constructor declares no checked
                            // exceptions.
                            throw new RuntimeException(e);
                        }

                        // Write the value out to the prefs file
                        prefs.edit().putString(PREFS_KEY, deviceUuid.toString()).commit();
                    }
                }
            }
        }
    }

    public String getEncodedId() {

        // Returns null before any UUID is set; a string shorter than 16 characters is padded with
        // the constant so that encode accepts it.
        return deviceUuid == null ? null : encode(deviceUuid.toString().length() < 16 ? deviceUuid.toString()
                + "9774d56d682e549c" : deviceUuid.toString());
    }

    private static int xorKey = 0x9273;
    private static DeviceId instance;

    /**
     * Packs two characters into one 16-bit value, keeping only the low byte of each, with the
     * second character in the high byte: "ab" gives 0x62 << 8 | 0x61 = 0x6261.
     */
    public static int charsToInt(char[] values) {
        return ((int) values[1] & 0x00FF) << 8 | (int) values[0] & 0x00FF;
    }

    /**
     * Writes the low byte first, so 0x6261 becomes "6162"; any value up to 0xFFFF gives exactly
     * four hex digits.
     */
    public static String toHexPair(int n) {
        int val[] = new int[2];
        val[0] = n & 0x00FF;
        val[1] = (n & 0xFF00) >> 8;

        return String.format("%02x", val[0]) + String.format("%02x", val[1]);
    }

    /**
     * Takes at most the first 16 characters as 8 pairs and XORs each pair value with xorKey. It
     * then appends the 16-bit sum of the pair values before the XOR, so a 36-character UUID string
     * yields 9 values and 36 hex digits. Returns null for null input or input under 16 characters.
     */
    public String encode(String deviceId) {
        if (deviceId == null || deviceId.length() < 16)
            return null;

        char[] chars = deviceId.toCharArray();
        List<Integer> encoded = new ArrayList<Integer>();
        for (int i = 0; i < deviceId.length() / 2; i++) {
            if (i >= 8)
                break;
            encoded.add(charsToInt(new char[] { chars[i * 2], chars[i * 2 + 1] }));
        }

        // Eight values of at most 0xFFFF sum to at most 0x7FFF8, which fits in an int; the mask
        // keeps the checksum to four hex digits.
        int sum = sum(encoded) & 0xFFFF;

        List<Integer> dst = new ArrayList<Integer>();
        for (int i = 0; i < encoded.size(); i++) {
            // Both operands fit in 16 bits, so the XOR result does too and toHexPair loses
            // nothing.
            dst.add(i, encoded.get(i) ^ xorKey);
        }

        dst.add(sum);

        String result = "";

        for (int i = 0; i < dst.size(); i++) {
            result += toHexPair(dst.get(i));
        }

        return result;
    }

    /**
     * A null list gives 0.
     */
    public int sum(List<Integer> values) {
        int result = 0;

        if (values == null)
            return result;

        for (int i = 0; i < values.size(); i++) {
            result += values.get(i);
        }

        return result;
    }

    /**
     * Created on first use; repeated construction does no id work once deviceUuid is set.
     */
    public static DeviceId getInstance() {
        if (instance == null)
            instance = new DeviceId();
        return instance;
    }

}
