/*
 * Keeps a registry of scene-object metadata keyed by game node ID, tracks the selected and
 * last-added node, and saves or restores the registry to a scene directory. Entries come from
 * native handles, from callers, or from loadMetaData. loadMetaData reads the VIZ_AR_META_DATA
 * index, picks a deserializer by game node type, and also records each entry in mMetaDataLoadMap.
 * saveMetaData writes group entries (type -1) before all others, so a later load rebuilds groups
 * before the rest. Compound sequences on mMetaDataMap, such as check-then-put, get-then-remove and
 * iteration, run inside synchronized(mMetaDataMap).
 */
package com.samsung.android.arscene.vizar;

import android.content.Context;
import android.opengl.Matrix;
import android.util.Log;

import com.google.ar.core.Pose;
import com.samsung.android.arscene.metadata.MetaData;
import com.samsung.android.arscene.metadata.MetaData3DText;
import com.samsung.android.arscene.metadata.MetaData3DTextGroup;
import com.samsung.android.arscene.metadata.MetaDataDoodle;
import com.samsung.android.arscene.metadata.MetaDataDoodleFill;
import com.samsung.android.arscene.metadata.MetaDataGIF;
import com.samsung.android.arscene.metadata.MetaDataGLTF;
import com.samsung.android.arscene.metadata.MetaDataGroup;
import com.samsung.android.arscene.metadata.MetaDataJPG;
import com.samsung.android.arscene.metadata.MetaDataPicking;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VizARMetaData {
	private static final String TAG = "VizARMetaData";
	/**
	 * Overwritten by the "Version" value of each loaded index; saving always writes 1.
	 */
	private int mMetaDataVersion = 1;
	
	Context mContext;
	/**
	 * Insertion-ordered, so iteration and the saved index follow the order in which entries were
	 * added.
	 */
	public Map<String, MetaData> mMetaDataMap;
	/**
	 * Filled only by loadMetaData and emptied only by clearMetaData; entries stay here after being
	 * removed from mMetaDataMap, which lets saveUnloadedMetaData put them back.
	 */
	public Map<String, MetaData> mMetaDataLoadMap;
	
	/**
	 * The selection fields keep their values until selectedGameNode finds a node;
	 * deSelectedGameNode sets the IDs to empty and both types to -1.
	 */
	String mSelectedGameNodeID = "";
	String mSelectedGameNodeFaceID;
	int mSelectedGameNodeAnchorType = 1;
	int mSelectedGameNodeCameraType = 0;
	/**
	 * Set only by addGameNode; deleteActiveObject and getLastAddedDoodle look up this ID.
	 */
	private String mLastAddedGameNodeID = "";
	/**
	 * saveMetaData and saveUnloadedMetaData compare this with 1, together with anchor type 1, to
	 * keep entries whatever their state.
	 */
	private int mCameraFacing = 0;

	public VizARMetaData(Context context) {
		this.mContext = context;
		
		mMetaDataMap = Collections.synchronizedMap(new LinkedHashMap<String, MetaData>());;
		mMetaDataLoadMap = Collections.synchronizedMap(new LinkedHashMap<String, MetaData>());
	}
	
	public void addGameNode(String nodeID) {
		Log.i(TAG, "addGameNode called " + nodeID);
		mLastAddedGameNodeID = nodeID;
	}
	public void setCameraMode(int nMode) {
		mCameraFacing = nMode;
	}

	/**
	 * If the ID is already present, the wrapper's data is merged into the existing entry and the
	 * wrapper is destroyed, so one object per ID survives. The existing entry is cast to
	 * MetaDataGroup, so another type under that ID throws ClassCastException.
	 */
	public void addMetaDataFromNativeHandle(int type, long nativeHandle) {
        MetaDataGroup metaData = new MetaDataGroup.WrapBuilder().setNativeHandle(nativeHandle).build();
		
        synchronized (mMetaDataMap) {
			// Add metadata only if its not previous added
			MetaDataGroup preMetaData = (MetaDataGroup) mMetaDataMap.get(metaData.getGameNodeID());
	        
			if (preMetaData == null) {
	        	mMetaDataMap.put(metaData.getGameNodeID(), metaData);
	        }
			else
			{
				preMetaData.updateMetaData(metaData);
				metaData.destory();
			}		
        }
	}
	/**
	 * The first entry for an ID wins; a duplicate is neither stored nor destroyed here.
	 */
	public void addMetaData(MetaData metaData) {
		Log.e(TAG, "addMetaData " + metaData.getGameNodeID());
		synchronized (mMetaDataMap) {
	        if (!mMetaDataMap.containsKey(metaData.getGameNodeID())) {
				// Add metadata only if its not previous added
	        	mMetaDataMap.put(metaData.getGameNodeID(), metaData);
	        }
		}
	}

	/**
	 * Load-map entries are dropped without destroy. Those that are also live in mMetaDataMap are
	 * destroyed by the loop below.
	 */
	public void clearMetaData() {
		mMetaDataLoadMap.clear();
		synchronized (mMetaDataMap) {
			mMetaDataMap.forEach((gameNodeID, metaData) -> {
				metaData.destory();
			});
			mMetaDataMap.clear();
		}
	}

	public void deSelectedGameNode() {
		mSelectedGameNodeID = "";
		mSelectedGameNodeAnchorType = -1;
		mSelectedGameNodeCameraType = -1;
		mSelectedGameNodeFaceID = "";
	}

	/**
	 * Removes the last-added node and every entry whose parent ID equals it, but not
	 * grandchildren. Removal waits until forEach ends so the map is not changed mid-iteration. The
	 * ID is not reset, so a second call finds nothing and returns.
	 */
	public void deleteActiveObject() {
		synchronized (mMetaDataMap) {
			MetaData metaData = mMetaDataMap.get(mLastAddedGameNodeID);
			if (metaData == null)
				return;
			
			ArrayList<String> list = new ArrayList<String>();
			mMetaDataMap.forEach((gameNodeID, metaData1) -> {
				// found match for just deleted gameNodeID
				if (metaData1.getParentGameNodeID().compareTo(mLastAddedGameNodeID) == 0) {
					metaData1.destory();
					list.add(gameNodeID);
				}
	        });
			for (String gameNodeID : list) {
				mMetaDataMap.remove(gameNodeID);
			}
			metaData.destory();
			mMetaDataMap.remove(mLastAddedGameNodeID);
			
		}
	}

	/**
	 * Same cascade as deleteActiveObject for any ID; returns false and changes nothing when the ID
	 * is absent.
	 */
	public boolean deleteObject(String gameNodeID) {
		synchronized (mMetaDataMap) {
			MetaData metaData = mMetaDataMap.get(gameNodeID);
			if (metaData == null)
				return false;
			
			ArrayList<String> list = new ArrayList<String>();
			mMetaDataMap.forEach((gameNodeID2, metaData1) -> {
				// found match for just deleted gameNodeID
				if (metaData1.getParentGameNodeID().compareTo(gameNodeID) == 0) {
					metaData1.destory();
					list.add(gameNodeID2);
				}
	        });
			for (String gameNodeID2 : list) {
				mMetaDataMap.remove(gameNodeID2);
			}
			metaData.destory();
			mMetaDataMap.remove(gameNodeID);

			return true;
		}					
	}
	/**
	 * The lookup runs under the lock, but the selection fields are written outside it; an unknown
	 * ID leaves the previous selection as it was.
	 */
	public void selectedGameNode(String gameNodeID, String faceID) {
		MetaData metaData = null;
		synchronized (mMetaDataMap) {
			metaData = mMetaDataMap.get(gameNodeID);
		}
		if (metaData != null) {
			int anchorType = metaData.getAnchorType();
			int cameraType = metaData.getCameraType();
			Log.i(TAG, "selectedGameNode " + gameNodeID + " " + anchorType + " " + faceID);
			mSelectedGameNodeID = gameNodeID;
			mSelectedGameNodeAnchorType = anchorType;
			mSelectedGameNodeCameraType = cameraType;
			mSelectedGameNodeFaceID = faceID;
		}
	}

	/**
	 * Unlike clearMetaData, entries are removed without destroy.
	 */
	public void deleteAllObjects() { 
		synchronized (mMetaDataMap) {
			mMetaDataMap.clear();
		}

	}

	/**
	 * A length of 1 or less rejects empty and one-character paths such as "/". Only files directly
	 * inside the directory are deleted; File.delete fails on non-empty subfolders, and the
	 * directory itself stays.
	 */
	public void deleteMetaData(String deleteScenePath) { 
		if (deleteScenePath == null || deleteScenePath.length() <= 1)
			return;

		File scenePathDir = new File(deleteScenePath);
		if (!scenePathDir.exists()) {
			return;
		}
		File[] files = scenePathDir.listFiles();
		for (File file : files) {				
			file.delete();
		}
	}
	
	/**
	 * An entry is saved when its state is 1, 2 or 6, or when anchor type 1 meets camera facing 1;
	 * state 6 is rewritten to 2 first. Each saved entry serializes its own files, and this method
	 * writes the index. Without a pose, the identity matrix is built but the overload without a
	 * matrix is used.
	 */
	public void saveMetaData(String scenePath, Pose renderPose) {
		if (scenePath == null || scenePath.length() <= 1)
			return;
		
		boolean hasPose = (renderPose == null) ? false : true;
		float[] modelMatrix = new float[16];
		if (renderPose != null)
			renderPose.toMatrix(modelMatrix, 0);
		else
			Matrix.setIdentityM(modelMatrix, 0);
		
		String metaDataPath = scenePath + "/VIZ_AR_META_DATA";
		
		makeScenePath(scenePath);  

		JSONObject metaData = new JSONObject();
		JSONArray jsonGameNodeInfoArray = new JSONArray();

		synchronized (mMetaDataMap) {
			// Save group metadata (game node type -1) first
			mMetaDataMap.forEach((gameNodeID, metaData1) -> {
				if (metaData1.getGameNodeState() == 1 ||
					metaData1.getGameNodeState() == 2 ||
					metaData1.getGameNodeState() == 6 ||
				    (metaData1.getAnchorType() == 1 &&
				     mCameraFacing == 1)) {
					if (metaData1.getGameNodeType() == -1) {
						
						if (metaData1.getGameNodeState() == 6)
							metaData1.setGameNodeState(2);
					
						try {
							JSONObject metaDataGameInfo = new JSONObject();
							metaDataGameInfo.put("GameNodeType", metaData1.getGameNodeType());
							metaDataGameInfo.put("GameNodeID", metaData1.getGameNodeID());
							jsonGameNodeInfoArray.put(metaDataGameInfo);	
						} catch (JSONException e) {
						}
								
						if (hasPose)
							metaData1.serialize(scenePath,modelMatrix);
						else
							metaData1.serialize(scenePath);
					}
				}
	        });
			
			// Then save all other metadata
			mMetaDataMap.forEach((gameNodeID, metaData1) -> {
				if (metaData1.getGameNodeState() == 1 ||
					metaData1.getGameNodeState() == 2 ||
					metaData1.getGameNodeState() == 6 ||
				    (metaData1.getAnchorType() == 1 &&
				     mCameraFacing == 1)) {
					if (metaData1.getGameNodeType() != -1) {
						
						if (metaData1.getGameNodeState() == 6)
							metaData1.setGameNodeState(2);
					
						try {
							JSONObject metaDataGameInfo = new JSONObject();
							metaDataGameInfo.put("GameNodeType", metaData1.getGameNodeType());
							metaDataGameInfo.put("GameNodeID", metaData1.getGameNodeID());
							jsonGameNodeInfoArray.put(metaDataGameInfo);	
						} catch (JSONException e) {
						}
								
						if (hasPose)
							metaData1.serialize(scenePath,modelMatrix);
						else
							metaData1.serialize(scenePath);
					}
				}
			});
		}
		
		try {
			metaData.put("Version", 1);
			metaData.put("MetaData", jsonGameNodeInfoArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// After both puts the object has two keys, so the index is rewritten even when no entry
		// qualified, giving an empty MetaData array.
		if (metaData.length() > 0) {
			try {
				// false truncates any earlier index instead of appending.
				BufferedWriter writer = new BufferedWriter(new FileWriter(metaDataPath, false)); 
				writer.write(metaData.toString()); 
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Uses put, so these entries replace any live entry with the same ID. The load map itself is
	 * iterated without the mMetaDataMap lock.
	 */
	public void saveUnloadedMetaData () {
		mMetaDataLoadMap.forEach((gameNodeID, metaData) -> {
			if (metaData.getAnchorType() == 1 && mCameraFacing == 1) {
				Log.i(TAG, "saveUnloadedMetaData +" + gameNodeID);
				synchronized (mMetaDataMap) {
					mMetaDataMap.put(gameNodeID, metaData);
				}
			}
		});		
	}
	
	private void makeScenePath(String scenePath) {
		File scenePathDir = new File(scenePath);
		if (!scenePathDir.exists()) {
			scenePathDir.mkdirs();
		}
	}
	
	/**
	 * Without a pose, no anchor matrix is updated. An entry already live under the same ID is
	 * kept, while the loaded object still goes into the load map.
	 */
	public void loadMetaData(String scenePath, Pose renderPose) {
		if (scenePath == null || scenePath.length() <= 1)
			return;
		
		boolean hasPose = (renderPose == null) ? false : true;
		float[] modelMatrix = new float[16];
		if (renderPose != null)
			renderPose.toMatrix(modelMatrix, 0);
		else
			Matrix.setIdentityM(modelMatrix, 0);

		String metaDataPath = scenePath + "/VIZ_AR_META_DATA";

		File file = new File(metaDataPath);
		if (!file.exists())
			return;
		
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(metaDataPath));
			String line;
			// Lines are joined without separators; this is enough for the single-line JSON that
			// saveMetaData writes.
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			br.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}

        // One try covers the whole loop, so a missing key or a failed build stops the remaining
        // entries; entries already added stay.
        try {
			JSONObject metaDataObj = new JSONObject(text.toString());
			mMetaDataVersion = metaDataObj.getInt("Version");
			JSONArray gameNodeArray = metaDataObj.getJSONArray("MetaData");
			if (gameNodeArray.length() > 0) {
				for(int i=0; i<gameNodeArray.length(); ++i) {
					MetaData metaData = null;
					JSONObject gameNodeObj = gameNodeArray.getJSONObject(i);
					int gameNodeType = gameNodeObj.getInt("GameNodeType");
					String gameNodeID = gameNodeObj.getString("GameNodeID");

					// Types 17, 8 and 14 use builders that take the Context. Unknown types hit
					// continue and appear in neither map.
					switch (gameNodeType) {
					case -1:
						metaData = new MetaDataGroup.DeserializeBuilder().setDataPath(scenePath, gameNodeID).build();
						break;
					case 11:
						metaData = new MetaDataDoodle.DeserializeBuilder().setDataPath(scenePath, gameNodeID).build();
						break;
					case 19:
						metaData = new MetaDataPicking.DeserializeBuilder().setDataPath(scenePath, gameNodeID).build();
						break;
					case 10:
						metaData = new MetaData3DText.DeserializeBuilder().setDataPath(scenePath, gameNodeID).build();
						break;
					case 18:
						metaData = new MetaDataDoodleFill.DeserializeBuilder().setDataPath(scenePath, gameNodeID).build();
						break;
					case 17:
						metaData = new MetaDataJPG.DeserializeBuilder(mContext).setDataPath(scenePath, gameNodeID).build();
						break;
					case 8:
						metaData = new MetaDataGLTF.DeserializeBuilder(mContext).setDataPath(scenePath, gameNodeID).build();
						break;
					case 14:
						metaData = new MetaDataGIF.DeserializeBuilder(mContext).setDataPath(scenePath, gameNodeID).build();
						break;
					case 16:
						metaData = new MetaData3DTextGroup.DeserializeBuilder().setDataPath(scenePath, gameNodeID).build();
						break;
					default:
						continue;
					}
					// The pose's matrix is applied to each loaded entry's anchor.
					if (hasPose && metaData != null) {
						metaData.updateAnchorMatrixFromPose(modelMatrix);
					}
					synchronized (mMetaDataMap) {
						// Add metadata only if its not previous added
						if (!mMetaDataMap.containsKey(metaData.getGameNodeID())) {
							mMetaDataMap.put(metaData.getGameNodeID(), metaData);
						}
			        }
					// Add metadata only if its not previous added
					if (!mMetaDataLoadMap.containsKey(metaData.getGameNodeID())) {
						mMetaDataLoadMap.put(metaData.getGameNodeID(), metaData);
					}

				}
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	} 
	public void dumpMatrix(float[] matrix) {
		Log.i(TAG, matrix[0] + " " + matrix[1] + " " + matrix[2] + " " + matrix[3]);
		Log.i(TAG, matrix[4] + " " + matrix[5] + " " + matrix[6] + " " + matrix[7]);
		Log.i(TAG, matrix[8] + " " + matrix[9] + " " + matrix[10] + " " + matrix[11]);
		Log.i(TAG, matrix[12] + " " + matrix[13] + " " + matrix[14] + " " + matrix[15]);		
	}
	/**
	 * Returns whatever entry has mLastAddedGameNodeID, of any type, or null once it is deleted.
	 */
	public MetaData getLastAddedDoodle() {
		synchronized (mMetaDataMap) {
			return mMetaDataMap.get(mLastAddedGameNodeID);
		}
	}
	public int getNoOfObjects() {
		synchronized (mMetaDataMap) {
			return mMetaDataMap.size();
		}
	}

	/**
	 * 0 means no entry for the ID.
	 */
	public long getMetadataHandle(String gameNodeID) {
		synchronized (mMetaDataMap) {
			if (mMetaDataMap.get(gameNodeID) != null)
				return mMetaDataMap.get(gameNodeID).getNativeHandle();
		}
		return 0;
	}
	/**
	 * -1 means no entry for the ID; the camera-type getter below follows the same rule.
	 */
	public int getGameNodeAnchorType(String gameNodeID) {
		MetaData metaData = null;
		synchronized (mMetaDataMap) {
			metaData = mMetaDataMap.get(gameNodeID);
		}
		if (metaData != null)
			return metaData.getAnchorType();
		else
			Log.i(TAG, "gameNode not Found");

		return -1;
	}
	public void setGameNodeAnchorType(String gameNodeID, int anchorType) {
		MetaData metaData = null;
		synchronized (mMetaDataMap) {
			metaData = mMetaDataMap.get(gameNodeID);
		}
		if (metaData != null)
			metaData.setAnchorType(anchorType);
		else
			Log.i(TAG, "gameNode not Found");
	
	}

	public int getGameNodeCameraType(String gameNodeID) {
		MetaData metaData = null;
		synchronized (mMetaDataMap) {
			metaData = mMetaDataMap.get(gameNodeID);
		}
		if (metaData != null)
			return metaData.getCameraType();
		else
			Log.i(TAG, "gameNode not Found");

		return -1;
	}
	public void setGameNodeCameraType(String gameNodeID, int cameraType) {
		MetaData metaData = null;
		synchronized (mMetaDataMap) {
			metaData = mMetaDataMap.get(gameNodeID);
		}
		if (metaData != null)
			metaData.setCameraType(cameraType);
		else
			Log.i(TAG, "gameNode not Found");
	
	}

	public void setSelectedGameNodeCameraType(int cameraType) {
		mSelectedGameNodeCameraType = cameraType;
	}
	/**
	 * Only types 16 and 19 accept an animation; other types are ignored without a log.
	 */
	public void setGameNodeAnimation(String gameNodeID, int pickingAnimation) {
		MetaData metaData = null;
		synchronized (mMetaDataMap) {
			metaData = mMetaDataMap.get(gameNodeID);
		}
		if (metaData == null)
			Log.i(TAG, "gameNode not Found");
		else {
			switch(metaData.getGameNodeType()) {
			case 16:
				((MetaData3DTextGroup) metaData).setTextAnimation(pickingAnimation);
				break;
			case 19:
				((MetaDataPicking) metaData).setPickingAnimation(pickingAnimation);
				break;
			}
		}
	}
	public void printScene() {
		Log.i(TAG, "Printing Scene : No of Metadata " + mMetaDataMap.size());
		synchronized (mMetaDataMap) {
	        mMetaDataMap.forEach((gameNodeID, metaData) -> {
				Log.i(TAG, "GameNodeID is "+ gameNodeID);
	
	        });
		}
	}
	
	/**
	 * result = anchor × model in android.opengl.Matrix column-major order, so a model matrix
	 * relative to the anchor becomes one in the pose's frame.
	 */
	public static float[] transformModelMatrixFromPose(float[] modelMatrix, Pose anchorPose) {
		float[] anchorMatrix = new float[16];
		anchorPose.toMatrix(anchorMatrix, 0);
	
		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, anchorMatrix, 0, modelMatrix, 0);
		return (Arrays.copyOf(result, 16));
	}

	/**
	 * result = inverse(anchor) × model, which undoes transformModelMatrixFromPose for the same
	 * pose.
	 */
	public static float[] transformModelMatrixToPose(float[] modelMatrix, Pose anchorPose) {
		float[] anchorMatrix = new float[16];
		anchorPose.toMatrix(anchorMatrix, 0);
		
		float[] result = Arrays.copyOf(anchorMatrix, 16);
		float[] InverseMatrix = new float[16];
		Matrix.invertM(InverseMatrix, 0, anchorMatrix, 0);
		
		Matrix.multiplyMM(result, 0, InverseMatrix, 0, modelMatrix, 0);
		return result;	
	}

}
