/*
 * Shows a stream's name and a status line while a Mobile Media API Player plays it on a background
 * thread. start spawns run, which creates, realizes and prefetches the player, attaches video
 * output through TDVideo when asked, and then starts playback unless close has already run. close
 * is reached through the Stop command; it marks the canvas closed, stops and closes the player,
 * and hands control back through app.playerClosed. playerUpdate and failures in run only rewrite
 * status and repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

class TDPlayer extends Canvas implements Runnable, CommandListener, PlayerListener {
    TickerDrive app; String url,name; boolean video; Player player; Command back; String status; boolean closed;
    TDPlayer(TickerDrive a,String u,String n,boolean v){super();app=a;url=u;name=n;video=v;back=new Command(app.tr("Stop","Stopp","Stoppen","Zatrzymaj"),Command.BACK,1);status=app.tr("Opening stream...","Stream wird ge\u00f6ffnet...","Stream openen...","Otwieranie strumienia...");addCommand(back);setCommandListener(this);}
    void start(){new Thread(this).start();}
    /**
     * The closed check and the call to start share a lock with close, so pressing Stop while the
     * stream is still opening closes the player instead of starting it. A failed video attach is
     * ignored so the audio can still play, and any other failure becomes the status text.
     */
    public void run(){try{player=Manager.createPlayer(url);player.addPlayerListener(this);player.realize();if(video){try{new TDVideo().attach(player,this);}catch(Throwable t){}}player.prefetch();synchronized(this){if(closed){player.close();return;}status=app.tr("Playing","Wiedergabe","Afspelen","Odtwarzanie");player.start();}}catch(Throwable t){status=app.tr("Playback failed","Wiedergabe fehlgeschlagen","Afspelen mislukt","Odtwarzanie nie powiod\u0142o si\u0119")+": "+t.toString();}repaint();}
    protected void paint(Graphics g){int w=getWidth(),h=getHeight();g.setColor(0);g.fillRect(0,0,w,h);g.setColor(TDCanvas.HEADER);g.fillRect(0,0,w,18);g.setColor(0x4466CC);g.fillRect(0,16,w,2);g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL));g.setColor(TDCanvas.WHITE);g.drawString("TickerDrive Player",3,2,Graphics.LEFT|Graphics.TOP);g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));g.setColor(TDCanvas.WHITE);g.drawString(TickerDrive.clip(name,32),w/2,h/2-12,Graphics.HCENTER|Graphics.TOP);g.setColor(TDCanvas.CYAN);g.drawString(TickerDrive.clip(status,38),w/2,h/2+6,Graphics.HCENTER|Graphics.TOP);}
    public void playerUpdate(Player p,String e,Object d){if(PlayerListener.END_OF_MEDIA.equals(e)){status=app.tr("Finished","Beendet","Klaar","Zako\u0144czono");repaint();}else if(PlayerListener.ERROR.equals(e)){status=app.tr("Media error","Medienfehler","Mediafout","B\u0142\u0105d multimedi\u00f3w");repaint();}}
    public void commandAction(Command c,Displayable d){close();}
    void close(){synchronized(this){closed=true;}try{if(player!=null){player.stop();player.close();}}catch(Exception e){}app.playerClosed();}
}
