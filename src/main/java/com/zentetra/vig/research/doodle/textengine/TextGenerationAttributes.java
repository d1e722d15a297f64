/*
 * Carries the inputs for one text-mesh generation: lines of text with one size per line, up to two
 * colors, extrusion thickness, typeface, alignment and mode. sanityChecker runs the checks in
 * order and stops at the first failure with a plain Exception. printInput logs the values.
 */
package com.zentetra.vig.research.doodle.textengine;

import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class TextGenerationAttributes {

    public ArrayList<String> inputText;
    public ArrayList<Integer> lineSize;
    public ArrayList<float[]> colors;
    public float extrusionThickness;
    public Typeface fontType;
    public TextAttributes.Alignment fontAlignment;
    public TextEngineManager.MODES featureMode;
    public float[] lineWidths;

    public TextGenerationAttributes(ArrayList<String> text,ArrayList<Integer> lineSizes, ArrayList<float[]> color, float extrusion, Typeface face, TextAttributes.Alignment alignment, TextEngineManager.MODES mode){
        this.inputText = text;
        this.lineSize = lineSizes;
        this.colors = color;
        this.extrusionThickness = extrusion;
        this.fontType = face;
        this.fontAlignment = alignment;
        this.featureMode = mode;
        // A one-color list is padded with null so it ends up with two entries for code that reads
        // index 1. The list passed in is itself changed.
        if(this.colors.size()==1){
            this.colors.add(null);
        }
    }

    public void checkColor()  throws Exception{

        // Because of the constructor's padding, one color counts as two, so this only rejects an
        // empty list or one with three or more colors.
        if(colors.size() > 2 || colors.size() < 1){
            throw new Exception("Number of colors should be >=1 or <=2. Please check.");
        }

    }

    public void checkInputText() throws Exception{

        if(inputText.size() == 0){
            throw new Exception("Size of text list is 0");
        }

        boolean foundSomeText = false;

        // One non-empty line is enough: ["", "Hi"] passes and ["", ""] fails.
        for(int i=0;i<inputText.size();i++){
            if(inputText.get(i).length() !=0){
                foundSomeText = true;
                break;
            }
        }

        if(!foundSomeText){
            throw new Exception("No text character in the input.");
        }
    }

    public void checkModes() throws Exception{
        if(this.featureMode != TextEngineManager.MODES.EXTRUSION_MODE_CONTRAST && this.featureMode != TextEngineManager.MODES.EXTRUSION_MODE_SINGLE &&
                this.featureMode != TextEngineManager.MODES.EXTRUSION_MODE_DARK && this.featureMode != TextEngineManager.MODES.FLAT_MODE && this.featureMode != TextEngineManager.MODES.TEXTURE_MODE){
            throw new Exception("Only Extrusion Modes, Flat mode and Texture Mode are supported. Please check input.");
        }
    }

    public void checkSizeArray() throws Exception{
        if(inputText.size()!=lineSize.size()){
            throw new Exception("Size of text and line-size list doesnot match");
        }
    }

    public void printInput(String TAG){
        for(int i =0;i<inputText.size();i++){
            Log.d(TAG,"Line No. : "+i +" Text : " + inputText.get(i));
        }

        // Reads indexes 0 and 1, so it expects at least one color plus the padding; it also needs
        // a non-null fontType below.
        Log.d(TAG,"Color1 and Color2 are : "+Arrays.toString(this.colors.get(0)) + ((this.colors.get(1) !=null )? " "+Arrays.toString(this.colors.get(1)): " "));

        Log.d(TAG,"Extrusion Thickness "+this.extrusionThickness + " font-type " + this.fontType.toString());

        Log.d(TAG,"Feature Mode " + this.featureMode.toString());


    }

    /**
     * Text is checked before the size match, so an empty text list is reported as empty rather
     * than as a mismatch.
     */
    public void sanityChecker() throws Exception {
        checkInputText();
        checkSizeArray();
        checkColor();
        checkModes();
    }
}
