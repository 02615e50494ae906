/*
 * A final, package-private IOException subtype that only carries a detail message.
 */
package com.quamero.fontstore;

import java.io.IOException;

final class FontFormatException extends IOException {
    public FontFormatException(String detailMessage) {
        super(detailMessage);
    }
}
