/*
 * Checks that a Book joins its pages' text and maps an offset in that text to page, line-in-page
 * and book-wide line. For example, offset 12 falls in "Three.\n" and maps to {1, 0, 2}, and offset
 * 40 lies past the 17 characters, giving null.
 */
package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BookTest {

    @Test
    public void offsetsInTheWholeTextMapToPageAndLine() {
        Book book = new Book();
        book.addPage(Page.fromText("One. Two.\n"));
        book.addPage(Page.fromText("Three.\n"));

        assertEquals("One. Two.\nThree.\n", book.getContent());
        assertEquals(3, book.getLineCount());
        // "One." 0-3, " Two.\n" 4-9, "Three.\n" 10-16
        assertArrayEquals(new int[]{0, 1, 1}, book.getPositionForIndex(5));
        assertArrayEquals(new int[]{1, 0, 2}, book.getPositionForIndex(12));
        assertNull(book.getPositionForIndex(40));
        assertEquals(1, book.getPageForIndex(2));
        assertEquals(0, book.getLineForIndex(2));
        // Page 0 holds "One. Two.\n", ten characters, which is the value returned for -1.
        assertEquals(10, Page.getCharOffset(book.getPage(0), -1));
    }
}
