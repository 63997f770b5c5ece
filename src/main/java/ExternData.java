import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;

/**
 * Samples read as one number per line.
 */
class ExternData {
  int maxPoints = 800;
  double[] dataPoints;                       // Array to hold datapoints read in so far
  int dataPointsNo;
  // Wrap indices around the data when reading ranges
  boolean periodic = true;

  /**
   * When loading fails, dataPointsNo stays 0 and every range reads as zeros.
   */
  ExternData(URL src) {
    if(src==null)
      return;
    try {
      System.out.println("ExternData: loading "+src);
      readData(new DataInputStream(src.openStream()));
    }
    catch(IOException e) {
      System.out.println("ExternData: IOException(1): "+e);
    }
  }

  void readData(DataInputStream dis) {
    dataPointsNo = 0;

    if(dis==null)
      return;

    try {
      if(dataPoints==null)
        dataPoints = new double[maxPoints];
      while(true) {
        String str;

        str = dis.readLine();
        // Reading stops at the end of the stream. An unparsable line also ends reading, and the
        // values before it are kept.
        if(str == null) break;

        // The array grows before the write, from 800 to 1600 and so on.
        if(dataPointsNo>=maxPoints)
          expandDataArray(dataPoints);

        double val = Double.valueOf(str).doubleValue();
        dataPoints[dataPointsNo] = val;
        dataPointsNo++;
      }

    }
    catch(EOFException e2) {
      return;
    }
    catch(IOException e) {
      return;
    }
    catch(NumberFormatException e3) {
      return;
    }
  }

  /**
   * dataArray must be the current dataPoints, since it is read after the field is replaced.
   */
  void expandDataArray(double[] dataArray) {
    // doubles the data array size, copies data, releases old data array
    maxPoints *= 2;
    dataPoints = new double[maxPoints];
    for(int i=0; i<dataPointsNo; i++)
      dataPoints[i] = dataArray[i];

    System.out.println("ExternData:expandDataArray: new size is "+maxPoints);
  }

  int getPointsNo() {
    return dataPointsNo;
  }

  double getDataVal(int n) {
    // Out-of-range indices read as 0.
    if(n<0 || n>=dataPointsNo)
      return 0;
    return dataPoints[n];
  }

  double[] getDataValRange(int start, int end) {
    double[] range = new double[2];

    // No data loaded, or range outside the data when not periodic
    if(dataPointsNo==0 || (!periodic && !(start>=0 && start<dataPointsNo && end>=0 && end<dataPointsNo))) {
      range[0] = 0;
      range[1] = 0;
      return range;
    }

    // The range covers start..end inclusive, wrapped when periodic. With 100 points, end = 250
    // reads point 50. If start >= end, only the end point counts.
    int j = end % dataPointsNo;
    range[0] = dataPoints[j];
    range[1] = dataPoints[j];
    for(int i = start; i<end; i++) {
      j = i % dataPointsNo;
      if(range[0] > dataPoints[j])
        range[0] = dataPoints[j];
      if(range[1] < dataPoints[j])
        range[1] = dataPoints[j];
    }
    return range;
  }
}
