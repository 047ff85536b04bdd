/*
 * Stand-in for the device's Exchange app (no registry serves it): writes a WBXML 1.3 document
 * (UTF-8, no string table) with inline strings.
 */
package com.android.exchange.adapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Serializer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int page;
    private int pendingTag = -1;
    private int depth;

    public Serializer() throws IOException {
        out.write(new byte[]{0x03, 0x01, 0x6a, 0x00});
    }

    public Serializer start(int tag) throws IOException {
        writePendingTag(true);
        pendingTag = tag;
        depth++;
        return this;
    }

    public Serializer text(String text) throws IOException {
        writePendingTag(true);
        out.write(0x03);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.write(0x00);
        return this;
    }

    /**
     * A tag with no content is written without the content bit and needs no end token.
     */
    public Serializer end() throws IOException {
        if (pendingTag >= 0) {
            writePendingTag(false);
        } else {
            out.write(0x01);
        }
        depth--;
        return this;
    }

    public void done() {
        if (depth != 0) {
            throw new IllegalStateException(depth + " tags left open");
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writePendingTag(boolean withContent) {
        if (pendingTag < 0) {
            return;
        }
        int tagPage = pendingTag >> 6;
        if (tagPage != page) {
            out.write(0x00);
            out.write(tagPage);
            page = tagPage;
        }
        out.write((pendingTag & 0x3f) | (withContent ? 0x40 : 0));
        pendingTag = -1;
    }
}
