/*
 * Loads a background and a logo, then slides the logo down to the screen centre over the
 * background, repainting each step. The loop stops once the logo arrives. paint draws only during
 * the animation step, and screenWidth and screenHeight are never assigned here.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Runnable
{
 public int screenWidth,screenHeight,logoY;
 public boolean running = true;
 public Canvas canvas;
 private Image backImage,logoImage;
 private int step;
 

 public SplashScreen(Canvas Screen)
 {
  canvas = Screen;
 }
 


 public final void run()
 {
  // logoY is how far above centre the logo is drawn. Starting at 208 and falling by 2, it reaches
  // 0 after 104 moves.
  logoY = 208;
  step = 1;
  int counter = 0;

  while(running)
   {
    switch(step)
     {
      case 1 :  try
                 {
                  backImage  = Image.createImage("/back.png");
                 }
                catch(IOException ex)
                 {
                  System.out.println(ex.getMessage());
                 }
                break;
      case 2 :  try
                 {
                  logoImage = Image.createImage("/logo.png");
                 }
                catch(IOException ex)
                 {
                  System.out.println(ex.getMessage());
                 }
                break;
      // Ten passes go by before movement begins, and each later pass moves 2 pixels and sleeps 10
      // ms.
      case 3 :  if(counter==10) logoY -= 2; else counter++;
                canvas.repaint();
                canvas.serviceRepaints();
                try
                 {
                  Thread.sleep(10);
                 }
                catch(InterruptedException ex) {}
                if(logoY<=0) running = false;
                break;
     }//switch
    // The loading steps advance with a 150 ms pause, while step 3 repeats until the logo arrives.
    if(step!=3)
     {
      step++; // Step Loading
      try {Thread.sleep(150);} 
      catch(InterruptedException ex) {}
     }//if
   }//while
 }//run


 public final void paint(Graphics g)
  {
   if(step==3)
    {
     g.setColor(0,0,0);
     g.fillRect(0,0,screenWidth,screenHeight);
     g.drawImage(backImage,screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
     g.drawImage(logoImage,screenWidth/2,(screenHeight/2)-logoY,Graphics.VCENTER|Graphics.HCENTER);
    }//if
  }//paint

}//class SplashScreen
