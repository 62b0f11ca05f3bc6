package com.lorvidor.lib;

/**
 * Receives the result of a background task; taskId tells the caller's tasks apart.
 */
public interface TaskListener {

	void onTaskCompleted(Object response, int taskId);
}
