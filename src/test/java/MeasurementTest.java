/*
 * Tests the data-set applet by hosting it with two data files and probing the source that its
 * oscilloscope screen draws from, and tests the file reader directly on text held in memory. start
 * builds the applet through TestHost, which runs init; read feeds lines through a DataInputStream
 * into a reader built with a null argument.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Event;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

public class MeasurementTest {
  // the shipped data: sine.txt, 20 points from 0 up to 1V (point 5) and down; square.txt, 5 x 0.5V, 5 x -0.5V
  static Measurement start(String image) throws Exception {
    return TestHost.host(new Measurement(),"oscilloscope",image,"datasets","2",
      "data1","sine.txt","item1","Sine","scale1","1000",
      "data2","square.txt","scale2","1000");
  }

  static ExternData read(String lines) {
    ExternData data = new ExternData(null);
    data.readData(new DataInputStream(new ByteArrayInputStream(lines.getBytes())));
    return data;
  }

  @Test public void theChoicesPickTheDataSetOfEachChannel() throws Exception {
    Measurement measurement = start("oscilloscope.png");
    Probeable shown = measurement.scope.screen.p;
    assertEquals(1.0,shown.probeA(0.005,0)[1],0);      // 1000 points a second: point 5 at 5ms
    assertEquals(-0.5,shown.probeB(0.005,0)[1],0);
    assertArrayEquals(new double[] {-1,1},shown.probeA(0.02,0.02),0);   // a whole period in one pixel
    // 0.012s at 1000 points a second is point 12, past square.txt's 10 points, so it wraps to
    // point 2, in the 0.5V half.
    assertEquals(0.5,shown.probeB(0.012,0)[1],0);      // read again from the start past the end

    Choice channelB = measurement.dataset.channelB;
    assertEquals("square.txt",channelB.getItem(1));    // no item2: the file's name
    channelB.select(0);
    // select alone raises no event; posting ACTION_EVENT delivers the pick as a user's would,
    // after which channel B reads the sine's 1V at 5ms.
    channelB.postEvent(new Event(channelB,Event.ACTION_EVENT,channelB.getSelectedItem()));
    assertEquals(1.0,shown.probeB(0.005,0)[1],0);
  }

  @Test public void aMissingImageIsReported() throws Exception {
    Measurement measurement = start("missing.png");
    assertEquals("Error loading images",measurement.message);
    // init returns on the failed image before it builds the scope, so the field stays null.
    assertNull(measurement.scope);
  }

  @Test public void aRangeGivesItsMinimumAndMaximumAndWrapsPastTheEnd() {
    ExternData data = read("1\n-2\n3\n0.5\n");
    assertArrayEquals(new double[] {-2,3},data.getDataValRange(0,2),0);
    // Index 4 wraps to 0 of the 4 values, so the range covers 0.5 and 1.
    assertArrayEquals(new double[] {0.5,1},data.getDataValRange(3,4),0);
    // 5 wraps to index 1, giving -2 for both ends.
    assertArrayEquals(new double[] {-2,-2},data.getDataValRange(5,5),0);
  }

  @Test public void theArrayGrowsPast800PointsAndAWordEndsTheRead() {
    StringBuilder lines = new StringBuilder();
    for(int i=0; i<1000; i++)
      lines.append(i).append('\n');
    // The word stops the read, so the 7 after it is not counted: 1000 points.
    ExternData data = read(lines.append("end\n7\n").toString());
    assertEquals(1000,data.getPointsNo());
    assertArrayEquals(new double[] {0,999},data.getDataValRange(0,999),0);
  }
}
