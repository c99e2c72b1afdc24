package org.caltebex.stabilty.stacktrace;

/**
 * Callback for the two outcomes of the crash report popup.
 */
public interface ExceptionInteraction {

		/**
		 * positive button
		 */
		void onPositive();

		/**
		 * negative button or cancel
		 */
		void onNegative();

	}
