package com.seldatra.android.netowork.okhttp.base;

import java.io.File;

import okhttp3.MediaType;

/**
 * A file part of a multipart body: the file, its part file name and its content type.
 */
public class FileWrapper {
    public File file;
    public String fileName;
    public MediaType contentType;

    /**
     * Stores the arguments as given. Nothing is checked here.
     */
    public FileWrapper(File file, String fileName, MediaType contentType) {
        this.file = file;
        this.fileName = fileName;
        this.contentType = contentType;
    }
}
