// A small stand-in for the outside modularity-detection library (package ch.epfl.lis.jmod),
// written from its caller.
package ch.epfl.lis.jmod;

/**
 * The shared settings read by {@link Jmod}.
 */
public class JmodSettings {

	private static final JmodSettings INSTANCE = new JmodSettings();
	private static String logLevel = "NONE";

	private String modularityDetectionMethod = "Newman";
	private boolean useMovingVertex = false;
	private boolean useGlobalMovingVertex = false;

	private JmodSettings() {
	}

	public static JmodSettings getInstance() {
		return INSTANCE;
	}

	/**
	 * Only "Newman" (leading eigenvector) is supported.
	 */
	public void setModularityDetectionMethod(String method) {
		modularityDetectionMethod = method;
	}

	/**
	 * Vertex moving refinement is not supported; only false is accepted by {@link Jmod}.
	 */
	public void setUseMovingVertex(boolean use) {
		useMovingVertex = use;
	}

	/**
	 * Global vertex moving refinement is not supported; only false is accepted by {@link Jmod}.
	 */
	public void setUseGlobalMovingVertex(boolean use) {
		useGlobalMovingVertex = use;
	}

	/**
	 * Nothing is logged, so the level is only kept.
	 */
	public static void setLogLevel(String level) {
		logLevel = level;
	}

	String getModularityDetectionMethod() {
		return modularityDetectionMethod;
	}

	boolean getUseMovingVertex() {
		return useMovingVertex;
	}

	boolean getUseGlobalMovingVertex() {
		return useGlobalMovingVertex;
	}
}
