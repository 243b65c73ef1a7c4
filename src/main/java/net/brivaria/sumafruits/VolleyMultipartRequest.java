/*
 * Builds a multipart/form-data body by hand for a Volley request. Each entry of getParams()
 * becomes a text part, and each DataPart from getByteData() becomes a file part with a filename
 * and an optional content type. All parts share one boundary, and a final closing delimiter ends
 * the body. Subclasses override the two maps, and the response reaches the listener unparsed.
 */
package net.brivaria.sumafruits;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data request: the text fields come from getParams(), the files from getByteData().
 * The raw NetworkResponse is delivered.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed once per request, so the header from getBodyContentType and the delimiters in getBody
     * always agree.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /* Files to send, by form field name. */
    protected Map<String, DataPart> getByteData() {
        return new HashMap<>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Volley's getParams returns null unless it is overridden, hence the null check.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writePart(bos, "name=\"" + entry.getKey() + "\"", null, entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        for (Map.Entry<String, DataPart> entry : getByteData().entrySet()) {
            DataPart part = entry.getValue();
            writePart(bos, "name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"", part.mimeType, part.content);
        }
        // The closing delimiter adds two dashes after the boundary. Without it the receiver cannot
        // tell where the last part ends.
        write(bos, "--" + boundary + "--\r\n");
        return bos.toByteArray();
    }

    private void writePart(ByteArrayOutputStream bos, String disposition, String mimeType, byte[] data) {
        // Every part opens with the delimiter line and a Content-Disposition header, for example
        // name="photo"; filename="a.jpg" for a file part.
        write(bos, "--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n");
        if (mimeType != null) {
            write(bos, "Content-Type: " + mimeType + "\r\n");
        }
        // The blank line ends the part's headers. The raw bytes follow, then a CRLF before the
        // next delimiter.
        write(bos, "\r\n");
        bos.write(data, 0, data.length);
        write(bos, "\r\n");
    }

    private static void write(ByteArrayOutputStream bos, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        bos.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Cache headers are parsed from the response, and the body is left as raw bytes for the
        // listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /** One file part of the body. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String mimeType;

        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }
    }
}
