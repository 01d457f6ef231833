package app.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

public class IoUtilsTest {

    /** A stream whose available() tells only of its first part is still read to its end. */
    @Test
    public void readStringReadsPastTheAvailableEstimate() {
        // available() on a SequenceInputStream covers only its current part, so a read sized by it
        // would stop after {"festivos":.
        SequenceInputStream stream = new SequenceInputStream(
                new ByteArrayInputStream("{\"festivos\":".getBytes()),
                new ByteArrayInputStream("[\"06-12-2026\"]}".getBytes()));
        assertEquals("{\"festivos\":[\"06-12-2026\"]}", IoUtils.readString(stream));
    }
}
