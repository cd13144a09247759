/*
 * Draws the app's screens on a MIDP canvas: a header, then either a selectable list of file items
 * or menu rows, or a scrollable detail view of the current item, then a footer. layout() derives
 * fonts and the header, row and footer heights from the width; paint and pointerPressed both call
 * it before measuring. Key and pointer handlers change the selection, list window, scroll offset
 * or sheet column window on the shared app object and then repaint. The detail view stores its
 * drawn height in app.contentHeight, which maxScroll reads to bound scrolling.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Density aware graphical canvas.  Scales from small handsets up to large
    screens by measuring the drawable area. */
class TDAdaptiveCanvas extends Canvas {
 static final int BG = 0x000000;
 static final int HEADER = 0x001A66;
 static final int ACCENT = 0xCCFFCC;
 static final int CYAN = 0x00CCFF;
 static final int WHITE = 0xEEEEEE;
 static final int GREY = 0x888888;
 static final int SURF = 0x08100A;
 static final int FOCUS = 0x123822;
 static final int LINE = 0x24442A;
 /**
  * f and b are the plain and bold fonts set by layout; scroll is the detail view's pixel offset
  * and sheetFirstCol is the leftmost sheet column shown.
  */
 TickerDrive app; Font f,b; int scroll,sheetFirstCol;
 /**
  * layoutW starts at -1 so the first layout call always runs; pressedRow of -1 means no list row
  * is pressed.
  */
 int layoutW=-1,headerH=19,rowH=34,footerH=12,pressedRow=-1,pressY,pressScroll;
 boolean roomy,dragged;
 /**
  * Laying out for width 128 here gives the fonts and heights values before the first paint or
  * pointer event.
  */
 TDAdaptiveCanvas(TickerDrive a){app=a;layout(128);setFullScreenMode(false);}
 /**
  * Fonts and sizes are recomputed only when the width changes. A width of 300 or more switches to
  * the roomy layout with the medium font size instead of the small one.
  */
 void layout(int w){ if(w==layoutW) return; layoutW=w; roomy=w>=300;
  int base=roomy?Font.SIZE_MEDIUM:Font.SIZE_SMALL; f=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,base);
  b=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,base);
  // Heights grow with the fonts but never drop below the fixed minimums, e.g. small fonts 12 px
  // high give rowH = max(34, 12+12+7) = 34.
  headerH=Math.max(19,b.getHeight()+(roomy?12:5)); rowH=Math.max(roomy?44:34,b.getHeight()+f.getHeight()+(roomy?14:7));
  footerH=Math.max(12,f.getHeight()+(roomy?8:2)); }
 protected void paint(Graphics g){
  int w=getWidth(),h=getHeight(); layout(w); g.setColor(BG); g.fillRect(0,0,w,h);
  g.setColor(HEADER); g.fillRect(0,0,w,headerH); g.setColor(0x4466CC); g.fillRect(0,headerH-2,w,2);
  int pad=roomy?8:3,logoW=app.logoSmall==null?0:17,brandW=logoW+b.stringWidth("TickerDrive"),verW=f.stringWidth("2.0.9");
  // The brand is centred unless it would overlap the version text, then it ends at verX but never
  // starts left of pad. Example: w=128, pad=3, verW=25 gives verX=97; brandW=80 gives brandX=24,
  // 104>97, so brandX = max(3,17) = 17.
  int brandX=(w-brandW)/2,verX=w-pad-verW-3; if(brandX+brandW>verX) brandX=Math.max(pad,verX-brandW);
  g.setFont(b); g.setColor(WHITE); if(app.logoSmall!=null) g.drawImage(app.logoSmall,brandX,(headerH-14)/2,Graphics.LEFT|Graphics.TOP); g.drawString("TickerDrive",brandX+logoW,(headerH-b.getHeight())/2,Graphics.LEFT|Graphics.TOP); g.setFont(f); g.setColor(GREY); g.drawString("2.0.9",w-pad,(headerH-f.getHeight())/2,Graphics.RIGHT|Graphics.TOP);
  // Screen 2 is the detail view; every other screen draws rows, with screen 3 using the menu rows.
  if(app.screen==2) detail(g,w,h); else rows(g,w,h);
 }
 /**
  * n is how many whole rows fit between header and footer, at least 1; app.first moves just enough
  * to keep the selection visible, e.g. n=4, first=0, selected=5 gives first=2.
  */
 void rows(Graphics g,int w,int h){ Vector rows=(app.screen==3?app.menuRows:app.items); int p=roomy?8:2,y=headerH+(roomy?8:4),n=Math.max(1,(h-y-footerH)/rowH); if(app.selected<app.first) app.first=app.selected; if(app.selected>=app.first+n) app.first=app.selected-n+1;
  // Stops at the end of the list or when the next row would reach the footer.
  for(int i=app.first;i<rows.size()&&y+rowH<=h-footerH;y+=rowH,i++){ boolean sel=i==app.selected; g.setColor(sel?FOCUS:SURF); g.fillRect(p,y,w-p*2,rowH-(roomy?4:2)); g.setColor(sel?CYAN:LINE); g.drawRect(p,y,w-p*2-1,rowH-(roomy?5:3));
   // Menu rows are TDRow objects and list rows are TDItem objects, so the cast depends on the
   // screen.
   String title,sub; if(app.screen==3){TDRow r=(TDRow)rows.elementAt(i);title=r.title;sub=r.desc;} else {TDItem it=(TDItem)rows.elementAt(i);title=(it.directory?"[DIR] ":kind(it.kind)+" ")+it.name;sub=it.directory?app.tr("Folder","Ordner","Map","Folder"):TickerDrive.size(it.size)+" \u00B7 "+kindName(it.kind);}
   // Unselected directory titles are recognised by their "[DIR]" prefix and drawn in a pale
   // yellow.
   int tx=p+(roomy?8:4),ty=y+(roomy?6:3); g.setFont(b); g.setColor(sel?WHITE:title.startsWith("[DIR]")?0xFFFFCC:ACCENT); g.drawString(clip(title,w-tx-p-3,b),tx,ty,Graphics.LEFT|Graphics.TOP);
   g.setFont(f); g.setColor(sel?WHITE:GREY); g.drawString(clip(sub,w-tx-p-3,f),tx,ty+b.getHeight()+(roomy?4:1),Graphics.LEFT|Graphics.TOP); }
  // The menu footer shows key hints; the file footer shows the directory, used size against
  // capacity, and a marker when the index is cached.
  g.setFont(f); g.setColor(GREY); g.drawString(clip(app.screen==3?"5 "+app.tr("select","w\u00E4hlen","kiezen","wybierz")+" \u00B7 0 "+app.tr("back","zur\u00FCck","terug","wstecz"):app.dirName+" \u00B7 "+TickerDrive.size(app.used)+" / "+app.sizeLocal(app.capacity)+(app.cachedIndex?" \u00B7 "+app.tr("cached","gespeichert","opgeslagen","zapisano"):""),w-(roomy?16:6),f),roomy?8:3,h-footerH+(footerH-f.getHeight())/2,Graphics.LEFT|Graphics.TOP); }
 /**
  * Content starts scroll pixels higher to scroll it, and the clip keeps it between header and
  * footer; nothing below the header is drawn without both an item and its detail.
  */
 void detail(Graphics g,int w,int h){ TDItem it=app.current; TDDetail d=app.detail; if(it==null||d==null) return; int p=roomy?8:4,y=headerH+(roomy?8:3)-scroll; g.setClip(0,headerH,w,h-headerH-footerH); g.setFont(b); g.setColor(ACCENT); g.drawString(clip(it.name,w-p*2,b),p,y,Graphics.LEFT|Graphics.TOP); y+=b.getHeight()+2; g.setFont(f); g.setColor(GREY); g.drawString(clip(TickerDrive.size(it.size)+" \u00B7 "+it.mime,w-p*2,f),p,y,Graphics.LEFT|Graphics.TOP); y+=f.getHeight()+6;
  if(d.image!=null){g.drawImage(d.image,w/2,y,Graphics.HCENTER|Graphics.TOP);y+=d.image.getHeight()+6;}
  // Only one body is drawn, in order of precedence: sheet grid, rich text, then plain wrapped
  // text.
  if(d.sheetCols>0) y=drawSheet(g,d,p,y,w-p*2); else if(d.rich!=null) y=TDRichText.draw(g,d.rich,p,y,w-p*2,roomy?Font.SIZE_MEDIUM:Font.SIZE_SMALL); else if(d.text.length()>0){Vector l=wrap(d.text,w-p*2);g.setColor(WHITE);for(int i=0;i<l.size();i++){g.drawString((String)l.elementAt(i),p,y,Graphics.LEFT|Graphics.TOP);y+=f.getHeight()+(roomy?3:0);}}
  if(d.truncated){g.setColor(0xFFCC66);Vector l=wrap(app.tr("[preview shortened - download full file]","[Vorschau gek\u00FCrzt - vollst\u00E4ndige Datei laden]","[voorbeeld ingekort - volledig bestand downloaden]","[podgl\u0105d skr\u00F3cony - pobierz pe\u0142ny plik]"),w-p*2);for(int i=0;i<l.size();i++){g.drawString((String)l.elementAt(i),p,y+3,Graphics.LEFT|Graphics.TOP);y+=f.getHeight()+(roomy?3:0);}}
  if("audio".equals(it.kind)||"video".equals(it.kind)){g.setColor(CYAN);Vector l=wrap(app.tr("Actions: play/stream or download","Aktionen: abspielen/streamen oder laden","Acties: afspelen/streamen of downloaden","Akcje: odtw\u00F3rz/strumie\u0144 lub pobierz"),w-p*2);for(int i=0;i<l.size();i++){g.drawString((String)l.elementAt(i),p,y,Graphics.LEFT|Graphics.TOP);y+=f.getHeight()+(roomy?3:0);}}
  // Adding scroll back makes contentHeight the unscrolled height plus a 5 px margin; the clip is
  // reset so the footer can draw. The column hint appears only when the sheet is wider than one
  // window of columns.
  app.contentHeight=y+scroll+5; g.setClip(0,0,w,h); g.setColor(GREY); g.drawString(clip(d.sheetCols>sheetVisibleCols()?app.tr("\u2190\u2192 columns \u00B7 \u2191\u2193 rows \u00B7 Actions","\u2190\u2192 Spalten \u00B7 \u2191\u2193 Zeilen \u00B7 Aktionen","\u2190\u2192 kolommen \u00B7 \u2191\u2193 rijen \u00B7 Acties","\u2190\u2192 kolumny \u00B7 \u2191\u2193 wiersze \u00B7 Akcje"):app.tr("\u2191\u2193 read \u00B7 Actions","\u2191\u2193 lesen \u00B7 Aktionen","\u2191\u2193 lezen \u00B7 Acties","\u2191\u2193 czytaj \u00B7 Akcje"),w-p*2,f),p,h-footerH+(footerH-f.getHeight())/2,Graphics.LEFT|Graphics.TOP); }
 int sheetVisibleCols(){return roomy?5:3;}
 /**
  * sheetFirstCol is clamped so the last window is full, e.g. 7 columns with 3 visible allows at
  * most 4. Cells share the width left after the row-label column but are never narrower than 12
  * px.
  */
 int drawSheet(Graphics g,TDDetail d,int x,int y,int width){ int cols=Math.min(sheetVisibleCols(),d.sheetCols); int maxFirst=Math.max(0,d.sheetCols-cols); if(sheetFirstCol>maxFirst) sheetFirstCol=maxFirst; int labelW=roomy?30:19,cellW=Math.max(12,(width-labelW)/Math.max(1,cols)),cellH=f.getHeight()+(roomy?9:5);
  g.setFont(b);g.setColor(0x111111);g.fillRect(x,y,labelW,cellH);g.setColor(LINE);g.drawRect(x,y,labelW,cellH); for(int c=0;c<cols;c++){int actual=sheetFirstCol+c,ax=x+labelW+c*cellW;g.setColor(0x111111);g.fillRect(ax,y,cellW,cellH);g.setColor(LINE);g.drawRect(ax,y,cellW,cellH);g.setColor(0xFFFF00);g.drawString(columnLabel(actual),ax+cellW/2,y+(cellH-b.getHeight())/2,Graphics.HCENTER|Graphics.TOP);}
  int yy=y+cellH;g.setFont(f); for(int r=0;r<d.sheetRows;r++){g.setColor(0x111111);g.fillRect(x,yy,labelW,cellH);g.setColor(LINE);g.drawRect(x,yy,labelW,cellH);g.setColor(GREY);g.drawString(String.valueOf(r+1),x+labelW/2,yy+(cellH-f.getHeight())/2,Graphics.HCENTER|Graphics.TOP);
   // Cell shading alternates by the parity of row plus column; empty cells show a grey middle dot.
   for(int c=0;c<cols;c++){int actual=sheetFirstCol+c,ax=x+labelW+c*cellW;g.setColor(((r+c)&1)==0?SURF:0x0C140E);g.fillRect(ax,yy,cellW,cellH);g.setColor(LINE);g.drawRect(ax,yy,cellW,cellH);String val=d.cell(r,actual);g.setColor(val.length()==0?GREY:WHITE);g.drawString(clip(val.length()==0?"\u00B7":val,cellW-4,f),ax+2,yy+(cellH-f.getHeight())/2,Graphics.LEFT|Graphics.TOP);} yy+=cellH;}
  // The returned y lies 4 px below the grid or the empty-sheet note.
  if(d.sheetRows==0){g.setColor(GREY);g.drawString(app.tr("Empty sheet","Leere Tabelle","Leeg werkblad","Pusty arkusz"),x,yy+3,Graphics.LEFT|Graphics.TOP);yy+=cellH;} return yy+4; }
 /**
  * Columns 0 to 25 get letters A to Z; later ones fall back to a 1-based number, e.g. index 26
  * gives "27".
  */
 String columnLabel(int c){return c>=0&&c<26?String.valueOf((char)('A'+c)):String.valueOf(c+1);}
 /**
  * Greedy word wrap measured with the plain font: each newline starts a paragraph, an empty
  * paragraph becomes a blank line, and a single word wider than width stays whole on its own line.
  */
 Vector wrap(String s,int width){Vector r=new Vector();String[] paras=TickerDrive.split(s,'\n');for(int q=0;q<paras.length;q++){String t=paras[q];if(t.length()==0){r.addElement("");continue;}StringBuffer line=new StringBuffer();String[] words=TickerDrive.split(t,' ');for(int i=0;i<words.length;i++){String candidate=line.length()==0?words[i]:line.toString()+" "+words[i];if(f.stringWidth(candidate)>width&&line.length()>0){r.addElement(line.toString());line=new StringBuffer(words[i]);}else line=new StringBuffer(candidate);}r.addElement(line.toString());}return r;}
 /**
  * Relies on contentHeight from the last detail paint, and is zero when the content fits between
  * header and footer.
  */
 int maxScroll(){return Math.max(0,app.contentHeight-getHeight()+headerH+footerH);}
 /**
  * getGameAction may throw on key codes it cannot map, so ga then stays 0. In the detail view left
  * and right page by a full window of columns, and every branch returns early so the list handling
  * below never runs.
  */
 protected void keyPressed(int key){ int ga=0; try{ga=getGameAction(key);}catch(Exception e){} if(app.screen==2){int step=Math.max(24,f.getHeight()*2); if(ga==Canvas.UP||key=='2') scroll=Math.max(0,scroll-step); else if(ga==Canvas.DOWN||key=='8') scroll=Math.min(maxScroll(),scroll+step); else if(app.detail!=null&&app.detail.sheetCols>0&&ga==Canvas.LEFT) sheetFirstCol=Math.max(0,sheetFirstCol-sheetVisibleCols()); else if(app.detail!=null&&app.detail.sheetCols>0&&ga==Canvas.RIGHT) sheetFirstCol=Math.min(Math.max(0,app.detail.sheetCols-sheetVisibleCols()),sheetFirstCol+sheetVisibleCols()); else if(key=='0'){app.current=null;app.detail=null;app.showFiles();} else if(key=='1') app.showMenu(); repaint(); return; }
  // With an empty list the selection stays at 0. Key 0 closes the menu, or lists the parent folder
  // only when there is one.
  Vector rows=(app.screen==3?app.menuRows:app.items); if(ga==Canvas.UP||key=='2') app.selected=Math.max(0,app.selected-1); else if(ga==Canvas.DOWN||key=='8') app.selected=Math.min(Math.max(0,rows.size()-1),app.selected+1); else if(ga==Canvas.FIRE||key=='5') app.activate(); else if(key=='0'){if(app.screen==3)app.closeMenu(); else if(app.parent.length()>0)app.list(app.parent);} else if(key=='1') app.showMenu(); repaint(); }
 /**
  * Press position and scroll are saved for drag tracking; in the detail view that is all. A list
  * tap selects the row under the finger at once, but activation waits for release.
  */
 protected void pointerPressed(int x,int y){layout(getWidth());pressedRow=-1;pressY=y;pressScroll=scroll;dragged=false;if(app.screen==2)return;Vector rows=(app.screen==3?app.menuRows:app.items);int top=headerH+(roomy?8:4);if(y<top||y>=getHeight()-footerH)return;int index=app.first+(y-top)/rowH;if(index>=0&&index<rows.size()){pressedRow=index;app.selected=index;repaint();}}
 /**
  * Movement of more than 4 px counts as a drag; scroll then follows the finger from its pressed
  * value, clamped to 0..maxScroll.
  */
 protected void pointerDragged(int x,int y){if(app.screen!=2)return;int delta=pressY-y;if(delta>4||delta<-4)dragged=true;if(dragged){scroll=pressScroll+delta;if(scroll<0)scroll=0;if(scroll>maxScroll())scroll=maxScroll();repaint();}}
 /**
  * A release that ends a drag is swallowed; a tap activates only if its row is still the
  * selection.
  */
 protected void pointerReleased(int x,int y){if(dragged){dragged=false;return;}if(pressedRow>=0){int p=pressedRow;pressedRow=-1;if(p==app.selected)app.activate();}}
 String kind(String k){return "image".equals(k)?"[IMG]":"video".equals(k)?"[VID]":"audio".equals(k)?"[AUD]":"doc".equals(k)?"[DOC]":"sheet".equals(k)?"[SHT]":"text".equals(k)?"[TXT]":"[FILE]";}
 String kindName(String k){return "image".equals(k)?app.tr("picture","Bild","afbeelding","obraz"):"video".equals(k)?"video":"audio".equals(k)?"audio":"doc".equals(k)?"TickerDoc":"sheet".equals(k)?"TickerSheet":"text".equals(k)?app.tr("text","Text","tekst","tekst"):app.tr("file","Datei","bestand","plik");}
 /**
  * Null gives an empty string; otherwise characters are dropped until the rest plus "..." fits,
  * leaving just "..." if nothing fits.
  */
 static String clip(String s,int w,Font f){if(s==null)return"";if(f.stringWidth(s)<=w)return s;int n=s.length();while(n>0&&f.stringWidth(s.substring(0,n)+"...")>w)n--;return s.substring(0,n)+"...";}
}
