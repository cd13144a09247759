/*
 * Drives the running MIDlet by setting its fields and pressing keys on its canvas, against a
 * TDServer process that serves a temporary folder on a loopback port. The tests run in name order
 * and share one app, so each starts where the last one left the screens: a signs in, c restarts
 * while the server is down, and h logs out last. Key 5 opens the selected row, 0 goes back, and 1
 * opens the menu.
 */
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
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** What a user does, through TickerDrive as it runs in MicroEmulator, against the file server stand-in on a loopback port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TickerDriveTest {
    /**
     * Shared by every test. requested holds the last text the emulator's message listener
     * received, which carries the download URL in g.
     */
    static TickerDrive app; static File dir; static Process server; static int port; static String requested;

    /**
     * Synchronized and cached so both test classes share one emulator and one app. The top folder
     * holds nine entries, Music and eight files, which later tests count.
     */
    static synchronized TickerDrive phone() throws Exception {
        if(app!=null) return app;
        dir=Files.createTempDirectory("drive").toFile(); new File(dir,"Music").mkdir();
        // long.txt has 5000 characters, so its preview is cut at 4096.
        write("readme.txt","Hello drive"); write("long.txt",new String(new char[5000]).replace('\0','x')); write("notes.tdoc","[b]Bold[/b] plain\n> quoted");
        write("plan.csv","a,b,c,d,e,f,g,h,i,j,k,l\n1,2,3\n"); write("Music/song.wav","RIFF0123456789"); write("clip.mp4","video-bytes"); write("gone.wav","soon gone"); write("old.txt","soon gone");
        // Image type 1 is TYPE_INT_RGB. The picture is 3 by 2 so a later test can check the
        // decoded width.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3,2,1),"png",new File(dir,"dot.png"));
        // A free port is found by opening and closing a socket on port 0, then given to the
        // server.
        try(ServerSocket s=new ServerSocket(0)){port=s.getLocalPort();} startServer();
        Message.addListener((level,title,text,t)->requested=text);
        Headless.main(new String[]{"--usesystemclassloader","TickerDrive"});
        // Polls until the emulator's current MIDlet is a TickerDrive.
        waitFor(()->MIDletBridge.getCurrentMIDlet() instanceof TickerDrive); return app=(TickerDrive)MIDletBridge.getCurrentMIDlet();
    }
    static void write(String name,String text) throws Exception { Files.write(new File(dir,name).toPath(),text.getBytes("UTF-8")); }
    static void startServer() throws Exception {
        // Runs TDServer as a separate process from target/stubs, with user alice and password
        // secret. Destroying it in test c makes the server unreachable.
        server=new ProcessBuilder("java","-cp","target/stubs","TDServer",dir.getPath(),"alice","secret",""+port).inheritIO().start();
        // The server counts as ready once a connection to its port succeeds.
        waitFor(()->{try(java.net.Socket s=new java.net.Socket("localhost",port)){return true;}catch(Exception e){return false;}});
    }
    @BeforeClass public static void setUp() throws Exception { phone(); }
    @AfterClass public static void tearDown() { server.destroy(); }

    /**
     * Polls up to 200 times every 50 ms, about ten seconds, then checks once more so that a late
     * success still passes.
     */
    static void waitFor(Callable<Boolean> c) throws Exception { for(int i=0;i<200&&!c.call();i++) Thread.sleep(50); assertTrue("timed out",c.call()); }
    static Displayable shown() { return Display.getDisplay(app).getCurrent(); }
    /**
     * Also selects the found row, because keys act on app.selected. Returns null when the name is
     * not in the current folder.
     */
    static TDItem item(String name) { for(int i=0;i<app.items.size();i++){TDItem it=(TDItem)app.items.elementAt(i);if(it.name.equals(name)){app.selected=i;return it;}} return null; }
    /**
     * Calls commandAction directly with signIn, as the form's OK command would.
     */
    static void signIn(String pass) { app.fServer.setString("localhost:"+port); app.fUser.setString("alice"); app.fPass.setString(pass); app.commandAction(app.signIn,app.login); }
    /**
     * Waits for content of any kind, because activate first shows an empty detail and the preview
     * fills it in later.
     */
    static void open(String name) throws Exception { item(name); app.canvas.keyPressed('5'); waitFor(()->app.detail!=null&&(app.detail.text.length()>0||app.detail.image!=null||app.detail.rich!=null||app.detail.sheetCols>0)); }

    @Test public void a_signInAfterEmptyFieldAndWrongPassword() throws Exception {
        // No session is saved yet, so the splash runs its nine ticks and then the form appears.
        waitFor(()->shown() instanceof Form); assertEquals(9,app.splash.tick);
        signIn(""); assertEquals("Please fill in every field",app.msg.getText());
        // The server answers 401, so the form stays up with the wrong-password message.
        signIn("wrong"); waitFor(()->app.msg.getText().startsWith("Wrong")); assertTrue(shown() instanceof Form);
        signIn("secret"); waitFor(()->shown()==app.canvas);
        assertEquals("alice|secret|http://localhost:"+port,String.join("|",app.store.session()));
        TDItem t=item("readme.txt"); assertEquals("text",t.kind); assertEquals(11,t.size); assertTrue(app.capacity>0);
    }
    @Test public void b_browseIntoAFolderAndBack() throws Exception {
        assertTrue(item("Music").directory); app.canvas.keyPressed('5');
        assertEquals("Music",app.dirName); assertEquals("/",app.parent); assertEquals("audio",item("song.wav").kind);
        // Going back from Music lands in / with its nine entries.
        app.canvas.keyPressed('0'); assertEquals("/",app.dirName); assertEquals(9,app.items.size());
    }
    @Test public void c_listFromTheCacheWhenTheServerIsDown() throws Exception {
        // With the server stopped and canvas set to null, startApp runs the whole start again and
        // falls back to the index kept in test a.
        server.destroy(); server.waitFor(); app.canvas=null; app.startApp();
        waitFor(()->app.cachedIndex&&shown()==app.canvas); assertEquals(9,app.items.size());
        // The server is started again for the tests that follow.
        startServer();
    }
    @Test public void d_previewTextPictureDocAndSheet() throws Exception {
        open("readme.txt"); assertEquals("Hello drive",app.detail.text); assertFalse(app.detail.truncated); app.canvas.keyPressed('0');
        // The server sends the first 4096 characters with T|1.
        open("long.txt"); assertTrue(app.detail.truncated); assertEquals(4096,app.detail.text.length()); app.canvas.keyPressed('0');
        open("dot.png"); assertEquals(3,app.detail.image.getWidth()); app.canvas.keyPressed('0');
        open("notes.tdoc"); TDRichWord w=(TDRichWord)app.detail.rich.elementAt(0); assertEquals("Bold",w.text); assertEquals(Font.STYLE_BOLD,w.style); app.canvas.keyPressed('0');
        // The sheet's 12 columns are clamped to 10. Right moves the first visible column to 3.
        open("plan.csv"); assertEquals(10,app.detail.sheetCols); assertEquals("3",app.detail.cell(1,2)); app.canvas.keyPressed(app.canvas.getKeyCode(Canvas.RIGHT)); assertEquals(3,app.canvas.sheetFirstCol); app.canvas.keyPressed('0');
        // Deleting the file after listing makes the preview request fail with 404, so get returns
        // null and the detail shows the not-available text.
        new File(dir,"old.txt").delete(); open("old.txt"); assertEquals("Preview not available",app.detail.text); app.canvas.keyPressed('0');
    }
    /**
     * Key 1 opens the menu; the titles are returned in row order.
     */
    static String[] menu() { app.canvas.keyPressed('1'); String[] t=new String[app.menuRows.size()]; for(int i=0;i<t.length;i++) t[i]=((TDRow)app.menuRows.elementAt(i)).title; return t; }
    /**
     * Selects the row with that title, then key 5 runs it.
     */
    static void run(String title) { for(int i=0;i<app.menuRows.size();i++) if(((TDRow)app.menuRows.elementAt(i)).title.equals(title)) app.selected=i; app.canvas.keyPressed('5'); }
    static TDPlayer play(String name) throws Exception { item(name); app.canvas.keyPressed('5'); menu(); run("Play / stream"); waitFor(()->shown() instanceof TDPlayer); return (TDPlayer)shown(); }
    @Test public void e_menuGoesBackWhereItCameFrom() throws Exception {
        // From the list, only Log out and Exit appear, and going back restores the list view with
        // the same selected row.
        item("plan.csv"); assertArrayEquals(new String[]{"Log out","Exit"},menu()); app.canvas.keyPressed('0'); assertEquals(0,app.screen); assertEquals("plan.csv",((TDItem)app.items.elementAt(app.selected)).name);
        // From a file's detail, the audio file also gets Play and Download.
        item("Music"); app.canvas.keyPressed('5'); item("song.wav"); app.canvas.keyPressed('5'); assertArrayEquals(new String[]{"Play / stream","Download","Log out","Exit"},menu());
        // Back from the menu returns to the detail; two more backs reach /.
        app.canvas.keyPressed('0'); assertEquals(2,app.screen); app.canvas.keyPressed('0'); app.canvas.keyPressed('0'); assertEquals("/",app.dirName);
    }
    @Test public void f_playAudioAndVideoToTheEndAndAMissingFileToAnError() throws Exception {
        // The player reads the whole stream and reports Finished.
        item("Music"); app.canvas.keyPressed('5'); TDPlayer p=play("song.wav"); waitFor(()->"Finished".equals(p.status));
        p.commandAction(p.back,p); assertEquals(2,app.screen); waitFor(()->shown()==app.canvas); app.canvas.keyPressed('0'); app.canvas.keyPressed('0');
        // The VideoControl's display field, read by reflection, shows that video is placed on the
        // player screen itself.
        TDPlayer v=play("clip.mp4"); waitFor(()->"Finished".equals(v.status)); Object vc=v.player.getControl("VideoControl"); java.lang.reflect.Field f=vc.getClass().getField("display"); f.setAccessible(true); assertSame(v,f.get(vc));
        // A file deleted after listing gives the player a media error.
        v.commandAction(v.back,v); app.canvas.keyPressed('0'); new File(dir,"gone.wav").delete(); TDPlayer g=play("gone.wav"); waitFor(()->"Media error".equals(g.status)); g.commandAction(g.back,g); app.canvas.keyPressed('0');
        // Pressing back before run shows that stopping before the stream opens leaves the player
        // closed.
        TDItem c=item("clip.mp4"); app.canvas.keyPressed('5'); TDPlayer s=new TDPlayer(app,app.url("file",c.id),c.name,true); s.commandAction(s.back,s); s.run();
        assertEquals("Stop before the stream opens",javax.microedition.media.Player.CLOSED,s.player.getState()); app.canvas.keyPressed('0');
    }
    @Test public void g_downloadHandsThePhoneTheWholeFile() throws Exception {
        // Download goes through platformRequest, and the test waits for the emulator to report the
        // URL.
        requested=null; item("readme.txt"); app.canvas.keyPressed('5'); menu(); run("Download"); waitFor(()->requested!=null);
        // The URL is taken from where "http" starts in the message; fetching it returns the file's
        // bytes.
        try(InputStream in=new URL(requested.substring(requested.indexOf("http"))).openStream()){assertEquals("Hello drive",new String(in.readAllBytes(),"UTF-8"));}
    }
    @Test public void h_logOutClearsTheStoreAndShowsTheSignInForm() throws Exception {
        // Log out empties the store, and the sign-in form comes back with an empty password.
        menu(); run("Log out"); assertNull(app.store.session()); assertNull(app.store.index(app.server)); waitFor(()->shown() instanceof Form); assertEquals("",app.fPass.getString());
    }
}
