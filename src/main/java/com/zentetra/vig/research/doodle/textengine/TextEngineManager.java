/*
 * Turns lines of text into a 3D mesh with a native mesh engine and places it in front of the
 * camera. addTextMesh calls generateRawMesh, which lays out contours line by line with a
 * ContourGenerator and asks the native engine for a mesh in the chosen mode. It then reads back
 * the buffers, transforms them to world space, and wraps them in a TextAttributes with a camera
 * rotation and a screen-centered translation; the result is kept in mText. Colors, font, alignment
 * and line width live in fields that the generators read, so their setters must run before a mesh
 * is built. generatePickingMesh and generateUserDrawnMesh take ready-made contours and share
 * generateMesh instead.
 */
package com.zentetra.vig.research.doodle.textengine;

import android.content.Context;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Pair;

import com.zentetra.vig.research.doodle.textengine.jni.MeshEngineNative;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

public class TextEngineManager {

    /**
     * World scale passed to GetWorldMesh. It is 3 by default, and generateRawMesh divides it by
     * mTextScaleFactor.
     */
    private float mscaleFactor;
    /**
     * Gradient pair read by NORMAL_MODE and STROKE_MODE. setColorForGradientEffect sets both
     * together or clears both.
     */
    float[] mColor1;
    float[] mColor2;
	private String TAG = "TextEngineManager";
	private Context mContext;
    private float mScreenWidth;
    private float mScreenHeight;
    private float[] mViewMtx;

    TextAttributes.Alignment mFontAlignment;

    float[] mTextColor1;
	float[] mTextColor2;
	float[] mPlateColor1;
	float[] mPlateColor2;
	private float[] mProjMtx;
	/**
	 * Last mesh built by addTextMesh with refreshText true; get3DMesh returns it.
	 */
	private TextAttributes mText = null;
	private boolean mFaceText = false;
	private boolean mSpaceText = false;
	/**
	 * Replaced by a new instance at the start of every mesh build.
	 */
	private MeshEngineNative mFontMeshEngine = new MeshEngineNative();
	private float mLineWidth = 0.015f;
	private Object mViewMtxLock = new Object();
	AtomicBoolean mIntersectingContours = new AtomicBoolean(false);
    Typeface  mFontType ;
	private int mCurrPenType;

	String versionName = "3.0.8";
	int versionCode = 12;
    /**
     * Forwarded to every ContourGenerator as the line spacing.
     */
    private final float mLineSpaceValue = 24;
    private float mTextScaleFactor = 1;
    /**
     * Extrusion depth before it is divided by mTextScaleFactor; this gives 8 at the default factor
     * of 1.
     */
    private final float mExtrusionParam = 8;
    // 0 -> Normal mode
    // 1 -> Plate Mode
    // 2 -> Extrusion Color Mode
	public static enum MODES {
		/**
		 * FLAT_MODE and TEXTURE_MODE have no branch in generateRawMesh, so building in those modes
		 * returns null.
		 */
		NORMAL_MODE(0), PLATE_MODE(1), EXTRUSION_MODE_DARK(2), EXTRUSION_MODE_CONTRAST(3), EXTRUSION_MODE_SINGLE(4),
        FLAT_MODE(5) , TEXTURE_MODE(6), STROKE_MODE(7), EXTRUSION_MODE_DARK_PLATE(8);

		public final int val;

		MODES(int value) {
	        this.val = value;
	     }
	    public int getVal() {
	        return val;
	    }
	}


	public TextEngineManager(Context context,float scrwidth,float scrheight,float[] projection,int currentPenType)
	{
		Log.d(TAG, "Hello. Library Version Number is : "+versionName);
		mContext = context;
		mScreenHeight = scrheight;
		mScreenWidth = scrwidth;
        mCurrPenType = currentPenType;
		mFaceText = false;
		mSpaceText = false;
        // Copies the projection matrix, or uses identity when it is null. The view matrix starts
        // as identity.
        if(projection != null) {
        	mProjMtx = Arrays.copyOf(projection, projection.length);
        } else{
    	 	mProjMtx = new float[16];
    	 	Matrix.setIdentityM(mProjMtx, 0);
        }
		mViewMtx = new float[16];
		Matrix.setIdentityM(mViewMtx, 0);
		mFontType = null;
		mColor1 = null;
		mColor2 = null;
		mscaleFactor = 3f;
		mFontAlignment = TextAttributes.Alignment.CENTER;
	}

