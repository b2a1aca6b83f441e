/*
 * Checks that a RingBuffer of capacity 3 keeps only the three newest of five added ids, in the
 * order they were added.
 */
package com.lorredex.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RingBufferTest {

    @Test
    public void aFullBufferDropsItsOldestElement() {
        // Once a, b and c fill it, d pushes out a and e pushes out b, leaving c, d, e.
        RingBuffer<String> ids = new RingBuffer<>(3);
        for (String id : new String[]{"a", "b", "c", "d", "e"}) {
            ids.add(id);
        }
        assertEquals(3, ids.size());
        assertTrue(ids.isFull());
        assertFalse(ids.contains("b"));
        assertArrayEquals(new String[]{"c", "d", "e"}, ids.toArray(new String[0]));
    }
}
