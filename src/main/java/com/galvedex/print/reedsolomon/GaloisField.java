/*
 * Arithmetic modulo the prime 929, with 3 as the generator. Multiplication and inversion become
 * lookups through the exponent and logarithm tables. The field also hands out the zero, one and
 * monomial polynomials that GfPoly builds on. DEFAULT is the instance built here.
 */
package com.galvedex.print.reedsolomon;

/**
 * <p>The prime field GF(929) of PDF417 codewords, with 3 as its generator: exp and log tables,
 * and arithmetic modulo 929.</p>
 */
public final class GaloisField {

  public static final GaloisField DEFAULT = new GaloisField(929, 3);

  private final int modulus;
  private final int[] expTable;
  private final int[] logTable;
  private final GfPoly zero;
  private final GfPoly one;

  private GaloisField(int modulus, int generator) {
    this.modulus = modulus;
    expTable = new int[modulus];
    logTable = new int[modulus];
    int x = 1;
    // Fills exp with successive powers of 3. Example: exp[1] = 3 and exp[2] = 9. Since 3 generates
    // the field, the first 928 entries hit every nonzero value once.
    for (int i = 0; i < modulus; i++) {
      expTable[i] = x;
      x = (x * generator) % modulus;
    }
    // Stops before index 928, where exp is 1 again, so log[1] keeps 0.
    for (int i = 0; i < modulus - 1; i++) {
      logTable[expTable[i]] = i;
    }
    zero = new GfPoly(this, new int[]{0});
    one = new GfPoly(this, new int[]{1});
  }

  GfPoly getZero() {
    return zero;
  }

  GfPoly getOne() {
    return one;
  }

  /** coefficient * x^degree */
  GfPoly buildMonomial(int degree, int coefficient) {
    if (coefficient == 0) {
      return zero;
    }
    int[] coefficients = new int[degree + 1];
    coefficients[0] = coefficient;
    return new GfPoly(this, coefficients);
  }

  int add(int a, int b) {
    return (a + b) % modulus;
  }

  int subtract(int a, int b) {
    // Adding the modulus first keeps the result non-negative for inputs in 0..928.
    return (modulus + a - b) % modulus;
  }

  int exp(int a) {
    return expTable[a];
  }

  int log(int a) {
    if (a == 0) {
      throw new ArithmeticException("log(0)");
    }
    return logTable[a];
  }

  int inverse(int a) {
    if (a == 0) {
      throw new ArithmeticException("1/0");
    }
    // Subtracting the log from 928 gives the inverse's exponent. Example: inverse(3) is exp[927] =
    // 310, and 3 * 310 = 930, which is 1 mod 929.
    return expTable[modulus - 1 - logTable[a]];
  }

  int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    // Exponents add modulo 928, the order of the multiplicative group.
    return expTable[(logTable[a] + logTable[b]) % (modulus - 1)];
  }

  int getSize() {
    return modulus;
  }
}
