import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

// Shows recorded data sets, named by the applet's parameters, on the oscilloscope
public class Measurement extends Applet
{
    Oscilloscope scope;
    Dataset dataset;
    Image imgScope;
    String message;		// displays when the image fails to load

    public void init()
    {
	setBackground(Color.white);
	MediaTracker tracker = new MediaTracker(this);
	imgScope = getImage(getCodeBase(),getParameter("oscilloscope"));
	tracker.addImage(imgScope,0);	// M_ID = 0
	try
	{
	    // waitForID blocks until the image has loaded or failed; an interrupt falls through to the
	    // check below, which then finds the image unfinished.
	    tracker.waitForID(0);
	}
	catch (InterruptedException e)
	{
	}
	// On either failure scope and dataset stay null and nothing is added, so paint shows only the
	// message.
	if (tracker.isErrorID(0) || !tracker.checkID(0))
	{
	    System.err.println("Error loading images");
	    message = "Error loading images";
	    return;
	}

// data set i: file data<i> (one value a line), name item<i>, points per second scale<i>
	int n = Integer.parseInt(getParameter("datasets"));
	dataset = new Dataset(this,n);
	for (int i=1; i<=n; i++)
	    dataset.addDataset(getParameter("data"+i),getParameter("item"+i),
			       Double.valueOf(getParameter("scale"+i)).doubleValue());
	scope = new Oscilloscope(dataset,imgScope);

	setLayout(new BorderLayout());
	add("Center",scope);
	add("South",dataset);
    }

// user-interface applet event handler
    public boolean action(Event e,Object obj)
    {
	// The Dataset panel posts an action when a channel's choice changes; redrawing the scope shows
	// the newly picked set.
	if (e.target == dataset)
	{
	    scope.repaint();
	    return true;
	}
	return super.action(e,obj);
    }

    public void paint(Graphics g)
    {
	if (message == null)
	    return;
	g.drawString(message,20,20);
    }
}
