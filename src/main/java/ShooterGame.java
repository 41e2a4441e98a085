/*
 * Runs a 6-by-6 chain-reaction puzzle on a MIDP Canvas. run() is a fixed-delay loop that builds a
 * random board for the level, advances a pool of sparks and bursts, decides win or loss and asks
 * the canvas to repaint. paint(Graphics) draws the board, counters, cursor and effects from the
 * same fields. handleKey moves the cursor and fires; it is also how the player advances after a
 * win or stops the loop after a loss. Firing raises a cell's value, and a cell at 4 is cleared and
 * bursts into four sparks that travel along its row and column, raising or bursting the balls they
 * reach. The board, ammo, chain counter and projectile pool are plain fields shared by the loop,
 * the painter and the key handler, with no synchronization.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShooterGame implements Runnable {
  public Canvas canvas;  // Canvas (экран для рисования)
  private Image mainImage;     // Основная картинка (фон поля)
  private Image strikeImage;   // Полоска, повторяемая по ширине экрана
  private Image levelFont;     // Шрифт номера текущего уровня
  private Image pistolImage;   // Пистолет с номером патронов
  private Image ammoFont;      // Шрифт количества патронов
  private Image winImage;      // Сообщение о победе
  private Image overImage;     // Сообщение о проигрыше
  private Image cursorImage;   // Выбранная клетка с обводкой
  private Image ballImage;     // Шарики
  private Image fireImage;     // Искры для эффекта взрывов

  public boolean running;   // Запущен ли поток игры
  public int width;         // Ширина экрана
  public int height;        // Высота экрана

  /**
   * Milliseconds slept after each loop pass; run sets it to 20.
   */
  public int frameDelay; // Пауза между кадрами
  public int level;      // Уровень игры
  public int ammo;       // Количество принадлежащих игроку патронов
  public int gameState;  // Состояние игры (0 - игра продолжается; 1 - победа; 2 - поражение)

  /**
   * Set to 1 by run and handleKey, cleared by the loop once all 36 cells are filled; the same pass
   * also restarts the chain counter.
   */
  public int needsBoard; // Нужно ли перегенерировать игровое поле?
  /**
   * Recomputed for each cell in paint as -53 + 18 * column (cellY: -61 + 18 * row), so balls sit
   * 18 px apart and are drawn 14 px wide.
   */
  public int cellX; // Смещение отрисовываемой ячейки поля
  public int cellY; // относительно центра экрана
  /**
   * Equals 14 * (4 - value): a value-4 ball uses the leftmost 14-px frame and value 1 the frame at
   * 42; value 0 maps to 56 but empty cells are never drawn.
   */
  public int ballOffset; // Насколько смещена на картинке с шариками определённая фаза анимации
  /**
   * Computed as -46 + 18 * column and -56 + 18 * row, so the cursor frame starts 7 px right of and
   * 5 px below the ball position of its cell.
   */
  public int cursorX; // Координаты клетки с курсором выбора
  public int cursorY; // на основном поле на экране
  public int shotX; // Координаты ячейки на экране,
  public int shotY; // в которой проигрывается анимация взрыва
  public int shotOffset; // Насколько смещена на картинке с шариками определённая фаза анимации
  public int hasBalls; // Есть ли в поле шарики?
  /**
   * 0 for horizontal sparks and 8 for vertical ones, which selects the second 8-px frame of
   * fireImage.
   */
  public int fireOffset; // Смещение кадра на картинке с искрами (горизонтальный или вертикальный полёт)

  /**
   * Computed at the start of each pass from the pool. While it is 1, keys are ignored, the cursor
   * is hidden and win or loss is not judged.
   */
  public int busy; // Есть ли на поле активные искры или взрывы
  /**
   * Raised by every startExplosion. Each time the loop finds it at 3, the player gains one shot; a
   * pass that starts with nothing in flight clears it, so counts do not carry over between chains.
   */
  public int burstCount; // Количество взрывов в текущей цепочке
  /**
   * Scratch value for board generation in run.
   */
  public int value; // Значение, хранимое в определённой ячейке поля
  /**
   * Counts every 4 drawn during generation, including draws that are then rerolled, which is what
   * sets the per-level caps in run.
   */
  public int blockCount; // Количество клеток со значением 4 на игровом поле
  /**
   * Indexed [column][row]. 0 is empty and 1 to 4 are ball stages; raising a 4 clears the cell and
   * starts a burst instead of making 5.
   */
  private int[][] board = new int[6][6]; // Игровое поле
  /**
   * [0] is the column and [1] the row, each kept in 0..5 by handleKey; it is reset to the corner
   * only when run starts.
   */
  private int[] cursor = new int[2]; // Координаты курсора на основном игровом поле
  /**
   * Fixed pool scanned every pass. State 0 is free, 1 a moving spark, 2 a burst in a cell; slots
   * are handed out by a lowest-free-index search.
   */
  public Projectile[] projectiles; // Искры и анимации взрывов

  // Инициализация переменных в конструкторе
  public ShooterGame(Canvas c) {
    canvas = c;

    // One try covers every load, so an IOException stops at the failing image, prints its message
    // and leaves that image and all later ones null.
    try {
      mainImage = Image.createImage("/main.png");
      strikeImage = Image.createImage("/strike.png");
      levelFont = Image.createImage("/cifrlev.png");
      pistolImage = Image.createImage("/pistol.png");
      ammoFont = Image.createImage("/cifr.png");
      winImage = Image.createImage("/win.png");
      overImage = Image.createImage("/over.png");
      cursorImage = Image.createImage("/cursor.png");
      ballImage = Image.createImage("/ball.png");
      fireImage = Image.createImage("/fire.png");
    } catch (IOException e) {System.out.println(e.getMessage());}

    // All 180 slots get an object up front, because the loop, paint and both slot searches
    // dereference every index without checking for null.
    projectiles = new Projectile[180];
    projectiles[0] = new Projectile();
    projectiles[1] = new Projectile();
    projectiles[2] = new Projectile();
    projectiles[3] = new Projectile();
    projectiles[4] = new Projectile();
    projectiles[5] = new Projectile();
    projectiles[6] = new Projectile();
    projectiles[7] = new Projectile();
    projectiles[8] = new Projectile();
    projectiles[9] = new Projectile();
    projectiles[10] = new Projectile();
    projectiles[11] = new Projectile();
    projectiles[12] = new Projectile();
    projectiles[13] = new Projectile();
    projectiles[14] = new Projectile();
    projectiles[15] = new Projectile();
    projectiles[16] = new Projectile();
    projectiles[17] = new Projectile();
    projectiles[18] = new Projectile();
    projectiles[19] = new Projectile();
    projectiles[20] = new Projectile();
    projectiles[21] = new Projectile();
    projectiles[22] = new Projectile();
    projectiles[23] = new Projectile();
    projectiles[24] = new Projectile();
    projectiles[25] = new Projectile();
    projectiles[26] = new Projectile();
    projectiles[27] = new Projectile();
    projectiles[28] = new Projectile();
    projectiles[29] = new Projectile();
    projectiles[30] = new Projectile();
    projectiles[31] = new Projectile();
    projectiles[32] = new Projectile();
    projectiles[33] = new Projectile();
    projectiles[34] = new Projectile();
    projectiles[35] = new Projectile();
    projectiles[36] = new Projectile();
    projectiles[37] = new Projectile();
    projectiles[38] = new Projectile();
    projectiles[39] = new Projectile();
    projectiles[40] = new Projectile();
    projectiles[41] = new Projectile();
    projectiles[42] = new Projectile();
    projectiles[43] = new Projectile();
    projectiles[44] = new Projectile();
    projectiles[45] = new Projectile();
    projectiles[46] = new Projectile();
    projectiles[47] = new Projectile();
    projectiles[48] = new Projectile();
    projectiles[49] = new Projectile();
    projectiles[50] = new Projectile();
    projectiles[51] = new Projectile();
    projectiles[52] = new Projectile();
    projectiles[53] = new Projectile();
    projectiles[54] = new Projectile();
    projectiles[55] = new Projectile();
    projectiles[56] = new Projectile();
    projectiles[57] = new Projectile();
    projectiles[58] = new Projectile();
    projectiles[59] = new Projectile();
    projectiles[60] = new Projectile();
    projectiles[61] = new Projectile();
    projectiles[62] = new Projectile();
    projectiles[63] = new Projectile();
    projectiles[64] = new Projectile();
    projectiles[65] = new Projectile();
    projectiles[66] = new Projectile();
    projectiles[67] = new Projectile();
    projectiles[68] = new Projectile();
    projectiles[69] = new Projectile();
    projectiles[70] = new Projectile();
    projectiles[71] = new Projectile();
    projectiles[72] = new Projectile();
    projectiles[73] = new Projectile();
    projectiles[74] = new Projectile();
    projectiles[75] = new Projectile();
    projectiles[76] = new Projectile();
    projectiles[77] = new Projectile();
    projectiles[78] = new Projectile();
    projectiles[79] = new Projectile();
    projectiles[80] = new Projectile();
    projectiles[81] = new Projectile();
    projectiles[82] = new Projectile();
    projectiles[83] = new Projectile();
    projectiles[84] = new Projectile();
    projectiles[85] = new Projectile();
    projectiles[86] = new Projectile();
    projectiles[87] = new Projectile();
    projectiles[88] = new Projectile();
    projectiles[89] = new Projectile();
    projectiles[90] = new Projectile();
    projectiles[91] = new Projectile();
    projectiles[92] = new Projectile();
    projectiles[93] = new Projectile();
    projectiles[94] = new Projectile();
    projectiles[95] = new Projectile();
    projectiles[96] = new Projectile();
    projectiles[97] = new Projectile();
    projectiles[98] = new Projectile();
    projectiles[99] = new Projectile();
    projectiles[100] = new Projectile();
    projectiles[101] = new Projectile();
    projectiles[102] = new Projectile();
    projectiles[103] = new Projectile();
    projectiles[104] = new Projectile();
    projectiles[105] = new Projectile();
    projectiles[106] = new Projectile();
    projectiles[107] = new Projectile();
    projectiles[108] = new Projectile();
    projectiles[109] = new Projectile();
    projectiles[110] = new Projectile();
    projectiles[111] = new Projectile();
    projectiles[112] = new Projectile();
    projectiles[113] = new Projectile();
    projectiles[114] = new Projectile();
    projectiles[115] = new Projectile();
    projectiles[116] = new Projectile();
    projectiles[117] = new Projectile();
    projectiles[118] = new Projectile();
    projectiles[119] = new Projectile();
    projectiles[120] = new Projectile();
    projectiles[121] = new Projectile();
    projectiles[122] = new Projectile();
    projectiles[123] = new Projectile();
    projectiles[124] = new Projectile();
    projectiles[125] = new Projectile();
    projectiles[126] = new Projectile();
    projectiles[127] = new Projectile();
    projectiles[128] = new Projectile();
    projectiles[129] = new Projectile();
    projectiles[130] = new Projectile();
    projectiles[131] = new Projectile();
    projectiles[132] = new Projectile();
    projectiles[133] = new Projectile();
    projectiles[134] = new Projectile();
    projectiles[135] = new Projectile();
    projectiles[136] = new Projectile();
    projectiles[137] = new Projectile();
    projectiles[138] = new Projectile();
    projectiles[139] = new Projectile();
    projectiles[140] = new Projectile();
    projectiles[141] = new Projectile();
    projectiles[142] = new Projectile();
    projectiles[143] = new Projectile();
    projectiles[144] = new Projectile();
    projectiles[145] = new Projectile();
    projectiles[146] = new Projectile();
    projectiles[147] = new Projectile();
    projectiles[148] = new Projectile();
    projectiles[149] = new Projectile();
    projectiles[150] = new Projectile();
    projectiles[151] = new Projectile();
    projectiles[152] = new Projectile();
    projectiles[153] = new Projectile();
    projectiles[154] = new Projectile();
    projectiles[155] = new Projectile();
    projectiles[156] = new Projectile();
    projectiles[157] = new Projectile();
    projectiles[158] = new Projectile();
    projectiles[159] = new Projectile();
    projectiles[160] = new Projectile();
    projectiles[161] = new Projectile();
    projectiles[162] = new Projectile();
    projectiles[163] = new Projectile();
    projectiles[164] = new Projectile();
    projectiles[165] = new Projectile();
    projectiles[166] = new Projectile();
    projectiles[167] = new Projectile();
    projectiles[168] = new Projectile();
    projectiles[169] = new Projectile();
    projectiles[170] = new Projectile();
    projectiles[171] = new Projectile();
    projectiles[172] = new Projectile();
    projectiles[173] = new Projectile();
    projectiles[174] = new Projectile();
    projectiles[175] = new Projectile();
    projectiles[176] = new Projectile();
    projectiles[177] = new Projectile();
    projectiles[178] = new Projectile();
    projectiles[179] = new Projectile();
  }

  // Основной цикл игры
  public final void run() {
    // handleKey clears this after a loss, and the loop then ends once its current pass finishes.
    running = true;

    // A fresh run always starts at level 1 with 10 shots and a new board, whatever these fields
    // held before.
    frameDelay = 20;
    level = 1;
    ammo = 10;
    gameState = 0;
    needsBoard = 1;

    Random random = new Random();
    cursor[0] = 0;
    cursor[1] = 0;

    while (running) {
      if (needsBoard == 1) {
        blockCount = 0;

        for (int i = 0; i < 6; i++) {
          for (int j = 0; j < 6; j++) {

            // Masking off the sign bit keeps nextInt non-negative, so the remainder is 0..4 rather
            // than -4..4.
            value = (random.nextInt() & Integer.MAX_VALUE) % 5;

            if (value == 4) blockCount++;

            // Caps on 4s, traced with the count taken just above. Levels 6 to 9 keep at most
            // three, level 11 two, level 14 one, and levels 17 and 20 or higher none; other levels
            // have no cap. A capped draw is redrawn until it is 0..3.
            if ((level > 5) & (level < 10) & (blockCount >= 4) & (value == 4)) {
              while (value == 4) value = (random.nextInt() & Integer.MAX_VALUE) % 5;
            }
            if ((level > 10) & (level < 12) & (blockCount >= 3) & (value == 4)) {
              while (value == 4) value = (random.nextInt() & Integer.MAX_VALUE) % 5;
            }
            if ((level > 13) & (level < 15) & (blockCount >= 2) & (value == 4)) {
              while (value == 4) value = (random.nextInt() & Integer.MAX_VALUE) % 5;
            }
            if ((level > 16) & (level < 18) & (blockCount >= 1) & (value == 4)) {
              while (value == 4) value = (random.nextInt() & Integer.MAX_VALUE) % 5;
            }
            if ((level > 19) & (value == 4)) {
              while (value == 4) value = (random.nextInt() & Integer.MAX_VALUE) % 5;
            }

            board[i][j] = value;
          }
        }

        // Both are cleared only after the whole board exists, so the new level's first chain
        // counts from zero.
        needsBoard = 0;
        burstCount = 0;
      }

      // busy reflects the pool before this pass moves anything. It gates the win/loss test, the
      // chain reset below, the cursor in paint and handleKey.
      busy = 0;
      for (int i = 0; i <= 179; i++) {
        if (projectiles[i].state != 0) busy = 1;
      }

      // Win and loss are judged only when nothing is in flight, so a chain still running with 0
      // shots left can clear the board. Loss needs a ball left and ammo exactly 0; an empty board
      // wins whatever the ammo count.
      if ((gameState == 0) & (busy == 0)) {
        hasBalls = 0;
        for (int i = 0; i < 6; i++) {
          for (int j = 0; j < 6; j++) {
            if (board[i][j] != 0) hasBalls = 1;
          }
        }
        if ((hasBalls == 1) & (ammo == 0)) {
          gameState = 2;
        } else if (hasBalls == 0) {
          gameState = 1;
        }
      }

      // Slots are handled in index order within one pass. A slot taken here by startExplosion or
      // spawnSparks at a higher index is processed later in the same pass; a lower one waits for
      // the next pass.
      for (int i = 0; i <= 179; i++) {
        // A spark first acts on the cell it currently names. Values 1 to 3 go up by one and absorb
        // the spark, a 4 is cleared and bursts, and an empty cell lets it fly on. The spark is
        // freed before startExplosion searches, so the burst can land in this same slot and get
        // its first frame step below in this iteration.
        if (projectiles[i].state == 1) {
          switch (board[projectiles[i].col][projectiles[i].row]) {
            case 1:
              board[projectiles[i].col][projectiles[i].row] = board[projectiles[i].col][projectiles[i].row] + 1;
              projectiles[i].state = 0; break;
            case 2:
              board[projectiles[i].col][projectiles[i].row] = board[projectiles[i].col][projectiles[i].row] + 1;
              projectiles[i].state = 0; break;
            case 3:
              board[projectiles[i].col][projectiles[i].row] = board[projectiles[i].col][projectiles[i].row] + 1;
              projectiles[i].state = 0; break;
            case 4:
              board[projectiles[i].col][projectiles[i].row] = 0;
              projectiles[i].state = 0;
              startExplosion(2, projectiles[i].col, projectiles[i].row); break;
          }
        }

        // Tested for every slot, so the bonus is paid as soon as the third burst of a chain
        // starts, and counting begins again. For example, a chain of 7 bursts, the fired one
        // included, pays 2 shots.
        if (burstCount == 3) {
          ammo = ammo + 1;
          burstCount = 0;
        }
        // With nothing in flight at the start of the pass, any count left from a finished chain is
        // dropped.
        if (busy == 0) burstCount = 0;

        // A burst steps its frame once per pass from 0 to 4. The pass that finds frame 4 frees the
        // slot and releases four sparks from the same cell, so a burst lasts five passes. The slot
        // is freed first, so one spark may reuse it and receive this iteration's edge check and
        // movement.
        if (projectiles[i].state == 2) {
          switch (projectiles[i].frame) {
            case 0: projectiles[i].frame = projectiles[i].frame + 1; break;
            case 1: projectiles[i].frame = projectiles[i].frame + 1; break;
            case 2: projectiles[i].frame = projectiles[i].frame + 1; break;
            case 3: projectiles[i].frame = projectiles[i].frame + 1; break;
            case 4:
              projectiles[i].state = 0;
              spawnSparks(1, projectiles[i].col, projectiles[i].row); break;
          }
        }

        // Pixel limits per direction. They equal the start positions of sparks leaving column 0
        // leftward, column 5 rightward and row 0 upward, so those sparks vanish on their first
        // pass, right after checking their own cleared cell.
        if (projectiles[i].state == 1) {
          if ((projectiles[i].direction == 0) & (projectiles[i].x == -53)) projectiles[i].state = 0;
          if ((projectiles[i].direction == 1) & (projectiles[i].x == 45)) projectiles[i].state = 0;
          if ((projectiles[i].direction == 2) & (projectiles[i].y == -61)) projectiles[i].state = 0;
          if ((projectiles[i].direction == 3) & (projectiles[i].y == 37)) projectiles[i].state = 0;
        }

        // Every 8 frames the spark's cell moves one step in its direction, clamped to 0..5, and
        // the next pass checks that cell. Frames advance once per 2-px move, so the cell changes
        // every 16 px of travel, the first time on the ninth pass.
        if ((projectiles[i].frame == 8) & (projectiles[i].state == 1)) {
          projectiles[i].frame = 0;
          if ((projectiles[i].direction == 0) & (projectiles[i].col != 0)) projectiles[i].col = projectiles[i].col - 1;
          if ((projectiles[i].direction == 1) & (projectiles[i].col != 5)) projectiles[i].col = projectiles[i].col + 1;
          if ((projectiles[i].direction == 2) & (projectiles[i].row != 0)) projectiles[i].row = projectiles[i].row - 1;
          if ((projectiles[i].direction == 3) & (projectiles[i].row != 5)) projectiles[i].row = projectiles[i].row + 1;
        }

        // Directions are 0 left, 1 right, 2 up and 3 down on screen, 2 px per pass.
        if (projectiles[i].state == 1) {
          switch (projectiles[i].direction) {
            case 0: projectiles[i].frame += 1; projectiles[i].x -= 2; break;
            case 1: projectiles[i].frame += 1; projectiles[i].x += 2; break;
            case 2: projectiles[i].frame += 1; projectiles[i].y -= 2; break;
            case 3: projectiles[i].frame += 1; projectiles[i].y += 2; break;
          }
        }
      }

      // serviceRepaints blocks until the queued paint has run, so each pass is drawn before the
      // thread sleeps.
      canvas.repaint();
      canvas.serviceRepaints();

      // An interrupt only cuts this sleep short; the loop continues until running is false.
      try {Thread.sleep(frameDelay);}
      catch (InterruptedException e) {}
    }
  }

  /**
   * Draws a whole frame in layers: background, status strip with level and shots, balls, cursor,
   * bursts, sparks, then a win or loss panel on top. Each sprite is cut from a strip image by
   * clipping to one frame and drawing the strip shifted left by that frame's offset.
   */
  public final void paint(Graphics g) {
    g.setColor(0, 0, 0);
    g.fillRect(0,0, width, height);
    g.drawImage(mainImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);

    // Отрисовка полоски по всей ширине экрана
    g.setClip(0, 0, width, height);
    // Tiles strikeImage every 20 px from x 0 through width inclusive, under a clip reset to the
    // full screen.
    for (int i = 0; i <= width; i += 20) {
      g.drawImage(strikeImage, i, height / 2 + 46, Graphics.TOP | Graphics.LEFT);
    }

    // levelFont is drawn 7 px above the 40-by-7 clip, so rows 7 to 13 of that image show at the
    // left of the strip.
    g.setClip(width / 2 - 62, height / 2 + 46, 40, 7);
    g.drawImage(levelFont, width / 2 - 62, height / 2 + 46 - 7, Graphics.TOP | Graphics.LEFT);
    String tempLevel = Integer.toString(level);
    // Right-aligns the number so its last digit ends at width/2 - 30. Level 12 has length 2, so it
    // starts at width/2 - 46 and draws digits at -46 and -38.
    int screenPositionX = width / 2 - 30 - tempLevel.length() * 8;
    for (int i = 0; i <= tempLevel.length() - 1; i++) {
      drawLevelDigit(g, tempLevel.substring(i, i + 1), screenPositionX, height / 2 + 55);
      screenPositionX += 8;
    }

    // The pistol gets a 32-by-18 clip at the right of the strip. Its counter is right-aligned to
    // end at width/2 + 35, so 10 shots put the digits at +19 and +27; each digit call replaces
    // this clip with its own.
    g.setClip(width / 2 + 25, height / 2 + 46, 32, 18);
    g.drawImage(pistolImage, width / 2 + 25, height / 2 + 46, Graphics.TOP | Graphics.LEFT);
    String tempAmmo = Integer.toString(ammo);
    screenPositionX = width / 2 + 35 - tempAmmo.length() * 8;
    for (int i = 0; i <= tempAmmo.length() - 1; i++) {
      drawAmmoDigit(g, tempAmmo.substring(i, i + 1), screenPositionX, height / 2 + 55);
      screenPositionX += 8;
    }

    // Отрисовка основных шариков на поле
    for (int i = 0; i < 6; i++) {
      for (int j = 0; j < 6; j++) {
        switch (i) {
          case 0: cellX = -53; break;
          case 1: cellX = -35; break;
          case 2: cellX = -17; break;
          case 3: cellX = 1; break;
          case 4: cellX = 19; break;
          case 5: cellX = 37; break;
        }
        switch (j) {
          case 0: cellY = -61; break;
          case 1: cellY = -43; break;
          case 2: cellY = -25; break;
          case 3: cellY = -7; break;
          case 4: cellY = 11; break;
          case 5: cellY = 29; break;
        }

        switch (board[i][j]) {
          case 0: ballOffset = 56; break;
          case 1: ballOffset = 42; break;
          case 2: ballOffset = 28; break;
          case 3: ballOffset = 14; break;
          case 4: ballOffset = 0; break;
        }
        if (board[i][j] != 0) {
          g.setClip(width / 2 + cellX, height / 2 + cellY, 14, 14);
          g.drawImage(ballImage, width / 2 + cellX - ballOffset, height / 2 + cellY, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    // Drawn only when busy is 0, the same condition under which handleKey accepts moves and shots.
    if (busy == 0) {
      switch (cursor[0]) {
        case 0: cursorX = -46; break;
        case 1: cursorX = -28; break;
        case 2: cursorX = -10; break;
        case 3: cursorX = 8; break;
        case 4: cursorX = 26; break;
        case 5: cursorX = 44; break;
      }
      switch (cursor[1]) {
        case 0: cursorY = -56; break;
        case 1: cursorY = -38; break;
        case 2: cursorY = -20; break;
        case 3: cursorY = -2; break;
        case 4: cursorY = 16; break;
        case 5: cursorY = 34; break;
      }
      g.setClip(width / 2 + cursorX, height / 2 + cursorY, 33, 31);
      g.drawImage(cursorImage, width / 2 + cursorX, height / 2 + cursorY, Graphics.TOP | Graphics.LEFT);
    }

    // Bursts use the ball cell layout but draw ballImage 14 px above the clip, so rows 14 to 27 of
    // that image show; frames 1 to 4 step 14 px left along that row.
    for (int j = 0; j <= 179; j++) {
      if (projectiles[j].state == 2) {
        switch (projectiles[j].col) {
          case 0: shotX = -53; break;
          case 1: shotX = -35; break;
          case 2: shotX = -17; break;
          case 3: shotX = 1; break;
          case 4: shotX = 19; break;
          case 5: shotX = 37; break;
        }
        switch (projectiles[j].row) {
          case 0: shotY = -61; break;
          case 1: shotY = -43; break;
          case 2: shotY = -25; break;
          case 3: shotY = -7; break;
          case 4: shotY = 11; break;
          case 5: shotY = 29; break;
        }
        g.setClip(width / 2 + shotX, height / 2 + shotY, 14, 14);
        switch (projectiles[j].frame) {
          case 1: shotOffset = 0; break;
          case 2: shotOffset = -14; break;
          case 3: shotOffset = -28; break;
          case 4: shotOffset = -42; break;
        }
        g.drawImage(ballImage, width / 2 + shotX + shotOffset, height / 2 - 14 + shotY, Graphics.TOP | Graphics.LEFT);
      }
    }

    // Sparks are placed by their own pixel position, not their cell, in an 8-by-8 clip.
    for (int k = 0; k <= 179; k++) {
      if (projectiles[k].state == 1) {
        switch (projectiles[k].direction) {
          case 0: fireOffset = 0; break;
          case 1: fireOffset = 0; break;
          case 2: fireOffset = 8; break;
          case 3: fireOffset = 8; break;
        }
        g.setClip(width / 2 + projectiles[k].x, height / 2 + projectiles[k].y, 8, 8);
        g.drawImage(fireImage, width / 2 + projectiles[k].x - fireOffset, height / 2 + projectiles[k].y, Graphics.TOP | Graphics.LEFT);
      }
    }

    // At most one panel shows; both are 128 px wide and centred, 83 and 76 px tall.
    if (gameState == 1) {
      g.setClip(width / 2 - 64, height / 2 - 41, 128, 83);
      g.drawImage(winImage, width / 2 - 64, height / 2 - 41, Graphics.TOP | Graphics.LEFT);
    } else if (gameState == 2) {
      g.setClip(width / 2 - 64, height / 2 - 38, 128, 76);
      g.drawImage(overImage, width / 2 - 64, height / 2 - 38, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Shows one glyph of levelFont in an 8-by-7 clip at (x, y). Digits 1 to 9 sit at 8 * (d - 1) and
   * 0 at 72, the end of the strip. Any other string, such as a minus sign, leaves xt at 0 and
   * shows the glyph for 1. The clip set here replaces the caller's.
   */
  private void drawLevelDigit(Graphics g, String chrLevel, int x, int y) {
    int xt = 0;
    g.setClip(x, y, 8, 7);
    if (chrLevel.equals("1")) {
      xt = 0;
    } else if (chrLevel.equals("2")) {
      xt = 8;
    } else if (chrLevel.equals("3")) {
      xt = 16;
    } else if (chrLevel.equals("4")) {
      xt = 24;
    } else if (chrLevel.equals("5")) {
      xt = 32;
    } else if (chrLevel.equals("6")) {
      xt = 40;
    } else if (chrLevel.equals("7")) {
      xt = 48;
    } else if (chrLevel.equals("8")) {
      xt = 56;
    } else if (chrLevel.equals("9")) {
      xt = 64;
    } else if (chrLevel.equals("0")) {
      xt = 72;
    }

    g.drawImage(levelFont, x - xt, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Same glyph layout and fallback as drawLevelDigit, read from ammoFont.
   */
  private void drawAmmoDigit(Graphics g, String chrAmmo, int x, int y) {
    int xt = 0;
    g.setClip(x, y, 8, 7);
    if (chrAmmo.equals("1")) {
      xt = 0;
    } else if (chrAmmo.equals("2")) {
      xt = 8;
    } else if (chrAmmo.equals("3")) {
      xt = 16;
    } else if (chrAmmo.equals("4")) {
      xt = 24;
    } else if (chrAmmo.equals("5")) {
      xt = 32;
    } else if (chrAmmo.equals("6")) {
      xt = 40;
    } else if (chrAmmo.equals("7")) {
      xt = 48;
    } else if (chrAmmo.equals("8")) {
      xt = 56;
    } else if (chrAmmo.equals("9")) {
      xt = 64;
    } else if (chrAmmo.equals("0")) {
      xt = 72;
    }

    g.drawImage(ammoFont, x - xt, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Expects a Canvas game action, since it compares the key to Canvas.UP, LEFT, RIGHT, DOWN and
   * FIRE. Moves and shots count only while nothing is in flight and play is on. After a win or a
   * loss, FIRE is the only key that does anything.
   */
  public final void handleKey(int key) {
    if ((busy == 0) & (gameState == 0)) {
      switch (key) {
        case Canvas.UP:
          if (cursor[1] != 0) cursor[1] = cursor[1] - 1;
          break;
        case Canvas.LEFT:
          if (cursor[0] != 0) cursor[0] = cursor[0] - 1;
          break;
        case Canvas.RIGHT:
          if (cursor[0] != 5) cursor[0] = cursor[0] + 1;
          break;
        case Canvas.DOWN:
          if (cursor[1] != 5) cursor[1] = cursor[1] + 1;
          break;
        // A shot spends one unit of ammo first. Firing at an empty cell places a value-1 ball, and
        // firing at a 4 clears it and starts the burst that begins a chain.
        case Canvas.FIRE:
          if (gameState == 0) {
            ammo = ammo - 1;
            if (board[cursor[0]][cursor[1]] != 4) {
              board[cursor[0]][cursor[1]] = board[cursor[0]][cursor[1]] + 1;
            } else if (board[cursor[0]][cursor[1]] == 4) {
              board[cursor[0]][cursor[1]] = 0;
              startExplosion(2, cursor[0], cursor[1]);
            }
          }
      }
    }
    // After a win, FIRE moves to the next level with one extra shot on top of those left. The loop
    // builds the new board on its next pass, and the cursor keeps its position.
    if ((gameState == 1) & (key == Canvas.FIRE)) {
      gameState = 0;
      needsBoard = 1;
      level = level + 1;
      ammo = ammo + 1;
    }
    // After a loss, FIRE restores level 1 and 10 shots and clears running, so the loop exits at
    // its next check.
    if ((gameState == 2) & (key == Canvas.FIRE)) {
      gameState = 0;
      needsBoard = 1;
      level = 1;
      ammo = 10;
      running = false;
    }
  }

  // Запуск анимации взрыва в клетке (в первом свободном слоте)
  private void startExplosion(int state, int col, int row) {
    // Every call in this class passes state 2. Each call adds one to the chain counter that run
    // turns into bonus shots.
    burstCount++;
    int slot;
    // Takes the lowest free slot. The search has no upper bound, so it relies on a free slot among
    // the 180; with none, it indexes past the array and throws ArrayIndexOutOfBoundsException.
    for (slot = 0; projectiles[slot].state != 0; slot++);
    projectiles[slot].state = state;
    projectiles[slot].col = col;
    projectiles[slot].row = row;
    // Bursts are drawn from col and row alone. Frame 0 starts the five-pass animation in run.
    projectiles[slot].direction = 0;
    projectiles[slot].x = 0;
    projectiles[slot].y = 0;
    projectiles[slot].frame = 0;
  }

  // Разлёт четырёх искр из клетки во все стороны
  private void spawnSparks(int state, int col, int row) {
    int slot;
    // Each of the four sparks takes the lowest slot free at that moment, so they need not sit in
    // adjacent slots. Direction i is 0 left, 1 right, 2 up and 3 down.
    for (int i = 0; i < 4; i++) {
      for (slot = 0; projectiles[slot].state != 0; slot++);
      projectiles[slot].state = state;
      projectiles[slot].col = col;
      projectiles[slot].row = row;
      projectiles[slot].direction = i;
      projectiles[slot].frame = 0;

      // Start x: a left spark starts at the cell's left edge (-53 + 18 * col), a right spark 8 px
      // further and vertical sparks 4 px in. For example, column 2 gives -17, -9 and -13.
      switch (col) {
        case 0:
          if (i == 0) {
            projectiles[slot].x = -53;
          } else if (i == 1) {
            projectiles[slot].x = -45;
          } else {
            projectiles[slot].x = -49;
          } break;
        case 1:
          if (i == 0) {
            projectiles[slot].x = -35;
          } else if (i == 1) {
            projectiles[slot].x = -27;
          } else {
            projectiles[slot].x = -31;
          } break;
        case 2:
          if (i == 0) {
            projectiles[slot].x = -17;
          } else if (i == 1) {
            projectiles[slot].x = -9;
          } else {
            projectiles[slot].x = -13;
          } break;
        case 3:
          if (i == 0) {
            projectiles[slot].x = 1;
          } else if (i == 1) {
            projectiles[slot].x = 9;
          } else {
            projectiles[slot].x = 5;
          } break;
        case 4:
          if (i == 0) {
            projectiles[slot].x = 19;
          } else if (i == 1) {
            projectiles[slot].x = 27;
          } else {
            projectiles[slot].x = 23;
          } break;
        case 5:
          if (i == 0) {
            projectiles[slot].x = 37;
          } else if (i == 1) {
            projectiles[slot].x = 45;
          } else {
            projectiles[slot].x = 41;
          } break;
      }

      // Start y: an up spark starts at the cell's top (-61 + 18 * row), a down spark 8 px lower
      // and horizontal sparks 3 px lower. Row 3 gives -7, 1 and -4. In row 5 the down spark starts
      // at 35, reaches the limit of 37 on its first move and is removed on its second pass.
      switch (row) {
        case 0:
          if (i == 2) {
            projectiles[slot].y = -61;
          } else if (i == 3) {
            projectiles[slot].y = -53;
          } else {
            projectiles[slot].y = -58;
          } break;
        case 1:
          if (i == 2) {
            projectiles[slot].y = -43;
          } else if (i == 3) {
            projectiles[slot].y = -35;
          } else {
            projectiles[slot].y = -40;
          } break;
        case 2:
          if (i == 2) {
            projectiles[slot].y = -25;
          } else if (i == 3) {
            projectiles[slot].y = -17;
          } else {
            projectiles[slot].y = -22;
          } break;
        case 3:
          if (i == 2) {
            projectiles[slot].y = -7;
          } else if (i == 3) {
            projectiles[slot].y = 1;
          } else {
            projectiles[slot].y = -4;
          } break;
        case 4:
          if (i == 2) {
            projectiles[slot].y = 11;
          } else if (i == 3) {
            projectiles[slot].y = 19;
          } else {
            projectiles[slot].y = 14;
          } break;
        case 5:
          if (i == 2) {
            projectiles[slot].y = 29;
          } else if (i == 3) {
            projectiles[slot].y = 35;
          } else {
            projectiles[slot].y = 32;
          } break;
      }
    }
  }
}
