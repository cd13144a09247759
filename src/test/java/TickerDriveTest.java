import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** The jobs, through TickerDrive as it runs in MicroEmulator, against the file server stand-in on a loopback port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TickerDriveTest {
    static TickerDrive app; static File dir; static Process server; static int port; static String requested;

    static synchronized TickerDrive phone() throws Exception {
        if(app!=null) return app;
        dir=Files.createTempDirectory("drive").toFile(); new File(dir,"Music").mkdir();
        write("readme.txt","Hello drive"); write("long.txt",new String(new char[5000]).replace('\0','x')); write("notes.tdoc","[b]Bold[/b] plain\n> quoted");
        write("plan.csv","a,b,c,d,e,f,g,h,i,j,k,l\n1,2,3\n"); write("Music/song.wav","RIFF0123456789"); write("clip.mp4","video-bytes"); write("gone.wav","soon gone");
        Files.write(new File(dir,"dot.png").toPath(),java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAYAAACddGYaAAAAEUlEQVR4nGP4z8DwH4YZ4AwAe/IL9c9VQQ0AAAAASUVORK5CYII="));
        try(ServerSocket s=new ServerSocket(0)){port=s.getLocalPort();} startServer();
        Message.addListener((level,title,text,t)->requested=text);
        Headless.main(new String[]{"--usesystemclassloader","TickerDrive"});
        waitFor(()->MIDletBridge.getCurrentMIDlet() instanceof TickerDrive); return app=(TickerDrive)MIDletBridge.getCurrentMIDlet();
    }
    static void write(String name,String text) throws Exception { Files.write(new File(dir,name).toPath(),text.getBytes("UTF-8")); }
    static void startServer() throws Exception {
        server=new ProcessBuilder("java","-cp","target/stubs","TDServer",dir.getPath(),"alice","secret",""+port).inheritIO().start();
        waitFor(()->{try(java.net.Socket s=new java.net.Socket("localhost",port)){return true;}catch(Exception e){return false;}});
    }
    @BeforeClass public static void setUp() throws Exception { phone(); }
    @AfterClass public static void tearDown() { server.destroy(); }

    static void waitFor(Callable<Boolean> c) throws Exception { for(int i=0;i<200&&!c.call();i++) Thread.sleep(50); assertTrue("timed out",c.call()); }
    static Displayable shown() { return Display.getDisplay(app).getCurrent(); }
    static TDItem item(String name) { for(int i=0;i<app.items.size();i++){TDItem it=(TDItem)app.items.elementAt(i);if(it.name.equals(name)){app.selected=i;return it;}} return null; }
    static void signIn(String pass) { app.fServer.setString("localhost:"+port); app.fUser.setString("alice"); app.fPass.setString(pass); app.commandAction(app.signIn,app.login); }
    static void open(String name) throws Exception { item(name); app.canvas.keyPressed('5'); waitFor(()->app.detail!=null&&(app.detail.text.length()>0||app.detail.image!=null||app.detail.rich!=null||app.detail.sheetCols>0)); }

    @Test public void a_signInAfterEmptyFieldAndWrongPassword() throws Exception {
        waitFor(()->shown() instanceof Form); assertEquals(9,app.splash.tick);
        signIn(""); assertEquals("Please fill in every field",app.msg.getText());
        signIn("wrong"); waitFor(()->app.msg.getText().startsWith("Wrong")); assertTrue(shown() instanceof Form);
        signIn("secret"); waitFor(()->shown()==app.canvas);
        assertEquals("alice|secret|http://localhost:"+port,String.join("|",app.store.session()));
        TDItem t=item("readme.txt"); assertEquals("text",t.kind); assertEquals(11,t.size); assertTrue(app.capacity>0);
    }
    @Test public void b_browseIntoAFolderAndBack() throws Exception {
        assertTrue(item("Music").directory); app.canvas.keyPressed('5');
        assertEquals("Music",app.dirName); assertEquals("/",app.parent); assertEquals("audio",item("song.wav").kind);
        app.canvas.keyPressed('0'); assertEquals("/",app.dirName); assertEquals(8,app.items.size());
    }
    @Test public void c_listFromTheCacheWhenTheServerIsDown() throws Exception {
        server.destroy(); server.waitFor(); app.canvas=null; app.startApp();
        waitFor(()->app.cachedIndex&&shown()==app.canvas); assertEquals(8,app.items.size());
        startServer();
    }
}
