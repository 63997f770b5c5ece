/*
 * Applet that loads two background images on a worker thread, then shows the oscilloscope above
 * the circuit, set up for one of three experiments. init queues the images and start launches run.
 * run waits for the images, builds the panel on its first successful pass and applies the
 * experiment named by the "experiment" parameter. Without that parameter a button cycles through
 * the experiments. Circuit actions trigger a scope repaint.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;

public class Simulation extends Applet
    implements Runnable
{
    // Button labels
    static final String TO_EXP1 = "Go to part 1"; 
    static final String TO_EXP2 = "Go to part 2"; 
    static final String TO_EXP3 = "Go to part 3"; 
    String expNumber;

    Button changeExp;
    Oscilloscope scope;
    Circuit circuit;
    Panel mainPanel;
    Panel buttonPanel;
    Image imgScope,
    	  imgCircuit;
    MediaTracker tracker;	// for loading images
    Thread getImages;	// background thread class
    String message;		// displays during loading images

    public void init()
    {
	setBackground(Color.white);
	expNumber = getParameter("experiment");
	tracker = new MediaTracker(this);
	imgCircuit = getImage(getCodeBase(),getParameter("circuit"));
	imgScope = getImage(getCodeBase(),getParameter("oscilloscope"));
	// Both images share ID 0, so one waitForID covers both.
	tracker.addImage(imgCircuit,0);	// M_ID = 0
	tracker.addImage(imgScope,0);	// M_ID = 0
	// Starts loading without blocking.
	tracker.checkAll(true); // start loading
    }

    public void start()
    {
	System.out.println("Start entered");
	// stop clears the field, so a later start makes a new thread.
	if (getImages == null)
	{
	    getImages = new Thread(this);
	    getImages.start();
	}
    }

    public void stop()
    {
	System.out.println("Stop entered");
	if (getImages != null)
	{
	    getImages.stop();
	    getImages = null;
	}
    }

    // run checking and loading image files (backing images)
    public void run()
    {
	message = "Loading images";
	// paint shows message until run sets it to null.
	repaint();
	System.out.println(tracker.checkID(0));
	try
	{
	    tracker.waitForID(0);
	}
	catch (InterruptedException e)
	{
	    System.err.println("Error loading images");
	    message = "Error loading images";
	    imgCircuit = null;
	    imgScope = null;
	}
	
	if (tracker.isErrorID(0))
	{
	    System.err.println("Error loading images");
	    message = "Error loading images";
	    return;
	}
	else
	{
	    message = null;
	    System.out.println(tracker.checkID(0));
	    System.out.println("Loaded backgrounds");

// create objects that display in applet
	    System.out.println("mainPanel = "+mainPanel);
	    // The panel is built once; a later run returns here without re-applying the experiment.
	    if (mainPanel != null)
		return;
	    mainPanel = new Panel();
	    mainPanel.setLayout(new BorderLayout());
// append a panel with change experiment button
	    if (expNumber == null)
	    {
		// The button appears only without an experiment parameter, and the circuit then starts on
		// experiment 1.
		changeExp = new Button(TO_EXP2);
		Container box = new Panel();
		box.add(changeExp);
		mainPanel.add("North",box);
		expNumber = "1";
	    }

	    circuit = new Circuit(imgCircuit);
	    scope = new Oscilloscope(circuit,imgScope);

	    mainPanel.add("Center",scope);
	    mainPanel.add("South",circuit);

	    mainPanel.resize(mainPanel.preferredSize());
	    add(mainPanel);
	    mainPanel.validate();
	    resize(preferredSize());
	    validate();
	}
// set circuit to given experiment. Set scope values....
	if (expNumber.equals("1"))
	    initExp1();
	else if (expNumber.equals("2"))
	    initExp2();
	else if (expNumber.equals("3"))
	    initExp3();
        else
	    System.err.println("Unknown experiment number "+expNumber);
    }

    public void destroy()
    {
	System.out.println("Destroy entered");
    }

// user-interface applet event handler
    public boolean action(Event e,Object obj)
    {
	if (e.target == changeExp)
	{
	    String nextExp = changeExp.getLabel();
	    // The label names the experiment a press switches to; setting the next one makes the
	    // button cycle 1, 2, 3.
	    if (nextExp == TO_EXP1)
	    {
		changeExp.setLabel(TO_EXP2);
		initExp1();
	    }
	    else if (nextExp == TO_EXP2)
	    {
		changeExp.setLabel(TO_EXP3);
		initExp2();
	    }
	    else if (nextExp == TO_EXP3)
	    {
		changeExp.setLabel(TO_EXP1);
		initExp3();
	    }
	}
	else if (e.target == circuit)
	{
		// Circuit actions only need the scope redrawn.
		scope.repaint();
		return true;
	}
	else System.err.println("Simulation Action: Unknown Event"+e);
	return super.action(e,obj);
    }

    public void paint(Graphics g)
    {
	if (message == null)
	    return;
	g.drawString(message,20,20);
    }

    void initExp1()
    {
	System.out.println("Initializing exp1");
	circuit.setExperiment(1);
	scope.setMode(0);
	scope.repaint();
    }

    void initExp2()
    {
	System.out.println("Initializing exp2");
	circuit.setExperiment(2);
	scope.setMode(0);
	scope.repaint();
    }

    void initExp3()
    {
	System.out.println("Initializing exp3");
	circuit.setExperiment(3);
	// Experiment 3 alone puts the scope in mode 1.
	scope.setMode(1);
	scope.repaint();
    }
}
