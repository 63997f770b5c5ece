import static org.junit.Assert.*;

import org.junit.Test;

public class OscilloscopeTest {
  // the screen is 190 x 155 pixels; the mouse is held at (x,y) and let go

  @Test public void theScaleKnobsSetTheReadoutOfTimeAndVoltage() throws Exception {
    Oscilloscope scope = SimulationTest.start().scope;
    SimulationTest.turn(scope.yRangeA,11);   // 1V a screen
    SimulationTest.turn(scope.yRangeB,9);    // 5V a screen
    SimulationTest.turn(scope.xRange,17);    // 10ms a screen
    scope.screen.mouseDown(null,95,0);
    assertEquals("(5.0ms,303.23mV)",scope.screen.posInfoA);
    assertEquals("(5.0ms,3.52V)",scope.screen.posInfoB);
    scope.screen.mouseUp(null,95,0);
    assertEquals("",scope.screen.posInfoA);
  }
}
