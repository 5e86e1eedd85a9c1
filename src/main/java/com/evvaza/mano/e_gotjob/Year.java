/*
 * Holds a single name string and has no behavior.
 */
package com.evvaza.mano.e_gotjob;

public class Year {
    public String name;
}
