/*
 * Draws a round dial whose pointer shows an integer step between a minimum and a maximum, spread
 * over a 270-degree arc, and lets the mouse change that step. The constructors fix the geometry
 * once. paint renders the background, knob, pointer, scale and title. The mouse handlers map
 * pointer positions back to steps with the same angle formula. A press moves the value one step
 * toward the pointer, a drag snaps it to the nearest step, and release posts an ACTION_EVENT only
 * if the value differs from the one last reported or set.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class Knob extends Canvas
{
    /**
     * 1 makes paint draw only the background image; 0 draws the full dial.
     */
    int disabled;
    /**
     * stepOld holds the value last reported to the parent or set in code; mouseUp compares against
     * it.
     */
    int stepMin,stepMax=10,stepKnob,stepOld;
    /**
     * Angles are in screen coordinates, where y grows downward. The minimum sits at lower left,
     * and the sweep passes the top to reach the lower right, 1.5π in all.
     */
    static final double ANGLE_MIN = -(1.+0.25)*Math.PI;
    static final double ANGLE_MAX = 0.25*Math.PI;
    /**
     * Radians per step: with range 0..10 this is 3π/20, about 0.471; it is recomputed whenever min
     * or max change.
     */
    double angleStep = 3./2.*Math.PI/(stepMax-stepMin); // dial range
    Image background;
    
