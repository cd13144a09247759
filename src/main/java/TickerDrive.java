/*
 * Runs a file browser on the phone against the user's server. A worker thread, chosen by the job
 * field, restores the saved session or takes the sign-in form's fields, downloads the server's
 * index (using the kept copy when the request throws), and lists one folder at a time from that
 * one text. The views switch through shared fields: screen says which view is drawn, selected
 * marks the highlighted row, and showMenu and closeMenu save and restore the position around the
 * actions menu. Previews load on their own thread and are kept only if the same file is still
 * current. Every visible string goes through tr, which picks German, Dutch, Polish or English from
 * the locale's prefix.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: signs in to the user's file server, keeps its index, and joins the screens. Screen 2
 * is the file detail, 3 the actions menu, anything else the file list.
 */
public class TickerDrive extends MIDlet implements CommandListener, Runnable {
 /**
  * job tells run which work the next thread does. from, fromSel and fromFirst hold screen,
  * selected and first while the menu is open. acts holds one action letter per menu row, in
  * menuRows' order. index is the whole server index text, and each folder's list is cut from it
  * again on every change of folder.
  */
 Image logoSmall; int screen,selected,first,contentHeight,status,job,from,fromSel,fromFirst; Vector items=new Vector(),menuRows=new Vector(); String dirName="/",parent="",server,user,pass,index,lang="",acts="";
 /**
  * cachedIndex is true when the index in use came from the store rather than the server. current
  * is the file whose detail is open. detail is replaced as a whole when its preview arrives.
  */
 long used,capacity; boolean cachedIndex; TDItem current; TDDetail detail; TDStore store=new TDStore(); TDAdaptiveCanvas canvas; TDSplash splash; Form login; TextField fServer,fUser,fPass; StringItem msg; Command signIn,exit;
 /**
  * The canvas check keeps the start from running twice, since startApp is called again after a
  * pause. The locale is lower-cased once so tr can compare prefixes. A missing logo just leaves
  * logoSmall null.
  */
 protected void startApp(){ if(canvas!=null) return; String l=System.getProperty("microedition.locale"); if(l!=null) lang=l.toLowerCase(); try{logoSmall=Image.createImage("/logo.png");}catch(Exception e){}
  canvas=new TDAdaptiveCanvas(this); splash=new TDSplash(this); show(splash); start(0); }
 protected void pauseApp(){}
 protected void destroyApp(boolean unconditional){}
 void show(Displayable d){Display.getDisplay(this).setCurrent(d);}
 /**
  * Each job runs on its own thread, so network waits and the splash delay do not happen inside
  * commandAction or activate.
  */
 void start(int j){job=j;new Thread(this).start();}
 /** Job 0 lights the splash while it reads the saved session, 1 loads the index, 2 fetches a preview. */
 public void run(){ if(job==2){preview();return;} if(job==0){ String[] s=store.session(); for(;splash.tick<9;splash.tick++){splash.repaint();try{Thread.sleep(120);}catch(InterruptedException e){}}
   // A session must hold user, password and server in that order. With fewer than three entries
   // the form is shown instead. Job 1 skips this step and uses what commandAction took from the
   // form.
   if(s==null||s.length<3){showLogin(null);return;} user=s[0];pass=s[1];server=s[2]; } load(); }
 /**
  * The form is built once and then reused. Its fields start from the current server, user and
  * pass, so after a failed sign-in they stay filled in. Log out sets login and pass to null, so
  * the next form is built with an empty password.
  */
 void showLogin(String m){ if(login==null){ login=new Form("TickerDrive"); login.append(fServer=new TextField(tr("Server address","Serveradresse","Serveradres","Adres serwera"),server,128,TextField.URL));
   login.append(fUser=new TextField(tr("User","Benutzer","Gebruiker","U\u017Cytkownik"),user,64,TextField.ANY)); login.append(fPass=new TextField(tr("Password","Passwort","Wachtwoord","Has\u0142o"),pass,64,TextField.PASSWORD)); login.append(msg=new StringItem(null,""));
   login.addCommand(signIn=new Command(tr("Sign in","Anmelden","Aanmelden","Zaloguj"),Command.OK,1)); login.addCommand(exit=new Command(tr("Exit","Beenden","Afsluiten","Wyjd\u017A"),Command.EXIT,2)); login.setCommandListener(this); }
  msg.setText(m==null?"":m); show(login); }
 /**
  * Exit is the only command checked by name, so any other command reads the fields. The password
  * is not trimmed, unlike the server and the user.
  */
 public void commandAction(Command c,Displayable d){ if(c==exit){destroyApp(true);notifyDestroyed();return;} server=fServer.getString().trim(); user=fUser.getString().trim(); pass=fPass.getString();
  if(server.length()==0||user.length()==0||pass.length()==0){msg.setText(tr("Please fill in every field","Bitte alle Felder ausf\u00FCllen","Vul alle velden in","Wype\u0142nij wszystkie pola"));return;}
  if(server.indexOf("://")<0) server="http://"+server; msg.setText(tr("Signing in...","Anmeldung...","Aanmelden...","Logowanie...")); start(1); }
 /** The index comes from the server and is kept; when the server can't be reached, the kept one is used. */
 void load(){ String idx; cachedIndex=false; status=0; try{idx=get("index","");}catch(Exception e){idx=store.index(server);cachedIndex=idx!=null;}
  // A body that does not start with DRV| also counts as failure. Status 401 or 403 means bad
  // credentials. Anything else, including an unreachable server with no kept index, is reported as
  // unreachable.
  if(idx==null||!idx.startsWith("DRV|")){showLogin(status==401||status==403?tr("Wrong user or password","Falscher Benutzer oder falsches Passwort","Verkeerde gebruiker of wachtwoord","Z\u0142y u\u017Cytkownik lub has\u0142o"):tr("Server can't be reached","Server nicht erreichbar","Server niet bereikbaar","Serwer nieosi\u0105galny"));return;}
  // Session and index are saved only after a fresh download, so a cached index is never written
  // back over itself. The header gives the storage figures: for example, DRV|500|2000 gives used
  // 500 and capacity 2000.
  if(!cachedIndex){store.save(user,pass,server);store.saveIndex(server,idx);} index=idx; String[] h=split(idx.substring(0,idx.indexOf('\n')),'|'); used=longOf(h[1]); capacity=longOf(h[2]); list("/"); }
 /** Index lines are "D or F|id|parent id|name|size|time|kind|mime"; the top folder "/" has no line. */
 void list(String id){ Vector v=new Vector(); String[] l=split(index,'\n'); dirName="/"; parent=""; for(int i=1;i<l.length;i++){ String[] f=split(l[i],'|'); if(f.length<8) continue; if(f[1].equals(id)){dirName=f[3];parent=f[2];}
   // The children are the lines whose parent id equals id, kept in index order. The selection goes
   // back to the top on every change of folder.
   if(f[2].equals(id)) v.addElement(new TDItem(f[1],"D".equals(f[0]),f[3],longOf(f[4]),longOf(f[5]),f[6],f[7])); } items=v; selected=first=0; showFiles(); }
 void showFiles(){screen=0;show(canvas);canvas.repaint();}
 /**
  * Every request carries the user, the password and the id in its query, each escaped by esc.
  */
 String url(String what,String id){return server+"/"+what+"?u="+esc(user)+"&p="+esc(pass)+"&id="+esc(id);}
 /**
  * Works on UTF-8 bytes: ASCII letters and digits pass unchanged, and every other byte becomes %xx
  * in lower-case hex. OR-ing with 0x100 forces three hex digits so substring(1) keeps two with any
  * leading zero: '/' (0x2F) gives 12f, then %2f.
  */
 static String esc(String s){StringBuffer r=new StringBuffer();byte[] b=utf8(s);for(int i=0;i<b.length;i++){int c=b[i]&0xFF;if(c>='0'&&c<='9'||c>='A'&&c<='Z'||c>='a'&&c<='z')r.append((char)c);else r.append('%').append(Integer.toHexString(0x100|c).substring(1));}return r.toString();}
 /** The answer as text, or null when the server refuses; an IOException when it can't be reached. */
 String get(String what,String id)throws IOException{ HttpConnection c=(HttpConnection)Connector.open(url(what,id)); try{ status=c.getResponseCode(); if(status!=200) return null; InputStream in=c.openInputStream(); ByteArrayOutputStream o=new ByteArrayOutputStream(); byte[] b=new byte[4096];
   // The connection is closed in finally whether or not the body was read. The bytes are collected
   // whole before decoding, so a UTF-8 character split across two 4096-byte reads still decodes
   // correctly.
   for(int n;(n=in.read(b))>0;) o.write(b,0,n); in.close(); return decode(o.toByteArray()); }finally{c.close();} }
 /** Folders open; a file shows its detail, and text, TickerDoc, picture and TickerSheet previews are fetched. */
 void activate(){ if(screen==3){ char a=acts.charAt(selected); closeMenu(); if(a=='p'){TDPlayer p=new TDPlayer(this,url("file",current.id),current.name,"video".equals(current.kind));show(p);p.start();}
   else if(a=='d'){try{platformRequest(url("file",current.id));}catch(Exception e){}} else if(a=='l'){store.clear();current=null;detail=null;pass=null;login=null;showLogin(null);} else {destroyApp(true);notifyDestroyed();} return; }
  // An index past the end, as in an empty folder, does nothing. A folder is listed in place. A
  // file becomes current and an empty TDDetail is shown at once, with scrolling reset, while its
  // preview loads.
  if(selected>=items.size()) return; TDItem it=(TDItem)items.elementAt(selected); if(it.directory){list(it.id);return;} current=it; detail=new TDDetail(); canvas.scroll=canvas.sheetFirstCol=0; screen=2; canvas.repaint();
  // Only these four kinds fetch a preview; any other file keeps the empty detail.
  if("text".equals(it.kind)||"doc".equals(it.kind)||"image".equals(it.kind)||"sheet".equals(it.kind)) start(2); }
 /** Previews start with a line "T|1 when cut" then the text, "I" then the picture in Base64, or "S|rows|cols" then tab separated rows. */
 void preview(){ TDItem it=current; TDDetail d=new TDDetail(); try{ String s=get("preview",it.id); int nl=s.indexOf('\n'); String[] h=split(s.substring(0,nl),'|'); s=s.substring(nl+1);
   if("I".equals(h[0])){byte[] b=TDBase64.decode(s);d.image=Image.createImage(b,0,b.length);} else if("S".equals(h[0])){String[] r=split(s,'\n');d.makeSheet((int)longOf(h[1]),(int)longOf(h[2]));for(int i=0;i<r.length;i++){String[] c=split(r[i],'\t');for(int k=0;k<c.length;k++)d.setCell(i,k,c[k]);}}
   else{d.truncated="1".equals(h[1]);if("doc".equals(it.kind))d.rich=TDRichText.parse(s);else d.text=s;} }catch(Exception e){d.text=tr("Preview not available","Vorschau nicht verf\u00FCgbar","Voorbeeld niet beschikbaar","Podgl\u0105d niedost\u0119pny");}
  // The preview is dropped if another file has become current in the meantime, so a slow answer
  // cannot replace a newer detail. Any failure, including a null answer from get, ends in the
  // not-available text instead.
  if(current==it){detail=d;canvas.repaint();} }
 /** The rows for where the user is: play and download on a file, log out and exit everywhere. */
 void showMenu(){ if(screen==3) return; from=screen; fromSel=selected; fromFirst=first; menuRows=new Vector(); acts=""; boolean file=screen==2&&current!=null;
  if(file&&("audio".equals(current.kind)||"video".equals(current.kind))) row('p',tr("Play / stream","Abspielen / streamen","Afspelen / streamen","Odtw\u00F3rz / strumie\u0144"),tr("From the server, without saving","Vom Server, ohne Speichern","Van de server, zonder opslaan","Z serwera, bez zapisu"));
  if(file) row('d',tr("Download","Laden","Downloaden","Pobierz"),tr("The full file to the phone","Die ganze Datei aufs Telefon","Het hele bestand naar de telefoon","Ca\u0142y plik na telefon"));
  row('l',tr("Log out","Abmelden","Afmelden","Wyloguj"),tr("Forget the password and the kept list","Passwort und gespeicherte Liste vergessen","Wachtwoord en opgeslagen lijst vergeten","Zapomnij has\u0142o i zapisan\u0105 list\u0119"));
  // selected and first start at 0, so the top action is highlighted.
  row('x',tr("Exit","Beenden","Afsluiten","Wyjd\u017A"),tr("Close TickerDrive","TickerDrive schlie\u00DFen","TickerDrive sluiten","Zamknij TickerDrive")); screen=3; selected=first=0; canvas.repaint(); }
 /**
  * acts grows by one letter per row, so letter i always belongs to menuRows element i.
  */
 void row(char a,String t,String d){TDRow r=new TDRow();r.title=t;r.desc=d;menuRows.addElement(r);acts+=a;}
 void closeMenu(){screen=from;selected=fromSel;first=fromFirst;show(canvas);canvas.repaint();}
 void playerClosed(){screen=2;show(canvas);canvas.repaint();}
 /**
  * Matches on the prefix of the lower-cased locale: de-DE picks German, and an empty or unknown
  * locale gives English.
  */
 String tr(String en,String de,String nl,String pl){return lang.startsWith("de")?de:lang.startsWith("nl")?nl:lang.startsWith("pl")?pl:en;}
 /**
  * Below 1024 bytes the size is shown in whole bytes; above that it gets one decimal, rounded half
  * up. For example, 1536 gives v=1.5 and t=15, so "1.5 KB". The unit steps up only at 1024 or
  * more, so 1048064 bytes gives v=1023.5 and shows as "1023.5 KB".
  */
 static String size(long n){if(n<1024)return n+" B";String u="KB";double v=n/1024.0;if(v>=1024){v/=1024;u="MB";}if(v>=1024){v/=1024;u="GB";}long t=(long)(v*10+0.5);return t/10+"."+t%10+" "+u;}
 /**
  * German, Dutch and Polish use a decimal comma; only English keeps the point.
  */
 String sizeLocal(long n){String s=size(n),c=s.replace('.',',');return tr(s,c,c,c);}
 /**
  * Keeps every empty field, including a trailing one: "F||x|" gives F, "", x, "". Text without the
  * separator gives one element, and an empty string gives one empty field.
  */
 static String[] split(String s,char c){Vector v=new Vector();int a=0;for(int i;(i=s.indexOf(c,a))>=0;a=i+1)v.addElement(s.substring(a,i));v.addElement(s.substring(a));String[] r=new String[v.size()];v.copyInto(r);return r;}
 /**
  * Text of up to n characters is kept. Longer text is cut to n-3 characters plus "...", so the
  * result is n characters long, or "..." when n is below 3. null gives an empty string.
  */
 static String clip(String s,int n){return s==null?"":s.length()<=n?s:s.substring(0,Math.max(0,n-3))+"...";}
 /**
  * If UTF-8 is refused, the platform's default encoding is used instead.
  */
 static String decode(byte[] b){try{return new String(b,"UTF-8");}catch(Exception e){return new String(b);}}
 static byte[] utf8(String s){try{return s.getBytes("UTF-8");}catch(Exception e){return s.getBytes();}}
 /**
  * Blank, non-numeric or null text gives 0 instead of an exception.
  */
 static long longOf(String s){try{return Long.parseLong(s.trim());}catch(Exception e){return 0;}}
}
