/*
 * Lets the user pick, for each of two channels, one of up to n external data series loaded from
 * URLs relative to the applet's code base. addDataset fills the data and scale arrays and both
 * Choice menus in step, so a menu index is also the array index. The action handler records the
 * selected indices and notifies the parent, and probeA and probeB turn a time window into a sample
 * range of the chosen series.
 */
import java.applet.Applet;
import java.awt.Choice;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.net.MalformedURLException;
import java.net.URL;

class Dataset extends Panel implements Probeable {
  URL codeBase;
  // Cached input variables
  int noDataset,noDatasetMax;
  ExternData[] data;
  double[] scale;
  // Choice widget
  Choice channelA,channelB;
  int indexA,indexB;
  double scaleA,scaleB;

  Dataset(Applet app, int n) {
    codeBase = app.getCodeBase();
    noDatasetMax = n;
    noDataset = 0;
    data = new ExternData[n];
    scale = new double[n];
    channelA = new Choice();
    channelB = new Choice();
    setLayout(new GridLayout(2,2));
    add(new Label("Select data source for channel A"));
    add(new Label("Select data source for channel B"));
    add(channelA);
    add(channelB);
  }

  /**
   * Adds nothing once the arrays are full.
   */
  void addDataset(String name, String item, double scaleIn) {
    // data array must not be full
    if(noDataset >= noDatasetMax)
      return;

    try {
      data[noDataset] = new ExternData(new URL(codeBase,name));
    }
    catch(MalformedURLException e) {
      System.out.println("Dataset.addDataset: bad URL: "+name);
      return;
    }

    if(item != null) {
      channelA.addItem(item);
      channelB.addItem(item);
    }
    else {
      channelA.addItem(name);
      channelB.addItem(name);
    }

    //  amount by which to expand/contract points in this series
    scale[noDataset]=scaleIn ;

    // Each addition resets the selections to A on the first series and B on the second, once a
    // second series exists.
    indexA=0;
    channelA.select(indexA);
    indexB=(noDataset>0)?1:0;
    channelB.select(indexB);
    noDataset++;
  }

  public boolean action(Event event, Object arg) {// Must be action(Event,O) for Choice menu
    if(event.target==channelA) {
      indexA = channelA.getSelectedIndex();
      Event e = new Event(this,Event.ACTION_EVENT,this);
      getParent().postEvent(e);
      return true;
    }
    else if(event.target==channelB) {
      indexB = channelB.getSelectedIndex();
      Event e = new Event(this,Event.ACTION_EVENT,this);
      getParent().postEvent(e);
      return true;
    }
    else System.err.println("Dataset:action: Unknown Event"+event);
    return false;
  }

  public double[] probeA(double t, double dt) {
    return getAmp(indexA,t,dt);
  }

  public double[] probeB(double t, double dt) {
    return getAmp(indexB,t,dt);
  }

  /**
   * scale converts time to sample index. For example, with scale 1000, t=0.0123 and dt=0.001, the
   * range is samples 12..13.
   */
  double[] getAmp(int i, double t, double dt) {
    int jmin = (int) Math.round(t*scale[i]);
    int jmax = (int) Math.round((t+dt)*scale[i]);
    return data[i].getDataValRange(jmin,jmax);
  }
}
