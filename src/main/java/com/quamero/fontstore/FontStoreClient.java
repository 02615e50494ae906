/*
 * Downloads JSON over HTTP GET and turns it into Font and DesignerItem objects. Each public fetch
 * method opens a connection and wraps the UTF-8 response stream in a JsonTokenReader. fetchFonts
 * and fetchVendors read a top-level array and call parseFont or parseVendor once per element,
 * while fetchFont hands a single object straight to parseFont. The parsers gather values in
 * instance fields, reset at the start of each object, so every parse on one instance shares that
 * state. The parseState field, set before a fetch, decides which keys are kept; the rest are
 * skipped.
 */
package com.quamero.fontstore;

import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Simple http client that downloads font and designer lists as JSON and parses them.
 */

public final class FontStoreClient {

    // 0 reads the short set of font keys, 1 reads the full set
    int parseState;
    /**
     * Values of the font object being parsed; parseFont resets all eighteen to "" first, so a key
     * absent from the JSON yields an empty string rather than null.
     */
    private String id = "";
    private String name = "";
    private String fontName = "";
    private String fontUrl = "";
    private String imageName = "";
    private String imageUrl = "";
    private String type = "";
    private String version = "";
    private String tech = "";
    private String size = "";
    private String copyright = "";
    private String license = "";
    private String glyphCount = "";
    private String designerId = "";
    private String designerName = "";
    private String designerWebsite = "";
    private String createdDate = "";
    private String modifiedDate = "";
    /**
     * Values of the vendor object being parsed, reset to "" by parseVendor before each object.
     */
    private String vendorId = "";
    private String vendorName = "";
    private String vendorWebsite = "";

    /**
     * Expects the body to be a JSON array of font objects and returns them in response order;
     * connection and reader failures propagate as IOException.
     */
    public final List<Font> fetchFonts(final String url) throws IOException {
        final URL mUrl = new URL(url);
        final HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
        // Read timeout is 100000 ms (100 s) and connect timeout 15000 ms (15 s); both must be set
        // before connect() to apply.
        urlConnection.setReadTimeout(100000);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        urlConnection.connect();
        // Reading the status code sends the request; the value is discarded, and
        // HttpURLConnection's getInputStream throws an IOException for error statuses such as 404
        // or 500.
        urlConnection.getResponseCode();
        final InputStream isr = urlConnection.getInputStream();
        // The inner try-with-resources closes the reader, and the outer finally closes the raw
        // stream as well, so the stream is released even if building the reader throws.
        try {
            try (JsonTokenReader reader = new JsonTokenReader(new InputStreamReader(isr, "UTF-8"))) {
                return parseFonts(reader);
            }
        } finally {
            if (isr != null)
                isr.close();
        }
    }

    /**
     * Parses elements one per pass until hasNext reports the end of the array; an empty array []
     * gives an empty list.
     */
    private List<Font> parseFonts(final JsonTokenReader reader) throws IOException {
        final List<Font> entries = new ArrayList<>();
        reader.expect(JsonToken.BEGIN_ARRAY);
        while (reader.hasNext()) {
            entries.add(parseFont(reader));
        }
        reader.expect(JsonToken.END_ARRAY);
        return entries;
    }

    /**
     * Same request setup as fetchFonts, but each array element is mapped to a DesignerItem by
     * parseVendor.
     */
    public final List<DesignerItem> fetchVendors(final String url) throws IOException {
        final URL mUrl = new URL(url);
        final HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
        urlConnection.setReadTimeout(100000);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        urlConnection.connect();
        final InputStream isr = urlConnection.getInputStream();
        try {
            try (JsonTokenReader reader = new JsonTokenReader(new InputStreamReader(isr, "UTF-8"))) {
                return parseVendors(reader);
            }
        } finally {
            if (isr != null)
                isr.close();
        }
    }

    /**
     * Mirrors parseFonts, collecting one DesignerItem per array element; [] gives an empty list.
     */
    private List<DesignerItem> parseVendors(final JsonTokenReader reader) throws IOException {
        final List<DesignerItem> entries = new ArrayList<>();
        reader.expect(JsonToken.BEGIN_ARRAY);
        while (reader.hasNext()) {
            entries.add(parseVendor(reader));
        }
        reader.expect(JsonToken.END_ARRAY);
        return entries;
    }

