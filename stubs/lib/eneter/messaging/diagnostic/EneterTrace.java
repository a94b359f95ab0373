// Stand-in for Eneter's trace: writes errors to the Android log.
package eneter.messaging.diagnostic;

import android.util.Log;

public class EneterTrace {

	public static void error(String message, Throwable err) {
		Log.e("EneterTrace", message, err);
	}
}
