/*
 * Polynomials over a GaloisField, kept normalised. The constructor strips leading zeros, so the
 * degree is the array length minus one and isZero only checks the first entry. Sums, differences
 * and products are built into fresh coefficient arrays, one slot per power. Each array goes back
 * through the constructor, which keeps every result normalised.
 */
package com.galvedex.print.reedsolomon;

/**
 * <p>A polynomial over a {@link GaloisField}, its coefficients from the highest power down to
 * the constant term, without leading zeros (the zero polynomial is {0}).</p>
 */
final class GfPoly {

  private final GaloisField field;
  private final int[] coefficients;

  GfPoly(GaloisField field, int[] coefficients) {
    this.field = field;
    int firstNonZero = 0;
    // Stops at the last entry, so an all-zero array such as {0, 0} becomes {0}. Example: {0, 0, 5,
    // 1} becomes {5, 1}.
    while (firstNonZero < coefficients.length - 1 && coefficients[firstNonZero] == 0) {
      firstNonZero++;
    }
    this.coefficients = coefficients.length == 0 ? new int[]{0}
        : java.util.Arrays.copyOfRange(coefficients, firstNonZero, coefficients.length);
  }

  int getDegree() {
    return coefficients.length - 1;
  }

  boolean isZero() {
    return coefficients[0] == 0;
  }

  /** The coefficient of x^degree. */
  int getCoefficient(int degree) {
    // The array runs from the highest power down, so degree 0 is the last entry.
    return coefficients[coefficients.length - 1 - degree];
  }

  int evaluateAt(int a) {
    int result = 0;
    // Horner's rule. Example: 2x + 3 at 4 gives 2, then 2 * 4 + 3 = 11.
    for (int coefficient : coefficients) {
      result = field.add(field.multiply(a, result), coefficient);
    }
    return result;
  }

  GfPoly plus(GfPoly other) {
    int[] sum = new int[Math.max(coefficients.length, other.coefficients.length)];
    // Aligns terms by degree, not by array index, treating missing powers of the shorter
    // polynomial as 0.
    for (int degree = 0; degree < sum.length; degree++) {
      int a = degree <= getDegree() ? getCoefficient(degree) : 0;
      int b = degree <= other.getDegree() ? other.getCoefficient(degree) : 0;
      sum[sum.length - 1 - degree] = field.add(a, b);
    }
    return new GfPoly(field, sum);
  }

  GfPoly minus(GfPoly other) {
    return plus(other.negate());
  }

  GfPoly negate() {
    int[] negated = new int[coefficients.length];
    for (int i = 0; i < coefficients.length; i++) {
      // subtract(0, c) gives 929 - c for nonzero c and keeps 0 as 0.
      negated[i] = field.subtract(0, coefficients[i]);
    }
    return new GfPoly(field, negated);
  }

  GfPoly times(GfPoly other) {
    int[] product = new int[coefficients.length + other.coefficients.length - 1];
    for (int i = 0; i < coefficients.length; i++) {
      for (int j = 0; j < other.coefficients.length; j++) {
        // Each pair of terms adds into the slot for the sum of their powers.
        product[i + j] = field.add(product[i + j], field.multiply(coefficients[i], other.coefficients[j]));
      }
    }
    return new GfPoly(field, product);
  }

  GfPoly scale(int scalar) {
    return multiplyByMonomial(0, scalar);
  }

  /** this * coefficient * x^degree */
  GfPoly multiplyByMonomial(int degree, int coefficient) {
    // The extra degree slots at the end are the new low powers, left at 0. Example: {2, 1} times
    // 3x^2 gives {6, 3, 0, 0}.
    int[] product = new int[coefficients.length + degree];
    for (int i = 0; i < coefficients.length; i++) {
      product[i] = field.multiply(coefficients[i], coefficient);
    }
    return new GfPoly(field, product);
  }
}
