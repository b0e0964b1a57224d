/*
 * Gives enum constants, such as those of EnumMessages, an integer code.
 */
package br.com.peltemex.idbio.enums;

public interface IEnumCodes {
    int getCod();
}
