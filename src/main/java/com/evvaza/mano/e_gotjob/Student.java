/*
 * Bare holder of one user's profile values: all public strings, null until set, with no methods or
 * checks.
 */
package com.evvaza.mano.e_gotjob;

public class Student {
    public String name;
    public String add1;
    public String email;
    public String phone;
    public String jstat;
    public String acad;
    public String areas;
    public String kadhijau;
    public String bidang;
    public String ic;
    public String image;
    public String level;
}
