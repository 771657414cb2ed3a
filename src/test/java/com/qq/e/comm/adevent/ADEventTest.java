/*
 * Checks that an ADEvent built from a type alone keeps that type and gives an empty, not null,
 * parameter array, while given parameters come back equal.
 */
package com.qq.e.comm.adevent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ADEventTest {

    @Test
    public void parasAreNeverNull() {
        ADEvent event = new ADEvent(7);
        assertEquals(7, event.getType());
        assertArrayEquals(new Object[0], event.getParas());
        Object[] paras = {"x"};
        assertArrayEquals(paras, new ADEvent(1, paras).getParas());
    }
}
