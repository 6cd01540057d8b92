package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for Nokia's UI API, which no registry serves here: a Canvas that takes the whole
 * screen. It is on the classpath at build, test and run time, and is not packed into the MIDlet
 * jar.
 */
public abstract class FullCanvas extends Canvas
{
  /**
   * Unlike Nokia's FullCanvas, whose addCommand throws, this stub leaves Canvas's commands usable.
   */
  protected FullCanvas()
  {
    setFullScreenMode(true);
  }
}
