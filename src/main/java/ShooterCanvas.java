/*
 * Hosts the splash, menu and game screens on one canvas and runs them in turn on its own thread.
 * run shows the splash once, then alternates menu and game until the menu reports result 1, then
 * ends the MIDlet. paint and keyPressed forward to whichever screen current names, and the splash
 * gets no keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ShooterCanvas extends Canvas implements Runnable
{
 public ShooterMidlet midlet;
 public SplashScreen splash;
 public MenuScreen menu;
 public ShooterGame game;
 public Runnable current;           // The screen that is running



 public ShooterCanvas(ShooterMidlet m)
 {
  midlet = m;
  splash = new SplashScreen(this);
  splash.screenWidth = getWidth();
  splash.screenHeight = getHeight();
  menu = new MenuScreen(this);
  menu.screenWidth = getWidth();
  menu.screenHeight = getHeight();
  game = new ShooterGame(this);
  game.width = getWidth();
  game.height = getHeight();
 }



 public final void run()
 {
  current = splash;
  splash.run();
  while(true)
   {
    current = menu;
    menu.running = true;
    menu.run();
    // Result 1 is the menu's exit choice; any other result starts a game, and when the game
    // returns the menu runs again.
    if(menu.result == 1) break;
    current = game;
    game.run();
   }//while
  midlet.notifyDestroyed();
 }//run



 protected final void paint(Graphics g)
 {
  if(current == splash) splash.paint(g);
  else if(current == menu) menu.paint(g);
  else if(current == game) game.paint(g);
 }//paint



 protected final void keyPressed(int keyCode)
 {
  if(current == menu) menu.handleKey(getGameAction(keyCode));
  else if(current == game) game.handleKey(getGameAction(keyCode));
 }//keyPressed

}//class ShooterCanvas
