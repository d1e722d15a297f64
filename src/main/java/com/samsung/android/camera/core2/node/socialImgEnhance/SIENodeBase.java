package com.samsung.android.camera.core2.node.socialImgEnhance;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

/**
 * Base for social image enhance nodes; they collect several frames through the multi-frame base
 * and never ask for a picture dump.
 */
public abstract class SIENodeBase extends MultiFrameNodeBase {

	public SIENodeBase(int nodeString, CLog.Tag tag, boolean invokeAlways) {
		super(nodeString, tag, invokeAlways);
	}

	public SIENodeBase(int nodeString, CLog.Tag tag, int maxInputCount) {
		super(nodeString, tag, maxInputCount);
	}

	@Override
	public boolean needPictureDump() {
		// Subclasses inherit this, so no SIE node dumps pictures unless it overrides the method.
		return false;
	}

	/**
	 * Parameter class to set up SIENode
	 */
	public static class SIEInitParam {
		public CamCapability camCapability;

		/**
		 * Constructor
		 * @param camCapability Initialize value
		 */
		public SIEInitParam(CamCapability camCapability) {
			this.camCapability = camCapability;
		}

		@Override
		public String toString() {
			// Logs only the identity hash of the capability, which tells instances apart without
			// printing their contents; null shows as 0.
			return String.format(Locale.UK, "SIEInitParam - camCapability(%s)",
					Integer.toHexString(System.identityHashCode(camCapability)));
		}
	}

	/**
	 * Node Callback interface for Social image enhance lib
	 */
	public interface NodeCallback {
		/**
		 * Notify progress to user
		 * @param extraBundle Bundle of SIE Node
		 * @param progress progress value
		 */
		void onProgress(ExtraBundle extraBundle, int progress);

		/**
		 * Notify error for failure
		 * @param extraBundle Bundle of SIE Node
		 */
		void onError(ExtraBundle extraBundle);
	}
}
