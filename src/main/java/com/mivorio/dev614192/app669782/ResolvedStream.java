/*
 * Immutable result of resolving a source: its URL string, the reported content type (which may be
 * null) and its content length.
 */
package com.mivorio.dev614192.app669782;

/**
 * A source that answered: its address, content type and length (-1 when it sent none, as a live
 * stream does).
 */
public class ResolvedStream {
    public final String source;
    public final String contentType;
    public final long length;

    public ResolvedStream(String source, String contentType, long length) {
        this.source = source;
        this.contentType = contentType;
        this.length = length;
    }
}