    private Font parseFont(final JsonTokenReader reader) throws IOException {
        // Each object starts from empty values, so a key it leaves out takes nothing from the last.
        id = name = fontName = fontUrl = imageName = imageUrl = type = version = tech = size = "";
        copyright = license = glyphCount = designerId = designerName = designerWebsite = "";
        createdDate = modifiedDate = "";
        reader.expect(JsonToken.BEGIN_OBJECT);
        while (reader.hasNext()) {
            // parseState does not change inside the loop, so at most one branch runs per pass;
            // each branch consumes a member name and then its value, keeping the reader aligned.
            if (parseState == 0) {
                switch (reader.nextName()) {
                    case "id":
                        id = reader.nextString();
                        break;
                    case "name":
                        name = reader.nextString();
                        break;
                    case "font_name":
                        fontName = reader.nextString();
                        break;
                    case "image_name":
                        imageName = reader.nextString();
                        break;
                    case "type":
                        type = reader.nextString();
                        break;
                    case "version":
                        version = reader.nextString();
                        break;
                    case "tech":
                        tech = reader.nextString();
                        break;
                    case "size":
                        size = reader.nextString();
                        break;
                    case "glyph_count":
                        glyphCount = reader.nextString();
                        break;
                    case "designer_id":
                        designerId = reader.nextString();
                        break;
                    case "designer_name":
                        designerName = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
            if (parseState == 1) {
                switch (reader.nextName()) {
                    case "id":
                        id = reader.nextString();
                        break;
                    case "name":
                        name = reader.nextString();
                        break;
                    case "font_name":
                        fontName = reader.nextString();
                        break;
                    case "font_url":
                        fontUrl = reader.nextString();
                        break;
                    case "image_name":
                        imageName = reader.nextString();
                        break;
                    case "image_url":
                        imageUrl = reader.nextString();
                        break;
                    case "type":
                        type = reader.nextString();
                        break;
                    case "version":
                        version = reader.nextString();
                        break;
                    case "tech":
                        tech = reader.nextString();
                        break;
                    case "size":
                        size = reader.nextString();
                        break;
                    case "copyright":
                        copyright = reader.nextString();
                        break;
                    case "license":
                        license = reader.nextString();
                        break;
                    case "glyph_count":
                        glyphCount = reader.nextString();
                        break;
                    case "designer_id":
                        designerId = reader.nextString();
                        break;
                    case "designer_name":
                        designerName = reader.nextString();
                        break;
                    case "designer_website":
                        designerWebsite = reader.nextString();
                        break;
                    case "created_date":
                        createdDate = reader.nextString();
                        break;
                    case "modified_date":
                        modifiedDate = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }
        reader.expect(JsonToken.END_OBJECT);
        // Arguments go in as ..., designerId, createdDate, modifiedDate, designerName,
        // designerWebsite, an order unlike the field declarations; keep it matched to the Font
        // constructor when adding fields.
        return new Font(id, name, fontName, fontUrl, imageName,
                imageUrl, type, version, tech, size, copyright, license,
                glyphCount, designerId, createdDate, modifiedDate, designerName,
                designerWebsite);
    }

    /**
     * Reads id, name and website into a DesignerItem; keys are read only when parseState is 0, and
     * missing keys stay "".
     */
    private DesignerItem parseVendor(final JsonTokenReader reader) throws IOException {
        vendorId = vendorName = vendorWebsite = "";
        reader.expect(JsonToken.BEGIN_OBJECT);
        while (reader.hasNext()) {
            if (parseState == 0) {
                switch (reader.nextName()) {
                    case "id":
                        vendorId = reader.nextString();
                        break;
                    case "name":
                        vendorName = reader.nextString();
                        break;
                    case "website":
                        vendorWebsite = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
        }
        reader.expect(JsonToken.END_OBJECT);
        return new DesignerItem(vendorId, vendorName, vendorWebsite);
    }

    /**
     * Like fetchFonts, but the body is one JSON object parsed directly by parseFont under the
     * current parseState.
     */
    public final Font fetchFont(final String url) throws IOException {
        final URL mUrl = new URL(url);
        final HttpURLConnection urlConnection = (HttpURLConnection) mUrl.openConnection();
        urlConnection.setReadTimeout(100000);
        urlConnection.setConnectTimeout(15000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoInput(true);
        urlConnection.connect();
        urlConnection.getResponseCode();
        final InputStream isr = urlConnection.getInputStream();
        try {
            try (JsonTokenReader reader = new JsonTokenReader(new InputStreamReader(isr, "UTF-8"))) {
                return parseFont(reader);
            }
        } finally {
            if (isr != null)
                isr.close();
        }
    }
}
