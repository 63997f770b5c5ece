import static org.junit.Assert.*;

import org.junit.Test;

public class OscilloscopeTest {
  // the screen is 190 x 155 pixels; the mouse is held at (x,y) and let go

  @Test public void theScaleKnobsSetTheReadoutOfTimeAndVoltage() throws Exception {
    Oscilloscope scope = SimulationTest.start().scope;
    SimulationTest.turn(scope.yRangeA,11);   // 1V a screen
    SimulationTest.turn(scope.yRangeB,9);    // 5V a screen
    SimulationTest.turn(scope.xRange,17);    // 10ms a screen
    // x = 95 of 190 pixels is mid-screen: 5ms of a 10ms screen; y = 0 is the top edge.
    scope.screen.mouseDown(null,95,0);
    assertEquals("(5.0ms,303.23mV)",scope.screen.posInfoA);
    assertEquals("(5.0ms,3.52V)",scope.screen.posInfoB);
    scope.screen.mouseUp(null,95,0);
    // Letting go clears the readout.
    assertEquals("",scope.screen.posInfoA);
  }

  @Test public void thePositionKnobsShiftTheReadout() throws Exception {
    Oscilloscope scope = SimulationTest.start().scope;
    SimulationTest.turn(scope.yShiftA,20);   // zero at the top
    SimulationTest.turn(scope.yShiftB,0);    // zero at the bottom
    SimulationTest.turn(scope.xShift,-10);   // the screen starts at 5s
    scope.screen.mouseDown(null,95,100);
    // Same pixel row for both channels; only the position knobs differ, so only the voltages
    // differ.
    assertEquals("(10.0s,-64.52uV)",scope.screen.posInfoA);
    assertEquals("(10.0s,35.48uV)",scope.screen.posInfoB);
  }
}
