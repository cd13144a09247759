/**
 * One styled word produced by TDRichText.parse; a word whose text is a single newline marks a line
 * break.
 */
class TDRichWord { String text; int style,color,face,heading; boolean underline,strike; TDRichWord(String t,int s,int c,boolean u,boolean k,int f,int h){text=t;style=s;color=c;underline=u;strike=k;face=f;heading=h;} }
