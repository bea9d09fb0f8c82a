// Stand-in for xUtils 2's com.lidroid.xutils.http.client.multipart.content.FileBody: one file
// part of a multipart upload (name = the file's name, type application/octet-stream).
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody {
    private final File file;

    public FileBody(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getFilename() {
        return file.getName();
    }

    public String getMimeType() {
        return "application/octet-stream";
    }
}
