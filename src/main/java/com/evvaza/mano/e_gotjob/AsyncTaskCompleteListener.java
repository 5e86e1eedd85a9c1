/*
 * Callback receiving a finished task's result string and an int order.
 */
package com.evvaza.mano.e_gotjob;

public interface AsyncTaskCompleteListener {
  void onTaskCompleted(String result, int order);
}
