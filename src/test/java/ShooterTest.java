/*
 * Plays the MIDlet end to end on a headless MicroEmulator device. Each test starts a fresh MIDlet,
 * sends game actions through keyPressed on the test thread, and polls public screen fields with
 * waitFor while the canvas thread moves on. Private state such as board, cursor and the menu
 * scroll fields is read or replaced by reflection. After each test, exit steers back to the menu
 * and picks Exit, so the MIDlet is destroyed and its context released before the next test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

// The jobs of ../shared/JOBS.md, played by keys through the game's own start on MicroEmulator's headless device
public final class ShooterTest
{
 private ShooterMidlet midlet;
 private ShooterCanvas canvas;



 @BeforeClass
 public static void bootDevice()
 {
  // Boots the emulated device once for the whole class; every test then starts its own MIDlet on
  // it.
  org.microemu.app.Headless.main(new String[0]);
 }

 private void start() throws Exception
 {
  // as the emulator loads a MIDlet: in a context of its own, then started through its access
  MIDletBridge.setThreadMIDletContext(new MIDletContext());
  midlet = new ShooterMidlet();
  // startApp creates the canvas before it starts the canvas thread, so midlet.canvas is already
  // set when this call returns.
  MIDletBridge.getMIDletAccess(midlet).startApp();
  canvas = midlet.canvas;
 }

 private void toMenu() throws Exception
 {
  start();
  // The tests take tick 10 as the point where the menu has finished loading and reacts to keys.
  waitFor(() -> canvas.current == canvas.menu && canvas.menu.tick == 10);
 }

 private void toGame() throws Exception
 {
  toMenu();
  play();
 }

 private void play()
 {
  key(Canvas.FIRE);
  // hasBalls turns 1 once the first board is dealt
  waitFor(() -> canvas.current == canvas.game && canvas.game.hasBalls == 1);
 }

 private void key(int action)
 {
  // getKeyCode turns the action into a device key, and keyPressed maps it back with getGameAction,
  // so the screen sees the same action.
  canvas.keyPressed(canvas.getKeyCode(action));
 }

 private static void waitFor(Callable<Boolean> state)
 {
  // Polls every 5 ms for up to 15 s. An exception thrown by the condition, such as a reflection
  // failure, becomes an AssertionError.
  long end = System.currentTimeMillis() + 15000;
  try
   {
    while(!state.call())
     {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(5);
     }
   }
  catch(Exception ex) {throw new AssertionError(ex);}
 }

 private static Field field(Class<?> type, String name) throws Exception
 {
  Field f = type.getDeclaredField(name);
  // Lets reflection read and write the field whatever its declared access.
  f.setAccessible(true);
  return f;
 }

 private int[][] board() throws Exception
 {
  return (int[][])field(ShooterGame.class, "board").get(canvas.game);
 }

 // Lays a board that is empty but for the given {col,row,value} cells
 private void lay(int[]... cells) throws Exception
 {
  // Index order is [col][row]. Cells not given stay 0, which the tests treat as empty.
  int[][] board = new int[6][6];
  for(int[] c : cells) board[c[0]][c[1]] = c[2];
  field(ShooterGame.class, "board").set(canvas.game, board);
 }

 private int[] cursor() throws Exception
 {
  return (int[])field(ShooterGame.class, "cursor").get(canvas.game);
 }

 private int scroll(String name) throws Exception
 {
  return field(MenuScreen.class, name).getInt(canvas.menu);
 }

 private boolean destroyed() throws Exception
 {
  return field(MIDlet.class, "destroyed").getBoolean(midlet);
 }

 @After
 public void exit() throws Exception
 {
  // After the exit test the MIDlet is already destroyed, so only the release of its context is
  // awaited.
  if(!destroyed())
   {
    if(canvas.current == canvas.game)
     {
      canvas.game.running = false;
      // tick is still 10 from the menu pass before the game, so waiting for a value below 10 first
      // makes sure the new menu pass has begun.
      waitFor(() -> canvas.current == canvas.menu && canvas.menu.tick < 10);
     }
    waitFor(() -> canvas.current == canvas.menu && canvas.menu.tick == 10);
    // Selection 4 is the entry whose FIRE sets result 1, as exitDestroysTheMidlet shows.
    canvas.menu.selection = 4;
    key(Canvas.FIRE);
   }
  waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
 }



 @Test
 public void splashSlidesTheLogoInThenTheMenuLoads() throws Exception
 {
  start();
  waitFor(() -> canvas.current == canvas.splash);
  waitFor(() -> canvas.current == canvas.menu);
  assertTrue(canvas.splash.logoY <= 0);
  waitFor(() -> canvas.menu.tick == 10);
  assertEquals(100, canvas.menu.progress);
  assertEquals(1, canvas.menu.selection);
 }

 @Test
 public void menuChoiceMovesWithUpAndDownAndWraps() throws Exception
 {
  toMenu();
  key(Canvas.DOWN);
  assertEquals(2, canvas.menu.selection);
  // Selection wraps within 1 to 4. DOWN from 1 gives 2, two UPs give 2→1→4, and DOWN from 4 wraps
  // to 1. arrowOffset follows: 44, 29, then -1.
  assertEquals(29, canvas.menu.arrowOffset);
  key(Canvas.UP);
  key(Canvas.UP);
  assertEquals(4, canvas.menu.selection);
  assertEquals(-1, canvas.menu.arrowOffset);
  key(Canvas.DOWN);
  assertEquals(1, canvas.menu.selection);
  assertEquals(44, canvas.menu.arrowOffset);
 }

 @Test
 public void helpOpensWithoutScrollingOnThisScreenAndCloses() throws Exception
 {
  toMenu();
  key(Canvas.DOWN);
  key(Canvas.FIRE);
  assertEquals(2, canvas.menu.screen);
  key(Canvas.DOWN);
  // As the test name says, the help text fits this screen, so DOWN is expected to leave helpScroll
  // at 2.
  assertEquals(2, scroll("helpScroll"));
  key(Canvas.FIRE);
  // Closing a sub-screen also resets the choice to 1.
  assertEquals(1, canvas.menu.screen);
  assertEquals(1, canvas.menu.selection);
 }

 @Test
 public void aboutOpensScrollsAndCloses() throws Exception
 {
  toMenu();
  key(Canvas.DOWN);
  key(Canvas.DOWN);
  key(Canvas.FIRE);
  assertEquals(3, canvas.menu.screen);
  key(Canvas.DOWN);
  key(Canvas.DOWN);
  // Each key scrolls by 10. Two DOWNs reach -18 from a start of 2, and one UP goes back to -8.
  assertEquals(-18, scroll("aboutScroll"));
  key(Canvas.UP);
  assertEquals(-8, scroll("aboutScroll"));
  key(Canvas.FIRE);
  assertEquals(1, canvas.menu.screen);
 }

 @Test
 public void exitDestroysTheMidlet() throws Exception
 {
  toMenu();
  key(Canvas.UP);
  key(Canvas.FIRE);
  assertEquals(1, canvas.menu.result);
  waitFor(this::destroyed);
 }

 @Test
 public void playDealsLevelOneWithTenBullets() throws Exception
 {
  toGame();
  assertEquals(1, canvas.game.level);
  assertEquals(10, canvas.game.ammo);
  assertArrayEquals(new int[] {0, 0}, cursor());
  // Dealt cells hold 0 for empty or a ball size from 1 to 4.
  for(int[] column : board()) for(int v : column) assertTrue(v >= 0 && v <= 4);
 }

 @Test
 public void shotGrowsTheBallAndABurstSetsOffItsNeighbours() throws Exception
 {
  toGame();
  // The lone 1 at 5,5 keeps the board from clearing, so the game doesn't end mid-check. The first
  // FIRE at cursor 0,0 grows 3 to 4, and the second bursts it.
  lay(new int[] {0, 0, 3}, new int[] {1, 0, 4}, new int[] {3, 0, 2}, new int[] {5, 5, 1});
  key(Canvas.FIRE);
  assertEquals(4, board()[0][0]);
  assertEquals(9, canvas.game.ammo);
  key(Canvas.FIRE);
  assertEquals(8, canvas.game.ammo);
  // the burst at 0,0 sets off the 4 beside it, whose spark grows the 2 further on
  waitFor(() -> board()[3][0] == 3);
  assertEquals(0, board()[1][0]);
  assertEquals(0, board()[0][0]);
 }

 @Test
 public void clearedBoardWinsAndFireDealsTheNextLevel() throws Exception
 {
  toGame();
  lay(new int[] {0, 0, 4});
  key(Canvas.FIRE);
  // The tests use gameState 1 for a win and 2 for a loss.
  waitFor(() -> canvas.game.gameState == 1);
  key(Canvas.FIRE);
  assertEquals(2, canvas.game.level);
  assertEquals(10, canvas.game.ammo);
  waitFor(() -> canvas.game.needsBoard == 0);
  assertEquals(0, canvas.game.gameState);
  // {level, most full balls dealt}: fewer 4s from level 6 on
  for(int[] most : new int[][] {{6, 3}, {7, 3}, {8, 3}, {9, 3}, {11, 2}, {14, 1}, {17, 0}})
   {
    // With the level set one short and a win forced, FIRE deals exactly the level under test.
    canvas.game.level = most[0] - 1;
    canvas.game.gameState = 1;
    key(Canvas.FIRE);
    waitFor(() -> canvas.game.needsBoard == 0);
    int full = 0;
    for(int[] column : board()) for(int v : column) if(v == 4) full++;
    assertTrue("level " + most[0] + ": " + full, full <= most[1]);
   }
 }

 @Test
 public void spentBulletsLoseAndFireGoesBackToTheMenuForANewGame() throws Exception
 {
  toGame();
  lay(new int[] {0, 0, 1});
  // A single shot only grows the 1 to 2, leaving a ball on the board with no bullets, which is a
  // loss.
  canvas.game.ammo = 1;
  key(Canvas.FIRE);
  waitFor(() -> canvas.game.gameState == 2);
  key(Canvas.FIRE);
  waitFor(() -> canvas.current == canvas.menu && canvas.menu.tick < 10);
  waitFor(() -> canvas.menu.tick == 10);
  key(Canvas.FIRE);
  waitFor(() -> canvas.current == canvas.game && canvas.game.needsBoard == 0);
  assertEquals(1, canvas.game.level);
  assertEquals(10, canvas.game.ammo);
  assertEquals(0, canvas.game.gameState);
 }



 @Test
 public void cursorStaysInsideTheBoard() throws Exception
 {
  toGame();
  key(Canvas.LEFT);
  key(Canvas.UP);
  assertArrayEquals(new int[] {0, 0}, cursor());
  // Seven presses each way would pass the edge, but the cursor stops at 5,5.
  for(int i = 0; i < 7; i++) {key(Canvas.RIGHT); key(Canvas.DOWN);}
  assertArrayEquals(new int[] {5, 5}, cursor());
 }

 @Test
 public void keysDoNothingWhileTheMenuLoadsOrSparksFly() throws Exception
 {
  start();
  // DOWN sent mid-load is ignored, so the selection below is still 1.
  waitFor(() -> canvas.menu.progress > 0 && canvas.menu.progress < 100);
  key(Canvas.DOWN);
  waitFor(() -> canvas.menu.tick == 10);
  assertEquals(1, canvas.menu.selection);
  play();
  lay(new int[] {0, 0, 4}, new int[] {5, 5, 1});
  key(Canvas.FIRE);
  // busy is 1 while sparks are in flight. The RIGHT and FIRE sent then are dropped, so the cursor
  // and the single spent bullet stay as they were.
  waitFor(() -> canvas.game.busy == 1);
  key(Canvas.RIGHT);
  key(Canvas.FIRE);
  assertArrayEquals(new int[] {0, 0}, cursor());
  assertEquals(9, canvas.game.ammo);
 }

 @Test
 public void everyThirdBurstOfAChainGivesABulletBack() throws Exception
 {
  toGame();
  // One shot bursts the first 4, and the chain runs along the row to three bursts. The third
  // refunds the spent bullet, so ammo is back to 10 when the cleared board wins.
  lay(new int[] {0, 0, 4}, new int[] {1, 0, 4}, new int[] {2, 0, 4});
  key(Canvas.FIRE);
  waitFor(() -> canvas.game.gameState == 1);
  assertEquals(10, canvas.game.ammo);
 }
}
