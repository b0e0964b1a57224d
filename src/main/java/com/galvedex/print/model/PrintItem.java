package com.galvedex.print.model;

/** An item of PrintManager's print list. */
public class PrintItem {
}
