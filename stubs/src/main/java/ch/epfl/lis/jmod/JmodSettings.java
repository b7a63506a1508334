// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.jmod),
// written from its caller.
package ch.epfl.lis.jmod;

/**
 * The shared settings of {@link Jmod}. Its one caller asks for what Jmod always does (Newman's
 * method without vertex moving, no logging), so the setters keep nothing.
 */
public class JmodSettings {

	private static final JmodSettings INSTANCE = new JmodSettings();

	private JmodSettings() {
	}

	public static JmodSettings getInstance() {
		return INSTANCE;
	}

	public void setModularityDetectionMethod(String method) {
	}

	public void setUseMovingVertex(boolean use) {
	}

	public void setUseGlobalMovingVertex(boolean use) {
	}

	public static void setLogLevel(String level) {
	}
}
