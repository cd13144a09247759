/*
 * Shows a player's video on the canvas below a 20-pixel top strip, full width, with height canvas
 * minus 32 but at least 20.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

class TDVideo {
    void attach(Player p,Canvas canvas) throws Exception { VideoControl vc=(VideoControl)p.getControl("VideoControl"); if(vc!=null){ vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,canvas); vc.setDisplayLocation(0,20); vc.setDisplaySize(canvas.getWidth(),Math.max(20,canvas.getHeight()-32)); vc.setVisible(true);} }
}
