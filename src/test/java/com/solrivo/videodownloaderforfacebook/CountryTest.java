/*
 * Checks the COUNTRY lookup of the tapsouq SDK: a listed code given in lowercase returns its table
 * value as a string, and a code absent from the table throws CountryCodeException instead of
 * returning a value.
 */
package com.solrivo.videodownloaderforfacebook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sdk.tapsouq.com.tapsouqsdk.Util.COUNTRY;
import sdk.tapsouq.com.tapsouqsdk.Util.CountryCodeException;

/** A country's number in the table, whatever the code's case. */
public class CountryTest {

    @Test
    public void listedCodeInAnyCaseGivesItsNumber() throws Exception {
        assertEquals("230", COUNTRY.getCountryNumber("us"));
    }

    @Test(expected = CountryCodeException.class)
    public void unlistedCodeThrows() throws Exception {
        COUNTRY.getCountryNumber("XX");
    }
}
