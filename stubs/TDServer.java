/*
 * STAND-IN for the user's own file server; not part of the MIDlet and never in its jar.
 * Serves a real folder to TickerDrive over HTTP on loopback, with the user and password given at its start:
 *   java -cp target/stubs TDServer FOLDER USER PASSWORD [PORT]      (PORT 8080 unless given)
 * Every request carries u (user) and p (password) in its query; a wrong pair gets 401.
 *   /index          "DRV|used|capacity", a line "D or F|id|parent id|name|size|time|kind|mime" for each
 *                   folder and file (ids are paths, the top folder is "/"), then "END|"
 *   /preview?id=    a first line, then the content: "T|1" (cut) or "T|0" and the first 4096 characters of
 *                   a text or TickerDoc (.tdoc) file, "I|" and a picture in Base64, or "S|rows|cols" and
 *                   a .csv file's rows (cells split at commas, no quoting) with tab separated cells
 *   /file?id=       the file's bytes
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class TDServer {
    static final String[] KINDS={"image","png jpg jpeg gif bmp","video","mp4 3gp avi mpg mpeg","audio","mp3 wav mid midi amr aac ogg","doc","tdoc","sheet","csv","text","txt log md ini xml json html"};
    static File root; static String user,pass;

    public static void main(String[] a) throws IOException {
        root=new File(a[0]).getCanonicalFile(); user=a[1]; pass=a[2];
        HttpServer s=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),a.length>3?Integer.parseInt(a[3]):8080),0);
        s.createContext("/",TDServer::handle); s.start();
        System.out.println("TDServer: "+root+" on http://localhost:"+s.getAddress().getPort());
    }

    static void handle(HttpExchange x) throws IOException {
        Map<String,String> q=new HashMap<>(); String raw=x.getRequestURI().getRawQuery(), what=x.getRequestURI().getPath();
        for(String kv:raw==null?new String[0]:raw.split("&")){int e=kv.indexOf('=');if(e>0)q.put(kv.substring(0,e),URLDecoder.decode(kv.substring(e+1),"UTF-8"));}
        what=what.substring(what.lastIndexOf('/')+1); File f=new File(root,q.getOrDefault("id","")).getCanonicalFile(); byte[] body=null; int code=200;
        if(!user.equals(q.get("u"))||!pass.equals(q.get("p"))) code=401;
        else if(!f.toPath().startsWith(root.toPath())||!f.exists()) code=404;
        else if(what.equals("index")) body=index();
        else if(what.equals("preview")&&f.isFile()) body=preview(f);
        else if(!what.equals("file")||!f.isFile()) code=404;
        x.getResponseHeaders().set("Content-Type",body!=null?"text/plain; charset=utf-8":code==200?mime(f.getName()):"text/plain");
        x.sendResponseHeaders(code,body!=null?body.length:code==200?f.length():-1);
        if(body!=null) x.getResponseBody().write(body); else if(code==200) Files.copy(f.toPath(),x.getResponseBody());
        x.close();
    }

    static byte[] index() {
        StringBuilder b=new StringBuilder("DRV|").append(root.getTotalSpace()-root.getUsableSpace()).append('|').append(root.getTotalSpace()).append('\n');
        list(root,"/",b); return b.append("END|\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    static void list(File dir,String id,StringBuilder b) {
        File[] fs=dir.listFiles(); if(fs==null) return; Arrays.sort(fs);
        for(File f:fs){ String n=f.getName(),fid=(id.equals("/")?"":id)+"/"+n; if(n.indexOf('|')>=0||n.indexOf('\n')>=0) continue; boolean d=f.isDirectory();
            b.append(d?"D|":"F|").append(fid).append('|').append(id).append('|').append(n).append('|').append(d?0:f.length()).append('|').append(f.lastModified()).append('|').append(d?"folder":kind(n)).append('|').append(d?"":mime(n)).append('\n');
            if(d) list(f,fid,b); }
    }

    static String kind(String n) {
        String e=" "+n.substring(n.lastIndexOf('.')+1).toLowerCase()+" ";
        for(int i=0;i<KINDS.length;i+=2) if((" "+KINDS[i+1]+" ").contains(e)) return KINDS[i];
        return "file";
    }

    static String mime(String n) {
        String m=URLConnection.guessContentTypeFromName(n), k=kind(n);
        return m!=null?m:k.equals("text")||k.equals("doc")?"text/plain":k.equals("sheet")?"text/csv":"application/octet-stream";
    }

    static byte[] preview(File f) throws IOException {
        String k=kind(f.getName()), s; byte[] d=Files.readAllBytes(f.toPath());
        if(k.equals("image")) s="I|\n"+Base64.getMimeEncoder().encodeToString(d);
        else if(k.equals("sheet")){ String[] rows=new String(d,StandardCharsets.UTF_8).replace("\r","").split("\n"); int cols=0; StringBuilder b=new StringBuilder();
            for(String r:rows){ String[] c=r.replace('\t',' ').split(",",-1); cols=Math.max(cols,c.length); b.append(String.join("\t",c)).append('\n'); }
            s="S|"+rows.length+"|"+cols+"\n"+b; }
        else if(k.equals("text")||k.equals("doc")){ String t=new String(d,StandardCharsets.UTF_8); boolean cut=t.length()>4096; s="T|"+(cut?1:0)+"\n"+(cut?t.substring(0,4096):t); }
        else s="N|\n";
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
