/*
 * Plots two probed channels as an oscilloscope trace over a 10x10 grid, with scale readouts and,
 * while the mouse is held, the time and voltages under the pointer. Each column maps to a time
 * through xScale and xShift. paint asks the Probeable for a value pair per column and channel and
 * turns them into rows through that channel's scale and shift. update redraws through an offscreen
 * image only when no pointer readout is set. During a press it just draws the readout over the
 * existing picture, and release clears it so the next update redraws everything.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public class OscilloscopeScreen extends Canvas
{
    Probeable p;
    // screen size and placement
    private int xOrigin,yOrigin;
    private int xSize,ySize;
    private int xShift,yShiftA,yShiftB;
    // scaling between screen pixels and seconds or volts
    private double xScale,yScaleA,yScaleB;
    String xScaleTitle="s/div",
           yScaleATitle="V/div",
	   yScaleBTitle="V/div";
    String posInfoA,posInfoB;
    final int N_DIV=10;
    Image offScrImg;
    Color colorX,colorA,colorB;

    OscilloscopeScreen(Probeable prb,Dimension dim)
    {
	this(prb,0,0,dim.width,dim.height);
    }

    OscilloscopeScreen(Probeable prb,int xOff,int yOff,int xS,int yS)
    {
	resize(xS,yS);
	p = prb;
	xOrigin = xOff;
	yOrigin = yOff;
	xSize = xS;
	ySize = yS;
	// xScale is seconds per pixel, yScaleA and yScaleB pixels per volt; these defaults make the
	// width one second and the height one volt.
	xScale = 1./xSize;
	yScaleA = ySize;
	yScaleB = ySize;
	posInfoA = "";
	posInfoB = "";
	repaint();
    }

    public void setCenter(Point center)
    {
	reshape(center.x-xSize/2,center.y-ySize/2,xSize,ySize);
    }

    void setXScale(double xSecondsDiv,String xSTitle)
    {
	// The argument is the time across the full width, and drawInfo shows a tenth of it per
	// division: 0.01 on 200 pixels gives 5e-5 s per pixel and a 0.001 readout.
	xScale = (xSecondsDiv/xSize);
	xScaleTitle = xSTitle;
	repaint();
    }

    void setYScaleA(double yVoltsDiv,String yVTitle)
    {
	// Likewise the argument is the voltage across the full height.
	yScaleA = (ySize/yVoltsDiv);
	yScaleATitle = yVTitle;
	repaint();
    }

    void setYScaleB(double yVoltsDiv,String yVTitle)
    {
	yScaleB = (ySize/yVoltsDiv);
	yScaleBTitle = yVTitle;
	repaint();
    }

    void setYShiftA(double yShift /* fraction of screen height */)
    {
	// Pixels by which channel A's zero row rises above the bottom edge; 0.5 puts it mid-screen.
	yShiftA = (int)(yShift*ySize);
	repaint();
    }

    void setYShiftB(double yShift /* fraction of screen height */)
    {
	yShiftB = (int)(yShift*ySize);
	repaint();
    }

    void setXShift(double xShift /* fraction of screen width */)
    {
	this.xShift = (int)(xShift*xSize);
	repaint();
    }

    void setChXColor(Color cClr)
    {
	colorX = cClr;
    }

    void setChAColor(Color cClr)
    {
	colorA = cClr;
    }

    void setChBColor(Color cClr)
    {
	colorB = cClr;
    }

    // no flashing but no erasing
    public void update(Graphics g)
    {
	// Created once, at the screen's size, on the first update.
	if (offScrImg == null)
	    offScrImg = createImage(xSize,ySize);

	Color savedColor = g.getColor();
	if (posInfoA.length()==0 && posInfoB.length()==0)
	{
// draw into offscreen image
	    Graphics ig = offScrImg.getGraphics();
	    ig.setColor(savedColor);
	    ig.setFont(g.getFont());
	    paint(ig);
// draw onto screen
	    g.drawImage(offScrImg,xOrigin,yOrigin,this);
	    ig.dispose();
	}
        else
	{
// draw only information over previous (preserved) trace
	    drawInfo(g);
	}
    }

    public void paint(Graphics g)
    {
	double value[];
	
	g.setColor(Color.black);
// erase old display
	g.fillRect(xOrigin,yOrigin,xSize,ySize);

// draw screen, divisions, etc
	drawScreen(g);

	// draw traces
	int xLast,yLastAMin,yLastAMax,yLastBMin,yLastBMax;
	// The values probed at time 0 seed the previous span for column 1.
	xLast=xOrigin+1;	// border is at xOrigin

	// A-channel probe
	value = p.probeA(0.,xScale);
	// voltage is positive if up
	yLastAMin = (int)((yOrigin+ySize)-yShiftA-value[0]*yScaleA);
	// Row = bottom edge minus shift minus volts times pixels per volt, so higher voltages sit
	// higher on screen.
	yLastAMax = (int)((yOrigin+ySize)-yShiftA-value[1]*yScaleA);

	// B-channel probe
	value = p.probeB(0.,xScale);
	// voltage is positive if up
	yLastBMin = (int)((yOrigin+ySize)-yShiftB-value[0]*yScaleB);
	yLastBMax = (int)((yOrigin+ySize)-yShiftB-value[1]*yScaleB);

	int xPointer,yPointerAMin,yPointerAMax,yPointerBMin,yPointerBMax;
	for (int x=1; x<xSize; x++)
	{
	    // xShift pixels move time zero to the right.
	    double time = (x-xShift)*xScale;
	    xPointer = xOrigin+x;
	    // A-channel probe
	    g.setColor(colorA);
	    value = p.probeA(time,xScale);
	    // voltage is positive if up
	    yPointerAMin = (int)((yOrigin+ySize)-yShiftA-value[0]*yScaleA);
	    yPointerAMax = (int)((yOrigin+ySize)-yShiftA-value[1]*yScaleA);
	    // After the swap, Min is the upper row, since rows grow downward.
	    if (yPointerAMin > yPointerAMax) // swap
	    {
		int swap = yPointerAMin;
		yPointerAMin = yPointerAMax;
		yPointerAMax = swap;
	    }
	    // A span wholly below the previous one is joined from the previous top to the new bottom.
	    // One wholly above is joined from the previous bottom to the new top. Overlap gets a
	    // vertical line. Example: previous rows 40..44, new 50..52, gives a line from (xLast,40)
	    // to (x,52).
	    if (yPointerAMin > yLastAMax)
		g.drawLine(xLast,yLastAMin,xPointer,yPointerAMax);
	    else if (yPointerAMax < yLastAMin)
		g.drawLine(xLast,yLastAMax,xPointer,yPointerAMin);
	    else
		g.drawLine(xPointer,yPointerAMin,xPointer,yPointerAMax);
	    yLastAMin = yPointerAMin;
	    yLastAMax = yPointerAMax;
	    // B-channel probe
	    g.setColor(colorB);
	    value = p.probeB(time,xScale);
	    // voltage is positive if up
	    yPointerBMin = (int)((yOrigin+ySize)-yShiftB-value[0]*yScaleB);
	    yPointerBMax = (int)((yOrigin+ySize)-yShiftB-value[1]*yScaleB);
	    if (yPointerBMin > yPointerBMax) // swap
	    {
		int swap = yPointerBMin;
		yPointerBMin = yPointerBMax;
		yPointerBMax = swap;
	    }
	    if (yPointerBMin > yLastBMax)
		g.drawLine(xLast,yLastBMin,xPointer,yPointerBMax);
	    else if (yPointerBMax < yLastBMin)
		g.drawLine(xLast,yLastBMax,xPointer,yPointerBMin);
	    else
		g.drawLine(xPointer,yPointerBMin,xPointer,yPointerBMax);
	    yLastBMin = yPointerBMin;
	    yLastBMax = yPointerBMax;
	    xLast = xPointer;
	}

	// draw info onto screen (onto frame)
	drawInfo(g);

	g.setColor(getForeground());
    }

    /**
     * Time scale at bottom right, inset by the width of "AA"; channel B scale at bottom left with
     * A one line above; pointer readouts at top left, A above B.
     */
    private void drawInfo(Graphics g)
    {
// draw info at bottom of screen:
// X-units at right, B-units at left, A-units at left just above
	Font font = g.getFont();
	FontMetrics fMetric = g.getFontMetrics(font);
	int infoBaseLine = yOrigin+ySize-fMetric.getHeight()/2;
	g.setColor(colorX);
	// xSize·xScale is the time across the screen; dividing by N_DIV gives one division.
	String info = Notation.engineering(xSize*xScale/N_DIV)+
	              xScaleTitle+"/div";
	g.drawString(info,
		     xOrigin+xSize-fMetric.stringWidth(info+"AA"),
		     infoBaseLine);
	g.setColor(colorB);
	int infoPosX = xOrigin+fMetric.stringWidth("AA");
	// ySize/yScaleB is the voltage over the full height.
	info = Notation.engineering(ySize/(yScaleB*N_DIV))+
	              yScaleBTitle+"/div";
	g.drawString(info,
		     infoPosX,
		     infoBaseLine);
	g.setColor(colorA);
	infoBaseLine -= fMetric.getHeight();
	info = Notation.engineering(ySize/(yScaleA*N_DIV))+
	              yScaleATitle+"/div";
	g.drawString(info,
		     infoPosX,
		     infoBaseLine);

	infoPosX = xOrigin+fMetric.stringWidth("AA");
	infoBaseLine = fMetric.getHeight();
	g.setColor(colorA);
	g.drawString(posInfoA,infoPosX,infoBaseLine);
	infoBaseLine += fMetric.getHeight();
	g.setColor(colorB);
	g.drawString(posInfoB,infoPosX,infoBaseLine);
	g.setColor(getForeground());
    }

    private void drawScreen(Graphics g)
    {
	g.setColor(Color.gray);
	int x1,y1;
	// Draws the N_DIV-1 interior lines each way.
	for (int i=1; i<N_DIV; i++)
	{
	    x1 = xOrigin+i*xSize/N_DIV;
	    y1 = yOrigin+i*ySize/N_DIV;
	    g.drawLine(x1,yOrigin,x1,yOrigin+ySize);
	    g.drawLine(xOrigin,y1,xOrigin+xSize,y1);
	}
    }

    public boolean mouseDown(Event event, int x, int y)
    {
	// reproduce transformations used in drawing
	double vA = ((yOrigin+ySize)-y-yShiftA)/yScaleA;
	// Inverts paint's row and column formulas.
	double vB = ((yOrigin+ySize)-y-yShiftB)/yScaleB;
	double time = (x-xShift)*xScale;
	posInfoA = "("+Notation.engineering(time)+xScaleTitle+","+
	    Notation.engineering(vA)+yScaleATitle+")";
	posInfoB = "("+Notation.engineering(time)+xScaleTitle+","+
	    Notation.engineering(vB)+yScaleBTitle+")";
	repaint();
	return true;
    }

    public boolean mouseUp(Event event, int x, int y)
    {
	// Empty readouts make the next update redraw the full trace, erasing the text.
	posInfoA = "";
	posInfoB = "";
	repaint();
	return true;
    }
}
