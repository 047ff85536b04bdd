/*
 * Stand-in for the device's Exchange app (no registry serves it): the WBXML writer. Signatures only;
 * the Exchange accounts issue completes it.
 */
package com.android.exchange.adapter;

import java.io.IOException;

public class Serializer {
    public Serializer() throws IOException {
    }

    public Serializer start(int tag) throws IOException {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }

    public Serializer text(String text) throws IOException {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }

    public Serializer end() throws IOException {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }

    public void done() {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }

    public byte[] toByteArray() {
        throw new UnsupportedOperationException("completed by the Exchange accounts issue");
    }
}
