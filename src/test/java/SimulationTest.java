import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class SimulationTest {
  // The lab's circuits at the knobs' start: L = 10mH, Ca = Cb = 330pF, Cc = 10nF.
  // Normal modes of two equal LC circuits coupled by Cc (rad/s).
  static final double W1 = Math.sqrt(1/(1e-2*3.3e-10));
  static final double W2 = Math.sqrt(1/(1e-2*3.3e-10) + 2/(1e-2*1e-8));

  static Simulation start(String... params) throws Exception {
    // The caller's params go after the defaults; a later put replaces an earlier one, so
    // start("circuit","missing.png") overrides the circuit image.
    String[] all = new String[params.length+4];
    all[0] = "circuit"; all[1] = "circuit.png";
    all[2] = "oscilloscope"; all[3] = "oscilloscope.png";
    System.arraycopy(params,0,all,4,params.length);
    Simulation sim = TestHost.host(new Simulation(),all);
    // run is called in the test thread, so it has finished before any probe.
    sim.run();
    return sim;
  }

  // the user turns a knob and lets go of it
  static void turn(Knob knob, int value) {
    knob.setValue(value);
    knob.mouseUp(null,0,0);
  }

  static void press(Simulation sim) {
    sim.changeExp.postEvent(new Event(sim.changeExp,Event.ACTION_EVENT,sim.changeExp.getLabel()));
  }

  static int[] picture(Circuit circuit) {
    BufferedImage img = new BufferedImage(400,130,BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    circuit.paint(g);
    g.dispose();
    return img.getRGB(0,0,400,130,null,0,400);
  }

  // frequencies (Hz) of the local maxima of amp, sampled at hz[i]
  static List<Double> peaks(double[] hz, double[] amp) {
    List<Double> found = new ArrayList<Double>();
    for(int i=1; i<amp.length-1; i++)
      if(amp[i]>amp[i-1] && amp[i]>=amp[i+1])
        found.add(hz[i]);
    return found;
  }

  static void assertNormalModes(List<Double> found) {
    assertEquals(found.toString(),2,found.size());
    // 100Hz tolerance around 87.6kHz and 90.5kHz; the two modes are about 2.8kHz apart.
    assertEquals(W1/(2*Math.PI),found.get(0),100);
    assertEquals(W2/(2*Math.PI),found.get(1),100);
  }

  @Test public void partOneShowsTheDecayingBeatThatCaAndCcSet() throws Exception {
    Simulation sim = start();
    Circuit circuit = sim.circuit;
    Probeable shown = sim.scope.screen.p;
    assertEquals(1,circuit.experiment);
    assertEquals(1,circuit.knobF.disabled);
    // a pixel that holds many periods but a small part of a beat: the envelope
    double dt = 1e-5;
    double beat = 2*Math.PI/(W2-W1);
    assertEquals(1,shown.probeA(0,dt)[1],1e-6);
    assertEquals(0,shown.probeB(0,dt)[1],1e-6);
    // At half a beat all the energy sits in B; the envelope decays as exp(-500t), about 0.92
    // there.
    assertEquals(0,shown.probeA(beat/2,dt)[1],0.01);
    assertEquals(Math.exp(-500*beat/2),shown.probeB(beat/2,dt)[1],0.01);
    assertEquals(Math.exp(-500*beat),shown.probeA(beat,dt)[1],0.01);
    assertEquals(0,shown.probeB(beat,dt)[1],0.01);

    // Cc = 15nF: a slower beat
    turn(circuit.knobCc,8);
    // Cc = 15nF gives W2 about 562,400 rad/s, a beat of about 0.53ms.
    beat = 2*Math.PI/(Math.sqrt(1/(1e-2*3.3e-10) + 2/(1e-2*1.5e-8))-W1);
    assertEquals(0,shown.probeA(beat/2,dt)[1],0.01);
    assertEquals(Math.exp(-500*beat/2),shown.probeB(beat/2,dt)[1],0.01);

    // Ca = 470pF detunes A from B: A keeps its energy
    int[] before = picture(circuit);
    turn(circuit.knobCa,16);
    assertTrue(shown.probeA(beat/2,dt)[1] > 0.5);
    assertFalse(Arrays.equals(before,picture(circuit)));
  }

  @Test public void theButtonStepsThroughPartsTwoAndThreeToTheSameResonances() throws Exception {
    Simulation sim = start();
    Circuit circuit = sim.circuit;
    assertEquals(Simulation.TO_EXP2,sim.changeExp.getLabel());

    // part 2: a sine at f from the F knob, largest at the normal modes
    press(sim);
    assertEquals(Simulation.TO_EXP3,sim.changeExp.getLabel());
    assertEquals(2,circuit.experiment);
    assertEquals(0,circuit.knobF.disabled);
    assertEquals(Oscilloscope.X_TIME,sim.scope.xMode);
    // One sample for every F knob step, MIN_F to MAX_F inclusive.
    int n = circuit.MAX_F-circuit.MIN_F+1;
    double[] hz = new double[n], a = new double[n], b = new double[n];
    for(int i=0; i<n; i++) {
      turn(circuit.knobF,circuit.MIN_F+i);
      hz[i] = circuit.DELTA_F*(circuit.MIN_F+i);
      a[i] = sim.scope.screen.p.probeA(0,1)[1];
      b[i] = sim.scope.screen.p.probeB(0,1)[1];
    }
    assertNormalModes(peaks(hz,a));
    assertNormalModes(peaks(hz,b));

    // part 3: x in volts sweeps the drive at f + 10kHz/V
    press(sim);
    assertEquals(Simulation.TO_EXP1,sim.changeExp.getLabel());
    assertEquals(3,circuit.experiment);
    assertEquals(Oscilloscope.X_VOLT,sim.scope.xMode);
    assertEquals("V",sim.scope.screen.xScaleTitle);
    turn(circuit.knobF,800);
    n = 300;
    hz = new double[n]; a = new double[n]; b = new double[n];
    for(int i=0; i<n; i++) {   // as the screen probes, pixel by pixel
      double volt = i*0.01;
      // F knob 800 is 80kHz; volts 0 to 2.99 sweep 80 to 109.9kHz, taking in both modes.
      hz[i] = 80e3 + 10e3*volt;
      a[i] = sim.scope.screen.p.probeA(volt,0.01)[1];
      b[i] = sim.scope.screen.p.probeB(volt,0.01)[1];
    }
    assertNormalModes(peaks(hz,a));
    assertNormalModes(peaks(hz,b));

    press(sim);
    assertEquals(Simulation.TO_EXP2,sim.changeExp.getLabel());
    assertEquals(1,circuit.experiment);
    assertEquals(Oscilloscope.X_TIME,sim.scope.xMode);
  }

  @Test public void theExperimentParameterFixesThePart() throws Exception {
    Simulation sim = start("experiment","3");
    // With the part fixed there is no button to change it.
    assertNull(sim.changeExp);
    assertEquals(3,sim.circuit.experiment);
    assertEquals(Oscilloscope.X_VOLT,sim.scope.xMode);
  }

  @Test public void anUnknownPartAndMissingImagesAreReported() throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream said = new ByteArrayOutputStream();
    // Autoflush, so the message is in the buffer when checked.
    System.setErr(new PrintStream(said,true));
    try {
      // This applet is not kept; only what it prints to System.err is checked below.
      start("experiment","4");
      Simulation sim = start("circuit","missing.png");
      assertEquals("Error loading images",sim.message);
      assertNull(sim.mainPanel);
    }
    finally {
      System.setErr(err);
    }
    assertTrue(said.toString(),said.toString().contains("Unknown experiment number 4"));
  }
}
