/*
 * Holds eight double values whose sum getTotal returns, plus two strings and two ints.
 */
package com.evvaza.mano.e_gotjob;

public class YData {
    public double bdb,blb,sbdb,sblb,bsdb,bslb,tb,ll;
    public String bidang,name;
    public int num_sesi,total;

    public double getTotal(){
        return bdb+blb+sbdb+sblb+bsdb+bslb+tb+ll;
    }

}
