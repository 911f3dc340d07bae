package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DeviceHelperTest {

    private static String periods(int month, int day) {
        Calendar date = new GregorianCalendar(2026, month, day);
        return (DeviceHelper.isChristmas(date) ? "C" : "") + (DeviceHelper.isNewYear(date) ? "N" : "") + (DeviceHelper.isEaster(date) ? "E" : "");
    }

    @Test
    public void holidayPeriodsFollowTheCalendar() {
        assertEquals("", periods(Calendar.NOVEMBER, 30));
        assertEquals("C", periods(Calendar.DECEMBER, 1));
        assertEquals("C", periods(Calendar.DECEMBER, 25));
        assertEquals("N", periods(Calendar.DECEMBER, 26));
        assertEquals("N", periods(Calendar.JANUARY, 1));
        assertEquals("", periods(Calendar.JANUARY, 2));
        assertEquals("", periods(Calendar.FEBRUARY, 28));
        assertEquals("E", periods(Calendar.MARCH, 1));
        assertEquals("E", periods(Calendar.APRIL, 30));
        assertEquals("", periods(Calendar.MAY, 1));
    }
}
