package android.print;

import android.content.Context;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Converts an HTML page (XHTML) into a PDF file, through iText's HTML parsing.
 */
public final class PdfConverter {
    private static final PdfConverter INSTANCE = new PdfConverter();

    private PdfConverter() {
    }

    public static PdfConverter getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the PDF of the html into file, then gives the file to the callback, or null when the
     * conversion failed.
     */
    public void convert(Context context, String html, File file, Function1<File, Unit> callback) {
        File pdf;
        try (FileOutputStream output = new FileOutputStream(file)) {
            // the top margin leaves room for the header (logo and title) that the report's pages get
            Document document = new Document(PageSize.A4, 36, 36, 110, 36);
            PdfWriter writer = PdfWriter.getInstance(document, output);
            document.open();
            XMLWorkerHelper.getInstance().parseXHtml(writer, document, new StringReader(html));
            document.close();
            pdf = file;
        } catch (Exception e) {
            pdf = null;
        }
        callback.invoke(pdf);
    }
}
