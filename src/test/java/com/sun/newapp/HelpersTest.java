/*
 * Checks small helpers in isolation: the local device id, query-parameter lookup, the Bluetooth
 * address when there is no adapter, and three MainActivity helpers that build numbers and ids.
 */
package com.sun.newapp;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HelpersTest {

    @Test
    public void localDeviceIdIsMadeOnceAndKept() {
        String id = DeviceIdUtils.getLocalDeviceId();
        // 36 characters is the length of a standard UUID string; the second call must return the
        // same id, and the id must also be stored in a file on external storage.
        assertEquals(36, id.length());
        assertEquals(id, DeviceIdUtils.getLocalDeviceId());
        assertEquals(id, DeviceIdUtils.readSDFile("gyt.android"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "gyt.android").isFile());
    }

    @Test
    public void valueByNameReadsAQueryParameter() {
        assertEquals("7", MobileInfoUtil.getValueByName("http://scan.example/item?SOUND=1&id=7", "id"));
        assertEquals("", MobileInfoUtil.getValueByName("http://scan.example/item?SOUND=1", "CODE"));
        // Here "userid" precedes "id", and the result is 7, not 3, so the lookup must match whole
        // parameter names; a missing name yields an empty string.
        assertEquals("7", MobileInfoUtil.getValueByName("http://scan.example/item?userid=3&id=7", "id"));
    }

    @Test
    public void bluetoothAddressWithoutBluetoothIsNull() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertNull(DeviceIdUtils.getBTMACAddress());
    }

    @Test
    public void asciiSumDateSumAndUniqueId() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Sums character codes: 97 + 98 + 49 = 244.
        assertEquals('a' + 'b' + '1', activity.stringToAscii("ab1"));
        Calendar now = Calendar.getInstance();
        int sum = now.get(Calendar.YEAR) + now.get(Calendar.MONTH) + 1 + now.get(Calendar.DAY_OF_MONTH)
                + now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) + now.get(Calendar.SECOND);
        // Calendar months start at 0, hence the +1. The tolerance of 1 covers the second changing
        // between the two readings.
        assertTrue(Math.abs(activity.getUserDate() - sum) <= 1);
        assertTrue(activity.getUniqueId(activity).endsWith(android.os.Build.SERIAL));
    }
}
