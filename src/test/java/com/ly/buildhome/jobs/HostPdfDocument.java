package com.ly.buildhome.jobs;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's stand-in for PdfDocument's native writer, which Robolectric lacks: it keeps the size of each finished
 * page and writes a plain PDF of that many blank pages (what is drawn on a page is not kept).
 */
@Implements(PdfDocument.class)
public class HostPdfDocument {
    /**
     * Shared by every document in the run: each create and each page start takes the next number,
     * so handles start at 1 and never repeat.
     */
    private static long handles;
    /**
     * Holds only the latest started page, because nativeStartPage is static and sees no document.
     * A page must therefore be finished before any other page starts. Finishing before any start
     * adds null, and the write then fails on it.
     */
    private static int[] started;
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        return ++handles;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        started = new int[]{width, height};
        return ++handles;
    }

    @Implementation
    protected void nativeFinishPage(long document) {
        pages.add(started);
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Object 1 is the catalog and 2 the page tree, so pages are numbered from 3. For
            // example, two pages give "3 0 R 4 0 R ".
            kids.append(i + 3).append(" 0 R ");
        }
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int[] page : pages) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page[0] + " " + page[1] + "] >>");
        }
        for (int i = 0; i < objects.size(); i++) {
            // These are byte offsets. They equal character counts only because everything appended
            // is ASCII and is written as US-ASCII.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        // Entry 0 is the free head, so the size is one more than the object count. For example,
        // two pages make four objects and give "0 5".
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes: ten digits, a space, five digits, a space, "n", a
            // space and a newline.
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}
