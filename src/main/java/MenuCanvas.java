/*
 * Full-screen menu canvas that first plays a short timed intro, then shows a background with a
 * pop-up list of four items plus full-screen help and thank-you overlays. State lives in public
 * flags and counters: IntroTimerTask advances frame and sets introDone, keyPressed changes the
 * selection and the list and overlay flags, and paint reads them to decide what to draw. Choosing
 * the first item starts the game through the MIDlet once and resumes it on later choices.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas
  extends FullCanvas
{
  public MJ13MIDlet midlet;
  /**
   * Set on the first start; it decides whether item 0 starts or continues the game.
   */
  public boolean gameStarted;
  /**
   * Intro tick count, advanced by IntroTimerTask every 100 ms; paint shows one picture before 15
   * and another at exactly 15.
   */
  public int frame;
  public boolean introDone;
  public boolean menuOpen;
  /**
   * Covers both help pages 0 to 3 and page 4, which the about item opens.
   */
  public boolean rulesOpen;
  /**
   * Shows the thank-you screen, on which any key ends the application.
   */
  public boolean aboutOpen;
  public String[] menuItems;
  public int menuTop;
  public int menuLeft;
  public int menuWidth;
  public int itemHeight;
  public int selectedItem;
  public int screenWidth;
  public int screenHeight;
  /**
   * Pages 0 to 3 are paged with keys -3 and -4; page 4 is reached only from the about item and
   * can't be paged.
   */
  public int helpPage;

  public MenuCanvas(MJ13MIDlet midlet)
  {
    this.screenWidth = super.getWidth();
    this.screenHeight = super.getHeight();
    this.midlet = midlet;
    this.gameStarted = false;
    this.frame = 0;
    this.introDone = false;
    this.rulesOpen = false;
    this.aboutOpen = false;
    this.menuOpen = false;
    String[] itemNames = new String[4];
    itemNames[0] = "开始游戏";
    itemNames[1] = "游戏帮助";
    itemNames[2] = "关于游戏";
    itemNames[3] = "退出游戏";
    this.menuItems = itemNames;
    // Pixel geometry of the list: with four items the box is 4 * 22 + 5 = 93 high, spanning y 28
    // to 121 and x 2 to 75, which lies inside the strip keyPressed repaints.
    this.menuTop = 28;
    this.menuLeft = 2;
    this.menuWidth = 73;
    this.itemHeight = 22;
    this.selectedItem = 0;
    this.helpPage = 0;
    this.frame = 0;
    this.introDone = false;
    this.menuOpen = false;
    // The intro clock starts in the constructor, so it runs whether or not the canvas is shown
    // yet.
    startIntroTimer();
  }

  public final void startIntroTimer() {
    Timer timer = new Timer();
    // First tick after 100 ms, then every 100 ms: frame 1 paints at about 200 ms, frame 15 at
    // about 1.6 s, and the intro ends at frame 35, about 3.6 s.
    timer.schedule(new IntroTimerTask(this), 100L, 100L);
  }

  public final void paint(Graphics g) {
    // IntroTimerTask asks for no repaint between frames 16 and 34, so the second picture stays
    // until the intro ends.
    if (!this.introDone) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      if (this.frame < 15) {
        // The picture is loaded again from the resource on every paint.
        Image img1 = loadImage("/P1.png");
        g.drawImage(img1, 7, 12, Graphics.TOP | Graphics.LEFT);
      }
      if (this.frame == 15) {
        Image img2 = loadImage("/P2.png");
        g.drawImage(img2, 23, 32, Graphics.TOP | Graphics.LEFT);
      }
    } else {
      System.gc();
      drawMainMenu(g);
      // Overlays are drawn after the menu and cover its top-left 128 by 128 pixels.
      if (this.rulesOpen) {
        drawHelp(g);
      }
      if (this.aboutOpen)
        drawAbout(g);
    }
  }

  public final void drawAbout(Graphics g)
  {
    g.setColor(156, 0, 0);
    g.fillRect(0, 0, 128, 128);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setColor(255, 255, 255);
    g.drawString("感谢使用示例软件产品", 4, 20, 0);
    g.drawString("   欢迎访问", 4, 40, 0);
    g.drawString("http://portal.example", 0, 60, 0);
    g.drawString("更多精彩游戏过来看!", 4, 80, 0);
  }

  public final void drawMainMenu(Graphics g)
  {
    Image img = loadImage("/firstP.png");
    g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setColor(0);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.drawString("菜单", 2, super.getHeight() - 18, Graphics.TOP | Graphics.LEFT);
    if (this.menuOpen)
      drawMenu(g);
  }

  public final void drawMenu(Graphics g)
  {
    drawMenuList(g, this.menuItems, this.menuTop, this.menuLeft, this.menuWidth, this.itemHeight, this.selectedItem);
  }

  /**
   * Draws a filled, outlined box sized to the item count, then all the labels, then a highlight
   * bar over the selected row. For selectedItem 2 the bar starts at y = 28 + 2 * 22 + 4 = 76 and
   * is 20 pixels high.
   */
  public final void drawMenuList(Graphics g, String[] menuItems, int top, int left, int width, int itemHeight, int selectedItem)
  {
    g.setColor(0, 0, 0);
    g.fillRect(left, top, width, menuItems.length * itemHeight + 5);

    g.setColor(0, 0, 255);
    g.drawRect(left, top, width, menuItems.length * itemHeight + 5);

    g.setColor(255, 255, 255);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    for (int i = 0; i < menuItems.length; i++)
    {
      g.drawString(menuItems[i], left + 5, top + i * itemHeight + 6, 0);
    }

    // Highlight bar behind the selected item
    g.setColor(0, 0, 128);

    g.fillRect(left + 3, top + selectedItem * itemHeight + 4, width - 7, itemHeight - 2);

    g.setColor(0, 0, 255);
    g.drawRect(left + 3, top + selectedItem * itemHeight + 4, width - 7, itemHeight - 2);

    g.setColor(255, 255, 255);
    // Drawn again because the bar just covered this label.
    g.drawString(menuItems[selectedItem], left + 5, top + selectedItem * itemHeight + 6, 0);
  }

  public final void drawHelp(Graphics g) {
    g.setColor(156, 0, 0);
    g.fillRect(0, 0, 128, 128);
    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setColor(255, 255, 255);
    // Each page fills all eight entries, and helpPage stays within 0 to 4 through keyPressed and
    // activateMenuItem.
    String[] helpLines = new String[8];
    switch (this.helpPage)
    {
    case 0:
      helpLines[0] = "【游戏简介】  <->";
      helpLines[1] = "这款麻将需要你去";
      helpLines[2] = "挑战美女麻将高手";
      helpLines[3] = "用你的高超的牌技";
      helpLines[4] = "赢得她们的芳心也";
      helpLines[5] = "是很可能发生的事";
      helpLines[6] = "情哦。拿出手机搓";
      helpLines[7] = "上几圈，其乐无穷。";

      break;
    case 1:
      helpLines[0] = "【使用规则】  <->";
      helpLines[1] = "主菜单操作：";
      helpLines[2] = "方向键上：向上选择 ";
      helpLines[3] = "方向键下：向下选择";
      helpLines[4] = "左键:确定 右键:返回";
      helpLines[5] = "游戏操作：";
      helpLines[6] = "左软键：重新开始";
      helpLines[7] = "右软键：暂停";
      break;
    case 2:
      helpLines[0] = "方向键左/数字键4：";
      helpLines[1] = "向左选择麻将牌，在";
      helpLines[2] = "进入吃碰杠模式，遇";
      helpLines[3] = "到多种吃法时，选择";
      helpLines[4] = "吃碰杠牌。";
      helpLines[5] = "方向键右/数字键6：";
      helpLines[6] = "向右选择麻将牌，在";
      helpLines[7] = "进入吃碰杠模式，遇";
      break;
    case 3:
      helpLines[0] = "到吃法，选吃碰杠牌";
      helpLines[1] = "方向键上/数字键2：";
      helpLines[2] = "当可以吃碰杠的时候";
      helpLines[3] = "进入吃碰杠模式。 ";
      helpLines[4] = "方向键下/数字键8：";
      helpLines[5] = "从吃碰杠模式中离开";
      helpLines[6] = "数字键5：";
      helpLines[7] = "摸牌/出牌。";
      break;
    case 4:
      helpLines[0] = "【游戏关于】";
      helpLines[1] = "示例软件开发";
      helpLines[2] = "工作室";
      helpLines[3] = "中国地区独家发行";
      helpLines[4] = "www.publisher.example";
      helpLines[5] = "客服电话及邮箱：";
      helpLines[6] = "000-00000000";
      helpLines[7] = "service@publisher.example";
    }

    for (int i = 0; i < 8; i++)
      g.drawString(helpLines[i], 2, 7 + i * 15, 0);
  }

  private void enterGame()
  {
    this.midlet.resumeGame();
    System.gc();
  }

  /**
   * Handles a key in three layers, each returning before the next: any key during the intro skips
   * it, an open overlay takes the key, and otherwise the key moves the selection or opens,
   * activates or closes the list.
   */
  public final void keyPressed(int key) {
    System.out.println("key = " + key);
    if (!this.introDone) {
      // The intro timer keeps ticking until frame 35, but paint now draws the menu.
      this.introDone = true;
      super.repaint();
      super.serviceRepaints();
      return;
    }

    if ((this.rulesOpen) || (this.aboutOpen))
    {
      if (this.rulesOpen) {
        // The about page (4) does not page through the help pages
        if (this.helpPage != 4)
        {
          // Key -3 pages back and -4 pages forward, wrapping within 0 to 3; for example, going
          // back from page 0 gives page 3.
          if (key == -3) {
            this.helpPage -= 1;
            if (this.helpPage == -1) {
              this.helpPage = 3;
            }

          }

          if (key == -4)
          {
            this.helpPage += 1;
            if (this.helpPage == 4) {
              this.helpPage = 0;
            }

          }

        }

        // Keys -7 and -6 close the help pages and page 4 alike.
        if ((key == -7) || (key == -6))
        {
          this.rulesOpen = false;
        }
      } else if (this.aboutOpen)
      {
        // Any key on the thank-you screen ends the application.
        this.midlet.exitGame();
      }

      super.repaint();
      super.serviceRepaints();
      return;
    }

    // The selection moves even while the list is closed, but opening the list resets it to 0.
    if (key == -2) {
      this.selectedItem += 1;

      if (this.selectedItem == 4) {
        this.selectedItem = 0;
      }

    }

    if (key == -1) {
      this.selectedItem -= 1;

      if (this.selectedItem == -1) {
        this.selectedItem = 3;
      }

    }

    // The first press of -6 or -5 opens the list and rewrites the first label; the second press
    // acts on the selected item.
    if ((key == -6) || (key == -5)) {
      if (!this.menuOpen) {
        this.menuOpen = true;
        if (!this.gameStarted)
          this.menuItems[0] = "开始游戏";
        else {
          this.menuItems[0] = "继续游戏";
        }
        this.selectedItem = 0;
      } else {
        // activateMenuItem may switch the display or open an overlay before the list is marked
        // closed.
        activateMenuItem();
        this.menuOpen = false;
      }
    }

    // Key -7 closes the list without acting on the selection.
    if ((key == -7) && 
      (this.menuOpen)) {
      this.menuOpen = false;
    }

    // Only the strip from x 0 to 80 and y 26 to 146 is redrawn, which holds the list; the overlays
    // request full repaints themselves.
    super.repaint(0, 26, 80, 120);

    super.serviceRepaints();
  }

  /**
   * Item 0 starts the game on first use and resumes it after that. Item 1 opens help at page 0,
   * item 2 opens page 4, and item 3 opens the thank-you screen.
   */
  public final void activateMenuItem()
  {
    switch (this.selectedItem) {
    case 0:
      if (this.gameStarted)
        enterGame();
      else {
        // Set before startGame so that a later choice of item 0 resumes the game instead of
        // starting it again.
        this.gameStarted = true;
        this.midlet.startGame();
      }

      break;
    case 1:
      this.rulesOpen = true;
      this.helpPage = 0;
      super.repaint();
      super.serviceRepaints();
      break;
    case 2:
      this.rulesOpen = true;
      this.helpPage = 4;
      super.repaint();
      super.serviceRepaints();
      break;
    case 3:
      this.aboutOpen = true;
      super.repaint();
      super.serviceRepaints();
      break;
    }
  }

  /**
   * Logs the name and returns null when the image can't be created.
   */
  public final Image loadImage(String imageName)
  {
    Image img = null;
    try
    {
      img = Image.createImage(imageName);
    } catch (Exception e) {
      System.out.println("No pic " + imageName);
    }
    return img;
  }
}
