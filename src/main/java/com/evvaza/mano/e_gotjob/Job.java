/*
 * Holds one job entry parsed from the cached jobs array, every field as a string.
 */
package com.evvaza.mano.e_gotjob;

public class Job {
    public String name;
    public String company;
    public String detail;
    public String isNew;
    public String std_status;
    public String id;

    /**
     * Values are inserted as they stand; a null field prints as "null" inside quotes.
     */
    @Override
    public String toString() {
        return "{" +
                "\"name\":\"" + name + '\"' +
                ", \"company\":\"" + company + '\"' +
                ", \"detail\":\"" + detail + '\"' +
                ", \"std_status\":\"" + std_status + '\"' +
                ", \"id\":\"" + id + '\"' +
                ", \"isNew\":\"" + isNew + '\"' +
                '}';
    }
}
