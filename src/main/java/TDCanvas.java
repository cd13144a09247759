/*
 * Draws the main screen and turns key presses into navigation, working directly on state held by
 * the TickerDrive instance. paint draws a header, then either the preview of app.current and
 * app.detail when app.screen is 2, or a scrolling list of app.menuRows on screen 3 and of
 * app.items otherwise. keyPressed moves app.selected or the detail scroll offset, calls back into
 * the app to activate, open the menu or go up a folder, and then repaints. detail stores the full
 * content height in app.contentHeight, which keyPressed later uses to limit scrolling.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TDCanvas extends Canvas {
    static final int BG=0x000000, HEADER=0x001A66, ACCENT=0xCCFFCC, CYAN=0x00CCFF;
    static final int WHITE=0xEEEEEE, GREY=0x888888, SURF=0x08100A, FOCUS=0x123822;
    static final int LINE=0x24442A;
    TickerDrive app; Font f=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * scroll is the pixel offset of the detail view and is changed only by keyPressed while screen
     * 2 is shown.
     */
    Font b=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL); int scroll;
    TDCanvas(TickerDrive a){app=a;setFullScreenMode(false);}
    protected void paint(Graphics g){
        int W=getWidth(),H=getHeight(); g.setColor(BG);g.fillRect(0,0,W,H);
        g.setColor(HEADER);g.fillRect(0,0,W,18); g.setColor(0x4466CC);g.drawLine(0,18,W,18);
        g.setFont(b);g.setColor(WHITE);g.drawString("TickerDrive",3,2,Graphics.LEFT|Graphics.TOP);
        g.setFont(f);g.setColor(GREY);g.drawString("2.0.9",W-3,3,Graphics.RIGHT|Graphics.TOP);
        if(app.screen==2)detail(g,W,H); else rows(g,W,H);
    }
    void rows(Graphics g,int W,int H){
        // Rows are 34 px tall starting at y=22, and vis is how many fit above the footer, at least
        // 1: for example H=320 gives (320-38)/34 = 8.
        Vector rows=app.screen==3?app.menuRows:app.items; int y=22,h=34,vis=Math.max(1,(H-38)/h);
        // Moves the window start app.first just far enough that the selected row is visible,
        // whether the selection went above or below it.
        if(app.selected<app.first)app.first=app.selected;
        if(app.selected>=app.first+vis)app.first=app.selected-vis+1;
        // Stops once the next row would reach the footer at H-11; with H=320 rows are drawn at
        // y=22 up to 260, the same 8 rows as vis.
        for(int i=app.first;i<rows.size()&&y+h<H-11;i++,y+=h){
            boolean sel=i==app.selected; g.setColor(sel?FOCUS:SURF);g.fillRect(2,y,W-4,h-2);
            g.setColor(sel?CYAN:LINE);g.drawRect(2,y,W-5,h-3);
            // Menu entries are TDRow and list entries are TDItem; for items the second line is the
            // size and kind name, or a localised Folder label for directories.
            String t,s; if(app.screen==3){TDRow r=(TDRow)rows.elementAt(i);t=r.title;s=r.desc;}else{
                TDItem it=(TDItem)rows.elementAt(i);t=(it.directory?"[DIR] ":kind(it.kind)+" ")+it.name;
                s=it.directory?app.tr("Folder","Ordner","Map","Folder"):TickerDrive.size(it.size)+" \u00b7 "+kindName(it.kind);
            }
            g.setFont(b);g.setColor(sel?WHITE:t.startsWith("[DIR]")?0xFFFFCC:ACCENT);g.drawString(TickerDrive.clip(t,31),6,y+3,Graphics.LEFT|Graphics.TOP);
            g.setFont(f);g.setColor(sel?WHITE:GREY);g.drawString(TickerDrive.clip(s,43),6,y+18,Graphics.LEFT|Graphics.TOP);
        }
        g.setFont(f);g.setColor(GREY);String left=app.screen==3?"5 "+app.tr("select","w\u00e4hlen","kiezen","wybierz")+" \u00b7 0 "+app.tr("back","zur\u00fcck","terug","wstecz"):app.dirName+" \u00b7 "+TickerDrive.size(app.used)+" / "+app.sizeLocal(app.capacity);
        g.drawString(TickerDrive.clip(left,45),3,H-11,Graphics.LEFT|Graphics.TOP);
    }
    void detail(Graphics g,int W,int H){
        // Content starts at y=22, is shifted up by scroll and is clipped below the header, so text
        // scrolled past the top stays out of the header bar.
        TDItem it=app.current; TDDetail d=app.detail; if(it==null||d==null) return; int y=22-scroll;
        int pad=4; g.setClip(0,20,W,H-20); g.setFont(b);g.setColor(ACCENT);g.drawString(TickerDrive.clip(it.name,34),pad,y,Graphics.LEFT|Graphics.TOP); y+=b.getHeight()+2;
        g.setFont(f);g.setColor(GREY);g.drawString(TickerDrive.size(it.size)+" \u00b7 "+it.mime,pad,y,Graphics.LEFT|Graphics.TOP); y+=f.getHeight()+6;
        if(d.image!=null){ g.drawImage(d.image,W/2,y,Graphics.HCENTER|Graphics.TOP); y+=d.image.getHeight()+6; }
        if(d.text.length()>0){
            Vector lines=wrap(d.text,W-pad*2); g.setColor(WHITE); for(int i=0;i<lines.size();i++){ g.drawString((String)lines.elementAt(i),pad,y,Graphics.LEFT|Graphics.TOP); y+=f.getHeight(); }
            if(d.truncated){ g.setColor(0xFFCC66); g.drawString(app.tr("[preview shortened - download full file]","[Vorschau gek\u00fcrzt - vollst\u00e4ndige Datei laden]","[voorbeeld ingekort - volledig bestand downloaden]","[podgl\u0105d skr\u00f3cony - pobierz pe\u0142ny plik]"),pad,y+3,Graphics.LEFT|Graphics.TOP); y+=f.getHeight()+5; }
        }
        if("audio".equals(it.kind)||"video".equals(it.kind)){g.setColor(CYAN);g.drawString(app.tr("Actions: play/stream or download","Aktionen: abspielen/streamen oder laden","Acties: afspelen/streamen of downloaden","Akcje: odtw\u00f3rz/strumie\u0144 lub pobierz"),pad,y,Graphics.LEFT|Graphics.TOP);y+=f.getHeight()+4;}
        // contentHeight is the unscrolled bottom of the content; the clip is reset so the footer
        // hint can be drawn at the bottom.
        app.contentHeight=y+scroll+5; g.setClip(0,0,W,H);g.setColor(GREY);g.drawString(app.tr("\u2191\u2193 read \u00b7 Actions","\u2191\u2193 lesen \u00b7 Aktionen","\u2191\u2193 lezen \u00b7 Acties","\u2191\u2193 czytaj \u00b7 Akcje"),3,H-11,Graphics.LEFT|Graphics.TOP);
    }
    /**
     * Greedy word wrap measured with the same plain font used to draw the text: each newline
     * starts a new line, empty lines are kept as blank entries, and a single word wider than width
     * is left unbroken.
     */
    Vector wrap(String text,int width){ Vector out=new Vector();String[] lines=TickerDrive.split(text,'\n'); for(int i=0;i<lines.length;i++){String line=lines[i]; if(line.length()==0){out.addElement("");continue;} StringBuffer b=new StringBuffer();String[] words=TickerDrive.split(line,' ');for(int j=0;j<words.length;j++){String candidate=b.length()==0?words[j]:b.toString()+" "+words[j]; if(f.stringWidth(candidate)>width&&b.length()>0){out.addElement(b.toString());b=new StringBuffer(words[j]);}else b=new StringBuffer(candidate);}out.addElement(b.toString());} return out;}
    /**
     * On the detail screen, scrolling down stops at contentHeight-getHeight()+18: for example 500
     * px of content on a 320 px canvas allows a scroll of up to 198.
     */
    protected void keyPressed(int code){
        // getGameAction may throw for codes that have no mapping, in which case ga stays 0 and only
        // the raw key codes apply.
        int ga=0; try{ga=getGameAction(code);}catch(Exception e){}
        // On the detail screen keys 2 and 8 scroll 24 px, 0 clears the detail and returns to the
        // list, and 1 opens the menu.
        if(app.screen==2){ if(ga==UP||code==KEY_NUM2) scroll=Math.max(0,scroll-24); else if(ga==DOWN||code==KEY_NUM8) scroll=Math.min(Math.max(0,app.contentHeight-getHeight()+18),scroll+24); else if(code==KEY_NUM0){app.current=null;app.detail=null;app.showFiles();} else if(code==KEY_NUM1)app.showMenu(); repaint();return;}
        // selected is clamped to 0..size-1 and stays 0 for an empty list; key 0 closes the menu,
        // or lists the parent folder when app.parent is not empty.
        Vector rows=app.screen==3?app.menuRows:app.items; if(ga==UP||code==KEY_NUM2)app.selected=Math.max(0,app.selected-1); else if(ga==DOWN||code==KEY_NUM8)app.selected=Math.min(Math.max(0,rows.size()-1),app.selected+1);
        else if(ga==FIRE||code==KEY_NUM5)app.activate(); else if(code==KEY_NUM0){if(app.screen==3)app.closeMenu(); else if(app.parent.length()>0)app.list(app.parent);} else if(code==KEY_NUM1)app.showMenu();
        repaint();
    }
    String kind(String k){return "image".equals(k)?"[IMG]":"video".equals(k)?"[VID]":"audio".equals(k)?"[AUD]":"text".equals(k)?"[TXT]":"[FILE]";}
    String kindName(String k){return "image".equals(k)?app.tr("picture","Bild","afbeelding","obraz"):"video".equals(k)?"video":"audio".equals(k)?"audio":"text".equals(k)?app.tr("text","Text","tekst","tekst"):app.tr("file","Datei","bestand","plik");}
}
