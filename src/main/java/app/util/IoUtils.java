package app.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility functions about reading input and output streams.
 *
 */
public class IoUtils {
    /**
     * Get an input stream from a resource file on the class path.
     *
     * @param name the path of the file inside the app domain.
     * @return the file represented in a byte stream to be read.
     */
    public static InputStream openAsset(String name) {
        ClassLoader classLoader = IoUtils.class.getClassLoader();
        return classLoader.getResourceAsStream(name);
    }

    /**
     * Reads all the bytes from a stream and store them in a String.
     *
     * @param stream from where read the bytes.
     * @return a String with the values read or an empty string if the data can't be readed.
     */
    public static String readString(InputStream stream) {
        byte[] buffer;
        try {
            // available() is only an estimate and one read may return less, so it reads on to the
            // end of the stream.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
            buffer = bytes.toByteArray();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure yields an empty string, which then fails any JSON parse.
            return "";
        }
        // Decoded with the platform default charset.
        return new String(buffer);
    }

    /**
     * Reads all the lines from a file and store them in a String. Useful to read a file composed of
     * several lines and read the entire file with only one string.
     *
     * @param inputStream from where read the lines.
     * @return string with all the lines of the file joined without separators.
     */
    public static String readLines(InputStream inputStream) throws IOException {

        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        String total = "";
        for (String line; (line = r.readLine()) != null; ) {
            // Repeated string joining copies the text each time, so cost grows with the square of
            // the line count.
            total += line;
        }
        return total;

    }

}
