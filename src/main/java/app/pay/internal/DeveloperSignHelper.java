package app.pay.internal;

/**
 * Helper class for developer signature operations
 */
public final class DeveloperSignHelper{
    
    /**
     * Callback interface for signature operations
     */
    public interface SignCallback{
		/**
		 * Called when signature fails
		 * @param returnCode Error code
		 */
		void onSignFailed(String returnCode);
		
		/**
		 * Called when signature succeeds
		 */
		void onSignSuccess();
		
	}
}
