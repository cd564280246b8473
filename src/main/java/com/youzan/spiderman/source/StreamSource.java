package com.youzan.spiderman.source;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * A source for which input is provided as a stream of characters or bytes.
 */
public class StreamSource {
    /**
     * Shared and mutable; reassigning it changes what isDefaultCharset reports for every instance.
     */
    public static Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    /**
     * The character encoding, if known.
     */
    public Charset charset;

    public InputStream inputStream;
    public Reader reader;

    /**
     * Either stream may be null; callers decide which one to read, nothing here checks that at
     * least one is set.
     */
    public StreamSource(Charset charset, InputStream inputStream, Reader reader) {
        this.charset = charset;
        this.inputStream = inputStream;
        this.reader = reader;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public Reader getReader() {
        return reader;
    }

    /**
     * True if the charset is absent or equals {@link #DEFAULT_CHARSET}.
     */
    public boolean isDefaultCharset() {
        return charset == null || charset.equals(DEFAULT_CHARSET);
    }
}
