/*
 * Paints a static splash screen: a black background, a 68-pixel header band centred vertically,
 * the bold title and a small tagline inside it, and a nine-segment progress bar below it. The tick
 * field is read on each paint, so raising it and repainting lights more segments.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TDSplash extends Canvas {
    TickerDrive app; int tick;
    TDSplash(TickerDrive a){app=a;}
    protected void paint(Graphics g){
        int w=getWidth(),h=getHeight(); g.setColor(0); g.fillRect(0,0,w,h);
        // The band spans h/2-34 to h/2+34, and the blue line marks its lower edge.
        g.setColor(TDCanvas.HEADER); g.fillRect(0,h/2-34,w,68); g.setColor(0x4466CC); g.drawLine(0,h/2+34,w,h/2+34);
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE)); g.setColor(TDCanvas.ACCENT); g.drawString("TickerDrive", w/2, h/2-23, Graphics.TOP|Graphics.HCENTER);
        // The tagline is given to app.tr in English, German, Dutch and Polish wording.
        g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL)); g.setColor(TDCanvas.CYAN); g.drawString(app.tr("your files on your hardware","deine Dateien auf deiner Hardware","jouw bestanden op jouw hardware","twoje pliki na twoim sprzęcie"), w/2, h/2+4, Graphics.TOP|Graphics.HCENTER);
        // progress bar: segments up to the current tick are lit
        for(int i=0;i<9;i++){ g.setColor(i<=tick?TDCanvas.ACCENT:0x123322); g.fillRect(w/2-36+i*9,h/2+43,6,3);} }
}
