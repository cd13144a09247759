import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on; TDStore needs the phone's record stores, so the phone runs. */
public class TDRulesTest {
    @BeforeClass public static void phone() throws Exception { TickerDriveTest.phone(); }

    @Test public void indexIsKeptInChunksForItsRealmOnly() {
        TDStore s=new TDStore(); String idx="DRV|1|2\n"+new String(new char[5600]).replace('\0','\u00E9')+"\nEND|\n";
        s.saveIndex("http://Host:1",idx); assertEquals(idx,s.index("http://host:1")); assertNull(s.index("http://other:1"));
        s.saveIndex("http://host:1","DRV|"+new String(new char[196608])+"\nEND|\n"); assertEquals(idx,s.index("http://host:1"));
        s.saveIndex("http://host:1","DRV|1|2\nno end"); assertNull(s.index("http://host:1"));
        s.clear(); assertNull(s.index("http://host:1"));
    }
    @Test public void splitKeepsEmptyFields() {
        assertArrayEquals(new String[]{"F","","x",""},TickerDrive.split("F||x|",'|'));
    }
}
