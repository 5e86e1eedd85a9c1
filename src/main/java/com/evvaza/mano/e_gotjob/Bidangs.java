/*
 * Holds a fixed table of eight short codes paired with full labels, filled in order by the
 * constructor, and converts between the two. getFULLS and getShorts return fresh lists in table
 * order, so index i names the same entry in both; every lookup compares case-insensitively.
 */
package com.evvaza.mano.e_gotjob;

import java.util.ArrayList;
import java.util.List;

public class Bidangs {

    public class bidang{

        String Short;
        String Full ;

        public bidang(String aShort, String full) {
            Short = aShort;
            Full = full;
        }
    }

    List<bidang> FULLS = new ArrayList<>();

    public Bidangs(){

        FULLS.add(new bidang("BDB","BEKERJA DALAM BIDANG"));
        FULLS.add(new bidang("BLB","BEKERJA LUAR BIDANG" ));
        FULLS.add(new bidang("SBDB","SAMBUNG BELAJAR DALAM BIDANG"));
        FULLS.add(new bidang("SBLB","SAMBUNG BELAJAR LUAR BIDANG"));
        FULLS.add(new bidang("BSDB","BEKERJA SENDIRI DALAM BIDANG"));
        FULLS.add(new bidang("BSLB","BEKERJA SENDIRI LUAR BIDANG"));
        FULLS.add(new bidang("TB","TIDAK BEKERJA"));
        FULLS.add(new bidang("LL","LAIN LAIN"));


    }

    public List<String> getFULLS() {
        List<String > output = new ArrayList<>();
        for (int i = 0; i < FULLS.size(); i++)
        {
            output.add(FULLS.get(i).Full);
        }

        return output;
    }

    public List<String> getShorts() {
        List<String > output = new ArrayList<>();
        for (int i = 0; i < FULLS.size(); i++)
        {
            output.add(FULLS.get(i).Short);
        }

        return output;
    }

    /**
     * Returns 0 when nothing matches, the same as a match on the first entry "BDB"; a null input
     * also gives 0, because equalsIgnoreCase(null) is false.
     */
    public int getIndexOfShort(String input){
        int index = 0;

        for (int i = 0; i < FULLS.size(); i++)
        {
            if (FULLS.get(i).Short.equalsIgnoreCase(input))
                return i;
        }

        return index;
    }

    /**
     * Same rule as getIndexOfShort: an input matching no full label, e.g. "bekerja", returns 0.
     */
    public int getIndexOfFull(String input){
        int index = 0;

        for (int i = 0; i < FULLS.size(); i++)
        {
            if (FULLS.get(i).Full.equalsIgnoreCase(input))
                return i;
        }

        return index;
    }

    /**
     * Falls back to "LL", the last entry's code, when no full label matches; getFullByShort falls
     * back to that entry's label in the same way.
     */
    public String getShortByFull(String input){


        for (int i = 0; i < FULLS.size(); i++)
        {
            if (FULLS.get(i).Full.equalsIgnoreCase(input))
                return FULLS.get(i).Short;
        }

        return "LL";
    }

    public String getFullByShort(String input){

        for (int i = 0; i < FULLS.size(); i++)
        {
            if (FULLS.get(i).Short.equalsIgnoreCase(input))
                return FULLS.get(i).Full;
        }

        return "LAIN LAIN";
    }
}
