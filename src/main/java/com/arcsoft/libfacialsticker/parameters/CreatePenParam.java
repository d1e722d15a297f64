/*
 * Bundles one preallocated MPOINTF with a string field that starts null until a caller assigns it.
 */
package com.arcsoft.libfacialsticker.parameters;

import com.arcsoft.libarccommon.parameters.MPOINTF;

public class CreatePenParam {
    public MPOINTF pt2Viewport;
    public String szFaceIDOut;

    public CreatePenParam() {
        pt2Viewport = new MPOINTF();
        szFaceIDOut = null;
    }
}
