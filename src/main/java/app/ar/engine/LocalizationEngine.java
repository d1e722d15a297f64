package app.ar.engine;

import android.media.Image;
import android.opengl.Matrix;
import android.util.Log;

import com.google.ar.core.Camera;
import com.google.ar.core.Frame;
import com.google.ar.core.PointCloud;
import com.google.ar.core.TrackingState;
import com.google.ar.core.exceptions.NotYetAvailableException;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.vecmath.Vector3f;

/**
 * Fixes one anchor pose, once tracking is established. The anchor matrix stays identity until then.
 */
public final class LocalizationEngine {
   public float[] anchorMatrix;
   public boolean initialized;
   public boolean frontFacing;
   public boolean ready;
   public boolean running;

   public LocalizationEngine() {
      this.anchorMatrix = new float[16];
      this.initialized = false;
      this.ready = false;
      this.running = true;
      Matrix.setIdentityM(this.anchorMatrix, 0);
   }

   public final void updatePose(Camera camera, PointCloud cloud, Frame frame) {
      IntBuffer ids = cloud.getIds();
      int[] idsFlat = new int[ids.limit()];
      ids.get(idsFlat);
      FloatBuffer pointCloud = cloud.getPoints();
      float[] pointCloudFlat = new float[pointCloud.limit()];
      pointCloud.get(pointCloudFlat);
      // One-shot: runs only while running is set, the camera is tracking, and the buffer holds
      // at least 100 floats. ARCore packs four floats per point (x, y, z, confidence), so this
      // means at least 25 points.
      if (this.running
              && camera.getTrackingState() == TrackingState.TRACKING
              && pointCloud.limit() >= 100) {
         Log.i("ARLocalizationEngine", " m_PointCloudCount : " + pointCloud.limit());
         float[] translation = new float[3];
         float[] pose = new float[16];
         frame.getCamera().getPose().getTranslation(translation, 0);
         float[] zAxis = frame.getCamera().getPose().getZAxis();
         Vector3f forward = new Vector3f(zAxis[0], zAxis[1], zAxis[2]);
         // Dropping the vertical part keeps only the heading. A camera looking straight up or down
         // leaves a zero vector and no defined heading.
         forward.y = 0.0F;
         forward.normalize();
         // Heading of the camera around the vertical axis
         double rotY = Math.atan2(forward.x, forward.z);
         Matrix.setIdentityM(pose, 0);
         // Translate first, then rotate, so the pose turns about the camera position rather than
         // the world origin.
         Matrix.translateM(pose, 0, translation[0], translation[1], translation[2]);
         Matrix.rotateM(pose, 0, (float)Math.toDegrees(rotY), 0.0F, 1.0F, 0.0F);
         this.anchorMatrix = pose;
         this.ready = true;
         this.running = false;
      }
   }

   public final void update(Camera camera, Frame frame, float[] matrix) {
      // If the camera image is not yet available, the whole frame is skipped, including the pose
      // update.
      try (Image image = frame.acquireCameraImage();
           PointCloud pointCloud = frame.acquirePointCloud()) {
         updatePose(camera, pointCloud, frame);
      } catch (NotYetAvailableException ex) {
         // ignore
      }
   }
}
