/*
 * Corrects errors in place in an int array of received codewords, using Reed-Solomon arithmetic
 * over the field in galois. decode computes twoS syndromes and stops with 0 if all are zero.
 * Otherwise runEuclid turns them into an error locator and evaluator, findErrorLocators finds the
 * locator's roots, and computeErrorValues derives the magnitudes that decode subtracts. It returns
 * how many positions changed, or throws DecodeException when the polynomials are inconsistent.
 */
package com.galvedex.print.reedsolomon;

import com.galvedex.print.exception.DecodeException;

/**
 * <p>Implements Reed-Solomon decoding, as the name implies.</p>
 */
public final class ReedSolomonDecoder {

  public final GaloisField galois;

  public ReedSolomonDecoder() {
    this.galois = GaloisField.DEFAULT;
  }

  /**
   * <p>Decodes given set of received codewords, which include both data and error-correction
   * codewords. Really, this means it uses Reed-Solomon to detect and correct errors, in-place,
   * in the input.</p>
   *
   * @param received data and error-correction codewords
   * @param twoS number of error-correction codewords available
   * @param first 消除
   *
   * @throws DecodeException if decoding fails for any reason
   */
  public int decode(int[] received, int twoS, int[] first) throws DecodeException {
    GfPoly poly = new GfPoly(galois, received);
    int[] syndromeCoefficients = new int[twoS];
    boolean erase = false;
    // Syndrome i is the received polynomial at alpha^i, and i runs from twoS down to 1, so index 0
    // holds the value at alpha^twoS: twoS = 3 fills slots 0, 1, 2 with i = 3, 2, 1.
    for (int i = twoS; i > 0; i--) {
      int eval = poly.evaluateAt(galois.exp(i));
      syndromeCoefficients[twoS - i] = eval;
      if (eval != 0) {
        erase = true;
      }
    }
    // All-zero syndromes mean no detectable error, so received is left untouched.
    if (!erase) {
      return 0;
    }
    GfPoly knownTerms = galois.getOne();
    if (first != null) {
      for (int coefficient : first) {
        int term = galois.exp(received.length - 1 - coefficient);
        knownTerms = knownTerms
            .times(new GfPoly(galois, new int[]{galois.subtract(0, term), 1}));

      }
    }
    GfPoly syndrome = new GfPoly(galois, syndromeCoefficients);
    // The degree-twoS monomial is the first Euclid operand, so the key equation is solved modulo
    // x^twoS.
    GfPoly b = galois.buildMonomial(twoS, 1);
    GfPoly[] sigmaOmega =
        runEuclid(b, syndrome, twoS);
    GfPoly sigma = sigmaOmega[0];
    GfPoly omega = sigmaOmega[1];
    int[] errorLocations = findErrorLocators(sigma);
    int[] errorMagnitudes = computeErrorValues(omega, sigma, errorLocations);
    for (int i = 0; i < errorLocations.length; i++) {
      // A locator alpha^k maps to index length - 1 - k, counted from the end: length 26 and k = 3
      // give 22. A k past the array start gives a negative index, and decoding fails.
      int position = received.length - 1 - galois.log(errorLocations[i]);
      if (position < 0) {
        throw DecodeException.getInstance();
      }
      received[position] = galois.subtract(received[position], errorMagnitudes[i]);
    }
    return errorLocations.length;
  }

  private GfPoly[] runEuclid(GfPoly a, GfPoly b, int R)
        throws DecodeException {
    if (a.getDegree() < b.getDegree()) {
      GfPoly temp = a;
      a = b;
      b = temp;
    }

    GfPoly rLast = a;
    GfPoly r = b;
    GfPoly tLast = galois.getZero();
    GfPoly t = galois.getOne();

    // Division steps run while the remainder's degree is at least R / 2 (2 when R is 4). The final
    // t and r are the unnormalised locator and evaluator.
    while (r.getDegree() >= R / 2) {
      GfPoly rLastLast = rLast;
      GfPoly tLastLast = tLast;
      rLast = r;
      tLast = t;
      if (rLast.isZero()) {
        throw DecodeException.getInstance();
      }
      r = rLastLast;
      GfPoly q = galois.getZero();
      int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
      int dltInverse = galois.inverse(denominatorLeadingTerm);
      while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
        int degreeDiff = r.getDegree() - rLast.getDegree();
        int scale = galois.multiply(r.getCoefficient(r.getDegree()), dltInverse);
        q = q.plus(galois.buildMonomial(degreeDiff, scale));
        r = r.minus(rLast.multiplyByMonomial(degreeDiff, scale));
      }
      t = q.times(t).minus(tLastLast).negate();
    }
    // Dividing by t's constant term makes the locator's constant 1. A zero constant has no
    // inverse, so it fails.
    int sigmaTilde0 = t.getCoefficient(0);
    if (sigmaTilde0 == 0) {
      throw DecodeException.getInstance();
    }
    int inverse = galois.inverse(sigmaTilde0);
    GfPoly sigma = t.scale(inverse);
    GfPoly omega = r.scale(inverse);
    return new GfPoly[]{sigma, omega};
  }

  private int[] findErrorLocators(GfPoly errorLocator) throws DecodeException {
    int numErrors = errorLocator.getDegree();
    int[] result = new int[numErrors];
    int e = 0;
    // Tries every nonzero field element as a root, and each root's inverse is an error location.
    // Fewer roots than the degree throws.
    for (int i = 1; i < galois.getSize() && e < numErrors; i++) {
      if (errorLocator.evaluateAt(i) == 0) {
        result[e] = galois.inverse(i);
        e++;
      }
    }
    if (e != numErrors) {
      throw DecodeException.getInstance();
    }
    return result;
  }

  private int[] computeErrorValues(GfPoly errorEvaluator, GfPoly errorLocator,
                                   int[] errorLocations) {
    int s = errorLocator.getDegree();
    if (s < 1) {
      return new int[0];
    }
    int[] formalDerivativeCoefficients = new int[s];
    // The degree-i coefficient times i goes to slot s - i, so index 0 holds degree s - 1.
    for (int i = 1; i <= s; i++) {
      formalDerivativeCoefficients[s - i] = galois.multiply(i, errorLocator.getCoefficient(i));
    }
    GfPoly formalDerivative = new GfPoly(galois, formalDerivativeCoefficients);
    int length = errorLocations.length;
    int[] result = new int[length];
    for (int i = 0; i < length; i++) {
      int xiInverse = galois.inverse(errorLocations[i]);
      // Each magnitude is minus the evaluator at the inverse location, over the derivative at that
      // point.
      int numerator = galois.subtract(0, errorEvaluator.evaluateAt(xiInverse));
      int denominator = galois.inverse(formalDerivative.evaluateAt(xiInverse));
      result[i] = galois.multiply(numerator, denominator);
    }
    return result;
  }
}
