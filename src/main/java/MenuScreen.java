/*
 * Runs a loading sequence and then an animated main menu on a canvas, with help and about pages.
 * The run loop loads one image per step while paint draws a progress bar. It then stays in step 5,
 * where it counts tick up to 10, slides the menu in, toggles the arrow frame and repaints on each
 * pass. handleKey changes selection, screen and scroll offsets, and it ends the loop on the first
 * or fourth entry, leaving the choice in result. All three methods share these fields without
 * locking, and screenWidth and screenHeight are never assigned here.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Runnable
{
 public Canvas canvas;              // Reference to Canvas
 public boolean running = true;     // Run switch of The loop
 private Image backImage,textImage,aboutImage,helpImage;
 /**
  * selection is the highlighted entry from 1 to 4, and arrowOffset is that row's distance above
  * the screen centre (44, 29, 14 or -1). screen is 1 for the menu, 2 for help and 3 for about.
  * tick counts to 10 before the menu moves or input is accepted. progress is the loading
  * percentage and also the bar width in pixels.
  */
 public int screenWidth,screenHeight,slideOffset,scrollX,arrowFrame,
            pauseDelay,arrowOffset,selection,result,screen,tick,keyHandled,progress;
 /**
  * step is the run phase: steps 1 to 4 load images and step 5 runs the menu. The scroll values
  * shift the help and about pages vertically and never rise above 2.
  */
 private int step,aboutScroll,helpScroll;



 public MenuScreen(Canvas Screen)
 {
  canvas = Screen;
 }



 public final void run()
 {
  // Set initial values
   slideOffset = 0;
   scrollX     = 0;
   selection   = 1;
   pauseDelay  = 0;
   arrowFrame  = 1;
   // 44 places the arrows beside the first row, matching selection 1.
   arrowOffset = 44;
   result      = 0;
   screen      = 1;
   tick        = 0;
   step        = 1;
   aboutScroll = 2;
   helpScroll = 2;

   // The loop ends only when handleKey clears running by choosing entry 1 or 4.
   while(running)
    {
     switch(step)
      {
       case 1: try
                {
                 backImage  = Image.createImage("/back.png");
                }
               catch(IOException ex)
                {
                 System.out.println(ex.getMessage());
                }
               // A failed load is only printed; progress and step still advance.
               progress = 25;
               break;
       case 2 :try
                {
                 textImage = Image.createImage("/text.png");
                }
               catch(IOException ex)
                {
                 System.out.println(ex.getMessage());
                }
               progress = 50;
               break;
       case 3 :try
                {
                 aboutImage = Image.createImage("/about.png");
                }
               catch(IOException ex)
                {
                 System.out.println(ex.getMessage());
                }
               progress = 75;
               break;
       case 4 :try
                {
                 helpImage = Image.createImage("/help.png");
                 Image.createImage("/arron.png");
                }
               catch(IOException ex)
                {
                 System.out.println(ex.getMessage());
                }
               progress = 100;
               break;
       case 5 :
                // For the first ten passes only tick advances, and pauseDelay stays 0. After that,
                // each pass moves the menu one pixel until it reaches its stop.
                if(tick==10)
                 {
                  if(slideOffset < 40) {slideOffset = slideOffset+1;}
                  if(scrollX < (screenWidth/2)-40) {scrollX = scrollX+1;}
                  // Once scrollX reaches screenWidth/2-40 (80 on a 240-wide screen), each pass
                  // sleeps 100 ms, which sets the arrow blink rate.
                  if(scrollX == (screenWidth/2)-40) pauseDelay = 100; else pauseDelay = 0;
                  if(arrowFrame == 1) {arrowFrame = 0;} else {arrowFrame = 1;}
                 }
               else {tick++;}
               // serviceRepaints waits for paint to run, so paint sees this pass's values.
               canvas.repaint();
               canvas.serviceRepaints();
               try
                {
                 Thread.sleep(pauseDelay);
                }
               catch(InterruptedException ex) {}
               break;
      }//switch
     // Steps 1 to 4 advance once each with a 150 ms pause, while step 5 repeats until running is
     // cleared.
     if(step!=5)
      {
       canvas.repaint(); // Show the loading bar
       canvas.serviceRepaints();
       step++; // Step Loading
       try {Thread.sleep(150);} 
       catch(InterruptedException ex) {}
      }//if
    }//while
  }//run



 public final void handleKey(int key)
 {
  // Keys are ignored until the intro count has finished.
  if(tick == 10)
   {
    switch(key)
    {
     // selection changes on every screen, but leaving help or about resets it to 1.
     case Canvas.UP: selection--;
                     if(screen == 1)
                      {
                       if(selection < 1) selection = 4;
                       // arrowOffset moves 15 per row and wraps with selection: pressing up from
                       // row 1 (44) gives 59, which becomes -1, the row for entry 4.
                       arrowOffset = arrowOffset + 15;
                       if(arrowOffset > 44) arrowOffset = -1;
                       
                      }//if screen 1
                     else if(screen == 2)
                      {
                       // Offsets fall from 2 in steps of 10, so adding 10 returns exactly to 2,
                       // and at 2 the offset stays pinned.
                       if(helpScroll < 2) helpScroll = helpScroll + 10; else helpScroll = 2;
                      }//else if screen 2
                     if(screen == 3)
                      {
                       if(aboutScroll < 2) aboutScroll = aboutScroll + 10; else aboutScroll = 2;
                      }//if screen 3
                     break;
     case Canvas.DOWN: selection++;
                       if(screen == 1)
                        {
                         if(selection > 4) selection = 1;
                         arrowOffset = arrowOffset - 15;
                         if(arrowOffset < -1) arrowOffset = 44;
                        }//if screen 1
                       else if(screen == 2)
                        {
                         // Scrolls down by 10 while the 140-pixel extent plus the offset still
                         // passes screenHeight-25. With screenHeight 160, 142>135 gives -8, and
                         // then 132 stops it.
                         if((140+helpScroll)>(screenHeight-25)) helpScroll = helpScroll - 10;
                        }//else if screen 2
                       if(screen == 3)
                        {
                         // Same limit as help, but using a 260-pixel extent for the about page.
                         if((260+aboutScroll)>(screenHeight-25)) aboutScroll = aboutScroll - 10;
                        }//if screen 3
                      break;
     // keyHandled records that a branch already acted, so a screen change made here is not undone
     // by the later checks in the same press. It is cleared after the switch.
     case Canvas.FIRE: if((screen == 1)&(keyHandled==0))
                       {
                        switch(selection)
                        {
                         // Entries 1 and 4 stop run's loop, and result holds 0 or 1 so the owner
                         // can tell which was chosen.
                         case 1: running = false; result = 0; break;
                         case 2: screen = 2; keyHandled = 1; break;
                         case 3: screen = 3; keyHandled = 1; break;
                         case 4: running = false; result = 1; break;
                        }//switch - MainMenu Selection
                       }//if
                      if((screen == 2)&(keyHandled==0))
                       {
                        // Leaving a page restarts the slide-in. tick stays 10, so run moves
                        // scrollX up from 0 again, and the arrows return when it stops.
                        slideOffset = 0;
                        scrollX     = 0;
                        pauseDelay  = 0;
                        arrowOffset = 44;
                        selection   = 1;
                        screen = 1;
                        keyHandled = 1;
                       }//if
                      if(((screen == 3)|(screen==4))&(keyHandled==0))
                       {
                        slideOffset = 0;
                        scrollX     = 0;
                        pauseDelay  = 0;
                        arrowOffset = 44;
                        selection   = 1;
                        screen = 1;
                        keyHandled = 1;
                       }//if
                      break;

    }//switch
   keyHandled = 0;
   }//if
 }//handleKey



 public final void paint(Graphics g)
  {
   // The track is 100 pixels wide and its filled part is progress pixels, so the percent and the
   // pixel width match.
   if(step<=4)
    {
     g.setColor(0,0,0);
     g.fillRect(0,0,screenWidth,screenHeight);
     g.setColor(68, 254, 3);
     g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
     g.drawString("Loading",screenWidth/2,((screenHeight/2)-5),Graphics.BOTTOM|Graphics.HCENTER);
     g.setColor(14, 49, 1);
     g.fillRect((screenWidth/2)-50,screenHeight/2,100,10);
     g.setColor(27, 97, 0);
     g.fillRect((screenWidth/2)-50,screenHeight/2,progress,10);
     g.setColor(45, 190, 0);
     g.drawRect((screenWidth/2)-50,screenHeight/2,100,10);
     g.setColor(68, 254, 3);
     g.drawString(Integer.toString(progress)+" %",screenWidth/2,(screenHeight/2)+15,Graphics.TOP|Graphics.HCENTER);
    }//if step<=4
   else if(step==5)
    {
     g.setColor(0,0,0);
     g.fillRect(0,0,screenWidth,screenHeight);
     if(screen == 1) g.drawImage(backImage,screenWidth/2,screenHeight/2,Graphics.VCENTER|Graphics.HCENTER);
     switch(screen)
      {
       // Each row is an 80x15 window at scrollX into textImage, with the image shifted so a
       // different band shows. Row one shows image rows 0 to 15, row two (clip at -29, image at
       // -59) shows 30 to 45, row three shows 45 to 60 and row four shows 105 to 120.
       case 1: g.setClip(scrollX,(screenHeight/2)-44, 80, 15);
               g.drawImage(textImage,scrollX,(screenHeight/2)-44,Graphics.TOP|Graphics.LEFT);

               g.setClip(scrollX,(screenHeight/2)-29, 80, 15);
               g.drawImage(textImage,scrollX,(screenHeight/2)-59,Graphics.TOP|Graphics.LEFT);

               g.setClip(scrollX,(screenHeight/2)- 14, 80, 15);
               g.drawImage(textImage,scrollX,(screenHeight/2)-59,Graphics.TOP|Graphics.LEFT);

               g.setClip(scrollX,(screenHeight/2)+1, 80, 15);
               g.drawImage(textImage,scrollX,(screenHeight/2)-104,Graphics.TOP|Graphics.LEFT);
               break;
       // Pages are clipped to a 128-wide column starting 11 pixels down and drawn lower or higher
       // by their scroll offset.
       case 2: g.setClip((screenWidth/2)-64,11,128,screenHeight);
               g.drawImage(helpImage,(screenWidth/2)-64,11+helpScroll,Graphics.TOP|Graphics.LEFT);
               break;
       case 3: g.setClip((screenWidth/2)-64,11,128,screenHeight);
               g.drawImage(aboutImage,(screenWidth/2)-64,11+aboutScroll,Graphics.TOP|Graphics.LEFT);
               break;
      }//switch
     // Arrows appear only after the menu has finished sliding.
     if((screen == 1)&(tick==10)&(scrollX == (screenWidth/2)-40))
      {
       switch(arrowFrame)
        {
         // Two 10x15 windows beside the row at screenHeight/2-arrowOffset show textImage bands
         // from row 151. Frame 0 shows columns 0 to 10 on the left and 20 to 30 on the right,
         // frame 1 shows 10 to 20 and 30 to 40, and run flips the frame on each pass.
         case 0: g.setClip((screenWidth/2)-62,(screenHeight/2)-arrowOffset, 10, 15);
                 g.drawImage(textImage,(screenWidth/2)-62,(screenHeight/2)-arrowOffset-151,Graphics.TOP|Graphics.LEFT);
                 g.setClip((screenWidth/2)+47,(screenHeight/2)-arrowOffset, 10, 15);
                 g.drawImage(textImage,(screenWidth/2)+27,(screenHeight/2)-arrowOffset-151,Graphics.TOP|Graphics.LEFT);
                 break;
         case 1: g.setClip((screenWidth/2)-62,(screenHeight/2)-arrowOffset, 10, 15);
                 g.drawImage(textImage,(screenWidth/2)-72,(screenHeight/2)-arrowOffset-151,Graphics.TOP|Graphics.LEFT);
                 g.setClip((screenWidth/2)+47,(screenHeight/2)-arrowOffset, 10, 15);
                 g.drawImage(textImage,(screenWidth/2)+17,(screenHeight/2)-arrowOffset-151,Graphics.TOP|Graphics.LEFT);
                 break;
        }//switch
      }//if
    }//else if
  }//paint

}//class MenuScreen
