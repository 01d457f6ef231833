/*
 * Fetches the encoded stops from the stub server, decodes them with StringDecoder, and compares
 * the JSON data array with the server's stops.json file.
 */
package app.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.util.IoUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.telravan.soriabus.AppTestCase;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class StringDecoderTest extends AppTestCase {

    /** The served stops, padded (non-zero pad digit) and block-swapped, decode to their JSON; empty text to "". */
    @Test
    public void decodesWhatTheServerServes() throws Exception {
        startServer();
        String served = IoUtils.readLines(new URL("http://127.0.0.1:8089/api/getLiveResource/paradas").openStream());
        assertNotEquals('0', served.charAt(0));
        JsonArray stops = JsonParser.parseString(StringDecoder.decode(served)).getAsJsonObject().getAsJsonArray("data");
        // Removes "corres" from each decoded stop, so the comparison covers only the remaining
        // fields.
        stops.forEach(stop -> stop.getAsJsonObject().remove("corres"));
        // Compares parsed trees rather than text, so whitespace and layout in the file do not
        // matter.
        assertEquals(JsonParser.parseString(Files.readString(Path.of("stubs/api-server/data/stops.json"))), stops);
        assertEquals("", StringDecoder.decode(""));
    }
}
