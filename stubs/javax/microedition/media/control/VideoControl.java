/*
 * STAND-IN for the phone's JSR-135 VideoControl, which MIDP 2.0 and MicroEmulator 2.0.4 lack:
 * only the members TDVideo calls. It is compiled apart and never goes into the MIDlet jar.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO=1;
    Object initDisplayMode(int mode,Object arg);
    void setDisplayLocation(int x,int y);
    void setDisplaySize(int w,int h) throws MediaException;
    void setVisible(boolean visible);
}
