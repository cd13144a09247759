/*
 * Checks the helpers and the store's rules directly, without going through the screens. It starts
 * the emulated phone through TickerDriveTest.phone, which returns at once when the app is already
 * running.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the screens and the store rest on; TDStore needs the phone's record stores, so the phone runs. */
public class TDRulesTest {
    @BeforeClass public static void phone() throws Exception { TickerDriveTest.phone(); }

    @Test public void indexIsKeptInChunksForItsRealmOnly() {
        TDStore s=new TDStore(); String idx="DRV|1|2\n"+new String(new char[5600]).replace('\0','\u00E9')+"\nEND|\n";
        // Saving under Host and reading under host shows that the key ignores the case of the
        // host. A different host gets nothing.
        s.saveIndex("http://Host:1",idx); assertEquals(idx,s.index("http://host:1")); assertNull(s.index("http://other:1"));
        // An index of 196608 characters is not kept, and the earlier one remains. An index without
        // END| then leaves nothing to read.
        s.saveIndex("http://host:1","DRV|"+new String(new char[196608])+"\nEND|\n"); assertEquals(idx,s.index("http://host:1"));
        s.saveIndex("http://host:1","DRV|1|2\nno end"); assertNull(s.index("http://host:1"));
        s.clear(); assertNull(s.index("http://host:1"));
    }
    @Test public void splitKeepsEmptyFields() {
        assertArrayEquals(new String[]{"F","","x",""},TickerDrive.split("F||x|",'|'));
    }
    @Test public void richTextTagsQuotesAndLinks() {
        Vector v=TDRichText.parse("[i]a[/i] [zz]b\n> q http://x.y [color=#f00]r");
        // Element 2 shows that an unknown tag stays as part of the word's text.
        assertEquals(Font.STYLE_ITALIC,((TDRichWord)v.elementAt(0)).style); assertEquals("[zz]b",((TDRichWord)v.elementAt(2)).text);
        // The quoted line is green, and a URL is blue and underlined. Short hex #f00 expands to
        // 0xFF0000.
        assertEquals(TDRichText.GREEN,((TDRichWord)v.elementAt(4)).color); TDRichWord link=(TDRichWord)v.elementAt(6); assertEquals(TDRichText.BLUE,link.color); assertTrue(link.underline);
        assertEquals(0xFF0000,((TDRichWord)v.elementAt(7)).color);
    }
    @Test public void base64SkipsLineBreaks() throws Exception { assertEquals("hello",new String(TDBase64.decode("aGVs\r\nbG8="))); }
    @Test public void sheetIsClampedAndIgnoresCellsOutside() {
        // 99 by 12 clamps to 50 rows and 10 columns. Writes outside the grid, or of null, leave
        // the cell reading as empty.
        TDDetail d=new TDDetail(); d.makeSheet(99,12); assertEquals(50,d.sheetRows); assertEquals(10,d.sheetCols);
        d.setCell(0,10,"x"); d.setCell(49,9,null); assertEquals("",d.cell(0,10)); assertEquals("",d.cell(49,9)); d.setCell(1,1,"y"); assertEquals("y",d.cell(1,1));
    }
}
