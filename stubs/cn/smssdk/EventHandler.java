// Stand-in for the SMS verification SDK's EventHandler (the SDK cannot be had here).
package cn.smssdk;

/** Told the outcome of each SMSSDK request, on a worker thread. */
public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
