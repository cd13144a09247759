/**
 * One listing entry, either a file or a folder, that TDCanvas shows as a row.
 */
class TDItem extends TDRow { String id,name,kind,mime; boolean directory; long size,time; TDItem(String id,boolean d,String n,long s,long t,String k,String m){this.id=id;directory=d;name=n;size=s;time=t;kind=k;mime=m;} }
