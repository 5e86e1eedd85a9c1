/*
 * Checks Bidangs' two-way mapping between short codes and full names. Lookups accept any case, a
 * code's index matches both lists, and unknown input falls back to "LAIN LAIN", "LL" and index 0.
 */
package com.evvaza.mano.e_gotjob;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BidangsTest {

    @Test
    public void codesAndFullNamesMapBothWaysAndUnknownOnesFallBack() {
        Bidangs bidangs = new Bidangs();
        assertEquals("SAMBUNG BELAJAR DALAM BIDANG", bidangs.getFullByShort("sbdb"));
        assertEquals("BSLB", bidangs.getShortByFull("bekerja sendiri luar bidang"));
        assertEquals(6, bidangs.getIndexOfShort("TB"));
        assertEquals(bidangs.getFULLS().get(6), bidangs.getFullByShort(bidangs.getShorts().get(6)));

        assertEquals("LAIN LAIN", bidangs.getFullByShort("XYZ"));
        assertEquals("LL", bidangs.getShortByFull("XYZ"));
        assertEquals(0, bidangs.getIndexOfShort("XYZ"));
    }
}
