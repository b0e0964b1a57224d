package com.altania.e1.Core.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over an ArrayList of strings. It is used here to join integer messages with ", ".
 */
public class StringList {
    private List<String> list;

    /*Construtor de StringList*/
    public StringList() {
        list = new ArrayList<>();
    }

    /*Copia uma List<String> para a StringList*/
    public StringList(List<String> lista) {
        // Copies the given list, so later changes to the argument do not affect this object. A
        // null argument throws NullPointerException.
        list = new ArrayList<>(lista);
    }

    /*add String na lista*/
    public void add(String mensagem) {
        list.add(mensagem);
    }

    /*Adiciona todas as mensagens de uma lista */
    public void addAll(List<String> lista) {
        list.addAll(lista);
    }

    /*Remove a mensagem s da lista.*/
    public void remove(String s) {
        // Removes only the first equal entry; duplicates after it stay.
        list.remove(s);
    }

    /*Remove todas as mensagens da lista.*/
    public void clear() {
        list.clear();
    }

    /* Verifica se a lista contém uma mensagem específica.*/
    public boolean contains(String mensagem) {
        return list.contains(mensagem);
    }
    
    /* Retorna o tamanho da lista.
     */
    public int size() {
        return list.size();
    }

    /* Verifica se a lista está vazia
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }

    /* Retorna uma mensagem no índice especificado.
     */
    public String get(int index) {
        return list.get(index);
    }

    /* Retorna uma cópia da lista.
     */
    public List<String> toList() {
        // Returns a new list, so the caller's changes do not touch the internal one.
        return new ArrayList<>(list);
    }

    /*Retorna as mensagens unidas pelo delimitador
    */
    public String join(CharSequence delimiter) {
        // An empty list gives "". A null element is written as "null".
        return String.join(delimiter, list);
    }
}
