/**
 * Formats a double in engineering notation. The magnitude is scaled by powers of 1000 into the
 * range from 1 up to below 1000 and rounded to two decimals. An SI suffix is then added, so 88700
 * becomes "88.7k" and 0.0032 becomes "3.2m". Zero gives "0.0", and exponents outside -5..3 fall
 * back to String.valueOf(x).
 */
class Notation {

  static final char[] suff = { 'f', 'p', 'n', 'u', 'm', 0, 'k', 'M', 'G' };
  static final int MIN_SUFF = -5;
  static final int MAX_SUFF = 3;

  public static String engineering(double x) {

    // normalize number
    // example: 88700 -> 88.7
    int exp = 0;
    String str;
    double n;

    n = Math.abs(x);
    if (x == 0)
	return "0.0";
    if (x < 0)
	str = "-";
    else
        str = "";
    while (n >= 1000) {
	n /= 1000;
	exp++;
    }
    while (n < 1) {
        n *= 1000;
	exp--;
    }
    // round to 0.01
    n = Math.round(n * 100) / 100.;
    
    if (exp < MIN_SUFF || exp > MAX_SUFF)
	return String.valueOf(x);

    str += String.valueOf(n);
    if (suff[exp-MIN_SUFF] != 0)
	str += suff[exp - MIN_SUFF];
    return str;
  }
}
