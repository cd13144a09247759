/*
 * Turns lightly marked-up text into styled words and draws them with wrapping. parse reads bracket
 * tags into local style state and emits a TDRichWord at each whitespace, newline and tag; draw
 * lays that Vector out within a given width. Bracketed text that is not a known tag is kept as
 * ordinary text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TDRichText {
    static final int WHITE=0xEEEEEE,GREEN=0x55FF55,BLUE=0x8AB4F8,GREY=0x888888;
    /**
     * c is the colour, f the font face, h the heading level and st the style bits; start marks the
     * beginning of a line and q a quoted line.
     */
    static Vector parse(String text){if(text==null)text="";Vector out=new Vector();int st=0,c=WHITE,f=Font.FACE_SYSTEM,h=0;boolean u=false,s=false,start=true,q=false;StringBuffer b=new StringBuffer();
        // The loop runs one character past the end with an added space so the last word is
        // flushed. A '>' at the start of a line makes the line a green quote, and because tags
        // skip the start update, a tag placed before the '>' still allows the quote. Closing code,
        // color or heading tags restore green inside a quote. A newline emits a "\n" word and
        // resets the quote state and colour, and [img:...] becomes a blue [picture] word.
        for(int i=0;i<=text.length();i++){char ch=i<text.length()?text.charAt(i):' ';if(ch=='['){int e=text.indexOf(']',i);if(e>i){String tag=text.substring(i+1,e).toLowerCase();if(tag.startsWith("img:")){flush(out,b,st,c,u,s,f,h);out.addElement(new TDRichWord("[picture]",Font.STYLE_PLAIN,BLUE,false,false,Font.FACE_SYSTEM,0));i=e;start=false;continue;}if(known(tag)){flush(out,b,st,c,u,s,f,h);if("b".equals(tag))st|=Font.STYLE_BOLD;else if("/b".equals(tag))st&=~Font.STYLE_BOLD;else if("i".equals(tag))st|=Font.STYLE_ITALIC;else if("/i".equals(tag))st&=~Font.STYLE_ITALIC;else if("u".equals(tag))u=true;else if("/u".equals(tag))u=false;else if("s".equals(tag))s=true;else if("/s".equals(tag))s=false;else if("code".equals(tag)){f=Font.FACE_MONOSPACE;c=GREEN;}else if("/code".equals(tag)){f=Font.FACE_SYSTEM;c=q?GREEN:WHITE;}else if(tag.startsWith("font=")){String v=tag.substring(5);f="mono".equals(v)?Font.FACE_MONOSPACE:"serif".equals(v)?Font.FACE_PROPORTIONAL:Font.FACE_SYSTEM;}else if("/font".equals(tag))f=Font.FACE_SYSTEM;else if(tag.startsWith("color=")){c=colorOf(tag.substring(6),q?GREEN:WHITE);}else if("/color".equals(tag))c=q?GREEN:WHITE;else if(tag.length()==2&&tag.charAt(0)=='h'){h=tag.charAt(1)-'0';st|=Font.STYLE_BOLD;c=h==1?0x00FF00:h==2?0xCCFFCC:GREY;}else if(tag.startsWith("/h")){h=0;st&=~Font.STYLE_BOLD;c=q?GREEN:WHITE;}i=e;continue;}}}if(start&&ch=='>'){q=true;c=GREEN;}if(ch=='\n'){flush(out,b,st,c,u,s,f,h);out.addElement(new TDRichWord("\n",st,c,u,s,f,h));start=true;q=false;c=WHITE;}else if(space(ch)){b.append(' ');flush(out,b,st,c,u,s,f,h);start=false;}else{b.append(ch);start=false;}}return out;}
    static boolean known(String t){return "b".equals(t)||"/b".equals(t)||"i".equals(t)||"/i".equals(t)||"u".equals(t)||"/u".equals(t)||"s".equals(t)||"/s".equals(t)||"code".equals(t)||"/code".equals(t)||"/font".equals(t)||t.startsWith("font=")||"/color".equals(t)||t.startsWith("color=")||"h1".equals(t)||"/h1".equals(t)||"h2".equals(t)||"/h2".equals(t)||"h3".equals(t)||"/h3".equals(t);}
    /**
     * "#f80" is doubled to "ff8800", giving 0xFF8800; bad hex or an unknown colour name returns
     * the default d.
     */
    static int colorOf(String v,int d){if(v.startsWith("#")){try{String h=v.substring(1);if(h.length()==3)h=""+h.charAt(0)+h.charAt(0)+h.charAt(1)+h.charAt(1)+h.charAt(2)+h.charAt(2);return Integer.parseInt(h,16);}catch(Exception e){return d;}}if("red".equals(v))return 0xFF5555;if("green".equals(v))return 0x00FF00;if("blue".equals(v))return BLUE;if("cyan".equals(v))return 0x00CCFF;if("yellow".equals(v))return 0xFFFF00;if("orange".equals(v))return 0xFFAA00;if("grey".equals(v)||"gray".equals(v))return GREY;if("white".equals(v))return WHITE;if("purple".equals(v))return 0xCC66FF;return d;}
    static boolean space(char c){return c==' '||c=='\t'||c=='\r'||c=='\f';}
    /**
     * Each word keeps its trailing space. URL and mailto words are blue and underlined, and @
     * words are bold; these changes apply only to this word because the parameters are local
     * copies.
     */
    static void flush(Vector out,StringBuffer b,int st,int c,boolean u,boolean s,int f,int h){if(b.length()>0){String t=b.toString();int color=c;if(t.startsWith("http://")||t.startsWith("https://")||t.startsWith("mailto:")){color=BLUE;u=true;}else if(t.startsWith("@")){color=0x55AAFF;st|=Font.STYLE_BOLD;}out.addElement(new TDRichWord(t,st,color,u,s,f,h));b.setLength(0);}}
    /**
     * Returns the y just below the last line. Heading 1 is one size step up, while heading 2 only
     * enlarges small text. Line height grows to fit the tallest font on the line. A word that is
     * too wide is cut to the longest prefix that fits and the rest continues on a new line; if
     * even one character does not fit mid-line, drawing moves to the next line first.
     */
    static int draw(Graphics g,Vector words,int x,int y,int width,int base){int px=x;Font fallback=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,base);int line=fallback.getHeight()+(base==Font.SIZE_MEDIUM?3:1);for(int i=0;i<words.size();i++){TDRichWord word=(TDRichWord)words.elementAt(i);if("\n".equals(word.text)){px=x;y+=line;line=fallback.getHeight()+(base==Font.SIZE_MEDIUM?3:1);continue;}int size=word.heading==1?(base==Font.SIZE_MEDIUM?Font.SIZE_LARGE:Font.SIZE_MEDIUM):word.heading==2&&base==Font.SIZE_SMALL?Font.SIZE_MEDIUM:base;Font font=Font.getFont(word.face,word.style,size);String t=word.text;while(t.length()>0){int avail=x+width-px;if(avail<2){px=x;y+=line;avail=width;}int n=t.length();while(n>1&&font.stringWidth(t.substring(0,n))>avail)n--;if(n==1&&font.charWidth(t.charAt(0))>avail&&px>x){px=x;y+=line;continue;}String part=t.substring(0,n);g.setFont(font);g.setColor(word.color);g.drawString(part,px,y,Graphics.LEFT|Graphics.TOP);int w=font.stringWidth(part);if(word.underline)g.drawLine(px,y+font.getHeight()-1,px+w,y+font.getHeight()-1);if(word.strike)g.drawLine(px,y+font.getHeight()/2,px+w,y+font.getHeight()/2);px+=w;line=Math.max(line,font.getHeight()+2);t=t.substring(n);if(t.length()>0){px=x;y+=line;line=fallback.getHeight()+2;}}}return y+line+3;}
}