	/**
	 * Drains the generator line by line into textContoursList and copies each line's size and
	 * length into the caller's arrays.
	 */
	private void extractTextData(ArrayList<Pair<String, Integer>> textList, ArrayList<ArrayList<ArrayList<Vector3f>>> textContoursList, float[] textSize, int[] textLength) {
        ContourGenerator contourGenerator = getContourGenerator(textList);
		AtomicInteger textLengthCounter = new AtomicInteger(0);
        ArrayList<ArrayList<Vector3f>> perCharContourList;

        ArrayList<Float> tempTextSize = new ArrayList<Float>();
        ArrayList<Integer> tempTextLength = new ArrayList<Integer>();
        while(contourGenerator.isNextLineAvailable()) {
            perCharContourList = contourGenerator.getNextLineContour();
            tempTextSize.add(contourGenerator.getTextSizeForCurrentLine());
            tempTextLength.add(contourGenerator.getCurrentTextLength());
            textContoursList.add(perCharContourList);
        }

        // Only the first textSize.length lines get size and length entries. If the generator
        // yields fewer lines than that, get(i) throws IndexOutOfBoundsException.
        for(int i = 0 ; i < textSize.length; ++i) {
            textSize[i] = tempTextSize.get(i);
            textLength[i] = tempTextLength.get(i);
        }
    }

    /**
     * Shared builder for ready-made contours. It always uses NORMAL mode with an empty color list,
     * rotation angle 0 and the plain mscaleFactor. It returns null if the engine gives no
     * instance, an empty mesh or a failed world transform.
     */
    private TextAttributes generateMesh(ArrayList<ArrayList<ArrayList<Vector3f>>> textContoursList, float[] textSize, int[] textLength, float extrude, float frontImage, float backImage,float drawDistance){
        Log.d(TAG, "ExtrudeValue : " + extrude + ", chamferAngle : " + frontImage + ", chamferRatio : " + backImage );
        mFontMeshEngine = new MeshEngineNative();
        ArrayList<float[]> faceColors = new ArrayList<float[]>();

        long textEngineInstanceIdentifier = mFontMeshEngine.GetMeshEngineNormalMode(textContoursList,textSize, textLength, extrude, 1f, 1f, true, faceColors, frontImage, backImage);

        // A zero identifier means the native engine built nothing, so there is no instance to
        // destroy.
        if (textEngineInstanceIdentifier == 0) {
            return null;
        }

        float[] vertices   = mFontMeshEngine.getMeshVertices(textEngineInstanceIdentifier);
        int[] indices      = mFontMeshEngine.getMeshIndexOrder(textEngineInstanceIdentifier);
        float[] uvCoords   = mFontMeshEngine.getUVCoords(textEngineInstanceIdentifier);
        float[] normals    = mFontMeshEngine.getNormalBuffer(textEngineInstanceIdentifier);
        float[] tangents   = mFontMeshEngine.getTangentBuffer(textEngineInstanceIdentifier);
        // Only vertices and indices are checked for null. From here on, every exit destroys the
        // native instance.
        if (vertices == null || indices == null) {
        Log.e(TAG, "Mesh is empty.");
            mFontMeshEngine.destroyEngine(textEngineInstanceIdentifier);
            return null;
        }
        Log.d(TAG, "model vertices = "+vertices.length);
        Log.d(TAG, "indices = "+indices.length);
        Log.d(TAG, "uv coords = "+uvCoords.length);
        Log.d(TAG, "normals = "+normals.length);
        Log.d(TAG, "tangents = "+tangents.length);
        mFontMeshEngine.CreateMeshObjFile("_Font23D", "modelMesh.obj", vertices, indices, uvCoords, normals, tangents, false);
        
        float angle = 0;
        float[] worldRight = {1,0,0};
        
        float[] wvertices = new float[vertices.length];
        float[] wnormals = new float[normals.length];
        float[] wtangents = new float[tangents.length];
        // Fills the w* arrays, sized to match the model buffers, with the world-space mesh:
        // rotated by angle about worldRight and scaled by mscaleFactor. The world OBJ file below
        // is written before the success check.
        boolean worldMeshCreated = mFontMeshEngine.GetWorldMesh(vertices, normals, tangents, angle, worldRight , wvertices, wnormals, wtangents, mscaleFactor);

        mFontMeshEngine.CreateMeshObjFile("_Font23D", "worldMesh.obj", wvertices, indices, uvCoords, wnormals, wtangents, false);

        if (!worldMeshCreated) {
        	Log.e(TAG, "GetWorldMesh failed. Aborting.");
        	mFontMeshEngine.destroyEngine(textEngineInstanceIdentifier);
        	return null;
        }
        

        // Only the rotation half of the camera transform is kept; the position comes from
        // getMeshTranslation.
        Pair<float[], float[]> rotTrans = MathUtils.getCameraTransformation(mViewMtx);
        float[] transformation = rotTrans.first;

        float[] modelTranslation = getMeshTranslation(drawDistance);

        // The buffers are already held in Java arrays, so the native instance is freed before the
        // TextAttributes is filled.
        mFontMeshEngine.destroyEngine(textEngineInstanceIdentifier);

        TextAttributes currentInstance = new TextAttributes();
        currentInstance.setVertices(wvertices);
        currentInstance.setNormals(wnormals);
        currentInstance.setTangents(wtangents);
        currentInstance.setUVCoords(uvCoords);
        currentInstance.setIndexOrder(indices);

        // as view matrix is already multiplied with translateM, we only need to take the rotation part, the translation part is already handled in translation
        currentInstance.setRotation(transformation);
        currentInstance.setTranslation(modelTranslation);

        return currentInstance;
	}

