/*
 * Checks network connectivity in two ways. checkInternet and isNetworkAvailable(Context) query the
 * active network from ConnectivityManager synchronously. The static isNetworkAvailable(Handler,
 * int) resolves a host name on background threads and reports the result as a message to a
 * Handler. getInstance lazily creates one shared instance under the class lock.
 */
package welravel.hd.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.net.InetAddress;

public class NetworkHelper {
	private static NetworkHelper networkHelper;
    /**
     * Returns true as soon as an active network exists, without checking whether it is connected,
     * unlike isNetworkAvailable(Context).
     */
    public static boolean checkInternet(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null) {
            return true;
        } else {
            return false;
        }
    }
	/**
	 * Synchronized on the class so that two threads calling at once cannot each create an
	 * instance.
	 */
	public static synchronized NetworkHelper getInstance() {
		if(networkHelper==null){
			networkHelper= new NetworkHelper();
		}
		return networkHelper;
	}
    
	
	/**
	 * Returns immediately. An inner thread resolves the name while the outer thread polls every
	 * 100 ms; for example, with timeout 1000 it gives up after about ten polls. The message is
	 * sent from a background thread to the handler's looper.
	 */
	public static void  isNetworkAvailable (final Handler handler, final int timeout) {
	    // sends message '0' (not connected) or '1' (connected) on 'handler'
	    // the answer is sent after a response or once the 'timeout' (in milliseconds) has passed

	    new Thread() {
	        private volatile boolean responded = false;
	        @Override
	        public void run() {
	            // set 'responded' if google.com can be resolved
	            new Thread() {
	                @Override
	                public void run() {
	                    try {
	                        InetAddress address = InetAddress.getByName("google.com");
	                        // An InetAddress never equals a String, so any successful lookup sets
	                        // responded to true, and a failed one leaves it false.
	                        responded = !address.equals("");
	                    } catch (Exception e) {
	                        responded = false;
	                    }
	                }
	            }.start();

	            try {
	                int waited = 0;
	                // The loop ends on the first poll after the lookup succeeds, or once waited
	                // reaches timeout.
	                while(!responded && (waited < timeout)) {
	                    sleep(100);
	                    if(!responded ) {
	                        waited += 100;
	                    }
	                }
	            } catch(InterruptedException e) {} // do nothing
	            finally {
	                // Running in finally, exactly one message is sent even when the sleep is
	                // interrupted.
	                if (!responded) { handler.sendEmptyMessage(0); }
	                else { handler.sendEmptyMessage(1); }
	            }
	        }
	    }.start();
	} 

   
	public void isInternetAvailable(){
		   new Handler() {
		        @Override
		        public void handleMessage(Message m) {
		            switch (m.what) {
		            case 0://"network not found"
		                
		                break;
		            case 1://internet connected
		                
		                break;
		            }
		        }
		    };
	}
    public boolean isNetworkAvailable(Context context) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Requires an active network that is also connected or connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    
}
