/*
 * Plain data record: a sender, subject and date, plus optional answer fields.
 */
package com.evvaza.mano.e_gotjob;

public class Aduan {
    public String id;
    public String student_ic;
    public String sender_name;
    public String subject;
    public String date_in;
    public String answerby;
    public String answer;
    public String date_answer;
}
