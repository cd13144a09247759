/*
 * STAND-IN for the phone's media system: MicroEmulator 2.0.4's Manager.createPlayer(String) returns
 * null for every URL. This one comes before MicroEmulator on the class path and is never in the
 * MIDlet jar. Its Player really reads the stream from the URL once started, and tells its listeners
 * END_OF_MEDIA when all of it is read, or ERROR when reading fails; it makes no sound and shows no
 * picture. For a video/ stream getControl("VideoControl") gives a VideoControl that only records
 * where the video would be shown.
 */
package javax.microedition.media;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import javax.microedition.media.control.VideoControl;

public final class Manager {
    public static Player createPlayer(String locator) { return new StreamPlayer(locator); }
}

class StreamPlayer implements Player, Runnable {
    String url, type; int state=UNREALIZED; long read; URLConnection con; Video video; Vector listeners=new Vector();
    StreamPlayer(String u) { url=u; }

    public void realize() throws MediaException {
        // A closed player returns here without opening, whereas the JSR-135 Player throws
        // IllegalStateException.
        if(state!=UNREALIZED) return;
        try { con=new URL(url).openConnection(); type=con.getContentType(); } catch(Exception e) { throw new MediaException(e.toString()); }
        if(type!=null&&type.startsWith("video/")) video=new Video();
        state=REALIZED;
    }
    public void prefetch() throws MediaException { realize(); if(state==REALIZED) state=PREFETCHED; }
    public void start() throws MediaException { prefetch(); if(state==PREFETCHED) { state=STARTED; new Thread(this).start(); } }
    public void run() {
        String event=PlayerListener.END_OF_MEDIA; Object data;
        try(InputStream in=con.getInputStream()) { byte[] b=new byte[4096]; for(int n;state==STARTED&&(n=in.read(b))>0;) read+=n; data=Long.valueOf(read); }
        catch(Exception e) { event=PlayerListener.ERROR; data=e.toString(); }
        if(state!=STARTED) return;
        state=PREFETCHED;
        for(int i=0;i<listeners.size();i++) ((PlayerListener)listeners.elementAt(i)).playerUpdate(this,event,data);
    }
    public void stop() { if(state==STARTED) state=PREFETCHED; }
    public void deallocate() { stop(); }
    /**
     * No CLOSED event reaches the listeners, unlike JSR-135 Player.close.
     */
    public void close() { state=CLOSED; }
    public long setMediaTime(long t) { return 0; }
    public long getMediaTime() { return TIME_UNKNOWN; }
    public int getState() { return state; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return type; }
    public void setLoopCount(int count) {}
    public void addPlayerListener(PlayerListener l) { listeners.addElement(l); }
    public void removePlayerListener(PlayerListener l) { listeners.removeElement(l); }
    public Control[] getControls() { return video==null?new Control[0]:new Control[]{video}; }
    public Control getControl(String name) { return "VideoControl".equals(name)?video:null; }
}

class Video implements VideoControl {
    public Object display; public int x,y,width,height; public boolean visible;
    public Object initDisplayMode(int mode,Object arg) { display=arg; return null; }
    public void setDisplayLocation(int x,int y) { this.x=x; this.y=y; }
    public void setDisplaySize(int w,int h) { width=w; height=h; }
    public void setVisible(boolean v) { visible=v; }
}
