/*
 * Data-binding variable id table, holding only the catch-all id zero.
 */
package com.obreria.receiver;

public class BR {
  public static final int _all = 0;
}
