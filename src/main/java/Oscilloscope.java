/*
 * Lays out an AWT oscilloscope panel: a screen component and six knobs placed over a background
 * image. Each knob reports an integer index. handleEvent turns that index, through clamping
 * lookups, into seconds or volts per division or a fractional position, and passes it to the
 * matching screen setter. setMode switches the horizontal knob between the time and voltage tables
 * and resets it. paint waits until the background is loaded, draws it, gives knobs their
 * background, draws labels and asks the screen to repaint.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;

public class Oscilloscope extends Panel {

  // arrays for the voltages and time scales.

  // sweep times
  final double sweepTime[] = { 5000., 2000., 1000., 500., 200., 100., 50.,
           20., 10., 5., 2., 1., .5, .2, .1, 
           .05, .02, .01, .005, .002, .001, .0005, .0002, .0001,
           .00005, .00002, .00001, .000005, .000002, .000001 };
  /**
   * Bounds for indexes into sweepTime, which has 30 entries; INIT_TIME 8 selects 10 seconds per
   * division.
   */
  final int MIN_TIME = 0;
  final int MAX_TIME = 29;
  final int INIT_TIME = 8;
  // voltage scales
  final double voltage[] = {5000., 2000., 1000., 500., 200., 100., 50., 20.,
         10., 5., 2., 1., .5, .2, .1, .05, .02, .01, .005, .002, .001, .0005,
         .0002, .0001, .00005, .00002, .00001, .000005, .000002, .000001};
  final int MIN_VOLTAGE = 0;
  final int MAX_VOLTAGE = 29;
  /**
   * Index 23 of the voltage table is 0.0001, so both channels start at 0.1 mV per division.
   */
  final int INIT_VOLTAGE = 23;
  // scope "shift" values - y direction
  final int MIN_SHIFT = 0;
  final int MAX_SHIFT = 20;
  /**
   * Through indToShift these become 14/20 = 0.7 for channel A and 6/20 = 0.3 for channel B.
   */
  final int INIT_SHIFT_A = 14; // default position for shift knobs
  final int INIT_SHIFT_B = 6;
  // scope "shift" values - x direction
  final int MIN_SHIFT_X = -20;
  /**
   * The horizontal position knob runs from -20 to 0, which indToShiftX maps to -1.0 up to 0.0.
   */
  final int MAX_SHIFT_X = 0;
  final int INIT_SHIFT_X = 0;
  // x-axis modes
  public static final int X_TIME = 0;
  public static final int X_VOLT = 1;

  /**
   * Decides whether the xRange knob indexes sweepTime or the voltage table, and which unit the
   * screen is given.
   */
  int xMode = X_TIME; // start with x-axis labeled in seconds

  // off-screen image and the background image
  Image offScrImage;
  Image background;
  // reference to the scope screen       
  OscilloscopeScreen screen;
  // scope position and size  
  Point screenPos = new Point(116, 97);
  Dimension screenSize = new Dimension(190, 155);
  // reference to each controller knob  
  Knob xRange;
  /**
   * Each position is used three ways: as the knob centre passed to setCenter, as the corner of its
   * slice of the background, and as the anchor for its label.
   */
  Point xRangePos = new Point(355, 111);
  Knob xShift;
  Point xShiftPos = new Point(355, 159);
  Knob yRangeA;
  Point yRangeAPos = new Point(255, 111);
  Knob yRangeB;
  Point yRangeBPos = new Point(299, 111);
  Knob yShiftA;
  Point yShiftAPos = new Point(255, 159);
  Knob yShiftB;
  Point yShiftBPos = new Point(299, 159);
  Dimension knobSize = new Dimension(38, 44);

  public final static Color COLOR_A = new Color(240, 240, 0);
  public final static Color COLOR_B = new Color(50, 255, 50);
  public final static Color COLOR_X = new Color(100, 100, 255);
  public final static Color COLOR_T = new Color(255, 150, 255);

  Oscilloscope(Probeable input, Image bgImage) {
    // With no layout manager, every child is placed only by its setCenter call.
    setLayout(null);   
    // we will paint the background image via the paint method,
    // and let the default Panel background color be used.
    background = bgImage;
    // create the scope "screen" and position it
    screen = new OscilloscopeScreen(input, screenSize);
    // set up initial shifts
    screen.setYShiftA(indToShift(INIT_SHIFT_A));
    screen.setYShiftB(indToShift(INIT_SHIFT_B));
    screen.setYScaleA(indToVoltage(INIT_VOLTAGE),"V");
    screen.setYScaleB(indToVoltage(INIT_VOLTAGE),"V");
    screen.setXScale(indToTime(INIT_TIME), "s");
    // Traces are drawn in brighter versions of the knob colours.
    screen.setChXColor(COLOR_X.brighter());
    screen.setChAColor(COLOR_A.brighter());
    screen.setChBColor(COLOR_B.brighter());
    add(screen);
    screen.setCenter(screenPos);
    // create the individual controller knobs and position them   
    // y range knobs for channels A and B,
    // x range knob for both modes, as well as x shift    
    yRangeA = new Knob(INIT_VOLTAGE, MIN_VOLTAGE, MAX_VOLTAGE, knobSize);
    // The background may not be loaded yet; paint hands it over again to any knob that reports no
    // background.
    yRangeA.setBackgroundImage(background, yRangeAPos, knobSize);
    yRangeA.setKnobColor(COLOR_A);
    add(yRangeA);
    yRangeA.setCenter(yRangeAPos);
    yRangeA.setTitle("V/div");

    yRangeB = new Knob(INIT_VOLTAGE, MIN_VOLTAGE, MAX_VOLTAGE, knobSize);
    yRangeB.setBackgroundImage(background, yRangeBPos, knobSize);
    yRangeB.setKnobColor(COLOR_B);
    add(yRangeB);
    yRangeB.setCenter(yRangeBPos);
    yRangeB.setTitle("V/div");

    xRange = new Knob(INIT_TIME, MIN_TIME, MAX_TIME, knobSize);
    xRange.setBackgroundImage(background, xRangePos, knobSize);
    xRange.setKnobColor(COLOR_X);
    add(xRange);
    xRange.setCenter(xRangePos);
    if (xMode == X_TIME)
	xRange.setTitle("s/div");
    else
	xRange.setTitle("V/div");

    yShiftA = new Knob(INIT_SHIFT_A, MIN_SHIFT, MAX_SHIFT, knobSize);
    yShiftA.setBackgroundImage(background, yShiftAPos, knobSize);
    yShiftA.setKnobColor(COLOR_A);
    add(yShiftA);
    yShiftA.setCenter(yShiftAPos);
    yShiftA.setTitle("Pos.");

    yShiftB = new Knob(INIT_SHIFT_B, MIN_SHIFT, MAX_SHIFT, knobSize);
    yShiftB.setBackgroundImage(background, yShiftBPos, knobSize);
    yShiftB.setKnobColor(COLOR_B);
    add(yShiftB);
    yShiftB.setCenter(yShiftBPos);
    yShiftB.setTitle("Pos.");

    // The horizontal shift starts at its right end, 0, which means no shift.
    xShift = new Knob(INIT_SHIFT_X, MIN_SHIFT_X, MAX_SHIFT_X, knobSize);
    xShift.setBackgroundImage(background, xShiftPos, knobSize);
    xShift.setKnobColor(COLOR_X);
    add(xShift);
    xShift.setCenter(xShiftPos);
    xShift.setTitle("Pos.");        
  }

  public Dimension preferredSize() {
    // Sized to the background image; the size is only meaningful once the image dimensions are
    // known.
    return new Dimension(background.getWidth(this), background.getHeight(this));
  }

  public Dimension minimumSize() {
    return new Dimension(background.getWidth(this), background.getHeight(this));
  }

  /**
   * Calls paint directly, skipping the default clearing of the panel, because the background image
   * covers it anyway.
   */
  public void update(Graphics g) {
    paint(g);
  }

  // Top-level paint method: draws the background, gives knobs
  // without a ready background image a new one, draws the
  // labels and repaints the screen.
  public void paint(Graphics g) {

    // The panel is passed as observer, so painting is skipped until the image is fully prepared
    // and is retried as loading progresses.
    if (!prepareImage(background, this))
      return;
    // draw the background
    g.drawImage(background, 0, 0, this);
    if (!yRangeA.hasBackground())
      yRangeA.setBackgroundImage(background,yRangeAPos, knobSize);
    if (!yRangeB.hasBackground())
      yRangeB.setBackgroundImage(background,yRangeBPos, knobSize);
    if (!xRange.hasBackground())
      xRange.setBackgroundImage(background,xRangePos,knobSize);
    if (!yShiftA.hasBackground())
      yShiftA.setBackgroundImage(background,yShiftAPos,knobSize);
    if (!yShiftB.hasBackground())
      yShiftB.setBackgroundImage(background,yShiftBPos,knobSize);
    // add simple labels
    drawLabels(g);
    // draw the screen contents
    screen.repaint();
  }

  private void drawLabels(Graphics g) {

    // Each label is centred horizontally on its knob, with its baseline at the knob's top edge;
    // for channel A that is 111 - 44/2 = 89.
    g.setFont(new Font("Helvetica", Font.PLAIN, 11));
    FontMetrics fm = g.getFontMetrics();
    String str;

    str = "Ch. A";
    g.drawString(str, yRangeAPos.x - fm.stringWidth(str) / 2,
		 yRangeAPos.y - knobSize.height / 2);

    str = "Ch. B";
    g.drawString(str, yRangeBPos.x - fm.stringWidth(str) / 2, 
		 yRangeBPos.y - knobSize.height / 2);

    str = "Horiz.";
    g.drawString(str, xRangePos.x - fm.stringWidth(str) / 2, 
		 xRangePos.y - knobSize.height / 2);
  }

  public void setMode(int mode) {

    // Asking for the current mode does nothing, so the knob keeps its position; an unknown mode is
    // ignored. On a real switch, the knob range, the screen scale, the unit and the title are all
    // reset together.
    if (mode != xMode) {
      if (mode == X_TIME) {
	xRange.setValues(INIT_TIME, MIN_TIME, MAX_TIME);
	screen.setXScale(indToTime(INIT_TIME), "s");
	xMode = X_TIME;
	xRange.setTitle("s/div");
      } else if (mode == X_VOLT) {
	xRange.setValues(INIT_VOLTAGE, MIN_VOLTAGE,MAX_VOLTAGE);
	screen.setXScale(indToVoltage(INIT_VOLTAGE), "V");
	xRange.setTitle("V/div");
	xMode = X_VOLT;
      }
    }
  }

  public boolean handleEvent(Event evt) {
        
    // Only action events are handled; the source knob, found by identity, decides which screen
    // setter gets the converted value.
    switch (evt.id) {    
    case Event.ACTION_EVENT:
      if (evt.target == xRange) {
	int ind = xRange.getValue();
	// If xMode is neither known value, the screen is left unchanged, but the event still counts as
	// handled.
	if (xMode == X_TIME)
	  screen.setXScale(indToTime(ind), "s");
	else if (xMode == X_VOLT)
	  screen.setXScale(indToVoltage(ind), "V");
	return true;
      } else if (evt.target == yRangeA) {
	int ind = yRangeA.getValue();
	screen.setYScaleA(indToVoltage(ind),"V");
	return true;
      } else if (evt.target == yRangeB) {
	int ind = yRangeB.getValue();
	screen.setYScaleB(indToVoltage(ind),"V");
	return true;
      } else if (evt.target == yShiftA) {
	int ind = yShiftA.getValue();
	screen.setYShiftA(indToShift(ind));
	return true;
      } else if (evt.target == yShiftB) {
	int ind = yShiftB.getValue();
	screen.setYShiftB(indToShift(ind));
	return true;
      } else if (evt.target == xShift) {
	int ind = xShift.getValue();
	screen.setXShift(indToShiftX(ind));
	return true;
      } else {
	// Action events from any other component are logged and then passed on to the superclass.
	System.err.println("Scope Event: " + "Unknown Event" + evt);
      }
    } // end switch
    return super.handleEvent(evt);
  } // end method

  /**
   * Clamps to 0..20 and divides by 20, so index 14 gives 0.7.
   */
  private double indToShift(int index) {
    if (index < MIN_SHIFT) index = MIN_SHIFT;
    if (index > MAX_SHIFT) index = MAX_SHIFT;
    return index / (double) MAX_SHIFT;
  }

  /**
   * Clamps to -20..0 and divides by 20, so index -10 gives -0.5.
   */
  private double indToShiftX(int index) {
    if (index < MIN_SHIFT_X) index = MIN_SHIFT_X;
    if (index > MAX_SHIFT_X) index = MAX_SHIFT_X;
    return index / (double) (-MIN_SHIFT_X);
  }

  /**
   * Clamping keeps knob values inside the table; index 29 gives 1 microsecond per division.
   */
  private double indToTime(int index) {
    if (index < MIN_TIME) index = MIN_TIME;
    if (index > MAX_TIME) index = MAX_TIME;
    return sweepTime[index];
  }
    
  /**
   * Same clamping as indToTime, for the voltage table; index 11 gives 1 volt per division.
   */
  private double indToVoltage(int index) {
    if (index < MIN_VOLTAGE) index = MIN_VOLTAGE;
    if (index > MAX_VOLTAGE) index = MAX_VOLTAGE;
    return voltage[index];
  }
}
