/*
 * Models two loops, one built from la, ca and ra and the other from lb, cb and rb, coupled through
 * cc, and draws a panel where knobs set Ca, Cc and the drive frequency. Each knob event maps a
 * knob index to a component value, recomputes cached coefficients through reInit, repaints, and
 * posts an ACTION_EVENT to the parent. Experiment 1 uses eigenvalue weights from reInitA for a
 * decaying response. Experiments 2 and 3 use complex amplitudes from reInitB for a driven
 * response, and experiment 3 sweeps the drive frequency with t. probeA and probeB read these
 * cached fields and return a two-element range for each sample interval.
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

class Circuit extends Panel implements Probeable {
  final double sqrt2=Math.sqrt(2);
  int experiment;
  // Set up encoding for Ca
  // Discrete capacitor values on a 'log' scale 100pF, 110pF, 120pF, ... 1nF
  final double[] valCa={1e-10,1.1e-10,1.2e-10,1.3e-10,1.5e-10,1.6e-10,1.8e-10,
  2e-10,2.2e-10,2.4e-10,2.7e-10,3e-10,3.3e-10,3.6e-10,3.9e-10,4.2e-10,4.7e-10,
  5.1e-10,5.6e-10,6.2e-10,6.8e-10,7.5e-10,8.2e-10,9.1e-10,1e-09};
  /**
   * Knob indices 0..24 select one of valCa's 25 entries, and INIT_CA=12 selects 330pF.
   */
  final int MIN_CA=0;
  final int MAX_CA=24;
  final int INIT_CA=12;

  // Set up encoding for Cc
  // DCap should be 'log' scale 3.3nF, 3.9nF, 4.7nF, ... and are discrete
  final double[] valCc={3.3e-09,3.9e-09,4.7e-09,5.6e-09,6.8e-09,8.2e-09,1e-08,
  1.2e-08,1.5e-08,1.8e-08,2.2e-08,2.7e-08,3.3e-08,4.7e-08,5.6e-08};
  /**
   * Knob indices 0..14 select one of valCc's 15 entries, and INIT_CC=6 selects 10nF.
   */
  final int MIN_CC=0;
  final int MAX_CC=14;
  final int INIT_CC=6;

  // Set up DF, DF_DV
  final int MIN_F=700, MAX_F=1100,INIT_F=900; // 70-110K
  /**
   * The frequency knob index times DELTA_F gives Hz, so 700..1100 maps to 70..110kHz and 900 maps
   * to 90kHz. In experiment 3, DELTA_F*DF_DV adds 10kHz per unit of t.
   */
  final double DELTA_F=100;
  final int    DF_DV=100;

  Image background;
  Point labelOscPos = new Point(35,85);
  Point labelCaPos = new Point(328,27);
  Point labelCcPos = new Point(328,65);
  Point labelFPos = new Point(328,101);
  Knob knobCa;
  Point knobCaPos = new Point(249,24);
  Knob knobCc;
  Point knobCcPos = new Point(249,62);
  Knob knobF;   // Frequency
  Point knobFPos = new Point(249,98);
  Dimension knobSize = new Dimension(36,36);

  public static final Color COLOR_T = new Color(255,0,0);

  /**
   * Only ca and cc follow the knobs. setExperiment fixes la, lb, ra, rb and cb.
   */
  private double ca,cb,la,lb,ra,rb,cc;
  /**
   * f is the drive frequency in Hz. f0 is the angular drive frequency set by reInitB, and fp and
   * fm are the angular eigenfrequencies set by reInitA.
   */
  private double f,f0,fp,fm;
  private double aa1,ba1,ab1,bb1;
  /**
   * Real and imaginary parts of the complex steady-state amplitudes seen by probes A and B.
   */
  private double a2R, a2I, b2R, b2I;

  Circuit(Image background) {
    setLayout(null);
    this.background=background;

    knobCa = new Knob(INIT_CA,MIN_CA,MAX_CA,knobSize); // control by Ca
    knobCa.setBackgroundImage(this.background,knobCaPos,knobSize);
    knobCa.setKnobColor(COLOR_T);
    add(knobCa);
    knobCa.setCenter(knobCaPos);

    knobCc = new Knob(INIT_CC,MIN_CC,MAX_CC,knobSize); // control by Cc
    knobCc.setBackgroundImage(this.background,knobCcPos,knobSize);
    knobCc.setKnobColor(COLOR_T);
    add(knobCc);
    knobCc.setCenter(knobCcPos);

    knobF = new Knob(INIT_F,MIN_F,MAX_F,knobSize);
    knobF.setBackgroundImage(this.background,knobFPos,knobSize);
    knobF.setKnobColor(COLOR_T);
    add(knobF);
    knobF.setCenter(knobFPos);

    // This call must come last because it touches the knobs and sets every component value, all of
    // which are zero until then.
    setExperiment(1);
  }

  public Dimension preferredSize() {
    // Image.getWidth returns -1 while the background is still loading.
    return new Dimension(background.getWidth(this),background.getHeight(this));
  }

  public Dimension minimumSize() {
    return new Dimension(background.getWidth(this),background.getHeight(this));
  }

  public void update(Graphics g) {
    // Skips the default clear, since paint redraws the whole background anyway.
    this.paint(g);                                 // cancel out screen-clear
  }

  public void paint(Graphics g) {                  // My custom paint routine
    // prepareImage returns false until the image has loaded, and because this panel is the
    // observer it is repainted once loading finishes.
    if(!prepareImage(background,this))             // Has bg_image come in?
      return;
    g.drawImage(background,0,0,this);
    // Knobs built before the image arrived have no background yet, so each paint retries attaching
    // it.
    if(!knobCa.hasBackground()) knobCa.setBackgroundImage(background,knobCaPos,knobSize);
    if(!knobCc.hasBackground()) knobCc.setBackgroundImage(background,knobCcPos,knobSize);
    if(!knobF.hasBackground())  knobF.setBackgroundImage(background,knobFPos,knobSize);

    // Draw current capacitances
    g.setFont(new Font("TimesRoman",Font.PLAIN,11));
    FontMetrics fm = g.getFontMetrics();

    String str;
    // Draw Ca
    str = Notation.engineering(ca)+"F";
    // Centres the label horizontally on its point and drops it by half the font height.
    g.drawString(str,
    labelCaPos.x-fm.stringWidth(str)/2,
    labelCaPos.y + fm.getHeight()/2);

    // Draw Cc
    str = Notation.engineering(cc)+"F";
    g.drawString(str,
    labelCcPos.x-fm.stringWidth(str)/2,
    labelCcPos.y + fm.getHeight()/2);

    int x,y;

    // Draw oscillator
    if(experiment==1) {
      // Experiment 1 shows a square-wave glyph and a fixed label, because knobF is disabled and f
      // is not used.
      str="1V";
      g.setColor(Color.darkGray);
      g.drawString(str,labelOscPos.x,labelOscPos.y + fm.getAscent()/2);
      x = labelOscPos.x + fm.stringWidth(str + " ");
      y = labelOscPos.y;
      drawWave(g,1,x,y);                      // i.e. 0 for wave, 1 for square-wave

      // Restore colour
      g.setColor(getForeground());

      // Draw frequency
      str = "10Hz";
      g.drawString(str,
      labelFPos.x-fm.stringWidth(str)/2,
      labelFPos.y+fm.getHeight()/2);
    }
    else if(experiment==2) {
      str="1V";
      g.setColor(Color.darkGray);
      g.drawString(str,labelOscPos.x,labelOscPos.y + fm.getAscent()/2);
      x = labelOscPos.x + fm.stringWidth(str + " ");
      y = labelOscPos.y;
      drawWave(g,0,x,y);                      // i.e. 0 for wave, 1 for square-wave
      // Restore colour
      g.setColor(getForeground());

      // Draw frequency
      str = Notation.engineering(f)+"Hz";
      g.drawString(str,
      labelFPos.x-fm.stringWidth(str)/2,
      labelFPos.y+fm.getHeight()/2);
    }
    else if(experiment==3) {
      str="1V";
      g.setColor(Color.darkGray);
      g.drawString(str,labelOscPos.x,labelOscPos.y + fm.getAscent()/2);
      x = labelOscPos.x + fm.stringWidth(str + " ");
      y = labelOscPos.y;
      drawWave(g,0,x,y);                      // i.e. 0 for wave, 1 for square-wave
      // Restore colour
      g.setColor(getForeground());

      // Draw frequency
      str = Notation.engineering(f)+"Hz + "+Notation.engineering(DELTA_F*DF_DV)+"Hz/V";
      // The label also shows the sweep rate of 10kHz.
      g.drawString(str,
      labelFPos.x-fm.stringWidth(str)/2,
      labelFPos.y+fm.getHeight()/2);
    }
  }

  private void drawWave(Graphics g, int square, int x, int y) {
    if(square==0) {
      int xp=x,yp=y;
      // Plots 11 points from x to x+10 with phase pi*i/5, which makes one full sine period 3
      // pixels high on each side. Screen y grows downward, hence the subtraction.
      for(int i=0; i<=10; i++) {
        int xn=x+i;
        int yn=(int)(y-3.0*Math.sin(Math.PI*i/5.0));
        g.drawLine(xp,yp,xn,yn);
        xp=xn; yp=yn;
      }
    }
    else {
      // Square wave
      g.drawLine(x,y,x,y-3);
      // One square period 10 pixels wide, swinging 3 pixels above and below y.
      g.drawLine(x,y-3,x+5,y-3);
      g.drawLine(x+5,y-3,x+5,y+3);
      g.drawLine(x+5,y+3,x+10,y+3);
      g.drawLine(x+10,y+3,x+10,y);
    }
  }

  public boolean action(Event event,Object arg) {
    if(event.target==knobCa) {
      setCa(indToCa(knobCa.getValue()));
      Event e = new Event(this,Event.ACTION_EVENT,this);
      getParent().postEvent(e);
      return true;
    }
    else if(event.target==knobCc) {
      setCc(indToCc(knobCc.getValue()));
      Event e = new Event(this,Event.ACTION_EVENT,this);
      getParent().postEvent(e);
      return true;
    }
    else if(event.target==knobF) {
      // In experiment 1, frequency knob events are consumed but leave f unchanged.
      if(experiment != 1) {
        setF(indToF(knobF.getValue()));
        Event e = new Event(this,Event.ACTION_EVENT,this);
        getParent().postEvent(e);
      }
      return true;
    }
    else System.err.println("Circuit Action: Unknown Event"+event);
    // Targets that are not knobs are logged and then passed to the superclass.
    return super.action(event,arg);
  }

  /**
   * Clamps out-of-range indices to the table ends instead of throwing.
   */
  private double indToCa(int val) {
    if(val<MIN_CA) val=MIN_CA;
    else if(val>MAX_CA) val = MAX_CA;
    return valCa[val];
  }
  private double indToCc(int val) {
    if(val<MIN_CC) val=MIN_CC;
    else if(val>MAX_CC) val = MAX_CC;
    return valCc[val];
  }

  private double indToF(int val) {
    if(val < MIN_F)
      val = MIN_F;
    else if(val > MAX_F)
      val = MAX_F;
    // For example, index 900 gives 90000Hz.
    return DELTA_F*val;
  }

  /**
   * Experiment 1 needs eigenmodes, while experiments 2 and 3 need the driven response at f with no
   * offset.
   */
  private void reInit() {
    if(experiment==1) reInitA();
    else reInitB(0);
  }

  private void reInitA() {         // Sets up the coefficients for cached poles
    double k = (ca+cc)/(la*ca*cc);
    double Mkj = 1/(la*cc);
    double l = (cb+cc)/(lb*cb*cc);
    double Mlj = 1/(lb*cc);
    double Ra = ra/la;
    double Rb = rb/lb;
    // Discriminant of the 2x2 system [[k,-Mkj],[-Mlj,l]]. g1 and g2 are its eigenvalues, so g1 is
    // always at least g2.
    double det = Math.sqrt(((k-l)*(k-l) + 4*Mkj*Mlj));
    double g1 = 0.5*(k+l + det);  // Eigen values
    double g2 = 0.5*(k+l - det);
    // Square roots give angular frequencies. With the defaults (ca=cb=330pF, cc=10nF, la=lb=10mH),
    // k=l=3.1303e11 and det=2e10, so fp is about 568400 rad/s (90.5kHz) and fm is about 550500
    // rad/s (87.6kHz).
    fp = Math.sqrt(g1);
    fm = Math.sqrt(g2);
    // aa1+ba1 always equals 1. With the defaults, aa1=ba1=0.5, ab1=0.5 and bb1=-0.5, so probe A
    // sees the two modes summed and probe B sees their difference, which shows as beats.
    aa1 =  (g2-k)/(g2-g1);
    ba1 =  -(g1-k)/(g2-g1);
    ab1 =  aa1*(g1-k)/Mkj;
    bb1 =  ba1*(g2-k)/Mkj;
  }

  private void reInitB(double df) {// Sets up the coefficients for cached poles
    f0 = 2*Math.PI*(f+df);
    // a1 = a1r + j*a1i is loop a's series term at f0 scaled by cc, and a2 is the same for loop b.
    double a1r = (-la*f0*f0 + 1/ca + 1/cc)*cc;
    double a1i = ra*f0*cc;
    double a2r = (-lb*f0*f0 + 1/cb + 1/cc)*cc;
    double a2i = rb*f0*cc;
    // det + j*deti equals 1 - a1*a2, written out from the complex product.
    double det = 1 - a1r*a2r + a1i*a2i;
    double deti = (-a1r*a2i - a1i*a2r);
    // Note that ca appears several times and must be dissociated
    a2R = (1 + (a2r*det + a2i*deti)*cc/(ca*(det*det + deti*deti)));
    b2R = (-cc * det/(cb * (det*det + deti*deti)));
    a2I = (cc*(a2i*det - a2r*deti)/(ca*(det*det + deti*deti)));
    b2I = (cc * deti/(cb * (det*det + deti*deti)));
    // Compensate for 'exp's in getAmps
    a2R *= sqrt2;
    b2R *= sqrt2;
    a2I *= sqrt2;
    b2I *= sqrt2;
  }

  /**
   * A floor of 100pF keeps ca away from zero, since reInitA and reInitB both divide by it.
   */
  void setCa(double ca) {
    this.ca = ca;
    if(this.ca<1e-10)
      this.ca = 1e-10;
    reInit();
    repaint();
  }

  void setCc(double cc) {
    this.cc = cc;
    if(this.cc<1e-10)
      this.cc = 1e-10;
    reInit();
    repaint();
  }

  void setF(double f) {
    this.f = f;
    if(this.f<100)
      this.f = 100;
    reInit();
    repaint();
  }

  /**
   * Every call resets all components and knobs to their defaults, whatever experiment is chosen.
   */
  void setExperiment(int i) {
    f = indToF(INIT_F);
    knobF.setValue(INIT_F);
    ca = valCa[INIT_CA];
    knobCa.setValue(INIT_CA);
    cb = 3.3e-10;
    cc = valCc[INIT_CC];
    knobCc.setValue(INIT_CC);
    la = 1e-2;
    lb = 1e-2;
    ra = 13.0;
    rb = 10.0;

    // An invalid index is logged, and the previous experiment stays active with its values reset.
    if(i!=1 && i!=2 && i!=3)
      System.err.println("Experiment index must be 1 or 2");
    else
      this.experiment = i;

    if(this.experiment == 1)
      knobF.disable();
    else
      knobF.enable();

    reInit();
    repaint();
  }

  public double[] probeA(double t, double dt) {
    double[] val;
    // Experiment 3 recomputes the amplitudes for the frequency at time t, which overwrites f0 and
    // the a2/b2 fields. For example, t=0.5 adds 5kHz. Each probe recomputes on its own, so the
    // order of calls to probeA and probeB does not matter.
    if(experiment == 3) reInitB(DELTA_F*DF_DV*t);

    if(experiment == 1) val = getAmp1(aa1,ba1,t,dt);
    else if(experiment == 2) val = getAmp2(a2R,a2I,t,dt);
    else val = getAmp3(a2R,a2I,t,dt);
    return val;
  }

  public double[] probeB(double t, double dt) {
    double[] val;
    if(experiment == 3) reInitB(DELTA_F*DF_DV*t);

    if(experiment == 1) val = getAmp1(ab1,bb1,t,dt);
    else if(experiment == 2) val = getAmp2(b2R,b2I,t,dt);
    else val = getAmp3(b2R,b2I,t,dt);
    return val;
  }

  /**
   * Returns {low, high}. The two entries are equal when the waveform is resolved at step dt, and
   * form a symmetric envelope when it is not.
   */
  double[] getAmp1(double a, double b, double t, double dt) {
    double[] val = new double[2];

    // A mode counts as resolved only if a step covers less than half its period.
    if(dt*fp<Math.PI &&
    dt*fm<Math.PI) {
      val[0] = a*Math.sin(fp*t) + b*Math.sin(fm*t);
      val[0] *= Math.exp(-500*t);
      val[1] = val[0];
    }
    else if(dt*Math.abs(fp-fm)<2*Math.PI) {
      // Writing fp and fm as m±d gives (a+b)·sin(mt)·cos(dt) + (a-b)·cos(mt)·sin(dt), so the sum
      // of the absolute terms bounds the signal while the beat itself is still resolved.
      double cp = Math.cos((fp-fm)*t/2);
      double sp = Math.sin((fp-fm)*t/2);
      double r = Math.exp(-500*t);
      val[1] = (Math.abs((a+b)*cp) + Math.abs((a-b)*sp))*r;
      val[0]=(-val[1]);
    }
    else {
      // When even the beat is too fast to resolve, |a|+|b| bounds the sum at any phase.
      double r = Math.exp(-500*t);
      val[1] = (Math.abs(a)+Math.abs(b))*r;
      val[0]=(-val[1]);
    }
    return val;
  }

  double[] getAmp2(double a, double b, double t, double dt) {
    double[] val = new double[2];

    if(dt*f0<Math.PI) {
      // This is the real part of (a+jb)·e^(j·f0·t).
      val[0] = a*Math.cos(f0*t) - b*Math.sin(f0*t);
      val[1] = val[0];
    }
    else {
      // The phasor magnitude bounds the sinusoid at any phase.
      val[1] = Math.sqrt(a*a + b*b);
      val[0]=(-val[1]);
    }
    return val;
  }

  /**
   * A swept drive is always shown as its envelope, whatever dt is.
   */
  double[] getAmp3(double a, double b, double t, double dt) {
    double[] val = new double[2];

    val[1] = Math.sqrt(a*a + b*b);
    val[0]=(-val[1]);
    return val;
  }
}
