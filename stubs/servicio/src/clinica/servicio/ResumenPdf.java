/*
 * Part of the stand-in for the clinic's SOAP web service: the one-page clinical summary of one
 * measurement session, made with Apache PDFBox.
 */
package clinica.servicio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Builds a one-page PDF in memory: a bold title, then patient and date lines, then one line per
 * measurement, all from one fixed top-left origin with no wrapping or page breaks.
 */
final class ResumenPdf {
    private ResumenPdf() {
    }

    static byte[] crear(String paciente, String fecha, List<String> medidas) {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 16);
                text.setLeading(22);
                text.newLineAtOffset(60, 720);
                text.showText("Resumen clínico");
                text.newLine();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                text.showText("Paciente: " + paciente);
                text.newLine();
                text.showText("Fecha: " + fecha);
                text.newLine();
                for (String medida : medidas) {
                    text.showText(medida);
                    text.newLine();
                }
                text.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
