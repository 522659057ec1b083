/*
 * Paints one page into an in-memory PDF document and writes it to an output stream. startPaint
 * must come first: it builds the document, a page sized to the requested area, and a
 * PdfBoxGraphics2D wrapped in PdfGraphics, which getGraphics2D hands out. endPaint then places
 * what was drawn on the page and saves it to the stream. addClipboardData can afterwards read
 * those bytes back.
 */
package alromex.export.pdf;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.Selection;

import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

/**
 * Pdf Media Context
 */
public class PdfMediaContext extends MediaContext {
    private PdfGraphics pdfGraphics;
    private PdfBoxGraphics2D pdfBoxGraphics;
    private PDPage page;
    private OutputStream out;
    private PDDocument pdfDoc;

    /**
     * Constructor
     *
     * @param conf configuration
     */
    PdfMediaContext(PdfMediaConfiguration conf) {
        super(conf);
    }

    @Override
    public void setStream(OutputStream stream) {
        // A stream set before startPaint is kept; without one, startPaint supplies a byte buffer.
        out = stream;
    }

    @Override
    public Media getMedia() {
        return PdfMedia.getPDFMedia();
    }


    @Override
    public boolean isRaster() {
        return false;
    }

    @Override
    public void startPaint(double width, double height) {
        // Sizes are rounded up so the drawing fits; for example, 100.2 by 50.0 gives a 101 by 50
        // page.
        int intWidth = (int) Math.ceil(width);
        int intHeight = (int) Math.ceil(height);
        try {
            pdfDoc = new PDDocument();
            page = new PDPage(new PDRectangle(intWidth, intHeight));
            pdfDoc.addPage(page);
            if (out == null) {
                // This memory target is used when no stream was given, and addClipboardData relies
                // on it.
                setStream(new ByteArrayOutputStream(50000));
            }
            pdfBoxGraphics = new PdfBoxGraphics2D(pdfDoc, intWidth, intHeight);
            pdfGraphics = new PdfGraphics(this, pdfBoxGraphics);
        } catch(IOException ex) {
            // The painting cannot go on, so the caller gets the error.
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public Graphics2D getGraphics2D() {
        return pdfGraphics;
    }

    @Override
    public void endComposedPaint() {
        //Do nothing
    }

    @Override
    public void endPaint() {
        // The document is closed after saving, or on a failure, so painting again needs a new
        // startPaint. A failure reaches the caller, which would otherwise take the file as written.
        try (PDDocument doc = pdfDoc) {
            // Disposing first completes the drawing, so the form object holds everything painted.
            pdfGraphics.dispose();
            PDFormXObject xform = pdfBoxGraphics.getXFormObject();
            // The content stream must close before saving so that the form placement is written to
            // the page.
            try (PDPageContentStream contentStream = new PDPageContentStream(pdfDoc, page)) {
                contentStream.drawForm(xform);
            }
            pdfDoc.save(out);
        } catch(IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void deletePaint() {
        //Do nothing
    }

    @Override
    public void addClipboardData(Selection sel) {
        // The cast throws ClassCastException unless the stream is the buffer made by startPaint;
        // the bytes are those saved by endPaint.
        byte[] pdf = ((ByteArrayOutputStream) out).toByteArray();
        sel.addFlavor(PdfMedia.pdfFlavor,
                new ByteArrayInputStream(pdf));
    }

}
