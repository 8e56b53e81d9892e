package com.lorrirex.android.tts;

/**
 * Forwards uncaught exceptions to the service.
 */
public final class ServiceExceptionHandler implements Thread.UncaughtExceptionHandler {
	/** Service object */
	public final AcattsandroidService service;

	/**
	 * Public constructor
	 * 
	 * @param service
	 *            :AcattsAndroidService object
	 */
	public ServiceExceptionHandler(AcattsandroidService service) {
		this.service = service;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// Each uncaught exception, with its thread, is passed to the service; this handler does
		// nothing else itself.
		service.handleUncaughtException(thread, ex);
	}

}
