/*
 * Copies a raw Android resource to a file path and extracts zip archives into a directory,
 * recursively expanding any nested .zip entries. Extraction resolves each entry against the
 * canonical destination path and rejects any entry that lands outside it by calling isInsideDir.
 */
package com.arcsoft.libarccommon.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArcFileUtils {
	public static boolean copyRawResource2File(Context context, int id, String content, boolean force) {

		File file = new File(content);
		// An existing file is kept unless force is set, and the caller still gets true.
		if(file.exists() && (!force)){
			return true;
		}
		
    	// Parent directories must exist before FileOutputStream can open the target.
    	file.getParentFile().mkdirs();
        try (InputStream inputstream = context.getResources().openRawResource(id);
             FileOutputStream fileoutputstream = new FileOutputStream(new File(content)))
        {
            byte buffer[] = new byte[10240];
            int len = 0;
            while((len = inputstream.read(buffer)) > 0){
            	fileoutputstream.write(buffer, 0, len);
            }
        }
		catch (Exception e)
        {
            e.printStackTrace();
            // Removes any partially written file so a later non-forced call does not treat it as
            // already present.
            file.delete();
            return false;
        }
		return true;
	}
	
    public static  void unZipFiles(File zipfile, String destDir) throws IOException {  
        File destFile = new File(destDir);  
        if (!destFile.exists()) {  
        	destFile.mkdirs();  
        }  
        // Canonical form resolves .. and symlinks, so the containment check compares real paths.
        String destCanonicalPath = destFile.getCanonicalPath();
        ZipFile zf = new ZipFile(zipfile);  
        ArrayList<String> zipfileList = new ArrayList<String>();  
        try {
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {  
            ZipEntry entry = ((ZipEntry) entries.nextElement());  
            String zipEntryName = entry.getName();  
            InputStream in = zf.getInputStream(entry);  
  
            //将路径中的 * 替换成当前系统的路径分隔符  
            String outPath = ( destDir + File.separator + zipEntryName ).replaceAll("\\*", File.separator);  
            File temp = new File(outPath);  
            // An entry such as ../x resolves above destDir, which closes the archive and aborts
            // the whole extraction with an IOException.
            if (!isInsideDir(destCanonicalPath, temp.getCanonicalPath())) {
                in.close();
                zf.close();
                throw new IOException("Zip entry is outside of the target dir: " + zipEntryName);
            }
            // For a directory entry like a/b/, the trailing separator makes this create a/b
            // itself, so temp.isDirectory() below is true and the entry is skipped.
            File folderTemp = new File(outPath.substring(0, outPath.lastIndexOf(File.separator)));  
            if (!folderTemp.exists()) {  
            	folderTemp.mkdirs();  
            }  
  
            if (temp.isDirectory()) {  
                continue;  
            }  
            // Nested archives are still written out here, and their paths are kept for a second
            // pass.
            if(temp.getName().toLowerCase().endsWith(".zip")) {  
                zipfileList.add(temp.getPath());  
            }  
            OutputStream out = new FileOutputStream(temp);  
            try {
            byte[] bytes = new byte[1024];  
            int readLength = 0;  
            while ((readLength = in.read(bytes)) > 0) {  
                out.write(bytes, 0, readLength);  
            }  
            } finally {
            in.close();  
            out.close();  
            }
        }  
        } finally {
        zf.close();  
        }
  
        // Runs after the outer ZipFile is closed; each nested archive is extracted into its own
        // folder, recursing further, and is then deleted.
        if(zipfileList.size() > 0) {  
            for(String zippath : zipfileList) {  
                File childZipfile = new File(zippath);  
                unZipFiles(childZipfile, childZipfile.getParentFile().getPath());  
                childZipfile.delete();  
            }  
        }        
    }  

    private static boolean isInsideDir(String dirCanonicalPath, String fileCanonicalPath) {
        // The trailing separator stops /data/out from matching a sibling path such as
        // /data/outside/x.
        String prefix = dirCanonicalPath.endsWith(File.separator) ? dirCanonicalPath : dirCanonicalPath + File.separator;
        return fileCanonicalPath.equals(dirCanonicalPath) || fileCanonicalPath.startsWith(prefix);
    }
}
