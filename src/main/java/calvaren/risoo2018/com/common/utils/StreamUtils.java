package calvaren.risoo2018.com.common.utils;

import android.content.Context;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Reads raw resources (UTF-8 text).
 */
public class StreamUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The whole raw resource as a String.
     */
    public static String get(Context context, int rawId) {
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(context.getResources().openRawResource(rawId), UTF_8);
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * The raw resource as a streaming JsonReader; whoever reads it to the end may close it.
     */
    public static JsonReader getReader(Context context, int rawId) {
        InputStream in = context.getResources().openRawResource(rawId);
        return new JsonReader(new InputStreamReader(in, UTF_8));
    }
}
