/*
 * Builds a PDF of credential cards, each with a site title, a barcode image, a username line and
 * notes, and writes it to app-private storage. A chooser then offers it to other apps. createPdf
 * loads an embedded font from assets, derives the fonts, sets a logo-and-motto footer and opens
 * the document. It then picks a layout by count: one credential as stacked paragraphs, two in a
 * one-column table, otherwise two-column tables of up to four per page. The cell helpers add
 * exactly one cell per call, an empty one for a null credential, which keeps every grid row
 * aligned.
 */
package app.export;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.privavia.msafe.R;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;

import app.credentials.Credential;
import barcode.BarcodeEncoder;
import java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class PdfExport {

    private static final String logTag = PdfExport.class.getSimpleName();

    /**
     * Reads the whole asset into memory, because createFont is given the raw bytes rather than a
     * path. The ".otf" suffix on the name tells iText how to parse them. Embedding puts the glyphs
     * inside the PDF, and cached=false keeps the font out of BaseFont's shared cache.
     */
    private static BaseFont loadFont(Activity activity) throws DocumentException, IOException {
        Resources resources = activity.getResources();
        AssetManager am = resources.getAssets();
        InputStream is = am.open("fonts/Diavlo_BOOK_II_37.otf");
        byte[] byteArray = RandomAccessFileOrArray.InputStreamToArray(is);
        is.close();
        final String fontName = "font.otf";
        final String encoding = BaseFont.CP1252;
        final boolean embedded = true;
        boolean cached = false;

        return BaseFont.createFont(fontName, encoding, embedded, cached,
                byteArray, null);
    }

    /**
     * Lays one credential out as centered paragraphs in order: site, a 180-size barcode, a
     * username line only when the username is non-empty, then notes, which become "" when null.
     * Unlike addUsernameCell, an empty username prints nothing here instead of a placeholder.
     * Errors are logged and rethrown.
     */
    private static void addSingleCredential(Activity activity, Credential credential, Font font, Font notesFont, Document document) throws DocumentException {
        try {
            String site = credential.getSite();
            String usernameStr = credential.getUsername();
            String notes = "";
            if (credential.getNotes() != null) {
                notes = credential.getNotes();
            }

            Paragraph siteParagraph = new Paragraph(site, font);
            siteParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(siteParagraph);
            Image barcode = createBarcodeImage(activity, credential, 180);
            barcode.setAlignment(Element.ALIGN_CENTER);
            document.add(barcode);

            if (usernameStr.length() > 0) {
                String usernameLabelStr = activity.getString(R.string.usernameInput);
                Paragraph credentialsParagraph = new Paragraph(usernameLabelStr + usernameStr, notesFont);
                credentialsParagraph.setAlignment(Paragraph.ALIGN_CENTER);
                document.add(credentialsParagraph);
            }
            Paragraph notesParagraph = new Paragraph(notes, notesFont);
            notesParagraph.setAlignment(Paragraph.ALIGN_CENTER);
            document.add(notesParagraph);
        } catch (Exception e) {
            Log.e(logTag, "Error adding single credentials", e);
            throw e;
        }
    }

    /**
     * Uses a one-column table, so every addCell is its own row. Each credential takes four rows
     * (title, barcode, username, notes), and three blank rows separate the two.
     */
    private static void addTwoCredentials(Activity activity, Credential credential1, Credential credential2, Font font, Font notesFont, Document document) throws DocumentException {
        try {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
            table.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            addTitleCell(font, table, credential1);
            addBarcodeCell(activity, table, credential1, 180);
            addUsernameCell(activity, notesFont, table, credential1);
            addNotesCell(activity, notesFont, table, credential1);

            table.addCell(" ");
            table.addCell(" ");
            table.addCell(" ");

            addTitleCell(font, table, credential2);
            addBarcodeCell(activity, table, credential2, 180);
            addUsernameCell(activity, notesFont, table, credential2);
            addNotesCell(activity, notesFont, table, credential2);
            document.add(table);
        } catch (Exception e) {
            Log.e(logTag, "Error adding two credentials", e);
            throw e;
        }
    }

    /**
     * Fills one two-column table per group of four credentials and starts a new page before every
     * group but the first. Cells fill row by row, so each left/right call pair makes one row.
     * Example with 6 credentials: idx 0 takes items 0–3. idx 4 starts a page and takes items 4 and
     * 5, and idx+2=6 exceeds index 5, so left2 and right2 are null and become empty cells. With
     * zero credentials the loop never runs and no table is added.
     */
    private static void addCredentialTables(Activity activity, List<Credential> credentials, Font siteFont, Font notesFont, Document document) throws DocumentException {
        try {
            for (int idx = 0; idx < credentials.size(); idx += 4) {
                if (idx > 0) {
                    Log.d(logTag, "Adding new page " + idx);
                    document.newPage();
                }
                PdfPTable table = new PdfPTable(2);
                table.setWidthPercentage(100);
                table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
                table.getDefaultCell().setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

                Credential left1Credential = credentials.get(idx);
                // idx + n <= size - 1 is the same as idx + n < size. A slot past the end is null,
                // so the helpers still emit a blank cell and the grid stays complete.
                Credential right1Credential = idx + 1 <= credentials.size() - 1 ? credentials.get(idx + 1) : null;
                Credential left2Credential = idx + 2 <= credentials.size() - 1 ? credentials.get(idx + 2) : null;
                Credential right2Credential = idx + 3 <= credentials.size() - 1 ? credentials.get(idx + 3) : null;

                //title
                addTitleCell(siteFont, table, left1Credential);
                addTitleCell(siteFont, table, right1Credential);

                //barcode
                addBarcodeCell(activity, table, left1Credential, 180);
                addBarcodeCell(activity, table, right1Credential, 180);

                //username
                addUsernameCell(activity, notesFont, table, left1Credential);
                addUsernameCell(activity, notesFont, table, right1Credential);

                //notes
                addNotesCell(activity, notesFont, table, left1Credential);
                addNotesCell(activity, notesFont, table, right1Credential);

                // Four single-space cells make two blank rows across both columns, separating the
                // upper pair of cards from the lower pair.
                table.addCell(" ");
                table.addCell(" ");
                table.addCell(" ");
                table.addCell(" ");

                //title
                addTitleCell(siteFont, table, left2Credential);
                addTitleCell(siteFont, table, right2Credential);

                //barcode
                addBarcodeCell(activity, table, left2Credential, 180);
                addBarcodeCell(activity, table, right2Credential, 180);

                //username
                addUsernameCell(activity, notesFont, table, left2Credential);
                addUsernameCell(activity, notesFont, table, right2Credential);

                //notes
                addNotesCell(activity, notesFont, table, left2Credential);
                addNotesCell(activity, notesFont, table, right2Credential);

                Log.d(logTag, "Adding new table " + idx);
                document.add(table);
            }
        } catch (Exception e) {
            Log.e(logTag, "Error adding more than 2 credentials", e);
            throw e;
        }
    }

    /**
     * A null credential still adds one empty cell so the following cells keep their column. A null
     * or empty site is shown as "..." so the title row keeps its height.
     */
    private static void addTitleCell(Font siteFont, PdfPTable table, Credential credential) {
        if (credential != null) {
            String cellText = credential.getSite();
            if (cellText == null || cellText.length() == 0) {
                cellText = "...";
            }
            table.addCell(new Paragraph(cellText, siteFont));
        } else {
            table.addCell("");
        }
    }

    /**
     * The cell is built explicitly, and iText applies the table's default-cell border and
     * alignment only to cells it creates itself. That is why border and alignment are set again
     * here.
     */
    private static void addBarcodeCell(Activity activity, PdfPTable table, Credential credential, int size) {
        if (credential != null) {
            Image barcode = createBarcodeImage(activity, credential, size);
            PdfPCell cell = new PdfPCell(barcode);
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
        } else {
            table.addCell("");
        }
    }

    /**
     * Prints the localized label followed by the username. A null or empty username shows the
     * localized unknown-username text instead, so the row is never blank for a real credential.
     */
    private static void addUsernameCell(Activity activity, Font notesFont, PdfPTable table, Credential credential) {
        if (credential != null) {
            String usernameStr = credential.getUsername();
            String usernameLabelStr = activity.getString(R.string.usernameInput);
            String unknownUsernameStr = activity.getString(R.string.unknownUsername);
            if (usernameStr != null && usernameStr.length() > 0) {
                table.addCell(new Paragraph(usernameLabelStr + usernameStr, notesFont));
            } else {
                table.addCell(new Paragraph(unknownUsernameStr, notesFont));
            }
        } else {
            table.addCell("");
        }
    }

    private static void addNotesCell(Activity activity, Font font, PdfPTable table,  Credential credential) {
        if (credential != null) {
            String notes = "";
            if (credential.getNotes() != null) {
                notes = credential.getNotes();
            }
            Paragraph noteParagraph = new Paragraph(notes, font);
            table.addCell(noteParagraph);
        } else {
            table.addCell("");
        }
    }

    /**
     * Encodes the credential to a string, renders it to a bitmap at the given size and converts
     * that to an iText image through PNG bytes. It returns null when the bitmap is null or any
     * step throws; errors are logged, not propagated.
     */
    private static Image createBarcodeImage(Activity activity, Credential credential, int size) {
        Image image = null;
        ByteArrayOutputStream baos = null;
        try {
            String content = EntryCrypto.encodeEntry(credential, false, activity);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder(activity, content, size);
            Bitmap bitmap = barcodeEncoder.encode();
            if (bitmap == null) {
                Log.w(logTag, "Could not encode barcode, bitmap is null");
            } else {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality argument of 0.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
                byte[] bitmapData = baos.toByteArray();
                image = Image.getInstance(bitmapData);
                image.setAlignment(Element.ALIGN_CENTER);
                baos.close();
            }
        } catch (Exception e) {
            Log.e(logTag, "Error encoding image", e);
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e1) {
                // ignore
            }
        }
        return image;
    }

    /**
     * Returns the generated name without the ".pdf" extension. The file itself is "<name>.pdf" in
     * the app's private files directory. On any failure the stream is closed when it was opened,
     * and the exception is rethrown.
     */
    public static String createPdf(Activity activity, List<Credential> credentials) throws DocumentException, IOException {
        FileOutputStream fos = null;
        try {
            String fileName = SessionManager.generateShortToken();
            final String fileNameWithExt = fileName + ".pdf";
            BaseFont bf = loadFont(activity);
            final int largerFontSizePt = 30;
            final int fontSizePt = 23;
            final int smallerFontSizePt = 16;
            Font largeSiteFont = new Font(bf, largerFontSizePt, Font.NORMAL);
            Font siteFont = new Font(bf, fontSizePt, Font.NORMAL);
            Font notesFont = new Font(bf, smallerFontSizePt, Font.NORMAL);
            Font redFont = new Font(bf, smallerFontSizePt, Font.NORMAL, Color.red);
            Font blackFont = new Font(bf, smallerFontSizePt, Font.NORMAL, Color.black);
            // The motto in the footer uses a fixed 10-point size rather than the three named sizes
            // above.
            Font lightFont = new Font(bf, 10, Font.NORMAL, Color.black);
            Document document = new Document();

            fos = activity.openFileOutput(fileNameWithExt, Context.MODE_PRIVATE);
            // The writer must be attached before document.open(), or the content added afterwards
            // has no output to go to.
            PdfWriter.getInstance(document, fos);

            final String mottoStr = activity.getString(R.string.moto);
            final String logoMColorStr = "m";
            final String logoBlackStr = "Safe";

            Paragraph footerParagraph = new Paragraph();
            Chunk logoM = new Chunk(logoMColorStr, redFont);
            Chunk logoBlack = new Chunk(logoBlackStr, blackFont);
            Paragraph logo = new Paragraph();
            Paragraph motto = new Paragraph(mottoStr, lightFont);
            logo.add(logoM);
            logo.add(logoBlack);
            footerParagraph.add(logo);
            footerParagraph.add(motto);
            logo.setAlignment(Element.ALIGN_CENTER);

            // false turns off page numbering, so the footer shows only the logo and motto.
            HeaderFooter footer = new HeaderFooter(footerParagraph, false);
            footer.setAlignment(Element.ALIGN_CENTER);
            footer.setBorder(Rectangle.NO_BORDER);
            // The footer is set before open() so it is in place when the first page starts.
            document.setFooter(footer);

            document.open();

            // Single and paired credentials get their own larger layouts. Every other count,
            // including zero, goes to the paged two-column tables.
            switch (credentials.size()) {
                case 1:
                    Log.d(logTag, "number of credentials: " + credentials.size());
                    addSingleCredential(activity, credentials.get(0), largeSiteFont, notesFont, document);
                    break;
                case 2:
                    Log.d(logTag, "number of credentials: " + credentials.size());
                    addTwoCredentials(activity, credentials.get(0), credentials.get(1), siteFont, notesFont, document);
                    break;
                default:
                    Log.d(logTag, "number of credentials: " + credentials.size());
                    addCredentialTables(activity, credentials, siteFont, notesFont, document);
                    break;
            }
            closeDocument(document, fos);
            return fileName;
        } catch (Exception e) {
            Log.e(logTag, "error creating pdf file", e);
            if (fos != null) fos.close();
            throw e;
        }
    }

    /**
     * The document has to be closed first: that writes the remaining PDF data into the stream, and
     * only then can the stream be closed.
     */
    public static void closeDocument(Document document, FileOutputStream fos) throws IOException {
        document.close();
        fos.close();
    }

    /**
     * Sends the PDF at the given Uri through a chooser as an ACTION_SEND with the PDF MIME type.
     * The subject gets " - siteTitle" appended when a title is given, and the chooser is started
     * for a result with request code 1.
     */
    public static void sharePdf(Activity activity, Uri uri, String siteTitle) {
        Log.d(logTag, "sending PDF");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        String subject = "MSafe";
        if (siteTitle != null) {
            subject = subject + " - " + siteTitle;
        }
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
        activity.startActivityForResult(Intent.createChooser(share, activity.getString(R.string.sendPDF)), 1);
    }
}
