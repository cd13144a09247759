/*
 * Decodes Base64 by shifting six bits per alphabet character into an accumulator and writing each
 * full byte; other characters are skipped and '=' stops decoding.
 */
import java.io.ByteArrayOutputStream;

class TDBase64 { static byte[] decode(String s)throws Exception{ByteArrayOutputStream o=new ByteArrayOutputStream();int buf=0,bits=-8;for(int i=0;i<s.length();i++){char c=s.charAt(i);if(c=='=')break;int v=-1;if(c>='A'&&c<='Z')v=c-'A';else if(c>='a'&&c<='z')v=c-'a'+26;else if(c>='0'&&c<='9')v=c-'0'+52;else if(c=='+')v=62;else if(c=='/')v=63;else continue;buf=(buf<<6)+v;bits+=6;if(bits>=0){o.write((buf>>bits)&0xFF);bits-=8;}}return o.toByteArray();} }
