/* Part of the stand-in for pdfium-android (see PdfiumCore): an open document and its renderer. */
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    /** A link on a page; the stand-in finds none, so it has no members. */
    public static class Link {
    }
}