// default values
    Color color;
    static final Dimension DEFAULT_SIZE = new Dimension(60,65);
    int width,height;
    int sizeKnob,sizeScale,x0,y0;
    String title;
    Image offScrImg;

    Knob(int value,int min,int max)
    {
	this(value,min,max,null,DEFAULT_SIZE);
    }

    Knob(int value,int min,int max,String title)
    {
	this(value,min,max,title,DEFAULT_SIZE);
    }

    Knob(int value,int min,int max,Dimension size)
    {
	this(value,min,max,null,size);
    }

    /**
     * With the default 60x65 size, sizeScale is ((60-2)/2)*2=58. sizeKnob is round(0.7*58)=41, cut
     * to a multiple of 4, 40. The centre is (30,30), leaving 5 rows below for the title.
     */
    Knob(int value,int min,int max,String title,Dimension size)
    {
	stepKnob = value;
	stepMin = min;
	stepMax = max;
	this.title = title;
	width = size.width;
	height = size.height;
	// The centre's y is width/2, so a height below the width would cut off the lower part of the
	// dial.
	if (height < width) // no scale at top of knob
	    height = width;
	sizeScale = ((width-2)/2)*2;
	sizeKnob = (int)Math.round(0.7*sizeScale);
	// A multiple of 4 keeps sizeKnob/2 and sizeKnob/4 exact for the inner circle and the pointer.
	sizeKnob = (sizeKnob/4)*4;
	x0 = width/2;
	y0 = width/2;
	angleStep = 3./2.*Math.PI/(stepMax-stepMin); // dial range
	stepOld = stepKnob;
    }

    public void enable()
    {
	disabled = 0;
	repaint();
    }

    public void disable()
    {
	disabled = 1;
	repaint();
    }

    public void setBackgroundImage(Image bgimg)
    {
	background = bgimg;
    }

    /**
     * Crops a size-sized region of bgimg centred on center and clips it to the image's right and
     * bottom edges. The local x0, y0, width and height shadow the fields, which stay unchanged.
     * Any grab failure leaves background null.
     */
    public void setBackgroundImage(Image bgimg,
				   Point center,
				   Dimension size)
    {
	int x0 = center.x - size.width/2;
	int y0 = center.y - size.width/2;
	int width = size.width;
	int height = size.height;
	if (bgimg == null)
	    return;

	int bgWidth = bgimg.getWidth(this);
	int bgHeight = bgimg.getHeight(this);
	if (x0 >= bgWidth)
	    return;
	if (y0 >= bgHeight)
	    return;

	if (x0+width > bgWidth)
	    width = bgWidth-x0;
	if (y0+height > bgHeight)
	    height = bgHeight-y0;

	int[] pixels = new int[width*height];
	PixelGrabber pg = new PixelGrabber(bgimg,x0,y0,
					   width,height,pixels,
					   0,width);
	try
	{
	    int i;
	    // Up to three attempts, each waiting at most 1000 ms; i reaching 3 means none finished.
	    for (i=0; i<3; i++)
	    {
		if (pg.grabPixels(1000))
		    break;
	    }
	    if (i==3)
	    {
		System.err.println("Could not get sub-image A");
		background = null;
		return;
	    }
	}
	catch (InterruptedException ie)
	{
	    System.err.println("Could not get sub-image B");
	    background = null;
	    return;
	}
	if ((pg.status() & ImageObserver.ABORT) != 0)
	{
	    System.err.println("Could not get sub-image C");
	    background = null;
	    return;
	}
	background = createImage(new MemoryImageSource(width,height,pixels,0,
						       width));
    }

    public void setKnobColor(Color color)
    {
	this.color = color;
    }

    /**
     * Skips the default clear-before-paint; the background and filled circles overwrite the
     * previous drawing.
     */
    public void update(Graphics g)
    {
	paint(g);		      
    }

    public void paint(Graphics g)
    {
	if (background != null)
	    g.drawImage(background,0,0,this);

	if (disabled == 1)
	    return;

        // draw background (a filled circle)
	int x1 = x0-sizeKnob/2;
	int y1 = y0-sizeKnob/2;	
	// setKnobColor must have been called before the first enabled paint, as color is dereferenced
	// here.
	g.setColor(color.darker());
	g.fillOval(x1,y1,sizeKnob,sizeKnob);
	
        // draw filled circle in center (a filled circle)
	x1 = x0-sizeKnob/4;
	y1 = y0-sizeKnob/4;
	g.setColor(color);
	g.fillOval(x1,y1,sizeKnob/2,sizeKnob/2);

        // draw outline of background (a circle)
	x1 = x0-sizeKnob/2;
	y1 = y0-sizeKnob/2;	
	g.setColor(getForeground());
	g.drawOval(x1,y1,sizeKnob,sizeKnob);
	
        // draw pointer from center 
	double a = ANGLE_MIN;
	// Example, range 0..10 at value 5: a = -1.25π + 5·0.15π = -0.5π, so the pointer points
	// straight up.
	a += (stepKnob-stepMin)*angleStep; 
	double sa = -Math.sin(a);
	double ca = Math.cos(a);
	int xd1 = x0+(int)(ca*(sizeKnob/4.));
	int yd1 = y0-(int)(sa*(sizeKnob/4.));
	int xd2 = x0+(int)(ca*(sizeKnob/2.));
	int yd2 = y0-(int)(sa*(sizeKnob/2.));
	g.setColor(Color.white);
	g.drawLine(xd1,yd1,xd2,yd2);
	// The arc below starts at 224° (lower left, matching ANGLE_MIN); Java measures degrees
	// counter-clockwise, so -270° sweeps clockwise to the lower right.
	g.setColor(getForeground());

        // draw outer scale (an arc)
	g.drawArc(x0-sizeScale/2,y0-sizeScale/2,sizeScale,sizeScale,
		  224,-270);

        // draw lines at bottom of outer scale
	double cosA = Math.cos(ANGLE_MIN);
	// Tick marks at both ends of the range run from the knob edge out to the scale arc.
	double sinA = -Math.sin(ANGLE_MIN);
	g.drawLine(x0+(int)(cosA*sizeKnob/2.), y0-(int)(sinA*sizeKnob/2.),
		   x0+(int)(cosA*sizeScale/2.), y0-(int)(sinA*sizeScale/2.));
	cosA = Math.cos(ANGLE_MAX);
	sinA = -Math.sin(ANGLE_MAX);
	g.drawLine(x0+(int)(cosA*sizeKnob/2.), y0-(int)(sinA*sizeKnob/2.),
		   x0+(int)(cosA*sizeScale/2.), y0-(int)(sinA*sizeScale/2.));

        // draw title
	if (title != null && !title.equals(""))
	{
	    FontMetrics fontMetrics = g.getFontMetrics();
	    x1 = x0-fontMetrics.stringWidth(title)/2;
	    y1 = height-fontMetrics.getDescent();
	    g.drawString(title,x1,y1);
	}
    }

    public Dimension preferredSize()
    {
	return new Dimension(width,height);
    }

    public Dimension minimumSize()
    {
	return new Dimension(width,height);
    }

    /**
     * Places the component so its dial centre (x0,y0) lands on p.
     */
    public void setCenter(Point p)
    {
	move(p.x-x0,p.y-y0);
	resize(width,height);
    }

    public int getValue()
    {
	return stepKnob;
    }

    public void setValue(int value)
    {
	stepKnob = value;
	repaint();
    }

    public void setTitle(String title)
    {
	this.title = title;
	repaint();
    }

    // set values and repaint
    public void setValues(int value,int min,int max)
    {
	setValues(value,min,max,null);
    }

    /**
     * Resetting stepOld keeps a value set here from posting an event on the next mouse release.
     */
    public void setValues(int value,int min,int max,String title)
    {
	stepKnob = value;
	stepMin = min;
	stepMax = max;
	this.title = title;
	angleStep = 3./2.*Math.PI/(stepMax-stepMin); // dial range
	stepOld = stepKnob;
	repaint();
    }

    // step knob when mouse clicked in knob
    int xD = -100, yD = -100;
    public boolean mouseDown(Event event, int xD, int yD)
    {
	this.xD = xD;
	this.yD = yD;
	stepKnob(xD,yD);
	return true;
    }

    // alter knob position When mouse dragged through knob
    public boolean mouseDrag(Event evt, int x, int y)
    {
	// Moves within 2 pixels of the press are ignored. After the first larger move, xD and yD are
	// parked at -100, so later drags inside the component always adjust.
	if (Math.abs(x-xD)>2 || Math.abs(y-yD)>2)
	{
	    xD = yD = -100;
	    adjustKnob(x,y);
	}
	return true;
    }

    // post action event when mouse up after the value changed
    public boolean mouseUp(Event event, int x, int y)
    {
	if (stepKnob != stepOld)
	{
	    // The event carries the knob itself; receivers read the new value with getValue.
	    Event eventX = new Event(this,Event.ACTION_EVENT,this);
	    getParent().postEvent(eventX);
	    stepOld = stepKnob;
	}
	return true;
    }

    // step knob when mouse clicked in knob
    private void stepKnob(int x,int y)
    {
        // determine position
	double dx = x-x0;
	// dy grows upward, as atan2 expects; only points within a circle of diameter width count.
	double dy = y0-y;
	// not in circle inside dial ring
	if (2.*Math.sqrt(dx*dx+dy*dy) >= width)
	    return;
	// Negation returns to paint's screen convention, where straight up is -π/2.
	double a = -Math.atan2(dy,dx);	// angle with x axis
	// atan2 lies in (-π, π]. Shifting angles above π/2 gives (-1.5π, 0.5π], which covers the whole
	// dial; lower left, 0.75π, becomes -1.25π.
	if (a > Math.PI/2) // combine -180-0 degr with 270-360 degr
	    a -= 2.*Math.PI;
	// scale mouse to knob angle
	a -= ANGLE_MIN;
	// Rounds to the nearest step: range 0..10, straight up gives a=0.75π=2.356, and
	// (2.356+0.236)/0.471=5.5, so step 5.
	int step = stepMin+(int)((a+angleStep/2.)/angleStep);
	if (step >= stepMin && step <= stepMax && step != stepKnob)
	{
	    // The press only picks a direction; the value moves one step toward it.
	    if (a < (stepKnob-stepMin)*angleStep)
		--stepKnob;
	    else
		++stepKnob;
	    repaint();
	}
    }

    // alter knob position When mouse dragged through knob
    private void adjustKnob(int x,int y)
    {
        // determine position
	double dx = x-x0;
	double dy = y0-y;
	// not in circle inside dial ring
	if (2.*Math.sqrt(dx*dx+dy*dy) >= width)
	    return;
	double a = -Math.atan2(dy,dx);	// angle with x axis
	if (a > Math.PI/2) // combine -180-0 degr with 270-360 degr
	    a -= 2.*Math.PI;
	// scale mouse to knob angle
	int step  = stepMin + 
	            (int)((a-ANGLE_MIN+angleStep/2.)/angleStep);
	// A drag jumps straight to the nearest step; angles outside the range give out-of-range steps
	// and are ignored.
	if (step >= stepMin && step <= stepMax && step != stepKnob)
	{
	    stepKnob = step;
	    repaint();
	}
    }

    public boolean hasBackground()
    {
	if (background == null)
	    return false;
	return true;
    }
}	// end of class Knob
