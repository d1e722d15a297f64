/*
 * Holds an action ID that starts null and three preallocated 16-float arrays, each sized to hold a
 * 4x4 matrix.
 */
package com.arcsoft.libfacialsticker.parameters;

public class ASFSPenActionInfo {
    public String m_szActionID;
    public float[] m_fMatrixProject;
    public float[] m_fMatrixView;
    public float[] m_fMatrixModel;

    public ASFSPenActionInfo() {
        m_szActionID = null;
        m_fMatrixProject = new float[16];
        m_fMatrixView = new float[16];
        m_fMatrixModel = new float[16];
    }
}
