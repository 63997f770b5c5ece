/**
 * Supplies channel A and B value arrays for a time and timestep.
 */
interface Probeable
{
    double[] probeA(double time,double dt);
    double[] probeB(double time,double dt);
}
