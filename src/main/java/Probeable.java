interface Probeable
{
    double[] probeA(double time,double Hz);
    double[] probeB(double time,double Hz);
}
