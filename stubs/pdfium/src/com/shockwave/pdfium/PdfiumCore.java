/*
 * Stand-in for the pdfium renderer of android-pdf-viewer (pdfium-android), which is native code
 * for Android devices only: the members the viewer calls, doing the work with Apache PDFBox. Page
 * sizes are in points; a page is rendered at the size asked and the bitmap gets its requested part.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import com.shockwave.pdfium.util.Size;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;

public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    /** Throws IOException when the bytes are not a PDF it can read. */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(Loader.loadPDF(data, password));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    public Size getPageSize(PdfDocument doc, int index) {
        PDPage page = doc.document.getPage(index);
        int width = Math.round(page.getCropBox().getWidth());
        int height = Math.round(page.getCropBox().getHeight());
        return page.getRotation() % 180 == 0 ? new Size(width, height) : new Size(height, width);
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    /**
     * Renders page [pageIndex] at [sizeX] x [sizeY] pixels, placed at ([startX], [startY]) of the
     * bitmap, which receives the part of the page that it covers.
     */
    public synchronized void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                              int sizeX, int sizeY, boolean renderAnnot) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, width, height);
        graphics.translate(startX, startY);
        Size page = getPageSize(doc, pageIndex);
        doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
        try {
            doc.renderer.renderPageToGraphics(pageIndex, graphics, sizeX / (float) page.getWidth(),
                    sizeY / (float) page.getHeight());
        } catch (IOException e) {
            throw new IllegalStateException("Page " + pageIndex + " could not be rendered", e);
        } finally {
            graphics.dispose();
        }
        bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    /** The stand-in reads no links: a tap on a page finds none. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    public synchronized void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            throw new IllegalStateException("The document could not be closed", e);
        }
    }
}