    private ContourGenerator getContourGenerator(ArrayList<Pair<String, Integer>> textList) {
        // Starts layout at x 0 and y at half the screen height, using the current font, alignment,
        // line spacing and size factor.
        ContourGenerator contourGenerator = new ContourGenerator(textList, 0, mScreenHeight/2, mFontType, mFontAlignment);
        contourGenerator.setLineSpaceValue(mLineSpaceValue);
        contourGenerator.setTextSizeFactor(mTextScaleFactor);
        return contourGenerator;
    }

	/**
	 * Returns four factors for the plate modes. Only the first two differ from 1, by 0.125, and
	 * RIGHT and LEFT mirror each other; CENTER, null and any other value give all ones.
	 */
	private float[] getMargins(TextAttributes.Alignment alignment)
	{
		float[] margin;
		if(alignment == TextAttributes.Alignment.RIGHT)
		{
			margin = new float[] {1.125f,0.875f,1.0f,1.0f};
		}
		else if(alignment == TextAttributes.Alignment.LEFT)
		{
			margin = new float[] {0.875f,1.125f,1.0f,1.0f};
		}
		else if(alignment == TextAttributes.Alignment.CENTER)
		{
			margin = new float[] {1.0f,1.0f,1.0f,1.0f};
		}
		else
		{
			Log.e(TAG,"Unknown Alignment. Setting Alignment to be center");
			margin = new float[] {1.0f,1.0f,1.0f,1.0f};
		}

		return margin;

	}
    /**
     * With refreshText false, the previous mesh is reused and only its flags and draw distance
     * change. mFaceText and mSpaceText are kept mutually exclusive. Returns false when there is no
     * mesh, either because generation failed or because none was built yet.
     */
    public boolean addTextMesh(ArrayList<Pair<String, Integer>> textList, float drawDistance, boolean faceText, boolean refreshText, MODES currentMode) {
        if (refreshText){
            mText = generateRawMesh(textList,drawDistance, currentMode);
        }

        if (mText != null) {
            if(faceText) {
                mFaceText = true;
                // set spcetext to false for other text
                mSpaceText = false;
            } else {
                mSpaceText = true;
                mFaceText = false;
            }
            mText.setDrawDistance(drawDistance);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives every contour line size 1 and length 1, with a thin extrusion: at the default line
     * width of 0.015, extrude is 0.004/0.015, about 0.267. It logs the contour sizes of the first
     * line, so an empty list throws IndexOutOfBoundsException.
     */
    public TextAttributes generatePickingMesh(ArrayList<ArrayList<ArrayList<Vector3f>>> textContoursList, float drawDistance){
        for (ArrayList<Vector3f> contourList : textContoursList.get(0)) {
            Log.d(TAG, "contour size = "+contourList.size());
        }

        float[] textSize = new float[textContoursList.size()];
        int[] textLength = new int[textContoursList.size()];

        Arrays.fill(textSize, 1f);
        Arrays.fill(textLength, 1);
        float extrude = 0.004f/mLineWidth;
        float frontImage = 5f;
        float backImage = 0.02f;
        return generateMesh(textContoursList, textSize, textLength, extrude, frontImage, backImage, drawDistance);
    }

    /**
     * Picks a native builder by mode. Every branch uses extrusion mExtrusionParam/mTextScaleFactor
     * (8 at factor 1) and the constant arguments 1 and 3. textSize and textLength get one slot per
     * entry of textList.
     */
    public TextAttributes generateRawMesh(ArrayList<Pair<String, Integer>> textList, float drawDistance,MODES currentMode){
        ArrayList<ArrayList<ArrayList<Vector3f>>> textContoursList = new ArrayList<ArrayList<ArrayList<Vector3f>>>();
        float[] textSize = new float[textList.size()];
        int[] textLength = new int[textList.size()];

        extractTextData(textList, textContoursList, textSize, textLength);

		// Gradient mode is on only when both colors are set; otherwise NORMAL_MODE passes an empty
		// color list.
		boolean isColorGradientMode = (mColor1 != null && mColor2 != null);
        long textEngineInstanceIdentifier = 0;

        mFontMeshEngine = new MeshEngineNative();

        if(currentMode == MODES.NORMAL_MODE) { 
        	Log.d(TAG, "[Text Mode] : Normal Mode");
            ArrayList<float[]> gradientColors = new ArrayList<float[]>();

        	if(isColorGradientMode) {
        		Log.d(TAG, "[Text Mode] : Gradient Mode");
        		gradientColors.add(mColor1);
        		gradientColors.add(mColor2);
        	}
        	float extrude = mExtrusionParam /mTextScaleFactor;
            textEngineInstanceIdentifier = mFontMeshEngine.GetMeshEngineNormalMode(textContoursList, textSize, textLength, extrude, 1f, 3f, true, gradientColors);
        } else if(currentMode == MODES.PLATE_MODE) { 
        	Log.d(TAG, "[Text Mode] : Plate Mode");
        	float extrude = mExtrusionParam /mTextScaleFactor;
        	textEngineInstanceIdentifier = mFontMeshEngine.GetMeshEnginePlateMode(textContoursList, textSize, textLength, extrude, 1f, 3f, true,mTextColor1,mTextColor2,mPlateColor1,mPlateColor2,getMargins(mFontAlignment));
        } else if(currentMode == MODES.STROKE_MODE) {
			// STROKE_MODE adds both gradient colors whether or not they are set.
			ArrayList<float[]> gradientColors = new ArrayList<float[]>();

			gradientColors.add(mColor1);
			gradientColors.add(mColor2);
			float extrude = mExtrusionParam /mTextScaleFactor;
			textEngineInstanceIdentifier = mFontMeshEngine.GetMeshEngineStrokeMode(textContoursList, textSize, textLength, extrude, 1f, 3f, true, gradientColors);
		}
		else if(currentMode == MODES.EXTRUSION_MODE_DARK || currentMode == MODES.EXTRUSION_MODE_SINGLE || currentMode == MODES.EXTRUSION_MODE_CONTRAST) {
        	// The three extrusion modes share one builder. They pass the text colors as face
        	// colors and hand currentMode through to the engine.
        	Log.d(TAG, "[Text Mode] : Extrusion Color Mode");
        	ArrayList<float[]> faceColors = new ArrayList<float[]>();
            faceColors.add(mTextColor1);
            faceColors.add(mTextColor2);

        	textEngineInstanceIdentifier = mFontMeshEngine.GetMeshEngineExtrusionMode(textContoursList, textSize, textLength, mExtrusionParam /mTextScaleFactor, 1f, 3f, true, faceColors, currentMode);
        } else if(currentMode == MODES.EXTRUSION_MODE_DARK_PLATE) {
			// Sends the text colors, then the plate colors, in that order, plus the alignment
			// margins.
			Log.d(TAG, "[Text Mode] : Dark Extrusion Color Mode with plate");
			ArrayList<float[]> colors = new ArrayList<>();
			colors.add(mTextColor1);
			colors.add(mTextColor2);
			colors.add(mPlateColor1);
			colors.add(mPlateColor2);

			float extrude = mExtrusionParam / mTextScaleFactor;
			textEngineInstanceIdentifier = mFontMeshEngine.GetMeshEngineExtrusionPlateMode(textContoursList, textSize, textLength, extrude, 1f, 3f, true, colors, currentMode,getMargins(mFontAlignment));
        } else { 
        	// Leaves the identifier at 0, so the method returns null just below.
        	Log.e(TAG, "[Text Mode] Unsupported mode");
        }

        if (textEngineInstanceIdentifier == 0) {
            return null;
        }

        float[] vertices   = mFontMeshEngine.getMeshVertices(textEngineInstanceIdentifier);
        int[] indices      = mFontMeshEngine.getMeshIndexOrder(textEngineInstanceIdentifier);
        float[] uvCoords   = mFontMeshEngine.getUVCoords(textEngineInstanceIdentifier);
        float[] normals    = mFontMeshEngine.getNormalBuffer(textEngineInstanceIdentifier);
        float[] tangents   = mFontMeshEngine.getTangentBuffer(textEngineInstanceIdentifier);
        float[] colorBuffer   = mFontMeshEngine.getColorBuffer(textEngineInstanceIdentifier);

        if (vertices == null || indices == null) {
            Log.e(TAG, "Mesh is empty.");
            mFontMeshEngine.destroyEngine(textEngineInstanceIdentifier);
            return null;
        }

        int numVertices = vertices.length/3;
        mFontMeshEngine.CreateMeshObjFile("_Font23D", "modelMesh.obj", vertices, indices, uvCoords, normals, tangents, false);

        float[] worldRight = {1,0,0};

        float[] wvertices = new float[vertices.length];
        float[] wnormals = new float[normals.length];
        float[] wtangents = new float[tangents.length];

      	// Rotates by -180 about the x axis and scales by mscaleFactor/mTextScaleFactor. At the
      	// defaults the scale is 3; a text scale factor of 2 gives scale 1.5 and extrusion 4.
      	if(!mFontMeshEngine.GetWorldMesh(vertices, normals, tangents, -180,worldRight, wvertices, wnormals, wtangents, mscaleFactor/mTextScaleFactor)) {
    		Log.e(TAG, "GetWorldMesh failed. Aborting.");
    		mFontMeshEngine.destroyEngine(textEngineInstanceIdentifier);
    		return null;
    	}

        Pair<float[], float[]> rotTrans = MathUtils.getCameraTransformation(mViewMtx);
        float[] transformation = rotTrans.first;

        float[] modelTranslation = getMeshTranslation(drawDistance);

        // The world OBJ file is written only after the transform succeeds, then the native
        // instance is freed. Every return after a non-zero identifier destroys the instance.
        mFontMeshEngine.CreateMeshObjFile("_Font23D", "worldMesh.obj", wvertices, indices, uvCoords, wnormals, wtangents, false);
        mFontMeshEngine.destroyEngine(textEngineInstanceIdentifier);


        TextAttributes currentInstance = new TextAttributes();
        currentInstance.setVertices(wvertices);
        currentInstance.setNormals(wnormals);
        currentInstance.setTangents(wtangents);
        currentInstance.setUVCoords(uvCoords);
        currentInstance.setIndexOrder(indices);

        // as view matrix is already multiplied with translateM, we only need to take the rotation part, the translation part is already handled in translation
        currentInstance.setRotation(transformation);
        currentInstance.setTranslation(modelTranslation);
        // Passing true makes the setter copy the color buffer whenever it is non-null.
        currentInstance.setColorBuffer(colorBuffer,true);

        return currentInstance;
    }

    /**
     * Takes the same path as generatePickingMesh but with frontImage 60 and backImage 0.25. An
     * empty contour list throws here in the same way.
     */
    public TextAttributes generateUserDrawnMesh(ArrayList<ArrayList<ArrayList<Vector3f>>> textContoursList, float drawDistance) {
        for (ArrayList<Vector3f> contourList : textContoursList.get(0)) {
            Log.d(TAG, "contour size = " + contourList.size());
        }

        float[] textSize = new float[textContoursList.size()];
        int[] textLength = new int[textContoursList.size()];

        Arrays.fill(textSize, 1f);
        Arrays.fill(textLength, 1);
        float extrude = 0.004f / mLineWidth;
        float frontImage = 60f;
        float backImage = 0.25f;
        return generateMesh(textContoursList, textSize, textLength, extrude, frontImage, backImage, drawDistance);
    }

    public TextAttributes get3DMesh() {
    	return mText;
    }

    //Take drawabledistance to pass to getmeshtranslation to get the translation to meet the z constraints leaving the x,y to center of their respective views.
    public float[] getMeshTranslation(float drawDistance){

    	// Projects the screen center onto the plane at drawDistance, using the current projection
    	// and view matrices, and returns only the first point of the result as x, y, z.
    	Vector2f screenCoords = new Vector2f(mScreenWidth/2, mScreenHeight/2);
        Pair<Vector3f,Vector3f> result = LineUtils.GetWorldCoordsOnPlaneAtDistance(screenCoords,mScreenWidth, mScreenHeight, mProjMtx, mViewMtx, drawDistance);
        Vector3f mModelCenterInWorld = result.first;

        float[] modelTranslation = new float[3];
        modelTranslation[0] = mModelCenterInWorld.x;
        modelTranslation[1] = mModelCenterInWorld.y;
        modelTranslation[2] = mModelCenterInWorld.z;

        return modelTranslation;
    }

    /**
     * Stores the caller's arrays themselves, not copies, so later changes to them reach the next
     * mesh. A null in either argument clears both, which turns gradient mode off.
     */
    public void setColorForGradientEffect(float[] _color1, float[] _color2) {
        if (_color1 != null && _color2 != null) {
    		mColor1 = _color1;
            mColor2 = _color2;
    	} else {
    		//invalidate colors 
    		mColor1 = null;
            mColor2 = null;
            Log.e(TAG, "Either color is NULL. Abort.");
    	}
    }

    /**
     * Plate colors read by PLATE_MODE and EXTRUSION_MODE_DARK_PLATE. They are stored by reference,
     * and null is accepted.
     */
    public void setColorForPlate(float[] _color1, float[] _color2){
    	mPlateColor1 = _color1;
    	mPlateColor2 = _color2;
    }

    /**
     * Text colors read by PLATE_MODE and by every extrusion mode; they are stored by reference.
     */
    public void setColorForText(float[] _color1, float[] _color2){
    	mTextColor1 = _color1;
    	mTextColor2 = _color2;

    }

	public void setCurrPenType(int mCurrPenType) {
		this.mCurrPenType = mCurrPenType;
	}	

    public void setFontAlignment(int alignment) {
        // Accepts the integer codes 21, 19 or 17; any other value becomes CENTER.
        mFontAlignment = TextAttributes.Alignment.valueOf(alignment);
    }

    public void setFontType(Typeface ft) {
        mFontType = ft;
    }

    public void setLineWidth(float newLineWidth)
    {
        // Zero and negative widths are ignored, which also keeps the 0.004/mLineWidth extrusion
        // finite.
        if (newLineWidth>0){
			mLineWidth = newLineWidth;
        }else{
            Log.d(TAG, "setLineWidth: line width needs to be greater than 0");
        }
    }

}
