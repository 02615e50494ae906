/*
 * Wraps Android's JsonReader for the catalog parser. expect peeks at the next token and, only on a
 * match, consumes it with the matching begin or end call; otherwise it throws FontFormatException
 * naming both token kinds. The other methods pass straight through to the reader, and close closes
 * it.
 */
package com.quamero.fontstore;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Streams the catalog's JSON through {@link JsonReader}; {@link #expect} consumes one structural
 * token and rejects any other with a {@link FontFormatException}.
 */
final class JsonTokenReader implements Closeable {
    private final JsonReader reader;

    JsonTokenReader(Reader in) {
        reader = new JsonReader(in);
    }

    void expect(JsonToken token) throws IOException {
        final JsonToken found = reader.peek();
        // Peeking first leaves the stream untouched on a mismatch, so the message can report the
        // token actually found.
        if (found != token) {
            throw new FontFormatException(String.format("Expected %s but was %s", token, found));
        }
        // A token outside these four passes the check but is not consumed; callers read such
        // values with nextName, nextString or skipValue.
        switch (token) {
            case BEGIN_ARRAY:
                reader.beginArray();
                break;
            case END_ARRAY:
                reader.endArray();
                break;
            case BEGIN_OBJECT:
                reader.beginObject();
                break;
            case END_OBJECT:
                reader.endObject();
                break;
        }
    }

    boolean hasNext() throws IOException {
        return reader.hasNext();
    }

    String nextName() throws IOException {
        return reader.nextName();
    }

    String nextString() throws IOException {
        return reader.nextString();
    }

    void skipValue() throws IOException {
        reader.skipValue();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
