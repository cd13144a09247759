/*
 * Persists two things in MIDP record stores. One store holds a single login record of three
 * '|'-joined fields. The other holds a cached index for one realm, written as a header record
 * followed by byte chunks. Readers return null on any failure rather than throwing, and clear
 * removes both stores.
 */
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

class TDStore {
    static final String RMS="TickerDrive2"; static final String INDEX="TickerDriveIndex3"; long indexTime;
    /**
     * Returns record 1 split on '|'. It returns null if the store is absent, empty or unreadable,
     * and the finally block closes the store on every path.
     */
    String[] session(){ RecordStore rs=null; try{ rs=RecordStore.openRecordStore(RMS,false); if(rs.getNumRecords()<1) return null; return TickerDrive.split(TickerDrive.decode(rs.getRecord(1)),'|'); }catch(Exception e){ return null; } finally{ try{ if(rs!=null)rs.closeRecordStore(); }catch(Exception ignored){} } }
    /**
     * Creates the store on first use and then overwrites record 1, so it only ever holds one
     * record.
     */
    void save(String u,String p,String res){ RecordStore rs=null; try{ rs=RecordStore.openRecordStore(RMS,true); byte[] b=TickerDrive.utf8(u+"|"+p+"|"+res); if(rs.getNumRecords()<1) rs.addRecord(b,0,b.length); else rs.setRecord(1,b,0,b.length);}catch(Exception ignored){} finally{ try{ if(rs!=null)rs.closeRecordStore(); }catch(Exception e){} } }
    // record 1 holds "realm|time", the following records hold the index text in chunks
    String index(String realm){ RecordStore rs=null; try{ rs=RecordStore.openRecordStore(INDEX,false); if(rs.getNumRecords()<2) return null; String[] hdr=TickerDrive.split(TickerDrive.decode(rs.getRecord(1)),'|'); if(hdr.length<2||!hdr[0].equalsIgnoreCase(realm)) return null; indexTime=TickerDrive.longOf(hdr[1]); ByteArrayOutputStream bo=new ByteArrayOutputStream(); for(int id=2;id<=rs.getNextRecordID()-1;id++){ byte[] r=rs.getRecord(id); if(bo.size()+r.length>262144)return null; bo.write(r,0,r.length);} String s=TickerDrive.decode(bo.toByteArray()); return s.startsWith("DRV|")&&s.indexOf("\nEND|")>0?s:null; }catch(Exception e){ return null; } finally{ try{ if(rs!=null)rs.closeRecordStore(); }catch(Exception ignored){} } }
    /**
     * Deleting the store first restarts record IDs at 1, so the header lands in record 1 and the
     * chunks follow it. For example, a 7000-byte index becomes chunks of 2800, 2800 and 1400
     * bytes.
     */
    void saveIndex(String realm,String idx){ if(idx==null||idx.length()>196608)return; RecordStore rs=null; try{ try{RecordStore.deleteRecordStore(INDEX);}catch(Exception ignored){} rs=RecordStore.openRecordStore(INDEX,true); byte[] h=TickerDrive.utf8(realm+"|"+System.currentTimeMillis()); rs.addRecord(h,0,h.length); byte[] b=TickerDrive.utf8(idx); for(int o=0;o<b.length;o+=2800) rs.addRecord(b,o,Math.min(2800,b.length-o)); }catch(Exception ignored){} finally{ try{ if(rs!=null)rs.closeRecordStore(); }catch(Exception e){} } }
    /**
     * Each delete has its own try, so a missing login store still lets the index store be removed.
     */
    void clear(){ try{RecordStore.deleteRecordStore(RMS);}catch(Exception e){} try{RecordStore.deleteRecordStore(INDEX);}catch(Exception e){} }
}
