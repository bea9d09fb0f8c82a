// Stand-in for xUtils 2's com.lidroid.xutils.http.client.multipart.MultipartEntity: a
// multipart/form-data body built from file parts, written by HttpUtils onto the connection.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity {
    private final String boundary = "----xUtilsBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final List<String> names = new ArrayList<String>();
    private final List<FileBody> parts = new ArrayList<FileBody>();

    public void addPart(String name, FileBody body) {
        names.add(name);
        parts.add(body);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * No upload progress is reported while the parts are written, so onLoading never sees
     * isUploading true. xUtils' MultipartEntity reports upload progress through its callback
     * handler.
     */
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < parts.size(); i++) {
            FileBody body = parts.get(i);
            String head = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + names.get(i) + "\"; filename=\"" + body.getFilename() + "\"\r\n"
                    + "Content-Type: " + body.getMimeType() + "\r\n"
                    + "Content-Transfer-Encoding: binary\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            InputStream in = new FileInputStream(body.getFile());
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
