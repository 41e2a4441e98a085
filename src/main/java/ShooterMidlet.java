/*
 * Builds the canvas and starts its thread only on the first startApp, so a later resume reuses the
 * running loop, then shows the canvas each time.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class ShooterMidlet extends MIDlet
{
 public ShooterCanvas canvas;



 public final void startApp()
 {
  if(canvas == null)
   {
    canvas = new ShooterCanvas(this);
    new Thread(canvas).start();
   }//if
  Display.getDisplay(this).setCurrent(canvas);
 }//startApp



 public final void pauseApp() {}



 public final void destroyApp(boolean unconditional) {}

}//class ShooterMidlet
