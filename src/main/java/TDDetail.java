/*
 * Holds the preview for one item: text with a truncation flag, an image, rich-text words and an
 * optional grid of string cells.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

class TDDetail {
    String text=""; boolean truncated; Image image; Vector rich; int sheetRows,sheetCols; String[] cells;
    /**
     * The grid is stored row-major and capped at 50×10; cell (2,3) in a 10-column grid is index
     * 23.
     */
    void makeSheet(int r,int c){sheetRows=Math.max(0,Math.min(50,r));sheetCols=Math.max(0,Math.min(10,c));cells=new String[sheetRows*sheetCols];for(int i=0;i<cells.length;i++)cells[i]="";}
    void setCell(int r,int c,String value){ if(cells!=null&&r>=0&&c>=0&&r<sheetRows&&c<sheetCols)cells[r*sheetCols+c]=value==null?"":value; }
    String cell(int r,int c){ if(cells==null||r<0||c<0||r>=sheetRows||c>=sheetCols)return ""; String v=cells[r*sheetCols+c]; return v==null?"":v; }
}
