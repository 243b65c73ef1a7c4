/*
 * Turns a list of AddressDataModel into JSON text and back, kept in an app-private file named at
 * construction. save maps each address's seventeen fields onto KEYS by position and rewrites the
 * whole file. load reads that file, parses the array and rebuilds each address from the same
 * positions. KEYS is the one ordering that both directions rely on.
 */
package net.brivaria.sumafruits;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Keeps the address list in a private app file as a JSON array, one object of 17 fields per address. */
public class JSONSerializer {
    // In AddressDataModel's constructor order.
    private static final String[] KEYS = {"id", "country_id", "state_id", "area_id", "country_name", "state_name",
            "area_name", "block", "street", "avenue", "house", "floor", "title", "is_default", "landmark",
            "latitude", "longitude"};

    private final String mFilename;
    private final Context mContext;

    public JSONSerializer(String fileName, Context context) {
        mFilename = fileName;
        mContext = context;
    }

    public void save(List<AddressDataModel> addresses) throws JSONException, IOException {
        JSONArray array = new JSONArray();
        for (AddressDataModel a : addresses) {
            // Position k here must match KEYS[k] and the k-th argument of the constructor call in
            // load; swapping two entries stores each value under the other's key.
            String[] values = {a.id, a.country_id, a.state_id, a.area_id, a.country_name, a.state_name, a.area_name,
                    a.block, a.street, a.avenue, a.house, a.floor, a.title, a.is_default, a.landmark, a.latitude,
                    a.longitude};
            JSONObject o = new JSONObject();
            for (int i = 0; i < KEYS.length; i++) {
                o.put(KEYS[i], values[i]); // a null value leaves the key out, and load reads it back as null
            }
            array.put(o);
        }
        // MODE_PRIVATE truncates any earlier file, so each save replaces the full list;
        // try-with-resources flushes and closes the writer even when write throws.
        try (Writer writer = new OutputStreamWriter(mContext.openFileOutput(mFilename, Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            writer.write(array.toString());
        }
    }

    /* Throws FileNotFoundException until save has run once. */
    public ArrayList<AddressDataModel> load() throws IOException, JSONException {
        StringBuilder json = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.openFileInput(mFilename), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator; array.toString() writes a single line and
                // escapes newlines inside values, so nothing is lost.
                json.append(line);
            }
        }
        // An empty file gives an empty string here, which the JSONArray constructor rejects with a
        // JSONException.
        JSONArray array = new JSONArray(json.toString());
        ArrayList<AddressDataModel> addresses = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            String[] v = new String[KEYS.length];
            for (int k = 0; k < KEYS.length; k++) {
                // A missing key comes back as null; a number or boolean value is returned as its
                // text.
                v[k] = o.optString(KEYS[k], null);
            }
            addresses.add(new AddressDataModel(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10],
                    v[11], v[12], v[13], v[14], v[15], v[16]));
        }
        return addresses;
    }
}
